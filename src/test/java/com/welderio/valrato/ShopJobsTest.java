package com.welderio.valrato;

import static com.welderio.valrato.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.android.vending.billing.InAppBillingService;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import app.core.ApiClient;
import backend.BackendServer;

/** The shop (P1) and its rewarded video (P2) in BuyActivity, against stubs/backend and the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+ko-rKR")
public class ShopJobsTest {
    static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    BackendServer server;
    Application app;
    InAppBillingService store = new InAppBillingService();

    @Before
    public void setUp() throws Exception {
        server = Screens.backend();
        app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // The phone's store app, whose billing service the shop binds.
        ComponentName service = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter(BIND));
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND).setPackage("com.android.vending"), service, store);
    }

    @After
    public void tearDown() {
        server.stop();
        ApiClient.userData = null; // the next test starts as a fresh process
    }

    void signUp() throws Exception {
        new ApiClient(app, null).requestUserAdd(app, "reader@mail.example", "secret1", "Reader", true, 1990, 1, null);
        waitFor(ApiClient::isLoggedIn);
    }

    BuyActivity openShop(String call) {
        Intent intent = new Intent(app, BuyActivity.class).putExtra("CALL", call).putExtra("BUY_KEY", "");
        return Robolectric.buildActivity(BuyActivity.class, intent).setup().get();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).isShown();
    }

    static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedInShopShowsTheServersLayoutAndRefusesAnUnverifiedOwnedPurchase() throws Exception {
        signUp();
        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"heart_1000\",\"purchaseToken\":\"t1\",\"developerPayload\":\"x\"}";
        store.addPurchase(json, "bm90IHNpZ25lZA==");
        BuyActivity shop = openShop("MENU");
        waitFor(() -> Screens.text(shop).contains("You have 0 hearts."));
        assertTrue(shown(shop, R.id.heart1000Button) && shown(shop, R.id.premiumUnlimitButton));
        assertTrue(shop.heart1000Button.isEnabled());
        assertFalse(shown(shop, R.id.loadingView));
        // The owned purchase fails the app's signature check: never confirmed, never consumed.
        assertEquals(1, store.getPurchases(3, app.getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size());
        assertEquals(0, ApiClient.getHeartCount());
    }

    @Test
    public void fromANovelTheShopSellsHeartsOnly() throws Exception {
        signUp();
        BuyActivity shop = openShop("NOVEL");
        waitFor(() -> shop.heart1000Button.isShown());
        assertFalse(shown(shop, R.id.premiumFrame));
        assertFalse(shown(shop, R.id.rewardAdFrame));
    }

    @Test
    public void anUnpaidStoreAnswerGrantsNothing() throws Exception {
        signUp();
        BuyActivity shop = openShop("MENU");
        waitFor(() -> shop.heart1000Button.isShown());
        shop.heart1000Button.performClick();
        waitFor(() -> toast().equals("결제에 실패하였습니다."));
        assertTrue(shop.contentView.isEnabled());
        assertEquals(0, ApiClient.getHeartCount());
    }

    @Test
    public void aPurchaseTheAppCannotVerifyIsRefusedAtItsResult() throws Exception {
        signUp();
        PendingIntent storeScreen = PendingIntent.getActivity(app, 0, new Intent("store.BUY"), PendingIntent.FLAG_IMMUTABLE);
        store.setBuyIntent(storeScreen);
        BuyActivity shop = openShop("MENU");
        waitFor(() -> shop.premium1000Button.isShown());
        shop.premium1000Button.performClick();
        waitFor(() -> shop.billingHelper.requestCode == 100);
        assertNotNull(Shadows.shadowOf(shop).getLastIntentSenderRequest());
        assertFalse(shop.contentView.isEnabled());
        // The store's result: a purchase signed by a key other than the app's.
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"GPA.2\",\"productId\":\"premium_1000\",\"purchaseToken\":\"t2\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "bm90IHNpZ25lZA==");
        shop.onActivityResult(100, Activity.RESULT_OK, result);
        waitFor(() -> toast().equals("결제에 실패하였습니다."));
        assertFalse(ApiClient.isPremium(app));
        assertTrue(shop.contentView.isEnabled());
    }

    @Test
    public void withoutLoginTheShopOpensTheLoginScreen() throws Exception {
        BuyActivity shop = openShop("MENU");
        assertTrue(shown(shop, R.id.heartGetUserGradeFrame));
        assertFalse(shown(shop, R.id.heartUserGradeFrame));
        shop.findViewById(R.id.heartLoginButton).performClick();
        Intent started = Shadows.shadowOf(shop).getNextStartedActivity();
        assertEquals(WebUserActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("ONLY_LOGIN", false));
        // The login screen signs the user in and returns: the shop sets up billing and loads its layout.
        signUp();
        Shadows.shadowOf(shop).receiveResult(started, Activity.RESULT_OK, null);
        waitFor(() -> Screens.text(shop).contains("You have 0 hearts."));
        assertFalse(shown(shop, R.id.heartGetUserGradeFrame));
        assertTrue(shown(shop, R.id.heart1000Button));
    }

    @Test
    @Config(qualifiers = "+en-rUS")
    public void outsideKoreaOnlyTheRewardedOfferShows() throws Exception {
        signUp();
        BuyActivity shop = openShop("MENU");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(shop, R.id.rewardAdButton));
        assertFalse(shown(shop, R.id.heartFrame));
        assertFalse(shown(shop, R.id.premiumFrame));
        assertFalse(shown(shop, R.id.loadingView));
    }

    @Test
    public void aWatchedVideoGrantsPremiumTimeFromTheServer() throws Exception {
        signUp();
        BuyActivity shop = openShop("REWARD");
        shop.findViewById(R.id.rewardAdButton).performClick();
        // The user watches the video to its end.
        shop.rewardedVideoAd.reward("premium", 3600);
        waitFor(() -> ApiClient.isPremium(app));
        long left = app.getSharedPreferences("user", 0).getLong("PREMIUM_LIMIT_TIME", 0) - SystemClock.elapsedRealtime();
        assertTrue(left > 3590000 && left <= 3600000);
        assertTrue(app.getSharedPreferences("buy", 0).contains("previous_reward_time"));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Screens.text(shop), Screens.text(shop).contains("Ads removed for 00:59:"));
        // A second video before the repeat time is up is refused with the time left.
        shop.findViewById(R.id.rewardAdButton).performClick();
        assertTrue(toast(), toast().startsWith("Ads removed for"));
    }
}
