package lansavan.cd.sdk.tools;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's own package; 0 when there is no such resource.
 */
public class ResourcesHelper {
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getMipMapId(Context context, String name) {
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }
}
