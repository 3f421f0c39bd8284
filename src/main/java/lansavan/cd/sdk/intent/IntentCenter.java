/*
 * Reads the activity's launch intent and classifies how the app was started, recording a launch
 * type and content. Push launches are recognised by the "push_from" extra; deep-link launches are
 * recognised by intent data whose scheme and host match string resources. When
 * SDKManager.UnityInitFlag is set, some payloads are sent to Unity straight away; otherwise they
 * are kept in buffer fields for later reads through the getters. Launch types set here are 0 for a
 * local push, 2 for FCM, 3 for a local reboot push, 4 for a deep link and 5 for CMS, and the type
 * stays -1 if none matches.
 */
package lansavan.cd.sdk.intent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.push.PushConst;
import lansavan.cd.sdk.tools.ResourcesHelper;

//整理启动时需要收集的各项信息
public class IntentCenter {
    //extra启动参数集合
    private Bundle mLaunchExtraBundles;
    //最新参数集合
    private Bundle mLatestExtraBundles;

    //facebook回调参数
    private String mFacebookReceiveOriginalData;
    //facebook deeplink参数
    private String mFacebookReceiveBuffer;
    //facebook deferred deeplink参数
    private String mFacebookDeferredReceiveBuffer;
    //firebase通知推送参数
    private String mFirebaseNotificationBuffer;
    //收集启动类型参数
    private int mLaunchType = -1;
    //收集启动内容信息
    private String mLaunchContent;

    //获取FB-deeplink
    public String getFbReceiveBuffer() {
        return mFacebookReceiveBuffer;
    }

    //设置FB-deeplink
    public void setFbReceiveBuffer(@NonNull String fb) {
        this.mFacebookReceiveBuffer = fb;
    }

    //获取FB原始信息
    public String getFbReceiveOriData() {
        return mFacebookReceiveOriginalData;
    }

    //获取FB DP LINK
    public String getFbDeferredReceiveBuffer() {
        return mFacebookDeferredReceiveBuffer;
    }

    //设置FB DP LINK
    public void setFbDeferredReceiveBuffer(@NonNull String dp) {
        // OtherCenter.getDeepLinkInfo writes both the raw deferred link and its reduced form
        // through this setter.
        this.mFacebookDeferredReceiveBuffer = dp;
    }

    /**
     * Stays -1 until getIntentInfo recognises a launch or setLaunchType is called. Each recognised
     * launch overwrites the previous value.
     */
    public int getLaunchType() {
        return mLaunchType;
    }

    public void setLaunchType(int launchType) {
        mLaunchType = launchType;
    }

    /**
     * Set only for a local push (its local_push_type extra) and for a matching URI launch (the
     * decoded URI); any other launch leaves the previous value.
     */
    public String getLaunchContent() {
        return mLaunchContent;
    }

    /**
     * Holds the CMS jumpUrl only when it could not be sent to Unity at launch; it may be null or
     * empty.
     */
    public String getFirebaseNotificationBuffer() {
        return mFirebaseNotificationBuffer;
    }

