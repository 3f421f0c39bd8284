/*
 * Hands an image or video file to the system share chooser through Share2. On Android 10 and later
 * the file is first copied into a new shared MediaStore entry; on older versions it is wrapped
 * with FileUtil.getFileUri. When storage permission is missing, the request is parked in static
 * fields and StorageCenter.getPermission is called. StorageCenter.onRequestPermissionsResult then
 * calls checkStoragePermissionResult, and onResume can also replay the parked share. Failures
 * reach Unity through SDKManager.send2Unity, with "0" for an exception and "2" or an empty value
 * for a refused permission.
 */
package lansavan.cd.sdk.share;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import gdut.bsx.share2.FileUtil;
import gdut.bsx.share2.Share2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.storage.StorageCenter;
import lansavan.cd.sdk.tools.Tools;

public class ShareCenter {
    /**
     * Parked share request, filled only when permission is missing. mCurSharePath goes back to
     * null after a share runs or fails, so it is not replayed, while the type and activity keep
     * their last values.
     */
    private static Activity mCurActivity;
    private static String mCurShareContentType;
    private static String mCurSharePath;

    /**
     * Throws IOException when the file cannot be read or decoded. A null MediaStore insert fails
     * on requireNonNull with a NullPointerException instead, which the callers' catch blocks also
     * take.
     */
    public static void shareNativeImage(@Nullable Activity act, @Nullable String filePath) throws IOException {
        if (Tools.checkStoragePermission(act)) {
            Uri resultUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Bitmap bitmap;
                // The file is decoded and re-encoded as JPEG at quality 100 into a new Pictures
                // entry, so any decodable source format is shared as JPEG.
                try (FileInputStream in = new FileInputStream(filePath)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                // A file that does not decode fails before a MediaStore row is made.
                if (bitmap == null)
                    throw new IOException("cannot decode " + filePath);
                ContentResolver resolver = act.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, String.format("share_%s.jpg", System.currentTimeMillis()));
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                // 真正插入
                Uri insert = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                resultUri = insert;
                // requireNonNull turns a failed insert into an exception before anything is
                // written.
                OutputStream outputStream = resolver.openOutputStream(Objects.requireNonNull(insert));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                Objects.requireNonNull(outputStream).close();
            } else {
                resultUri = FileUtil.getFileUri(act, "image/*", new File(filePath));
            }
            // resultUri can only be null from FileUtil.getFileUri; then nothing is shared and
            // nothing is reported to Unity.
            if (resultUri != null) {
                new Share2.Builder(act)
                        .setContentType("image/*")
                        .setOnActivityResult(791)
                        .setShareFileUri(resultUri)//uri类型 分享内容
                        .setTitle("Share Image")  // 设置分享选择器的标题
                        .build()
                        .shareBySystem();
            }
            // Clearing the path stops onResume and the permission callback, which both replay a
            // parked share, from starting it a second time.
            mCurSharePath = null;
        } else {
            mCurShareContentType = "image/*";
            mCurSharePath = filePath;
            mCurActivity = act;
            StorageCenter.getPermission(act);
        }
    }

    public static void shareNativeVideo(@Nullable Activity act, @Nullable String filePath) throws IOException {
        if (Tools.checkStoragePermission(act)) {
            Uri resultUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The bytes from Tools.readFile are written to the new Movies entry in a single
                // write call.
                byte[] buffer = Tools.readFile(new File(filePath));
                ContentResolver resolver = act.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DISPLAY_NAME, String.format("share_%s.mp4", System.currentTimeMillis()));
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);

                // 真正插入
                Uri insert = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                resultUri = insert;
                OutputStream outputStream = resolver.openOutputStream(Objects.requireNonNull(insert));
                outputStream.write(buffer);
                outputStream.close();
            } else {
                resultUri = FileUtil.getFileUri(act, "video/*", new File(filePath));
            }
            if (resultUri != null) {
                new Share2.Builder(act)
                        .setContentType("video/*")
                        .setOnActivityResult(792)
                        .setShareFileUri(resultUri)//uri类型 分享内容
                        .setTitle("Share Video")  // 设置分享选择器的标题
                        .build()
                        .shareBySystem();
            }
            mCurSharePath = null;
        } else {
            // 申请和SD存储读写权限
            mCurShareContentType = "video/*";
            mCurSharePath = filePath;
            mCurActivity = act;
            StorageCenter.getPermission(act);
        }
    }

    public static void checkStoragePermissionResult(int result) {
        try {
            //授权分享
            if (result == 1 && mCurActivity != null) {
                // If no share is parked, these fields can be null. The resulting
                // NullPointerException is caught below and only logged, because mCurSharePath is
                // null.
                if (mCurShareContentType.isEmpty() || mCurSharePath.isEmpty())
                    return;
                // == compares references. It matches because mCurShareContentType is only ever
                // assigned these same interned literals.
                if (mCurShareContentType == "image/*") {
                    shareNativeImage(mCurActivity, mCurSharePath);
                } else if (mCurShareContentType == "video/*") {
                    shareNativeVideo(mCurActivity, mCurSharePath);
                }
            } else {//未授权回调unity拒绝分享
                // StorageCenter reports every refusal here, including refusals for gallery saves.
                // The type is never reset, so the message follows the last parked share; with none
                // ever parked, the video branch sends an empty value.
                if (mCurShareContentType == "image/*") {
                    SDKManager.getInstance().send2Unity("OnSharePictureResult", "2");
                } else {
                    SDKManager.getInstance().send2Unity("OnShareVideoResult", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // a parked share that fails is reported and dropped
            if (mCurSharePath != null)
                parkedShareFailed();
        }
    }

    // Reports "0" as shareImage and shareVideo do, and drops the parked share so that onResume
    // does not start it again.
    private static void parkedShareFailed() {
        SDKManager.getInstance().send2Unity(mCurShareContentType == "video/*" ? "OnShareVideoResult" : "OnSharePictureResult", "0");
        mCurSharePath = null;
    }

    public static void onResume(Activity act) {
        //如果授权，恢复保存图片、视频逻辑
        if (act == null)
            return;
        // This replays only while a path is parked. After a successful share or a reported failure
        // the path is null, so later resumes do nothing.
        if (!TextUtils.isEmpty(mCurSharePath) && Tools.checkStoragePermission(act)) {
            if (mCurShareContentType == "video/*") {
                LogCenter.eTest("恢复视频分享逻辑");
                try {
                    shareNativeVideo(act, mCurSharePath);
                } catch (Exception e) {
                    e.printStackTrace();
                    parkedShareFailed();
                }
            } else {
                LogCenter.eTest("恢复图片分享逻辑");
                try {
                    shareNativeImage(act, mCurSharePath);
                } catch (Exception e) {
                    e.printStackTrace();
                    parkedShareFailed();
                }
            }

        }
    }

    /**
     * A null or empty path returns without any Unity message. An exception from reading, decoding
     * or inserting reports "0", and a successful hand-off sends nothing from here.
     */
    public static void shareImage(Activity act, String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        try {
            shareNativeImage(act, imagePath);
            LogCenter.eTest("share imgPath: " + imagePath);
        } catch (Exception e) {
            e.printStackTrace();
            SDKManager.getInstance().send2Unity("OnSharePictureResult", "0");
        }
    }

    public static void shareVideo(Activity act, String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        try {
            shareNativeVideo(act, videoPath);
            LogCenter.eTest("share imgPath: " + videoPath);
        } catch (Exception e) {
            e.printStackTrace();
            SDKManager.getInstance().send2Unity("OnShareVideoResult", "0");
        }
    }
}
