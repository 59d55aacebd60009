/*
 * Runs a rotating ad slot inside the layout's ad container, plus the screen chrome around it.
 * setupAds builds an AdConfig with default unit ids and loads it from a stored file. initAds then
 * takes the first item and calls showCurrentAd. showCurrentAd and hideCurrentAd pick the AdFit
 * banner, the AdMob banner, an inflated native view or a stored image by the item's type. A
 * MessageHandler on the main looper carries the timed messages for ad duration, idle timeout,
 * refresh timeout and brightness re-checks, and the lifecycle callbacks cancel and re-arm them.
 * The class also keeps the floating button's alpha and gravity, hides the navigation bar, connects
 * the S Pen, loads a rewarded ad and turns a reward response into premium time; setupAds must run
 * before initAds, which needs adConfig and adContainer.
 */
package com.welderio.valrato.activity;

import Q0.j_2;

import common.AdItem;
import common.AdConfig;
import common.MessageHandler;
import common.DeviceSettings;
import common.DeviceChecker;
import common.RewardAdCallback;
import common.PositionStore;

import listener.FadeAnimationListener;
import listener.TouchListener;
import listener.RewardAdLoadListener;
import listener.BannerAdListener;
import listener.AdViewListener;
import listener.SelfBannerListener;
import listener.SpenConnectListener;
import listener.MultiWindowStateListener;

import helper.ActivityHelper;

import network.CompletionCallback;