    /**
     * 收集启动参数所用（注意调用时机,并不是激活就会调用）
     * @param activity 代理
     * @param isFirstTime 是否取首次激活时启动参数，否则为最新时间
     * */
    public void getIntentInfo(Activity activity, boolean isFirstTime) {
        // Every exception in this method is caught and logged, so a failure part-way through
        // leaves the fields updated only up to that point.
        try {
            //返回激活app的intent
            Intent activityIntent = activity.getIntent();
            if (activityIntent == null) {
                return;
            }

            Bundle bundle = activityIntent.getExtras();
            if (isFirstTime) {
                // Each call with the same flag replaces the stored extras. The stored value is
                // null when the intent carries no extras.
                mLaunchExtraBundles = bundle;
            } else {
                mLatestExtraBundles = bundle;
            }

            //本地推送使用的标记
            String pushSource = activityIntent.getStringExtra("push_from");
            //FCM推送使用
            String deeplink = activityIntent.getStringExtra("open_deeplink");
            //CMS推送使用
            String jumpUrl = activityIntent.getStringExtra("jumpUrl");

            //通知推送启动设定
            if (!TextUtils.isEmpty(pushSource)) {
                if (pushSource == null || pushSource.isEmpty()) {
                } else if (pushSource.equals(PushConst.PushSource.LocalPush.toString())) {
                    //本地推送
                    LogCenter.eTest("player coming from local push");

                    // A local push stores the local_push_type extra as the launch content.
                    mLaunchType = 0;
                    mLaunchContent = activityIntent.getStringExtra("local_push_type");
                } else if (pushSource.equals(PushConst.PushSource.FcmPush.toString())) {
                    //fcm推送
                    //Fcm推送逻辑结构已经与Fb结构统一，所以这里调用
                    if (TextUtils.isEmpty(deeplink)) {
                        LogCenter.eTest("player coming from fcm");

                        // FCM without a deep link only records type 2.
                        mLaunchType = 2;
                    } else {
                        LogCenter.eTest("player coming from fcm, but changed to dp");

                        // FCM with a deep link counts as a deep link (type 4). It is sent to Unity
                        // as "open_deeplink,<link>" when Unity is ready; otherwise nothing is kept
                        // for later.
                        mLaunchType = 4;
                        if (SDKManager.UnityInitFlag && !TextUtils.isEmpty(deeplink)) {

                            LogCenter.eTest("send to game");
                            SDKManager.getInstance().send2Unity("TurnFromFirebaseCallBack", "open_deeplink,"+deeplink);
                        }
                    }
                } else if (pushSource.equals(PushConst.PushSource.CmsPush.toString())) {
                    //Cms推送
                    LogCenter.eTest("player coming from CmsPush");

                    // CMS launches are type 5. The jumpUrl is forwarded when Unity is ready and
                    // the URL is non-empty; otherwise it is buffered as-is, even when null or
                    // empty.
                    mLaunchType = 5;
                    if (SDKManager.UnityInitFlag && !TextUtils.isEmpty(jumpUrl)) {

                        SDKManager.getInstance().send2Unity("TurnFromFirebaseNotification", jumpUrl);
                    } else {
                        mFirebaseNotificationBuffer = jumpUrl;
                    }
                } else if(pushSource.equals(PushConst.PushSource.LocalPush_Reboot.toString())){
                    LogCenter.eTest("player coming from local reboot push");
                    mLaunchType = 3;
                }
            } else if (activityIntent.getData() != null) {
                //facebook启动
                Uri uri = activityIntent.getData();

                // The data string is kept for the diagnostic JSON built further down.
                String dataString = activityIntent.getDataString();
                if (uri == null) {
                    return;
                }
                //截取启动参数后分类型处理(这里与正常启动也是区分开了）
                String scheme = uri.getScheme();
                String host = uri.getHost();
                //这里会根据Scheme:[//Authority]/Path/Query分解成子项
                String uriStr;

                String uriString = uri.toString();
                try {
                    // Decoding turns escapes and "+" into characters, so "a%20b+c" becomes "a b
                    // c". A malformed escape such as "%zz" throws IllegalArgumentException, which
                    // reaches the outer catch, so this launch is then not recorded.
                    uriStr = URLDecoder.decode(uriString, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    uriStr = uri.toString();
                    e.printStackTrace();
                }
                //判定域名是否是游戏的
                if (scheme != null && scheme.equals(activity.getResources().getString(ResourcesHelper.getStringId(activity, "deeplink_project_scheme_name")))) {
                    if (host != null && host.equals(activity.getResources().getString(ResourcesHelper.getStringId(activity, "deeplink_project_host_name")))) {

                        // A matching URI launch stores the decoded URI as the launch content.
                        mLaunchType = 4;
                        mLaunchContent = uriStr;

                        if (SDKManager.UnityInitFlag && uriStr != null && uriStr != "") {
                            SDKManager.getInstance().send2Unity("TurnFromFbCallBack", uriStr);
                            LogCenter.eTest("enter from facebook--> " + uriStr);
                        } else {
                            if (uriStr == null || uriStr.isEmpty()) {
                                // Falls back to the undecoded URI text when decoding produced
                                // nothing.
                                mFacebookReceiveBuffer = uriString;
                            } else {
                                mFacebookReceiveBuffer = uriStr;
                            }
                            LogCenter.eTest("enter from facebook, game not init complete--> " + uriStr);
                        }

                        // Collects the raw, toString and decoded forms plus the buffer into JSON,
                        // which getFbReceiveOriData returns. Any failure here stores "" instead.
                        Map<String, String> tempMap = new HashMap<>();
                        try {
                            //原始处理参数
                            tempMap.put("GetDataString", dataString);
                            tempMap.put("GetUriToString", uriString);
                            // The one-argument decode uses the platform default charset and throws
                            // on malformed escapes, which lands in the catch below.
                            tempMap.put("GetDataStringDecoder", URLDecoder.decode(dataString));
                            tempMap.put("ReceiveBuffer", mFacebookReceiveBuffer);

                            mFacebookReceiveOriginalData = JSON.toJSONString(tempMap);
                        } catch (Exception e) {
                            mFacebookReceiveOriginalData = "";
                        }
                    }
                }
            }

        } catch (Exception e) {
            LogCenter.e(e.getMessage());
        }
    }

    /**
     * 查询参数是否有提供key的数据（注意，取的是launch start的数据）
     */
    public String getStringDataFromLaunchBundle(String key) {
        // Reads only the extras saved with isFirstTime true. A null bundle, a missing key or an
        // empty value all give "".
        if (mLaunchExtraBundles != null) {
            String content = mLaunchExtraBundles.getString(key);
            if (!TextUtils.isEmpty(content)) {
                return content;
            }
        }
        return "";
    }
}
