/*
 * Contract that the banner, interstitial and rewarded proxies implement: init first, then load,
 * check readiness, show or hide, and attach a revenue listener.
 */
package lansavan.cd.sdk.applovin;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAdRevenueListener;

public interface IAdBehaviour {
    void init(Activity activity, IAdState adStateListener);
    void loadAd(Context context);
    void loadAd();
    boolean isReady();
    void show();
    void hide();

    void addMaxAdRevenueListener(MaxAdRevenueListener listener);

}
