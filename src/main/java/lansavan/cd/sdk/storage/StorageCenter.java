/*
 * Saves an image byte array or a video file into the device gallery. On Android 10 and later it
 * writes through MediaStore under Pictures or Movies, in a folder named after the app_name string;
 * on older versions it writes to external storage and then asks for a media scan. Missing
 * WRITE_EXTERNAL_STORAGE permission parks the data, activity and listener in static fields and
 * requests the permission with code 9111. onRequestPermissionsResult routes the answer to this
 * class and to ShareCenter, and onResume replays a parked save once permission is held. Results
 * reach the caller only through the OnStorageListener, which is cleared after each completed save.
 */
package lansavan.cd.sdk.storage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.share.ShareCenter;
import lansavan.cd.sdk.storage.dao.OnScannerListener;
import lansavan.cd.sdk.storage.dao.OnStorageListener;
import lansavan.cd.sdk.tools.ResourcesHelper;
import lansavan.cd.sdk.tools.Tools;

public class StorageCenter {
    /**
     * Parked state shared by the permission callbacks and onResume. A save still waiting is marked
     * by mCurListener being non-null together with parked bytes or a video path.
     */
    private static Activity mCurActivity;
    private static OnStorageListener mCurListener;
    private static String mCurBitMapData = "";
    private static byte[] mCurBitMapByteData;
    private static String mVideoPath;
    /**
     * Counts refusals handled after mIsTriggerDenied is set; together with the two flags it
     * decides in onRequestPermissionsResult when the settings page is needed.
     */
    private static int mTriggerShowCount = 0;
    private static boolean mIsTriggerDenied = false;
    private static boolean mIsTriggerGoToSetting = false;


