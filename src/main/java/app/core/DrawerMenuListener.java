/*
 * Handles taps in the file list screen's navigation drawer. Each tap first closes the drawer. It
 * then opens another screen through an Intent, hands a fixed index to the activity's
 * runMenuAction, or composes a support email with device and account details. Entries that need a
 * URL or web key read them from the activity's bookmarkManager when it exists and fall back
 * otherwise, so they also work before that manager is set. The method has a single exit that
 * returns false.
 */
package app.core;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.MenuItem;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.welderio.valrato.BackupActivity;
import com.welderio.valrato.BuyActivity;
import com.welderio.valrato.R;
import com.welderio.valrato.TIVFileListActivity;
import com.welderio.valrato.TIVVersionInfoActivity;
import com.welderio.valrato.WebActivity;

import java.util.Locale;

public class DrawerMenuListener implements NavigationView.OnNavigationItemSelectedListener {
    public final TIVFileListActivity activity;
    
    public DrawerMenuListener(TIVFileListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The drawer is closed before the switch, so it also closes for an item id that matches no
        // case.
        int itemId = item.getItemId();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawers();
        
        switch (itemId) {
            case R.id.nav_filter_new:
                Intent newIntent = new Intent(activity, WebActivity.class);
                
                // Without a bookmarkManager, a new ApiClient is built just to produce the URL for
                // 103.
                if (activity.bookmarkManager == null) {
                    newIntent.putExtra("URL", new ApiClient(activity, activity).getApiUrl(activity, 103));
                } else {
                    newIntent.putExtra("URL", activity.bookmarkManager.getApiUrl(activity, 103));
                }
                
                // The title is resolved from the current resources at tap time, so it follows the
                // device language.
                newIntent.putExtra("TITLE", activity.getResources().getString(R.string.tty_title));
                activity.startActivity(newIntent);
                break;
                
            // These raw ids must equal the generated ids of their menu items. Each passes its own
            // fixed index to runMenuAction.
            case R.id.nav_clear_history:
                activity.runMenuAction(2);
                break;
                
            case R.id.nav_filter:
                activity.runMenuAction(6);
                break;
                
            case R.id.nav_find:
                activity.runMenuAction(4);
                break;
                
            case R.id.nav_sort:
                activity.runMenuAction(5);
                break;
                
            case R.id.nav_brightness:
                activity.runMenuAction(1);
                break;
                
            case R.id.nav_settings:
                activity.runMenuAction(0);
                break;
                
            case R.id.nav_buy_point:
                Intent buyIntent = new Intent(activity, BuyActivity.class);
                // CALL is fixed to MENU for this entry point into the purchase screen.
                buyIntent.putExtra("CALL", "MENU");
                
                String webKey;
                if (activity.bookmarkManager == null) {
                    // An empty string is sent instead of null, so BUY_KEY is put into the extras
                    // on both branches.
                    webKey = "";
                } else {
                    webKey = activity.bookmarkManager.webKey;
                }
                
                buyIntent.putExtra("BUY_KEY", webKey);
                activity.startActivity(buyIntent);
                break;
                
            case R.id.nav_filter_login:
                TIVFileListActivity.openWebLogin(activity, false);
                break;
                
            case R.id.nav_config_backup:
                Intent backupIntent = new Intent(activity, BackupActivity.class);
                // 4176 is the request code handed back to the activity's onActivityResult when the
                // backup screen returns, so it must match the code checked there.
                activity.startActivityForResult(backupIntent, 4176);
                break;
                
            case R.id.nav_notice:
                TIVFileListActivity.openNotice(activity, -1);
                break;
                
            case R.id.nav_contact:
                Uri contactUri = Uri.parse("mailto:support@mail.example");
                // ACTION_SENDTO with a mailto URI limits the candidate apps to ones that handle
                // email addresses.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, contactUri);
                
                String chooseText;
                String language = Locale.getDefault().getLanguage();
                
                // Only the language part of the default locale is compared, so any Korean locale,
                // whatever its region, gets the Korean subject and chooser title, and every other
                // language gets English.
                if (language.equals(Locale.KOREA.getLanguage())) {
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[ValraTo] 앱을 통한 문의입니다.");
                    chooseText = "사용할 메일앱을 선택하세요";
                } else {
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[ValraTo] Contact is through apps.");
                    chooseText = "Choose Email Client";
                }
                
                StringBuilder emailBody = new StringBuilder();
                // The body starts with the device model and OS release, e.g. lines of the form
                // Model : X and Platform Version : Y.
                emailBody.append("Model : ").append(Build.MODEL).append("\nPlatform Version : ").append(Build.VERSION.RELEASE);
                
                // All three account lines share this try, so if the package lookup throws, none of
                // App Version, Check Key or Check Key2 is added, while the email is still sent
                // with the device lines.
                try {
                    PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                    emailBody.append("\nApp Version : ").append(packageInfo.versionName);

                    // The user id is cast to int and zero-padded to twelve digits, e.g. 42 becomes
                    // key_000000000042.
                    String checkKey = String.format("key_%012d", (int) ApiClient.getUserId(activity));
                    emailBody.append("\nCheck Key : ").append(checkKey);

                    String checkKey2 = ApiClient.getUserKey(activity);
                    emailBody.append("\nCheck Key2 : ").append(checkKey2);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                
                // The separator is appended whether or not the lookup above succeeded.
                emailBody.append("\n-----------------------------------------------\n\n");
                emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody.toString());
                // createChooser makes the system show the chooser titled with chooseText each
                // time, even when a default mail app exists.
                activity.startActivity(Intent.createChooser(emailIntent, chooseText));
                break;
                
            case R.id.nav_config_version:
                Intent versionIntent = new Intent(activity, TIVVersionInfoActivity.class);
                // 4144 is the request code for the version screen's result, distinct from the
                // backup code 4176 so the two results can be told apart.
                activity.startActivityForResult(versionIntent, 4144);
                break;
        }
        
        // Returning false tells NavigationView not to show the tapped item as selected, so no
        // drawer entry stays highlighted.
        return false;
    }
}
