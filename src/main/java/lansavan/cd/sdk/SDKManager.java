/*
 * Bridges a Unity game to native Android services. The game calls public methods on the shared
 * instance, and each call is forwarded to a center object, created on first use, for ads,
 * payments, analytics, storage, login, video and similar work. The hosting activity registers
 * itself through onCreate and the player through initUnityPlayer. Both are held weakly, and most
 * entry points first check isInitSuc, doing nothing or returning a fallback until both are set and
 * still alive. Results travel back through send2Unity, which posts a message to one fixed game
 * object. Payloads collected before the game is ready are flushed by GameInitFinish, and activity
 * lifecycle callbacks are relayed to the ad, analytics, pay, storage and share code.
 */
package lansavan.cd.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.PermissionUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import lansavan.cd.sdk.admob.AdCenter;
import lansavan.cd.sdk.analytics.AnalyticsCenter;
import lansavan.cd.sdk.analytics.NativeEvent;
import lansavan.cd.sdk.caltanix.CaltaNixCenter;
import lansavan.cd.sdk.caltanix.ICaltaNixResult;
import lansavan.cd.sdk.dyicon.DynamicIconCenter;
import lansavan.cd.sdk.firestore.FirestoreCenter;
import lansavan.cd.sdk.gallery.GalleryCenter;
import lansavan.cd.sdk.gallery.GalleryResult;
import lansavan.cd.sdk.gallery.IGalleryResult;
import lansavan.cd.sdk.intent.IntentCenter;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.other.OtherCenter;
import lansavan.cd.sdk.pay.PayCenter;
import lansavan.cd.sdk.push.NotificationCenter;
import lansavan.cd.sdk.sentry.SentryCenter;
import lansavan.cd.sdk.share.ShareCenter;
import lansavan.cd.sdk.sqlite.SqliteCenter;
import lansavan.cd.sdk.storage.StorageCenter;
import lansavan.cd.sdk.tools.Tools;
import lansavan.cd.sdk.vibrator.VibratorCenter;
import lansavan.cd.sdk.video.VideoCenter;
import lansavan.cd.sdk.webview.MyWebViewActivity;

/**
 * Process-wide singleton. The instance fields below belong to the one manager returned by
 * getInstance, while the public statics are shared across the process whichever way they are
 * reached.
 */
public class SDKManager {
    /**
     * Set on the first getInstance call and never cleared, so every center it holds lives for the
     * rest of the process.
     */
    private static SDKManager mSDKManager;

    //Unity Activity and Player
    private WeakReference<Activity> mUnityActivityRef;
    /**
     * Weak references keep the manager from holding the activity and player alive after they are
     * destroyed. Once either is collected, isInitSuc turns false and guarded calls become no-ops.
     */
    private WeakReference<UnityPlayer> mUnityPlayerRef;

    //所有的中心对象
    private IntentCenter mIntentCenter;
    /**
     * Each center starts null and is built on first use by its getter below. onActivityResult
     * reads the firestore field directly, so that field stays null there until some login or data
     * call has created it.
     */
    private AdCenter mAdCenter;
    private PayCenter mPayCenter;
    private CaltaNixCenter mCaltaNixCenter;
    private SqliteCenter mSqliteCenter;
    private SentryCenter mSentryCenter;
    private VideoCenter mVideoCenter;
    private GalleryCenter mGalleryCenter;
    private FirestoreCenter mFirestoreCenter;
    private VibratorCenter mVibratorCenter;
    private AnalyticsCenter mAnalyticsCenter;
    private OtherCenter mOtherCenter;
    private DynamicIconCenter mDynamicIconCenter;

    /**
     * Public mutable statics that default to the empty string. Nothing in this class assigns them
     * afterwards, and GetGAID hands GAID back only while isInitSuc holds.
     */
    public static String UserID = "";
    public static String GAID = "";

    /**
     * UnityInitFlag becomes true in GameInitFinish and is not reset in this class.
     * IsIgnoreFocusSave always holds the inverse of the last value given to MarkIsDoFocusSave.
     */
    public static boolean UnityInitFlag;
    public static boolean IsIgnoreFocusSave;

    /**
     * Synchronized so two threads calling at once cannot each build a separate manager. Every
     * later call returns the same instance.
     */
    public static synchronized SDKManager getInstance() {
        if (mSDKManager == null) {
            mSDKManager = new SDKManager();
        }
        return mSDKManager;
    }


    /**
     * Private so the only way to obtain a manager is getInstance.
     */
    private SDKManager() {

    }

    /**
     * Returns null both before onCreate has run and after the activity has been garbage collected.
     * Callers reached without the isInitSuc guard must cope with that null.
     */
    private Activity UnityActivity(){
        if(mUnityActivityRef != null){
            return mUnityActivityRef.get();
        }
        return null;
    }

    /**
     * Returns null until initUnityPlayer has run, or once the player has been collected.
     */
    private UnityPlayer UnityPlayer(){
        if(mUnityPlayerRef != null){
            return mUnityPlayerRef.get();
        }
        return null;
    }

    //==========================================================================
    //                                所有的Center对象
    //==========================================================================
    //gallery
    private GalleryCenter getGalleryCenter(){
        // Needs no activity to construct; the activity is passed per call in SelectGallery and
        // onActivityResult.
        if(mGalleryCenter == null){
            mGalleryCenter = new GalleryCenter();
        }
        return mGalleryCenter;
    }

