package app.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings migration at start-up, after the app was updated from fromVersion to toVersion. The
 * version that the settings belong to is kept under APP_VERSION in the "common" preferences.
 */
public class VersionMigrator {
    // installed versionCode, looked up once per process
    public static int versionCode = 0;

    public final Context context;
    public int fromVersion;
    public int toVersion;

    public VersionMigrator(Context context) {
        this.context = context;
    }

    public void migrate() {
        SharedPreferences.Editor editor = context.getSharedPreferences("common", Context.MODE_PRIVATE).edit();
        editor.putInt("APP_VERSION", toVersion);
        editor.commit();
    }
}
