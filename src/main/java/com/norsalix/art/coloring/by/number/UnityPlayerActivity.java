/*
 * Hosts the Unity player and bridges game script to native SDKs. Methods that Unity calls mostly
 * forward to the `SDKManager` singleton. Results such as payments, reward video events and deep
 * links go back through `UnityPlayer.UnitySendMessage` to the "(singleton)SDKManager" object.
 * `onCreate` sets up crash reporting, `SDKManager`, the Unity view, a full-screen overlay layout
 * and a faintly blinking icon, and records whether a push started the app. Lifecycle, input,
 * permission and memory events go both to the Unity player and to `SDKManager`. Deep links that
 * arrive before `GameInitFinish` are buffered until Unity reads them.
 */
package com.norsalix.art.coloring.by.number;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.TaleFunMultiCenter;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.push.NotificationCenter;
import lansavan.cd.sdk.tools.Tools;

public class UnityPlayerActivity extends Activity {

	public static final String mLogTag = "UnitySDK--->";
	public static final String mLogTagUnity = "Unity-->";
	/**
	 * The Unity object that receives the pay callbacks; other callbacks name the same object with
	 * a literal.
	 */
	private String mUnityReceiveObj = "(singleton)SDKManager";
	/**
	 * Filled from ANDROID_ID in `onCreate`.
	 */
	private String UserID = "";
	
	protected UnityPlayer mUnityPlayer;
	private RelativeLayout mSDKRelativeLayout;
	
	/**
	 * Started in `onCreate` with a 100 ms period; cancelled and set to null in `onDestroy`.
	 */
	private Timer mTimer = new Timer();
	/**
	 * Starts true, so timer ticks do nothing until the first `onResume`; `onPause` sets it back.
	 */
	private boolean mPause = true;
	/**
	 * Switches between only 0.004 and 0.0, so the exact float comparison in the toggle holds.
	 */
	private float mCurrentAlpha = 0.004f;

	private Handler handler = null;

	private int LaunchType = 1; //1为 点击icon 登录app; 0 为 推送拉起
	
	/**
	 * Set by `GameInitFinish`; decides whether `RecieveUrlMsg` sends a link to Unity or buffers
	 * it.
	 */
	private boolean mUnityInitSuc = false;
	/**
	 * Holds a link that arrived before Unity finished init; Unity reads it through `GetFbBuffer`.
	 */
	private String mFacebookRecieveBuffer="";
	
	private int rewardTest = 0;

