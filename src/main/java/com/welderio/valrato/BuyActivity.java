/*
 * Runs the in-app shop screen. It picks one of three start states from the call type, the locale
 * and the login state. For signed-in users it binds the Play billing service and first confirms
 * any owned but unconsumed purchases with the app server. Only after those confirmations does it
 * ask the server for the shop layout. Each purchase then runs through a server payload request,
 * the Play buy intent, the activity result, server confirmation, a local grant and consumption. A
 * rewarded video ad can be watched for premium time behind a cooldown stored in the "buy"
 * preferences, and a handler refreshes the remaining premium time each second while the screen is
 * resumed.
 */
package com.welderio.valrato;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.core.ApiClient;
import app.core.AppUtils;
import app.core.DataCallback;
import app.core.ReaderSettings;
import app.core.TouchHighlightListener;
import app.viewer.core.billing.BillingHelper;
import app.viewer.core.billing.BillingResult;
import app.viewer.core.billing.BillingServiceConnection;
import app.viewer.core.billing.Inventory;
import app.core.billing.Purchase;
import app.core.LoadingDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import lib.security.PurchaseVerifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the rewarded-ad listener and the ApiClient callback, so ad events and server
 * replies reach this one instance. The fields below are shared between those callbacks and the
 * billing listeners.
 */
