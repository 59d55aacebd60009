/*
 * Static helpers shared across the app: SDK-level checks, runtime and overlay permission requests,
 * multi-window detection, dp-to-pixel conversion, a persisted per-device id and storage-root path
 * checks. The three static fields hold state shared by every caller. deviceUuid and rootPath are
 * computed on first use and reused afterwards. multiWindowActivity, when non-null, takes
 * precedence over the platform multi-window query. isUnderRootPath is built on getRootPath, and
 * requestOverlayPermission is built on canDrawOverlay.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welderio.valrato.R;
import com.samsung.android.sdk.multiwindow.SMultiWindowActivity;

import java.util.UUID;
import java.util.Vector;

public class AppUtils {
	public static String deviceUuid = null;
	public static SMultiWindowActivity multiWindowActivity = null;
	public static String rootPath = null;

	/**
	 * Returns true if SDK version is Lollipop or newer
	 */
	public static boolean isLollipop() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	/**
	 * Returns true if SDK version is Nougat or newer
	 */
	public static boolean isNougat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
	}

	/**
	 * Request permissions if needed.
	 * Returns false if the permission request dialog is shown.
	 */
	public static boolean requestMissingPermissions(AppCompatActivity activity, String[] slist, int requestCode) {
		// Runtime permissions exist only from API 23 (M); below that they are granted at install,
		// so there is nothing to request and true is returned.
		boolean needReq = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
		if (!needReq) return true;

		// Collects only the permissions not yet granted, so the dialog asks just for those; e.g.
		// with {CAMERA, STORAGE} and CAMERA already granted, only STORAGE is requested.
		Vector alist = new Vector();

		for (int i = 0; i < slist.length; i++) {
			if (ContextCompat.checkSelfPermission(activity, slist[i]) != PackageManager.PERMISSION_GRANTED) {
				alist.add(slist[i]);
			}
		}

		if (alist.size() > 0) {
			String[] slist2 = new String[alist.size()];
			for (int i = 0; i < alist.size(); i++)
				slist2[i] = (String) alist.get(i);

			// The answer arrives later through the activity's permission result callback with this
			// requestCode; returning false tells the caller to wait for it.
			ActivityCompat.requestPermissions(activity, slist2, requestCode);
			return false;
		}

		return true;
	}

	/**
	 * Unlike the other version checks, this is true only for API 19 and 20, the KitKat range
	 * before Lollipop.
	 */
	public static boolean isKitKat() {
		boolean ok = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
		if (ok && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			return true;
		return false;
	}

	/**
	 * Returns whether this window is in multi-window mode.
	 */
	public static boolean isInMultiWindow(AppCompatActivity activity) {
		try {
			// The multi-window object is consulted first; when it is set, its answer wins even on
			// Nougat or newer.
			if (multiWindowActivity != null)
				return multiWindowActivity.isMultiWindow();
			if (isNougat() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				return activity.isInMultiWindowMode();
			return false;
		} catch (Exception | Error e) {}
		return false;
	}

	/**
	 * Below API 23 no overlay grant is needed, so true is returned; true is also returned if the
	 * check throws.
	 */
	public static boolean canDrawOverlay(Context ctx) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				boolean isAllowed = Settings.canDrawOverlays(ctx);
				if (!isAllowed)
					return false;
			}
		} catch (Exception e) {}
		return true;
	}

	public static void requestOverlayPermission(Context ctx) {
		boolean needReq = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
		if (!needReq) return;

		boolean isAllowed = canDrawOverlay(ctx);
		if (isAllowed)
			return;

		try {
			// The toast explains the request before the system overlay settings screen for this
			// package is opened; a failure in either step is ignored.
			Toast.makeText(ctx, ctx.getText(R.string.overlay_permission_info), Toast.LENGTH_LONG).show();
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + ctx.getPackageName()));
			ctx.startActivity(intent);
		} catch (Exception e) {}
	}

	/**
	 * Converts dp value to pixel.
	 */
	public static int dpToPx(Context ctx, int dimension)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimension, ctx.getResources().getDisplayMetrics());
	}

	/**
	 * Returns uuid of this device.
	 */
	public static String getDeviceUuid(Context ctx) {
		// The in-memory copy is returned first; otherwise the id stored in the "common"
		// preferences under DEVICE_UUID is used, so it survives restarts until those preferences
		// are cleared.
		if (deviceUuid != null)
			return deviceUuid;

		SharedPreferences pref = ctx.getSharedPreferences("common", Context.MODE_PRIVATE);
		String uuid = pref.getString("DEVICE_UUID", null);
		if (uuid == null) {
			try {
				String android_id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
				// When ANDROID_ID equals this constant it is not used and the serial number is
				// tried instead; otherwise its UTF-8 bytes give a name-based UUID that is the same
				// on every call.
				if (!"9774d56d682e549c".equals(android_id)) {
					byte[] bytes = android_id.getBytes("utf8");
					uuid = UUID.nameUUIDFromBytes(bytes).toString();
				} else {
					String serial = "";
					try {
						// Build.SERIAL is read by reflection; any failure leaves the empty string,
						// which leads to a random UUID below.
						serial = (String) Build.class.getField("SERIAL").get(null);
					} catch (Exception e) {}
					// These placeholder serials fall back to a random UUID, which stays fixed only
					// because it is then stored in preferences.
					if (serial == null || serial.isEmpty() || serial.equals("unknown") || serial.equals("Default0string")
							|| serial.equals("nox") || serial.startsWith("0123456789")) {
						uuid = UUID.randomUUID().toString();
					} else {
						byte[] bytes = serial.getBytes("utf8");
						uuid = UUID.nameUUIDFromBytes(bytes).toString();
					}
				}
			} catch (Exception e) {
				// A null ANDROID_ID throws at getBytes and ends up here, giving a random id.
				uuid = UUID.randomUUID().toString();
			}
			// Dashes are removed, so the stored id is 32 hex characters.
			uuid = uuid.replace("-", "");
			pref.edit().putString("DEVICE_UUID", uuid).commit();
		}

		deviceUuid = uuid;
		return uuid;
	}

	/**
	 * Returns the storage root path, detecting it on first use.
	 */
	public static String getRootPath() {
		if (rootPath == null) {
			StorageInfo stgInfo = new StorageInfo();
			stgInfo.detectStorage();
			// Concatenation means rootPath is no longer null afterwards, so later calls skip
			// storage detection.
			rootPath = "" + stgInfo.getSecondaryPath();
		}
		return rootPath;
	}

	/**
	 * Checks whether the given path is under root path.
	 */
	public static boolean isUnderRootPath(String fullPath) {
		String rootPath = getRootPath();
		if (rootPath == null || rootPath.isEmpty() || fullPath == null || fullPath.isEmpty())
			return false;
		// Example: with root "/mnt/sd", both "/mnt/sd" and "/mnt/sd/a.jpg" match but
		// "/mnt/sdcard/a.jpg" does not.
		try {
			// A string prefix test that requires a path separator after the root path.
			if (fullPath.equals(rootPath) || fullPath.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + "/"))
				return true;
		} catch (Exception e) {}
		return false;
	}
}
