package lansavan.cd.sdk.log;

import android.app.Activity;
import android.util.Log;

import lansavan.cd.sdk.tools.Tools;

/**
 * Logs through android.util.Log. eTest is the debug log: it logs only while the switch is on, and
 * autoSetSwitch turns the switch on for debug builds.
 */
public class LogCenter {
    private static final String TAG = "UnitySDK";
    private static boolean mSwitch = false;

    public static void autoSetSwitch(Activity activity) {
        mSwitch = Tools.isApkInDebug(activity);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void eTest(String msg) {
        eTest(TAG, msg);
    }

    public static void eTest(String tag, String msg) {
        if (mSwitch) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
