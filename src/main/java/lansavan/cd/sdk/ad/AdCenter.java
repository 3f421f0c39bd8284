/*
 * Connects the Unity player to the static AdManager ad library. Activity lifecycle calls, show and
 * hide requests and readiness checks go straight through to AdManager. Reward-video results and
 * the ad server config go back to Unity through SDKManager.send2Unity. initUnityPlayer sets up
 * AdManager with the activity and container and registers the listeners, and StartAdLogic
 * initializes ads and starts loading them. Several methods treat the literal string "null" as "no
 * position" and then call AdManager's overload that takes no position.
 */
package lansavan.cd.sdk.ad;

import android.app.Activity;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.tools.Tools;

import unnamed.AdManager;
import unnamed.RewardVideoListener;

public class AdCenter {
	public AdCenter() {

	}

	/**
	 * Calls AdManager.init with false as its third argument, then registers both listeners, so
	 * reward and config events raised after this point reach Unity.
	 */
	public void initUnityPlayer(Activity activity, RelativeLayout container) {
		AdManager.init(activity, container, false);
		AdManager.setRewardVideoListener(new RewardVideoListener() {
			// Failure and completion each send only a message name to Unity, with no payload,
			// while the ready event is only logged.
			@Override
			public void rewardVideoFailed() {
				// send to unity player
				SDKManager.getInstance().send2Unity("onVideoFailed");
				LogCenter.eTest("play reward video failed");
			}

			@Override
			public void rewaredVideoCompleted() {
				// send to unity player
				SDKManager.getInstance().send2Unity("onVideoComplete");
				LogCenter.eTest("play reward video complete");
			}

			@Override
			public void rewaredVideoReady() {
				LogCenter.i("reward video ready");
			}
		});
		// The config is forwarded only when it is non-null and non-empty, so Unity gets no
		// GetAdServerConfig message for a missing config.
		AdManager.setConfigListener(() -> {
			String config = AdManager.getAdServerConfig();
			if (config != null && !config.isEmpty()) {
				SDKManager.getInstance().send2Unity("GetAdServerConfig", config);
				LogCenter.eTest("receive config: " + config);
			}
		});
	}

	public void onPause() {
		AdManager.onPause();
	}

	public void onResume() {
		AdManager.onResume();
	}

	public void onStart() {
		AdManager.onStart();
	}

	public void onStop() {
		AdManager.onStop();
	}

	public void onDestroy() {
		AdManager.onDestroy();
	}

	public void ShowNativeADBannar(String position) {
		AdManager.showNativeBanner(position);
		LogCenter.i("Show NativeBanner!");
	}

	public void HiddenNativeADBannar() {
		AdManager.hiddenNativeBanner();
	}

	public void LoadAdByType(int adType) {
		LogCenter.eTest("LoadAd: " + adType);
	}

	public void SetAutoLoadAd(boolean autoLoadAd) {
		LogCenter.eTest("SetAutoLoadAd: " + autoLoadAd);
	}

	public void SetPersonalizedAds(boolean isPersonalized) {
		AdManager.setPersonalizedAds(isPersonalized);
	}

	public void ShowBottomADBannar(String pos) {
		AdManager.showBottomBanner(pos);
		LogCenter.i("show banner");
	}

	public void HiddenBottomADBannar() {
		AdManager.hiddenBottomBanner();
	}

	/**
	 * The string "null", not a Java null, selects the overload that takes no position and ignores
	 * both interval arguments; a real null position throws NullPointerException at equals.
	 */
	public void ShowInterstitialAD(String interstitialPosition, int minTimeInterval, int minFailRepeatInterval) {
		if (!interstitialPosition.equals("null")) {
			AdManager.showInterstitial(interstitialPosition, minTimeInterval, minFailRepeatInterval);
		} else {
			AdManager.showInterstitial();
		}
		LogCenter.eTest("show interstitialAD: " + interstitialPosition);
	}

	/**
	 * A named position is checked with the generic isAdReady, while "null" falls back to the
	 * readiness flag for interstitials only.
	 */
	public boolean IsInterstitialADSuc(String interstitialPosition) {
		boolean result;
		if (!interstitialPosition.equals("null")) {
			result = AdManager.isAdReady(interstitialPosition);
		} else {
			result = AdManager.isInterstitialSuc();
		}
		return result;
	}

	public boolean IsBannerSuc() {
		return AdManager.isBannerSuc();
	}

	/**
	 * "null" plays the default reward video, and any other value is passed on as a placement
	 * position.
	 */
	public void ShowRewardVideo(String rewardedPosition) {
		if (!rewardedPosition.equals("null")) {
			AdManager.showRewardVideo(rewardedPosition);
		} else {
			AdManager.showRewardVideo();
			LogCenter.i("TTTT", rewardedPosition);
		}
		LogCenter.i("play reward video");
	}

	public boolean IsRewardVideoSuc(String rewardedPosition) {
		boolean result;
		if (!rewardedPosition.equals("null")) {
			result = AdManager.isAdReady(rewardedPosition);
		} else {
			result = AdManager.isRewardVideoSuc();
		}
		return result;
	}

	/**
	 * Debug mode is set before initAds, and only for a debug build, so it already applies when ads
	 * are initialized and first loaded.
	 */
	public void StartAdLogic(Activity activity) {
		LogCenter.eTest("start ad logic");
		if (Tools.isApkInDebug(activity)) {
			AdManager.setDebugMode();
		}
		AdManager.initAds();
		AdManager.startLoadAds();

	}

	public int GetAdaptiveBannerHeight() {
		return AdManager.getAdaptiveBannerHeight();
	}

	public boolean IsNativeBannerSuc() {
		return AdManager.isNativeBannerSuc();
	}

	public String GetInterstitialReadyInfo() {
		String ret = "";

		LogCenter.eTest("GetInterstitialReadyInfo: " + ret);
		return ret;
	}

	/**
	 * Joins the ready IDs with commas: [2, 5, 7] gives "2,5,7", and a null or empty list gives "".
	 */
	public String GetRewardVideoReadyInfo() {
		ArrayList<Integer> list = AdManager.getRewardVideoReadyList();
		String ret = "";
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				ret += list.get(i).toString();
				// Skipping the separator after the last element keeps a trailing comma off the
				// result.
				if (i != list.size() - 1) {
					ret += ",";
				}
			}
		}
		LogCenter.eTest("GetRewardVideoReadyInfo: " + ret);
		return ret;
	}

	public void HiddenAllAds() {
		AdManager.hiddenAllAds();
	}

	public boolean ShowOpenAd() {
		return AdManager.showOpenAd();
	}

	public boolean IsOpenAdSuc() {
		return AdManager.isOpenAdSuc();
	}

	public String GetOpenAdReadyInfo() {
		String ret = "";

		LogCenter.eTest("GetOpenAdReadyInfo: " + ret);

		return ret;
	}

}
