/*
 * Runs when the reset dialog is confirmed: it reads checkboxes in the BackupActivity layout,
 * clears only the chosen data, then finishes the activity with RESULT_OK. A settings reset clears
 * reader preferences, saved themes, the "common" and "config" preferences and the lock file before
 * runClearAppData is called. Recent, bookmark and home items are removed with SQL DELETE
 * statements through one DbManager, which is opened before the checks and closed at the end.
 */
package app.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.welderio.valrato.BackupActivity;
import com.welderio.valrato.R;
import com.welderio.valrato.ThemeInfo;

import java.io.File;
import android.content.Context;
import android.app.Activity;

public class BackupResetListener implements DialogInterface.OnClickListener {
	public final BackupActivity activity;

	public BackupResetListener(BackupActivity act) {
		activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppCompatActivity ctx = activity;
		if (((CheckBox) ctx.findViewById(R.id.cb_clear_settings)).isChecked()) {
			ReaderSettings.clearPreferences(ctx);
			ThemeInfo.deleteSavedThemes(ctx);

			// Clearing "common" also removes DEVICE_UUID, so AppUtils.getDeviceUuid creates a new
			// id once its in-memory copy is gone.
			SharedPreferences.Editor ed = activity.getSharedPreferences("common", Context.MODE_PRIVATE).edit();
			ed.clear();
			ed.commit();

			SharedPreferences.Editor ed2 = activity.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
			ed2.clear();
			ed2.commit();

			File lockFile = new File(activity.getFilesDir(), "lock.txt");
			// The delete result is ignored, so a missing lock file is not an error.
			lockFile.delete();

			BackupActivity.runClearAppData(activity);
		}

		DbManager db = new DbManager(ctx);
		db.open();

		if (((CheckBox) activity.findViewById(R.id.cb_clear_recent_items)).isChecked()) {
			// The handle is reopened if null, and each DELETE has its own try block, so a failure
			// on one table does not stop the others.
			if (db.db == null)
				db.open();
			try {
				db.db.execSQL("DELETE FROM recentlist");
			} catch (Exception e) {}

			if (db.db == null)
				db.open();
			try {
				db.db.execSQL("DELETE FROM recentlist_cache");
			} catch (Exception e) {}
		}

		if (((CheckBox) activity.findViewById(R.id.cb_clear_bookmark_items)).isChecked()) {
			if (db.db == null)
				db.open();
			try {
				db.db.execSQL("DELETE FROM bookmark");
			} catch (Exception e) {}
		}

		if (((CheckBox) activity.findViewById(R.id.cb_clear_home_items)).isChecked()) {
			// Home items live both in the "home" preferences and in the home table, and both are
			// cleared.
			SharedPreferences.Editor ed3 = activity.getSharedPreferences("home", Context.MODE_PRIVATE).edit();
			ed3.clear();
			ed3.commit();

			if (db.db == null)
				db.open();
			try {
				db.db.execSQL("DELETE FROM home");
			} catch (Exception e) {}
		}

		db.close();

		Intent intent = new Intent();
		// This result is sent whatever boxes were checked, always with RESTART set to true.
		intent.putExtra("RESTART", true);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
}
