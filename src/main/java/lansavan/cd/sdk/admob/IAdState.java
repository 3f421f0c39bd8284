/*
 * Callback contract the ad proxies use to report load results, play results and paid revenue, each
 * tagged with the ad unit id, the SDK response info and which of the three ad types sent it.
 */
package lansavan.cd.sdk.admob;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.ResponseInfo;

public interface IAdState {

    /**
     * On a failed banner load the proxy passes null as responseInfo.
     */
    enum AdLoadState {
        AD_LOAD_SUCCESS,
        AD_LOAD_FAILED
    }

    enum AdPlayState {
        AD_PLAY_SUCCESS,
        AD_PLAY_FAILED,
        AD_PLAY_CANCEL,
        AD_PLAY_REWARD_GOT,
        AD_PLAY_TRIGGER
    }

    enum AdType {
        AD_INTERSTITIAL,
        AD_REWARD_VIDEO,
        AD_BANNER
    }

    /*
    load result
     */
    void onAdLoadResult(String adUnitId, ResponseInfo responseInfo, AdLoadState adResult, AdType adType);

    /*
    play result
     */
    void onAdPlayResult(String adUnitId, ResponseInfo responseInfo, AdPlayState adResult, AdType adType);

    /*
     ad revenue paid
     */
    void onAdRevenuePaidWithType(String adUnitId, ResponseInfo responseInfo, AdValue adValue, AdType adType);
}