    //firestore
    private FirestoreCenter getFirestoreCenter(){
        // Unlike the other getters, creation requires a live activity. Until onCreate has
        // registered one, this returns null, and that includes unguarded callers such as
        // logoutClient or getFirebaseDocData.
        if(UnityActivity() != null && mFirestoreCenter == null){
            mFirestoreCenter = new FirestoreCenter(UnityActivity());
        }
        return mFirestoreCenter;
    }

    //analytics
    public AnalyticsCenter getAnalyticsCenter(){
        if(mAnalyticsCenter == null){
            mAnalyticsCenter = new AnalyticsCenter();
            // initAfterConstruct runs exactly once, right after the single construction, so every
            // later caller receives an already prepared center.
            mAnalyticsCenter.initAfterConstruct();
        }
        return mAnalyticsCenter;
    }

    //vibrator
    private VibratorCenter getVibratorCenter(){
        if(mVibratorCenter == null){
            mVibratorCenter = new VibratorCenter();
        }
        return mVibratorCenter;
    }

    //other
    public OtherCenter getOtherCenter(){
        // Shared by most of the utility entry points below. It is built without an activity, so
        // activity-dependent work receives the activity as an argument on each call.
        if(mOtherCenter == null){
            mOtherCenter = new OtherCenter();
        }
        return mOtherCenter;
    }

    //Intent
    public IntentCenter getIntentcenter(){
        if(mIntentCenter == null){
            mIntentCenter = new IntentCenter();
        }
        return mIntentCenter;
    }

    //广告SDK
    private AdCenter getAdCenter(){
        // Also reached from GameInitFinish and the lifecycle relays, so the same ad center serves
        // show, hide, readiness and pause or resume calls.
        if(mAdCenter == null){
            mAdCenter = new AdCenter();
        }
        return mAdCenter;
    }

    //支付
    public PayCenter getPayCenter(){
        if(mPayCenter == null){
            mPayCenter = new PayCenter();
        }
        return mPayCenter;
    }

    //CaltaNix
    public CaltaNixCenter getCaltaNixCenter(){
        if(mCaltaNixCenter == null){
            mCaltaNixCenter = new CaltaNixCenter();
        }
        return mCaltaNixCenter;
    }

    //sqlite
    private SqliteCenter getSqliteCenter(Activity activity){
        if(mSqliteCenter == null){
            // The activity passed on the first call is the one the center is created with. Later
            // calls ignore their argument and return the cached center.
            mSqliteCenter = SqliteCenter.CreateSqliteCenter(activity);
        }
        return mSqliteCenter;
    }

    //sentry
    public SentryCenter getSentryCenter(){
        if(mSentryCenter == null){
            mSentryCenter = new SentryCenter();
        }
        return mSentryCenter;
    }

    //video
    public VideoCenter getVideoCenter(){
        if(mVideoCenter == null){
            mVideoCenter = new VideoCenter();
        }
        return mVideoCenter;
    }

    //动态图标
    public DynamicIconCenter getDynamicIconCenter(){
        if(mDynamicIconCenter == null){
            mDynamicIconCenter = new DynamicIconCenter();
        }
        return mDynamicIconCenter;
    }

    /**
     * Only a weak reference is kept, so the caller must keep the player alive itself. Until this
     * runs, isInitSuc stays false even after onCreate.
     */
    public void initUnityPlayer(UnityPlayer player) {
        mUnityPlayerRef = new WeakReference<>(player);
    }

    public Activity getUnityActivity() {
        return UnityActivity();
    }

    public Class<?> getUnityPlayerActivityClass(){
        Class<?> cls = null;
        // Builds "<package>.UnityPlayerActivity" from the registered activity's package and loads
        // it by reflection. For example, package com.example.game yields
        // com.example.game.UnityPlayerActivity. The result is null when there is no activity, the
        // package name is empty, or no such class exists.
        if(UnityActivity() != null){
            String packageName = UnityActivity().getPackageName();
            if(packageName != null && !packageName.isEmpty()){
                String activityName = String.format("%s.UnityPlayerActivity", packageName);
                try {
                    cls = Class.forName(activityName);
                } catch (ClassNotFoundException ignored) {
                }
            }
        }
        return cls;
    }

    public static Class<?> getUnityPlayerActivityClass(Context activity){
        Class<?> cls = null;
        if(activity != null){
            String packageName = activity.getPackageName();
            if(packageName != null && !packageName.isEmpty()){
                // This static form never uses the package name's value; any non-null context with
                // a non-empty package gets the library's UnityPlayerActivity class, otherwise
                // null.
                cls = UnityPlayerActivity.class;
            }
        }
        return cls;
    }

