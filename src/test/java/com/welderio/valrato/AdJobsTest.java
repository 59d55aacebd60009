package com.welderio.valrato;

import static com.welderio.valrato.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.samsung.android.sdk.penremote.SpenEvent;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import app.core.ApiClient;
import backend.BackendServer;

/** Banners (P3), the readers' rewarded offer (P2) and the screen, window and S Pen handling (P4) of ADActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+ko-rKR")
public class AdJobsTest {
    BackendServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        server = Screens.backend();
        app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
        ApiClient.userData = null; // the next test starts as a fresh process
    }

    /** The ad configuration as the login reply's ad_data saves it. */
    void serverData(String text) throws Exception {
        try (FileOutputStream out = app.openFileOutput("serverdata.txt", 0)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    TIVFileListActivity launch() {
        TIVFileListActivity main = Robolectric.buildActivity(TIVFileListActivity.class).setup().get();
        // The start-up work (ads among it) runs 100 ms after the screen is set up.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return main;
    }

    WebNovelViewerActivity openChapter() {
        Intent intent = new Intent(app, WebNovelViewerActivity.class).putExtra("BOOK_ID", 1L).putExtra("CHAPTER_NO", 1)
                .putExtra("FROM", "");
        WebNovelViewerActivity viewer = Robolectric.buildActivity(WebNovelViewerActivity.class, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    void signUp() throws Exception {
        new ApiClient(app, null).requestUserAdd(app, "reader@mail.example", "secret1", "Reader", true, 1990, 1, null);
        waitFor(ApiClient::isLoggedIn);
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> stats() throws Exception {
        Field f = BackendServer.class.getDeclaredField("stats");
        f.setAccessible(true);
        synchronized (server) {
            return new java.util.ArrayList<>((List<Map<String, Object>>) f.get(server));
        }
    }

    @Test
    public void mainScreenShowsTheKakaoBannerOfItsSlotAndReportsItsClick() throws Exception {
        serverData("AD_LIST_ITEM ADAM,60,0,30\nID_ADAM_LIST list-unit\n");
        TIVFileListActivity main = launch();
        assertNotNull(main.bannerView);
        assertTrue(main.bannerView.isShown());
        assertEquals(main.findViewById(R.id.ad_layout), main.bannerView.getParent());
        main.bannerView.performClick();
        waitFor(() -> {
            try {
                return stats().stream().anyMatch(s -> "/stat/adclick".equals(s.get("path")) && "0".equals(s.get("view_index")));
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void nativeSlotShowsItsTextAndItsCloseButtonStopsTheAds() throws Exception {
        serverData("AD_LIST_ITEM ADMY,60,0,30,http://127.0.0.1:1/ad.png,secret,Read the new books\n");
        TIVFileListActivity main = launch();
        assertTrue(main.nativeAdView.isShown());
        assertTrue(Screens.text(main).contains("Read the new books"));
        Screens.tap(main.nativeAdView.findViewById(R.id.native_ad_delete));
        assertFalse(main.nativeAdView.isShown());
        assertFalse(main.adShown);
    }

    @Test
    public void googleSlotAndMultiWindowDimming() throws Exception {
        serverData("AD_LIST_ITEM ADMOB,60,0,30\nSPECIAL_FILTER\nFILTER_VALUE 1.2\n");
        TIVFileListActivity main = launch();
        assertTrue(main.adView.isShown());
        main.setDimOpacity(50);
        assertEquals(View.VISIBLE, main.dimView.getVisibility());
        main.onMultiWindowModeChanged(true);
        assertEquals(View.GONE, main.dimView.getVisibility());
        main.onMultiWindowModeChanged(false);
        assertEquals(View.VISIBLE, main.dimView.getVisibility());
    }

    @Test
    public void aWatchedVideoInTheReaderHidesItsAdsWhilePremiumLasts() throws Exception {
        signUp();
        serverData("AD_WEB_NOVEL_ITEM ADAM,60,0,30\n");
        WebNovelViewerActivity viewer = openChapter();
        View bar = viewer.findViewById(R.id.ad_layout);
        assertTrue(viewer.adShown && bar.getVisibility() == View.VISIBLE);
        // The user watches the offered video to its end.
        viewer.rewardedVideoAd.reward("premium", 3600);
        waitFor(() -> ApiClient.isPremium(app));
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(viewer.adShown);
        // While premium lasts, the next chapter opens without ads.
        WebNovelViewerActivity next = openChapter();
        assertEquals(View.GONE, next.findViewById(R.id.ad_layout).getVisibility());
        assertFalse(next.adShown);
        // Once the hour is over, the minute check brings the ads back.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        assertFalse(ApiClient.isPremium(app));
        assertTrue(next.adShown);
        assertEquals(View.VISIBLE, next.findViewById(R.id.ad_layout).getVisibility());
    }

    @Test
    public void theServersHideTimerTakesTheReadersAdsAway() throws Exception {
        server.adTimeLimit[2] = 20;
        server.adAfterHide[2] = true;
        signUp();
        serverData("AD_WEB_NOVEL_ITEM ADMOB,60,0,30\n");
        WebNovelViewerActivity viewer = openChapter();
        View bar = viewer.findViewById(R.id.ad_layout);
        assertTrue(viewer.adShown && bar.getVisibility() == View.VISIBLE);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertFalse(viewer.adShown);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void readerTurnsTheScreenOffWhenIdleAndFollowsThePenButton() throws Exception {
        app.getSharedPreferences("easter_egg", 0).edit().putBoolean("SPEN_SUPPORT", true).putBoolean("SOFT_KEY_HIDE", true).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_set_viewer_screen_off_time", "5")
                .putBoolean("pref_set_annun_support_novel", false).commit();
        WebNovelViewerActivity viewer = openChapter();
        WindowManager.LayoutParams window = viewer.getWindow().getAttributes();
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((viewer.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        assertTrue((viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(0, viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        long t = SystemClock.uptimeMillis();
        viewer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue((viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The pen connected on resume; its button closes the open chapter list like a paging key.
        viewer.setChapterListVisible(true);
        viewer.spenUnitManager.getUnit(0).send(new SpenEvent(1));
        assertFalse(viewer.chapterListShown);
    }
}
