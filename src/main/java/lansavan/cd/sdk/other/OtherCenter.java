/*
 * Gathers device, app and system utilities behind methods that take an Activity, mostly delegating
 * to helper classes such as Tools, StorageCenter, WallPaperCenter and AnalyticsCenter. Results of
 * the asynchronous saves go back to Unity through SDKManager.send2Unity messages. Launch and
 * deep-link queries read from an IntentCenter passed in by the caller, and getDeepLinkInfo also
 * writes its reduced deep link back into that IntentCenter. Its own state is a few string buffers
 * and flags set through its setters.
 */
package lansavan.cd.sdk.other;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.analytics.AnalyticsCenter;
import lansavan.cd.sdk.intent.IntentCenter;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.storage.StorageCenter;
import lansavan.cd.sdk.storage.StorageQueryUtil;
import lansavan.cd.sdk.storage.dao.OnStorageListener;
import lansavan.cd.sdk.tools.HookInspect;
import lansavan.cd.sdk.tools.Tools;
import lansavan.cd.sdk.vibrator.VibratorCenter;
import lansavan.cd.sdk.wallpaper.WallPaperCenter;

//临时其他与系统相关
public class OtherCenter {
    //计时器
    private Timer mTimer = new Timer(true);

    private boolean mPause = true;

    private float mCurrentAlpha = 0.004f;

    //标记appsflyer数据是否提供
    private boolean mIsAppsflyerDataSend;

    public void SetAppsflyerDataSend(boolean send){
        mIsAppsflyerDataSend = send;
    }

    //判定低配机的内存上限(4g默认)
    private final long kLowDeviceMemoryMaxSize = 4294967296L;

    //保存当前保存的图片数据
    private String mCurSavePicData = "";
    //保存当前apps的数据
    private String mCurAppsflyerData = "";

    /**
     * Replaces the held Appsflyer string; getAppsflyerBuffer returns whatever was stored last, or
     * "" if nothing was.
     */
    public void saveAppsflyerBuffer(String data){
        mCurAppsflyerData = data;
    }

    public String getAppsflyerBuffer(){
        return mCurAppsflyerData;
    }


    //获取启动类型
    public int GetEnterType(@NonNull IntentCenter intentCenter) {
        return intentCenter.getLaunchType();
    }

    //获取启动参数
    public String GetEnterArgs(@NonNull IntentCenter intentCenter) {
        return intentCenter.getLaunchContent();
    }

    //写文件
    public boolean WriteFile(String path, String content) {
       return Tools.write2File(path, content);
    }

    //开始保存图片流
    public void BeginSavePicture() {
        //将原先生成的文件数据清空
        mCurSavePicData = "";
    }

    //保存图片
    public void SavePicture(@NonNull final Activity activity,final byte[] bytes) {
        // The save result flag is forwarded to Unity unchanged, as a decimal string under
        // "OnSaveToPhotoAlbumResultMessage".
        StorageCenter.saveImageToGallery(activity, bytes, new OnStorageListener() {
            @Override
            public void onStorageResult(int flag) {
                SDKManager.getInstance().send2Unity("OnSaveToPhotoAlbumResultMessage", String.valueOf(flag));
            }
        });
    }

    //保存视频
    public void SaveVideo(@NonNull final Activity activity, String path){
        StorageCenter.saveVideoToGallery(path, activity, new OnStorageListener() {
            @Override
            public void onStorageResult(int flag) {
                String res = "";
                // A flag of 1 sends "", and any other flag sends "2". For example, a flag of 0
                // gives "2".
                if(flag != 1){
                    res = "2";
                }

                SDKManager.getInstance().send2Unity("OnSaveVideoToAlbumResultMessage", res);
            }
        });
    }

