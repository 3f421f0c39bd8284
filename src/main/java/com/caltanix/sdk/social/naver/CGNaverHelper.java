/*
 * Connects a game to Naver login and, when configured, to the Glink community forum. initialize
 * stores the current activity as the context and reads the OAuth client id, secret and name to set
 * up the shared OAuth login. If a "forum" object is present, it then starts Glink with the same
 * credentials and registers listeners that pass forum events to an optional Delegate. login opens
 * the Naver OAuth screen. On success, its handler runs RequestApiTask, which fetches the profile
 * with the stored access token on a background thread and reports a SocialUser on the UI thread;
 * userUpdate runs the same task directly. Every forum entry point first checks the forum-ready
 * flag.
 */
package com.caltanix.sdk.social.naver;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.caltanix.sdk.CGCallback;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.social.BaseSocialHelper;
import com.caltanix.sdk.social.SocialUser;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.naver.glink.android.sdk.Glink;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class CGNaverHelper extends BaseSocialHelper {
    /**
     * Formats to the label followed by ".0" and is only written to the log during initialize.
     */
    private static final String SUB_MODULE_VERSION = String.format("%s.%s", "4.7.0-removeProto", 0);
    private static final String LOG_TAG = CGNaverHelper.class.getSimpleName();

    /**
     * This class has its own static logger, assigned in the static block below.
     */
    private static CGLogUtil mLogUtil;

    private static final CGNaverHelper instance = new CGNaverHelper();

    static {
        mLogUtil = new CGLogUtil("social", LOG_TAG);
    }

    public static CGNaverHelper getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject pluginParameters) throws Exception {

        // Every later OAuth and Glink call uses this activity, and login casts it back to
        // Activity, so initialize must run before any of them.
        mContext = ContextUtils.getCurrentActivity();
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder().logLevel(CGLog.LogLevel.d)
                .logs(String.format("Module:%s,Version:%s",LOG_TAG,SUB_MODULE_VERSION)).build());
        // Login setup comes first because Glink.init reuses the client id and secret stored there.
        // A missing key makes getString throw, and that exception leaves initialize before the
        // forum is set up.
        initLogin(pluginParameters);
        if(pluginParameters.has("forum")){
            JSONObject forumParams = pluginParameters.getJSONObject("forum");
            initNaverForum(forumParams);
        }
    }

    private void initLogin(JSONObject pluginParameters) throws JSONException {
        OAUTH_CLIENT_ID = pluginParameters.getString("client_id");
        OAUTH_CLIENT_SECRET = pluginParameters.getString("client_secret");
        OAUTH_CLIENT_NAME = pluginParameters.getString("client_name");
        mOAuthLoginInstance = OAuthLogin.getInstance();
        // Both are set before the OAuth init call, so they are already true if that call throws.
        helperConfig = pluginParameters;
        helperInitialized = true;
        mOAuthLoginInstance.init(ContextUtils.getCurrentActivity(), OAUTH_CLIENT_ID, OAUTH_CLIENT_SECRET, OAUTH_CLIENT_NAME);
    }

    /**
     * Becomes true only through initNaverForum, so it stays false when the config has no "forum"
     * object.
     */
    private boolean isNaverForumInited = false;
    private void initNaverForum(JSONObject params){
        // The flag is set before any Glink call; a JSONException below clears it again.
        isNaverForumInited = true;
        try{
            // An absent "cafeid" is treated as "0". The value is parsed as an integer, so "12345"
            // gives cafe 12345.
            String cafeid = "0";
            if (params.has("cafeid")) {
                cafeid = params.getString("cafeid");
            }
            Glink.init(mContext, OAUTH_CLIENT_ID, OAUTH_CLIENT_SECRET, Integer.valueOf(cafeid));

            boolean isEnableVideo = true;
            // Video recording and screenshots are both on unless the config sets these keys,
            // spelled exactly as shown, to false.
            if (params.has("enbleVideoRecord")) {
                isEnableVideo = params.getBoolean("enbleVideoRecord");
            }
            Glink.setUseVideoRecord(mContext, isEnableVideo);

            boolean isEnableScreenshot = true;
            if (params.has("enbleUseScreenshot")) {
                isEnableScreenshot = params.getBoolean("enbleUseScreenshot");
            }
            Glink.setUseScreenshot(mContext, isEnableScreenshot);

            // Each listener below writes a log line and forwards the event only if a delegate is
            // set. The delegate is read when the event fires, so one set after initialize still
            // receives events.
            Glink.setOnSdkStartedListener(new Glink.OnSdkStartedListener() {
                @Override
                public void onSdkStarted() {
                    LogUtil.terminal(LogUtil.LogType.d, null,LOG_TAG,"[caltanix]:naver forum home show");
                    if(delegate != null){
                        delegate.onForumSDKShow();
                    }
                }
            });

            Glink.setOnSdkStoppedListener(new Glink.OnSdkStoppedListener() {
                @Override
                public void onSdkStopped() {
                    LogUtil.terminal(LogUtil.LogType.d, null,LOG_TAG,"[caltanix]:naver forum home hide");
                    if(delegate != null){
                        delegate.onForumSDKDismiss();
                    }
                }
            });

            Glink.setOnClickAppSchemeBannerListener(new Glink.OnClickAppSchemeBannerListener() {
                @Override
                public void onClickAppSchemeBanner(String s) {
                    LogUtil.terminal(LogUtil.LogType.d, null,LOG_TAG,"[caltanix]:naver forum onClickAppSchemeBanner");
                    if(delegate != null){
                        delegate.onForumClickAppSchemeBanner(s);
                    }

                }
            });

            Glink.setOnJoinedListener(new Glink.OnJoinedListener() {
                @Override
                public void onJoined() {
                    LogUtil.terminal(LogUtil.LogType.d, null,LOG_TAG,"[caltanix]:naver forum onForumJoined");
                    if(delegate != null){
                        delegate.onForumJoined();
                    }

                }
            });

            Glink.setOnPostedArticleListener(new Glink.OnPostedArticleListener() {
                @Override
                public void onPostedArticle(int idCafe, int idMenu, int idArticle) {

                    LogUtil.terminal(LogUtil.LogType.d, null,LOG_TAG,"[caltanix]:naver forum onForumJoined");
                    if(delegate != null){
                        delegate.onForumPostedArticle(idCafe,idMenu,idArticle);
                    }
                }
            });

            Glink.setOnPostedCommentListener(new Glink.OnPostedCommentListener() {
                @Override
                public void onPostedComment(int idComment) {

                    LogUtil.terminal(LogUtil.LogType.d, null,LOG_TAG,"[caltanix]:naver forum onForumJoined");
                    if(delegate != null){
                        delegate.onForumPostedComment(idComment);
                    }
                }
            });

            Glink.setOnVotedListener(new Glink.OnVotedListener() {
                @Override
                public void onVoted(int value) {

                    LogUtil.terminal(LogUtil.LogType.d, null,LOG_TAG,"[caltanix]:naver forum onForumJoined");
                    if(delegate != null){
                        delegate.onForumVoted(value);
                    }

                }
            });

            Glink.setOnWidgetScreenshotClickListener(new Glink.OnWidgetScreenshotClickListener() {
                @Override
                public void onScreenshotClick() {
                    LogUtil.terminal(LogUtil.LogType.d, null,LOG_TAG,"[caltanix]:naver forum onForumScreenShot");
                    if(delegate != null){
                        delegate.onForumScreenShot();
                    }
                }
            });
            Glink.setOnRecordFinishListener(new Glink.OnRecordFinishListener() {
                @Override
                public void onRecordFinished(String path) {
                    LogUtil.terminal(LogUtil.LogType.d, null,LOG_TAG,"[caltanix]:naver forum onForumvideo");
                    if(delegate != null){
                        delegate.onForumVideo(path);
                    }

                }
            });

        } catch (JSONException e) {
            // A JSONException undoes the early flag, so every forum entry point then only logs and
            // returns.
            e.printStackTrace();
            isNaverForumInited = false;
        }

    }

    public void startNaverForum(){
        if(!isNaverForumInited){
            LogUtil.terminal(LogUtil.LogType.d, null,LOG_TAG,"[caltanix]:naver forum sdk inite fail");
            return;
        }
        Glink.startHome(mContext);
    }

    public void publishForum(){
        if(!isNaverForumInited){
            LogUtil.terminal(LogUtil.LogType.d, null,LOG_TAG,"[caltanix]:naver forum sdk uninit or init fail,check config");
            return;
        }
        Glink.startWrite(mContext);
    }

    /**
     * A null or empty path falls back to the plain write screen; the video variant below does the
     * same.
     */
    public void publishForumWithImage(String path){
        if(!isNaverForumInited){
            LogUtil.terminal(LogUtil.LogType.d, null,LOG_TAG,"[caltanix]:naver forum sdk uninit or init fail,check config");
            return;
        }
        if(TextUtils.isEmpty(path)){
            Glink.startWrite(mContext);
            return;
        }
        Glink.startImageWrite(mContext,path);
    }

    public void publishForumWithVideo(String path){
        if(!isNaverForumInited){
            LogUtil.terminal(LogUtil.LogType.d, null,LOG_TAG,"[caltanix]:naver forum sdk uninit or init fail,check config");
            return;
        }
        if(TextUtils.isEmpty(path)){
            Glink.startWrite(mContext);
            return;
        }
        Glink.startVideoWrite(mContext,path);
    }
    /**
     * ----------------Social Helper--------------------
     */

    @Override
    public void login(CGCallback callback) {
        // Rejected at once because the handler and RequestApiTask call mCallback later without a
        // null check.
        if (callback == null) {
            throw new IllegalArgumentException("[ddsdk] login callback is null error");
        }

        mCallback = callback;
        // The result arrives through mOAuthLoginHandler, not onActivityResult.
        mOAuthLoginInstance.startOauthLoginActivity((Activity) mContext, mOAuthLoginHandler);
    }

    @Override
    public void userUpdate(CGCallback callback) {
        mCallback = callback;

        // Reuses the stored access token and opens no login screen, so it refreshes the profile of
        // an existing session.
        new RequestApiTask().execute();
    }

    /**
     * Token deletion runs on a background thread; logout returns before the token is gone, and
     * there is no callback for completion.
     */
    @Override
    public void logout() {
        (new DeleteTokenTask()).execute();
    }

    @Override
    public boolean isUserLoggedIn() {
        // Logged-in means only that a non-empty access token is stored; the token is not checked
        // against the server.
        String result = mOAuthLoginInstance.getAccessToken(mContext);
        if (TextUtils.isEmpty(result)) {
            return false;
        }
        return true;
    }


    /**
     * The id is kept in mFpid and passed to the forum only when it is ready; otherwise only a log
     * line is written.
     */
    @Override
    public void onUserLogin(String userID) {
        this.mFpid = userID;

        LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "facebook onUserLogin: " + userID);

        if (isNaverForumInited) {
            Glink.syncGameUserId(mContext, this.mFpid);
        }
        else {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "[caltanix]:naver forum sdk uninit or init fail,check config");
        }
    }

    @Override
    public String getPlatformName() {
        return "naver";
    }

    /**
     * ----------------naver login opt--------------------
     */
    private CGCallback mCallback;

    /**
     * Static, and set by initLogin from the library's shared instance, so all calls go through one
     * OAuth session.
     */
    private static OAuthLogin mOAuthLoginInstance;

    private SocialUser user;

    /**
     * Client ID of the application registered with the naver developer site.
     */
    private String OAUTH_CLIENT_ID;

    /**
     * Client Secret of the application registered with the naver developer site.
     */
    private String OAUTH_CLIENT_SECRET;

    /**
     * Name of the app registered with the naver developer site.
     */
    private String OAUTH_CLIENT_NAME;

    /**
     * The current activity at initialize time, typed as Context.
     */
    private Context mContext;

    private String mFpid = null;

    /**
     * On success the profile is fetched and the callback is called later, from RequestApiTask. On
     * failure or cancel the callback gets NaverLoginCannel at once.
     */
    private OAuthLoginHandler mOAuthLoginHandler = new OAuthLoginHandler() {
        @Override
        public void run(boolean success) {
            if (success) {
                (new RequestApiTask()).execute();
            } else {
                mCallback.onError(CGError.NaverLoginCannel);
            }
        }
    };

    /**
     * The network request runs in doInBackground, and onPostExecute, on the UI thread, turns the
     * reply into one callback call.
     */
    private class RequestApiTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... params) {
            String url = "https://openapi.naver.com/v1/nid/me";
            // The token is read on the background thread together with the request that uses it.
            String at = mOAuthLoginInstance.getAccessToken(mContext);
            return mOAuthLoginInstance.requestApi(mContext, at, url);
        }

        protected void onPostExecute(String content) {
            LogUtil.terminal(LogUtil.LogType.d, null, LOG_TAG, "naver content:" + content);

            try {
                // A null or malformed body, or a missing "resultcode" or "id", ends in the catch
                // below, which reports NaverLoginFail.
                JSONObject loginResult = new JSONObject(content);
                // Only the result code "00" counts as success. "profile_image" and "nickname" are
                // optional and become "", while email and gender are always sent as "".
                if (loginResult.getString("resultcode").equals("00")) { // Succeed to login.
                    JSONObject response = loginResult.getJSONObject("response");

                    String playerId = response.getString("id");

                    String playIcon = response.has("profile_image") ? response.getString("profile_image") : "";

                    String displayname = response.has("nickname") ? response.getString("nickname") : "";
                    String email = "";

                    // The user is kept in a field as well as being sent to the callback as JSON.
                    CGNaverHelper.this.user = new SocialUser(playerId,
                            TextUtils.isEmpty(playIcon) ? "" : playIcon,
                            TextUtils.isEmpty(displayname) ? "" : displayname,
                            "", email, mOAuthLoginInstance.getAccessToken(mContext));
                    mCallback.onSuccess(CGNaverHelper.this.user.toJson());
                } else {
                    mCallback.onError(CGError.NaverLoginFail);
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                mCallback.onError(CGError.NaverLoginFail);
            }
        }
    }

    private class DeleteTokenTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread; onPostExecute does nothing afterwards.
            mOAuthLoginInstance.logoutAndDeleteToken(mContext);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }

    }

    /**
     * ----------------naver forum opt--------------------
     */
    public interface Delegate{


        /**
         * Each method is called from the matching Glink listener registered in initNaverForum, and
         * only while a delegate is set.
         */
        void onForumSDKShow();

        void onForumSDKDismiss();

        void onForumClickAppSchemeBanner(String s);

        void onForumJoined();

        void onForumPostedArticle(int idCafe, int idMenu, int idArticle);

        void onForumPostedComment(int idComment);

        void onForumVoted(int value);

        void onForumScreenShot();

        void onForumVideo(String path);
    }

    /**
     * While this is null, forum events are only logged and nothing is passed on.
     */
    private Delegate delegate;

    /**
     * Replaces any earlier delegate; passing null stops events from being passed on.
     */
    public void setForumDelegate(Delegate delegate){
        this.delegate = delegate;
    }


}
