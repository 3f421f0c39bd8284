package lansavan.cd.sdk.dyicon;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;

/**
 * Switches the launcher icon: each class Icon0..Icon15 names an activity alias of the launcher
 * activity in the manifest; the chosen one is enabled and the others disabled.
 */
public class DynamicIconCenter {
    private static final Class<?>[] kIcons = {Icon0.class, Icon1.class, Icon2.class, Icon3.class, Icon4.class,
            Icon5.class, Icon6.class, Icon7.class, Icon8.class, Icon9.class, Icon10.class, Icon11.class,
            Icon12.class, Icon13.class, Icon14.class, Icon15.class};

    public boolean changeIcon(int iconIndex, Activity activity) {
        if (iconIndex < 0 || iconIndex >= kIcons.length) {
            return false;
        }
        PackageManager pm = activity.getPackageManager();
        for (int i = 0; i < kIcons.length; i++) {
            int state = i == iconIndex ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            pm.setComponentEnabledSetting(new ComponentName(activity.getPackageName(), kIcons[i].getName()),
                    state, PackageManager.DONT_KILL_APP);
        }
        return true;
    }
}
