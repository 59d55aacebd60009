/*
 * Shows the Android release, the installed app version and the ID that ApiClient.getFirebaseId
 * returns, then checks the store listing for a newer version on a background task. The task
 * fetches the store's details page for appPackage and pulls out the version string that follows
 * the "Current Version" label. onPostExecute shows that version and reveals the update link only
 * when it differs from currentVersion. The update link returns an UPDATE result and opens the
 * market listing, and onDestroy cancels the task.
 */
package com.welderio.valrato;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import app.core.ApiClient;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class TIVVersionInfoActivity extends BaseActivity {

    public TextView updateButton;
	/**
	 * Package ID used for the store lookup and the market link. It defaults to this app's own
	 * package but may be replaced from stored user data in onCreate.
	 */
	public String appPackage;
	public String currentVersion = null;
    public TextView latestVersionView = null;
    public ViewGroup progressContainer = null;
	public AsyncTask<String, Integer, String> versionCheckTask = null;

    /**
     * Counts taps on the title and goes back to zero each time it reaches six.
     */
    public int easterEggTapCount = 0;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.version_info);
        appPackage = this.getPackageName();

        // User data is created and loaded only if none has been set yet; the loaded object is
        // shared through ApiClient.userData.
        if (ApiClient.userData == null) {
            ApiClient.userData = new UserData();
            ApiClient.loadUserData(this);
        }
        // A photoPath value of at least 10 characters is used as the package ID for the lookup and
        // the market link; a shorter or null value keeps the app's own package.
        String packageName = ApiClient.userData.photoPath;
        if (packageName != null && packageName.length() >= 10) {
            appPackage = packageName;
        }

        TextView androidText = (TextView) findViewById(R.id.android_version);
		TextView appVersionText = (TextView) findViewById(R.id.app_version);
        View closeButton = findViewById(R.id.close);

        TextView caption = (TextView) findViewById(R.id.caption);
        caption.setText(R.string.version_info);

        latestVersionView = (TextView) findViewById(R.id.latest_version);
        progressContainer = (ViewGroup) findViewById(R.id.progress_container);
        updateButton = (TextView) findViewById(R.id.update);

        TextView copy = (TextView) findViewById(R.id.firebase_id);

        // Both link-style labels get an underline over their whole text, and the copy label is
        // then hidden.
        SpannableString content = new SpannableString(updateButton.getText().toString());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        updateButton.setText(content);

        SpannableString otherContent = new SpannableString(copy.getText().toString());
        otherContent.setSpan(new UnderlineSpan(), 0, otherContent.length(), 0);
        copy.setText(otherContent);
        copy.setVisibility(View.GONE);

        TextView firebaseId = (TextView) findViewById(R.id.firebase_id_caption);
        firebaseId.setText(ApiClient.getFirebaseId(this));

        androidText.setText(Build.VERSION.RELEASE + "");
        PackageInfo pInfo;
        try {
            // The installed version name becomes currentVersion, which onPostExecute compares
            // against. If the lookup fails, it stays null and any version found counts as
            // different.
            pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            currentVersion = pInfo.versionName;
            appVersionText.setText(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Stays hidden until the check finds a version different from currentVersion.
        updateButton.setVisibility(View.GONE);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The OK result with UPDATE set to true reaches the calling screen, then the
                // market listing opens and this screen closes.
                Intent intent = new Intent();
                intent.putExtra("UPDATE", true);
                setResult(Activity.RESULT_OK, intent);
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse("market://details?id=" + appPackage));
                startActivity(marketIntent);
                TIVVersionInfoActivity.this.finish();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        versionCheckTask = new AsyncTask<String, Integer, String>() {

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public String doInBackground(String... params) {
                URL url;
                String version = null;
                try {
                    // params[0] is appPackage, passed in by the execute call below.
                    String location = "https://play.google.com/store/apps/details?id=" + params[0];
                    url = new URL(location);
                    InputStream httpStream = url.openStream();
                    BufferedInputStream bis = new BufferedInputStream(httpStream);
                    // The page is read into a 614400-byte array until the stream ends or the array
                    // is full. Anything past that is dropped, and the stream is closed either way.
                    byte[] buf = new byte[614400];
                    int readCount = 0;
                    try {
                    do {
                        int bytesRead = bis.read(buf, readCount, buf.length - readCount);
                        if (bytesRead == -1) {
                            break;
                        }
                        readCount += bytesRead;
                    } while (readCount < buf.length);
                    } finally {
                        bis.close();
                    }
                    String temp = new String(buf, 0, readCount, "UTF-8");
                    String key = "Current Version";
                    // Looks for the label, then for the first ">1" after it. Adding 1 skips the
                    // '>', so the version starts at its leading digit and runs up to the next '<',
                    // then is trimmed. For Current Version</div><span>1.4.2 </span> this gives
                    // 1.4.2. If the label is missing, the search starts at -1, which means from
                    // the beginning. If ">1" is missing, pos is 0 and the version stays null.
                    int pos = temp.indexOf(key);
                    key = ">1";
                    pos = temp.indexOf(key, pos) + 1;
                    if (pos > 0) {
                        int end = temp.indexOf("<", pos);
                        if (end > 0) {
                            version = temp.substring(pos, end);
                            version = version.trim();
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }

                // Any failure returns null, which onPostExecute shows as not found.
                return version;
            }

            @Override
            public void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
            }

            @Override
            public void onPostExecute(String result) {
                System.gc();
                if (result != null) {
                    latestVersionView.setText(result);
                    // The comparison is plain string equality, so any difference, even an older
                    // store version, reveals the update link.
                    if (!result.equals(currentVersion)) {
                        updateButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    latestVersionView.setText("not found");
                }
                // The progress area is replaced by the version text whatever the outcome.
                progressContainer.setVisibility(View.GONE);
                latestVersionView.setVisibility(View.VISIBLE);
                super.onPostExecute(result);
            }
        };

        versionCheckTask.execute(appPackage);

        View title = findViewById(R.id.title);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                easterEggTapCount++;
                // Every sixth tap opens the easter egg screen and starts the count over.
                if (easterEggTapCount >= 6) {
                    easterEggTapCount = 0;
                    Intent intent = new Intent(TIVVersionInfoActivity.this, TIVEasterEggActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling with interruption stops a pending fetch, and AsyncTask then skips
        // onPostExecute, so the destroyed screen's views are not updated.
        versionCheckTask.cancel(true);
    }
}