    //设置壁纸
    public boolean SetWallPaper(@NonNull Activity activity, String filePath) {
        // An empty path returns false without calling WallPaperCenter, and any exception from the
        // call also gives false.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        try {
            return WallPaperCenter.SetWallPaper(filePath, activity);
        } catch (Exception e) {
            return false;
        }
    }

    //申请存储权限（空实现）
    public void ApplyStoragePermission(@NonNull Activity activity){

    }

    //保存图片（空实现）
    public void SavePicture(@NonNull Activity activity, String path, int width, int height){

    }

    //系统弹窗
    public void ShowSystemMsgWindow(@NonNull Activity activity, String title, String content) {
        // Only the content is shown, as a short toast; the title is not displayed.
        Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
        LogCenter.eTest( "call system window: " + content);
    }

    //获取FB启动参数
    public String GetFbBuffer(@NonNull IntentCenter intentCenter) {
        return intentCenter.getFbReceiveBuffer();
    }

    //判断app是否已经安装
    public boolean IsInstallApp(@NonNull Activity activity, String pkg) {
        return Tools.isAppInstalled(activity, pkg);
    }


    //获取设备总存储空间
    public long GetDeviceTotalBytes(Activity activity) {
        return StorageQueryUtil.queryWithStorageManager(activity);
    }

    public boolean IsHook(@NonNull Activity activity) {

        // Debug builds always report false and skip HookInspect entirely.
        if(Tools.isApkInDebug(activity)){
            return false;
        }else{
            return HookInspect.isHooked(activity);
        }
    }

    public String GetSignature(@NonNull Activity activity) {
        //如果是debug状态 返回空 不向服务器端发送数据
        if(Tools.isApkInDebug(activity)){
            // In debug builds the signature is only logged and "" is returned, so it never reaches
            // the caller.
            String signature = Tools.getSignature(activity);
            LogCenter.eTest("signature: " + signature);

            return "";
        }else {
            return Tools.getSignature(activity);
        }
    }

    //强制结束app
    public void ForceExit()
    {
        // Ends the whole process at once with status 0, without the usual activity teardown.
        System.exit(0);
    }

    //判定app是否有存储权限
    public boolean CheckStoragePermission(@NonNull Activity activity){
        String permission = "android.permission.WRITE_EXTERNAL_STORAGE";

        return Tools.checkPermission(activity,permission);
    }

    //获取系统版本
    public int GetOSIntVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    //获取系统版本 字符串格式
    public String GetOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    //获取app版本号
    public String GetAppVersion(@NonNull Activity activity) {
        String name = Tools.getAppVersionName(activity);
        // A null or empty version name is reported as the text "empty".
        if(name != null && !name.isEmpty()){
            return name;
        }else {
            return "empty";
        }
    }

    //获取app版本号 number类型
    public long  GetAppVersionCode(@NonNull Activity activity) {
        return Tools.getAppVersionCode(activity);
    }


    //获取sdk 版本
    public String GetSDKVersion(@NonNull Activity activity) {
        ApplicationInfo appInfo = null;
        try {
            // A NameNotFoundException leaves appInfo null, which leads to "Unknown" below.
            appInfo = activity.getPackageManager().
                    getApplicationInfo(activity.getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (appInfo != null && appInfo.metaData != null) {
            // metaData is null when the manifest has no meta-data; that and a missing key give
            // "Unknown".
            return appInfo.metaData.getString("vvvvvvvv", "Unknown");
        } else {
            return "Unknown";
        }
    }

    //发送邮件
    public void SendAndroidEMail(@NonNull Activity activity, String address, String etTitle, String etText) {

        Intent intent = new Intent(Intent.ACTION_SEND);

        // The setType call on the next line clears this data, so the chooser matches on the
        // text/plain type alone.
        intent.setData(Uri.parse("mailto:"));
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, etTitle);
        intent.putExtra(Intent.EXTRA_TEXT, etText);

        Intent chooser = Intent.createChooser(intent, "Please select a mail type");
        // The chooser gets FLAG_ACTIVITY_NEW_TASK, and a failure to start it is only printed.
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(chooser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //跳转到 googlePlay
    public void TurnToRate(@NonNull final Activity activity) {
        final String appPackageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("market://details?id=" + appPackageName)
            ));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)
            ));
        }
    }

    //获取 deeplink信息
    public String getDeepLinkInfo(@NonNull Activity activity,@NonNull IntentCenter intentCenter){

        // A non-empty deep link from AnalyticsCenter replaces whatever deferred link IntentCenter
        // held before.
        String deeplink = AnalyticsCenter.getDeepLink();

        if(deeplink != null && !deeplink.isEmpty()) {
            intentCenter.setFbDeferredReceiveBuffer(deeplink);
        }


        //FB启动deeplink筛选
        if (!TextUtils.isEmpty(intentCenter.getFbDeferredReceiveBuffer())) {
            String uriStr;
            try {
                // A "+" in the link also becomes a space here.
                uriStr = URLDecoder.decode(intentCenter.getFbDeferredReceiveBuffer(), "utf-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // A "%" not followed by two hex digits keeps the link as it came.
                uriStr = intentCenter.getFbDeferredReceiveBuffer();
                e.printStackTrace();
            }

            Uri uri = Uri.parse(uriStr);
            if(uri != null && uri.getHost() != null && !uri.getHost().isEmpty()){
                intentCenter.setFbDeferredReceiveBuffer(uri.getHost());
            }else{
                //走非标脚本准则
                String pkg = activity.getPackageName();
                if(pkg != null && !pkg.isEmpty()){
                    String preStr = pkg + "://";
                    if(uriStr.contains(preStr)){
                        uriStr = uriStr.replace(preStr, "");

                        intentCenter.setFbDeferredReceiveBuffer(uriStr);
                    }
                }
            }
        }

        LogCenter.eTest("deeplink message: " + intentCenter.getFbDeferredReceiveBuffer());

        // Returns the reduced link, or null if no deferred link was ever set.
        return intentCenter.getFbDeferredReceiveBuffer();
    }

    //震动
    public void vibrator(@NonNull Activity activity,@NonNull VibratorCenter vibratorCenter,int level) {
        // The level is scaled by 5, so level 3 is passed as 15; the other arguments are fixed
        // values handed to VibratorCenter.
        vibratorCenter.makeVibrator(activity, 25, level * 5, 1, 14);
    }

    //获取自由存储空间
    public long GetFreeStorageSpace() {
        // Bytes available, or -1 if the query failed.
        long bytes = -1;

        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            // Measures free bytes on the data partition, not on external storage.
            bytes = statFs.getAvailableBytes();
        } catch (Throwable e) {
            LogCenter.e(e.getMessage());
        }

        return bytes;
    }

    //获取自由内存空间
    public long GetFreeMemorySpace(@NonNull Activity activity) {
        // Stays -1 if the ActivityManager query fails.
        long mem = -1;

        try {
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);

            // availMem is the system's available RAM in bytes, not this app's free heap.
            mem = mi.availMem;
        } catch (Exception e) {
            LogCenter.e(e.getMessage());
        }

        return mem;
    }

    //打开网站
    public void OpenUrl(@NonNull Activity activity, String targetAdd) {
        Intent intent = null;

        try {
            activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + targetAdd));
            LogCenter.e("used one");
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + targetAdd));
            LogCenter.e("used two");
        }

        // Starting the activity is not guarded, so a device with no handler for the URL throws
        // here.
        activity.startActivity(intent);
        LogCenter.e("call by native");
    }

    //获取fb跳转详细信息
    public String GetDetailInfoFromFacebook(@NonNull IntentCenter intentCenter) {
        return intentCenter.getFbReceiveOriData();
    }

    //获取文件路径
    public String GetAvailablePath() {
        String path = "";
        try {
            // Returns the external storage root only when it is mounted; otherwise, or on any
            // exception, it returns "".
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                File sdDir = Environment.getExternalStorageDirectory();
                path = sdDir.getPath();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return path;
    }

    //判定是否是低配机
    public boolean isLowDevice(@NonNull Activity activity) {
        //当安卓系统版本过低时也判定为低配机
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            return true;
        } else {
            try {
                ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(mi);

                long max = mi.totalMem;
                // The limit is 4 × 1024³ bytes. A device reporting 3.7 GB of total RAM is low-end,
                // one with 6 GB is not, and a failed query counts as not low-end.
                if (max <= kLowDeviceMemoryMaxSize) {
                    return true;
                }
            } catch (Exception e) {
                LogCenter.e(e.getMessage());
            }

            //长度判定没有返回true，或者异常处理的时候
            return false;
        }

    }

    //获取用户id
    public String GetUserId(@NonNull Activity activity) {
        return AnalyticsCenter.getUserDistinctId(activity);
    }

    //获取dp对应的像素大小
    public int GetPXByDP(@NonNull Activity activity, int dp) {
        return Tools.dp2px(activity, dp);
    }

    //获取游戏推荐content
    public String GetRecomentdation(@NonNull Activity activity) {
        Map<String, String> tempMap = new HashMap<>();

        // Builds a JSON object with the four keys DistinctId, CountryCode, DeviceModel and OSType,
        // the last always "Android".
        tempMap.put("DistinctId", GetUserId(activity));
        tempMap.put("CountryCode", Tools.getSysCountry());
        tempMap.put("DeviceModel", Tools.getPhoneMode());
        tempMap.put("OSType", "Android");

        return JSON.toJSONString(tempMap);
    }

    //判定push是否开启
    public boolean GetPushState(@NonNull Activity activity) {

        // From Android 8.0 on, notifications count as off only when the app's importance is
        // IMPORTANCE_NONE; older versions ask areNotificationsEnabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(activity);
            int importance = notificationManager.getImportance();
            return importance != NotificationManager.IMPORTANCE_NONE;
        } else {
            return NotificationManagerCompat.from(activity).areNotificationsEnabled();
        }
    }

    //设置屏幕是否允许自动锁定
    public void SetScreenAutoLock(@NonNull final Activity activity, boolean isAutoLock) {

        // setFlags changes only the bits in its mask, which is FLAG_KEEP_SCREEN_ON in both
        // branches. Here that bit is cleared so the screen may lock, and the ALLOW_LOCK bit, being
        // outside the mask, is not set.
        if (isAutoLock) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Sets FLAG_KEEP_SCREEN_ON so the screen stays on. Both branches post to the
                    // UI thread because window flags are changed on that thread.
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
    }


    //打印log信息
    public void Log(String str) {
        // Logs through LogCenter.eTest.
        LogCenter.eTest(str);
    }

}