public class BuyActivity extends BaseActivity implements RewardedVideoAdListener, DataCallback
{
	/**
	 * Created in onCreate with this activity as its callback; the server replies handled here come
	 * back through onCompleted.
	 */
	public ApiClient premiumController;
	public View contentView;
	public View loadingView;
	public View heartFrame;
	public View premiumFrame;
	public View closeButton;
	public TextView messageText;
	public ProgressBar progressBar;
	public TextView heartMessageText;
	public View heart1000Button;
	public View heart5000Button;
	public View heart10000Button;
	public TextView premiumMessageText;
	public BillingHelper billingHelper;
	public BillingHelper.QueryInventoryFinishedListener inventoryListener;
	public BillingHelper.QueryInventoryListener purchaseListener;
	/**
	 * Indexed 0 to 5 in the order heart_1000, heart_5000, heart_10000, premium_1000, premium_5000,
	 * premium_unlimit. A slot turns false when its purchase starts and true again once its
	 * consumption finishes. The same order is hard-coded in several sku switches and in the
	 * inventory list, so all of them must change together.
	 */
	public boolean[] purchaseFlags = { true, true, true, true, true, true };
	/**
	 * Holds the Play purchase for each sku slot, in the same order as purchaseFlags, between the
	 * confirm request and consumption. handlePurchaseResponse only gets the sku back in the reply
	 * and looks the purchase up here.
	 */
	public Purchase[] pendingPurchases = { null, null, null, null, null, null };
	/**
	 * userId stays empty until queryInventory fills it from the account email; it is sent with
	 * every confirm and shop-layout request.
	 */
	public String buyKey = "", callType = "", userId = "";
	public View premium1000Button;
	public View premium5000Button;
	public View premiumUnlimitButton;
	/**
	 * Counts mode 0 confirmations still waiting for a server reply; the shop layout is requested
	 * only once this drops to zero or below.
	 */
	public int pendingPurchaseCount = 0;
	public LoadingDialog adLoadingDialog = null;
	public RewardedVideoAd rewardedVideoAd;
	/**
	 * True while a reward ad load is in flight, including its retries, so loadRewardAd does not
	 * start a second load.
	 */
	public boolean adRequested = false;
	/**
	 * Failures counted since the last fresh load; onRewardedVideoAdFailedToLoad stops retrying
	 * when this reaches five.
	 */
	public int adLoadRetryCount;
	public View rewardAdButton;
	public TextView timerText;
	/**
	 * Format string with one %s. onCreate replaces it with a resource, and the timer fills it with
	 * the remaining premium time.
	 */
	public String loadingFormat = "%s";
	/**
	 * Passed to BillingHelper in setupBilling. onCreate assigns it before any path in onCreate can
	 * reach setupBilling.
	 */
	private String billingPublicKey = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_buy);

		int brightness = ReaderSettings.brightness;

		// Only values 1 to 255 override the window brightness, mapped onto the 0 to 1 range; for
		// example 128 becomes 128 / 255 ≈ 0.50. Zero or out-of-range values leave the system
		// brightness alone.
		if(brightness > 0 && brightness <= 255)
		{
			Window window = getWindow();
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.screenBrightness = brightness / 255f;
			window.setAttributes(params);
		}

		premiumController = new ApiClient(this, this);

		// Billing public key used to verify purchase signatures
		billingPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkimqMWb5QdH3H/0CpXLAwuLM" +
				"2Jj3fyo42JU+j9wAW/D33R8Diwi8tEWpcGzHBrYiXWGvC+DGEesk2StmEsOsaghHNeXeMxoz5Im52+" +
				"KXWcsFOATmL1TvIAEaFW5VLSUQ2OAnvaLXEmlrd9ekPpE2Z6ZgqxWZuIwIuY2/1wM8EaWcHIyQI11G" +
				"KcTNmwCk/9MaAjN0DkuaocdtEYiSDvKrCCFm7TA6kH+wqZTotS8M/T8oVWVZo2v6pW6I94C8NUxDZ5" +
				"/4Lw9JDRxHRz0Lms+1quxeLYzKi+6mNfopRrPHHV4DkilXMWC3LjX1FDtH4I8XrZoLqYTkZHyXMj5m" +
				"p+bpBQIDAQAB";
		// BUY_KEY and CALL come from the starting intent. callType then decides the start state
		// below and whether the premium frame and reward ad are hidden.
		Intent intent = getIntent();
		buyKey = intent.getStringExtra("BUY_KEY");
		callType = intent.getStringExtra("CALL");

		contentView = findViewById(R.id.contentView);
		loadingView = findViewById(R.id.loadingView);
		progressBar = findViewById(R.id.progressBar);
		messageText = findViewById(R.id.messageText);
		closeButton = findViewById(R.id.closeButton);
		rewardAdButton = findViewById(R.id.rewardAdFrame);
		heartFrame = findViewById(R.id.heartFrame);
		premiumFrame = findViewById(R.id.premiumFrame);
		heartMessageText = findViewById(R.id.heartMessageText);
		heart1000Button = findViewById(R.id.heart1000Button);
		heart5000Button = findViewById(R.id.heart5000Button);
		heart10000Button = findViewById(R.id.heart10000Button);
		premiumMessageText = findViewById(R.id.premiumMessageText);
		premium1000Button = findViewById(R.id.premium1000Button);
		premium5000Button = findViewById(R.id.premium5000Button);
		premiumUnlimitButton = findViewById(R.id.premiumUnlimitButton);

		// The heart buttons share one pink pressed/normal colour pair, and the premium and ad
		// buttons share a blue one, both at alpha 160.
		TouchHighlightListener heartHighlightListener = new TouchHighlightListener();
		heartHighlightListener.setPressedBackground(Color.argb(160, 255, 0xa0, 0xa0));
		heartHighlightListener.setNormalBackground(Color.argb(160, 255, 0x85, 0x85));

		heart1000Button.setOnTouchListener(heartHighlightListener);
		heart5000Button.setOnTouchListener(heartHighlightListener);
		heart10000Button.setOnTouchListener(heartHighlightListener);

		TouchHighlightListener premiumHighlightListener = new TouchHighlightListener();
		premiumHighlightListener.setPressedBackground(Color.argb(160, 0xb0, 0xc8, 0xfa));
		premiumHighlightListener.setNormalBackground(Color.argb(160, 0x9f, 0xa8, 0xda));

		premium1000Button.setOnTouchListener(premiumHighlightListener);
		premium5000Button.setOnTouchListener(premiumHighlightListener);
		premiumUnlimitButton.setOnTouchListener(premiumHighlightListener);

		View adButton = findViewById(R.id.rewardAdButton);
		adButton.setOnTouchListener(premiumHighlightListener);
		adButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// User data is loaded on demand here if ApiClient.userData is still null, so
				// extraCount can be read without a null check.
				if(ApiClient.userData == null)
				{
					ApiClient.userData = new UserData();
					ApiClient.loadUserData(BuyActivity.this);
				}

				// extraCount is used as the cooldown in seconds between rewards; zero or less
				// skips the check and goes straight to the ad.
				int reward = ApiClient.userData.extraCount;

				if(reward > 0)
				{
					long lastLogin = getLongPref(BuyActivity.this, "buy", "previous_reward_time", 0);

					// The saved time is an elapsedRealtime value, and that clock restarts at boot.
					// A stored value larger than now therefore means a reboot happened, and the
					// cooldown is skipped.
					if(lastLogin <= SystemClock.elapsedRealtime())
					{
						// Worked example: a cooldown of 3600 s, the last reward at 1,000,000 ms
						// and now at 2,000,000 ms give a timeout of 4,600,000 ms. That leaves 2600
						// s, which the toast shows. A remainder that truncates to 0 is shown as 1
						// s.
						long timeout = (lastLogin + (reward * 1000));

						if(timeout > SystemClock.elapsedRealtime())
						{
							reward = (int)((timeout - SystemClock.elapsedRealtime()) / 1000);

							if(reward <= 0)
							{
								reward = 1;
							}

							String message = String.format(getResources().getString(R.string.reward_time_limit), ApiClient.formatTime(BuyActivity.this, reward));

							showTextToast(message);

							return;
						}
					}
				}

				// true makes loadRewardAd show the ad at once if it is loaded. Otherwise the
				// loading dialog stays up until onRewardedVideoAdLoaded shows the ad.
				loadRewardAd(true);
			}
		});

		((ImageView)findViewById(R.id.heart1000ImageView)).getDrawable().setAlpha(178);
		((ImageView)findViewById(R.id.heart5000ImageView)).getDrawable().setAlpha(178);
		((ImageView)findViewById(R.id.heart10000ImageView)).getDrawable().setAlpha(178);
		((ImageView)findViewById(R.id.premium1000ImageView)).getDrawable().setAlpha(178);
		((ImageView)findViewById(R.id.premium5000ImageView)).getDrawable().setAlpha(178);

		setTitle(R.string.title_buy);

		// The ad instance reports to this activity's listener methods; onDestroy destroys it and
		// nulls the field.
		rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
		rewardedVideoAd.setRewardedVideoAdListener(this);

		timerText = findViewById(R.id.timerText);
		loadingFormat = getResources().getString(R.string.buy_time);

		TextView rewardMessageText = findViewById(R.id.rewardMessageText);

		rewardMessageText.setText(String.format(getResources().getString(R.string.buy_reward),
				ApiClient.formatTime(this, ApiClient.getRewardSecond(BuyActivity.this))));

		// With no reward seconds configured the ad frame is hidden, though the branches below may
		// still preload an ad.
		if(ApiClient.getRewardSecond(BuyActivity.this) <= 0)
		{
			rewardAdButton.setVisibility(View.GONE);
		}

		// Three start states follow. A REWARD call or a non-Korean locale shows the content
		// straight away and only preloads an ad. A logged-in user with a nonzero level sees the
		// loading view while billing is set up. Anyone else gets the content with login links in
		// place of the grade frames.
		if(callType.equals("REWARD") || ReaderSettings.isKoreanLocale(this, false) == false)
		{
			loadingView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);

			loadRewardAd(false);
		}
		else if(ApiClient.isLoggedIn() && ApiClient.getUserLevel() != 0)
		{
			if(callType.equals("NOVEL"))
			{
				rewardAdButton.setVisibility(View.GONE);
			}
			else
			{
				loadRewardAd(false);
			}

			contentView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			// The close button stays hidden until showError reveals it, so the user waits on this
			// message until billing setup either reaches the shop or fails.
			closeButton.setVisibility(View.GONE);
			messageText.setText("구매모듈 초기화중...");

			setButtonListeners();

			// When this returns false, setupBilling is left to onRequestPermissionsResult for
			// REQ_GET_ACCOUNTS.
			if(AppUtils.requestMissingPermissions(this, new String[] { Manifest.permission.GET_ACCOUNTS }, REQ_GET_ACCOUNTS))
			{
				setupBilling();
			}
		}
		else
		{
			loadingView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);

			premiumFrame.setVisibility(View.VISIBLE);
			heartFrame.setVisibility(View.VISIBLE);

			findViewById(R.id.heartUserGradeFrame).setVisibility(View.GONE);
			findViewById(R.id.premiumUserGradeFrame).setVisibility(View.GONE);
			findViewById(R.id.heartGetUserGradeFrame).setVisibility(View.VISIBLE);
			findViewById(R.id.premiumGetUserGradeFrame).setVisibility(View.VISIBLE);

			View.OnClickListener loginButtonListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// The result comes back to onActivityResult under REQ_LOGIN. If the login
					// succeeded there, the screen moves into the billing start state.
					Intent intent = new Intent(BuyActivity.this, WebUserActivity.class);

					intent.putExtra("ONLY_LOGIN", true);

					startActivityForResult(intent, REQ_LOGIN);
				}
			};

			TextView premiumLoginButton = findViewById(R.id.premiumLoginButton);
			premiumLoginButton.setText(Html.fromHtml("<u>로그인</u>"));
			premiumLoginButton.setOnClickListener(loginButtonListener);

			TextView heartLoginButton = findViewById(R.id.heartLoginButton);
			heartLoginButton.setText(Html.fromHtml("<u>로그인</u>"));
			heartLoginButton.setOnClickListener(loginButtonListener);

			loadRewardAd(false);
		}
	}

	@SuppressLint("SwitchIntDef")
	@Override
	public void onCompleted(int what, int arg0, int code, Object data)
	{
		// Parsing errors from any handler, such as a JSON error or a bad cast, fall to the catch
		// below, which shows a toast naming the request tag.
		try
		{
			String resultText;

			// A null reply appears as a toast when the shop content is visible. While still
			// initializing it goes to the loading view through showError, which also reveals the
			// close button.
			if(data == null)
			{
				if(contentView.getVisibility() == View.VISIBLE)
				{
					showResToast(R.string.premium_error);
				}
				else
				{
					resultText = getResources().getString(R.string.premium_error);
					showError(resultText);
				}

				return;
			}

			String responseText;

			// Each tag maps to one reply handler; tags not listed here are ignored.
			switch(what)
			{
				case 91:
					responseText = (String)data;
					updateShopItems(responseText);
					break;
				case 92:
					responseText = (String)data;
					handlePurchaseResponse(responseText);
					break;
				case 93:
					responseText = (String)data;
					handleBuyIntentResponse(responseText);
					break;
				case 96:
					responseText = (String)data;
					handleRewardResponse(responseText);
					break;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			showTextToast("Error API Code : " + what);
		}
	}

	public final void updateShopItems(String responseText) throws JSONException
	{
		JSONObject jsonObject = new JSONObject(responseText);

		int result = jsonObject.getInt("result");
		// data must be present even in error replies, or getJSONObject throws and onCompleted
		// shows its error toast.
		JSONObject itemObject = jsonObject.getJSONObject("data");

		switch(result)
		{
			case 1:
				contentView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);

				// These locals shadow the heartFrame and premiumFrame fields, which is why the
				// fields are reached through this below.
				int heartFrame = itemObject.getInt("heart_frame");
				int premiumFrame = itemObject.getInt("premium_frame");
				String heartMsg = itemObject.getString("heart_msg");
				String premiumMsg = itemObject.getString("premium_msg");
				int heart1000 = itemObject.getInt("heart1");
				int heart5000 = itemObject.getInt("heart2");
				int heart10000 = itemObject.getInt("heart3");
				int premium1000 = itemObject.getInt("premium1");
				int premium5000 = itemObject.getInt("premium2");
				int premiumUnlimit = itemObject.getInt("premium3");

				this.heartFrame.setVisibility(heartFrame == 0 ? View.GONE : View.VISIBLE);

				if(callType.equals("NOVEL"))
				{
					//프리미엄버전 광고표시 예외처리
					this.premiumFrame.setVisibility(View.GONE);
				}
				else
				{
					this.premiumFrame.setVisibility(premiumFrame == 0 ? View.GONE : View.VISIBLE);
				}

				heartMessageText.setText(heartMsg);
				premiumMessageText.setText(premiumMsg);

				// Each item value hides its button when it is 0 or less and enables the button
				// only at 2 or more, so a value of 1 gives a visible but disabled button.
				heart1000Button.setVisibility(heart1000 <= 0 ? View.GONE : View.VISIBLE);
				heart1000Button.setEnabled(heart1000 >= 2);
				heart5000Button.setVisibility(heart5000 <= 0 ? View.GONE : View.VISIBLE);
				heart5000Button.setEnabled(heart5000 >= 2);
				heart10000Button.setVisibility(heart10000 <= 0 ? View.GONE : View.VISIBLE);
				heart10000Button.setEnabled(heart10000 >= 2);

				premium1000Button.setVisibility(premium1000 <= 0 ? View.GONE : View.VISIBLE);
				premium1000Button.setEnabled(premium1000 >= 2);
				premium5000Button.setVisibility(premium5000 <= 0 ? View.GONE : View.VISIBLE);
				premium5000Button.setEnabled(premium5000 >= 2);
				premiumUnlimitButton.setVisibility(premiumUnlimit <= 0 ? View.GONE : View.VISIBLE);
				premiumUnlimitButton.setEnabled(premiumUnlimit >= 2);

				break;
			case 126:
				// Result 126, result 113 and any other non-1 result show their message on the
				// loading view with the close button.
				showError("운영진에 의해 구매가 차단되었습니다.\n[운영진에게 문의하기]를 통해 문의하시기 바랍니다.");
				break;
			case 113:
				showError("회원가입후 구매가 가능하십니다.");
				break;
			default:
				showError("구매서버에 오류가 발생하였습니다.\n[운영진에게 문의하기]를 통해 문의하시기 바랍니다.");
				break;
		}
	}

	@Override
	public void onResume()
	{
		rewardedVideoAd.resume(this);

		super.onResume();

		// Starts the one-second timer loop; onPause removes the pending tick, so the loop stops
		// while the screen is hidden.
		timerHandler.sendEmptyMessage(MSG_TIMER);
	}

	/**
	 * Created during construction with the no-argument constructor, so it runs on the main looper
	 * and may touch views. It handles the timer tick and the delayed ad-load retries.
	 */
	@SuppressLint("HandlerLeak")
	public Handler timerHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch(msg.what)
			{
				case MSG_LOAD_AD:
					// This is the retry path from onRewardedVideoAdFailedToLoad. The null check
					// covers a retry that fires after onDestroy has nulled the ad.
					if(rewardedVideoAd != null)
					{
						rewardedVideoAd.loadAd(AD_UNIT_ID, new AdRequest.Builder().build());
					}

					break;
				case MSG_TIMER:
					String message = "00:00:00";

					if(ApiClient.userData == null)
					{
						ApiClient.userData = new UserData();
						ApiClient.loadUserData(BuyActivity.this);
					}

					// lastLogin is used here as the premium end time on the elapsedRealtime clock.
					// When the user is not premium or that time has passed, the text stays
					// 00:00:00.
					if(ApiClient.userData.premium && ApiClient.userData.lastLogin > SystemClock.elapsedRealtime())
					{
						long timeout = ApiClient.userData.lastLogin - SystemClock.elapsedRealtime();

						// Example: 90,061 s left gives "1 Day  ", leaving 3661 s. That splits into
						// 01 h and 61 s, then 01 min and 01 s, giving "1 Day  01:01:01". Under one
						// day the day part is omitted.
						timeout = timeout / 1000;
						message = "";

						if(timeout / 86400 == 1)
						{
							message = "1 Day  ";
						}
						else if(timeout / 86400 > 1)
						{
							message = timeout / 86400 + " Days  ";
						}

						timeout = timeout % 86400;

						message += String.format ("%02d", timeout / 3600);
						timeout = timeout % 3600;

						message += ":" + String.format ("%02d", timeout / 60);
						timeout = timeout % 60;

						message += ":" + String.format ("%02d", timeout);
					}

					timerText.setText(String.format(loadingFormat, message));

					// Re-posts itself every second until onPause removes it.
					timerHandler.sendEmptyMessageDelayed(MSG_TIMER, 1000);

					break;
			}
		}
	};

	@Override
	public void onPause()
	{
		rewardedVideoAd.pause(this);

		super.onPause();

		timerHandler.removeMessages(MSG_TIMER);
	}

	@Override
	public void onDestroy()
	{
		rewardedVideoAd.destroy(this);
		// Nulled so that a queued MSG_LOAD_AD retry skips loading into the destroyed instance.
		rewardedVideoAd = null;

		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// After a successful login with a nonzero level, the screen switches to the same billing
		// start state as onCreate. Both frames stay hidden until the shop layout arrives.
		if(requestCode == REQ_LOGIN)
		{
			if(resultCode == RESULT_OK && ApiClient.isLoggedIn() && ApiClient.getUserLevel() != 0)
			{
				findViewById(R.id.heartUserGradeFrame).setVisibility(View.VISIBLE);
				findViewById(R.id.premiumUserGradeFrame).setVisibility(View.VISIBLE);
				findViewById(R.id.heartGetUserGradeFrame).setVisibility(View.GONE);
				findViewById(R.id.premiumGetUserGradeFrame).setVisibility(View.GONE);

				if(callType.equals("NOVEL"))
				{
					//프리미엄버전 광고표시 예외처리
					rewardAdButton.setVisibility(View.GONE);
				}
				else
				{
					loadRewardAd(false);
				}

				contentView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);

				premiumFrame.setVisibility(View.GONE);
				heartFrame.setVisibility(View.GONE);
				closeButton.setVisibility(View.GONE);
				messageText.setText("구매모듈 초기화중...");

				setButtonListeners();

				if(AppUtils.requestMissingPermissions(this, new String[] { Manifest.permission.GET_ACCOUNTS }, REQ_GET_ACCOUNTS))
				{
					setupBilling();
				}
			}
		}
		else
		{
			// Any other request code is treated as a possible purchase result and compared with
			// the code that handleBuyIntentResponse stores (100). Unmatched codes go to the base
			// class.
			BillingHelper helper = billingHelper;

			if(helper == null)
			{
				return;
			}

			boolean handled = true;

			if(requestCode != helper.requestCode)
			{
				handled = false;
			}
			else
			{
				helper.checkNotDisposed();
				helper.checkSetupDone("handleActivityResult");
				// Closes the async operation opened by flagStartAsync in handleBuyIntentResponse;
				// each branch below then reports to purchaseFinishedListener.
				helper.flagEndAsync();

				if(data == null)
				{
					helper.logError("Null data in IAB activity result.");
					BillingResult result = new BillingResult(-1002, "Null data in IAB result");

					if(helper.purchaseFinishedListener != null)
					{
						helper.purchaseFinishedListener.onPurchaseFinished(result, null);
					}
				}
				else
				{
					Object responseObject = data.getExtras().get("RESPONSE_CODE");
					int responseCode;

					// The response code may come as Integer or Long
					if(responseObject == null)
					{
						helper.logError("Intent with no response code, assuming OK (known issue)");
						responseCode = 0;
					}
					else if(responseObject instanceof Integer)
					{
						responseCode = (Integer)responseObject;
					}
					else
					{
						if(!(responseObject instanceof Long))
						{
							helper.logError("Unexpected type for intent response code.");
							helper.logError(responseObject.getClass().getName());
							throw new RuntimeException("Unexpected type for intent response code: " + responseObject.getClass().getName());
						}

						// A Long code is narrowed to int; any other type throws out of
						// onActivityResult.
						responseCode = (int)((Long)responseObject).longValue();
					}

					String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
					String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

					// Outcomes map to these BillingResult codes: success 0, bad signature -1003,
					// unparsable data or null intent -1002, missing data or signature -1008, a
					// Play error its own code, cancel -1005, and any other result code -1006.
					if(resultCode == RESULT_OK && responseCode == 0)
					{
						if(helper.debugLog)
						{
							Log.d(helper.debugTag, "Successful resultcode from purchase activity.");
						}

						helper.logDebug("Purchase data: " + purchaseData);
						helper.logDebug("Data signature: " + dataSignature);
						helper.logDebug("Extras: " + data.getExtras());
						helper.logDebug("Expected item type: " + helper.purchasingItemType);

						if(purchaseData != null && dataSignature != null)
						{
							try
							{
								Purchase purchase = new Purchase(helper.purchasingItemType, purchaseData, dataSignature);
								String sku = purchase.sku;

								// The signature is checked against the helper's key. A failed
								// check still passes the parsed purchase to the listener, but with
								// a failure result.
								if(!PurchaseVerifier.verifyPurchase(helper.signatureBase64, purchaseData, dataSignature))
								{
									helper.logError("Purchase signature verification FAILED for sku " + sku);
									BillingResult result = new BillingResult(-1003, "Signature verification failed for sku " + sku);

									if(helper.purchaseFinishedListener != null)
									{
										helper.purchaseFinishedListener.onPurchaseFinished(result, purchase);
									}
								}
								else
								{
									if(helper.debugLog)
									{
										Log.d(helper.debugTag, "Purchase signature successfully verified.");
									}

									if(helper.purchaseFinishedListener != null)
									{
										BillingResult result = new BillingResult(0, "Success");
										helper.purchaseFinishedListener.onPurchaseFinished(result, purchase);
									}
								}
							}
							catch(JSONException e)
							{
								helper.logError("Failed to parse purchase data.");
								e.printStackTrace();
								BillingResult result = new BillingResult(-1002, "Failed to parse purchase data.");

								if(helper.purchaseFinishedListener != null)
								{
									helper.purchaseFinishedListener.onPurchaseFinished(result, null);
								}
							}
						}
						else
						{
							helper.logError("BUG: either purchaseData or dataSignature is null.");
							helper.logDebug("Extras: " + data.getExtras().toString());
							BillingResult result = new BillingResult(-1008, "IAB returned null purchaseData or dataSignature");

							if(helper.purchaseFinishedListener != null)
							{
								helper.purchaseFinishedListener.onPurchaseFinished(result, null);
							}
						}
					}
					else if(resultCode == RESULT_OK)
					{
						helper.logDebug("Result code was OK but in-app billing response was not OK: " + BillingHelper.getResponseDesc(responseCode));

						if(helper.purchaseFinishedListener != null)
						{
							BillingResult result = new BillingResult(responseCode, "Problem purchashing item.");
							helper.purchaseFinishedListener.onPurchaseFinished(result, null);
						}
					}
					else if(resultCode == RESULT_CANCELED)
					{
						helper.logDebug("Purchase canceled - Response: " + BillingHelper.getResponseDesc(responseCode));
						BillingResult result = new BillingResult(-1005, "User canceled.");

						if(helper.purchaseFinishedListener != null)
						{
							helper.purchaseFinishedListener.onPurchaseFinished(result, null);
						}
					}
					else
					{
						helper.logError("Purchase failed. Result code: " + Integer.toString(resultCode) + ". Response: " + BillingHelper.getResponseDesc(responseCode));
						BillingResult result = new BillingResult(-1006, "Unknown purchase response.");

						if(helper.purchaseFinishedListener != null)
						{
							helper.purchaseFinishedListener.onPurchaseFinished(result, null);
						}
					}
				}
			}

			if(!handled)
			{
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		if(requestCode == REQ_GET_ACCOUNTS)
		{
			// Runs for REQ_GET_ACCOUNTS whether or not the permission was granted.
			setupBilling();
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Each call creates a new helper and builds the consume, inventory and setup listeners, then
	 * binds the Play billing service. Successful setup calls queryInventory, whose result reaches
	 * inventoryListener.
	 */
	public final void setupBilling()
	{
		billingHelper = new BillingHelper(BuyActivity.this, billingPublicKey);
		billingHelper.checkNotDisposed();
		billingHelper.debugLog = false;

		purchaseListener = new BillingHelper.QueryInventoryListener()
		{
			@Override
			public void onConsumeFinished(Purchase inv, BillingResult result)
			{
				// Frees the sku's slot after consumption. The result is not inspected here, and
				// unknown skus are ignored.
				int flagIndex;

				switch(inv.sku)
				{
					case "heart_1000":
						flagIndex = 0;
						break;
					case "heart_5000":
						flagIndex = 1;
						break;
					case "heart_10000":
						flagIndex = 2;
						break;
					case "premium_1000":
						flagIndex = 3;
						break;
					case "premium_5000":
						flagIndex = 4;
						break;
					case "premium_unlimit":
						flagIndex = 5;
						break;
					default:
						flagIndex = -1;
						break;
				}

				if(flagIndex >= 0)
				{
					purchaseFlags[flagIndex] = true;
				}
			}
		};

		inventoryListener = new BillingHelper.QueryInventoryFinishedListener()
		{
			@Override
			public void onQueryInventoryFinished(BillingResult result, Inventory inv)
			{
				// Owned purchases not yet consumed are confirmed first (mode 0); the shop layout is
				// requested once none is left, here or after the last mode 0 confirmation.
				for(Purchase purchase : inv.purchases.values())
				{
					// Maps the sku to its slot by list position, in the same order as the switch
					// statements. Unknown skus are skipped and not counted.
					int flagIndex = java.util.Arrays.asList("heart_1000", "heart_5000", "heart_10000", "premium_1000", "premium_5000", "premium_unlimit").indexOf(purchase.sku);

					if(flagIndex >= 0)
					{
						pendingPurchases[flagIndex] = purchase;
						pendingPurchaseCount++;
						premiumController.requestBuyConfirm(0, purchase.sku, userId, purchase);
					}
				}

				// With no owned purchases the layout is requested at once. Otherwise the last mode
				// 0 reply in handlePurchaseResponse requests it.
				if(pendingPurchaseCount <= 0)
				{
					premiumController.requestBuySetting(userId);
				}

				if(contentView.getVisibility() == View.GONE)
				{
					contentView.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
				}
			}
		};

		BillingHelper.SetupFinishedListener setupListener = new BillingHelper.SetupFinishedListener()
		{
			@Override
			public void onSetupFinished(BillingResult result)
			{
				boolean error = true;

				// Only response 0 counts as success. The missing-service path below reports 3,
				// which ends in showError.
				if(result.response == 0)
				{
					error = false;
				}

				if(error)
				{
					showError("오류 : 구글결제를 사용하실 수 없습니다.");
				}
				else
				{
					queryInventory();
				}
			}
		};

		billingHelper.checkNotDisposed();

		// A helper that is already set up cannot be set up again; this throws instead of binding
		// twice.
		if(billingHelper.setupDone)
		{
			throw new IllegalStateException("IAB helper is already set up.");
		}

		if(billingHelper.debugLog)
		{
			Log.d(billingHelper.debugTag, "Starting in-app billing setup.");
		}

		billingHelper.serviceConnection = new BillingServiceConnection(billingHelper, setupListener);

		// The explicit package limits the bind to the Play Store billing service.
		// queryIntentServices checks that the device has that service before binding.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");

		if(!billingHelper.context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty())
		{
			billingHelper.context.bindService(serviceIntent, billingHelper.serviceConnection, Context.BIND_AUTO_CREATE);
		}
		else
		{
			// No billing service on this device: report the setup as failed
			setupListener.onSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
		}
	}

	public final void queryInventory()
	{
		// userId must be set before the inventory reply arrives, because the inventory listener
		// sends it with every confirm request.
		userId = ApiClient.getUserEmail(BuyActivity.this);
		billingHelper.queryInventoryAsync(inventoryListener);
	}

	@Override
	public void onRewarded(RewardItem reward)
	{
		// Nothing is granted locally here. Premium time and the cooldown start are applied only
		// from the server reply in handleRewardResponse.
		premiumController.requestReward(reward.getType(), reward.getAmount());
	}

	@Override
	public void onRewardedVideoStarted()
	{
	}

	@Override
	public void onRewardedVideoAdClosed()
	{
		// Preloads the next ad after one closes, so the next tap can show it at once.
		loadRewardAd(false);
	}

	@Override
	public void onRewardedVideoAdLoaded()
	{
		// Clears the retry state. The ad is shown only while the user is waiting on the loading
		// dialog; otherwise it stays loaded for the next tap.
		adLoadRetryCount = 0;
		adRequested = false;

		if(rewardedVideoAd.isLoaded() && adLoadingDialog.isShowing())
		{
			adLoadingDialog.cancel();
			rewardedVideoAd.show();
		}
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode)
	{
		adLoadRetryCount++;

		// Only no-fill errors are retried, each one second later through MSG_LOAD_AD. The count
		// reaches 1 to 4 on the retried failures, so at most five loads are made before giving up.
		// adRequested stays true throughout.
		if(adLoadRetryCount < 5 && errorCode == AdRequest.ERROR_CODE_NO_FILL)
		{
			timerHandler.sendEmptyMessageDelayed(MSG_LOAD_AD, 1000);
		}
		else
		{
			// Giving up clears adRequested so a later tap can request again. The error toast
			// appears only if the user was waiting on the dialog.
			adRequested = false;

			if(adLoadingDialog.isShowing())
			{
				showResToastFor(R.string.reward_error, Toast.LENGTH_LONG);
			}

			adLoadingDialog.cancel();
		}
	}

	@Override
	public void onRewardedVideoAdLeftApplication()
	{
	}

	@Override
	public void onRewardedVideoAdOpened()
	{
	}

	@Override
	public void onRewardedVideoCompleted()
	{
	}

	/**
	 * Used on the loading view: it hides the spinner and reveals the close button. That button
	 * only finishes the activity after setButtonListeners has attached its listener.
	 */
	public final void showError(String message)
	{
		messageText.setText(message);
		progressBar.setVisibility(View.GONE);
		closeButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Each purchase button disables the content, marks its slot busy and asks the server for a
	 * payload; handleBuyIntentResponse consumes the reply, which carries the payload and item.
	 * Premium buttons refuse while premium is already active.
	 */
	public final void setButtonListeners()
	{
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		heart1000Button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				contentView.setEnabled(false);
				purchaseFlags[0] = false;
				premiumController.requestBuyPayload("heart_1000");
			}
		});

		heart5000Button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				contentView.setEnabled(false);
				purchaseFlags[1] = false;
				premiumController.requestBuyPayload("heart_5000");
			}
		});

		heart10000Button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				contentView.setEnabled(false);
				purchaseFlags[2] = false;
				premiumController.requestBuyPayload("heart_10000");
			}
		});

		premium1000Button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(ApiClient.isPremium(BuyActivity.this) == true)
				{
					showTextToast("프리미엄버전을 이미 사용중이십니다.");
					return;
				}

				contentView.setEnabled(false);
				purchaseFlags[3] = false;
				premiumController.requestBuyPayload("premium_1000");
			}
		});

		premium5000Button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(ApiClient.isPremium(BuyActivity.this) == true)
				{
					showTextToast("프리미엄버전을 이미 사용중이십니다.");
					return;
				}

				contentView.setEnabled(false);
				purchaseFlags[4] = false;
				premiumController.requestBuyPayload("premium_5000");
			}
		});

		premiumUnlimitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(ApiClient.isPremium(BuyActivity.this) == true)
				{
					showTextToast("프리미엄버전을 이미 사용중이십니다.");
					return;
				}

				contentView.setEnabled(false);
				purchaseFlags[5] = false;
				premiumController.requestBuyPayload("premium_unlimit");
			}
		});
	}

	/**
	 * Calls helper.service directly, so billing must already be set up. A result other than 1, or
	 * an empty item or payload, re-enables the content with a toast.
	 */
	public final void handleBuyIntentResponse(String responseText) throws JSONException
	{
		JSONObject jsonObject = new JSONObject(responseText);

		int result = jsonObject.getInt("result");

		if(result != 1)
		{
			showTextToast("결제서버에서 오류가 발생하였습니다.");
			contentView.setEnabled(true);
		}
		else
		{
			JSONObject itemObject = jsonObject.getJSONObject("data");
			String payload = itemObject.getString("payload");
			String item = itemObject.getString("item");

			if(item.length() > 0 && payload.length() > 0)
			{
				BillingHelper helper = billingHelper;

				BillingHelper.PurchaseFinishedListener purchaseFinishedListener = new BillingHelper.PurchaseFinishedListener()
				{
					@Override
					public void onPurchaseFinished(BillingResult result, Purchase purchase)
					{
						// Re-enabled first so every outcome, including failure, unlocks the
						// screen. On success it is disabled again until the confirm reply arrives.
						contentView.setEnabled(true);

						if(billingHelper == null)
						{
							return;
						}

						if(result.isFailure())
						{
							showTextToast("결제에 실패하였습니다.");
						}
						else
						{
							int flagIndex;

							switch(purchase.sku)
							{
								case "heart_1000":
									flagIndex = 0;
									break;
								case "heart_5000":
									flagIndex = 1;
									break;
								case "heart_10000":
									flagIndex = 2;
									break;
								case "premium_1000":
									flagIndex = 3;
									break;
								case "premium_5000":
									flagIndex = 4;
									break;
								case "premium_unlimit":
									flagIndex = 5;
									break;
								default:
									flagIndex = -1;
									break;
							}

							if(flagIndex >= 0)
							{
								contentView.setEnabled(false);
								purchaseFlags[flagIndex] = false;
								pendingPurchases[flagIndex] = purchase;
								// Mode 1 marks an interactive purchase, unlike the mode 0
								// inventory confirmations; handlePurchaseResponse branches on the
								// mode in the reply.
								premiumController.requestBuyConfirm(1, purchase.sku, userId, purchase);
							}
						}
					}
				};

				helper.checkNotDisposed();
				helper.checkSetupDone("launchPurchaseFlow");
				helper.flagStartAsync("launchPurchaseFlow");

				try
				{
					helper.logDebug("Constructing buy intent for " + item + ", item type: inapp");

					// Uses API version 3, type inapp, with the server payload as the developer
					// payload. A nonzero response ends the async flag and reports failure straight
					// away.
					Bundle buyIntentBundle = helper.service.getBuyIntent(3, helper.context.getPackageName(), item, "inapp", payload);
					int response = helper.getResponseCodeFromBundle(buyIntentBundle);

					if(response != 0)
					{
						helper.logError("Unable to buy item, Error response: " + BillingHelper.getResponseDesc(response));
						helper.flagEndAsync();
						purchaseFinishedListener.onPurchaseFinished(new BillingResult(response, "Unable to buy item"), null);
						return;
					}

					PendingIntent pendingIntent = (PendingIntent)buyIntentBundle.getParcelable("BUY_INTENT");

					helper.logDebug("Launching buy intent for " + item + ". Request code: 100");
					// onActivityResult compares against this request code to route the purchase
					// result back to this listener.
					helper.requestCode = 100;
					helper.purchaseFinishedListener = purchaseFinishedListener;
					helper.purchasingItemType = "inapp";

					startIntentSenderForResult(pendingIntent.getIntentSender(), 100, new Intent(), 0, 0, 0);
				}
				catch(IntentSender.SendIntentException e)
				{
					helper.logError("SendIntentException while launching purchase flow for sku " + item);
					e.printStackTrace();
					// Each error path ends the async operation before reporting, pairing the
					// flagStartAsync above.
					helper.flagEndAsync();
					purchaseFinishedListener.onPurchaseFinished(new BillingResult(-1004, "Failed to send intent."), null);
				}
				catch(RemoteException e)
				{
					helper.logError("RemoteException while launching purchase flow for sku " + item);
					e.printStackTrace();
					helper.flagEndAsync();
					purchaseFinishedListener.onPurchaseFinished(new BillingResult(-1001, "Remote exception while starting purchase flow"), null);
				}
			}
			else
			{
				showTextToast("결제서버에서 오류가 발생하였습니다.");
				contentView.setEnabled(true);
			}
		}
	}

	public final void handlePurchaseResponse(String responseText) throws JSONException
	{
		JSONObject jsonObject = new JSONObject(responseText);

		int result = jsonObject.getInt("result");
		JSONObject itemObject = jsonObject.getJSONObject("data");
		int mode = itemObject.getInt("mode");
		String item = itemObject.getString("item");
		int grant = itemObject.getInt("new_item");
		int flagIndex;

		switch(item)
		{
			case "heart_1000":
				flagIndex = 0;
				break;
			case "heart_5000":
				flagIndex = 1;
				break;
			case "heart_10000":
				flagIndex = 2;
				break;
			case "premium_1000":
				flagIndex = 3;
				break;
			case "premium_5000":
				flagIndex = 4;
				break;
			case "premium_unlimit":
				flagIndex = 5;
				break;
			default:
				flagIndex = -1;
				break;
		}

		if(mode == 0)
		{
			if(result == 1)
			{
				// Slots 0 to 4 are consumed. premium_unlimit, slot 5, is not consumed here, so it
				// stays owned on Play.
				if(flagIndex >= 0 && flagIndex < 5)
				{
					billingHelper.consumeAsync(pendingPurchases[flagIndex], purchaseListener);
				}

				// Grants apply only when new_item is 1. The heart skus add 10, 50 or 100 hearts,
				// and the premium skus set 30, 365 or 3650 days in ms. The L suffix matters: 30 ×
				// 86,400,000 = 2,592,000,000, which is beyond int range.
				if(flagIndex >= 0 && grant == 1)
				{
					switch(flagIndex)
					{
						case 0:
							ApiClient.setHeartCount(ApiClient.getHeartCount() + 10);
							showTextToast("하트가 구매되었습니다.");
							break;
						case 1:
							ApiClient.setHeartCount(ApiClient.getHeartCount() + 50);
							showTextToast("하트가 구매되었습니다.");
							break;
						case 2:
							ApiClient.setHeartCount(ApiClient.getHeartCount() + 100);
							showTextToast("하트가 구매되었습니다.");
							break;
						case 3:
							ApiClient.setPremium(BuyActivity.this, true, 30 * 86400000L);
							ApiClient.setPremiumGmail(BuyActivity.this, userId);
							premium1000Button.setVisibility(View.GONE);
							premium5000Button.setVisibility(View.GONE);
							premiumUnlimitButton.setVisibility(View.GONE);
							showTextToastFor("프리미엄버전을 구매하였습니다.\n정상적인 사용을 위해 앱을 종료후 다시 시작해주세요.", Toast.LENGTH_LONG);
							break;
						case 4:
							ApiClient.setPremium(BuyActivity.this, true, 365 * 86400000L);
							ApiClient.setPremiumGmail(BuyActivity.this, userId);
							premium1000Button.setVisibility(View.GONE);
							premium5000Button.setVisibility(View.GONE);
							premiumUnlimitButton.setVisibility(View.GONE);
							showTextToastFor("프리미엄버전을 구매하였습니다.\n정상적인 사용을 위해 앱을 종료후 다시 시작해주세요.", Toast.LENGTH_LONG);
							break;
						case 5:
							ApiClient.setPremium(BuyActivity.this, true, 3650 * 86400000L);
							ApiClient.setPremiumGmail(BuyActivity.this, userId);
							premium1000Button.setVisibility(View.GONE);
							premium5000Button.setVisibility(View.GONE);
							premiumUnlimitButton.setVisibility(View.GONE);
							showTextToastFor("프리미엄버전을 구매하였습니다.\n정상적인 사용을 위해 앱을 종료후 다시 시작해주세요.", Toast.LENGTH_LONG);
							break;
					}
				}
			}

			// Decremented for every mode 0 reply whatever its result, so a failed confirmation
			// still lets the shop layout load once the last reply is in.
			pendingPurchaseCount--;

			if(pendingPurchaseCount <= 0)
			{
				premiumController.requestBuySetting(userId);
			}
		}
		else
		{
			// Any mode other than 0 is treated as an interactive purchase reply. The screen is
			// unlocked; results 701 to 703 get a fixed toast, and any other non-1 result shows its
			// raw code.
			contentView.setEnabled(true);

			switch(result)
			{
				case 1:
					if(flagIndex >= 0 && flagIndex < 5)
					{
						billingHelper.consumeAsync(pendingPurchases[flagIndex], purchaseListener);
					}

					if(flagIndex >= 0 && grant == 1)
					{
						switch(flagIndex)
						{
							case 0:
								ApiClient.setHeartCount(ApiClient.getHeartCount() + 10);
								showTextToast("하트가 구매되었습니다.");
								break;
							case 1:
								ApiClient.setHeartCount(ApiClient.getHeartCount() + 50);
								showTextToast("하트가 구매되었습니다.");
								break;
							case 2:
								ApiClient.setHeartCount(ApiClient.getHeartCount() + 100);
								showTextToast("하트가 구매되었습니다.");
								break;
							case 3:
								ApiClient.setPremium(BuyActivity.this, true, 30 * 86400000L);
								ApiClient.setPremiumGmail(BuyActivity.this, userId);
								premium1000Button.setVisibility(View.GONE);
								premium5000Button.setVisibility(View.GONE);
								premiumUnlimitButton.setVisibility(View.GONE);
								showTextToastFor("프리미엄버전을 구매하였습니다.\n정상적인 사용을 위해 앱을 종료후 다시 시작해주세요.", Toast.LENGTH_LONG);
								break;
							case 4:
								ApiClient.setPremium(BuyActivity.this, true, 365 * 86400000L);
								ApiClient.setPremiumGmail(BuyActivity.this, userId);
								premium1000Button.setVisibility(View.GONE);
								premium5000Button.setVisibility(View.GONE);
								premiumUnlimitButton.setVisibility(View.GONE);
								showTextToastFor("프리미엄버전을 구매하였습니다.\n정상적인 사용을 위해 앱을 종료후 다시 시작해주세요.", Toast.LENGTH_LONG);
								break;
							case 5:
								ApiClient.setPremium(BuyActivity.this, true, 3650 * 86400000L);
								ApiClient.setPremiumGmail(BuyActivity.this, userId);
								premium1000Button.setVisibility(View.GONE);
								premium5000Button.setVisibility(View.GONE);
								premiumUnlimitButton.setVisibility(View.GONE);
								showTextToastFor("프리미엄버전을 구매하였습니다.\n정상적인 사용을 위해 앱을 종료후 다시 시작해주세요.", Toast.LENGTH_LONG);
								break;
						}
					}

					break;
				case 701:
				case 702:
				case 703:
					showTextToast("정상적인 결재가 아닙니다.");
					break;
				default:
					showTextToast("Error : " + result);
					break;
			}
		}
	}

	public final void handleRewardResponse(String responseText) throws JSONException
	{
		JSONObject jsonObject = new JSONObject(responseText);

		int result = jsonObject.getInt("result");
		JSONObject itemObject = jsonObject.getJSONObject("data");

		if(result != 1)
		{
			showTextToast("Error Code : " + result);
		}
		else
		{
			// A positive added_premium_limit_time is passed to setPremium unchanged; zero or less
			// grants nothing but still starts the cooldown.
			long time = itemObject.getLong("added_premium_limit_time");

			if(time > 0)
			{
				ApiClient.setPremium(BuyActivity.this, true, time);
			}

			showResToast(R.string.reward_msg);

			SharedPreferences.Editor editor = getSharedPreferences("buy", Context.MODE_PRIVATE).edit();

			// Stored on the elapsedRealtime clock for the cooldown check in the ad button. commit
			// writes synchronously.
			editor.putLong("previous_reward_time", SystemClock.elapsedRealtime());
			editor.commit();
		}
	}

	public final void loadRewardAd(boolean now)
	{
		// The loading dialog is created on the first call and reused afterwards.
		if(adLoadingDialog == null)
		{
			adLoadingDialog = new LoadingDialog(this);

			adLoadingDialog.message = "Loading...";

			TextView dialogMessageView = adLoadingDialog.messageView;

			if(dialogMessageView != null)
			{
				dialogMessageView.setText("Loading...");
			}
		}

		// now=true shows an already loaded ad, or shows the dialog while a load runs. now=false
		// only preloads. A fresh load resets the retry count and is skipped while adRequested is
		// true.
		if(now)
		{
			if(rewardedVideoAd.isLoaded())
			{
				rewardedVideoAd.show();
			}
			else
			{
				adLoadingDialog.show();

				if(adRequested == false)
				{
					adLoadRetryCount = 0;
					rewardedVideoAd.loadAd(AD_UNIT_ID, new AdRequest.Builder().build());
					adRequested = true;
				}
			}
		}
		else
		{
			if(adRequested == false)
			{
				adLoadRetryCount = 0;
				rewardedVideoAd.loadAd(AD_UNIT_ID, new AdRequest.Builder().build());
				adRequested = true;
			}
		}
	}

	public static long getLongPref(BuyActivity activity, String name, String key, long defaultValue)
	{
		// Reads a long from the named private preferences file, returning defaultValue when the
		// key is absent.
		return activity.getSharedPreferences(name, Context.MODE_PRIVATE).getLong(key, defaultValue);
	}

	public static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	/**
	 * REQ_LOGIN must differ from the billing request code 100, because onActivityResult treats
	 * every non-login code as a possible purchase result.
	 */
	private static final int REQ_GET_ACCOUNTS = 513;
	private static final int REQ_LOGIN = 769;
	/**
	 * Message ids for timerHandler: the one-second tick and the ad-load retry.
	 */
	private static final int MSG_TIMER = 257;
	private static final int MSG_LOAD_AD = 258;
}
