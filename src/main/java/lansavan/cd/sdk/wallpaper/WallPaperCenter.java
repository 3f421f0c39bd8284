package lansavan.cd.sdk.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

/**
 * Sets an image file as the device wallpaper; false when the file is not a readable image.
 */
public class WallPaperCenter {
    public static boolean SetWallPaper(String path, Activity activity) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return false;
        }
        WallpaperManager.getInstance(activity).setBitmap(bitmap);
        return true;
    }
}
