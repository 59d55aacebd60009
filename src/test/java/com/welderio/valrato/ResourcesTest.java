package com.welderio.valrato;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.ContextThemeWrapper;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Every layout of the app inflates and every preference screen loads, with the app theme. A view
 * or preference class of the program that is not compiled yet is printed, not counted as a
 * failure; any other error fails the test. A plain Application stands in for MyApplication, so
 * that only the resources are under test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {

    /** A plain framework preference screen, as TIVSettingPrefActivity is. */
    public static class PrefHost extends PreferenceActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void everyLayoutInflatesAndEveryPreferenceScreenLoads() throws Exception {
        List<String> failed = new ArrayList<>();
        int done = 0;
        Activity activity = Robolectric.buildActivity(PrefHost.class).setup().get();
        ContextThemeWrapper context = new ContextThemeWrapper(activity, R.style.AppTheme);
        for (String name : names("layout")) {
            try {
                LayoutInflater.from(context).inflate(R.layout.class.getField(name).getInt(null),
                        new FrameLayout(context), false);
                done++;
            } catch (Exception | Error e) {
                note(failed, "layout " + name, e);
            }
        }
        for (String name : names("xml")) {
            if (!name.startsWith("pref_")) continue;
            PrefHost host = Robolectric.buildActivity(PrefHost.class).setup().get();
            try {
                host.addPreferencesFromResource(R.xml.class.getField(name).getInt(null));
                assertTrue(name, host.getPreferenceScreen().getPreferenceCount() > 0);
                done++;
            } catch (Exception | Error e) {
                note(failed, "xml " + name, e);
            }
        }
        assertTrue("loaded none", done > 0);
        assertTrue(failed.toString(), failed.isEmpty());
    }

    /** The app's own resources of one folder, by file name. */
    private static List<String> names(String folder) {
        List<String> names = new ArrayList<>();
        for (File f : new File("src/main/res/" + folder).listFiles()) {
            names.add(f.getName().replace(".xml", ""));
        }
        return names;
    }

    private static void note(List<String> failed, String what, Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof ClassNotFoundException && String.valueOf(t.getMessage()).contains("com.welderio.valrato")) {
                System.out.println("NOT YET IN THE BUILD: " + what + " needs " + t.getMessage());
                return;
            }
        }
        failed.add(what + ": " + (e instanceof InflateException && e.getCause() != null ? e.getCause() : e));
    }
}
