package com.welderio.valrato;

import static com.welderio.valrato.Screens.TICK;
import static com.welderio.valrato.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.gms.auth.api.Auth;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONArray;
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
import backend.BackendServer;

/** The account and author area (WebUserActivity), against stubs/backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+ko-rKR")
public class AccountJobsTest {
    BackendServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        server = Screens.backend();
        app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);
    }

    @After
    public void tearDown() {
        Auth.GoogleSignInApi.signOut(null);
        server.stop();
    }

    SharedPreferences user() {
        return app.getSharedPreferences("user", 0);
    }

    /** A form POST straight to the backend, as another user's app would send it; returns the JSON answer. */
    static JSONObject post(BackendServer server, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.address() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A signed-up user whose login the app has saved, as after an earlier session. */
    JSONObject savedUser(String email, String pw, String name) throws Exception {
        JSONObject d = post(server, "/user/add", "email=" + email + "&pw=" + pw + "&name=" + name).getJSONObject("data");
        user().edit().putLong("USER_ID", d.getLong("uid")).putString("USER_EMAIL", email)
                .putString("USER_PASSWORD", AesCrypto.encrypt(pw)).putString("USER_KEY", d.getString("key")).commit();
        return d;
    }

    Activity open() {
        return Robolectric.buildActivity(WebUserActivity.class, new Intent(app, WebUserActivity.class)).setup().get();
    }

    static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void termsThenTheSignUpFormTakesTheGoogleAccount() throws Exception {
        Activity a = open();
        Screens.tap(a.findViewById(2131297060));
        waitFor(TICK, () -> ((TextView) a.findViewById(2131297081)).getText().toString().startsWith("Terms of use"));
        Screens.tap(a.findViewById(2131296463));
        Screens.tap(a.findViewById(2131296391));
        assertFalse("the terms gate the next step", shown(a, R.id.frame_signup));
        Screens.tap(a.findViewById(2131296462));
        Screens.tap(a.findViewById(2131296391));
        assertTrue(shown(a, R.id.frame_signup));

        Auth.GoogleSignInApi.setAccount("reader@example.com");
        Screens.tap(a.findViewById(2131297004));
        Intent signIn = Shadows.shadowOf(a).getNextStartedActivity();
        Shadows.shadowOf(a).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        assertEquals("reader@example.com", ((TextView) a.findViewById(2131297003)).getText().toString());
    }

    @Test
    public void loginWithEmailAndPasswordOpensTheLibraryAndAWrongPasswordIsRefused() throws Exception {
        post(server, "/user/add", "email=writer@example.com&pw=secret&name=Writer");
        Activity a = open();
        ((TextView) a.findViewById(R.id.txtEmail)).setText("writer@example.com");
        ((TextView) a.findViewById(R.id.txtPassword)).setText("wrong");
        Screens.tap(a.findViewById(2131296351));
        waitFor(TICK, () -> "\ube44\ubc00\ubc88\ud638\uac00 \ud2c0\ub838\uc2b5\ub2c8\ub2e4.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", user().getString("USER_KEY", ""));

        ((TextView) a.findViewById(R.id.txtPassword)).setText("secret");
        Screens.tap(a.findViewById(2131296351));
        waitFor(TICK, () -> shown(a, R.id.frame_library));
        assertEquals("writer@example.com", user().getString("USER_EMAIL", ""));
        assertTrue(user().getString("USER_KEY", "").length() > 0);
    }

    /** The drawer's way in (PATH and roots handed on), logged in with the saved e-mail and password; the user's pen names loaded. */
    WebUserActivity loggedIn() throws Exception {
        if (user().getString("USER_EMAIL", "").isEmpty()) savedUser("writer@example.com", "secret", "Writer");
        boolean named = mine("/list/mybook", "").getJSONArray("names").length() > 0;
        String root = Environment.getExternalStorageDirectory() + "/";
        Intent i = new Intent(app, WebUserActivity.class).putExtra("PATH", root).putExtra("EXT_ROOT", "")
                .putExtra("PATH_ROOT", root).putExtra("ONLY_LOGIN", false);
        WebUserActivity a = Robolectric.buildActivity(WebUserActivity.class, i).setup().get();
        click(a, 2131296351);
        waitFor(TICK, () -> shown(a, R.id.frame_library) && (a.penNames != null || !named));
        return a;
    }

    JSONObject mine(String path, String more) throws Exception {
        return post(server, path, "uid=" + user().getLong("USER_ID", 0) + "&key=" + user().getString("USER_KEY", "") + more)
                .getJSONObject("data");
    }

    static void confirmWithPassword(String pw) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(2131296530)).setText(pw);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void myBooksAreAddedAndDeletedWithThePassword() throws Exception {
        WebUserActivity a = loggedIn();
        click(a, 2131296966);
        waitFor(TICK, () -> shown(a, R.id.frame_book_editor));
        ((TextView) a.findViewById(2131296500)).setText("Moon Story");
        click(a, 2131296367);
        waitFor(TICK, () -> shown(a, R.id.frame_chapter_editor));
        JSONArray list = mine("/list/mybook", "").getJSONArray("list");
        assertEquals(1, list.length());
        assertEquals("Moon Story", list.getJSONObject(0).getString("title"));
        assertEquals(list.getJSONObject(0).getLong("bid"), a.books.get(0).boardId);

        a.onBackPressed();
        a.bookAdapter.getView(0, null, a.bookListView).findViewById(R.id.action_button2).performClick();
        confirmWithPassword("wrong");
        assertEquals("비밀번호가 틀립니다.", ShadowToast.getTextOfLatestToast());
        confirmWithPassword("secret");
        waitFor(TICK, () -> "삭제되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, mine("/list/mybook", "").getJSONArray("list").length());
    }

    @Test
    public void aChapterIsImportedFromAFileAndSaved() throws Exception {
        JSONObject me = savedUser("writer@example.com", "secret", "Writer");
        long bid = post(server, "/book/add", "uid=" + me.getLong("uid") + "&key=" + me.getString("key")
                + "&name=Writer&title=Moon+Story&btype=1").getJSONObject("data").getLong("bid");
        StringBuilder text = new StringBuilder();
        while (text.length() < 2100) text.append("The moon rose over the quiet town.\n");
        File file = new File(Environment.getExternalStorageDirectory(), "chapter1.txt");
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));

        WebUserActivity a = loggedIn();
        waitFor(TICK, () -> a.books.size() == 1);
        a.bookAdapter.getView(0, null, a.bookListView).findViewById(R.id.action_button1).performClick();
        click(a, 2131296978);
        assertTrue(shown(a, R.id.frame_chapter_editor));
        click(a, 2131296980);
        Intent pick = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(2, pick.getIntExtra("FIND_EXTENSION", 0));
        FileSelectActivity picker = Robolectric.buildActivity(FileSelectActivity.class, pick).setup().get();
        waitFor(TICK, () -> picker.entries.stream().anyMatch(e -> e.name.equals("chapter1.txt")));
        int row = 0;
        while (!picker.entries.get(row).name.equals("chapter1.txt")) row++;
        ListView files = picker.findViewById(R.id.folderlist);
        files.performItemClick(null, row, row);
        Shadows.shadowOf(a).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
        EditText content = a.findViewById(2131296503);
        waitFor(TICK, () -> content.length() > 2000);
        assertEquals(text.toString(), content.getText().toString());

        ((TextView) a.findViewById(2131296501)).setText("Moonrise");
        click(a, 2131296368);
        waitFor(TICK, () -> a.posts.size() == 1);
        JSONArray chapters = mine("/list/mychapter", "&bid=" + bid).getJSONArray("list");
        assertEquals(1, chapters.length());
        JSONObject saved = mine("/view/chapter", "&bid=" + bid + "&no=" + a.posts.get(0).postNo);
        assertEquals(text.toString(), saved.getString("content"));
    }

    @Test
    public void aPenNameIsAddedAndDeleted() throws Exception {
        WebUserActivity a = loggedIn();
        click(a, 2131296966);
        waitFor(TICK, () -> shown(a, R.id.frame_book_editor));
        click(a, 2131297052);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(2131296525)).setText("Moonwriter");
        d.findViewById(2131296379).performClick();
        waitFor(TICK, () -> "추가되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Moonwriter", mine("/list/mybook", "").getJSONArray("names").getJSONObject(0).getString("name"));
        assertEquals("Moonwriter", a.penNames[0]);

        d.findViewById(2131296330).performClick();
        waitFor(TICK, () -> a.penNames.length == 1);
        JSONArray names = mine("/list/mybook", "").getJSONArray("names");
        assertEquals(1, names.length());
        assertEquals("Writer", names.getJSONObject(0).getString("name"));
    }

    @Test
    public void aWriterWithoutPenNamesOpensThePenNameManager() throws Exception {
        savedUser("quiet@example.com", "secret", "");
        WebUserActivity a = loggedIn();
        click(a, 2131296966);
        waitFor(TICK, () -> shown(a, R.id.frame_book_editor));
        click(a, 2131297052);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aChapterDraftIsKeptInTheTempFolderWhenTheEditorIsLeft() throws Exception {
        bookWithTwoChapters();
        WebUserActivity a = loggedIn();
        waitFor(TICK, () -> a.books.size() == 1);
        a.bookAdapter.getView(0, null, a.bookListView).findViewById(R.id.action_button1).performClick();
        click(a, 2131296978);
        ((EditText) a.findViewById(2131296503)).setText("A draft to keep.");
        a.onBackPressed();
        assertTrue(shown(a, R.id.frame_library));
        File[] drafts = new File(Environment.getExternalStorageDirectory(), "ValraTo/temp").listFiles();
        assertEquals(1, drafts.length);
        assertEquals("A draft to keep.", new String(Files.readAllBytes(drafts[0].toPath()), StandardCharsets.UTF_8));
    }

    /** A saved user's book with two chapters, added through the backend as the writer's app adds them. */
    long bookWithTwoChapters() throws Exception {
        JSONObject me = savedUser("writer@example.com", "secret", "Writer");
        String auth = "uid=" + me.getLong("uid") + "&key=" + me.getString("key");
        long bid = post(server, "/book/add", auth + "&name=Writer&title=Moon+Story&btype=1").getJSONObject("data").getLong("bid");
        post(server, "/book/chapter/add", auth + "&bid=" + bid + "&ctype=0&title=One&content=First+night.");
        post(server, "/book/chapter/add", auth + "&bid=" + bid + "&ctype=0&title=Two&content=Second+night.");
        return bid;
    }

    void download(WebUserActivity a, boolean oneFile) {
        a.bookAdapter.getView(0, null, a.bookListView).findViewById(R.id.reply_button).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        RadioGroup type = d.findViewById(R.id.folder_type_group);
        type.check(oneFile ? R.id.folder_append : type.getChildAt(1).getId());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void myBookDownloadsAsOneTextFileOrOneFilePerChapter() throws Exception {
        bookWithTwoChapters();
        WebUserActivity a = loggedIn();
        waitFor(TICK, () -> a.books.size() == 1);
        File dir = new File(Environment.getExternalStorageDirectory(), "ValraTo/download");

        download(a, true);
        File one = new File(dir, "Moon Story.txt");
        waitFor(TICK, () -> one.exists() && new String(Files.readAllBytes(one.toPath()), StandardCharsets.UTF_8).contains("Second night."));
        assertEquals("\r\n\r\n1. One\r\n\r\nFirst night.\r\n\r\n2. Two\r\n\r\nSecond night.",
                new String(Files.readAllBytes(one.toPath()), StandardCharsets.UTF_8));

        download(a, false);
        File second = new File(dir, "Moon Story/002_Two.txt");
        waitFor(TICK, second::exists);
        waitFor(TICK, () -> new String(Files.readAllBytes(second.toPath()), StandardCharsets.UTF_8).equals("\uFEFFSecond night."));
        assertTrue(new File(dir, "Moon Story/001_One.txt").exists());
    }

    @Test
    public void aChapterIsPreviewedInTheViewer() throws Exception {
        long bid = bookWithTwoChapters();
        WebUserActivity a = loggedIn();
        waitFor(TICK, () -> a.books.size() == 1);
        a.bookAdapter.getView(0, null, a.bookListView).findViewById(R.id.action_button1).performClick();
        waitFor(TICK, () -> a.posts.size() == 2);
        a.postAdapter.getView(0, null, a.postListView).findViewById(R.id.reply_button).performClick();
        Intent preview = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(WebNovelViewerActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(bid, preview.getLongExtra("BOOK_ID", 0));
        assertEquals(a.posts.get(0).postNo, preview.getIntExtra("CHAPTER_NO", 0));
        assertEquals("", preview.getStringExtra("FROM"));
    }

    @Test
    public void theDrawerHeaderOpensTheLoginScreen() throws Exception {
        TIVFileListActivity list = Robolectric.buildActivity(TIVFileListActivity.class).setup().get();
        waitFor(TICK, () -> user().getLong("USER_ID", 0) > 0 && !list.bookmarkReady);
        list.navigationView.getHeaderView(0).findViewById(R.id.headerLayout).performClick();
        Intent login = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(WebUserActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(false, login.getBooleanExtra("ONLY_LOGIN", true));
        Activity a = Robolectric.buildActivity(WebUserActivity.class, login).setup().get();
        assertTrue(shown(a, R.id.frame_login));
    }

    @Test
    public void theNicknameIsChangedAndAResetIsRequested() throws Exception {
        WebUserActivity a = loggedIn();
        click(a, 2131297045);
        AlertDialog n = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) n.findViewById(2131296525)).setText("Moonie");
        n.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(TICK, () -> "Moonie".equals(ApiClient.getUserName()));
        assertEquals("Moonie", post(server, "/user/login", "email=writer@example.com&pw=secret").getJSONObject("data").getString("name"));

        WebUserActivity.showFrame(a, 0);
        click(a, 2131296999);
        AlertDialog r = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) r.findViewById(2131296504)).setText("nobody@example.com");
        r.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(TICK, () -> "\ud574\ub2f9 \uc774\uba54\uc77c\ub85c \ub4f1\ub85d\ub41c \uc0ac\uc6a9\uc790\uac00 \uc5c6\uc2b5\ub2c8\ub2e4."
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theEarningsPageShowsMyBooks() throws Exception {
        bookWithTwoChapters();
        WebUserActivity a = loggedIn();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(2131296878)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        WebView web = a.findViewById(2131297132);
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        assertEquals(server.address() + "/user/earnings?uid=" + user().getLong("USER_ID", 0), url);
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Moon Story"));
        }
    }

    @Test
    public void myBooksStatisticsSwitchBetweenReadsRecommendationsAndBookmarks() throws Exception {
        bookWithTwoChapters();
        WebUserActivity a = loggedIn();
        waitFor(TICK, () -> a.books.size() == 1);
        Screens.tap(((ViewGroup) ((ViewGroup) a.findViewById(2131296878)).getChildAt(0)).getChildAt(1));
        Screens.tap(a.bookListView.getChildAt(0).findViewById(R.id.action_two));
        assertTrue(shown(a, R.id.graph_panel));
        assertTrue(a.menuMode == 1 && a.progressCalc == a.selectedBook.readStats);
        Screens.tap(a.findViewById(2131297072));
        assertTrue(a.menuMode == 2 && a.progressCalc == a.selectedBook.recomStats);
        Screens.tap(a.findViewById(2131297074));
        assertTrue(a.menuMode == 3 && a.progressCalc == a.selectedBook.bmStats);
    }

    @Test
    public void anUnverifiedUserResendsTheMailAndChangesTheEmail() throws Exception {
        WebUserActivity a = loggedIn();
        click(a, 2131296992);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 0, 0);
        waitFor(TICK, () -> "\ud574\ub2f9 \uc774\uba54\uc77c\ub85c \uc778\uc99d\uba54\uc77c\uc744 \uc804\uc1a1\ud558\uc600\uc2b5\ub2c8\ub2e4."
                .equals(ShadowToast.getTextOfLatestToast()));

        click(a, 2131296992);
        menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 1, 1);
        AlertDialog change = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) change.findViewById(2131296504)).setText("moon@example.com");
        change.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(TICK, () -> "moon@example.com".equals(user().getString("USER_EMAIL", "")));
        assertEquals(1, post(server, "/user/login", "email=moon@example.com&pw=secret").getInt("result"));
    }

    /** A gallery app that picks and crops is installed. */
    void installGallery() {
        // FileProvider keeps the storage roots of the first test's sandbox; each test has its own
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "Crop";
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(pick, gallery);
    }

    /** The gallery app writes its crop where the app asked it to and returns. */
    static void cropped(Activity a, int width, int height) throws Exception {
        Intent crop = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals("true", crop.getStringExtra("crop"));
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "_temp_.png"))) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Shadows.shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void myBookIsEditedWithACroppedCover() throws Exception {
        bookWithTwoChapters();
        WebUserActivity a = loggedIn();
        waitFor(TICK, () -> a.books.size() == 1);
        a.bookAdapter.getView(0, null, a.bookListView).findViewById(R.id.action_three).performClick();
        assertTrue(shown(a, R.id.frame_book_editor));
        EditText title = a.findViewById(2131296500);
        assertEquals("Moon Story", title.getText().toString());

        installGallery();
        click(a, 2131296968);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        cropped(a, 160, 200);

        title.setText("Moon Saga");
        click(a, 2131296367);
        waitFor(TICK, () -> shown(a, R.id.frame_library));
        JSONObject saved = mine("/list/mybook", "").getJSONArray("list").getJSONObject(0);
        assertEquals("Moon Saga", saved.getString("title"));
        try (InputStream in = new URL(saved.getString("cover_path")).openStream()) {
            Bitmap got = BitmapFactory.decodeStream(in);
            assertEquals(160, got.getWidth());
            assertEquals(Color.BLUE, got.getPixel(80, 100));
        }
    }

    @Test
    public void theProfilePhotoAndRegionAreChanged() throws Exception {
        WebUserActivity a = loggedIn();
        installGallery();
        click(a, 2131296690);
        cropped(a, 200, 200);
        ((Spinner) a.findViewById(2131296861)).setSelection(3);
        Object me = ((Map<?, ?>) WebJobsTest.field(server, "users")).get(user().getLong("USER_ID", 0));
        waitFor(TICK, () -> (int) WebJobsTest.field(me, "region") == 3
                && ((String) WebJobsTest.field(me, "path")).startsWith(server.address()));
    }
}