    //==========================================================================
    //                              Unity接口编写
    //==========================================================================
    public void GameInitFinish(String dataInfo) {
        // While the bridge is initialized, this marks the game as ready and then delivers each
        // payload buffered before this point. Most buffers are cleared after sending, so a second
        // call does not resend them.
        if(isInitSuc()) {
            UnityInitFlag = true;

            //发送fb的拉取信息
            if(!TextUtils.isEmpty(getIntentcenter().getFbReceiveBuffer())) {
                // The buffer is cleared right after it is sent, so the same payload cannot be
                // delivered twice.
                send2Unity("TurnFromFbCallBack", getIntentcenter().getFbReceiveBuffer());
                getIntentcenter().setFbReceiveBuffer("");
            }
            //发送做缓存的appsflyer数据给unity
            if(!TextUtils.isEmpty(getOtherCenter().getAppsflyerBuffer())) {
                send2Unity("OnAppsflyerData", getOtherCenter().getAppsflyerBuffer());
                getOtherCenter().saveAppsflyerBuffer("");
                // After the buffer is emptied, SetAppsflyerDataSend(true) records that the data
                // reached the game.
                getOtherCenter().SetAppsflyerDataSend(true);
            }
            //发送fb的延迟拉取信息也
            if(!TextUtils.isEmpty(getAnalyticsCenter().getFbDeferredBuffer())){
                send2Unity("DeferredDeepLinkCallBack", getAnalyticsCenter().getFbDeferredBuffer());
                getAnalyticsCenter().setFbDeferredBuffer("");
            }
            String notificationBuffer = getIntentcenter().getFirebaseNotificationBuffer();
            // Unlike the other buffers, the notification buffer is not cleared here, so another
            // GameInitFinish call sends it again.
            if(!TextUtils.isEmpty(notificationBuffer)){
                Log.e("UnityFCM","notificationBuffer111:"+notificationBuffer);
                send2Unity("TurnFromFirebaseNotification", notificationBuffer);
            }
            //发送是否是新用户
            if(!TextUtils.isEmpty(dataInfo)) {
                // dataInfo is parsed as a JSON object, and the new-user branch runs only when its
                // IsNew field reads as the string "1", as in {"IsNew":"1"}. A malformed string
                // makes parseObject throw, which leaves the method before the reward and banner
                // steps.
                JSONObject json = JSON.parseObject(dataInfo);
                if(json != null && "1".equals(json.getString("IsNew"))) {
                    LogCenter.eTest("new user");
                    getAnalyticsCenter().SendNativeEvent(UnityActivity());
                    // The extra analytics event is sent only when NativeEvent.isHCExist reports
                    // true for the activity.
                    if(NativeEvent.isHCExist(UnityActivity()))
                        getAnalyticsCenter().SendAnalyticsEvent("u_ca_hc", "");
                }
            }

            // 触发支付相关的奖励
            try {
                // An exception from pending purchase rewards is logged, and the banner hide below
                // still runs.
                getPayCenter().triggerReward();
            }catch (Exception e) {
                LogCenter.e("triggerReward failed: " + e);
            }

            //隐藏banner
            getAdCenter().bannerLogic(AdCenter.AdLogicType.AD_HIDE, getUnityActivity());
        }
    }

    public String InitGameSDK() {
        return "";
    }

    //==========================================================================
    //                              通知权限
    //==========================================================================
    public boolean CheckIsAllowNotification() {
        return DeviceUtils.isNotificationEnabled(getUnityActivity());
    }

    public boolean CanApplyNotificationPermission() {
        return PermissionUtil.shouldShowRequestPermissionRationale(getUnityActivity(),
                "android.permission.POST_NOTIFICATIONS");
    }

    public void RequestNotificationPermission() {
        // A request is made only while notifications are reported disabled; otherwise nothing
        // happens.
        if(!DeviceUtils.isNotificationEnabled(getUnityActivity())) {
            PermissionUtil.requestPermission(getUnityActivity(),
                    Arrays.asList("android.permission.POST_NOTIFICATIONS"));
        }
    }

    //==========================================================================
    //                              广告
    //==========================================================================
    public void StartAdLogic(){
        // The ad logic is started only once both the activity and the player are registered.
        if(isInitSuc()) {
            getAdCenter().startAdLogic(UnityActivity());
        }
    }

    public void ShowInterstitialAD(String placementId,int SceenType,int showPercent){
        // The placement, screen type and percent arguments are not forwarded; every call simply
        // asks the ad center to open an interstitial.
        getAdCenter().interstitialAdLogic(AdCenter.AdLogicType.AD_OPEN);
    }


    public boolean IsInterstitialADSuc(String placementId) {
        // Readiness is a single state kept in the ad center, so the placement id has no effect on
        // the answer.
        return getAdCenter().interstitialAdLogic(AdCenter.AdLogicType.AD_IS_READY);
    }

    public void ShowBottomADBannar(String placementId) {
        if(isInitSuc()) {
            // The banner is shown with the live activity, and only while initialized.
            getAdCenter().bannerLogic(AdCenter.AdLogicType.AD_OPEN, UnityActivity());
        }
    }

    public void HiddenBottomADBannar() {
        if(isInitSuc()) {
            getAdCenter().bannerLogic(AdCenter.AdLogicType.AD_HIDE, UnityActivity());
        }
    }

    public boolean IsBannerSuc() {
        // Queries readiness with a null activity and without the isInitSuc guard used by the show
        // and hide calls.
        return getAdCenter().bannerLogic(AdCenter.AdLogicType.AD_IS_READY, null);
    }

    public void ShowRewardVideo(String placementId){
        // As with interstitials, the placement id is not passed on.
        getAdCenter().rewardAdLogic(AdCenter.AdLogicType.AD_OPEN);
    }

    public String GetRewardVideoReadyInfo(){
        return "";
    }

    public String GetInterstitialReadyInfo(){
        return "";
    }

    public String GetOpenAdReadyInfo(){
        return "";
    }

    public boolean IsRewardVideoSuc(String placementId) {
        return getAdCenter().rewardAdLogic(AdCenter.AdLogicType.AD_IS_READY);
    }