    public static Bitmap base64ToBitmap(String base64Data) {
        Bitmap bit = null;
        try {
            // Invalid Base64 throws and is caught, so null comes back; decodeByteArray also
            // returns null for bytes that are not an image.
            byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
            bit = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            mCurBitMapData = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bit;
    }

    public static Bitmap byteToBitMap(byte[] bytes) {
        Bitmap bit = null;
        try {
            // A null array fails on bytes.length before the parked bytes are cleared.
            bit = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // Clearing the parked bytes after a decode attempt ends the parked image save, so
            // checkStoragePermissionResult and onResume do not save it again.
            mCurBitMapByteData = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bit;
    }

    /**
     * Reports 0 when the image was written and 1 when it was not or act is null;
     * saveVideoToGallery uses the opposite codes.
     */
    public static void saveImageToGallery(Activity act, byte[] bytes, OnStorageListener listener) {
        mCurListener = listener;
        if (act != null) {
            if (Tools.checkStoragePermission(act)) {
                boolean result = saveImage(act, bytes);
                if (listener != null) {
                    mCurListener.onStorageResult(result ? 0 : 1);
                    mCurListener = null;
                }
            } else {
                // The permission answer comes back asynchronously through
                // onRequestPermissionsResult, which replays these parked bytes with the stored
                // listener.
                StorageCenter.getPermission(act);
                mCurBitMapByteData = bytes;
                mCurActivity = act;
            }
        } else {
            if (listener != null) {
                mCurListener.onStorageResult(1);
                mCurListener = null;
            }
        }
    }

    /**
     * Listener, path and activity are stored before any check, so a call without permission is
     * parked. With a null act nothing is requested or reported, but the path stays parked for
     * onResume.
     */
    public static void saveVideoToGallery(String filePath, Activity act, OnStorageListener listener) {
        mCurListener = listener;
        mVideoPath = filePath;
        mCurActivity = act;
        if (act != null && Tools.checkStoragePermission(act)) {
            if (!TextUtils.isEmpty(filePath)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // app_name names the subfolder, as in Movies/<app name>, and the display name
                    // is the current time in milliseconds plus .mp4.
                    String title = act.getResources().getString(ResourcesHelper.getStringId(act, "app_name"));
                    OutputStream os = null;
                    ContentResolver resolver = act.getContentResolver();
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.Media.DISPLAY_NAME, String.format("%s.mp4", System.currentTimeMillis()));
                    values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                    values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/" + title);
                    // 真正插入
                    Uri insert = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    // Held in an array and set only after the copy finishes; any exception leaves
                    // it false.
                    final boolean[] result = {false};
                    FileInputStream fis = null;
                    try {
                        // A null insert makes requireNonNull throw, and the NullPointerException
                        // catch treats it like a stream failure.
                        os = resolver.openOutputStream(Objects.requireNonNull(insert));
                        fis = new FileInputStream(filePath);
                        if (os != null) {
                            int n;
                            // The copy runs in 1024-byte chunks until read returns -1; result[0]
                            // turns true only after both streams are closed.
                            byte[] buffer = new byte[1024];
                            while ((n = fis.read(buffer)) != -1) {
                                os.write(buffer, 0, n);
                            }
                            fis.close();
                            os.close();
                            result[0] = true;
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException | NullPointerException e) {
                        // a null insert fails here too
                        e.printStackTrace();
                    } finally {
                        try {
                            if (fis != null) fis.close();
                            if (os != null) os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Success reports 1 here and failure 0, the reverse of the image codes.
                    if (insert != null && !TextUtils.isEmpty(insert.getPath()) && result[0]) {
                        if (mCurListener != null) mCurListener.onStorageResult(1);
                        mCurListener = null;
                    } else {
                        // a failed copy leaves no empty entry behind
                        if (insert != null) resolver.delete(insert, null, null);
                        if (mCurListener != null) mCurListener.onStorageResult(0);
                        mCurListener = null;
                    }
                    // mCurActivity stays set on this branch.
                    mVideoPath = null;
                } else {
                    final File file = new File(filePath);
                    if (file.exists()) {
                        // Older versions write to <external storage root>/<app name>/; mkdir
                        // creates only that last folder.
                        File fileFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + act.getResources().getString(ResourcesHelper.getStringId(act, "app_name")) + File.separator);
                        if (!fileFolder.exists()) { //如果目录不存在，创建一个目录
                            fileFolder.mkdir();
                        }
                        File newFileName = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + act.getResources().getString(ResourcesHelper.getStringId(act, "app_name")) + File.separator + System.currentTimeMillis() + ".mp4");
                        if (Tools.copyFile(filePath, newFileName.getAbsolutePath())) {
                            // Success is reported only when the media scan calls back, so the
                            // listener stays set until then while mVideoPath is cleared at once.
                            // onResume in between finds no path and does nothing.
                            scanFile(newFileName, act, result -> {
                                if (mCurListener != null) mCurListener.onStorageResult(1);
                                mCurListener = null;
                            });
                        } else {
                            if (mCurListener != null) mCurListener.onStorageResult(0);
                            mCurListener = null;
                        }
                    } else {
                        if (mCurListener != null) mCurListener.onStorageResult(0);
                        mCurListener = null;
                    }
                    mVideoPath = null;
                }
            } else {
                // An empty path counts as failure, and all parked video state is reset.
                if (mCurListener != null) mCurListener.onStorageResult(0);
                mVideoPath = null;
                mCurListener = null;
                mCurActivity = null;
            }
        } else {
            // Without permission the request is sent and the call ends; the parked path, activity
            // and listener are replayed by checkStoragePermissionResult or onResume.
            if (act != null) {
                StorageCenter.getPermission(act);
            }
        }
    }

    public static void scanFile(File file, Context context, OnScannerListener scannerListener) {
        // The callback reports 1 whenever the scan finishes, whether or not a uri came back.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, (path, uri) ->
                scannerListener.onScanResult(1));
    }

