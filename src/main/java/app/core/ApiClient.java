package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.SystemClock;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.welderio.valrato.UserData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.billing.Purchase;
import com.welderio.valrato.R;

// Client for the server API; also keeps the signed-in user's data.
public class ApiClient implements RequestListener {
    public static class AppInfo {
        public static int versionCode;
        public static String packageName;
    }
    public static int adVersion;
    // Cached user data.
    public static UserData userData;
    public int apiVersion;
    public Map<Integer, String> apiUrls;
    public Context context;
    public DataCallback listener;
    public String pendingEmail;
    public String pendingPassword;
    public String webKey;

    public ApiClient(Context context, DataCallback callback) {
        int code = 0;

        apiVersion = 0;
        pendingEmail = "";
        pendingPassword = "";
        try {
            code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // ignore exception
        }
        AppInfo.versionCode = code;
        AppInfo.packageName = context.getPackageName();
        this.webKey = "";
        this.context = context;
        // load saved user data
        if (userData == null) {
            userData = new UserData();
            loadUserData(context);
        }
        listener = callback;

        String domain = getServerAddress(context);

        apiUrls = new HashMap<Integer, String>();
        // guest
        apiUrls.put(0, domain + "/guest/add");
        apiUrls.put(1, domain + "/guest/login");
        // user
        apiUrls.put(2, domain + "/user/add");
        apiUrls.put(3, domain + "/user/update");
        apiUrls.put(4, domain + "/user/login");
        apiUrls.put(5, domain + "/user/logout");
        apiUrls.put(7, domain + "/user/terms");
        apiUrls.put(8, domain + "/user/auth");
        apiUrls.put(9, domain + "/user/gcm/reg");
        // books
        apiUrls.put(10, domain + "/book/add");
        apiUrls.put(11, domain + "/book/update");
        apiUrls.put(12, domain + "/book/delete");
        apiUrls.put(13, domain + "/book/chapter/add");
        apiUrls.put(14, domain + "/book/chapter/update");
        apiUrls.put(15, domain + "/book/chapter/delete");
        apiUrls.put(16, domain + "/book/prosecution");
        apiUrls.put(17, domain + "/book/check_add");
        apiUrls.put(20, domain + "/bookmark/add");
        apiUrls.put(21, domain + "/bookmark/delete");
        apiUrls.put(30, domain + "/star/add");
        apiUrls.put(31, domain + "/star/delete");
        apiUrls.put(32, domain + "/recommand/add");
        // lists and views
        apiUrls.put(40, domain + "/list/book");
        apiUrls.put(41, domain + "/list/chapter");
        apiUrls.put(42, domain + "/list/chapter/all");
        apiUrls.put(43, domain + "/list/mybook");
        apiUrls.put(44, domain + "/list/mychapter");
        apiUrls.put(45, domain + "/list/reply");
        apiUrls.put(50, domain + "/view/book");
        apiUrls.put(51, domain + "/view/chapter");
        // statistics
        apiUrls.put(60, domain + "/stat/adclick");
        apiUrls.put(62, domain + "/stat/read");
        apiUrls.put(63, domain + "/stat/usetime");
        apiUrls.put(64, domain + "/stat/myresult");
        apiUrls.put(65, domain + "/user/noadtime");
        // pen name
        apiUrls.put(61, domain + "/book/penname");
        // replies
        apiUrls.put(70, domain + "/reply/add");
        apiUrls.put(71, domain + "/reply/delete");
        apiUrls.put(72, domain + "/reply/update");
        // purchases
        apiUrls.put(91, domain + "/buy/setting");
        apiUrls.put(92, domain + "/buy/confirm");
        apiUrls.put(93, domain + "/buy/payload");
        apiUrls.put(95, domain + "/buy/heart_give");
        apiUrls.put(96, domain + "/buy/reward");
        // password, notices and FAQ
        apiUrls.put(101, domain + "/user/password/new");
        apiUrls.put(102, domain + "/view/notice");
        apiUrls.put(103, domain + "/view/faq");
        apiUrls.put(104, domain + "/view/notice_content");
        apiUrls.put(105, domain + "/view/faq_content");
        // web board
        apiUrls.put(200, domain + "/board/types");
        apiUrls.put(201, domain + "/board/home");
        apiUrls.put(202, domain + "/board/list/board");
        apiUrls.put(211, domain + "/board/add");
        apiUrls.put(212, domain + "/board/update");
        apiUrls.put(213, domain + "/board/delete");
        apiUrls.put(230, domain + "/board/view/board");
        apiUrls.put(250, domain + "/board/heart_give");
        apiUrls.put(251, domain + "/board/prosecution");
        apiUrls.put(270, domain + "/board/reply/add");
        apiUrls.put(271, domain + "/board/reply/delete");
        apiUrls.put(272, domain + "/board/reply/update");
        // earnings
        apiUrls.put(6, domain + "/user/earnings");
        // URLs saved from the server override the defaults
        loadApiUrls(context);
    }

    // Whether slot n hides after its time limit; the limits count only for 2 days after they were received.
    public static boolean isAfterHide(Context context, int n) {
        if (userData == null) {
            userData = new UserData();
            loadUserData(context);
        }
        try {
            if (userData.flags[n]) {
                long t = new Date().getTime() - userData.sessionStart;
                if (t < 172800000L) return true;
            }
        } catch (Exception e) {}
        return false;
    }

    public static String formatTime(Context context, int second) {
        String text = "";

        if (second <= 0)
            return "0" + context.getResources().getString(R.string.hour);

        int t = second / 3600;
        if (t == 1)
            text = "1" + context.getResources().getString(R.string.hour);
        else if (t > 1)
            text = t + context.getResources().getString(R.string.hours);
        int t2 = second % 3600;

        if (t2 > 0) {
            t2 /= 60;
            if (t2 == 1)
                text = text + " 1" + context.getResources().getString(R.string.minute);
            else if (t2 > 1)
                text = text + " " + t2 + context.getResources().getString(R.string.minutes);
            t2 = second % 60;
            if (t2 > 0) {
                if (t2 == 1)
                    text = text + " 1" + context.getResources().getString(R.string.second);
                else if (t2 > 1)
                    text = text + " " + t2 + context.getResources().getString(R.string.seconds);
            }
        }
        return text;
    }

    public static int getTimeLimitMillis(Context context, int n) {
        if (userData == null) {
            userData = new UserData();
            loadUserData(context);
        }
        try {
            if (userData.scores[n] > 0) {
                long t = new Date().getTime() - userData.sessionStart;
                // 2 days
                if (t < 172800000L) return userData.scores[n] * 1000;
            }
        } catch (Exception ignored) {}
        return 0;
    }