    public void HiddenAllAds(){
        // Hides only the banner, with a null activity and no initialization check, unlike
        // HiddenBottomADBannar, which passes the live activity.
        getAdCenter().bannerLogic(AdCenter.AdLogicType.AD_HIDE, null);
    }

    public void SetPersonalizedAds(boolean bPersonalizedAds) {
        if(isInitSuc()) {
            getAdCenter().setPrivacyResult(bPersonalizedAds,UnityActivity());
        }
    }

    public int GetAdaptiveBannerHeight() {
        int height = 0;
        if(isInitSuc()) {
            // The height comes from the ad center. A value of 0 is returned while uninitialized,
            // the same value a zero-height banner would give.
            height = getAdCenter().getBannerHeight(UnityActivity());
        }
        return height;
    }

    public void SetB2BFlag(boolean b2bFlag) {
        if(isInitSuc()) {
            getAdCenter().setB2BFlag(UnityActivity(), b2bFlag);
        }
    }

    public boolean IsGDPRUser() {
        boolean bGdpr = false;
        if(isInitSuc()) {
            // Reports false until initialized, whatever the consent state.
            bGdpr = getAdCenter().isGDPRUser();
        }
        return bGdpr;
    }

    public void ShowUMPConsentView() {
        if(isInitSuc()) {
            getAdCenter().showConsentFlow(UnityActivity());
        }
    }

    public boolean ShowOpenAd() {
        return false;
    }

    //本地推送
    public void OpenPush(String value) {}
    public void OpenPush(String title, String contentTxt, float time) {
        if(isInitSuc()) {
            // The float delay is truncated toward zero by the cast to long; for example, 2.9
            // becomes 2 before NotificationCenter receives it.
            NotificationCenter.OpenPush(UnityActivity(), (long) time, title, contentTxt);
        }
    }
    public void OpenPush(String title, String contentTxt, float time, String id) {
        if(isInitSuc()) {
            // Same as the three-argument form, but also passes an id through to
            // NotificationCenter.
            NotificationCenter.OpenPush(UnityActivity(), (long) time, title, contentTxt, id);
        }
    }
    public void ClosePush() {
        if(isInitSuc()) {
            NotificationCenter.ClosePush(UnityActivity());
        }
    }

    //native广告
    public void ShowNativeADBannar(String placementId){}
    public boolean IsNativeBannerSuc() {
        return false;
    }
    public void HiddenNativeADBannar() {
    }
    public void LoadAdByType(int adType) {
    }
    public boolean IsNativeLoadSuccess() {
        return false;
    }
    public boolean IsOpenAdSuc() {
        return false;
    }

    //==========================================================================
    //                              Analytics
    //==========================================================================
    public void SetTGATimestamp(long value) {
        // getAnalyticsCenter builds the center on demand, so this value can be stored even before
        // onCreate.
        getAnalyticsCenter().setTGATimeStamp(value);
    }

    public void GetIapPrice(String productID, String skuDetails) {
        // skuDetails is not forwarded; only the product id reaches the pay center.
        getPayCenter().GetIapPrice(productID);
    }

    public void DoOrder(String productId) {
        getPayCenter().DoOrder(productId);
    }

    public void BuySomething(String productID) {
        // Uses getUnityActivity without the isInitSuc guard, so the activity handed to the pay
        // center may be null before onCreate or after collection.
        getPayCenter().BuySomething(productID, getUnityActivity());
    }

    public void GetOwnedProducts() {
        if(isInitSuc()) {
            getPayCenter().GetOwnedProducts(UnityActivity());
        }
    }

    public String GetProductsInfo() {
        if(isInitSuc()) {
            // Returns the pay center's current buffer while initialized, and an empty string
            // otherwise.
            return getPayCenter().getBuffer();
        }
        return "";
    }

    public void SendAnalyticsEvent(String eventName, String eventParam) {
        getAnalyticsCenter().SendAnalyticsEvent(eventName, eventParam);
    }

    public void SendUnityException(String type, String errMas, String stackTrace, String sceneName){
    }

    public void SendUnityExceptionBatch(String errMas){
    }

    public void SendException(String type, String errMas){
        getAnalyticsCenter().Send2TGA(type, errMas);
    }

    public void SendProperty(String name, String value, int reset) {
        if(isInitSuc()) {
            getAnalyticsCenter().SendProperty(name, value, reset);
        }
    }

    public void SendLaunchEvent(String infoFormat) {
        if(isInitSuc()) {
            getAnalyticsCenter().SendLaunchEvent(UnityActivity(), infoFormat);
        }
    }

    public void SendLaunchEvent(String campaign,String adset,String creative) {
        // This overload skips the initialization check, unlike the single-string form above.
        getAnalyticsCenter().SendLaunchEvent(campaign, adset, creative);
    }

    public void SendPurchaseEvent(double revenue,String productName, String purchaseId) {
        if(isInitSuc()) {
            getAnalyticsCenter().SendPurchaseEvent( UnityActivity(),revenue,productName,purchaseId);
        }
    }

    public void SendRecommentEvent(String eventName, String JsonInfo) {
        if(isInitSuc()) {
            // The instance is taken from the application context, which outlives the activity.
            // JsonInfo is converted to a Bundle by Tools.jsonString2Bundle before the event is
            // logged.
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(UnityActivity().getApplicationContext());
            if(firebaseAnalytics != null) {
                firebaseAnalytics.logEvent(eventName, Tools.jsonString2Bundle(JsonInfo));
                LogCenter.eTest(String.format("FirebaseRecommendEvent: %s, %s", eventName, JsonInfo));
            }
        }
    }

