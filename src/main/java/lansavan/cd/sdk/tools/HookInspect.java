package lansavan.cd.sdk.tools;

import android.app.Activity;

/**
 * Tells whether a hooking framework (Xposed or Substrate) is present in the process or installed.
 */
public class HookInspect {
    private static final String[] kHookClasses = {"de.robv.android.xposed.XposedBridge", "com.saurik.substrate.MS"};
    private static final String[] kHookPackages = {"de.robv.android.xposed.installer", "com.saurik.substrate"};

    public static boolean isHooked(Activity activity) {
        for (String name : kHookClasses) {
            if (Tools.canGetClass(name)) {
                return true;
            }
        }
        for (String pkg : kHookPackages) {
            if (Tools.checkApkExist(activity, pkg)) {
                return true;
            }
        }
        return false;
    }
}
