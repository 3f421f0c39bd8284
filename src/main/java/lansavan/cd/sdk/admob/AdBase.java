package lansavan.cd.sdk.admob;

import android.app.Activity;
import android.content.Context;

/**
 * Shared state of the ad proxies; a proxy is active once init has given it an activity.
 */
public abstract class AdBase implements IAdBehaviour {
    protected Activity activityContext;
    protected IAdState mAdStateListener;
    protected boolean isLoading;

    @Override
    public void loadAd() {
    }

    @Override
    public void loadAd(Context activity) {
        loadAd();
    }

    @Override
    public void destroy() {
    }

    protected boolean isActive() {
        return activityContext != null;
    }
}