    //==========================================================================
    //                              Video
    //==========================================================================
    public void GenerateVideoUnity(String strJsonFile, String strPathFile, int frameRate,String strWavFile) {
        if(isInitSuc()) {
            // Combining starts only while initialized, while the frame recording calls below go
            // straight to the video center without that check.
            getVideoCenter().startCombine(strJsonFile, strPathFile, frameRate, strWavFile);
        }
    }

    public void startRecordFrame(String imgPath,int frameRate) {
        getVideoCenter().startRecordFrame(imgPath, frameRate);
    }

    public void updateFrame(String imgPath) {
        getVideoCenter().updateFrame(imgPath);
    }

    public void stopRecord() {
        getVideoCenter().stopRecord();
    }

    public void shareImage(String path) {
        if(isInitSuc()) {
            ShareCenter.shareImage(UnityActivity(), path);
        }
    }

    public void shareVideo(String path) {
        if(isInitSuc()) {
            ShareCenter.shareVideo(UnityActivity(), path);
        }
    }

    //==========================================================================
    //                              图片选择
    //==========================================================================
    public void SelectGallery(int type, int maxImage, String format) {
        // The gallery result arrives through the callback. It is serialized to JSON, and the send
        // to the game as OnImagePickerMessage is posted to the UI thread. A null result sends
        // nothing.
        getGalleryCenter().openGallery(UnityActivity(), type, maxImage, format, new IGalleryResult() {
            @Override
            public void onGalleryResultListener(GalleryResult galleryResult) {
                if(galleryResult != null) {
                    String jsonResult = JSON.toJSONString(galleryResult);
                    // UnityActivity() is read again when the callback fires, after the picker
                    // returns, rather than captured when SelectGallery started.
                    UnityActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogCenter.eTest("galleryResult = " + jsonResult);
                            send2Unity("OnImagePickerMessage", jsonResult);
                        }
                    });
                }
            }
        });
    }

    //==========================================================================
    //                              Firestore
    //==========================================================================
    public void loginFacebook(String value){
        if(isInitSuc()) {
            // Login runs only while initialized, and the firestore center receives the live
            // activity.
            getFirestoreCenter().loginFacebook(UnityActivity(), value);
        }
    }

    public void loginGoogle(String value){
        if(isInitSuc()){
            getFirestoreCenter().loginGoogle(UnityActivity(), value);
        }
    }

    public boolean logoutClient(int type){
        // This and the other unguarded firestore calls depend on getFirestoreCenter, which stays
        // null until an activity has been registered.
        return getFirestoreCenter().logout(type);
    }

    public void getLoginUserInfo() {
        if(isInitSuc()) {
            getFirestoreCenter().getLoginUserInfo(UnityActivity());
        }
    }

    public void getFirebaseDocData(String collection, String docId){
        getFirestoreCenter().getFirebaseDocData(collection, docId);
    }

    public void updateOrAddDocData(String collection, String docId, String jsonString) {
        if(isInitSuc()) {
            getFirestoreCenter().updateOrAddDocData(UnityActivity(), collection, docId, jsonString);
        }
    }

    public void batchUpdateOrAddDocData(String collection, String docId, String jsonString) {
        if(isInitSuc()) {
            getFirestoreCenter().batchUpdateOrAddDocData(collection, docId, jsonString);
        }
    }

    public void addFireDataListener(String docId) {
        getFirestoreCenter().addFireDataListener( docId );
    }

    public void removeFireDataListener(String docId) {
        getFirestoreCenter().removeFireDataListener(docId);
    }

    public void uploadFile(String filePath, String url) {
        getFirestoreCenter().uploadFile(filePath, url);
    }

    //增加监听指定字段
    public void addTargetKeyListener(String docId, String targetKey) {
        getFirestoreCenter().addTargetKeyListener(docId, targetKey);
    }

    //移除某个监听指定字段
    public void removeTargetKeyListener(String docId, String targetKey) {
        getFirestoreCenter().removeTargetKeyListener(docId, targetKey);
    }

    private String getFirebaseUserUid() {
        // Returns the signed-in user's uid, or an empty string when getFirebaseUser reports no
        // user.
        if(getFirestoreCenter().getFirebaseUser() != null){
            return getFirestoreCenter().getFirebaseUser().getUid();
        }
        return "";
    }

    public void SetInstallTime(long value) {
        if(isInitSuc()) {
            getCaltaNixCenter().setInstallTime(value);
        }
    }

    //==========================================================================
    //                              sqlite
    //==========================================================================
    public void SetString(String key, String value){
        if(isInitSuc()) {
            // The activity used on the first SetString or GetString call fixes the database
            // context for the rest of the process.
            getSqliteCenter(UnityActivity()).setValue(key, value);
        }
    }

    public String GetString(String key, String defVal) {
        if(isInitSuc()) {
            return getSqliteCenter(UnityActivity()).getValue(key, defVal);
        }
        // Returns an empty string, not defVal, while uninitialized; for example, GetString("k",
        // "x") before onCreate yields "".
        return "";
    }

    //==========================================================================
    //                              低端机
    //==========================================================================
    public boolean isLowDevice() {
        if(isInitSuc()) {
            return getOtherCenter().isLowDevice(UnityActivity());
        }
        // Reports true while the bridge is not initialized.
        return true;
    }

    //==========================================================================
    //                              其他
    //==========================================================================
    public long GetDeviceTotalBytes() {
        if(isInitSuc()) {
            return getOtherCenter().GetDeviceTotalBytes(UnityActivity());
        }
        // -1 marks the uninitialized case here and in GetFreeMemorySpace.
        return -1L;
    }

    /**
     * 获取进入sdk的方式
     */
    public int GetEnterType() {
        // The other center derives the enter type and args from the intent data that the intent
        // center records in onCreate and again on each onNewIntent.
        return getOtherCenter().GetEnterType(getIntentcenter());
    }

    /**
     * 获取进入游戏的参数
     */
    public String GetEnterArgs() {
        return getOtherCenter().GetEnterArgs(getIntentcenter());
    }

    public boolean WriteFile(String fullPath, String content) {
        return getOtherCenter().WriteFile(fullPath, content);
    }

    public void BeginSavePicture() {
        if(isInitSuc()) {
            getOtherCenter().BeginSavePicture();
        }
    }

    public void SavePicture(String fullPath, int width, int height) {
        if(isInitSuc()) {
            getOtherCenter().SavePicture(UnityActivity(),fullPath, width, height);
        }
    }

    public void SavePicture(byte[] picData) {
        if(isInitSuc()) {
            getOtherCenter().SavePicture(UnityActivity(),picData);
        }
    }

    public void SaveVideo(String fullPath) {
        if(isInitSuc()) {
            getOtherCenter().SaveVideo(UnityActivity(), fullPath);
        }
    }

    public boolean SetWallPaper(String filePath) {
        if(isInitSuc()) {
            return getOtherCenter().SetWallPaper(UnityActivity(), filePath);
        }
        return false;
    }

    public void ShowSystemMsgWindow(String title,String info) {
        if(isInitSuc()) {
            getOtherCenter().ShowSystemMsgWindow(UnityActivity(), title, info);
        }
    }

    public String GetFbBuffer() {
        return getOtherCenter().GetFbBuffer(getIntentcenter());
    }

    public boolean IsInstallApp(String pkgName) {
        if(isInitSuc()) {
            return getOtherCenter().IsInstallApp(UnityActivity(), pkgName);
        }
        return false;
    }

    public boolean IsHook() {
        if(isInitSuc()) {
            return getOtherCenter().IsHook(UnityActivity());
        }
        // Reports true while the bridge is not initialized.
        return true;
    }

    public String GetSignature() {
        if(isInitSuc()) {
            return getOtherCenter().GetSignature(UnityActivity());
        }
        return "";
    }

    public void ForceExit() {
        getOtherCenter().ForceExit();
    }

    public boolean CheckStoragePermission() {
        if(isInitSuc()) {
            return getOtherCenter().CheckStoragePermission(UnityActivity());
        }
        return false;
    }

    public void ApplyStoragePermission() {
        if(isInitSuc()) {
            getOtherCenter().ApplyStoragePermission(UnityActivity());
        }
    }

    public int GetOSIntVersion() {
        return getOtherCenter().GetOSIntVersion();
    }

    public String GetOSVersion() {
        return getOtherCenter().GetOSVersion();
    }

    public String GetAppVersion() {
        if(isInitSuc()) {
            return getOtherCenter().GetAppVersion(UnityActivity());
        }
        // "empty" rather than an empty string marks the uninitialized case here and in
        // GetSDKVersion.
        return "empty";
    }

    public int GetAppVersionCode() {
        if(isInitSuc()) {
            return (int) getOtherCenter().GetAppVersionCode(UnityActivity());
        }
        return 0;
    }

    public String GetSDKVersion() {
        if(isInitSuc()) {
            return getOtherCenter().GetSDKVersion(UnityActivity());
        }
        return "empty";
    }

    public void SendAndroidEMail(String address, String subject, String body) {
        if(isInitSuc()) {
            getOtherCenter().SendAndroidEMail(UnityActivity(), address, subject, body);
        }
    }

    public void TurnToRate() {
        if(isInitSuc()) {
            getOtherCenter().TurnToRate(UnityActivity());
        }
    }

    public String getDeepLinkInfo() {
        if(isInitSuc()) {
            return getOtherCenter().getDeepLinkInfo(UnityActivity(),getIntentcenter());
        }
        return "";
    }

    public void vibrator(int milliseconds) {
        if(isInitSuc()) {
            // The shared vibrator center is passed in, so the other center performs the vibration
            // through that single instance.
            getOtherCenter().vibrator(UnityActivity(), getVibratorCenter(), milliseconds);
        }
    }

    public long GetFreeStorageSpace() {
        return getOtherCenter().GetFreeStorageSpace();
    }

    public long GetFreeMemorySpace() {
        if(isInitSuc()) {
            return getOtherCenter().GetFreeMemorySpace(UnityActivity());
        }
        return -1L;
    }

    public void OpenUrl(String url) {
        if(isInitSuc()) {
            getOtherCenter().OpenUrl(UnityActivity(), url);
        }
    }

    public String GetDetailInfoFromFacebook() {
        return getOtherCenter().GetDetailInfoFromFacebook(getIntentcenter());
    }

    public String GetAvailablePath() {
        return getOtherCenter().GetAvailablePath();
    }

    public String GetUserId() {
        String deviceId = "";
        if(isInitSuc()) {
            deviceId = getOtherCenter().GetUserId(UnityActivity());
        }
        // Stays an empty string while uninitialized.
        return deviceId;
    }

    public  void Log(String msg) {
        getOtherCenter().Log(msg);
    }

    public int GetPXByDP(int dp) {
        int px = -1;
        if(isInitSuc()) {
            px = getOtherCenter().GetPXByDP(UnityActivity(), dp);
        }
        // Returns -1 while uninitialized, otherwise the other center's conversion of dp for the
        // live activity.
        return px;
    }

    public String GetRecomentdation(){
        String jsonStr = "";
        if(isInitSuc()) {
            jsonStr = getOtherCenter().GetRecomentdation(UnityActivity());
        }
        return jsonStr;
    }

    public void SetAppsflyerBuffer(String jsonData) {
        // Stored without an initialization check, so data arriving early waits in the buffer until
        // GameInitFinish sends and clears it.
        getOtherCenter().saveAppsflyerBuffer(jsonData);
    }

    public boolean IsTablet(){
        if(isInitSuc()) {
            return Tools.isTablet(UnityActivity());
        }
        return false;
    }

    public String GetStringDataFromLaunchBundle(String key) {
        return getIntentcenter().getStringDataFromLaunchBundle(key);
    }

    /**
     * 打开Play商店的“我的订阅”页
     */
    public void OpenPlayStoreSubscriptions() {
        // Any exception from building or starting the intent is caught and printed.
        // FLAG_ACTIVITY_NEW_TASK opens the store's subscriptions page in its own task.
        try {
            if(isInitSuc()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                UnityActivity().startActivity(intent);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开指定网页url，并显示title
     * @param url
     * @param title
     */
    public void OpenWebView(String url,String title)
    {
        // Does nothing for a null or empty url. The url and title travel to MyWebViewActivity as
        // the extras my_webview_url and my_webview_title, which that activity must read under the
        // same keys.
        if( !TextUtils.isEmpty(url) && isInitSuc()) {
            Intent intent = new Intent(UnityActivity(), MyWebViewActivity.class);
            intent.putExtra("my_webview_url", url);
            intent.putExtra("my_webview_title",title);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UnityActivity().startActivity(intent);
        }
    }

    /**
     * 是否前进去设置了
     */
    public boolean IsGoToSetting() {
        if(isInitSuc()) {
            // Returns the flag kept by StorageCenter, and false while uninitialized.
            return StorageCenter.isTriggerGoToSetting();
        }
        return false;
    }

    /**
     * 去设置
     * @param mode
     * 1--go to notification settings
     * 2--go to project settings
     * 3--go to storage settings
     */
    public void GoToSetting(int mode) {
        if(isInitSuc()) {
            // Mode 1 opens notification settings, 2 project settings and 3 storage settings; any
            // other value is ignored.
            if(mode == 1) {
                DeviceUtils.gotoNotificationSetting(UnityActivity());
            }
            else if(mode == 2) {
                StorageCenter.OpenProjectSettings(UnityActivity());
            }
            else if(mode == 3) {
                StorageCenter.OpenStorageSettings(UnityActivity());
            }
        }
    }

    /**
     * 切换图标
     * @param iconIndex
     */
    public  boolean ChangeIcon(int iconIndex) {
        if(isInitSuc()) {
            // Returns the dynamic icon center's result, and false while uninitialized.
            return getDynamicIconCenter().changeIcon(iconIndex, UnityActivity());
        }
        return false;
    }

    //返回系统通知开关是否开启
    public boolean GetPushState() {
        if(isInitSuc()) {
            return getOtherCenter().GetPushState(UnityActivity());
        }
        return false;
    }

    public void SetScreenAutoLock(boolean bAuto) {
        if(isInitSuc()) {
            getOtherCenter().SetScreenAutoLock(getUnityActivity(), bAuto);
        }
    }

    public String GetGAID() {
        String ret = "";
        if(isInitSuc()) {
            // GAID is returned only while initialized, so the game sees an empty string before
            // onCreate and initUnityPlayer have both run.
            ret = GAID;
        }
        return ret;
    }

    public void MarkIsDoFocusSave(boolean isDoSave) {
        // Stores the inverse: MarkIsDoFocusSave(true) sets IsIgnoreFocusSave to false, and false
        // sets it to true.
        IsIgnoreFocusSave = !isDoSave;
    }

    //==========================================================================
    //                              Send2UnitySRDebugger
    //==========================================================================
    public void Send2UnitySRDebuggerI(String msg)
    {
        // Native log lines reach the game through separate info and error callbacks, and are
        // dropped before initialization like every send2Unity call.
        send2Unity("OnNativeLogICallback", msg);
    }

    public void Send2UnitySRDebuggerE(String msg)
    {
        send2Unity("OnNativeLogECallback", msg);
    }

    //==========================================================================
    //                              已经有的工具集合
    //==========================================================================
    private boolean isInitSuc() {
        // The gate for most entry points. Both weak references must have been set and must still
        // point at live objects.
        return UnityActivity() != null && UnityPlayer() != null;
    }

    //send message to unity
    public void send2Unity(@NonNull String methodName, @NonNull String message){
        if(isInitSuc()) {
            // Messages go to the game object named (singleton)SDKManager. The named method must
            // exist on a script on that object to be received, and sends made before
            // initialization are dropped silently.
            UnityPlayer().UnitySendMessage("(singleton)SDKManager", methodName, message);
        }
    }

    public void send2Unity(@NonNull String methodName) {
        if(isInitSuc()) {
            // Sends the method with an empty message body.
            UnityPlayer().UnitySendMessage("(singleton)SDKManager", methodName, "");
        }
    }


    //get intent info
    private void getIntentInfo(){
        if(isInitSuc()) {
            // Passes false here, while onCreate passes true, when asking the intent center to
            // record the current intent.
            getIntentcenter().getIntentInfo(UnityActivity(), false);
        }
    }
    
    //==========================================================================
    //                              处理触发调试
    //==========================================================================
    public void TriggerDebug(String name){
        // name must be non-null because equals is called on it; any name other than this one is
        // ignored.
        if(name.equals("ApplovinMediationDebugger")){
            getAdCenter().showDebugger(UnityActivity());
        }
    }

    //==========================================================================
    //                              SDK生命周期
    //==========================================================================
    public void onCreate(Activity activity) {
        //初始化变量
        mUnityActivityRef = new WeakReference<Activity>(activity);

        //进入游戏的信息
        getIntentcenter().getIntentInfo(activity, true);

        // Runs after the activity reference and the launch intent info are recorded. Each module
        // below starts in its own try block, so a failure is logged and the rest still start, in
        // the order pay, analytics, CaltaNix, ads.
        LogCenter.autoSetSwitch(activity);

        // 支付
        try {
            getPayCenter().payInit(activity);
        }catch (Exception e) {
            LogCenter.eTest("init pay module failed");
        }

        // analytics
        try {
            getAnalyticsCenter().init(activity);
        }catch (Exception e) {
            LogCenter.eTest("init analytics module failed");
        }

        // caltanix
        try {
            LogCenter.eTest("start init CGSDK");
            // The login callback fires later, and it decides the user id that is handed to the ad
            // SDK.
            getCaltaNixCenter().init(activity, new ICaltaNixResult() {
                @Override
                public void onLogin(String uid, org.json.JSONObject jsonObject) {
                    // An empty uid falls back to the device id from Tools, and a failure event
                    // carrying the JSON object as text is sent. Either way, the resulting id is
                    // passed to setMaxUserId.
                    if(TextUtils.isEmpty(uid)) {
                        uid = Tools.getDeviceId(getUnityActivity());
                        getAnalyticsCenter().SendAnalyticsEvent("e_cgLoginFailed", String.valueOf(jsonObject));
                    }
                    // Uses the activity captured from onCreate, not the weak reference.
                    getAdCenter().setMaxUserId(activity, uid);
                }
            });
        }catch (Exception exception) {
            LogCenter.eTest("init caltanix module failed");
        }

        // maxSDK
        try {
            getAdCenter().initSDK(activity);
        }catch (Exception e) {
            LogCenter.eTest("init max failed");
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        // Only StorageCenter sees permission results here.
        StorageCenter.onRequestPermissionsResult(UnityActivity(), requestCode,permissions,grantResults);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        //处理登录验证相关
        if(mFirestoreCenter != null) {
            // The field is read directly instead of through getFirestoreCenter, so a result never
            // creates the center; it is handled only after a login or data call has built it.
            mFirestoreCenter.onActivityResult(requestCode, resultCode, data);
        }
        //处理gallery相关
        getGalleryCenter().onActivityResult(UnityActivity(), requestCode, resultCode, data);
        // The result is logged after both handlers have run.
        LogCenter.eTest( String.format( "onActivityResult: code=%s, result=%s", requestCode, resultCode ) );
    }

    public void onStart(){

    }

    public void onStop(){

    }

    public void onResume(){
        // Ads resume first, through the overload that skips a null activity. Analytics, storage
        // and share follow, and the latter two receive the activity even if it is null.
        onResume( UnityActivity() );
        getAnalyticsCenter().onResume();
        StorageCenter.onResume(UnityActivity());
        ShareCenter.onResume(UnityActivity());
    }

    public void onPause(){
        onPause( UnityActivity() );
        // Ads pause through the null-checked overload before analytics is paused.
        getAnalyticsCenter().onPause();
    }

    public void onDestroy(){

        // Only analytics and pay are torn down. The singleton, its weak references and the other
        // centers stay in place.
        getAnalyticsCenter().onDestroy();
        getPayCenter().onDestroy();
    }

    public void onNewIntent(Intent intent){
        // The new intent is not forwarded; getIntentInfo re-reads intent details through the
        // registered activity, and only while initialized.
        getIntentInfo();
    }

    public void onLowMemory(){
        if(isInitSuc()) {
            // The game receives OnApplicationReceiveMemoryWarning with an empty body.
            send2Unity("OnApplicationReceiveMemoryWarning", "");
        }
    }

    public void onTrimMemory(){
        if(isInitSuc()) {
            // The one-argument send also delivers an empty body.
            send2Unity("OnApplicationReceiveTrimMemory");
        }
    }

    public void onConfigurationChanged(Configuration config){

    }

    public void onWindowFocusChanged(boolean hasFocus){

    }

    public void onPause(Activity activity){
        // A null activity is skipped, so the ad center never pauses with null.
        if(activity != null) {
            //广告SDK暂停
            getAdCenter().onPause(activity);
        }
    }

    public void onResume(Activity activity){
        // A null activity is skipped, so the ad center never resumes with null.
        if(activity != null) {
            //广告SDK继续
            getAdCenter().onResume(activity);
        }
    }
}
