// Stand-in for the Share2 library (not served here): builds and starts the system share intent.
package gdut.bsx.share2;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileUtil {
    public static Uri getFileUri(Context context, String shareContentType, File file) {
        return file.exists() ? Uri.fromFile(file) : null;
    }
}
