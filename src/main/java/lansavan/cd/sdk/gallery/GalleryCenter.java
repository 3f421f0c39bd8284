/*
 * Lets the user pick an image or video from the gallery, copies the picked content into a cache
 * directory, and writes a JPEG thumbnail of it on a worker thread. The caller must call
 * openGallery first, because it sets the cache directory, the thumbnail size and the listener, and
 * then launches the picker. The host activity must then pass its own onActivityResult to this
 * class's onActivityResult. The worker thread reads that state (mCacheDirPath, mSize, mListener)
 * and reports a GalleryResult whose ErrorCode is 0 on success, 1 on cancel, 2, 3 or 4 for a bad
 * copy or image, and 8 to 11 for exceptions.
 */
package lansavan.cd.sdk.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;

import lansavan.cd.sdk.tools.Tools;

/**
 *    desc   : 对相册操作相关
 */
public class GalleryCenter {
    //打开相册请求码
    private final int GALLERY_REQUEST_CODE = 0x25E5;
    //最大文件大小(单位:B)
    private final int MAX_FILE_SIZE = 10000000;
    //图片尺寸
    private Point mSize;
    //缓存路径
    private String mCacheDirPath;
    //函数回调
    private IGalleryResult mListener;

    /**
     * Starts the pick flow and records the cache directory, target size and listener for the
     * result handling that follows. A later call replaces mSize and mListener, so a worker still
     * running from an earlier pick reads the new values.
     */
    public void openGallery(Activity activity, int popWidth, int popHeight, String cacheRelativePath, IGalleryResult listener) {
        //创建缓存路径(可保存生成的大图，原图，gif)
        if (TextUtils.isEmpty(mCacheDirPath)) {
            //如果没有传入文件路径，则用程序安装在外部储存器中的默认路径（API强制要求不需要SD卡权限）
            if (TextUtils.isEmpty(cacheRelativePath)) {
                mCacheDirPath = activity.getExternalCacheDir() + "/galleryA/";
            } else {
                // The path is used exactly as given, and file names are appended to it with no
                // separator, so it must end with "/".
                mCacheDirPath = cacheRelativePath;
            }
            //若路径不存在则创建
            File file = new File(mCacheDirPath);
            if (!file.exists()) {
                // mkdir creates only the last directory, so the parent must already exist; its
                // result is not checked.
                file.mkdir();
            }
        }

        // These become the width and height Glide renders the thumbnail to.
        mSize = new Point(popWidth, popHeight);
        mListener = listener;
        //文件选择器调用打开相册
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*", "image/*"});
        // The pick result comes back to the activity under this request code; nothing happens here
        // until the activity forwards it.
        activity.startActivityForResult(intent, GALLERY_REQUEST_CODE);
    }

    //activity回调后执行剩下流程
    public void onActivityResult(Activity activity, int requestCode, int resultCode, final Intent data) {
        // Other request codes are ignored, so the activity can forward every result it gets.
        if (requestCode == GALLERY_REQUEST_CODE) {
            final GalleryResult result = new GalleryResult();
            //用户取消操作
            if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled pick is reported as ErrorCode 1.
                if (mListener != null) {
                    // The cancel result is delivered at once on the calling thread, while every
                    // other outcome is delivered from the worker thread.
                    result.ErrorCode = 1;
                    mListener.onGalleryResultListener(result);
                }
            } else {
                //工作线程解析图片
                Thread threadInner = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The worker builds its own result object rather than using the one made
                        // for the cancel path.
                        GalleryResult result = new GalleryResult();

                        //获取数据URI
                        Uri uri = data.getData();
                        // With no URI the listener is still called, but with a result in which
                        // this code set no fields.
                        if (uri != null) {
                            InputStream inputStream = null;
                            try {
                                //获取文件类型
                                String extension = activity.getContentResolver().getType(uri);
                                // A type the provider cannot tell is taken as none: no ResType
                                // and no extension.
                                if (extension == null)
                                    extension = "";
                                //MIME类型一般是("image/*")这样的样子
                                if (extension.contains("image/")) {
                                    // For example, "image/png" becomes "png" with ResType 1, and
                                    // "image/gif" becomes "gif" with ResType 2.
                                    extension = extension.replace("image/", "");
                                    if (extension.contains("gif")) {
                                        result.ResType = 2;
                                    } else {
                                        result.ResType = 1;
                                    }
                                } else if (extension.contains("video/")) {
                                    // For example, "video/mp4" gives "mp4" with ResType 3. Any
                                    // other type leaves ResType unset and keeps the full MIME
                                    // string.
                                    extension = extension.replace("video/", "");
                                    result.ResType = 3;
                                }

                                // This strips any remaining "type/" part. For example,
                                // "application/pdf" becomes "pdf".
                                extension = fileNameOf(extension);

                                // The last URI segment becomes the base name. For example,
                                // ".../media/42" with type image/png gives "42.png" for the copy
                                // and "42.jpg" for the thumbnail. A null segment gives the text
                                // "null." through string concatenation.
                                String name = fileNameOf(uri.getLastPathSegment());
                                name += ".";
                                String resFileName = name + extension;
                                String thumbFileName = name + "jpg";

                                //文件流保存路径
                                String resPath = mCacheDirPath + resFileName;
                                //缩略图路径
                                String thumbnailPath = mCacheDirPath + thumbFileName;

                                //将内容解析流并输出文件
                                inputStream = activity.getContentResolver().openInputStream(uri);
                                // The size is that of the copy: available() of a provider's
                                // stream can be smaller than the real size, even 0.
                                File resFile = new File(resPath);
                                // The whole stream is copied first; the size is measured on the
                                // finished file.
                                Tools.inputStream2File(resFile, inputStream);
                                long size = resFile.length();
                                // Only copies of 6 to 10,000,000 bytes are accepted. A
                                // 12,000,000-byte file gets ErrorCode 2 and its copy is deleted.
                                if (size > 5 && size <= MAX_FILE_SIZE) {
                                    // The copy is checked to be there, else ErrorCode 3.
                                    long size2 = resFile.length();
                                    if (size2 > 0) {
                                        result.FileSize = size2;

                                        // get() blocks this worker until Glide has loaded the file
                                        // scaled to mSize. A failed load surfaces as
                                        // ExecutionException, which gives ErrorCode 8.
                                        Bitmap bitmap = Glide.with(activity).asBitmap().load(resFile).submit(mSize.x, mSize.y).get();
                                        if (bitmap != null) {
                                            // The thumbnail is written as JPEG next to the copy.
                                            // Both paths are filled in only on this success path.
                                            Tools.convertBitmapToFile(bitmap, Bitmap.CompressFormat.JPEG, mCacheDirPath, thumbFileName);
                                            result.ResPath = resPath;
                                            result.ResThumbnailPath = thumbnailPath;
                                            result.ErrorCode = 0;
                                        } else {
                                            //取图失败
                                            result.ErrorCode = 4;
                                        }
                                    } else {
                                        //资源不存在
                                        result.ErrorCode = 3;
                                    }

                                } else {
                                    //文件大小不符合要求
                                    result.ErrorCode = 2;
                                    // Only rejected copies are removed; copies and thumbnails from
                                    // successful picks stay in the cache directory.
                                    resFile.delete();
                                }
                            } catch (ExecutionException e) {
                                // The catches map failures to codes: 8 for a Glide load failure, 9
                                // for an interrupted wait, 10 when openInputStream cannot find the
                                // content, and 11 for anything else.
                                result.ErrorCode = 8;
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                                result.ErrorCode = 9;
                                e.printStackTrace();
                            } catch (FileNotFoundException e) {
                                result.ErrorCode = 10;
                                e.printStackTrace();
                            } catch (Exception e) {
                                result.ErrorCode = 11;
                                e.printStackTrace();
                            } finally {
                                // The provider stream is closed on every path, including after an
                                // exception.
                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        // The listener runs on the "ThreadGallery" worker, so UI work inside it
                        // must be posted to the main thread.
                        if (mListener != null) {
                            mListener.onGalleryResultListener(result);
                        }
                    }
                });
                threadInner.setName("ThreadGallery");
                threadInner.start();
            }
        }
    }

    //只保留路径中最后的文件名部分
    private static String fileNameOf(String path) {
        // Keeps the text after the last path separator, so "a/b/c" gives "c" and a null input
        // gives null.
        return path == null ? null : new File(path).getName();
    }


}
