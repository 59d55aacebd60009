/*
 * Shows rotating ads for subclass screens. initAds loads an AdConfig of slots. showAd takes the
 * next slot and adds its view to a container FrameLayout: a Kakao banner, a Google banner, a
 * native view or a self banner. A Handler uses delayed messages to rotate slots, reload the
 * configuration, offer rewarded video and release the keep-screen-on flag. Lifecycle callbacks
 * pause and resume the current slot, may switch slots after a pause, and release the SDK views on
 * destroy. Rewarded-video results go to a server through ApiClient, and a reply that grants
 * premium time stops the ads and hides the container. The class also runs a translucent floating
 * button, immersive mode, a dim layer and the S-Pen connection.
 */
package com.welderio.valrato;


import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import app.core.AdConfig;
import app.core.AdSlot;
import app.core.ApiClient;
import app.core.ApiRequest;
import app.core.AppUtils;
import app.core.DataCallback;
import app.core.ImageLoaderProvider;
import app.core.NativeAdDeleteListener;
import app.core.PenConnectListener;
import app.core.ReaderSettings;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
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

/**
 * Base activity that shows banner, native, self and rewarded ads.
 */
public abstract class ADActivity extends BaseActivity {
    /**
     * Static, so every instance shares it and MobileAds.initialize runs only on the first initAds
     * call while the class stays loaded.
     */
    public static boolean isAdSdkInitialized;

    /**
     * Indexed by the typeIndex given to initAds and passed as the third argument of AdConfig.load.
     * Indexes 3 and 4 both yield the same name, so those two tabs read the same slot entries.
     */
    public static String[] adTypeNames = {
            "AD_LIST_ITEM",
            "AD_TEXT_ITEM",
            "AD_IMAGE_ITEM",
            "AD_WEB_NOVEL_ITEM",
            "AD_WEB_NOVEL_ITEM"
    };

    /**
     * Created lazily by the first Kakao slot, reused on later Kakao slots, and set back to null
     * only by releaseBannerView(true).
     */
    public BannerAdView bannerView = null;
    /**
     * Google banner, with the same lifecycle as bannerView but managed by releaseAdView.
     */
    public AdView adView = null;
    /**
     * Created only when the stored banner image decodes. Until then, resumeAd treats a self-banner
     * slot as unusable.
     */
    public ImageView selfBannerView = null;
    public View nativeAdView = null;
    public ImageLoader imageLoader = null;
    public KakaoAdListener kakaoListener = null;
    public GoogleAdListener googleListener = null;
    public SelfBannerListener selfBannerListener = null;
    public AdConfig adConfig = null;
    /**
     * Slot now on screen. Null means no slot is active, and pauseAd, resumeAd, showCurrentAd and
     * hideCurrentAd then return early.
     */
    public AdSlot currentAd = null;
    /**
     * Counts slot switches. On every tenth switch, rotateAd or onResume calls System.gc and
     * restarts the count.
     */
    public int refreshCount = 0;
    public boolean adLoaded = false;
    /**
     * Set in onPause and cleared at the end of onResume, which reads it to decide whether to
     * switch slots. MSG_AD_RELOAD also re-pauses a freshly shown ad while this is set.
     */
    public boolean paused = false;
    public boolean focusedOnce = false;
    public boolean hasWindowFocus = false;
    /**
     * Set when the activity resumes after it has had focus but lacks focus now. reloadAds is then
     * deferred until onWindowFocusChanged reports focus.
     */
    public boolean pendingStart = false;
    public String adTypeName = "";
    /**
     * Tab index chosen in initAds. It selects per-tab ad unit ids and is sent with Kakao click
     * reports. Index 0 is exempt from the Kakao load cap.
     */
    public int adViewIndex;
    /**
     * Created lazily with adCallback and shared by click reporting and reward requests, so every
     * server reply lands in the same callback.
     */
    public ApiClient rewardManager = null;
    public RewardedVideoAd rewardedVideoAd;

    /**
     * Half-transparent layer added to the container once. bringAdToFront raises it just under the
     * ad being shown.
     */
    public FrameLayout overlayLayout = null;
    /**
     * Last view raised by bringAdToFront. Asking to raise the same view again does nothing.
     */
    public View currentView = null;
    /**
     * Dim layer made when the configuration has specialFilter set. Its tint comes from
     * setDimOpacity and its visibility from setDimmed and onResume.
     */
    public View dimView = null;
    public int containerId;

    public DataCallback adCallback = null;
    /**
     * Shared by the Kakao and Google listeners. The Kakao listener compares it with
     * AdConfig.adCount to cap loads.
     */
    public int adLoadCount = 0;
    /**
     * Reset to 0 whenever a Kakao, Google or native slot is shown, and raised when an ad is
     * clicked or opened. A value above 0 makes onResume move to the next slot.
     */
    public int adShowCount = 0;


    /**
     * Called when no banner is on screen and the rewarded path is skipped, declined, cancelled or
     * fails. It is also called after a reward reply for a non-premium user.
     */
    public abstract void onAdFallback();

    /**
     * Called from onResume, or from onWindowFocusChanged when a resume was deferred until the
     * window had focus.
     */
    public abstract void reloadAds();


    public View decorView = null;
    public int systemUiFlags;
    /**
     * bid and adNumber are set through setBid and sent with each Kakao click report.
     */
    public long bid;
    public int adNumber;

    /**
     * Wanted immersive state. onWindowFocusChanged applies it again each time focus returns while
     * this is true.
     */
    public boolean fullscreen = false;
    /**
     * Set by scheduleKeepAlive and cleared once a rewarded ad is requested. While it is set, each
     * onResume posts MSG_AD_KEEPALIVE again after 5 s.
     */
    public boolean idleTimerPending = false;
    /**
     * Mirrors the dialog checkbox. It is saved under DIALOG_REWARD_RESHOW only when the dialog is
     * declined. Once the saved value is true, loadRewardAd stops before loading anything.
     */
    public boolean rewardReshow = false;
    /**
     * When set, onResume checks premium state once, as the reward callback does, and clears the
     * flag.
     */
    public boolean pendingRefresh = false;
    /**
     * True after showAd and false after stopAds. It decides whether a premium grant removes the
     * banners or whether onAdFallback runs instead.
     */
    public boolean adShown = false;

    private static final int MSG_AD_ROTATE = 256;            // switch to the next ad
    private static final int MSG_AD_RELOAD = 257;            // reload the ad configuration
    private static final int MSG_APP_EXIT = 258;
    protected static final int MSG_AD_KEEPALIVE = 512;       // offer a rewarded ad to non-premium users
    protected static final int MSG_APP_KEEPSCREEN = 259;     // release the keep-screen-on flag
    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * creates the activity. All rotation, reload and timer work therefore runs on that thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AD_ROTATE:
                    rotateAd();
                    break;

