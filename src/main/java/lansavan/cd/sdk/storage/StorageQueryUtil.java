package lansavan.cd.sdk.storage;

import android.app.Activity;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

/**
 * Total bytes of the device's internal storage; the data partition's size when the storage
 * service cannot answer.
 */
public class StorageQueryUtil {
    public static long queryWithStorageManager(Activity activity) {
        try {
            StorageStatsManager stats = (StorageStatsManager) activity.getSystemService(Context.STORAGE_STATS_SERVICE);
            return stats.getTotalBytes(StorageManager.UUID_DEFAULT);
        } catch (Exception e) {
            return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
        }
    }
}