	/**
	 * Reads the first line of /proc/<pid>/cmdline. `trim` also strips the trailing NUL separators,
	 * so "pkg\0" becomes "pkg". Returns null if reading fails.
	 */
	private static String getProcessName(int pid) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/" + pid
					+ "/cmdline"));
			String processName = reader.readLine();
			if (!TextUtils.isEmpty(processName)) {
				processName = processName.trim();
			}
			return processName;
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException exception) {
				exception.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Types 1 to 4 map to start, stop, pause and resume; 5 and unknown types do nothing. The pause
	 * and resume here pass the activity, unlike the no-argument calls in `onPause` and `onResume`.
	 */
	public void AdLifeCycle(int type) {
		switch (type) {
		case 1:
			SDKManager.getInstance().onStart();
			break;
		case 2:
			SDKManager.getInstance().onStop();
			break;
		case 3:
			SDKManager.getInstance().onPause(this);
			break;
		case 4:
			SDKManager.getInstance().onResume(this);
			break;
		case 5:
			break;
		}
	}
	
	public void ClosePush() {
		try {
			NotificationCenter.ClosePush(getApplicationContext());
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void DoOrder(String productId) {
		SDKManager.getInstance().DoOrder(productId);
	}
	
	/**
	 * After this flag is set, later deep links go straight to Unity instead of into the buffer.
	 */
	public void GameInitFinish() {
		mUnityInitSuc = true;
		SDKManager.getInstance().GameInitFinish("");
		
		if (mFacebookRecieveBuffer != null && mFacebookRecieveBuffer != "") {
			
		} else {
			Log.i("GameInitFinish-->", "Not Launch from fb");
		}
		
		Log.i("GameInitFinish-->", "Game Init Suc");
	}

	public String GetAppVersion() {
		// A fixed string, not read from the package info.
		return "1.6.6";
	}

	public int GetEnterType() {
		return LaunchType;
	}
	
	public String GetFbBuffer() {
		return mFacebookRecieveBuffer;
	}

	public String GetOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public boolean GetPushState() {
		return SDKManager.getInstance().GetPushState();
	}
	
	public void HiddenAllAds() {
		SDKManager.getInstance().HiddenAllAds();
	}
	
	public void HiddenBottomADBannar() {
		SDKManager.getInstance().HiddenBottomADBannar();
	}
	
	public void HiddenNativeADBannar() {
		SDKManager.getInstance().HiddenNativeADBannar();
	}
	
	/**
	 * Ad init and pay init sit in separate try blocks, so a failure in one does not stop the
	 * other. When `LaunchType` is 0, it also tells Unity the game came from a push. Always returns
	 * an empty string.
	 */
	public String InitGameSDK() {
		try {
			SDKManager.getInstance().StartAdLogic();
		} catch (Exception e) {
			Log.i(mLogTag, "init ad error: " + e.toString());
		}
		
		try {

			SDKManager.getInstance().getPayCenter().payInit(this);
		} catch (Exception e) {
			Log.i(mLogTag,
					"init google pay error: " + e.toString());
		}
		
		if (LaunchType == 0) {
			UnityPlayer.UnitySendMessage("(singleton)SDKManager", "SendReturnGameByPullMsg", "");			
		}
		return "";
	}
	
	public boolean IsBannerSuc() {
		return SDKManager.getInstance().IsBannerSuc();
	}
	
	public boolean IsInstallApp(String pkgName) {
		return SDKManager.getInstance().IsInstallApp(pkgName);
	}
	
	public boolean IsInterstitialADSuc(String placementId){
		return SDKManager.getInstance().IsInterstitialADSuc(placementId);
	}
	
	public boolean  IsNativeBannerSuc() {
		return SDKManager.getInstance().IsNativeBannerSuc();
	}
	
	public boolean IsRewardVideoSuc(String placementId) {
		return SDKManager.getInstance().IsRewardVideoSuc(placementId);
	}

	public void Log(String msg) {
		Log.i(mLogTagUnity, msg);
	}
	
	public void OpenPush() {
		try {
			// Uses `PUSH_DELAY_TIME`, 60*60*8 = 28800, with a fixed title and text.
			NotificationCenter.OpenPush(getApplicationContext(), PUSH_DELAY_TIME, "Tap Color", "Play Now..............");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void OpenPush(String title, String content) {
		try {
			NotificationCenter.OpenPush(getApplicationContext(), PUSH_DELAY_TIME, title, content);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void OpenPushSwitch() {
		OpenPush();
		Log.i(mLogTag,"Active Push......");
	}
	
	public void PurchaseProductWithIndentifier(String productId)
			throws JSONException {
		 SDKManager.getInstance().BuySomething(productId);
		 Log.i(mLogTag,"Pay msg: " + productId);
	}
	
	/**
	 * Acts only on an ACTION_VIEW intent that carries data. The link goes to Unity once init is
	 * done; otherwise a non-empty link is buffered.
	 */
	public void RecieveUrlMsg() {
		Intent intent = getIntent();
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			 Uri uri = intent.getData();
				if(uri != null){
					String realUrl = uri.toString();
					if (mUnityInitSuc) {
						UnityPlayer.UnitySendMessage("(singleton)SDKManager",  "TurnFromFbCallBack",  realUrl);
					}else{
						if(realUrl != null && realUrl != ""){
							mFacebookRecieveBuffer = realUrl ;
						}
					}
					// Clears the data so the same link is not handled again at the next
					// `onResume`, which calls this method with the same intent.
					intent.setData(null);
					
					Log.i(mLogTag, realUrl);

				}
		}
	}
	
	public void SavePicture(String fullPath) {
		try {
			// An IOException while reading the file reports "1" to Unity. Other results are left
			// to `SDKManager`.
			SDKManager.getInstance().SavePicture(Tools.readFile(new File(fullPath)));
		} catch (IOException e) {
			UnityPlayer.UnitySendMessage("(singleton)SDKManager", "OnSaveToPhotoAlbumResultMessage", "1");
		}
	}

	public void SendAndroidEMail(String address,
			String subject, String body) {

		// A mailto URI with ACTION_SENDTO restricts the chooser to mail apps.
		Uri toEmailAdd = Uri.parse("mailto:"+address);
		Intent eSendIntent = new Intent(Intent.ACTION_SENDTO, toEmailAdd);
		eSendIntent.putExtra(Intent.EXTRA_SUBJECT,subject);
		eSendIntent.putExtra(Intent.EXTRA_TEXT,body);

		startActivity(Intent.createChooser(eSendIntent, "Please select a mail type"));

		Log.i(mLogTag, "Send E-Mail Suc! content: " + body);
	}
	
	public void SendFlurryEvent(String eventName, String eventParam)
			throws JSONException {

		SDKManager.getInstance().SendAnalyticsEvent(eventName, eventParam);
	}
	
	public void SendProperty(String property, String args, int openType) {
		SDKManager.getInstance().SendProperty(property, args, openType);
	}
	
	public void ShowBottomADBannar(String placementId) {
		SDKManager.getInstance().ShowBottomADBannar(placementId);
		Log.i(mLogTag, "Show Banner!");
	}
	
	public void ShowInterstitialAD(String placementId, int sceneType,
			int showPercent) {
		SDKManager.getInstance().ShowInterstitialAD(placementId, sceneType, showPercent);
		Log.i(mLogTag, "Show InterstitialAD!");
	}
	
	public void ShowNativeADBannar(String placementId) {
		SDKManager.getInstance().ShowNativeADBannar(placementId);
		Log.i(mLogTag, "Show NativeBanner!");
	}
	
	public void ShowRewardVideo(String placementId) {
		SDKManager.getInstance().ShowRewardVideo(placementId);
		Log.i(mLogTag, "Show RewardVideo! " + placementId);
	}


	public void ShowSystemMsgWindow(String title, String info) {
		Toast.makeText(this, info, Toast.LENGTH_SHORT).show();

	}
	
	public void TurnToRate() {
		String packName = getPackageName();
		try {
			// Tries the store app's market URI first; if no activity handles it, falls back to the
			// web page.
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id="+packName)));
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id="
							+ packName)));
		}
		Log.i(mLogTag, "Turn to: " + packName);
	}

	public void adLoadFailed() {
	}

	public void adLoadSuccess() {
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_MULTIPLE events go to Unity here. Other key events go through `super`, which
		// reaches `onKeyDown` and `onKeyUp`, and those also inject into Unity.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Lets `SDKManager`, including its pay handling, see every activity result.
		SDKManager.getInstance().onActivityResult(requestCode, resultCode, data);
		Log.i(mLogTag, "Init Pay");
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.mUnityPlayer.configurationChanged(newConfig);
		SDKManager.getInstance().onConfigurationChanged(newConfig);
	}
	
	protected void onCreate(Bundle savedInstanceState) {

		// Reads ANDROID_ID before `super.onCreate`, using the application context.
		UserID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID); 
		
		// Must come before any content is set; calling `requestWindowFeature` after
		// `setContentView` throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);				

		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBX_8888);
		
		Context appContext = getApplicationContext();
		final String thisPkgName = appContext.getPackageName();
		final String processName = getProcessName(android.os.Process.myPid());
		
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(appContext);
		// Crash upload is on only in the process whose name equals the package name, or when the
		// name could not be read.
		strategy.setUploadProcess(processName == null || processName.equals(thisPkgName));
		CrashReport.initCrashReport(getApplicationContext(), getResources().getString(R.string.sdk_bugly_key), false ,strategy);
		
		// A failure in `SDKManager` init is logged, and the Unity setup below still runs.
		try {
			SDKManager.getInstance().onCreate(this);
		} 
		catch (Exception e) {
			Log.e("Init Analytics failed: ", String.valueOf(e.getMessage()));
		}
		
		// Created after `SDKManager.onCreate` so the player can then be handed to `SDKManager`.
		this.mUnityPlayer = new UnityPlayer(this);
		SDKManager.getInstance().initUnityPlayer(this.mUnityPlayer);
		SDKManager.getInstance().SendLaunchEvent("Launch");

		setContentView(this.mUnityPlayer);
		
		// A full-screen layout added on top of the Unity view after `setContentView`.
		mSDKRelativeLayout = new RelativeLayout(mUnityPlayer.getContext());
		RelativeLayout.LayoutParams sdkParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		addContentView(mSDKRelativeLayout, sdkParams);

		// A 10x10 launcher icon in the bottom-right corner, starting at alpha 0.004.
		final ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.ic_launcher);
		imageView.setAlpha(mCurrentAlpha);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(10,
				10);
		layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		addContentView(imageView, layoutParams);	
		
		handler = new Handler();		
		final Runnable uiRunnable = new Runnable() {
			public void run() {
				// Each tick flips the alpha, for example 0.004 → 0.0 → 0.004.
				mCurrentAlpha = mCurrentAlpha == 0.004f ? 0.0f : 0.004f;
				imageView.setAlpha(mCurrentAlpha);
			}
		};

		// `TimerTask` runs on the timer's own thread, so the view change is posted through the
		// handler created here on the main thread.
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				if (!mPause)
					handler.post(uiRunnable);
			}
		};
		
		// First run after 100 ms, then every 100 ms.
		mTimer.schedule(timerTask, 100, 100);

		Intent intent = getIntent();

		// `LaunchType` becomes 0 only when the push tag extra equals the push id resource;
		// otherwise it stays 1.
		if(intent != null){
			 String pushTag = intent.getStringExtra(getResources().getString(R.string.push_tag));
			 if(pushTag != null && pushTag.equals(getResources().getString(R.string.push_id))){
				 Log.i(mLogTag, "Player coming from push client");	
				 LaunchType = 0;
			}
		}
	}

	/**
	 * Unity quits first. The timer is then cancelled so no more UI posts are queued, and
	 * `SDKManager` is told last.
	 */
	protected void onDestroy() {
		if (this.mUnityPlayer != null)
			this.mUnityPlayer.quit();
		
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		
		SDKManager.getInstance().onDestroy();
		
		super.onDestroy();
	}

	public boolean onGenericMotionEvent(MotionEvent event) {
		return this.mUnityPlayer.injectEvent(event);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return this.mUnityPlayer.injectEvent(event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return this.mUnityPlayer.injectEvent(event);
	}

	/**
	 * Replaces the activity's intent, so the `RecieveUrlMsg` call from the next `onResume` sees
	 * the new link.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.setIntent(intent);
		SDKManager.getInstance().onNewIntent(intent);
	}

	protected void onPause() {
		super.onPause();
		// Stops the icon blinking while the activity is paused.
		this.mPause = true;
		this.mUnityPlayer.pause();
		SDKManager.getInstance().onPause();
		
		// Cleared on pause and set again in `onResume`.
		TaleFunMultiCenter.GameStartFlag = false;
		
		Log.i(mLogTag, "pause unity");
	}

	/**
	 * Forwards a pay failure text to the Unity pay object.
	 */
	public void onPayFailed(String error) {

		UnityPlayer.UnitySendMessage(mUnityReceiveObj, "PayFailed", error);
		Log.i(mLogTag,"Pay failed: "+error);
		
	}

	/**
	 * Forwards the purchase data string to the Unity pay object.
	 */
	public void onPaySuccess(String proData) {

		UnityPlayer.UnitySendMessage(mUnityReceiveObj, "PaySuc", proData);
		Log.i(mLogTag,"Pay suc: "+proData);		
	}

	protected void onResume() {
		// Handles any pending deep link before the Unity player resumes.
		RecieveUrlMsg();
		
		super.onResume();
		// Lets timer ticks post the blink again.
		this.mPause = false;
		this.mUnityPlayer.resume();
		SDKManager.getInstance().onResume();
		
		TaleFunMultiCenter.GameStartFlag = true;
		
		Log.i(mLogTag, "resume unity");
	}

	public void onSessionStarted() {
		Log.i(mLogTag,"Flurry Seesion Start");
	}

	public boolean onTouchEvent(MotionEvent event) {
		return this.mUnityPlayer.injectEvent(event);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		this.mUnityPlayer.windowFocusChanged(hasFocus);
		SDKManager.getInstance().onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		SDKManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		SDKManager.getInstance().onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// The trim level is not passed on to `SDKManager`.
		SDKManager.getInstance().onTrimMemory();
	}

	public void rewardVideoFailed() {
		UnityPlayer.UnitySendMessage("(singleton)SDKManager", "onVideoFailed", "");	
	}

	public void rewaredVideoCompleted() {
		UnityPlayer.UnitySendMessage("(singleton)SDKManager", "onVideoComplete","");
		Log.i(mLogTag, "play rewared video complete");
	}

	public void rewaredVideoReady() {
		UnityPlayer.UnitySendMessage("(singleton)SDKManager", "OnRewaredVideoCompleted","");
	}
	
	public final static int PUSH_MESSAGE_ID = 10086;
	/**
	 * 60*60*8 = 28800, passed as the delay to every `OpenPush` call.
	 */
	public final static int PUSH_DELAY_TIME = 60*60*8;

}
