package com.welderio.valrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The program's start: the launcher as a phone opens it (the manifest's Application and theme),
 * on storage with a few folders and files, with the backend replacement running on this machine.
 * The user grants the storage permission the start asks for, sees the home view (storage use and
 * the default favourites) and taps Storage A. Prints what the screen shows and writes a PNG of
 * the window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void launcherShowsTheFilesOfStorage() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        new File(root, "Books").mkdirs();
        new File(root, "Comics").mkdirs();
        try (FileWriter w = new FileWriter(new File(root, "hello.txt"))) {
            w.write("Hello, reader.");
        }
        backend.BackendServer server = backend.BackendServer.start(0);
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
                    .putString("SERVER_ADDRESS", server.address()).commit();
            Activity activity = Robolectric.buildActivity(TIVFileListActivity.class).setup().get();
            settle(10);

            // The start-up asks for storage access; the user allows it.
            ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
            assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            settle(30);

            String home = Screens.text(activity);
            System.out.println("== home ==\n" + home);
            System.out.println("== login (user settings) ==\n"
                    + RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).getAll());
            assertTrue(home, home.contains("Storage A") && home.contains(root + "/ValraTo/"));
            assertTrue(new File(root, "ValraTo/.nomedia").exists());

            activity.findViewById(R.id.btn_label_storage_a).performClick();
            settle(20);
            String text = Screens.text(activity);
            System.out.println("== screen ==\n" + text);
            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            new File("target").mkdirs();
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            assertTrue(text, text.contains(root + "/") && text.contains("Books") && text.contains("Comics")
                    && text.contains("hello.txt"));
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper while background work (listing, login) hands its results back. */
    private static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
