/*
 * Static helpers for device, package, file and JSON work used across the SDK. Most catch their
 * failures and return a neutral value such as "", 0, false or null, while readFile and
 * inputStream2File throw IOException to the caller. The class keeps two pieces of state: mIsDebug,
 * cached by isApkInDebug(Context) and read by the no-argument form, and the user id kept in the
 * "user" SharedPreferences file.
 */
package lansavan.cd.sdk.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import lansavan.cd.sdk.base.OnCallBackListener;
import lansavan.cd.sdk.persistence.SharedPreferencesUtils;

/**
 * Device, app, file and JSON helpers shared by the centers.
 */
public class Tools {
    private static final String kStoragePermission = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String kUserIdKey = "user_id";
    /**
     * Stays null until isApkInDebug runs with a non-null context.
     */
    private static Boolean mIsDebug;

    public static boolean canGetClass(String className) {
        try {
            // forName also initializes the class, running its static initializer; any Throwable,
            // not only ClassNotFoundException, counts as absent.
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean checkApkExist(Context context, String packageName) {
        // Null or empty input gives false without asking the PackageManager.
        if (context == null || packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            // On Android 11 and later, a package hidden by package visibility rules is also
            // reported as not found.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppInstalled(Activity activity, String packageName) {
        return checkApkExist(activity, packageName);
    }

    public static boolean checkPermission(Activity activity, String permission) {
        // A null activity gives false, not an exception.
        return activity != null && ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkStoragePermission(Activity activity) {
        return checkPermission(activity, kStoragePermission);
    }

    public static boolean convertBitmapToFile(Bitmap bitmap, Bitmap.CompressFormat format, String dir, String name) {
        File file = new File(dir, name);
        try (OutputStream os = new FileOutputStream(file)) {
            // Quality is 100, which PNG ignores. An existing file is overwritten, and a missing
            // directory makes the stream fail, giving false.
            return bitmap.compress(format, 100, os);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyFile(String src, String dst) {
        // A missing source throws FileNotFoundException, which is an IOException, so it gives
        // false; an existing dst is overwritten.
        try (InputStream is = new FileInputStream(src)) {
            inputStream2File(new File(dst), is);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The output file is truncated first; inputStream is read to its end but not closed, so the
     * caller keeps ownership of it.
     */
    public static void inputStream2File(File file, InputStream inputStream) throws IOException {
        try (OutputStream os = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = inputStream.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        }
    }

    public static byte[] readFile(File file) throws IOException {
        try (InputStream is = new FileInputStream(file)) {
            // The whole file is held in memory.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    public static String readFile(String path) throws IOException {
        return new String(readFile(new File(path)), StandardCharsets.UTF_8);
    }

    public static boolean write2File(String path, String content) {
        // Null content is refused, but empty content truncates the file to zero bytes.
        if (path == null || path.isEmpty() || content == null) {
            return false;
        }
        try (OutputStream os = new FileOutputStream(path)) {
            os.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void write2FileUTF8(String content, String path) {
        // The arguments are in the reverse order of write2File, and its result is dropped.
        write2File(path, content);
    }

    public static int dp2px(Activity activity, int dp) {
        // The float result is truncated: 50 dp at density 2.75 is 137.5 px, returned as 137.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
    }

    /** Blocking: call it on a worker thread. */
    public static String getGAID(Context context) {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // Any failure yields "", including a call on the main thread, which
            // AdvertisingIdClient rejects.
            return info == null ? "" : info.getId();
        } catch (Exception e) {
            return "";
        }
    }

    public static void requestAdvertisingId(final Activity activity, final OnCallBackListener listener) {
        final Context context = activity.getApplicationContext();
        // The listener runs on the new background thread, not on the UI thread.
        new Thread(() -> listener.onCallBack(getGAID(context))).start();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppVersionName(Activity activity) {
        // Returns the versionName string, through getGameVersionCode.
        return getGameVersionCode(activity);
    }

    public static long getAppVersionCode(Activity activity) {
        PackageInfo info = getPackageInfo(activity);
        // Gives 0 when the package info cannot be read.
        return info == null ? 0 : info.getLongVersionCode();
    }

    public static String getGameVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getGameBuildCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // The int cast keeps the low 32 bits, which hold versionCode; versionCodeMajor in the high
        // bits is dropped.
        return info == null ? 0 : (int) info.getLongVersionCode();
    }

    /** The plugin (SDK) version is the manifest's "vvvvvvvv" meta-data, as GetSDKVersion reads it. */
    public static String getPluginVersion(Context context) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A meta-data value written as a number is stored as a number, so getString gives null
            // and the result is "".
            String version = meta == null ? null : meta.getString("vvvvvvvv");
            return version == null ? "" : version;
        } catch (Exception e) {
            return "";
        }
    }

    /** The plugin version's digits as a number, e.g. "1.2.3" gives 123; 0 without a version. */
    public static int getPluginVersionCode(Context context) {
        // Every non-digit is stripped before parsing, so "1.10.2" gives 1102.
        String digits = getPluginVersion(context).replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** Whole calendar days from the first time to the second, in the device's time zone. */
    public static int getDataGapCount(long startTime, long endTime) {
        // Counts midnights crossed, not 24-hour spans: 23:00 one day to 01:00 the next gives 1,
        // and an end before the start gives a negative count.
        return (int) (dayNumber(endTime) - dayNumber(startTime));
    }

    private static long dayNumber(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // The offsets are those in force at that instant, so daylight saving is applied to each
        // time separately.
        long offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        // floorDiv keeps times before the epoch on the right day instead of rounding toward zero.
        return Math.floorDiv(time + offset, 24L * 60 * 60 * 1000);
    }

    public static String getDeviceId(Context context) {
        // Since Android 8 this value differs per app signing key and per user.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getPhoneMode() {
        return Build.MODEL;
    }

    public static String getSysCountry() {
        // Country of the default locale, not of the SIM or network; "" when the locale has none.
        return Locale.getDefault().getCountry();
    }

    /** SHA-1 of the first signing certificate, as upper-case hex; "" when there is none. */
    public static String getSignature(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // Only the first certificate is hashed.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two upper-case hex digits, for example -1 gives "FF", so the
                // 20-byte digest yields 40 characters.
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getUserId(Context context) {
        // Kept in the "user" preferences file, apart from PersistenceCenter's file; "" when never
        // set.
        return new SharedPreferencesUtils(context, "user").get(kUserIdKey, "");
    }

    public static void setUserId(Activity activity, String userId) {
        new SharedPreferencesUtils(activity, "user").put(kUserIdKey, userId).apply();
    }

    public static boolean isApkInDebug(Context context) {
        if (context == null) {
            // A null context falls back to the cached answer instead of failing.
            return isApkInDebug();
        }
        // Each call with a context refreshes the cache.
        mIsDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return mIsDebug;
    }

    /** The answer of the last isApkInDebug(Context); false before any. */
    public static boolean isApkInDebug() {
        return mIsDebug != null && mIsDebug;
    }

    public static boolean isTablet(Activity activity) {
        // Large and xlarge screen size classes count as tablets; for example, XLARGE (4) is at
        // least LARGE (3).
        return (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Numbers keep their type, everything else becomes a string; null for text that is not a JSON object. */
    public static Bundle jsonString2Bundle(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Bundle bundle = new Bundle();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonObject.get(key);
                // org.json parses whole numbers in int range as Integer, larger ones as Long and
                // decimals as Double, so {"a":1,"b":3000000000,"c":1.5} gives an int, a long and a
                // double.
                if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if (value instanceof Number) {
                    bundle.putDouble(key, ((Number) value).doubleValue());
                } else {
                    // Booleans, nested objects, arrays and JSON null become strings, for example
                    // true becomes "true" and null becomes "null".
                    bundle.putString(key, String.valueOf(value));
                }
            }
            return bundle;
        } catch (Exception e) {
            // Null or malformed text, or a top-level array, ends up here and returns null.
            return null;
        }
    }
}