                case MSG_AD_RELOAD:
                    AdConfig config = adConfig;
                    // Reloads from the activity, file and prefix the configuration kept from its
                    // previous load. It hides the old slot without removing its view and shows the
                    // next slot without offering a reward.
                    config.reset();
                    adLoaded = config.load(config.activity, config.configFile, config.slotPrefix);
                    hideCurrentAd(false);
                    showAd(false);
                    // A reload can fire while the activity is in the background. Pausing here
                    // cancels the rotation that showAd just posted and pauses the SDK banner.
                    if (paused) pauseAd();
                    break;

                case MSG_AD_KEEPALIVE:
                    // Non-premium users get one rewarded-ad request marked as coming from the idle
                    // timer, and no further keepalive is posted. Premium users are checked again
                    // every 60 s.
                    if (!ApiClient.isPremium(ADActivity.this)) {
                        loadRewardAdFrom(ADActivity.this, true);
                        idleTimerPending = false;
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_AD_KEEPALIVE, 60000);
                    }
                    break;

                case MSG_APP_KEEPSCREEN:
                    // Here true means the flag has been removed. resetIdleTimer adds the flag back
                    // on the next input when it sees true.
                    keepScreenOn = true;
                    Window window = getWindow();
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
            }
        }
    };

    public TextView floatingButton = null;
    /**
     * Transparency percent from the reader settings. The button alpha is (100 - value) / 100, so
     * 70 gives 0.3, and 100 or more hides the button.
     */
    public int floatingOpacity = 70;
    public int floatingGravity = Gravity.RIGHT | Gravity.BOTTOM;
    public Animation.AnimationListener fadeListener;

    /**
     * Milliseconds without input before the keep-screen-on flag is released. Values below 300000
     * (5 minutes) disable the release timer.
     */
    public long idleTimeout = 0;
    public boolean keepScreenOn = false;

    // Samsung S-Pen
    public SpenUnitManager spenUnitManager = null;
    /**
     * Stored only on devices that TIVEasterEggActivity.isSpenSupport accepts. When non-null,
     * onResume connects the S-Pen remote.
     */
    public SpenEventListener penListener = null;


    /**
     * Initializes the ad configuration.
     *
     * @param containerId id of the FrameLayout that holds the ads
     * @param configPath  path of the ad configuration file
     * @param typeIndex   index into the ad type names
     */
    public void initAds(int containerId, String configPath, int typeIndex) {
        // The flag is set before initialize runs, so a failing initialize is not tried again by
        // later calls.
        if (!isAdSdkInitialized) {
            isAdSdkInitialized = true;

            MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        }

        this.containerId = containerId;
        adConfig = new AdConfig();

        // typeIndex must be 0 to 4, or the array lookup below throws
        // ArrayIndexOutOfBoundsException.
        adViewIndex = typeIndex;
        adTypeName = adTypeNames[adViewIndex];

        // A retry is scheduled only when loading fails and no file named configPath exists in the
        // app's files directory. A file that exists but fails to load gets no retry.
        if ((adLoaded = adConfig.load(this, configPath, adTypeName)) == false && !getFileStreamPath(configPath).exists()) {
            // Nothing loaded and no local configuration file: try again later
            handler.removeMessages(MSG_AD_RELOAD);
            // Removing first keeps at most one reload queued. Thirty seconds later MSG_AD_RELOAD
            // resets the configuration, reloads it, and shows the next slot.
            handler.sendEmptyMessageDelayed(MSG_AD_RELOAD, 30000);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Samsung multi-window listener. Entering multi-window passes true to setDimmed, which
        // hides the dim layer, and leaving shows it again.
        SMultiWindowActivity.StateChangeListener stateListener = new SMultiWindowActivity.StateChangeListener() {
            @Override
            public void onModeChanged(boolean isMultiWindow) {
                setDimmed(isMultiWindow);
            }

            @Override
            public void onSizeChanged(Rect rect) {
            }

            @Override
            public void onZoneChanged(int zone) {
            }
        };

        SMultiWindow multiWindow = new SMultiWindow();
        // When the Samsung SDK is absent or fails to initialize, the shared
        // AppUtils.multiWindowActivity is cleared so other code sees null instead of a half-set
        // object.
        try {
            multiWindow.initialize(this);
            AppUtils.multiWindowActivity = new SMultiWindowActivity(this);
            AppUtils.multiWindowActivity.setStateChangeListener(stateListener);
        } catch (Exception e) {
            AppUtils.multiWindowActivity = null;
        }

        adCallback = new DataCallback() {
            @Override
            public void onCompleted(int requestId, int code, int extra, Object data) {
                // Only request id 96 with a String body is handled, and the body goes to
                // handleRewardResponse. Parse or cast errors are swallowed by the empty catch.
                if (data == null) return;

                try {
                    if (requestId == 96 && handleRewardJson(ADActivity.this, (String) data)) {
                        // If banners are on screen, premium users have them stopped and the
                        // container hidden, and the keepalive timer starts. A non-premium user
                        // with banners showing gets no change.
                        if (adShown) {
                            if (ApiClient.isPremium(ADActivity.this)) {
                                stopAds();
                                findViewById(containerId).setVisibility(View.GONE);
                                scheduleKeepAlive();
                            }
                        } else {
                            if (!ApiClient.isPremium(ADActivity.this))
                                onAdFallback();
                            else
                                scheduleKeepAlive();
                        }
                    }
                } catch (Exception e) {
                }
            }
        };
    }


    /**
     * Kakao ad listener
     */
    public class KakaoAdListener extends BaseAdListener implements com.kakao.adfit.ads.AdListener {

        public KakaoAdListener(int clrTime, int sldTime, AppCompatActivity hostActivity) {
            super(clrTime, sldTime, hostActivity);
        }

        @Override
        public void onAdLoaded() {
            adLoadCount++;

            AdConfig config = adConfig;
            // Stop the Kakao ad after the configured number of loads, except on the list tab
            int idx = config.adCount;
            // Worked case: adCount 3 on tab 1. The fourth load (adLoadCount 4 > 3) resets the
            // configuration, clears currentAd, cancels rotation and pauses the banner. An adCount
            // of 0 disables the cap, and tab 0 is exempt.
            if (idx > 0 && adLoadCount > idx && adViewIndex != 0) {
                config.reset();
                currentAd = null;
                handler.removeMessages(MSG_AD_ROTATE);
                bannerView.pause();
            }

            // onAdFailed reads these to decide between an immediate rotation and waiting out the
            // slot's interval.
            loaded = true;
            lastLoadTime = System.currentTimeMillis();
        }

        @Override
        public void onAdFailed(int errorCode) {
            // A disabled listener belongs to a paused or hidden banner, so its failures must not
            // rotate the slot now shown.
            if (!enabled) return;

            boolean noAd = false;
            // Only these three codes count as having no ad to show. Any other error leaves the
            // current slot in place.
            switch (errorCode) {
                case 302:
                case 301:
                case 501:
                    noAd = true;
            }

            if (!noAd) return;

            // If the banner never loaded, rotate at once. After a load, rotate only when at least
            // intervalSeconds have passed since then. With interval 60 and a load 45 s ago, 60000
            // > 45000, so it waits; after 61 s it rotates.
            if (!loaded) {
                handler.removeMessages(MSG_AD_ROTATE);
                handler.sendEmptyMessage(MSG_AD_ROTATE);
            } else {
                long retryTerm = Math.abs((int) (System.currentTimeMillis() - lastLoadTime));
                if ((intervalSeconds * 1000) <= retryTerm) {
                    handler.removeMessages(MSG_AD_ROTATE);
                    handler.sendEmptyMessage(MSG_AD_ROTATE);
                }
            }
        }

        @Override
        public void onAdClicked() {
            if (rewardManager == null)
                rewardManager = new ApiClient(ADActivity.this, adCallback);

            // Report the ad click to the server
            ApiClient api = rewardManager;
            // Builds request id 60 as a POST, with the user's registration time as uid, the stored
            // token as key, ad_index 2 (the Kakao slot index), the tab, and bid and number. The
            // URL is looked up under the same id.
            ApiRequest request = new ApiRequest(60, api.context, api);
            request.addParam("uid", ApiClient.userData.registeredTime);
            request.addTextParam("key", ApiClient.userData.token);
            request.addParam("ad_index", 2);
            request.addParam("view_index", adViewIndex);
            request.addParam("bid", bid);
            request.addParam("no", adNumber);
            request.method = "POST";
            request.setUrl(api.apiUrls.get(60));
            request.execute();

            // A click counts as a show, which makes the next onResume move on to another slot.
            incrementShowCount(ADActivity.this);
        }
    }


    /**
     * Google ad listener
     */
    public class GoogleAdListener extends AdListener {
        /**
         * Repeats BaseAdListener's fields because the class must extend the SDK's AdListener.
         * showCurrentAd resets these fields by hand when it reuses the view.
         */
        public boolean enabled = false;
        public boolean loaded = false;
        public long lastLoadTime = 0;
        public int intervalSeconds = 0;

        public GoogleAdListener(int clrTime) {
            intervalSeconds = clrTime;
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            adLoadCount++;

            // The view is raised only while enabled, so a late load from a hidden banner does not
            // cover the slot now shown.
            if (enabled)
                bringAdToFront(adView);


            loaded = true;
            lastLoadTime = System.currentTimeMillis();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            // Unlike the Kakao listener, every error code counts here, under the same rule of
            // rotating now or after the interval.
            if (!enabled) return;

            if (!loaded) {
                handler.removeMessages(MSG_AD_ROTATE);
                handler.sendEmptyMessage(MSG_AD_ROTATE);
            } else {
                long retryTerm = Math.abs((int) (System.currentTimeMillis() - lastLoadTime));
                if ((intervalSeconds * 1000) <= retryTerm) {
                    handler.removeMessages(MSG_AD_ROTATE);
                    handler.sendEmptyMessage(MSG_AD_ROTATE);
                }
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();

            // Opening the ad is counted like a Kakao click, so the next resume moves on to another
            // slot.
            incrementShowCount(ADActivity.this);
        }
    }


    /**
     * Self banner listener
     */
    public class SelfBannerListener extends BaseAdListener implements View.OnClickListener {
        /**
         * Opens adConfig.selfUrl with ACTION_VIEW. Any exception, such as no app being able to
         * handle the link, is swallowed.
         */
        public SelfBannerListener(int clrTime, int sldTime, AppCompatActivity hostActivity) {
            super(clrTime, sldTime, hostActivity);
        }

        @Override
        public void onClick(View v) {
            try {
                Intent linkIn = new Intent(Intent.ACTION_VIEW);
                linkIn.setData(Uri.parse(adConfig.selfUrl));
                activity.startActivity(linkIn);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Load and enable state shared by the Kakao and self-banner listeners.
     */
    public class BaseAdListener {
        public long lastLoadTime;
        public AppCompatActivity activity = null;
        public boolean loaded = false;
        public boolean enabled = false;
        public int intervalSeconds;

        public BaseAdListener(int clrTime, int sldTime, AppCompatActivity hostActivity) {
            intervalSeconds = clrTime;
            activity = hostActivity;
        }

        /**
         * Changes only the interval and host activity and leaves loaded and enabled as they are.
         * Callers set enabled themselves after reset or configure.
         */
        public void configure(int clrTime, AppCompatActivity hostActivity) {
            intervalSeconds = clrTime;
            activity = hostActivity;
        }

        /**
         * Returns the listener to never-loaded and disabled, so the next failure rotates at once
         * unless enabled is set first.
         */
        public void reset() {
            lastLoadTime = 0;
            loaded = false;
            enabled = false;
        }
    }


    public final boolean handleRewardResponse(String response) throws JSONException {
        // The reply must hold an int "result" and an object "data" even on failure. Otherwise a
        // JSONException goes to the caller, where adCallback swallows it.
        JSONObject jdata = new JSONObject(response);
        int result = jdata.getInt("result");
        JSONObject info = jdata.getJSONObject("data");

        if (result == 1) {
            long lastBuyTime;
            // Premium is extended only when the added time is positive. A zero value still shows
            // the success toast and records the time.
            long add_time = info.getLong("added_premium_limit_time");

            if (add_time > 0)
                ApiClient.setPremium(ADActivity.this, true, add_time);

            showResToast(R.string.msg_buy_reward_ok);

            // Remember when the last reward was given
            lastBuyTime = SystemClock.elapsedRealtime();
            // elapsedRealtime counts from device boot, so the stored time only compares with
            // values taken since the same boot. commit writes synchronously before true is
            // returned.
            SharedPreferences.Editor edit = getSharedPreferences("buy", MODE_PRIVATE).edit();
            edit.putLong("previous_reward_time", lastBuyTime);
            edit.commit();

            return true;

        } else
            showTextToast("Error Code : " + result);

        return false;
    }


    public final void loadRewardAd(boolean fromIdleTimer) {
        // The load is skipped when no reward seconds remain (0 or less) or the user has saved the
        // reshow opt-out. Only a call from the idle timer then falls back to onAdFallback; a
        // manual call returns silently.
        boolean retry = false;
        int remainTime = ApiClient.getRewardSecond(ADActivity.this);
        if (remainTime <= 0) {
            retry = true;
        }

        SharedPreferences preference = getSharedPreferences("common", MODE_PRIVATE);
        rewardReshow = preference.getBoolean("DIALOG_REWARD_RESHOW", false);
        if (rewardReshow) retry = true;

        if (retry) {
            if (fromIdleTimer) {
                onAdFallback();
            }
            return;
        }

        // The listener is installed only once. Its captured fromIdleTimer is the value from that
        // first call, so later dialogs use that call's message.
        if (rewardedVideoAd == null) {
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewarded(RewardItem reward) {
                    try {
                        if (rewardManager == null)
                            rewardManager = new ApiClient(ADActivity.this, adCallback);

                        // Forwards the reward type and amount. The server reply arrives through
                        // adCallback.
                        rewardManager.requestReward(reward.getType(), reward.getAmount());
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {

                }

                @Override
                public void onRewardedVideoAdClosed() {

                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    // A failed load falls back only when no banner is on screen.
                    if (!adShown) onAdFallback();
                }

                @Override
                public void onRewardedVideoAdLoaded() {
                    try {
                        // The offer dialog is shown only once the video is ready. The video plays
                        // only when the user accepts.
                        if (rewardedVideoAd.isLoaded()) {
                            showRewardDialog(fromIdleTimer);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onRewardedVideoAdOpened() {

                }

                @Override
                public void onRewardedVideoStarted() {

                }

                @Override
                public void onRewardedVideoCompleted() {

                }
            });
        }

        // Each call starts a new load, which the listener above turns into a dialog or a fallback.
        rewardedVideoAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build());
    }


    public final void showRewardDialog(boolean fromIdleTimer) {
        View layout = LayoutInflater.from(ADActivity.this).inflate(R.layout.popup_reward, null);
        TextView message = layout.findViewById(R.id.popup_message);
        // The idle-timer offer and the manual offer use different message strings.
        message.setText(fromIdleTimer ? R.string.popup_automail_message : R.string.popup_buy_message);

        AppCompatCheckBox na_checkbox = layout.findViewById(R.id.popup_checkbox);
        na_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rewardReshow = isChecked;
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(ADActivity.this).setTitle(R.string.popup_buy_title);
        // The inflated layout becomes the dialog body, with default spacing.
        builder.setView(layout);
        // Accepting plays the video. The checkbox value is not saved on this path.
        builder.setPositiveButton(R.string.popup_buy_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                rewardedVideoAd.show();
            }
        });
        // Only declining saves the checkbox. Once true is saved, later loadRewardAd calls stop
        // before loading.
        builder.setNegativeButton(R.string.popup_buy_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences preference = getSharedPreferences("common", MODE_PRIVATE);
                SharedPreferences.Editor editor = preference.edit();
                editor.putBoolean("DIALOG_REWARD_RESHOW", rewardReshow);
                editor.commit();
                if (!adShown) onAdFallback();
            }
        });
        // Back or an outside tap cancels without saving the checkbox. It falls back just like
        // declining.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!adShown) onAdFallback();
            }
        });
        builder.create().show();
    }


    public void setBid(long bid, int num) {
        this.bid = bid;
        this.adNumber = num;
    }


    /**
     * Picks the next slot, builds the overlay and dim layer, and shows the slot. It can also start
     * a rewarded-ad load.
     */
    public void showAd(boolean loadReward) {
        if (adConfig == null) return;

        // Without any configured slot, fall back to a default Google slot
        if (adConfig.slotCount <= 0) {
            // With no slots configured, one slot of index 4 is added, which showCurrentAd treats
            // as Google, with all three timing arguments set to 60.
            int time = 60;
            int clr = 60;
            int p0 = 60;
            adConfig.addSlot(new AdSlot(4, time, p0, clr));
        }

        // nextSlot advances the rotation. A null result leaves nothing shown, yet adShown still
        // becomes true below.
        currentAd = adConfig.nextSlot();

        final FrameLayout container = (FrameLayout) findViewById(containerId);

        // The overlay is added once and before any ad view. bringAdToFront raises it and then the
        // ad above it.
        if (overlayLayout == null) {
            overlayLayout = new FrameLayout(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            overlayLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.black_alpha50));
            overlayLayout.setLayoutParams(params);
            overlayLayout.setVisibility(View.VISIBLE);
            container.addView(overlayLayout);
        }

        if (adConfig.specialFilter) {
            // Starts transparent and hidden. setDimOpacity later gives it a black tint and may
            // show it.
            dimView = new TextView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            dimView.setBackgroundColor(Color.TRANSPARENT);
            dimView.setLayoutParams(params);
            dimView.setVisibility(View.GONE);
            container.addView(dimView);
        }

        showCurrentAd();
        // Set even when showCurrentAd returned early, so callers treat the screen as having
        // banners.
        adShown = true;

        if (loadReward)
            loadRewardAd(false);
    }


    public final void showCurrentAd() {
        if (currentAd == null) return;

        // Rotation is posted first, after currentAd.time seconds (60 gives 60000 ms). A slot that
        // cannot show can then cut the wait by posting an immediate rotation.
        handler.removeMessages(MSG_AD_ROTATE);
        handler.sendEmptyMessageDelayed(MSG_AD_ROTATE, currentAd.time * 1000);

        switch (currentAd.index) {
            case 2:    // Kakao
                adShowCount = 0;
                // Reuses the existing banner: clears the listener's load state, re-enables it,
                // then resumes and raises the view.
                if (bannerView != null) {
                    kakaoListener.reset();
                    kakaoListener.configure(currentAd.clearTime, this);
                    kakaoListener.enabled = true;
                    bannerView.setVisibility(View.VISIBLE);
                    bannerView.resume();
                    bringAdToFront(bannerView);
                } else {
                    bannerView = new BannerAdView(ADActivity.this);
                    if (kakaoListener == null)
                        kakaoListener = new KakaoAdListener(currentAd.clearTime, currentAd.time, this);
                    else
                        kakaoListener.reset();
                    kakaoListener.configure(currentAd.clearTime, this);
                    kakaoListener.enabled = true;
                    bannerView.setAdListener(kakaoListener);

                    String tmpClientId = adConfig.adamId;
                    // Tabs 0 to 4 each pick their own Kakao client id. Any other index keeps the
                    // default adamId.
                    switch (adViewIndex) {
                        case 0:        // TAB_LIST
                            tmpClientId = adConfig.adamListId;
                            break;
                        case 1:        // TAB_TEXT
                            tmpClientId = adConfig.adamTextId;
                            break;
                        case 2:    // TAB_IMAGE
                            tmpClientId = adConfig.adamImageId;
                            break;
                        case 3:
                        case 4:
                            tmpClientId = adConfig.adamNovelId;
                            break;
                    }
                    bannerView.setClientId(tmpClientId);

                    // Fixed 320x50 unit, with the request interval taken from the slot's period.
                    bannerView.setAdUnitSize("320x50");
                    bannerView.setRequestInterval(currentAd.period);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    bannerView.setLayoutParams(params);
                    bannerView.setVisibility(View.VISIBLE);

                    FrameLayout container = (FrameLayout) findViewById(containerId);
                    container.addView(bannerView);
                    bringAdToFront(bannerView);

                    // The load starts only after the view is in the container and raised.
                    bannerView.loadAd();
                }

                break;

            case 4:    // Google
                adShowCount = 0;
                if (adView != null) {
                    // Same effect as BaseAdListener.reset followed by enabling, with the interval
                    // refreshed from the new slot.
                    googleListener.loaded = false;
                    googleListener.lastLoadTime = 0;
                    googleListener.intervalSeconds = currentAd.clearTime;
                    googleListener.enabled = true;
                    adView.setVisibility(View.VISIBLE);
                    adView.resume();
                    bringAdToFront(adView);
                } else {
                    FrameLayout container = (FrameLayout) findViewById(containerId);

                    // A new listener is made every time the view is recreated, after
                    // releaseAdView(true) has cleared it.
                    adView = new AdView(ADActivity.this);
                    adView.setAdSize(AdSize.BANNER);

                    String adId = adConfig.admobId;
                    switch (adViewIndex) {
                        case 0:        // TAB_LIST
                            adId = adConfig.admobListId;
                            break;
                        case 1:        // TAB_TEXT
                            adId = adConfig.admobTextId;
                            break;
                        case 2:    // TAB_IMAGE
                            adId = adConfig.admobImageId;
                            break;
                        case 3:
                        case 4:
                            adId = adConfig.admobNovelId;
                            break;
                    }
                    adView.setAdUnitId(adId);
                    googleListener = new GoogleAdListener(currentAd.clearTime);
                    googleListener.enabled = true;
                    adView.setAdListener(googleListener);

                    adView.setVisibility(View.VISIBLE);
                    container.addView(adView);

                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                    bringAdToFront(adView);
                }

                break;

            case 8:
                // Index 8 shows nothing, but the rotation posted above still fires after the
                // slot's time.
                break;

            case 90:    // native ad
                adShowCount = 0;
                try {
                    // appKey is used as an image URL and appTag as the text. A missing key hides
                    // the image. Any exception is swallowed, which leaves the slot blank until
                    // rotation.
                    if (imageLoader == null) imageLoader = ImageLoaderProvider.getInstance(this).imageLoader;
                    if (nativeAdView != null) {
                        nativeAdView.setVisibility(View.VISIBLE);
                        NetworkImageView image = nativeAdView.findViewById(R.id.native_ad_image);
                        if (currentAd != null && currentAd.appKey != null) {
                            image.setVisibility(View.VISIBLE);
                            image.setImageUrl(currentAd.appKey, imageLoader);
                        } else
                            image.setVisibility(View.GONE);

                        TextView adText = nativeAdView.findViewById(R.id.native_ad_text);
                        if (currentAd != null && currentAd.appTag != null)
                            adText.setText(currentAd.appTag);

                        bringAdToFront(nativeAdView);
                    } else {
                        FrameLayout container = (FrameLayout) findViewById(containerId);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        nativeAdView = LayoutInflater.from(this).inflate(R.layout.adview_native, null);
                        nativeAdView.setLayoutParams(params);

                        NetworkImageView image = nativeAdView.findViewById(R.id.native_ad_image);
                        if (currentAd != null && currentAd.appKey != null)
                            image.setImageUrl(currentAd.appKey, imageLoader);
                        else
                            image.setVisibility(View.GONE);

                        TextView adText = nativeAdView.findViewById(R.id.native_ad_text);
                        if (currentAd != null && currentAd.appTag != null)
                            adText.setText(currentAd.appTag);

                        // The delete button's clicks go to NativeAdDeleteListener. The view is
                        // inflated only once and updated on later native slots.
                        nativeAdView.findViewById(R.id.native_ad_delete).setOnClickListener(new NativeAdDeleteListener(this));
                        container.addView(nativeAdView);
                        bringAdToFront(nativeAdView);
                    }
                } catch (Exception e) {
                }
                break;

            case 100:    // self banner
                if (selfBannerView != null) {
                    selfBannerListener.reset();
                    selfBannerListener.enabled = true;
                    selfBannerView.setVisibility(View.VISIBLE);
                    bringAdToFront(selfBannerView);
                } else {
                    // The self banner needs both a selfUrl and a readable self_banner.png in the
                    // app's files directory.
                    File bannerFile = getFileStreamPath("self_banner.png");
                    if (adConfig.selfUrl != null && bannerFile.exists()) {
                        FrameLayout container = (FrameLayout) findViewById(containerId);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                        Bitmap bmp = null;
                        try {
                            FileInputStream stream = openFileInput("self_banner.png");
                            bmp = BitmapFactory.decodeStream(stream);
                            stream.close();
                        } catch (FileNotFoundException fex) {
                            fex.printStackTrace();
                        } catch (IOException ioex) {
                            ioex.printStackTrace();
                        }

                        if (bmp == null) {
                            // The banner image could not be decoded: move on to the next ad
                            if (adConfig.slotCount > 1) {
                                // Forced only with more than one slot. A single slot keeps the
                                // delayed rotation already posted, and selfBannerView stays null,
                                // so resumeAd checks again later.
                                handler.removeMessages(MSG_AD_ROTATE);
                                handler.sendEmptyMessage(MSG_AD_ROTATE);
                            }
                            return;
                        }

                        selfBannerView = new ImageView(ADActivity.this);
                        selfBannerView.setLayoutParams(params);
                        selfBannerView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        selfBannerView.setImageBitmap(bmp);

                        if (selfBannerListener == null)
                            selfBannerListener = new SelfBannerListener(currentAd.clearTime, currentAd.time, this);
                        else
                            selfBannerListener.reset();

                        selfBannerListener.enabled = true;
                        selfBannerView.setOnClickListener(selfBannerListener);
                        selfBannerView.setVisibility(View.VISIBLE);
                        container.addView(selfBannerView);
                        bringAdToFront(selfBannerView);
                    } else {
                        // A missing URL or file is handled like an image that will not decode.
                        if (adConfig.slotCount > 1) {
                            handler.removeMessages(MSG_AD_ROTATE);
                            handler.sendEmptyMessage(MSG_AD_ROTATE);
                        }
                    }
                }
                break;
        }
    }


    public final void pauseAd() {
        // Cancels pending messages first, so nothing rotates while paused. Native and self-banner
        // views need no pausing.
        handler.removeMessages(MSG_AD_ROTATE);
        handler.removeMessages(MSG_APP_EXIT);
        if (currentAd == null) return;
        switch (currentAd.index) {
            case 2:
                bannerView.pause();
                // Disabling the listener makes the SDK's failure callbacks ignore this banner
                // while it is paused.
                kakaoListener.enabled = false;
                break;
            case 4:
                adView.pause();
                googleListener.enabled = false;
                break;
        }
    }


    public final void resumeAd() {
        if (currentAd == null) return;
        handler.removeMessages(MSG_AD_ROTATE);
        // Restarts the full slot time instead of the time left before the pause.
        handler.sendEmptyMessageDelayed(MSG_AD_ROTATE, currentAd.time * 1000);
        switch (currentAd.index) {
            case 2:
                bannerView.resume();
                kakaoListener.enabled = true;
                break;
            case 4:
                adView.resume();
                googleListener.enabled = true;
                break;
            case 100:
                // A self-banner slot whose view was never built rotates at once, when there are
                // other slots.
                if (selfBannerView == null) {
                    if (adConfig.slotCount > 1) {
                        handler.removeMessages(MSG_AD_ROTATE);
                        handler.sendEmptyMessage(MSG_AD_ROTATE);
                    }
                }
                break;
        }
    }


    /**
     * Cancels the pending rotation and hides the slot. With removeView, SDK banners are destroyed
     * and rebuilt when they are next shown.
     */
    public final void hideCurrentAd(boolean removeView) {
        if (currentAd == null) return;
        handler.removeMessages(MSG_AD_ROTATE);
        switch (currentAd.index) {
            case 2:
                releaseBannerView(removeView);
                break;
            case 4:
                releaseAdView(removeView);
                break;
            case 8:
                break;
            case 90:
                hideNativeAd();
                break;
            case 100:
                hideSelfBanner();
                break;
        }
    }


    public final void releaseBannerView(boolean removeView) {
        if (bannerView == null) return;
        // Paused before it is hidden. The listener stays assigned and is reused if the view is
        // rebuilt.
        bannerView.pause();
        bannerView.setVisibility(View.GONE);
        kakaoListener.enabled = false;
        if (removeView) {
            FrameLayout container = (FrameLayout) findViewById(containerId);
            container.removeView(bannerView);
            // Destroyed only after it is taken out of the container, and the field is cleared so
            // showCurrentAd builds a new banner.
            bannerView.destroy();
            bannerView = null;
        }
    }


    public final void releaseAdView(boolean removeView) {
        if (adView == null) return;
        adView.pause();
        adView.setVisibility(View.GONE);
        googleListener.enabled = false;
        if (removeView) {
            FrameLayout container = (FrameLayout) findViewById(containerId);
            container.removeView(adView);
            adView.destroy();
            adView = null;
        }
    }


    public final void hideSelfBanner() {
        if (selfBannerView == null) return;
        // Self and native views are only hidden, never removed. showCurrentAd makes them visible
        // again when their slot comes back.
        selfBannerView.setVisibility(View.GONE);
        if (selfBannerListener != null)
            selfBannerListener.enabled = false;
    }


    public final void hideNativeAd() {
        if (nativeAdView == null) return;
        nativeAdView.setVisibility(View.GONE);
    }


    public final void cleanupAds() {

    }


    public void stopAds() {
        try {
            // Clearing the slot and configuration first stops resumeAd and the rotation from
            // restarting ads. Exceptions are swallowed, and adShown is cleared regardless.
            currentAd = null;
            if (adConfig != null)
                adConfig.reset();
            if (overlayLayout != null)
                overlayLayout.setVisibility(View.GONE);

            handler.removeMessages(MSG_AD_ROTATE);
            handler.removeMessages(MSG_AD_RELOAD);
            handler.removeMessages(MSG_APP_EXIT);

            cleanupAds();

            releaseBannerView(true);
            releaseAdView(true);
            hideSelfBanner();
            hideNativeAd();
        } catch (Exception e) {
        }

        adShown = false;
    }


    public void scheduleKeepAlive() {
        // Sixty seconds later, MSG_AD_KEEPALIVE checks premium and may offer a rewarded ad.
        // Removing first keeps a single keepalive queued.
        idleTimerPending = true;
        handler.removeMessages(MSG_AD_KEEPALIVE);
        handler.sendEmptyMessageDelayed(ADActivity.MSG_AD_KEEPALIVE, 60000);
    }


    public void initFloatingButton(FrameLayout frame, View.OnClickListener listener) {
        floatingOpacity = ReaderSettings.getMenuButtonTransparency(this);
        floatingGravity = ReaderSettings.getMenuButtonGravity(this);
        int barSize = (int) getResources().getDimension(R.dimen.control_bar_height);
        int floatingButtonMargin = (int) getResources().getDimension(R.dimen.control_toggle_margin);
        // Square button the size of the control bar, with equal margins on all sides, placed by
        // the saved gravity.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(barSize, barSize);
        params.gravity = floatingGravity;
        params.setMargins(floatingButtonMargin, floatingButtonMargin, floatingButtonMargin, floatingButtonMargin);

        floatingButton = new TextView(this);
        floatingButton.setLayoutParams(params);
        floatingButton.setBackgroundResource(R.drawable.bg_adwaterdrop);
        floatingButton.setClickable(true);
        floatingButton.setOnClickListener(listener);
        frame.addView(floatingButton);

        // An opacity setting of 100 or more makes setFloatingVisible hide the button right away.
        setFloatingVisible(true);
        floatingButton.bringToFront();

        fadeListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    // Clears the animation and applies the final alpha directly, so the faded look
                    // stays on the view after the animation.
                    floatingButton.setAnimation(null);
                    floatingButton.setAlpha((100 - floatingOpacity) / 100f);
                } catch (Exception ex) {
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

        // Fades over one second from opaque to the target alpha. An opacity of 70 ends at 0.3.
        AlphaAnimation animation = new AlphaAnimation(1.0f, (100 - floatingOpacity) / 100f);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        animation.setAnimationListener(fadeListener);
        floatingButton.startAnimation(animation);

        floatingButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The button is fully opaque while pressed and returns to the setting on release.
                // Returning false lets the click listener still fire.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        floatingButton.setAlpha(1f);
                        break;
                    case MotionEvent.ACTION_UP:
                        floatingButton.setAlpha((100 - floatingOpacity) / 100f);
                        break;
                }

                return false;
            }
        });
    }


    public final void bringAdToFront(View view) {
        if (view == null) return;
        // Raising the same view twice is skipped. The order overlay, ad, dim layer keeps the dim
        // layer on top of every ad.
        if (currentView == view) return;
        currentView = view;
        if (overlayLayout != null) {
            overlayLayout.bringToFront();
        }
        currentView.bringToFront();
        currentView = view;
        if (dimView != null)
            dimView.bringToFront();
    }


    // Immersive mode toggle
    public void setFullscreenMode(boolean enable) {
        // Returns without change unless TIVEasterEggActivity.isSoftKeyHide returns true for this
        // activity.
        if (!TIVEasterEggActivity.isSoftKeyHide(this)) return;

        fullscreen = enable;
        applyFullscreen();
    }


    public final void applyFullscreen() {
        if (decorView == null)
            decorView = getWindow().getDecorView();

        if (decorView == null) return;

        // Starts from the decor view's current flags, so only the navigation bits change and other
        // system UI flags stay as they are.
        systemUiFlags = getWindow().getDecorView().getSystemUiVisibility();

        if (!fullscreen) {
            systemUiFlags &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            systemUiFlags &= ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

            // IMMERSIVE_STICKY exists only from API 19 (KITKAT), so it is set and cleared only on
            // those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                systemUiFlags &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            systemUiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                systemUiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        decorView.setSystemUiVisibility(systemUiFlags);
    }


    public void setFloatingVisible(boolean visible) {
        // An opacity of 100 or more hides the button whatever the caller asked. Hiding also drops
        // any running fade.
        visible = (floatingOpacity >= 100) ? false : visible;

        if (floatingButton != null) {
            floatingButton.setVisibility(visible ? View.VISIBLE : View.GONE);

            if (visible)
                floatingButton.bringToFront();
            else
                floatingButton.setAnimation(null);
        }
    }


    public void updateFloatingButton() {
        boolean update = false;
        // Re-reads both settings. Only changed values are applied. floatingButton must already
        // exist, or a change here throws.
        int opacity = ReaderSettings.getMenuButtonTransparency(this);
        if (opacity != floatingOpacity) {
            floatingOpacity = opacity;
            update = true;

            setFloatingVisible(floatingOpacity < 100);
        }

        int gravity = ReaderSettings.getMenuButtonGravity(this);
        if (gravity != floatingGravity) {
            floatingGravity = gravity;
            update = true;

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) floatingButton.getLayoutParams();
            params.gravity = floatingGravity;
            floatingButton.setLayoutParams(params);
        }

        // After any change, a visible button restarts the fade from opaque to the new alpha.
        if (update) {
            if (floatingButton.getVisibility() == View.VISIBLE) {
                AlphaAnimation animation = new AlphaAnimation(1.0f, (100 - floatingOpacity) / 100f);
                animation.setDuration(1000);
                animation.setFillAfter(true);
                animation.setAnimationListener(fadeListener);
                floatingButton.setAlpha(1f);
                floatingButton.startAnimation(animation);
            }
        }
    }


    public void resetIdleTimer() {
        // A timeout below 5 minutes turns the keep-screen timer off. Each input then restarts
        // nothing.
        if (idleTimeout < 300000)
            return;

        // With idleTimeout 600000, the flag is released ten minutes after the last touch or key
        // press.
        handler.removeMessages(MSG_APP_KEEPSCREEN);
        handler.sendEmptyMessageDelayed(MSG_APP_KEEPSCREEN, idleTimeout);

        // The flag comes back only if the timer had removed it, and the marker is cleared.
        if (keepScreenOn) {
            keepScreenOn = false;
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        focusedOnce = true;
        hasWindowFocus = hasFocus;

        // Completes a reloadAds that onResume deferred because the window had no focus.
        if (hasFocus && pendingStart) {
            pendingStart = false;
            reloadAds();
        }

        if (fullscreen && hasFocus)
            applyFullscreen();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Only the Kakao banner follows onStart and onStop visibility. Other ad views are left as
        // they are.
        if (bannerView != null)
            bannerView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onStop() {
        super.onStop();
        if (bannerView != null)
            bannerView.setVisibility(View.GONE);
    }


    @Override
    public void onDestroy() {
        // The rewarded video is destroyed and the SDK banners are removed and destroyed before the
        // S-Pen and handler cleanup.
        if (rewardedVideoAd != null)
            rewardedVideoAd.destroy(this);

        cleanupAds();

        releaseBannerView(true);
        releaseAdView(true);
        hideSelfBanner();
        hideNativeAd();

        if (spenUnitManager != null) {
            try {
                // Unregisters unit 0. NoClassDefFoundError is caught because the S-Pen library
                // classes may be absent at run time.
                SpenUnit spenUnit = spenUnitManager.getUnit(0);
                spenUnitManager.unregisterSpenEventListener(spenUnit);

                SpenRemote spenRemote = SpenRemote.getInstance();
                if (spenRemote != null)
                    spenRemote.disconnect(this);
            } catch (NoClassDefFoundError nex) {
                // Cannot Use S-Pen
                nex.printStackTrace();
            } catch (Exception pex) {
                // Cannot Use S-Pen
                pex.printStackTrace();
            }

            spenUnitManager = null;
        }

        // Pending messages are cleared so no handler message runs against a destroyed activity.
        handler.removeMessages(MSG_AD_ROTATE);
        handler.removeMessages(MSG_AD_RELOAD);
        handler.removeMessages(MSG_APP_EXIT);
        handler.removeMessages(MSG_AD_KEEPALIVE);

        super.onDestroy();
    }


    @Override
    public void onPause() {
        if (rewardedVideoAd != null)
            rewardedVideoAd.pause(this);
        super.onPause();
        // The keepalive is cancelled while in the background, and onResume reposts it when
        // idleTimerPending is set.
        handler.removeMessages(MSG_AD_KEEPALIVE);
        paused = true;
        pendingStart = false;

        pauseAd();
        keepScreenOn = false;
        // Leaving resets the keep-screen marker and cancels the release timer. resetIdleTimer
        // starts it again on the next input.
        handler.removeMessages(MSG_APP_KEEPSCREEN);
    }


    @Override
    public void onResume() {
        AdSlot nextAd = null;

        try {
            if (rewardedVideoAd != null) {
                rewardedVideoAd.resume(this);
            }

            // If resuming the rewarded video or super.onResume throws, the activity is finished
            // instead of running in a broken state.
            super.onResume();
        } catch (Exception e) {
            finish();
            return;
        }

        try {
            // Connects only when a listener was set, feature 0 is enabled, and the remote is not
            // yet connected.
            if (penListener != null) {
                SpenRemote spenRemote = SpenRemote.getInstance();
                if (spenRemote.isFeatureEnabled(0)) {
                    if (!spenRemote.isConnected())
                        spenRemote.connect(this, new PenConnectListener(this));
                }
            }
        } catch (NoClassDefFoundError nex) {
            // Cannot Use S-Pen
            spenUnitManager = null;
            nex.printStackTrace();
        }

        if (idleTimerPending) {
            handler.removeMessages(MSG_AD_KEEPALIVE);
            // A pending keepalive fires 5 s after the resume instead of a full minute later.
            handler.sendEmptyMessageDelayed(ADActivity.MSG_AD_KEEPALIVE, 5000);
        }

        if (dimView != null) {
            // The dim layer is hidden in multi-window mode and shown otherwise.
            dimView.setVisibility(AppUtils.isInMultiWindow(this) ? View.GONE : View.VISIBLE);
        }

        // If the window had focus before and has none now, reloadAds waits for focus. Otherwise it
        // runs now.
        if (focusedOnce && !hasWindowFocus) {
            pendingStart = true;
        } else {
            reloadAds();
        }

        if (pendingRefresh) {
            pendingRefresh = false;

            // This mirrors the reward callback. A premium user with banners has them stopped and
            // the container hidden, and the method returns early, skipping the slot switch.
            if (adShown) {
                if (ApiClient.isPremium(this)) {
                    stopAds();

                    FrameLayout mainFrame = (FrameLayout) findViewById(containerId);
                    mainFrame.setVisibility(View.GONE);
                    scheduleKeepAlive();

                    paused = false;
                    return;
                }
            } else {
                if (!ApiClient.isPremium(ADActivity.this))
                    onAdFallback();
                else
                    scheduleKeepAlive();
            }
        }

        // After a pause, optionally switch to another ad (skipping native ads)
        if (adConfig != null && adConfig.onPauseNextAd && paused && currentAd != null) {
            try {
                // A clicked or opened ad moves on one slot. A native slot tries up to ten slots
                // for one with index below 90; a self banner then Google gives Google. Otherwise
                // nextAd stays null.
                if (adShowCount > 0) {
                    nextAd = adConfig.nextSlot();
                } else if (currentAd.index == 90) {
                    for (int i = 0; i < 10; i++) {
                        nextAd = adConfig.nextSlot();
                        if (nextAd != null && nextAd.index < 90) {
                            break;
                        }
                    }
                }

                // Switching happens only to a different slot type. The same type, or null, resumes
                // the current ad with a fresh rotation timer.
                if (nextAd != null && nextAd.index != currentAd.index) {
                    refreshCount++;
                    if (refreshCount >= 10) {
                        System.gc();
                        refreshCount = 0;
                    }

                    hideCurrentAd(false);
                    currentAd = nextAd;
                    showCurrentAd();
                } else {
                    resumeAd();
                }
            } catch (Exception e) {
                // Any exception during the switch falls back to resuming the current ad.
                resumeAd();
            }

        } else {
            resumeAd();
        }

        paused = false;
    }


    public void rotateAd() {
        try {
            AdSlot nextAd = adConfig.nextSlot();
            // With onPauseNextAd, native and self-banner slots (index 90 or more) are skipped, for
            // up to ten tries. If all tries fail, the last slot tried is kept.
            if (adConfig.onPauseNextAd) {
                for (int i = 0; i < 10; i++) {
                    if (nextAd != null && nextAd.index < 90)
                        break;
                    nextAd = adConfig.nextSlot();
                }
            }

            // Returning here posts no new rotation. The next one waits for a listener failure,
            // resumeAd or showCurrentAd.
            if (nextAd == null) return;
            // A null currentAd throws here and is caught below, so rotation then stops quietly.
            if (nextAd.index == currentAd.index) return;

            refreshCount++;
            if (refreshCount >= 10) {
                System.gc();
                refreshCount = 0;
            }

            hideCurrentAd(false);
            currentAd = nextAd;
            showCurrentAd();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void initIdleTimeout(long timeout) {
        idleTimeout = timeout;
        // Negative values become 0, which disables the timer. Any pending release is cancelled
        // before a new one is posted.
        if (idleTimeout < 0)
            idleTimeout = 0;

        handler.removeMessages(MSG_APP_KEEPSCREEN);
        // Only timeouts of 5 minutes or more start the countdown. Input then restarts it through
        // resetIdleTimer.
        if (idleTimeout >= 300000)
            handler.sendEmptyMessageDelayed(MSG_APP_KEEPSCREEN, idleTimeout);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int act = event.getAction();
        // Only press and release restart the idle timer, so drags do not post a message for every
        // move.
        switch (act) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                resetIdleTimer();
                break;
        }

        return super.dispatchTouchEvent(event);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                resetIdleTimer();
                break;
        }

        return super.dispatchKeyEvent(event);
    }


    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        // The platform's multi-window callback feeds the same dim handling as the Samsung
        // listener.
        setDimmed(isInMultiWindowMode);
    }


    public static int incrementShowCount(ADActivity activity) {
        // Returns the count before the increment.
        return activity.adShowCount++;
    }


    public static void loadRewardAdFrom(ADActivity activity, boolean fromIdleTimer) {
        activity.loadRewardAd(fromIdleTimer);
    }


    public static boolean handleRewardJson(ADActivity activity, String response) throws JSONException {
        return activity.handleRewardResponse(response);
    }


    /**
     * True hides the dim layer and false shows it, which matches multi-window mode hiding the dim.
     */
    public void setDimmed(boolean dimmed) {
        if (dimView == null) return;
        dimView.setVisibility(dimmed ? View.GONE : View.VISIBLE);
    }


    public void setPenListener(SpenEventListener listener) {
        // On devices without S-Pen support the listener is dropped, which keeps onResume from
        // connecting.
        if (!TIVEasterEggActivity.isSpenSupport(this)) {
            return;
        }

        penListener = listener;
    }


    public void setDimOpacity(int opacity) {
        if (adConfig == null) return;

        // Opacity is clamped to 0 to 100 and filterValue to 0 to 2.55, so the alpha can reach at
        // most 255. The filterValue clamp is written back into adConfig.
        if (opacity > 100)
            opacity = 100;
        else if (opacity < 0)
            opacity = 0;

        try {
            if (adConfig.filterValue > 2.55)
                adConfig.filterValue = (float) 2.55;
            else if (adConfig.filterValue < 0)
                adConfig.filterValue = 0;

            // Worked case: filterValue 2.55 and opacity 40 give alpha (int) 102.0 = 102.
            int alpha = (int) (adConfig.filterValue * opacity);
            if (dimView != null) {
                dimView.setBackgroundColor(Color.argb(alpha, 0, 0, 0));

                // The dim layer shows only for a non-zero opacity outside multi-window. Otherwise
                // it is hidden while keeping its new tint.
                if (opacity != 0 && !AppUtils.isInMultiWindow(this)) {
                    dimView.setVisibility(View.VISIBLE);
                } else {
                    dimView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }


}