import com.welderio.valrato.R;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.kakao.adfit.ads.ba.BannerAdView;
import com.samsung.android.sdk.multiwindow.SMultiWindow;
import com.samsung.android.sdk.multiwindow.SMultiWindowActivity;
import com.samsung.android.sdk.penremote.SpenEventListener;
import com.samsung.android.sdk.penremote.SpenRemote;
import com.samsung.android.sdk.penremote.SpenUnit;
import com.samsung.android.sdk.penremote.SpenUnitManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ADActivity extends BaseActivity {
	/**
	 * Indexed by adPosition in setupAds to choose the section key that AdConfig.load reads, so
	 * valid positions are 0 to 4; positions 3 and 4 map to the same key.
	 */
	public static final String [] adTypeNames = {"AD_LIST_ITEM","AD_TEXT_ITEM","AD_IMAGE_ITEM","AD_WEB_NOVEL_ITEM","AD_WEB_NOVEL_ITEM"};
	/**
	 * Static, so MobileAds.initialize runs once per process even when several activities call
	 * setupAds.
	 */
	public static boolean mobileAdsReady = false;
	public int adPosition;
	
	/**
	 * brightnessMin is compared with the system brightness setting (0 to 255); at or below it the
	 * ad container is hidden. brightnessTime is the re-check period in seconds, 300 by default.
	 */
	public int brightnessMin = 14;
	public int brightnessTime = 60 * 5;
	
	public BannerAdView	bannerView = null;
	public AdView adView = null;
	public ImageView       selfBannerView	= null;
	public View			nativeAdView	= null;
	public j_2		imageLoader		= null;
	
	public BannerAdListener adListener = null;
	public AdViewListener adViewListener = null;
	public SelfBannerListener	selfBannerListener	= null;
	
	public AdConfig	adConfig		= null;
	public AdItem		currentAd		= null;
	
	public FrameLayout adContainer		= null;
	public int			adShowCount		= 0;
	
	/**
	 * paused is set in onPause and cleared only at the end of onResume, so onResume can tell a
	 * real resume from the first start. exiting stays false from onCreate until onDestroy or a
	 * back press.
	 */
	public boolean		paused			= false;
	public boolean		exiting			= true;
	
	/**
	 * focusReceived turns true after the first focus callback. When focus has been seen but is
	 * currently lost, onResume sets resumePending so refreshAdState waits for focus.
	 */
	public boolean focusReceived = false;
	public boolean hasWindowFocus = false;
	public boolean resumePending = false;
	
	public DeviceSettings  deviceSettings	= null;
			
	public FrameLayout	backgroundLayer		= null;
	public View		topView				= null;
	public TextView	textBanner			= null;
	public int			nbRetry				= 0;
	/**
	 * Reset to 0 whenever a type 2, 4 or 90 item is shown; while above 0, onResume takes the next
	 * item without filtering.
	 */
	public int			forcedNextCount		= 0;
	public AlphaAnimation	fadeAnimation	= null;
	public FadeAnimationListener fadeListener = null;
	
	public View	 decorView 		= null;
	public int		 systemUiFlags 	= 0;
	public boolean	 softKeyHidden  = false;
	public boolean	 pendingTimeout = false;
	public boolean  dialogRewardReshow = false;
	public boolean  adShown = false;
	
	public abstract void refreshAdState();
	public abstract void onRewardNotNeeded();
	
	
	/**
	 * Expects a body of the form {"result": n, "data": {...}}. The "data" object is read before
	 * result is checked, so a body without it throws JSONException even for a failing code. On
	 * result 1, a positive added_premium_limit_time extends premium time, and the reward moment is
	 * written synchronously to the "buy" preferences before returning true.
	 */
	public static boolean applyReward(final ADActivity activity, final String responseBody) throws JSONException {
		JSONObject jObj = new JSONObject(responseBody);
		int resultCode = jObj.getInt("result");
		JSONObject dataObj = jObj.getJSONObject("data");

		if (resultCode == 1) {
			long premiumTimeLimit = dataObj.getLong("added_premium_limit_time");
			if (premiumTimeLimit > 0) {
				DeviceSettings.setPremiumTime(activity, true, premiumTimeLimit);
			}
			
			activity.showResToast(R.string.msg_not_display_ad_ok, Toast.LENGTH_SHORT);
			long prev = System.currentTimeMillis();
			SharedPreferences.Editor editor = activity.getSharedPreferences("buy", 0).edit();
			editor.putLong("previous_reward_time", prev);
			editor.commit();
			return true;
		}
		
		activity.showTextToast(Toast.LENGTH_SHORT, "Error Code : " + resultCode);
		return false;
	}
	
	/**
	 * buttonAlpha is a transparency percent: the view's resting alpha is (100 - buttonAlpha) /
	 * 100, so the default 70 rests at 0.3 and 100 hides the button. Only values that differ from
	 * the stored ones are applied.
	 */
	public final void updateButtonLayout() {
		boolean visible;
		boolean buttonChanged = false;
		
		int alpha = PositionStore.getButtonAlpha(this);
		if (alpha != buttonAlpha) {
			buttonAlpha = alpha;
			visible = buttonAlpha < 100;
			buttonChanged = true;
			updateButtonVisibility(visible);
		}
		
		int gravity = PositionStore.getButtonGravity(this);
		if (gravity != buttonGravity) {
			buttonGravity = gravity;
			buttonChanged = true;
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) floatingButton.getLayoutParams();
			lp.gravity = buttonGravity;
			floatingButton.setLayoutParams(lp);
		}
		
		// The alpha is reset to 1 before the fade so each change visibly fades from opaque to the
		// new resting alpha over one second. An invisible button is left alone.
		if (buttonChanged && floatingButton.getVisibility() == View.VISIBLE) {
        	Animation animation = new AlphaAnimation(1.0f, (100 - buttonAlpha) / 100.0f);
            animation.setDuration(1000);
            animation.setFillAfter(true);
            animation.setAnimationListener(fadeListener);
            
    		floatingButton.setAlpha(1);
    		floatingButton.startAnimation(animation);
        }
	}
	
	/**
	 * Cancels the duration message 256 and message 258 first, so no rotation fires while the
	 * activity is away. Only the two SDK banner types have views that can be paused; their
	 * listeners are marked inactive too.
	 */
	public final void pauseAds() {
		messageHandler.removeMessages(256);
		messageHandler.removeMessages(258);
		
		if (currentAd == null) {
			return;
		}
		
		if (currentAd.type == 2) {
			bannerView.pause();
			adListener.active = false;
		}
		else if (currentAd.type == 4) {
			adView.pause();
			adViewListener.active = false;
		}
	}
	
	/**
	 * Restarts the duration timer from zero. Example: a 30-second item resumed after a pause gets
	 * a fresh 30 seconds.
	 */
	public final void resumeCurrentAd() {
		if (currentAd == null) {
			return;
		}
		
		messageHandler.removeMessages(256);
		messageHandler.sendEmptyMessageDelayed(256, currentAd.duration * 1000);
		
		if (currentAd.type == 2) {
			bannerView.resume();
			adListener.active = true;
		}
		else if (currentAd.type == 4) {
			adView.resume();
			adViewListener.active = true;
		}
		else if (currentAd.type == 100) {
			if (selfBannerView == null) {
				if (adConfig.count > 1) {
					messageHandler.removeMessages(256);
					messageHandler.sendEmptyMessage(256);
				}
			}
		}
	}
	
	/**
	 * Keeps the z-order as background layer, then the given view, then the text banner on top.
	 * Passing null or the view already on top does nothing.
	 */
	public final void setTopView(final View topView) {
		if (topView != null && this.topView != topView) {
			this.topView = topView;
			
			if (backgroundLayer != null) {
				backgroundLayer.bringToFront();
			}
	
			this.topView.bringToFront();
			
			this.topView = topView;
			
			if (textBanner != null) {
				textBanner.bringToFront();
			}
		}
	}
	
	public final void updateButtonVisibility(boolean button_visible) {
		// An alpha of 100 forces the button hidden whatever the caller asks. When shown, the fade
		// runs only if the button was not already visible; when hidden, the animation is cleared
		// and the resting alpha is set directly.
		button_visible = (buttonAlpha < 100) ? button_visible : false;
		if (floatingButton != null) {
			if (button_visible) {
				floatingButton.bringToFront();
	        	if (floatingButton.getVisibility() != View.VISIBLE) {
	        		floatingButton.startAnimation(fadeAnimation);
	        	}
			}
			else {
				floatingButton.setAlpha((100 - buttonAlpha) / 100.0f);
				floatingButton.setAnimation(null);
			}
			floatingButton.setVisibility(button_visible ? View.VISIBLE : View.GONE);
		}
	}
	
	public final void applySystemUiFlags() {
		if (decorView == null)
			decorView = getWindow().getDecorView();
		if (decorView == null)
			return;
		
		// Starts from the decor view's current flags, so only the three navigation-hiding bits
		// change and every other system UI flag is kept.
		systemUiFlags = getWindow().getDecorView().getSystemUiVisibility();
		if (softKeyHidden == false)
			systemUiFlags &= ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		else
			systemUiFlags |= (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		decorView.setSystemUiVisibility(systemUiFlags);
	}
	
	public final void setSoftKeyHidden(boolean enable) {
		// The SOFT_KEY_HIDE preference defaults to false; without it the request is ignored and
		// softKeyHidden keeps its value.
		if (!getSharedPreferences("easter_egg", 0).getBoolean("SOFT_KEY_HIDE", false)) {
			return;
		}

		softKeyHidden = enable;
		applySystemUiFlags();
	}
	
	public SpenUnitManager spenUnitManager = null;
	public SpenEventListener spenListener = null;
	
	
		
	public final void connectSpen(SpenEventListener listener) {
		// SPEN_SUPPORT defaults to true. NoClassDefFoundError is caught separately from Exception
		// because it is an Error, which a missing S Pen SDK class raises at runtime.
		if (!getSharedPreferences("easter_egg", 0).getBoolean("SPEN_SUPPORT", true)) {
			return;
		}
		
		spenListener = listener;
		
		try {
			final SpenRemote deviceSpen = SpenRemote.getInstance();
			final boolean isFeatureEnabled = deviceSpen.isFeatureEnabled(0);
			if (isFeatureEnabled && !deviceSpen.isConnected()) {
				deviceSpen.connect(this, new SpenConnectListener(this));
			}
		} catch (NoClassDefFoundError e) {
			spenUnitManager = null;
		} catch (Exception nosupport) {
			spenUnitManager = null;
		}
	}
	
	public ActivityHelper activityHelper = null;
	
	/**
	 * Bound to the main looper, so every timed message here is handled on the UI thread.
	 */
	public final MessageHandler	messageHandler	= new MessageHandler(this, Looper.getMainLooper(), 11);
	
	public TextView	floatingButton	= null;
	/**
	 * Defaults used until addFloatingButton or updateButtonLayout read the stored values from
	 * PositionStore.
	 */
	public int			buttonAlpha		= 70;
	public int			buttonGravity	= 85;
	
	public long	idleTimeout			= 0;
	public boolean	keepScreenOnPending	= false;
	
	/**
	 * Negative values are clamped to 0. Only timeouts of at least five minutes (300000 ms) arm
	 * message 259; shorter ones cancel it. Example: 600000 fires 259 after ten minutes without
	 * input.
	 */
	public final void setIdleTimeout(long timeout) {
		if (timeout < 0) {
			timeout = 0;
		}
		
		idleTimeout = timeout;
		if (idleTimeout >= 1000 * 60 * 5) {
        	messageHandler.removeMessages(259);
        	messageHandler.sendEmptyMessageDelayed(259, idleTimeout);
		}
		else {
			messageHandler.removeMessages(259);
		}
	}
	
	@Override
	public final boolean dispatchKeyEvent(final KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			onUserActivity();
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public final boolean dispatchTouchEvent(final MotionEvent event) {
		// Both touch-down and touch-up restart the idle timer, so a long press is counted at both
		// ends.
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
			onUserActivity();
		}
		return super.dispatchTouchEvent(event);
    }
	
	/**
	 * Pushes message 259 a full idleTimeout into the future again. When keepScreenOnPending is
	 * set, it also re-adds FLAG_KEEP_SCREEN_ON and clears the mark so the flag is added once.
	 */
	public final void onUserActivity() {
		if (idleTimeout >= 1000 * 60 * 5) {
			messageHandler.removeMessages(259);
			messageHandler.sendEmptyMessageDelayed(259, idleTimeout);
			if (keepScreenOnPending) {
				keepScreenOnPending = false;
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	}
	
	public RewardedAd rewardedAd = null;
	public RewardAdCallback rewardCallback = null;
	
	
	@Override
	public void onCreate(final Bundle savedState) {
		super.onCreate(savedState);
		
		exiting = false;
		
		MultiWindowStateListener listener = new MultiWindowStateListener(this);
		SMultiWindow multiWindow = new SMultiWindow();
		
		// Multi-window setup failures leave the shared static DeviceChecker.multiWindowActivity
		// null, which callers treat as no multi-window support.
		try {
			multiWindow.initialize(this);
			DeviceChecker.multiWindowActivity = new SMultiWindowActivity(this);
			DeviceChecker.multiWindowActivity.setStateChangeListener(listener);
		} catch (Exception e) {
			DeviceChecker.multiWindowActivity = null;
		}
		
		activityHelper = new ActivityHelper(12, this);
	}

	@Override
	public void onPause() {
		super.onPause();
		messageHandler.removeMessages(512);
		messageHandler.removeMessages(768);
		
		paused = true;
		resumePending = false;
		
		pauseAds();
		
		keepScreenOnPending = false;
		messageHandler.removeMessages(259);
	}	

	@Override
	public void onResume() {
		// If the superclass resume throws, the activity finishes instead of running with
		// half-restored state.
		try {
			super.onResume();
		} catch (Exception e) {
			finish();
			return;
		}
		
		// A refresh timeout started by startRefreshTimer is re-armed after a resume with only 5
		// seconds rather than the original 60.
		if (pendingTimeout) {
			messageHandler.removeMessages(512);
			messageHandler.sendEmptyMessageDelayed(512, 1000 * 5);
		}

		if (textBanner != null) {
			textBanner.setVisibility(DeviceChecker.isMultiWindow(this) ? View.GONE : View.VISIBLE);
		}
		
		// Without window focus yet, refresh once the focus arrives
		if (focusReceived == true && hasWindowFocus == false) {
			resumePending = true;
		} else {
			refreshAdState();
		}
		
		// Items rotate on resume only when the config allows it, the activity really came back
		// from a pause, and an item is showing. Otherwise the current item just resumes.
		if (adConfig != null &&
			adConfig.refreshOnResume &&
			paused &&
			currentAd != null) {
			
			AdItem nextAd = null;
			try {
				if (forcedNextCount > 0) {
					nextAd = adConfig.next();
				} else if (currentAd.type == 90) {
					for (int i = 0; i <10; ++i) {
						nextAd = adConfig.next();
						if (nextAd != null && nextAd.type < 90) {
							break;
						}
					}
				}
				
				// The view is swapped only when the type changes; the same type resumes the
				// existing view. Every tenth swap also requests a garbage collection.
				if (nextAd != null && currentAd.type != nextAd.type) {
					// GC
					++adShowCount;
					if (adShowCount >= 10) {
						System.gc();
						adShowCount = 0;
					}
					
					hideCurrentAd();

					currentAd = nextAd;
					showCurrentAd();
				} else {
					resumeCurrentAd();
				}
			} catch (Exception e) {
				resumeCurrentAd();
			}
		} else {
			resumeCurrentAd();
		}
				
		// Cleared only after the refresh decision above, because that decision reads it.
		paused = false;
		checkBrightness();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (bannerView != null) {
			bannerView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void onStop() {
		// spenUnitManager is non-null only after a connection; unit 0 is unregistered and the
		// remote disconnected. The field is nulled even when the disconnect throws, so the next
		// stop skips this block.
		super.onStop();
		
		if (spenUnitManager != null) {
			try {
				SpenUnit touchUnit = spenUnitManager.getUnit(0);
				spenUnitManager.unregisterSpenEventListener(touchUnit);
				final SpenRemote SPEN = SpenRemote.getInstance();
				if (SPEN != null) {
					SPEN.disconnect(this);
				}
			} catch (NoClassDefFoundError e) {
				e.printStackTrace();
			} catch (Exception disconnect) {
				disconnect.printStackTrace();
			}
			spenUnitManager = null;
		}
		if (bannerView != null) {
			bannerView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDestroy() {
		// Set before teardown so other code sees the activity as exiting. Both SDK banners are
		// destroyed and removed; the self banner and native view are only hidden.
		exiting = true;
		
		hideBannerAd(true);
		hideAdView(true);
		hideSelfBanner();
		
		if (nativeAdView != null) {
			nativeAdView.setVisibility(View.GONE);
		}
		
		messageHandler.removeMessages(256);
		messageHandler.removeMessages(257);
		messageHandler.removeMessages(258);
		messageHandler.removeMessages(512);
		messageHandler.removeMessages(768);
		
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		exiting = true;
	}
	
	@Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
		super.onMultiWindowModeChanged(isInMultiWindowMode);
		updateTextBanner(isInMultiWindowMode);
	}
	
	public void updateTextBanner(boolean isInMultiWindowMode) {
		if (textBanner != null) {
			textBanner.setVisibility(isInMultiWindowMode ? View.GONE : View.VISIBLE);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		focusReceived = true;
		hasWindowFocus = hasFocus;
		
		if (hasFocus == true && resumePending == true) {
			resumePending = false;
			refreshAdState();
		}
		
		if (softKeyHidden == true && hasFocus == true) {
			applySystemUiFlags();
		}
	}
	
	public final void initAds(boolean setupReward) {
		if(adConfig == null) {
			return;
		}
		
		// An empty config gets one fallback AdItem so there is always something to rotate.
		if(adConfig.count <= 0) {
			adConfig.add(new AdItem(60, 60));
		}
		
		currentAd = adConfig.next();
		
		// The background layer is created once and added before any ad view, so setTopView can
		// place it under the ad. It is filled with the app's color resource.
		if(backgroundLayer == null ) {
			backgroundLayer = new FrameLayout(this);
		    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
		    		FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		    backgroundLayer.setBackgroundColor( B.i_2.getColor(this,  R.color.token_5));
		    backgroundLayer.setLayoutParams(layoutParams);
		    backgroundLayer.setVisibility(View.VISIBLE);
		    adContainer.addView(backgroundLayer);
		}
		
		// The text banner starts GONE; onResume and multi-window changes decide its visibility
		// later.
		if(adConfig.textBannerEnabled == true) {
			textBanner = new TextView(this);			
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			textBanner.setBackgroundColor(Color.TRANSPARENT);
	        textBanner.setLayoutParams(lp);
	        textBanner.setVisibility(View.GONE);
	        adContainer.addView(textBanner);
		}
				
		showCurrentAd();
		
		adShown = true;

		// Reward loading is optional; the brightness check runs last because it needs currentAd.
		if(setupReward) {
			loadRewardAd(false);
		}
		checkBrightness();
	}
	
	/**
	 * Size and margins come from dimension resources, and gravity and transparency come from
	 * PositionStore. After adding the button, it fades once from opaque to its resting alpha over
	 * 1.2 seconds and stays there.
	 */
	public final void addFloatingButton(FrameLayout adContainer, View.OnClickListener okCallback) {
		
		buttonAlpha = PositionStore.getButtonAlpha(this);
		buttonGravity = PositionStore.getButtonGravity(this);
		
		int btnSize = (int)getResources().getDimension(R.dimen.ad_float_button_size);
		int margin = (int)getResources().getDimension(R.dimen.ad_float_button_margin);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(btnSize, btnSize);
		layoutParams.gravity = buttonGravity;
		layoutParams.setMargins(margin, margin,   margin, margin);
		floatingButton = new TextView(this);
		floatingButton.setLayoutParams(layoutParams);
		floatingButton.setBackgroundResource( R.drawable.ad_float_btn);
		floatingButton.setClickable(true);
		floatingButton.setOnClickListener(okCallback);
		adContainer.addView(floatingButton);
		
		updateButtonVisibility(true);
		floatingButton.bringToFront();
		
	    fadeListener = new FadeAnimationListener(0, this);
	    fadeAnimation = new AlphaAnimation(1.0f, (100 - buttonAlpha) / 100.0f);
        fadeAnimation.setDuration(1200);
        fadeAnimation.setFillAfter(true);
        fadeAnimation.setAnimationListener(fadeListener);
	    floatingButton.startAnimation(fadeAnimation);
		
	    floatingButton.setOnTouchListener(new TouchListener(0, this));
	}
	
	/**
	 * Skipped when there is no config or item, and for position 0. If the setting cannot be read,
	 * brightness stays 255 and the ads stay visible. The container only toggles between VISIBLE
	 * and INVISIBLE, so a GONE container is left untouched.
	 */
	public final void checkBrightness() {
		if (adConfig == null) {
			return;
		}
		
		if (currentAd == null) {
			return;
		}
		
        if (adPosition == 0) {
        	return;
        }
        
        if(adContainer != null) {
        	int brightness = 255;
        	try {
        		brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        	} catch (Exception e) {}

	        if(brightness <= brightnessMin) {
	        	if(adContainer.getVisibility() == View.VISIBLE) {
	        		adContainer.setVisibility(View.INVISIBLE);
	        	}
	        } else {
	        	if(adContainer.getVisibility() == View.INVISIBLE) {
	        		adContainer.setVisibility(View.VISIBLE);
	        	}
	        }
        }
        
        // Re-arms itself. With the default 300 seconds, message 768 fires every 300000 ms until
        // onPause or onDestroy cancels it.
        messageHandler.removeMessages(768);
        messageHandler.sendEmptyMessageDelayed(768, brightnessTime * 1000);
	}
	
	/**
	 * pendingTimeout stays set, so onResume keeps re-arming message 512 with 5 seconds.
	 */
	public final void startRefreshTimer() {
		pendingTimeout = true;

		messageHandler.removeMessages(512);
		messageHandler.sendEmptyMessageDelayed(512, 60 * 1000);
	}
	
	public final void showCurrentAd() {
		if (currentAd == null) {
			return;
		}
		
		// The duration timer is armed before any view work, so it still fires even if showing the
		// item fails below.
		messageHandler.removeMessages(256);
		messageHandler.sendEmptyMessageDelayed(256, currentAd.duration * 1000);
		
		if (currentAd.type == 2) {
			forcedNextCount = 0;
			
			// A first show creates the view, picks its client id and loads it. Later shows reset
			// the existing listener's state and resume the same view without loading again.
			if (bannerView == null) {
				bannerView = new BannerAdView(this);
			
				if (adListener == null) {
					adListener = new BannerAdListener(this, currentAd.timeout, this);
				} else {
					adListener.lastTime = 0;
					adListener.loaded = false;
					adListener.active = false;
					adListener.timeout = currentAd.timeout;
				}

				adListener.active = true;
				
				bannerView.setAdListener(adListener);
				
				// The client id follows adPosition: positions 3 and 4 share one id, and any
				// position outside 0 to 4 keeps the default id.
				String adId = adConfig.adfitDefaultId;
				switch (adPosition) {
				case 0:
					adId = adConfig.adfitListId;
					break;
				case 1:
					adId = adConfig.adfitTextId;
					break;
				case 2:
					adId = adConfig.adfitImageId;
					break;
				case 3:
				case 4:
					adId = adConfig.adfitNovelId;
					break;
				}
				
				bannerView.setClientId(adId);
				
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				bannerView.setLayoutParams(lp);
				bannerView.setVisibility(View.VISIBLE);
				adContainer.addView(bannerView);
				
				// The view is brought to the top before loadAd, so it sits above the background
				// layer when the ad arrives.
				setTopView(bannerView);
				
				bannerView.loadAd();
			}
			else {
				adListener.lastTime = 0;
				adListener.loaded = false;
				adListener.active = false;
				adListener.timeout = currentAd.timeout;
				adListener.activity = this;

				adListener.active = true;
				
				bannerView.setVisibility(View.VISIBLE);
				bannerView.resume();
				
				setTopView(bannerView);
			}
		}
		else if (currentAd.type == 4) {
			forcedNextCount = 0;
						
			// Same create-or-reuse pattern as the AdFit banner, but with a standard BANNER size
			// and a new listener created together with the view.
			if (adView == null) {
				adView = new AdView(this);
				adView.setAdSize(AdSize.BANNER);
								
				String adId = adConfig.admobDefaultId;
				switch (adPosition) {
				case 0:
					adId = adConfig.admobListId;
					break;
				case 1:
					adId = adConfig.admobTextId;
					break;
				case 2:
					adId = adConfig.admobImageId;
					break;
				case 3:
				case 4:
					adId = adConfig.admobNovelId;
					break;
				}
				
				adView.setAdUnitId(adId);
				adViewListener = new AdViewListener(currentAd.timeout, this);
				adViewListener.active = true;
				
				adView.setAdListener(adViewListener);
				adView.setVisibility(View.VISIBLE);
				adContainer.addView(adView);
				
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
				
				setTopView(adView);
			} else {
		        adViewListener.loaded = false;
		        adViewListener.lastTime = 0;
				adViewListener.timeout = currentAd.timeout;
				adViewListener.active = true;
				
				adView.setVisibility(View.VISIBLE);
				adView.resume();
				
				setTopView(adView);
			}
		}
		else if (currentAd.type == 90) {
			forcedNextCount = 0;
			
			try {
				// The image loader is taken once from the CompletionCallback singleton and reused.
				// Any exception in this branch is swallowed, so a broken native item leaves only
				// the duration timer running.
				if (imageLoader == null) {
					imageLoader = (j_2) CompletionCallback.getInstance(this).imageLoader;
				}
				
				if (nativeAdView != null) {
					nativeAdView.setVisibility(View.VISIBLE);
					
					NetworkImageView imgAdIcon	= (NetworkImageView)nativeAdView.findViewById(R.id.native_ad_icon_view);
					
					// A null icon URL hides the icon. A null body keeps whatever text the reused
					// view already shows.
					if (this.currentAd == null || this.currentAd.iconUrl == null) {
						imgAdIcon.setVisibility(View.GONE);
					} else {
						imgAdIcon.setVisibility(View.VISIBLE);
						imgAdIcon.b(imageLoader, (String)this.currentAd.iconUrl);
					}
					
					TextView txtContent = (TextView)nativeAdView.findViewById(R.id.native_ad_body_text);
					if (this.currentAd != null && this.currentAd.bodyText != null) {
						txtContent.setText((String)currentAd.bodyText);
					}
										
					setTopView(nativeAdView);
				}
				else {
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					
					LayoutInflater inflater = LayoutInflater.from(this);
					nativeAdView = inflater.inflate(R.layout.view_native_ad_item, null);
					nativeAdView.setLayoutParams(lp);
					
					NetworkImageView imgAdIcon	= (NetworkImageView)nativeAdView.findViewById(R.id.native_ad_icon_view);
					
					if (this.currentAd == null || this.currentAd.iconUrl == null) {
						imgAdIcon.setVisibility(View.GONE);
					} else {
						imgAdIcon.b(imageLoader, (String)this.currentAd.iconUrl);
					}
					
					TextView txtContent = (TextView)nativeAdView.findViewById(R.id.native_ad_body_text);
					if (this.currentAd != null && this.currentAd.bodyText != null) {
						txtContent.setText((String)currentAd.bodyText);
					}
					
					// Closing the native ad calls resetAds, which empties the whole rotation, not
					// just this item.
					nativeAdView.findViewById(R.id.native_ad_close).setOnClickListener(v -> resetAds());
					
					adContainer.addView(nativeAdView);
					setTopView(nativeAdView);
				}
			} catch (Exception e) {
			}
        }
		else if (currentAd.type == 100) {
			if (selfBannerView == null) {
				File imgFile = getFileStreamPath("self_banner.png");
				// The stored image needs both a configured selfBannerUrl and the file
				// self_banner.png. When either is missing and other items exist, message 256 is
				// sent at once to skip ahead.
				if (adConfig.selfBannerUrl == null || imgFile.exists() == false) {
					if (adConfig.count > 1) {
						messageHandler.removeMessages(256);
						messageHandler.sendEmptyMessage(256);
					}
				}
				else {
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					
					Bitmap bitmap = null;
					// A missing or undecodable file leaves bitmap null, which leads to the same
					// skip path below.
					try {
						FileInputStream is = openFileInput("self_banner.png");
						bitmap = BitmapFactory.decodeStream(is);
						is.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					if (bitmap == null) {
						if (adConfig.count > 1) {
							messageHandler.removeMessages(256);
							messageHandler.sendEmptyMessage(256);
						}
					} else {
						selfBannerView = new ImageView(this);
						selfBannerView.setLayoutParams(lp);
						selfBannerView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						selfBannerView.setImageBitmap(bitmap);
						
						if (selfBannerListener == null) {
							selfBannerListener = new SelfBannerListener(this, currentAd.timeout, this);
						} else {
							selfBannerListener.lastTime = 0;
							selfBannerListener.loaded = false;
							selfBannerListener.active = false;
						}
						
						selfBannerListener.active = true;
						selfBannerView.setOnClickListener(selfBannerListener);
						
						selfBannerView.setVisibility(View.VISIBLE);
						adContainer.addView(selfBannerView);
												
						setTopView(selfBannerView);
					}
				}
			} else {
				// The existing view and listener are reused; only the listener state is reset.
				selfBannerListener.lastTime = 0;
				selfBannerListener.loaded = false;
				selfBannerListener.active = false;
				selfBannerListener.active = true;
				
				selfBannerView.setVisibility(View.VISIBLE);
				setTopView(selfBannerView);
			}
		}
	}
	
	public final void resetAds() {
		try {
			
			// count 0 and index -1 empty the rotation, so later calls to showCurrentAd or
			// resumeCurrentAd find no item.
			currentAd = null;
			if (adConfig != null) {
				adConfig.count = 0;
				adConfig.index = -1;
			}

			if (backgroundLayer != null) {
				backgroundLayer.setVisibility(View.GONE);
			}
					
		} catch(Exception e) {
			adShown = false;
			return;
		}

		// Cancels the duration and other ad messages, then frees both SDK banners. adShown ends
		// false whether or not either step throws.
		try {
			messageHandler.removeMessages(256);
			messageHandler.removeMessages(257);
			messageHandler.removeMessages(258);
			
			hideBannerAd(true);
			hideAdView(true);
			hideSelfBanner();
			
			if (nativeAdView != null) {
				nativeAdView.setVisibility(View.GONE);
			}
		} catch(Exception e) {

		}
	
		adShown = false;
	}
	
	/**
	 * Hides without freeing the view, so a later show of the same type resumes the existing view
	 * instead of creating a new one.
	 */
	public final void hideCurrentAd() {
		if (currentAd == null) {
			return;
		}
		
		messageHandler.removeMessages(256);
		
		if (currentAd.type == 2) {
			hideBannerAd(false);
		}
		else if (currentAd.type == 4) {
			hideAdView(false);
		}
		else if (currentAd.type == 90) {	
			if (nativeAdView != null) {
				nativeAdView.setVisibility(View.GONE);
			}
		}
		else if (currentAd.type == 100) {
			hideSelfBanner();
		}
	}
	
	/**
	 * The banner listener is always assigned in showCurrentAd before the view is used, so it is
	 * non-null here. With free set, the view is removed and destroyed and the field nulled, so the
	 * next show builds a new one.
	 */
	public final void hideBannerAd(boolean free) {
		if (bannerView != null) {
			bannerView.pause();
			bannerView.setVisibility(View.GONE);
			adListener.active = false;
			
			if (free) {
				adContainer.removeView(bannerView);
				bannerView.destroy();
				bannerView = null;
			}
		}
	}
	
	public final void hideAdView(boolean free) {
		if (adView != null) {
			adView.pause();
			adView.setVisibility(View.GONE);
			adViewListener.active = false;
	
			if (free) {
				adContainer.removeView(adView);
				adView.destroy();
				adView = null;
			}
		}
	}

	/**
	 * Never removes or frees the view; showCurrentAd reuses it the next time a type 100 item comes
	 * up.
	 */
	public final void hideSelfBanner() {
		if (selfBannerView != null) {
			selfBannerView.setVisibility(View.GONE);
			
			if (selfBannerListener != null) {
				selfBannerListener.active = false;
			}
		}
	}
	
	public final void setupAds(int adPosition) {
		if (!mobileAdsReady) {
			mobileAdsReady = true;
			MobileAds.initialize(this);
		}
		adContainer = (FrameLayout) findViewById( R.id.ad_container);

		// Each call builds a fresh config with room for ten items and an empty rotation (count 0,
		// index -1) before loading the stored data over it.
		adConfig	= new AdConfig();
		adConfig.items = new AdItem[10];
		adConfig.selfBannerUrl = null;
		adConfig.count = 0;
		adConfig.index = -1;
		adConfig.linkUrl = null;
		adConfig.title = null;
		adConfig.message = null;
		adConfig.textBannerEnabled = false;
		adConfig.adfitDefaultId = "ADFIT_CLIENT_ID_1";
		adConfig.adfitListId = "ADFIT_CLIENT_ID_1";
		adConfig.adfitTextId = "ADFIT_CLIENT_ID_2";
		adConfig.adfitImageId = "ADFIT_CLIENT_ID_3";
		adConfig.adfitNovelId = "ADFIT_CLIENT_ID_4";
		adConfig.admobDefaultId = "ADMOB_BANNER_AD_UNIT_ID";
		adConfig.admobListId = "ADMOB_BANNER_AD_UNIT_ID";
		adConfig.admobTextId = "ADMOB_BANNER_AD_UNIT_ID";
		adConfig.admobImageId = "ADMOB_BANNER_AD_UNIT_ID";
		adConfig.admobNovelId = "ADMOB_BANNER_AD_UNIT_ID";
		adConfig.refreshOnResume = false;
		adConfig.retryCount = 0;
					
		this.adPosition = adPosition;
		// A failed load with no stored file at all schedules message 257 thirty seconds later. The
		// adTypeNames lookup throws for positions outside 0 to 4.
		if (adConfig.load(this, "serverdata.txt", adTypeNames[adPosition]) == false &&
				getFileStreamPath("serverdata.txt").exists() == false) {
			messageHandler.removeMessages(257);
			messageHandler.sendEmptyMessageDelayed(257, 1000 * 30);
		}
		
		// Position 0 keeps the brightness defaults, matching checkBrightness, which skips that
		// position.
		if(this.adPosition == 0) {
			return;
		}
		
        SharedPreferences userPrefs = this.getSharedPreferences( "user", 0);
        this.brightnessMin = userPrefs.getInt("AD_HIDDEN_BRIGHTNESS_MIN", 14);
        this.brightnessTime = userPrefs.getInt("AD_HIDDEN_BRIGHTNESS_TIME", 60 * 5);
    }

	public final void loadRewardAd(boolean displayResult) {
		// Loading stops when the reshow preference is set or premium time is at most 0. Example:
		// premium time 0 makes outOfTime true, so nothing loads, and onRewardNotNeeded runs only
		// when displayResult is true.
		boolean 	outOfTime = DeviceSettings.getPremiumTime(this) <= 0;
		dialogRewardReshow = getSharedPreferences("common", 0).getBoolean("DIALOG_REWARD_RESHOW", false);
		boolean     dismissImmediately = dialogRewardReshow ? true : outOfTime;
		
		if (dismissImmediately) {
			if (displayResult) {
				onRewardNotNeeded();
			}
			return;
		}

		// Created once and kept for later loads.
		if (this.rewardCallback == null) {
			this.rewardCallback = new RewardAdCallback(this, 1);
		}
		
		String rewardId = "ADMOB_REWARDED_AD_UNIT_ID";
		AdRequest adRequest = new AdRequest.Builder().build();
		// The load result goes to RewardAdLoadListener, which is told whether to report the
		// outcome.
		RewardedAd.load(this, rewardId, adRequest, new RewardAdLoadListener(this, displayResult));
	}
}
