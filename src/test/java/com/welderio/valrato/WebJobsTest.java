package com.welderio.valrato;

import static com.welderio.valrato.Screens.TICK;
import static com.welderio.valrato.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.core.AesCrypto;
import app.core.ApiClient;
import app.core.CoverInfoProvider;
import app.core.DbManager;
import backend.BackendServer;

/** Start-up online work, the web tab, web novels, the board, notices and push, against stubs/backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+ko-rKR")
public class WebJobsTest {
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
    }

    SharedPreferences user() {
        return app.getSharedPreferences("user", 0);
    }

    /** The data of every activity started since the last call. */
    static List<String> started(Activity a) {
        List<String> l = new ArrayList<>();
        for (Intent i; (i = Shadows.shadowOf(a).getNextStartedActivity()) != null; ) l.add(i.getDataString());
        return l;
    }

    @Test
    public void firstStartAddsAGuestWithItsPushTokenAndSavesItsId() throws Exception {
        Robolectric.buildActivity(TIVFileListActivity.class).setup();
        waitFor(TICK, () -> user().getLong("USER_ID", 0) > 0);
        assertEquals(server.address(), user().getString("SERVER_ADDRESS", ""));
        assertEquals("", user().getString("USER_KEY", ""));
        // The push token went to the server with the new guest.
        String token = user().getString("FIREBASE_ID", "");
        assertTrue(token.length() > 0);
        assertEquals(token, server.pushToken(user().getLong("USER_ID", 0)));
    }

    @Test
    public void laterStartsLogTheSavedUserIn() throws Exception {
        AccountJobsTest.post(server, "/user/add", "email=writer@example.com&pw=secret&name=Writer");
        user().edit().putLong("USER_ID", 1).putString("USER_EMAIL", "writer@example.com")
                .putString("USER_PASSWORD", AesCrypto.encrypt("secret")).commit();
        TIVFileListActivity a = Robolectric.buildActivity(TIVFileListActivity.class).setup().get();
        waitFor(TICK, () -> user().getString("USER_KEY", "").length() > 0);
        assertEquals("Writer", a.headerTitle.getText().toString());
    }

    @Test
    public void theServersAdConfigurationIsSavedAndReadByTheNextScreen() throws Exception {
        server.adVersion = 1;
        server.adData = "AD_LIST_ITEM ADMOB,10,0,1000";
        Robolectric.buildActivity(TIVFileListActivity.class).setup();
        File saved = app.getFileStreamPath("serverdata.txt");
        waitFor(TICK, saved::exists);
        assertEquals(server.adData, new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        assertEquals(1, user().getInt("AD_VERSION", 0));
        ADActivity next = Robolectric.buildActivity(TIVFileListActivity.class).setup().get();
        waitFor(TICK, () -> next.adLoaded);
    }

    @Test
    public void aNewerServerVersionOffersTheUpdateAndTheRatingPrompt() throws Exception {
        server.appVersion = 1000;
        try (FileOutputStream lock = app.openFileOutput("lock.txt", 0)) {
            lock.write("11234".getBytes(StandardCharsets.UTF_8));
        }
        TIVFileListActivity a = Robolectric.buildActivity(TIVFileListActivity.class).setup().get();
        Intent lockScreen = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), lockScreen.getComponent().getClassName());
        waitFor(TICK, () -> a.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        assertTrue(Screens.text(a).contains(a.getString(R.string.Dlg_UpdateNewVersionAvailable)));
        a.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals("market://details?id=com.welderio.valrato",
                Shadows.shadowOf(a).getNextStartedActivity().getDataString());

        Shadows.shadowOf(a).receiveResult(lockScreen, Activity.RESULT_OK, new Intent());
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(started(a).contains("market://details?id=com.welderio.valrato"));
    }

    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    long guest() throws Exception {
        long uid = AccountJobsTest.post(server, "/guest/add", "gcm_id=").getJSONObject("data").getLong("uid");
        user().edit().putLong("USER_ID", uid).commit();
        return uid;
    }

    @Test
    public void aRefreshedPushTokenIsRegisteredWithTheServer() throws Exception {
        long uid = guest();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onNewToken("token-2");
        Object u = ((Map<?, ?>) field(server, "users")).get(uid);
        waitFor(TICK, () -> "token-2".equals(field(u, "gcm")));
        assertEquals("token-2", user().getString("FIREBASE_ID", ""));
    }

    @Test
    public void aBoardPushOpensThePostAndAPreferenceReadIsAnswered() throws Exception {
        guest();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("noti_type", "51").addData("book_id", "7")
                .addData("title", "New reply").addData("content", "Someone replied").build());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = Shadows.shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        Intent open = Shadows.shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(WebBoardViewerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(7L, open.getLongExtra("BOARD_ID", 0));
        open = pushed(service, nm, "1", "book_id", "3", "chapter_no", "4");
        assertEquals(WebNovelViewerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(4, open.getIntExtra("CHAPTER_NO", 0));
        open = pushed(service, nm, "80", "notice_id", "2");
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
        open = pushed(service, nm, "5", "book_id", "", "chapter_no", "", "url", "https://example.com/news");
        assertEquals("https://example.com/news", open.getStringExtra("URL"));
        assertEquals("GCM", open.getStringExtra("FROM"));

        app.getSharedPreferences("common", 0).edit().putInt("SORT_TYPE", 3).commit();
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("noti_type", "999").addData("title", "-")
                .addData("content", "-").addData("my_message_type", "PREFRENCE").addData("my_message_id", "m1")
                .addData("prefrence_file_name", "common").addData("prefrence_set_type", "GET")
                .addData("prefrence_item_name", "SORT_TYPE").addData("prefrence_item_type", "INT")
                .addData("prefrence_item_default", "0").build());
        List<?> stats = (List<?>) field(server, "stats");
        waitFor(TICK, () -> !stats.isEmpty());
        Map<?, ?> answer = (Map<?, ?>) stats.get(0);
        assertEquals("/stat/myresult", answer.get("path"));
        assertEquals("m1", answer.get("my_id"));
        assertEquals("3", answer.get("my_value"));
        assertEquals(4, Shadows.shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void theOlderOfTwoChapterPushesStillOpensItsChapter() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int older = service.getSharedPreferences("common", 0).getInt("NOTI_CURRENT_ID", 0) + 1071141;
        pushed(service, nm, "1", "book_id", "3", "chapter_no", "4");
        pushed(service, nm, "1", "book_id", "3", "chapter_no", "5");
        Shadows.shadowOf(nm).getNotification(older).contentIntent.send(); // a tap on the older one
        Intent open = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(WebNovelViewerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(4, open.getIntExtra("CHAPTER_NO", 0));
    }

    /** Hands the service a push of the given type; returns the intent its new notification opens. */
    static Intent pushed(MyFirebaseMessagingService service, NotificationManager nm, String type, String... data) {
        RemoteMessage.Builder m = new RemoteMessage.Builder("app").addData("noti_type", type).addData("title", "t").addData("content", "c");
        for (int i = 0; i < data.length; i += 2) m.addData(data[i], data[i + 1]);
        int id = service.getSharedPreferences("common", 0).getInt("NOTI_CURRENT_ID", 0) + 1071141;
        service.onMessageReceived(m.build());
        return Shadows.shadowOf(Shadows.shadowOf(nm).getNotification(id).contentIntent).getSavedIntent();
    }

    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Hands the page's alert(...) command to the screen's WebChromeClient, as the WebView does. */
    static void js(WebView web, String command) throws Exception {
        Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object r = Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[]{receiver}, (p, m, args) -> null);
        JsResult result = ReflectionHelpers.callConstructor(JsResult.class, ReflectionHelpers.ClassParameter.from(receiver, r));
        assertTrue(Shadows.shadowOf(web).getWebChromeClient().onJsAlert(web, web.getUrl(), command, result));
    }

    @Test
    public void theBoardInTheWebTabLoadsItsPagesAndRunsTheirCommands() throws Exception {
        TIVFileListActivity a = Robolectric.buildActivity(TIVFileListActivity.class).setup().get();
        waitFor(TICK, () -> a.webView != null && Shadows.shadowOf(a.webView).getLastLoadedUrl() != null);
        String home = Shadows.shadowOf(a.webView).getLastLoadedUrl();
        assertTrue(home, home.startsWith(server.address() + "/board/home?uid="));
        assertTrue(get(home).contains("EXECUTE:WRITE:1"));
        waitFor(TICK, () -> user().getLong("USER_ID", 0) > 0);
        long uid = user().getLong("USER_ID", 0);

        a.findViewById(2131296405).performClick();
        String list = Shadows.shadowOf(a.webView).getLastLoadedUrl();
        assertEquals(server.address() + "/board/list/board?uid=" + uid + "&btype=-1&page=1", list);
        assertTrue(get(list).contains("All posts"));
        js(a.webView, "EXECUTE:LIST:2:3");
        assertTrue(Shadows.shadowOf(a.webView).getLastLoadedUrl().endsWith("&btype=2&page=3"));
        a.findViewById(2131296406).performClick();
        assertEquals(home.replace("uid=0", "uid=" + uid), Shadows.shadowOf(a.webView).getLastLoadedUrl());

        Shadows.shadowOf(a).clearNextStartedActivities();
        js(a.webView, "EXECUTE:VIEW:5");
        Intent view = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(WebBoardViewerActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(5L, view.getLongExtra("BOARD_ID", 0));
        js(a.webView, "EXECUTE:BOOK:VIEW:3");
        Intent book = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(WebNovelBookActivity.class.getName(), book.getComponent().getClassName());
        js(a.webView, "EXECUTE:NOTICE:VIEW:2");
        Intent notice = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), notice.getComponent().getClassName());
        assertTrue(notice.getStringExtra("URL").contains("/view/notice_content?id=2&"));
        js(a.webView, "EXECUTE:SHOW:TOAST:Hello board");
        assertEquals("Hello board", ShadowToast.getTextOfLatestToast());
        // writing needs a login: a guest is sent to the login screen
        js(a.webView, "EXECUTE:WRITE:1");
        assertEquals(WebUserActivity.class.getName(), Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** A writer's book on the server, added as the writer's app adds it; returns its id. */
    static long book(BackendServer server, JSONObject writer, String title, int btype) throws Exception {
        return AccountJobsTest.post(server, "/book/add", "uid=" + writer.getLong("uid") + "&key=" + writer.getString("key")
                + "&name=" + writer.getString("name") + "&title=" + title + "&btype=" + btype).getJSONObject("data").getLong("bid");
    }

    static JSONObject writer(BackendServer server) throws Exception {
        return AccountJobsTest.post(server, "/user/add", "email=writer@example.com&pw=secret&name=Writer").getJSONObject("data");
    }

    @Test
    public void theNovelCatalogueListsFiltersSearchesAndOpensABook() throws Exception {
        JSONObject w = writer(server);
        CoverInfoProvider genres = new CoverInfoProvider(app);
        long moon = book(server, w, "Moon Story", genres.getGenreCode(0));
        book(server, w, "Sun Tale", genres.getGenreCode(1));
        TIVFileListActivity a = Robolectric.buildActivity(TIVFileListActivity.class).setup().get();
        waitFor(TICK, () -> user().getLong("USER_ID", 0) > 0 && a.novelListView != null);

        Screens.tap(a.tabItems[1].view);
        Screens.tap(a.findViewById(2131296407));
        waitFor(TICK, () -> a.novelItems.size() == 2);
        View first = a.novelListView.getChildAt(1 - a.novelListView.getFirstVisiblePosition());
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue("the first book shows whole, above the fold", first != null && first.getGlobalVisibleRect(shown) && shown.height() == first.getHeight());
        ((Spinner) a.findViewById(2131296852)).setSelection(1);
        waitFor(TICK, () -> a.novelItems.size() == 1);
        assertEquals("Moon Story", a.novelItems.get(0).title);

        ((Spinner) a.findViewById(2131296852)).setSelection(0);
        waitFor(TICK, () -> a.novelItems.size() == 2);
        Screens.tap(a.findViewById(2131296409));
        ((EditText) a.findViewById(2131296506)).setText("sun");
        Screens.tap(a.findViewById(2131296342));
        waitFor(TICK, () -> a.novelItems.size() == 1 && a.novelItems.get(0).title.equals("Sun Tale"));

        Screens.tap(a.findViewById(2131296407));
        waitFor(TICK, () -> a.novelItems.size() == 2);
        int row = a.novelItems.get(0).boardId == moon ? 1 : 2;
        Screens.tap(a.novelListView.getChildAt(row - a.novelListView.getFirstVisiblePosition()));
        // The list clicks the row a moment after the touch.
        waitFor(TICK, () -> Shadows.shadowOf(a).peekNextStartedActivity().getComponent() != null);
        Intent open = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(WebNovelBookActivity.class.getName(), open.getComponent().getClassName());
        WebNovelItem opened = open.getBundleExtra("BUNDLE").getParcelable("BOOK");
        assertEquals(moon, opened.boardId);
    }

    static void chapter(BackendServer server, JSONObject writer, long bid, String title, String content) throws Exception {
        AccountJobsTest.post(server, "/book/chapter/add", "uid=" + writer.getLong("uid") + "&key=" + writer.getString("key")
                + "&bid=" + bid + "&ctype=0&title=" + title + "&content=" + content);
    }

    /** A reader whose login was saved on an earlier start, logged in as the app's start does it. */
    long reader() throws Exception {
        long uid = AccountJobsTest.post(server, "/user/add", "email=reader@example.com&pw=secret&name=Reader")
                .getJSONObject("data").getLong("uid");
        user().edit().putLong("USER_ID", uid).putString("USER_EMAIL", "reader@example.com")
                .putString("USER_PASSWORD", AesCrypto.encrypt("secret")).commit();
        new ApiClient(app, null).startLogin(app, false);
        waitFor(TICK, ApiClient::isLoggedIn);
        return uid;
    }

    static Intent bookIntent(Application app, long bid) {
        WebNovelItem item = new WebNovelItem();
        item.boardId = bid;
        Bundle bundle = new Bundle();
        bundle.putParcelable("BOOK", item);
        return new Intent(app, WebNovelBookActivity.class).putExtra("BUNDLE", bundle);
    }

    @Test
    public void aBookShowsItsChaptersIsBookmarkedAndOpensTheLastReadOrFirstChapter() throws Exception {
        JSONObject w = writer(server);
        long bid = book(server, w, "Moon Story", 1);
        chapter(server, w, bid, "One", "First night.");
        chapter(server, w, bid, "Two", "Second night.");
        long uid = reader();
        get(server.address() + "/view/chapter?bid=" + bid + "&no=2&uid=" + uid + "&key=" + user().getString("USER_KEY", ""));
        WebNovelBookActivity a = Robolectric.buildActivity(WebNovelBookActivity.class, bookIntent(app, bid)).setup().get();
        waitFor(TICK, () -> a.chapters.size() == 2 && a.findViewById(R.id.btnBookmark).isEnabled());
        assertTrue(Screens.text(a).contains("Writer"));

        Screens.tap(a.findViewById(R.id.btnBookmark));
        waitFor(TICK, () -> a.bookmarked);
        JSONObject mine = AccountJobsTest.post(server, "/list/book", "uid=" + uid + "&type=B&page=1").getJSONObject("data");
        assertEquals(bid, mine.getJSONArray("list").getJSONObject(0).getLong("bid"));

        Screens.tap(a.findViewById(R.id.btnLastRead));
        assertEquals(2, Shadows.shadowOf(a).getNextStartedActivity().getIntExtra("CHAPTER_NO", 0));
        Screens.tap(a.findViewById(R.id.btnFirst));
        Intent read = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(WebNovelViewerActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(1, read.getIntExtra("CHAPTER_NO", 0));
        // The list shows the newest chapter first; a tap on chapter One's row opens it.
        Screens.tap(a.chapterList.getChildAt(1 - a.chapterList.getFirstVisiblePosition()));
        waitFor(TICK, () -> Shadows.shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(1, Shadows.shadowOf(a).getNextStartedActivity().getIntExtra("CHAPTER_NO", 0));
    }

    /** Opens chapter 1 of "Moon Story" from its book page. */
    WebNovelViewerActivity readFirstChapter(long bid) {
        Intent read = new Intent(app, WebNovelViewerActivity.class).putExtra("BOOK_ID", bid).putExtra("CHAPTER_NO", 1)
                .putExtra("BOOK_TITLE", "Moon Story").putExtra("FROM", "BOOK");
        return Robolectric.buildActivity(WebNovelViewerActivity.class, read).setup().get();
    }

    @Test
    public void theViewerReadsAChapterKeepsHistoryFontColoursAndReadingTimeAndMovesBetweenChapters() throws Exception {
        JSONObject w = writer(server);
        long bid = book(server, w, "Moon Story", 1);
        chapter(server, w, bid, "One", "First night.");
        chapter(server, w, bid, "Two", "Second night.");
        guest();
        WebNovelViewerActivity v = readFirstChapter(bid);
        waitFor(TICK, () -> v.chapters != null && v.chapters.size() == 2 && Shadows.shadowOf(v.webView).getLastLoadedUrl() != null);
        String url = Shadows.shadowOf(v.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.address() + "/view/chapter?bid=" + bid + "&no=1&"));
        String page = get(url);
        assertTrue(page.contains("First night."));
        Matcher info = Pattern.compile("INFO_DATA:[^'\"]*").matcher(page);
        assertTrue(info.find());
        js(v.webView, info.group());
        DbManager db = new DbManager(app);
        db.open();
        waitFor(TICK, () -> {
            try (Cursor c = db.query("select path, position from recentlist where ftype = 5")) {
                return c.moveToFirst() && c.getString(0).equals("Moon Story") && c.getString(1).equals("One");
            }
        });

        assertTrue("the chapter has room", v.webView.getMeasuredWidth() > 0 && v.webView.getMeasuredHeight() > 0);
        ((SeekBar) v.findViewById(2131296809)).setProgress(10);
        assertEquals("javascript:fontSizeChange('20px')", Shadows.shadowOf(v.webView).getLastLoadedUrl());
        Thread.sleep(1100); // reading time is counted in whole seconds of the wall clock

        Shadows.shadowOf(v.webView).getWebViewClient().onPageFinished(v.webView, url);
        Screens.tap(v.floatingButton);
        Screens.tap(v.findViewById(2131296393));
        assertTrue(Shadows.shadowOf(v.webView).getLastLoadedUrl().startsWith("javascript:colorChange('#"));
        Screens.tap(v.findViewById(R.id.next_chapter_button));
        waitFor(TICK, () -> Shadows.shadowOf(v.webView).getLastLoadedUrl().contains("&no=2&"));
        String next = Shadows.shadowOf(v.webView).getLastLoadedUrl();
        assertTrue(next, next.endsWith("&font=20px"));
        assertTrue(get(next).contains("Second night."));
        List<?> stats = (List<?>) field(server, "stats");
        waitFor(TICK, () -> !stats.isEmpty());
        Map<?, ?> time = (Map<?, ?>) stats.get(0);
        assertEquals("/stat/usetime", time.get("path"));
        assertEquals("1", time.get("no"));
        assertTrue(Integer.parseInt((String) time.get("use_second")) >= 1);

        js(v.webView, "PAGE_MOVE:2");
        assertTrue(Shadows.shadowOf(v.webView).getLastLoadedUrl().contains("&no=1&"));
        js(v.webView, "PAGE_MOVE:1");
        ListView list = v.findViewById(2131296723);
        assertTrue(list.getVisibility() == View.VISIBLE && v.chapters.get(0).no == 2);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Screens.tap(list.getChildAt(0));
        waitFor(TICK, () -> Shadows.shadowOf(v.webView).getLastLoadedUrl().contains("&no=2&"));
    }

    @Test
    public void aMailLinkInAChapterWithNoMailAppLeavesTheViewerOpen() throws Exception {
        JSONObject w = writer(server);
        long bid = book(server, w, "Moon Story", 1);
        chapter(server, w, bid, "One", "First night.");
        guest();
        WebNovelViewerActivity v = readFirstChapter(bid);
        waitFor(TICK, () -> Shadows.shadowOf(v.webView).getLastLoadedUrl() != null);
        // No installed app handles mail links; the reader taps one.
        Shadows.shadowOf(app).checkActivities(true);
        assertTrue(Shadows.shadowOf(v.webView).getWebViewClient().shouldOverrideUrlLoading(v.webView, "mailto:writer@mail.example"));
        assertFalse(v.isFinishing());
    }

    @Test
    public void theDrawerOpensTheFaqAndTheNoticesAndMarksTheNoticesRead() throws Exception {
        server.addFaq("How do I read offline?", "Download the book as text.");
        server.addNotice("Server moved", "The server has a new address.");
        TIVFileListActivity a = Robolectric.buildActivity(TIVFileListActivity.class).setup().get();
        waitFor(TICK, () -> user().getLong("USER_ID", 0) > 0 && a.latestNoticeVersion == 1);

        a.navigationView.getMenu().performIdentifierAction(R.id.nav_filter_new, 0);
        Intent faq = Shadows.shadowOf(a).getNextStartedActivity();
        WebActivity page = Robolectric.buildActivity(WebActivity.class, faq).setup().get();
        String url = Shadows.shadowOf(page.webView).getLastLoadedUrl();
        assertEquals(server.address() + "/view/faq", url);
        assertTrue(get(url).contains("How do I read offline?"));

        a.navigationView.getMenu().performIdentifierAction(R.id.nav_notice, 0);
        Intent notices = Shadows.shadowOf(a).getNextStartedActivity();
        page = Robolectric.buildActivity(WebActivity.class, notices).setup().get();
        url = Shadows.shadowOf(page.webView).getLastLoadedUrl();
        assertEquals(server.address() + "/view/notice?uid=" + user().getLong("USER_ID", 0) + "&language=ko", url);
        assertTrue(get(url).contains("Server moved"));
        assertEquals(1, app.getSharedPreferences("common", 0).getInt("NOTICE_VERSION", -1));
    }

    @Test
    public void aMailLinkOnTheFaqPageWithNoMailAppLeavesThePageOpen() throws Exception {
        TIVFileListActivity a = Robolectric.buildActivity(TIVFileListActivity.class).setup().get();
        waitFor(TICK, () -> user().getLong("USER_ID", 0) > 0);
        a.navigationView.getMenu().performIdentifierAction(R.id.nav_filter_new, 0);
        WebActivity page = Robolectric.buildActivity(WebActivity.class, Shadows.shadowOf(a).getNextStartedActivity()).setup().get();
        // No installed app handles mail links; the user taps one.
        Shadows.shadowOf(app).checkActivities(true);
        assertTrue(Shadows.shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "mailto:help@mail.example"));
        assertFalse(page.isFinishing());
    }

    @Test
    public void aPostIsWrittenThenReadAndRepliedTo() throws Exception {
        long uid = reader();
        Intent write = new Intent(app, WebBoardAddActivity.class).putExtra("STATUS", "ADD").putExtra("BTYPE", 2);
        WebBoardAddActivity add = Robolectric.buildActivity(WebBoardAddActivity.class, write).setup().get();
        waitFor(TICK, () -> add.boardTypes != null);
        ((EditText) add.findViewById(R.id.title)).setText("Hello board");
        ((EditText) add.findViewById(R.id.content)).setText("My first post.");
        add.findViewById(R.id.submit).performClick();
        waitFor(TICK, add::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(add).getResultCode());
        String list = get(server.address() + "/board/list/board?uid=" + uid + "&btype=2&page=1");
        Matcher view = Pattern.compile("EXECUTE:VIEW:(\\d+)").matcher(list);
        assertTrue(list, view.find() && list.contains("Hello board"));

        Intent open = new Intent(app, WebBoardViewerActivity.class).putExtra("BOARD_ID", Long.parseLong(view.group(1)));
        WebBoardViewerActivity v = Robolectric.buildActivity(WebBoardViewerActivity.class, open).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the post has room", v.webView.getMeasuredWidth() > 0 && v.webView.getMeasuredHeight() > 0);
        String url = Shadows.shadowOf(v.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.address() + "/board/view/board?uid=" + uid));
        assertTrue(get(url).contains("My first post."));
        js(v.webView, "EXECUTE_20650205_REPLY_20650205_NEW_20650205_" + view.group(1));
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.reply_input)).setText("Nice to meet you.");
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(TICK, () -> get(url).contains("Nice to meet you."));
        Matcher reply = Pattern.compile("EXECUTE_20650205_REPLY_20650205_DELETE_20650205_\\d+_20650205_\\d+").matcher(get(url));
        assertTrue(reply.find());
        js(v.webView, reply.group());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(TICK, () -> !get(url).contains("Nice to meet you."));

        Matcher edit = Pattern.compile("EXECUTE_20650205_BOARD_20650205_UPDATE[^&]*").matcher(get(url));
        assertTrue(edit.find());
        js(v.webView, edit.group());
        Intent update = Shadows.shadowOf(v).getNextStartedActivity();
        assertEquals("UPDATE", update.getStringExtra("STATUS"));
        WebBoardAddActivity change = Robolectric.buildActivity(WebBoardAddActivity.class, update).setup().get();
        waitFor(TICK, () -> change.boardTypes != null);
        ((EditText) change.findViewById(R.id.title)).setText("Hello again");
        change.findViewById(R.id.submit).performClick();
        waitFor(TICK, change::isFinishing);
        assertTrue(get(url).contains("Hello again"));

        js(v.webView, "EXECUTE_20650205_BOARD_20650205_DELETE_20650205_" + view.group(1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(TICK, () -> get(url).contains("This post does not exist."));
    }

    @Test
    public void theBoardFormLetsTheUserGoOnWhenTheServerCannotBeReached() throws Exception {
        reader();
        server.stop();
        Intent write = new Intent(app, WebBoardAddActivity.class).putExtra("STATUS", "ADD").putExtra("BTYPE", 2);
        WebBoardAddActivity add = Robolectric.buildActivity(WebBoardAddActivity.class, write).setup().get();
        waitFor(TICK, () -> "인터넷 연결상태를 확인하세요.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.progressDialog.isShowing());
    }

    @Test
    public void aReaderCommentsRecommendsReportsAndIsSentToBuyHeartsWhenNoneAreLeft() throws Exception {
        JSONObject w = writer(server);
        long bid = book(server, w, "Moon Story", 1);
        chapter(server, w, bid, "One", "First night.");
        reader();
        WebNovelViewerActivity v = readFirstChapter(bid);
        waitFor(TICK, () -> Shadows.shadowOf(v.webView).getLastLoadedUrl() != null);
        String page = Shadows.shadowOf(v.webView).getLastLoadedUrl();

        js(v.webView, "PAGE_MOVE:4");
        // The user waits for the comment panel's list to load before writing.
        waitFor(TICK, () -> v.findViewById(2131296765).getVisibility() == View.GONE);
        v.commentInput.setText("Lovely chapter.");
        Screens.tap(v.commentSubmitButton);
        waitFor(TICK, () -> v.comments.size() == 1);
        assertTrue(get(page).contains("Replies <span id='reply'>1</span>"));

        v.commentAdapter.getView(0, null, v.commentListView).findViewById(2131296990).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(TICK, () -> get(page).contains("Replies <span id='reply'>0</span>"));

        js(v.webView, "RECOMMAND:1");
        waitFor(TICK, () -> get(page).contains("Recommendations <span id='recom'>1</span>"));

        js(v.webView, "HEART_GIVE_CLICK:1");
        AlertDialog buy = (AlertDialog) ShadowDialog.getLatestDialog();
        buy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent next = Shadows.shadowOf(v).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("NOVEL", next.getStringExtra("CALL"));

        js(v.webView, "PROSECUTION_CLICK:1");
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioGroup) report.findViewById(2131296792)).check(2131296773);
        ((EditText) report.findViewById(2131296503)).setText("Copied text.");
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        List<?> reports = (List<?>) field(server, "reports");
        waitFor(TICK, () -> reports.size() == 1);
        Map<?, ?> r = (Map<?, ?>) reports.get(0);
        assertEquals("/book/prosecution", r.get("path"));
        assertEquals(1L, r.get("no"));
        assertEquals(2, r.get("ptype"));
    }

    @Test
    public void theCataloguePagesAndFiltersByStatusAndOrder() throws Exception {
        JSONObject w = writer(server);
        long first = book(server, w, "Book 1", 1);
        AccountJobsTest.post(server, "/book/chapter/add", "uid=" + w.getLong("uid") + "&key=" + w.getString("key")
                + "&bid=" + first + "&ctype=0&finish=1&title=End&content=The+end.");
        get(server.address() + "/view/chapter?bid=" + first + "&no=1");
        long second = book(server, w, "Book 2", 1);
        chapter(server, w, second, "Start", "It+begins.");
        AccountJobsTest.post(server, "/recommand/add", "uid=" + w.getLong("uid") + "&key=" + w.getString("key") + "&bid=" + second + "&no=1");
        for (int i = 3; i <= 21; i++) book(server, w, "Book " + i, 1);
        TIVFileListActivity a = Robolectric.buildActivity(TIVFileListActivity.class).setup().get();
        waitFor(TICK, () -> user().getLong("USER_ID", 0) > 0 && a.novelListView != null);

        a.findViewById(2131296407).performClick();
        waitFor(TICK, () -> a.novelItems.size() == 20);
        assertEquals(second, a.novelItems.get(0).boardId);
        a.nextPageButton.performClick();
        waitFor(TICK, () -> a.currentPage == 2 && a.novelItems.size() == 1);

        ((Spinner) a.findViewById(2131296851)).setSelection(1);
        waitFor(TICK, () -> a.novelItems.size() == 1 && a.novelItems.get(0).boardId == first && a.currentPage == 1);
        ((Spinner) a.findViewById(2131296851)).setSelection(2);
        waitFor(TICK, () -> a.novelItems.size() == 20 && a.novelItems.stream().noneMatch(b -> b.boardId == first));

        ((Spinner) a.findViewById(2131296851)).setSelection(0);
        ((Spinner) a.findViewById(2131296855)).setSelection(1);
        waitFor(TICK, () -> a.orderIndex == 1 && a.novelItems.size() == 20 && a.novelItems.get(0).boardId == first);
        assertEquals(1, app.getSharedPreferences("common", 0).getInt("WEB_NOVEL_ORDER_SELECT_INDEX", 0));
    }

    @Test
    public void anotherWritersPostIsReportedAndItsLinkedBookOpened() throws Exception {
        JSONObject w = writer(server);
        long bid = book(server, w, "Moon Story", 1);
        long post = AccountJobsTest.post(server, "/board/add", "uid=" + w.getLong("uid") + "&key=" + w.getString("key")
                + "&btype=2&title=Read+my+book&content=It+is+new.&book_id=" + bid).getJSONObject("data").getLong("bid");
        reader();
        WebBoardViewerActivity v = Robolectric.buildActivity(WebBoardViewerActivity.class,
                new Intent(app, WebBoardViewerActivity.class).putExtra("BOARD_ID", post)).setup().get();
        String page = get(Shadows.shadowOf(v.webView).getLastLoadedUrl());
        assertTrue(page.contains("EXECUTE_20650205_PROSECUTION_20650205_" + post + "_20650205_BOARD"));

        js(v.webView, "EXECUTE_20650205_PROSECUTION_20650205_" + post + "_20650205_BOARD");
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioGroup) report.findViewById(R.id.reasonGroup)).check(R.id.rb_reason_advertisement);
        ((EditText) report.findViewById(R.id.reasonInput)).setText("Only an advert.");
        assertTrue(report.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        List<?> reports = (List<?>) field(server, "reports");
        waitFor(TICK, () -> reports.size() == 1);
        Map<?, ?> r = (Map<?, ?>) reports.get(0);
        assertEquals(post, r.get("bid"));
        assertEquals(2, r.get("ptype"));
        assertEquals("Only an advert.", r.get("content"));

        assertTrue(page.contains("EXECUTE_20650205_BOOK_20650205_" + bid));
        js(v.webView, "EXECUTE_20650205_BOOK_20650205_" + bid);
        Intent book = Shadows.shadowOf(v).getNextStartedActivity();
        assertEquals(WebNovelBookActivity.class.getName(), book.getComponent().getClassName());
        assertEquals(bid, ((WebNovelItem) book.getBundleExtra("BUNDLE").getParcelable("BOOK")).boardId);
    }
}