    private static boolean saveImage(Activity act, byte[] bytes) {
        try {
            // The file name is the current time in milliseconds plus .jpg. A bitmap that fails to
            // decode comes back null and gives false.
            return saveImage(act, byteToBitMap(bytes), System.currentTimeMillis() + ".jpg");
        } catch (IOException | NullPointerException e) {
            // a null insert fails here too
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false when the bitmap is null (bytes that do not decode) or the folder cannot be
     * created on older versions. A stream failure throws instead.
     */
    private static boolean saveImage(Activity act, Bitmap bitmap, @NonNull String fileName) throws IOException {
        if (bitmap == null)
            return false;
        // The app_name string names the Pictures subfolder in both branches.
        String title = act.getResources().getString(ResourcesHelper.getStringId(act, "app_name"));
        boolean result = true;
        OutputStream fos = null;
        Uri uri = null;
        // On this branch uri stays null, so no scan broadcast is sent; the inserted MediaStore
        // entry is already indexed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = act.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + title);

            // 真正插入
            Uri insert = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            fos = resolver.openOutputStream(Objects.requireNonNull(insert));
        } else {
            String fileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/" + title;
            File file = new File(fileDir);
            boolean isSuccess = true;
            if (!file.exists()) {
                // mkdir makes only the last folder, so false also comes back when the Pictures
                // folder itself is missing.
                isSuccess = file.mkdir();
                if (!isSuccess) {
                    return false;
                }
            }
            File imgFile = new File(fileDir, fileName);
            fos = new FileOutputStream(imgFile);

            uri = Uri.fromFile(imgFile);
            // FileOutputStream has already created the file or thrown, so this fails only if the
            // file disappeared in between.
            if (!imgFile.exists()) {
                result = false;
            }
        }
        // The bitmap is re-encoded as JPEG at quality 100 whatever its source format.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        Objects.requireNonNull(fos).close();
        if (uri != null) {
            // 同时利用 intent 通知相册更新:
            // the scan is asked for once the JPEG is written
            act.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        }
        return result;
    }

    public static void getPermission(Activity act) {
        // onRequestPermissionsResult matches code 9111. This class and ShareCenter share this one
        // request, so a single answer serves both.
        ActivityCompat.requestPermissions(act,
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                9111);
    }

    public static void checkStoragePermissionResult(int result) {
        //授权保存照片
        if (result == 1) {
            // Parked image bytes take priority over a parked video path.
            if (mCurBitMapByteData == null) {
                // Only a parked video is replayed: a grant asked for by the share module, or after
                // the parked picture was saved, finds no video path.
                if (mVideoPath != null)
                    saveVideoToGallery(mVideoPath, mCurActivity, mCurListener);
            } else {
                saveImageToGallery(mCurActivity, mCurBitMapByteData, mCurListener);
            }
        } else {//未授权回调unity拒绝保存
            // The listener and parked data are kept after a refusal, so onResume can still finish
            // the save if permission is later granted in settings. The listener receives -1 from
            // onRequestPermissionsResult.
            if (mCurListener != null) {
                mCurListener.onStorageResult(result);
            }
        }
    }

    public static void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults) {
        if (act == null)
            return;
        if (requestCode == 9111) {
            // Only the first result is read, matching the single permission requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted
                checkStoragePermissionResult(1);
                ShareCenter.checkStoragePermissionResult(1);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(act, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                if (mIsTriggerDenied) {
                    //以点击{拒绝}需要根据次数进行打开设置页面的弹窗
                    if (mTriggerShowCount++ > 0) {
                        mIsTriggerGoToSetting = true;
                        checkStoragePermissionResult(-1);
                        ShareCenter.checkStoragePermissionResult(-1);
                    } else {
                        checkStoragePermissionResult(-1);
                        ShareCenter.checkStoragePermissionResult(-1);
                    }
                } else {
                    //不再询问后，需要前往应用设置页面进行权限授权
                    mIsTriggerGoToSetting = true;
                    checkStoragePermissionResult(-1);
                    ShareCenter.checkStoragePermissionResult(-1);
                }
            } else {
                // An empty grantResults in this branch, as from an interrupted request, reports
                // nothing to either module.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    checkStoragePermissionResult(-1);
                    ShareCenter.checkStoragePermissionResult(-1);
                    //点击{拒绝}时，保存逻辑需要标记一下，第二次弹窗需要进行权限设置弹窗
                    mIsTriggerDenied = true;
                }
            }
        }
    }

    /**
     * Once set, it stays true for the life of the process; nothing in this class resets it.
     */
    public static boolean isTriggerGoToSetting() {
        return mIsTriggerGoToSetting;
    }

    /**
     * 项目设置
     */
    public static void OpenProjectSettings(Activity activity) {
        // Opens this app's details page in system settings, where the permission can be granted;
        // onResume then replays any save still parked.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, 0);
    }

    /**
     * 存储设置
     */
    public static void OpenStorageSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        activity.startActivityForResult(intent, 0);
    }

    public static void onResume(Activity act) {
        //如果授权，恢复保存图片、视频逻辑
        if (act == null)
            return;
        // A parked save needs the listener still set. Completed saves clear it, so this replays
        // only saves still waiting for permission, checking image bytes before the video path.
        if (mCurListener != null && Tools.checkStoragePermission(act)) {
            if (mCurBitMapByteData != null && mCurBitMapByteData.length > 0) {
                //恢复保存图片逻辑
                LogCenter.eTest("恢复图片存储逻辑");
                saveImageToGallery(act, mCurBitMapByteData, mCurListener);
            } else if (!TextUtils.isEmpty(mVideoPath)) {
                //恢复保存视频逻辑
                LogCenter.eTest("恢复视频存储逻辑");
                saveVideoToGallery(mVideoPath, act, mCurListener);
            }
        }
    }

}
