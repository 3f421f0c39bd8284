package com.norsalix.art.coloring.by.number;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adControler.AdControler;
import com.adListener.BannerAdListener;
import com.adListener.ConfigConstantListener;
import com.adListener.RewardedVideoListener;
import com.elravik.framework.GoogleWrapper;
import com.elravik.framework.onPayListener;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.mopub.common.util.Json;
import com.norsalix.art.coloring.by.number.push.NotificationCenter;
import com.norsalix.art.coloring.by.number.storage.StorageCenter;
import com.plugin.notification.alarmservice.a;
import com.plugins.lib.base.f;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class UnityPlayerActivity extends Activity implements
		BannerAdListener, ConfigConstantListener, RewardedVideoListener, onPayListener, FlurryAgentListener {

	public static final String mLogTag = "UnitySDK--->";
	public static final String mLogTagUnity = "Unity-->";
	private String mUnityReceiveObj = "(singleton)SDKManager";
	private String UserID = "";
	
	protected UnityPlayer mUnityPlayer;
	private RelativeLayout mSDKRelativeLayout;
	
	private Timer mTimer = new Timer();
	private boolean mPause = true;
	private float mCurrentAlpha = 0.004f;

	private Handler handler = null;

	private int LaunchType = 1; //1为 点击icon 登录app; 0 为 推送拉起
	
	private boolean mUnityInitSuc = false;
	private String mFacebookRecieveBuffer="";
	
	private int rewardTest = 0;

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
	
	public void AdLifeCycle(int type) {
		switch (type) {
		case 1:
			AdControler.onStart();
			break;
		case 2:
			AdControler.onStop();
			break;
		case 3:
			AdControler.onPause();
			break;
		case 4:
			AdControler.onResume();
			break;
		case 5:
			AdControler.onDestroy();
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
	
	public void DoOrder(String paramString) {
		GoogleWrapper.consumePurchase(paramString, getPackageName());
	}
	
	public void GameInitFinish() {
		mUnityInitSuc = true;
		
		if (mFacebookRecieveBuffer != null && mFacebookRecieveBuffer != "") {
			
		} else {
			Log.i("GameInitFinish-->", "Not Launch from fb");
		}
		
		Log.i("GameInitFinish-->", "Game Init Suc");
	}

	public String GetAppVersion() {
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
		return a.a(PUSH_MESSAGE_ID);
	}
	
	public void HiddenAllAds() {
		AdControler.hiddenAllAds(); 
	}
	
	public void HiddenBottomADBannar() {
		AdControler.hiddenBottomADBannar(); 
	}
	
	public void HiddenNativeADBannar() {
		AdControler.hiddenNativeADBannar();
	}
	
	public String InitGameSDK() {
		try {
			AdControler.init(this,mSDKRelativeLayout,true,this);

			AdControler.start();

			AdControler.setRewardedAdListener(this);

			AdControler.setConfigConstantListener(this);
		} catch (Exception e) {
			Log.i("UnitySDK--->", "init ad error: " + e.toString());
		}
		
		try {

			GoogleWrapper.initPaySDK(mUnityPlayer.getContext());

			GoogleWrapper.setPayLisenter(this);
		} catch (Exception e) {
			Log.i("UnitySDK--->",
					"init google pay error: " + e.toString());
		}
		
		if (LaunchType == 0) {
			UnityPlayer.UnitySendMessage("(singleton)SDKManager", "SendReturnGameByPullMsg", "");			
		}
		return "";
	}
	
	public boolean IsBannerSuc() {
		return AdControler.isBannerReady();
	}
	
	public boolean IsInstallApp(String paramString) {
		return f.a(getApplicationContext(), paramString);		
	}
	
	public boolean IsInterstitialADSuc(String paramString){
		return AdControler.isInterstitialReady();
	}
	
	public boolean  IsNativeBannerSuc() {
		return AdControler.isNativeBannerReady();
	}
	
	public boolean IsRewardVideoSuc(String paramString) {
		return AdControler.isRewardVideoReady();
	}

	public void Log(String paramString) {
		Log.i(mLogTagUnity, paramString);
	}
	
	public void OpenPush() {
		try {
			NotificationCenter.OpenPush(getApplicationContext(), PUSH_DELAY_TIME, "Tap Color", "Play Now..............");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void OpenPush(String paramString1, String paramString2) {
		try {
			NotificationCenter.OpenPush(getApplicationContext(), PUSH_DELAY_TIME, paramString1, paramString2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void OpenPushSwitch() {
		OpenPush();
		Log.i(mLogTag,"Active Push......");
	}
	
	public void PurchaseProductWithIndentifier(String paramString)
			throws JSONException {
		 GoogleWrapper.purchaseProductWithIndentifier(paramString);
		 Log.i(mLogTag,"Pay msg: " + paramString);
	}
	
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
					intent.setData(null);
					
					Log.i(mLogTag, realUrl);

				}
		}
	}
	
	public void SavePicture(String paramString) {
		int i = StorageCenter.saveImageToGallery(this, paramString);
		UnityPlayer.UnitySendMessage("(singleton)SDKManager", "OnSaveToPhotoAlbumResultMessage", String.valueOf(i));
	}

	public void SendAndroidEMail(String paramString1,
			String paramString2, String paramString3) {

		Uri toEmailAdd = Uri.parse("mailto:"+paramString1);
		Intent eSendIntent = new Intent(Intent.ACTION_SENDTO, toEmailAdd);
		eSendIntent.putExtra(Intent.EXTRA_SUBJECT,paramString2);
		eSendIntent.putExtra(Intent.EXTRA_TEXT,paramString3);

		startActivity(Intent.createChooser(eSendIntent, "Please select a mail type"));

		Log.i(mLogTag, "Send E-Mail Suc! content: " + paramString3);
	}
	
	public void SendFlurryEvent(String paramString1, String paramString2)
			throws JSONException {

		FlurryAgent.setUserId(UserID);
		FlurryAgent.logEvent(paramString1, Json.jsonStringToMap(paramString2), true);
		
		com.plugin.analytics.a.a(paramString1, paramString2);
	}
	
	public void SendProperty(String property, String args, int openType) {
		switch (openType) {
		case 0:

			com.plugin.analytics.a.a((Context) this, property, args);
			break;
		case 1:
			com.plugin.analytics.a.a(this, property,Integer.valueOf(Integer.valueOf(args).intValue()));
			break;
		case 2:
			com.plugin.analytics.a.b(this, property, args);
			break;
		}
	}
	
	public void ShowBottomADBannar(String paramString) {
		AdControler.showBottomADBannar(paramString);
		Log.i(mLogTag, "Show Banner!");
	}
	
	public void ShowInterstitialAD(String paramString, int paramInt1,
			int paramInt2) {
		AdControler.showInterstitialAD();
		Log.i(mLogTag, "Show InterstitialAD!");
	}
	
	public void ShowNativeADBannar(String paramString) {
		AdControler.showNativeADBannar(paramString);
		Log.i(mLogTag, "Show NativeBanner!");
	}
	
	public void ShowRewardVideo(String paramString) {
		AdControler.showRewardVideo();
		Log.i(mLogTag, "Show RewardVideo! " + paramString);
	}


	public void ShowSystemMsgWindow(String paramString1, String paramString2) {
		Toast.makeText(this, paramString2, Toast.LENGTH_SHORT).show();

	}
	
	public void TurnToRate() {
		String packName = getPackageName();
		try {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id="+packName)));
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id="
							+ packName)));
		}
		Log.i(mLogTag, "Turn to: " + packName);
	}

	@Override
	public void adLoadFailed() {
	}

	@Override
	public void adLoadSuccess() {
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		GoogleWrapper.onActivityResult(requestCode, resultCode,data);
		Log.i(mLogTag, "Init Pay");
	}

	public void onConfigConstantReceived() {
		String data = AdControler.getConfigConstant();
		if(data.isEmpty() == false){
			UnityPlayer.UnitySendMessage("(singleton)SDKManager", "GetAdServerConfig",data);
			Log.i(mLogTag, "Have server config! " + data);
		}
	}
	
	public void onConfigurationChanged(Configuration paramConfiguration) {
		super.onConfigurationChanged(paramConfiguration);
		this.mUnityPlayer.configurationChanged(paramConfiguration);
	}
	
	protected void onCreate(Bundle paramBundle) {

		UserID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID); 
		
		requestWindowFeature(1);				

		super.onCreate(paramBundle);
		getWindow().setFormat(2);
		
		Context localContext = getApplicationContext();
		final String thisPkgName = localContext.getPackageName();
		final String processName = getProcessName(android.os.Process.myPid());
		
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(localContext);
		strategy.setUploadProcess(processName == null || processName.equals(thisPkgName));
		CrashReport.initCrashReport(getApplicationContext(), getResources().getString(R.string.sdk_bugly_key), false ,strategy);
		
		String eState = "Suc";
		Map<String, String> localHashMap = new HashMap<String, String>();
		try {
			new FlurryAgent.Builder()
			.withLogEnabled(true)
			.withCaptureUncaughtExceptions(true)
			.withContinueSessionMillis(10L).withLogEnabled(true)
			.withLogLevel(1).withListener(this)
			.build(this, getResources().getString(R.string.sdk_flurry_key));			
			
			localHashMap.put("Launch Game", eState);
			
			Log.i(mLogTag, "init flurry suc~");
		} 
		catch (Exception e) {
			eState = "Failed";
			localHashMap.put("Launch Game", eState);
			Log.i(mLogTag, "init flurry error: " + e.toString());
		}

		FlurryAgent.setUserId(UserID);
		FlurryAgent.logEvent("Launch", localHashMap, true);
		
		try {

			com.plugin.analytics.a.a(this, getResources().getString(R.string.sdk_thinkingdata_key));
			
			com.plugin.analytics.a.b(this, f.b(getApplicationContext()));
		} 
		catch (Exception e) {
			Log.e("Init Analytics failed: ", e.getMessage());
		}
		
		this.mUnityPlayer = new UnityPlayer(this);

		setContentView(this.mUnityPlayer);
		
		mSDKRelativeLayout = new RelativeLayout(mUnityPlayer.getContext());
		RelativeLayout.LayoutParams sdkParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		addContentView(mSDKRelativeLayout, sdkParams);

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
				mCurrentAlpha = mCurrentAlpha == 0.004f ? 0.0f : 0.004f;
				imageView.setAlpha(mCurrentAlpha);
			}
		};

		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				if (!mPause)
					handler.post(uiRunnable);
			}
		};
		
		mTimer.schedule(timerTask, 100, 100);

		Intent intent = getIntent();

		if(intent != null){
			 String pushTag = intent.getStringExtra(getResources().getString(R.string.push_tag));
			 if(pushTag != null && pushTag.equals(getResources().getString(R.string.push_id))){
				 Log.i(mLogTag, "Player coming from push client");	
				 LaunchType = 0;
			}
		}
	}

	protected void onDestroy() {
		if (this.mUnityPlayer != null)
			this.mUnityPlayer.quit();
		
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		
		com.plugin.analytics.a.c();
		
		super.onDestroy();
	}

	public boolean onGenericMotionEvent(MotionEvent event) {
		return this.mUnityPlayer.injectEvent(event);
	}

	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		return this.mUnityPlayer.injectEvent(paramKeyEvent);
	}

	public boolean onKeyUp(int paramInt, KeyEvent paramKeyEvent) {
		return this.mUnityPlayer.injectEvent(paramKeyEvent);
	}

	protected void onNewIntent(Intent intent) {
		this.setIntent(intent);
	}

	protected void onPause() {
		super.onPause();
		this.mPause = true;
		this.mUnityPlayer.pause();
		com.plugin.analytics.a.a();
		
		a.b();
		
		Log.i(mLogTag, "pause unity");
	}

	@Override
	public void onPayFailed(String error) {

		UnityPlayer.UnitySendMessage(mUnityReceiveObj, "PayFailed", error);
		Log.i(mLogTag,"Pay failed: "+error);
		
	}

	@Override
	public void onPaySuccess(String proData) {

		UnityPlayer.UnitySendMessage(mUnityReceiveObj, "PaySuc", proData);
		Log.i(mLogTag,"Pay suc: "+proData);		
	}

	protected void onResume() {
		RecieveUrlMsg();
		
		super.onResume();
		this.mPause = false;
		this.mUnityPlayer.resume();
		com.plugin.analytics.a.b();
		
		a.a();
		
		Log.i(mLogTag, "resume unity");
	}

	@Override
	public void onSessionStarted() {
		Log.i(mLogTag,"Flurry Seesion Start");
	}

	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		return this.mUnityPlayer.injectEvent(paramMotionEvent);
	}

	public void onWindowFocusChanged(boolean paramBoolean) {
		super.onWindowFocusChanged(paramBoolean);
		this.mUnityPlayer.windowFocusChanged(paramBoolean);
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
	public final static int PUSH_DELAY_TIME = 60*60*8;

}