    public static String getUserPath() {
        if (userData == null) userData = new UserData();
        return userData.country;
    }

    public static boolean checkLoginExpired(Context context) {
        if (userData == null) {
            userData = new UserData();
            loadUserData(context);
        }

        long millis = System.currentTimeMillis();
        if (millis - userData.expireTime > 172800000L)//2 days
            return true;
        userData.expireTime = System.currentTimeMillis();
        SharedPreferences prefs = context.getSharedPreferences("user", android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("LOGIN_TIME", userData.expireTime);
        editor.commit();
        return false;
    }

    public static boolean isLoggedIn() {
        if (userData == null) userData = new UserData();
        return userData.isActive;
    }

    public static boolean isPremium(Context context) {
        if (userData == null) {
            userData = new UserData();
            loadUserData(context);
        }
        try {
            if (userData.premium) {
                long millis = SystemClock.elapsedRealtime();
                if (millis > userData.lastLogin) {
                    userData.premium = false;
                }
            }
        } catch (Exception pe) {
            // ignore exception
        }
        return userData.premium;
    }

    public static int getProfileImageDrainage(Context context) {
        if (userData == null) {
            userData = new UserData();
            loadUserData(context);
        }
        if (userData.columns < 1 || userData.columns > 4) userData.columns = 1;
        return userData.columns;
    }

    public static int getRewardSecond(Context context) {
        if (userData == null) {
            userData = new UserData();
            loadUserData(context);
        }
        return userData.bonusLevel;
    }

    public static String getServerAddress(Context context) {
        if (userData == null) {
            userData = new UserData();
            loadUserData(context);
        }
        String defaultAddress = "http://203.0.113.10:3000";

        if (userData.sessionKey == null || userData.sessionKey.isEmpty() ||
                userData.sessionKey.equals(defaultAddress) || userData.sessionKey.length() <= 5) {
            return defaultAddress;
        }

        return userData.sessionKey;
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public static boolean isAdFlagBelow1000(Context context) {
        if (userData == null) {
            userData = new UserData();
            loadUserData(context);
        }
        if (checkLoginExpired(context)) return true;

        return userData.level < 1000;
    }

    public static UserData getUserData(Context context) {
        if (userData == null) {
            userData = new UserData();
            loadUserData(context);
        }
        return userData;
    }

    public static String getUserEmail(Context context) {
        if (userData == null) {
            userData = new UserData();
            loadUserData(context);
        }
        return userData.email;
    }

    public static long getUserId(Context context) {
        if (userData == null) {
            userData = new UserData();
            loadUserData(context);
        }
        return userData.registeredTime;
    }

    public static String getUserKey(Context context) {
        if (userData == null) {
            userData = new UserData();
            loadUserData(context);
        }
        return userData.token;
    }

    public static String getUserPassword(Context context) {
        if (userData == null) {
            userData = new UserData();
            loadUserData(context);
        }
        return userData.password;
    }

    public static boolean isAdFlagBelow5000(Context context) {
        if (userData == null) {
            userData = new UserData();
            loadUserData(context);
        }
        if (checkLoginExpired(context)) return true;
        return userData.level < 5000;
    }

    // Loads the saved user data from preferences.
    public static void loadUserData(Context context) {
        try {
            userData.region = (String) android.os.Build.class.getField("SERIAL").get(null);
        } catch (Exception e) {
            // ignore exception
        }
        userData.city = android.os.Build.MODEL;

        SharedPreferences prefs = context.getSharedPreferences("user", android.content.Context.MODE_PRIVATE);
        adVersion = prefs.getInt("AD_VERSION", 0);

        if (adVersion > 0 && !context.getFileStreamPath("serverdata.txt").exists()) {
            adVersion = 0;
        }

        userData.autoLogin = prefs.getBoolean("AUTO_LOGIN", true);
        userData.registeredTime = prefs.getLong("USER_ID", 0);
        userData.email = prefs.getString("USER_EMAIL", "");
        userData.level = prefs.getInt("USER_AF", 0);
        userData.expireTime = prefs.getLong("LOGIN_TIME", 0);
        userData.photoPath = prefs.getString("PACKAGE_NAME", "");
        userData.premium = prefs.getBoolean("PREMIUM", false);
        userData.lastLogin = prefs.getLong("PREMIUM_LIMIT_TIME", 0);
        userData.sessionKey = prefs.getString("SERVER_ADDRESS", "http://203.0.113.10:3000");
        userData.bonusLevel = prefs.getInt("REWARD_SECOND", 0);
        userData.extraCount = prefs.getInt("REWARD_REPEAT_TIME", 0);
        userData.memoText = prefs.getString("AD_MSG", "");
        userData.sessionStart = prefs.getLong("TIME_LIMIT_DATE", 0);
        for (int i = 0; i < 3; i++) {
            userData.scores[i] = prefs.getInt("TIME_LIMIT" + (i + 1), 0);
            userData.flags[i] = prefs.getBoolean("AFTER_HIDE" + (i + 1), false);
        }
        // the password is stored encrypted
        String pass = prefs.getString("USER_PASSWORD", "");
        if (pass.length() > 0) {
            pass = AesCrypto.decrypt(pass);
        }
        userData.password = pass;
        userData.token = prefs.getString("USER_KEY", "");
        userData.columns = prefs.getInt("PROFILE_IMAGE_DRAINAGE", 1);
        userData.rows = prefs.getInt("COVER_IMAGE_DRAINAGE", 1);
        userData.dailyLimit = prefs.getInt("NAME_CHANGE_QTY", 10000);
        userData.monthlyLimit = prefs.getInt("BOOK_LIMIT", 50000);
    }

    public String getApiUrl(Context context, int api) {
        if (userData == null) {
            userData = new UserData();
            loadUserData(context);
        }
        String url;

        switch (api) {
            case 51:
                url = apiUrls.get(51);
                break;
            case 101:
                url = apiUrls.get(101);
                break;
            case 6:
                url = apiUrls.get(6) + "?uid=" + userData.registeredTime;
                break;
            case 103:
                url = apiUrls.get(103);
                break;
            case 105:
                url = apiUrls.get(105) + "?id=#FAQ_ID&uid=" + userData.registeredTime + "&language=ko";
                break;
            case 102:
                url = apiUrls.get(102) + "?uid=" + userData.registeredTime + "&language=ko";
                break;
            case 104:
                url = apiUrls.get(104) + "?id=#NOTICE_ID&uid=" + userData.registeredTime + "&language=ko";
                break;
            case 230:
                url = apiUrls.get(230) + "?uid=" + userData.registeredTime + "&key=" + userData.token;
                break;
            case 202:
                url = apiUrls.get(202) + "?uid=" + userData.registeredTime;
                break;
            case 201:
                url = apiUrls.get(201) + "?uid=" + userData.registeredTime;
                break;
            default:
                url = "";
                break;
        }
        return url;
    }

    public static boolean isAdFlagBelow2000(Context context) {
        if (userData == null) {
            userData = new UserData();
            loadUserData(context);
        }
        if (checkLoginExpired(context)) return true;
        return userData.level < 2000;
    }

    public static int getNameChangeQty(Context context) {
        if (userData == null) {
            userData = new UserData();
            loadUserData(context);
        }
        return userData.dailyLimit;
    }

    public static void setPremiumGmail(Context context, String gmail) {
        if (userData == null) {
            userData = new UserData();
            loadUserData(context);
        }
        userData.profilePath = gmail;
    }

    public static String getUserName() {
        if (userData == null) userData = new UserData();
        return userData.userName;
    }

    public static int getHeartCount() {
        if (userData == null) userData = new UserData();
        return userData.loginCount;
    }

    public static int getUserLevel() {
        if (userData == null) userData = new UserData();
        return userData.gender;
    }

    public static void setHeartCount(int count) {
        if (userData == null) userData = new UserData();
        userData.loginCount = count;
    }

    public static int getCoverImageDrainage(Context context) {
        if (userData == null) {
            userData = new UserData();
            loadUserData(context);
        }
        if (userData.rows < 1 || userData.rows > 4) userData.rows = 1;
        return userData.rows;
    }

    // Returns the saved Firebase id; registers the current one with the server when it has changed.
    public static String getFirebaseId(final Context context) {
        String saved = context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("FIREBASE_ID", "");
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object result) {
                com.google.firebase.iid.InstanceIdResult instanceIdResult = (com.google.firebase.iid.InstanceIdResult) result;
                try {
                    String id = instanceIdResult.getToken();
                    if (!id.equals(context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("FIREBASE_ID", ""))) {
                        new ApiClient(context, null).requestGcmRegistration(context, id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return saved;
    }

    // Turns premium on or off; when on, extends the running premium time or starts a new one.
    public static void setPremium(Context context, boolean premium, long durationMillis) {
        if (userData == null) {
            userData = new UserData();
            loadUserData(context);
        }
        try {
            userData.premium = premium;
            if (userData.premium) {
                if (userData.lastLogin > SystemClock.elapsedRealtime()) {
                    userData.lastLogin += durationMillis;
                } else {
                    userData.lastLogin = SystemClock.elapsedRealtime() + durationMillis;
                }
            }
            SharedPreferences.Editor editor = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
            editor.putBoolean("PREMIUM", userData.premium);
            editor.putLong("PREMIUM_LIMIT_TIME", userData.lastLogin);
            editor.commit();
        } catch (Exception e) {}
    }

    public static int getBookLimit(Context context) {
        if (userData == null) {
            userData = new UserData();
            loadUserData(context);
        }
        return userData.monthlyLimit;
    }

    public void requestPasswordReset(String email) {
        ApiRequest request = new ApiRequest(101, context, this);
        request.addParam("email", email);
        request.method = "POST";
        request.setUrl(apiUrls.get(101));
        request.execute();
    }

    public final void requestGuestLogin() {
        ApiRequest request = new ApiRequest(1, context, this);
        request.addTextParam("uid", "" + userData.registeredTime);
        request.addTextParam("gcm_id", getFirebaseId(context));
        request.addParam("api_version", apiVersion);
        request.addParam("ad_version", adVersion);
        request.addParam("gmail", "");
        request.addTextParam("language", "" + Locale.getDefault().getLanguage());
        request.addTextParam("phone_model", userData.city);
        request.addTextParam("phone_serial", AppUtils.getDeviceUuid(context));
        request.method = "POST";
        request.setUrl(apiUrls.get(1));
        request.execute();
    }

    public void requestChapterView(long bookId, int chapterNo) {
        ApiRequest request = new ApiRequest(51, context, this);
        request.addParam("uid", userData.registeredTime);
        request.addTextParam("key", userData.token);
        request.addParam("bid", bookId);
        request.addParam("no", chapterNo);
        request.method = "POST";
        request.setUrl(apiUrls.get(51));
        request.execute();
    }

    // Adds a guest, logs a guest in or logs a user in; returns true for a user login.
    public boolean startLogin(Context context, boolean noAdd) {
        this.context = context;
        loadUserData(context);
        if (userData != null) userData.isActive = false;

        if (userData.registeredTime == 0) {
            ApiRequest request = new ApiRequest(0, this.context, this);
            request.addTextParam("phone_type", "0");
            request.addTextParam("phone_model", userData.city);
            request.addTextParam("phone_serial", AppUtils.getDeviceUuid(context));
            request.addTextParam("gcm_id", getFirebaseId(context));
            request.addParam("api_version", apiVersion);
            request.addParam("ad_version", adVersion);
            request.addParam("gmail", "");
            request.addTextParam("language", "" + Locale.getDefault().getLanguage());
            request.addTextParam("not_add", noAdd ? "10" : "0");
            request.method = "POST";
            request.setUrl(apiUrls.get(0));
            request.execute();
            return false;
        } else if (userData.email.isEmpty()) {
            requestGuestLogin();
            return false;
        }

        requestUserLogin(userData.email, userData.password);
        return true;
    }

    public void requestMyChapterList(long bookId) {
        ApiRequest request = new ApiRequest(44, context, this);
        request.addParam("bid", bookId);
        request.method = "GET";
        request.setUrl(apiUrls.get(44));
        request.execute();
    }

    public void requestTerms() {
        ApiRequest request = new ApiRequest(7, context, this);
        request.method = "GET";
        request.setUrl(apiUrls.get(7));
        request.execute();
    }

    public void requestRecommend(long bookId, int no) {
        ApiRequest request = new ApiRequest(32, context, this);
        request.addParam("uid", userData.registeredTime);
        request.addTextParam("key", userData.token);
        request.addParam("bid", bookId);
        request.addParam("no", no);
        request.method = "POST";
        request.setUrl(apiUrls.get(32));
        request.execute();
    }

    public void requestBuySetting(String gmail) {
        ApiRequest request = new ApiRequest(91, context, this);
        request.addParam("uid", userData.registeredTime);
        request.addTextParam("key", userData.token);
        request.addParam("gmail", gmail);
        request.method = "POST";
        request.setUrl(apiUrls.get(91));
        request.execute();
    }

    public void requestUserLogin(String email, String password) {
        ApiRequest request = new ApiRequest(4, context, this);
        pendingEmail = email;
        pendingPassword = password;
        request.addParam("email", email);
        request.addParam("pw", password);
        request.addTextParam("phone_type", "0");
        request.addTextParam("phone_model", userData.city);
        request.addTextParam("phone_serial", AppUtils.getDeviceUuid(context));
        request.addTextParam("gcm_id", getFirebaseId(context));
        request.addParam("api_version", apiVersion);
        request.addParam("ad_version", adVersion);
        request.addParam("gmail", "");
        request.addTextParam("language", "" + Locale.getDefault().getLanguage());
        request.method = "POST";
        request.setUrl(apiUrls.get(4));
        request.execute();
    }

    // Handles the answer to user add and user login.
    public final void handleUserResponse(int apiType, int respCode, String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        int result = json.getInt("result");
        String msg;

        if (result != 1) {
            msg = "USER ADD RESULT = " + result;
            if (listener != null)
                listener.onCompleted(apiType, respCode, result, body);
            return;
        }
        JSONObject data = json.getJSONObject("data");
        userData.isActive = true;
        userData.email = pendingEmail;
        userData.password = pendingPassword;
        userData.registeredTime = data.getLong("uid");
        userData.weight = data.getInt("app_version");
        userData.points = data.getInt("notice_no");

        int adv = data.getInt("ad_version");
        userData.memo = data.getString("ad_data");

        if (adv > adVersion) {
            adVersion = adv;
        }
        userData.gender = data.getInt("ulevel");

        String af = data.getString("ad_flag");
        af = AesCrypto.decrypt(af);
        userData.level = 0;
        try {
            userData.level = Integer.parseInt(af);
        } catch (Exception pe) {
            // ignore exception
        }
        try {
            userData.synced = data.getInt("used_buy") > 0;
        } catch (Exception pe) {
            // ignore exception
        }

        userData.userName = data.getString("name");
        userData.age = data.getInt("sex");
        userData.birthYear = data.getInt("birth_year");
        userData.notify = data.getInt("adult") > 0;
        userData.height = data.getInt("region");
        userData.token = data.getString("key");
        userData.country = data.getString("path");
        userData.photoPath = data.getString("package_name");
        userData.expireTime = System.currentTimeMillis();
        try {
            userData.loginCount = data.getInt("heart");
            userData.premium = data.getInt("premium") > 0;
            userData.profilePath = data.getString("premium_gmail");
            long millis = SystemClock.elapsedRealtime();
            millis += data.getLong("premium_limit_time");
            userData.lastLogin = millis;
        } catch (Exception pe) {
            // ignore exception
        }
        try {
            userData.sessionKey = data.getString("server_address");
        } catch (Exception pe) {
            // ignore exception
        }
        try {
            userData.dailyLimit = data.getInt("name_change_qty");
            userData.monthlyLimit = data.getInt("book_limit");
            userData.columns = data.getInt("profile_image_drainage");
            userData.rows = data.getInt("cover_image_drainage");
            this.webKey = data.getString("web_key");
        } catch (Exception pe) {
            // ignore exception
        }
        try {
            userData.sessionStart = new Date().getTime();
            userData.scores[0] = data.getInt("time_limit1");
            userData.scores[1] = data.getInt("time_limit2");
            userData.scores[2] = data.getInt("time_limit3");
            userData.flags[0] = data.getBoolean("after_hide1");
            userData.flags[1] = data.getBoolean("after_hide2");
            userData.flags[2] = data.getBoolean("after_hide3");
        } catch (Exception pe) {
            userData.scores[0] = 0;
            userData.scores[1] = 0;
            userData.scores[2] = 0;
            userData.flags[0] = false;
            userData.flags[1] = false;
            userData.flags[2] = false;
        }
        try {
            userData.bonusLevel = data.getInt("reward_second");
            userData.extraCount = data.getInt("reward_repeat_time");
        } catch (Exception pe) {
            // ignore exception
        }
        userData.memoText = data.getString("ad_msg");

        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("AD_VERSION", adVersion);
        editor.putLong("USER_ID", userData.registeredTime);
        editor.putString("USER_KEY", userData.token);
        editor.putString("USER_EMAIL", userData.email);
        editor.putInt("USER_AF", userData.level);
        editor.putLong("LOGIN_TIME", userData.expireTime);
        editor.putString("PACKAGE_NAME", userData.photoPath);
        editor.putBoolean("PREMIUM", userData.premium);
        editor.putLong("PREMIUM_LIMIT_TIME", userData.lastLogin);
        editor.putString("SERVER_ADDRESS", userData.sessionKey);
        editor.putString("AD_MSG", "" + userData.memoText);
        editor.putInt("PROFILE_IMAGE_DRAINAGE", userData.columns);
        editor.putInt("COVER_IMAGE_DRAINAGE", userData.rows);
        editor.putInt("NAME_CHANGE_QTY", userData.dailyLimit);
        editor.putInt("BOOK_LIMIT", userData.monthlyLimit);
        editor.putInt("REWARD_SECOND", userData.bonusLevel);
        editor.putInt("REWARD_REPEAT_TIME", userData.extraCount);
        editor.putLong("TIME_LIMIT_DATE", userData.sessionStart);
        for (int i = 0; i < 3; i++) {
            editor.putInt("TIME_LIMIT" + (i + 1), userData.scores[i]);
            editor.putBoolean("AFTER_HIDE" + (i + 1), userData.flags[i]);
        }
        String encPass = AesCrypto.encrypt(userData.password);
        editor.putString("USER_PASSWORD", encPass);
        editor.commit();

        saveApiList(data);
        if (listener != null) {
            listener.onCompleted(apiType, respCode, 1, body);
        }
    }

    // Saves the push id and sends it to the server when a user id exists.
    public void requestGcmRegistration(Context activity, String id) {
        if (userData == null) {
            userData = new UserData();
            loadUserData(activity);
        }
        if (id != null) {
            SharedPreferences prefs = activity.getSharedPreferences("user", android.content.Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("FIREBASE_ID", id);
            editor.commit();
        }
        if (userData.registeredTime == 0)
            return;

        ApiRequest request = new ApiRequest(9, this.context, this);
        request.addParam("uid", userData.registeredTime);
        request.addTextParam("gcm_id", id);
        request.method = "POST";
        request.setUrl(apiUrls.get(9));
        request.execute();
    }

    public void requestBookList(String type, int page, boolean all, int btype, int finish, String find) {
        ApiRequest request = new ApiRequest(40, context, this);
        request.addParam("uid", userData.registeredTime);
        request.addTextParam("type", type);
        request.addParam("page", page);
        if (!all) {
            request.addParam("btype", btype);
        }
        if (finish != 0) {
            request.addParam("finish", finish);
        }
        if (find != null) {
            request.addTextParam("find", find);
        }
        request.method = "GET";
        request.setUrl(apiUrls.get(40));
        request.execute();
    }

    public void requestChapterList(long bookId, int page) {
        ApiRequest request = new ApiRequest(41, context, this);
        request.addParam("bid", bookId);
        request.addParam("page", page);
        request.method = "GET";
        request.setUrl(apiUrls.get(41));
        request.execute();
    }

    public void requestAllChapters(long bookId) {
        ApiRequest request = new ApiRequest(42, context, this);
        request.addParam("bid", bookId);
        request.method = "GET";
        request.setUrl(apiUrls.get(42));
        request.execute();
    }

    public void requestReplyList(long bookId, int no, int page) {
        ApiRequest request = new ApiRequest(45, context, this);
        request.addParam("uid", userData.registeredTime);
        request.addTextParam("key", userData.token);
        request.addParam("bid", bookId);
        request.addParam("no", no);
        request.addParam("page", page);
        request.method = "POST";
        request.setUrl(apiUrls.get(45));
        request.execute();
    }

    public void requestReadStat(int readIndex) {
        ApiRequest request = new ApiRequest(62, context, this);
        request.addParam("uid", userData.registeredTime);
        request.addTextParam("key", userData.token);
        request.addParam("read_index", readIndex);
        request.method = "POST";
        request.setUrl(apiUrls.get(62));
        request.execute();
    }

    public void requestUserAdd(Context activity, String email, String password, String name, boolean male, int birthYear, int height, File profileFile) {
        if (userData == null) {
            userData = new UserData();
            loadUserData(activity);
        }
        pendingEmail = email;
        pendingPassword = password;

        ApiRequest request = new ApiRequest(2, context, this);
        request.addParam("email", email);
        request.addParam("pw", password);
        request.addTextParam("name", name);
        request.addParam("sex", male ? 1 : 0);
        request.addParam("birth_year", birthYear);
        request.addParam("region", height);
        request.addTextParam("gcm_id", getFirebaseId(context));
        request.addParam("phone_type", 0);
        request.addTextParam("phone_model", userData.city);
        request.addTextParam("phone_serial", AppUtils.getDeviceUuid(context));
        // id of the guest account being converted
        request.addParam("pre_uid", userData.registeredTime);
        request.addParam("api_version", apiVersion);
        request.addParam("ad_version", adVersion);

        String mounts = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/mounts"));
            String line;
            while ((line = reader.readLine()) != null) {
                mounts += line + "\n";
            }
        } catch (Exception e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioe) {
                    // ignore exception
                }
            }
        }

        request.addTextParam("mount", mounts);
        request.addParam("platform_version", android.os.Build.VERSION.SDK_INT);

        request.addTextParam("ext_storage_dir", "" + Environment.getExternalStorageDirectory());
        request.addTextParam("ext_storage", "" + System.getenv("EXTERNAL_STORAGE"));
        request.addTextParam("sec_storage", "" + System.getenv("SECONDARY_STORAGE"));
        request.addTextParam("language", "" + Locale.getDefault().getLanguage());

        if (profileFile != null) {
            request.addFile("user", profileFile);
        }
        request.method = "POST";
        request.setUrl(apiUrls.get(2));
        request.execute();
    }

    // Updates one account setting, chosen by item.
    public void requestUserUpdate(int item, String password, String newPassword, String name, boolean male, int birthYear, int height, File profileFile, String email) {
        ApiRequest request = new ApiRequest(3, context, this);
        request.addParam("uid", userData.registeredTime);
        request.addTextParam("key", userData.token);
        switch (item) {
            case 1:
                request.addParam("pw", password);
                request.addParam("new_pw", newPassword);
                break;
            case 2:
                request.addTextParam("name", name);
                break;
            case 3:
                request.addParam("sex", male ? 1 : 0);
                break;
            case 4:
                request.addParam("birth_year", birthYear);
                break;
            case 5:
                request.addParam("region", height);
                break;
            case 6:
                request.addFile("user", profileFile);
                break;
            case 7:
                request.addParam("email", email);
                break;
        }

        request.method = "POST";
        request.setUrl(apiUrls.get(3));
        request.execute();
    }

    public void requestChapterAdd(long bookId, int chapterType, String title, boolean adult, boolean finish, String content, String writerNote, boolean useHtml) {
        ApiRequest request = new ApiRequest(13, context, this);
        request.addParam("uid", userData.registeredTime);
        request.addTextParam("key", userData.token);
        request.addParam("bid", bookId);
        request.addParam("ctype", chapterType);
        request.addTextParam("title", title);
        request.addParam("adult", adult ? 1 : 0);
        request.addParam("finish", finish ? 1 : 0);
        request.addTextParam("content", content);
        request.addTextParam("writer_word", writerNote);
        request.addParam("use_html", useHtml ? 1 : 0);
        request.method = "POST";
        request.setUrl(apiUrls.get(13));
        request.execute();
    }

    public void requestPenName(int action, String name) {
        ApiRequest request = new ApiRequest(61, context, this);
        request.addParam("uid", userData.registeredTime);
        request.addTextParam("key", userData.token);
        request.addParam("add", action);
        request.addTextParam("name", name);
        request.method = "POST";
        request.setUrl(apiUrls.get(61));
        request.execute();
    }

    public void requestReward(String token, int amount) {
        ApiRequest request = new ApiRequest(96, context, this);
        request.addParam("uid", userData.registeredTime);
        request.addTextParam("key", userData.token);
        request.addTextParam("type", token);
        request.addParam("amount", amount);
        request.method = "POST";
        request.setUrl(apiUrls.get(96));
        request.execute();
    }

    public void requestReplyAdd(long bookId, int no, int groupNumber, int groupDepth, int groupOrder, long parentId, String parentName, String content) {
        ApiRequest request = new ApiRequest(70, context, this);
        request.addParam("uid", userData.registeredTime);
        request.addTextParam("key", userData.token);
        request.addParam("bid", bookId);
        request.addParam("no", no);
        request.addParam("group_number", groupNumber);
        request.addParam("group_depth", groupDepth);
        request.addParam("group_order", groupOrder);
        request.addParam("parent_id", parentId);
        request.addTextParam("parent_name", parentName);
        request.addTextParam("content", content);
        request.addParam("page", 1);
        request.method = "POST";
        request.setUrl(apiUrls.get(70));
        request.execute();
    }

    public void requestWebBoardReplyAdd(long boardId, int groupNumber, int groupDepth, int groupOrder, long parentId, String parentName, String content) {
        ApiRequest request = new ApiRequest(270, context, this);
        request.addParam("uid", userData.registeredTime);
        request.addTextParam("key", userData.token);
        request.addParam("bid", boardId);
        request.addParam("group_number", groupNumber);
        request.addParam("group_depth", groupDepth);
        request.addParam("group_order", groupOrder);
        request.addParam("parent_id", parentId);
        request.addTextParam("parent_name", parentName);
        request.addTextParam("content", content);
        request.method = "POST";
        request.setUrl(apiUrls.get(270));
        request.execute();
    }

    public void requestBoardTypes() {
        ApiRequest request = new ApiRequest(200, context, this);
        request.addParam("uid", userData.registeredTime);
        request.addTextParam("key", userData.token);
        request.method = "POST";
        request.setUrl(apiUrls.get(200));
        request.execute();
    }

    public void requestBuyConfirm(int productType, String gmail, String robux, Purchase event) {
        ApiRequest request = new ApiRequest(92, context, this);
        request.addParam("uid", userData.registeredTime);
        request.addTextParam("key", userData.token);
        request.addParam("mode", productType);
        request.addTextParam("item", gmail);
        request.addParam("gmail", robux);
        request.addTextParam("order_id", event.orderId);
        request.addTextParam("payload", event.developerPayload);
        request.addParam("purchase_time", event.purchaseTime);
        request.addTextParam("item_type", event.itemType);
        request.addTextParam("signature", event.signature);
        request.addTextParam("original_json", event.originalJson);
        request.method = "POST";
        request.setUrl(apiUrls.get(92));
        request.execute();
    }

    public void requestBuyPayload(String item) {
        ApiRequest request = new ApiRequest(93, context, this);
        request.addParam("uid", userData.registeredTime);
        request.addTextParam("key", userData.token);
        request.addTextParam("item", item);
        request.method = "POST";
        request.setUrl(apiUrls.get(93));
        request.execute();
    }

    // Routes a finished request to its handler; failures are reported with result -1.
    public void handleResponse(ApiRequest request, int apiType, int respCode, String body, String error) {
        String str = apiType + ", " + respCode + " : " + body;
        try {
            if (body == null || respCode != 200) {
                if (listener != null) {
                    listener.onCompleted(apiType, respCode, -1, null);
                }
                return;
            }
            if (apiType == 0 || apiType == 1) {
                handleGuestResponse(apiType, respCode, body);
                return;
            }
            if (apiType == 2 || apiType == 4) {
                handleUserResponse(apiType, respCode, body);
                return;
            }
            if (apiType == 3) {
                handleUserUpdateResponse(request, apiType, respCode, body);
                return;
            }
            if (listener != null) {
                listener.onCompleted(apiType, respCode, -1, body);
            }
        } catch (Exception e) {
            e.getMessage();
            if (listener != null) {
                listener.onCompleted(apiType, respCode, -1, null);
            }
        }
    }

    // Stores the server's API URL list when its version differs, then reloads the URLs.
    public final void saveApiList(JSONObject data) {
        int version = -1;
        SharedPreferences.Editor editor = null;
        try {
            version = data.getInt("api_version");
            if (version != apiVersion) {
                SharedPreferences prefs = context.getSharedPreferences("api", android.content.Context.MODE_PRIVATE);
                editor = prefs.edit();
                editor.clear();
                editor.putInt("API_VERSION", version);
                JSONArray arr = data.getJSONArray("api_list");
                int count = arr.length();
                for (int i = 0; i < count; i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    editor.putString(obj.getString("name"), obj.getString("url"));
                }
            }
        } catch (Exception e) {
        }
        if (editor != null) {
            editor.commit();
            loadApiUrls(context);
        }
    }

    // Handles the answer to guest add and guest login.
    public final void handleGuestResponse(int apiType, int respCode, String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        int result = json.getInt("result");
        String msg;
        if (result != 1) {
            msg = "GUEST ADD RESULT = " + result;
            return;
        }
        boolean updated = false;
        JSONObject data = json.getJSONObject("data");
        userData.isActive = true;
        userData.registeredTime = data.getLong("uid");
        userData.weight = data.getInt("app_version");
        userData.points = data.getInt("notice_no");

        int adv = data.getInt("ad_version");
        userData.memo = data.getString("ad_data");
        if (adv > adVersion) {
            adVersion = adv;
        }

        userData.photoPath = data.getString("package_name");
        try {
            userData.sessionKey = data.getString("server_address");
        } catch (Exception pe) {
            // ignore exception
        }
        try {
            String af = data.getString("ad_flag");
            af = AesCrypto.decrypt(af);
            userData.level = Integer.parseInt(af);
            updated = true;
        } catch (Exception pe) {
            // ignore exception
        }

        userData.expireTime = System.currentTimeMillis();
        try {
            userData.premium = data.getInt("premium") > 0;
            long millis = SystemClock.elapsedRealtime();
            millis += data.getLong("premium_limit_time");
            userData.lastLogin = millis;
        } catch (Exception pe) {
            // ignore exception
        }
        try {
            userData.sessionStart = new Date().getTime();
            userData.scores[0] = data.getInt("time_limit1");
            userData.scores[1] = data.getInt("time_limit2");
            userData.scores[2] = data.getInt("time_limit3");
            userData.flags[0] = data.getBoolean("after_hide1");
            userData.flags[1] = data.getBoolean("after_hide2");
            userData.flags[2] = data.getBoolean("after_hide3");
        } catch (Exception pe) {
            userData.scores[0] = 0;
            userData.scores[1] = 0;
            userData.scores[2] = 0;
            userData.flags[0] = false;
            userData.flags[1] = false;
            userData.flags[2] = false;
        }
        try {
            userData.bonusLevel = data.getInt("reward_second");
            userData.extraCount = data.getInt("reward_repeat_time");
        } catch (Exception pe) {
            // ignore exception
        }
        userData.memoText = data.getString("ad_msg");

        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("USER_ID", userData.registeredTime);
        editor.putInt("AD_VERSION", adVersion);
        editor.putString("PACKAGE_NAME", userData.photoPath);
        editor.putString("SERVER_ADDRESS", userData.sessionKey);
        editor.putString("AD_MSG", "" + userData.memoText);
        editor.putBoolean("PREMIUM", userData.premium);
        editor.putLong("PREMIUM_LIMIT_TIME", userData.lastLogin);
        editor.putInt("REWARD_SECOND", userData.bonusLevel);
        editor.putInt("REWARD_REPEAT_TIME", userData.extraCount);

        if (updated) editor.putInt("USER_AF", userData.level);

        editor.putLong("LOGIN_TIME", userData.expireTime);
        editor.putLong("TIME_LIMIT_DATE", userData.sessionStart);
        for (int i = 0; i < 3; i++) {
            editor.putInt("TIME_LIMIT" + (i + 1), userData.scores[i]);
            editor.putBoolean("AFTER_HIDE" + (i + 1), userData.flags[i]);
        }
        editor.commit();

        saveApiList(data);
        if (listener != null)
            listener.onCompleted(apiType, respCode, 1, userData);
    }

    // Handles the answer to a user update; the changed value is taken from the sent request.
    public final void handleUserUpdateResponse(ApiRequest request, int apiType, int respCode, String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        int result = json.getInt("result");
        String msg;

        if (result != 1) {
            msg = "USER ADD RESULT = " + result;
            if (listener != null)
                listener.onCompleted(apiType, respCode, result, body);
            return;
        }
        JSONObject data = json.getJSONObject("data");
        int updateType = data.getInt("type");
        String value;

        switch (updateType) {
            case 1:
                value = request.getParam("new_pw");
                if (value != null) {
                    userData.password = value;
                    SharedPreferences prefs = getPreferences(context);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("USER_PASSWORD", AesCrypto.encrypt(userData.password));
                    editor.commit();
                }
                break;
            case 2:
                value = request.getParam("name");
                if (value != null)
                    userData.userName = value;
                break;
            case 3:
                value = request.getParam("sex");
                if (value != null)
                    userData.age = Integer.parseInt(value);
                break;
            case 4:
                value = request.getParam("birth_year");
                if (value != null)
                    userData.birthYear = Integer.parseInt(value);
                break;
            case 5:
                value = request.getParam("region");
                if (value != null)
                    userData.height = Integer.parseInt(value);
                break;
            case 6:
                if (userData != null) userData.country = data.getString("user_path");
                break;
            case 7:
                if (userData != null) {
                    userData.gender = data.getInt("ulevel");
                    userData.email = data.getString("email");
                    SharedPreferences prefs = getPreferences(context);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("USER_EMAIL", userData.email);
                    editor.commit();
                }
                break;
        }
        if (listener != null)
            listener.onCompleted(apiType, respCode, 1, body);
    }

    // Replaces default URLs with the ones saved from the server.
    public final void loadApiUrls(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("api", android.content.Context.MODE_PRIVATE);
        apiVersion = prefs.getInt("API_VERSION", 0);
        String value;
        if (apiVersion != 0) {
            value = prefs.getString("API_GUEST_ADD", "");
            if (value.length() > 10) {
                apiUrls.remove(0);
                apiUrls.put(0, value);
            }
            value = prefs.getString("API_GUEST_LOGIN", "");
            if (value.length() > 10) {
                apiUrls.remove(1);
                apiUrls.put(1, value);
            }
            value = prefs.getString("API_USER_ADD", "");
            if (value.length() > 10) {
                apiUrls.remove(2);
                apiUrls.put(2, value);
            }
            value = prefs.getString("API_USER_UPDATE", "");
            if (value.length() > 10) {
                apiUrls.remove(3);
                apiUrls.put(3, value);
            }
            value = prefs.getString("API_USER_LOGIN", "");
            if (value.length() > 10) {
                apiUrls.remove(4);
                apiUrls.put(4, value);
            }
            value = prefs.getString("API_USER_LOGOUT", "");
            if (value.length() > 10) {
                apiUrls.remove(5);
                apiUrls.put(5, value);
            }
            value = prefs.getString("API_USER_TERMS", "");
            if (value.length() > 10) {
                apiUrls.remove(7);
                apiUrls.put(7, value);
            }
            value = prefs.getString("API_USER_EMAIL_AUTH", "");
            if (value.length() > 10) {
                apiUrls.remove(8);
                apiUrls.put(8, value);
            }
            value = prefs.getString("API_USER_GCM_REG", "");
            if (value.length() > 10) {
                apiUrls.remove(9);
                apiUrls.put(9, value);
            }
            value = prefs.getString("API_BOOK_ADD", "");
            if (value.length() > 10) {
                apiUrls.remove(10);
                apiUrls.put(10, value);
            }
            value = prefs.getString("API_CHECK_BOOK_ADD", "");
            if (value.length() > 10) {
                apiUrls.remove(17);
                apiUrls.put(17, value);
            }
            value = prefs.getString("API_BOOK_UPDATE", "");
            if (value.length() > 10) {
                apiUrls.remove(11);
                apiUrls.put(11, value);
            }
            value = prefs.getString("API_BOOK_DELETE", "");
            if (value.length() > 10) {
                apiUrls.remove(12);
                apiUrls.put(12, value);
            }
            value = prefs.getString("API_CHAPTER_ADD", "");
            if (value.length() > 10) {
                apiUrls.remove(13);
                apiUrls.put(13, value);
            }
            value = prefs.getString("API_CHAPTER_UPDATE", "");
            if (value.length() > 10) {
                apiUrls.remove(14);
                apiUrls.put(14, value);
            }
            value = prefs.getString("API_CHAPTER_DELETE", "");
            if (value.length() > 10) {
                apiUrls.remove(15);
                apiUrls.put(15, value);
            }
            value = prefs.getString("API_PROSECUTION", "");
            if (value.length() > 10) {
                apiUrls.remove(16);
                apiUrls.put(16, value);
            }
            value = prefs.getString("API_BOOKMARK_ADD", "");
            if (value.length() > 10) {
                apiUrls.remove(20);
                apiUrls.put(20, value);
            }
            value = prefs.getString("API_BOOKMARK_DELETE", "");
            if (value.length() > 10) {
                apiUrls.remove(21);
                apiUrls.put(21, value);
            }
            value = prefs.getString("API_STAR_ADD", "");
            if (value.length() > 10) {
                apiUrls.remove(30);
                apiUrls.put(30, value);
            }
            value = prefs.getString("API_STAR_DELETE", "");
            if (value.length() > 10) {
                apiUrls.remove(31);
                apiUrls.put(31, value);
            }
            value = prefs.getString("API_RECOMMAND_ADD", "");
            if (value.length() > 10) {
                apiUrls.remove(32);
                apiUrls.put(32, value);
            }
            value = prefs.getString("API_LIST_BOOK", "");
            if (value.length() > 10) {
                apiUrls.remove(40);
                apiUrls.put(40, value);
            }
            value = prefs.getString("API_LIST_CHAPTER", "");
            if (value.length() > 10) {
                apiUrls.remove(41);
                apiUrls.put(41, value);
            }
            value = prefs.getString("API_LIST_CHAPTER_ALL", "");
            if (value.length() > 10) {
                apiUrls.remove(42);
                apiUrls.put(42, value);
            }
            value = prefs.getString("API_LIST_MYBOOK", "");
            if (value.length() > 10) {
                apiUrls.remove(43);
                apiUrls.put(43, value);
            }
            value = prefs.getString("API_LIST_MYCHAPTER", "");
            if (value.length() > 10) {
                apiUrls.remove(44);
                apiUrls.put(44, value);
            }
            value = prefs.getString("API_LIST_REPLY", "");
            if (value.length() > 10) {
                apiUrls.remove(45);
                apiUrls.put(45, value);
            }
            value = prefs.getString("API_VIEW_BOOK", "");
            if (value.length() > 10) {
                apiUrls.remove(50);
                apiUrls.put(50, value);
            }
            value = prefs.getString("API_VIEW_CHAPTER", "");
            if (value.length() > 10) {
                apiUrls.remove(51);
                apiUrls.put(51, value);
            }
            value = prefs.getString("API_STAT_ADCLICK", "");
            if (value.length() > 10) {
                apiUrls.remove(60);
                apiUrls.put(60, value);
            }
            value = prefs.getString("API_PEN_NAME", "");
            if (value.length() > 10) {
                apiUrls.remove(61);
                apiUrls.put(61, value);
            }
            value = prefs.getString("API_STAT_USETIME", "");
            if (value.length() > 10) {
                apiUrls.remove(63);
                apiUrls.put(63, value);
            }
            value = prefs.getString("API_STAT_MY_MESSAGE_RESULT", "");
            if (value.length() > 10) {
                apiUrls.remove(64);
                apiUrls.put(64, value);
            }
            value = prefs.getString("API_CHECK_NO_AD_TIME_LIMIT", "");
            if (value.length() > 10) {
                apiUrls.remove(65);
                apiUrls.put(65, value);
            }
            value = prefs.getString("API_REPLY_ADD", "");
            if (value.length() > 10) {
                apiUrls.remove(70);
                apiUrls.put(70, value);
            }
            value = prefs.getString("API_REPLY_DELETE", "");
            if (value.length() > 10) {
                apiUrls.remove(71);
                apiUrls.put(71, value);
            }
            value = prefs.getString("API_REPLY_UPDATE", "");
            if (value.length() > 10) {
                apiUrls.remove(72);
                apiUrls.put(72, value);
            }

            value = prefs.getString("API_FIND_PASSWORD", "");
            if (value.length() > 10) {
                apiUrls.remove(101);
                apiUrls.put(101, value);
            }
            value = prefs.getString("API_NOTICE", "");
            if (value.length() > 10) {
                apiUrls.remove(102);
                apiUrls.put(102, value);
            }
            value = prefs.getString("API_FAQ", "");
            if (value.length() > 10) {
                apiUrls.remove(103);
                apiUrls.put(103, value);
            }
            value = prefs.getString("API_NOTICE_CONTENT", "");
            if (value.length() > 10) {
                apiUrls.remove(104);
                apiUrls.put(104, value);
            }
            value = prefs.getString("API_FAQ_CONTENT", "");
            if (value.length() > 10) {
                apiUrls.remove(105);
                apiUrls.put(105, value);
            }
            value = prefs.getString("API_USER_EARNINGS", "");
            if (value.length() > 10) {
                apiUrls.remove(6);
                apiUrls.put(6, value);
            }
            value = prefs.getString("API_STAT_READ_BOOK", "");
            if (value.length() > 10) {
                apiUrls.remove(62);
                apiUrls.put(62, value);
            }
            value = prefs.getString("API_BUY_SETTING", "");
            if (value.length() > 10) {
                apiUrls.remove(91);
                apiUrls.put(91, value);
            }
            value = prefs.getString("API_BUY_CONFIRM", "");
            if (value.length() > 10) {
                apiUrls.remove(92);
                apiUrls.put(92, value);
            }
            value = prefs.getString("API_BUY_GET_PAYLOAD", "");
            if (value.length() > 10) {
                apiUrls.remove(93);
                apiUrls.put(93, value);
            }
            value = prefs.getString("API_BUY_HEART_GIVE", "");
            if (value.length() > 10) {
                apiUrls.remove(95);
                apiUrls.put(95, value);
            }
            value = prefs.getString("API_BUY_REWARD", "");
            if (value.length() > 10) {
                apiUrls.remove(96);
                apiUrls.put(96, value);
            }
            value = prefs.getString("API_GET_WEB_BOARD_TYPES", "");
            if (value.length() > 10) {
                apiUrls.remove(200);
                apiUrls.put(200, value);
            }
            value = prefs.getString("API_GET_WEB_BOARD_HOME", "");
            if (value.length() > 10) {
                apiUrls.remove(201);
                apiUrls.put(201, value);
            }
            value = prefs.getString("API_GET_WEB_BOARD_LIST", "");
            if (value.length() > 10) {
                apiUrls.remove(202);
                apiUrls.put(202, value);
            }
            value = prefs.getString("API_WEB_BOARD_ADD", "");
            if (value.length() > 10) {
                apiUrls.remove(211);
                apiUrls.put(211, value);
            }
            value = prefs.getString("API_WEB_BOARD_UPDATE", "");
            if (value.length() > 10) {
                apiUrls.remove(212);
                apiUrls.put(212, value);
            }
            value = prefs.getString("API_WEB_BOARD_DELETE", "");
            if (value.length() > 10) {
                apiUrls.remove(213);
                apiUrls.put(213, value);
            }
            value = prefs.getString("API_WEB_BOARD_VIEW", "");
            if (value.length() > 10) {
                apiUrls.remove(230);
                apiUrls.put(230, value);
            }
            value = prefs.getString("API_WEB_BOARD_HEART_GIVE", "");
            if (value.length() > 10) {
                apiUrls.remove(250);
                apiUrls.put(250, value);
            }
            value = prefs.getString("API_WEB_BOARD_PROSECUTION", "");
            if (value.length() > 10) {
                apiUrls.remove(251);
                apiUrls.put(251, value);
            }
            value = prefs.getString("API_WEB_BOARD_REPLY_ADD", "");
            if (value.length() > 10) {
                apiUrls.remove(270);
                apiUrls.put(270, value);
            }
            value = prefs.getString("API_WEB_BOARD_REPLY_DELETE", "");
            if (value.length() > 10) {
                apiUrls.remove(271);
                apiUrls.put(271, value);
            }
            value = prefs.getString("API_WEB_BOARD_REPLY_UPDATE", "");
            if (value.length() > 10) {
                apiUrls.remove(272);
                apiUrls.put(272, value);
            }
        }
    }
}
