/*
 * Shows one bottom-centred adaptive banner over the activity's content and passes its load results
 * and paid events to an IAdState listener. init must run first, because it stores the activity,
 * the listener and the banner size. The first loadAd builds the overlay layout and the AdView, and
 * later calls only retry the request. show, hide and getBannerHeight do nothing or return 0 until
 * the AdView exists, because isActive is just a null check on it. isLoading and mIsReady track the
 * request so loadAd never starts a second one while the first is pending.
 */
package lansavan.cd.sdk.admob;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

public class BannerAdProxy extends AdBase{
    /**
     * Null until the first loadAd; once set it is never replaced, and a non-null value is what
     * isActive reports.
     */
    private AdView mAdView;
    private RelativeLayout mAdLayout;
    /**
     * Set true by the first onAdLoaded and nothing here sets it false again, so isReady stays true
     * after one success.
     */
    private boolean mIsReady;
    private AdSize mAdSize;

    public void init(Activity activity, IAdState listener) {
        activityContext = activity;
        mAdStateListener = listener;
        isLoading = false;

        // 使用竖屏自适应锚定横幅尺寸
        mAdSize = AdSize.getPortraitAnchoredAdaptiveBannerAdSize(activity, 360);
    }

    // 在内容根视图上叠加一个全屏的RelativeLayout用于放置横幅广告，只创建一次
    private void createLayout(Activity activity) {
        if (mAdLayout != null)
            return;
        // The first child of the activity's content frame is the view the overlay is stacked on,
        // either directly or through a new wrapping FrameLayout.
        ViewGroup contentGroup = activity.findViewById(android.R.id.content);
        ViewGroup unityPlayerForActivityOrService = (ViewGroup) contentGroup.getChildAt(0);
        mAdLayout = new RelativeLayout(activity);
        mAdLayout.setLayoutParams(
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        // A FrameLayout draws later children over earlier ones, so adding the full-size overlay
        // last puts it on top of the existing content.
        if (unityPlayerForActivityOrService instanceof FrameLayout) {
            unityPlayerForActivityOrService.addView(mAdLayout);
        } else {
            // Otherwise the child is moved into a new FrameLayout that takes over its layout
            // params, followed by the overlay; the new container is added at the end of the
            // parent's children, not at the child's old index.
            ViewGroup.LayoutParams params = unityPlayerForActivityOrService.getLayoutParams();
            FrameLayout newContainer = new FrameLayout(activity);
            ViewGroup parent = (ViewGroup) unityPlayerForActivityOrService.getParent();
            parent.removeView(unityPlayerForActivityOrService);
            newContainer.setLayoutParams(params);
            newContainer.addView(unityPlayerForActivityOrService);
            newContainer.addView(mAdLayout);
            parent.addView(newContainer);
        }
    }

    @Override
    public void loadAd() {
        // Only one AdView is ever created; once mAdView exists, a later call asks it again for an
        // ad only while none has loaded and no request is under way (say after a failed one).
        if (isActive()) {
            if (!mIsReady && !isLoading) {
                isLoading = true;
                mAdView.loadAd(new AdRequest.Builder().build());
            }
            return;
        }
        // Reached only on the first call: the layout is created if needed, then the AdView is
        // built, placed and given listeners before its first request.
        createLayout(activityContext);
        mAdView = new AdView(activityContext);
        mAdView.setAdSize(mAdSize);
        mAdView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Clears the overlay so the new AdView is its only child.
        mAdLayout.removeAllViews();
        mAdLayout.addView(mAdView, params);
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Clearing isLoading while mIsReady stays false lets the next loadAd call send a
                // new request.
                isLoading = false;
                mAdStateListener.onAdLoadResult(mAdView.getAdUnitId(), null, IAdState.AdLoadState.AD_LOAD_FAILED, IAdState.AdType.AD_BANNER);
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdImpression() {
            }

            @Override
            public void onAdLoaded() {
                // Once mIsReady is true, loadAd sends no further requests.
                mIsReady = true;
                isLoading = false;
                mAdStateListener.onAdLoadResult(mAdView.getAdUnitId(), mAdView.getResponseInfo(), IAdState.AdLoadState.AD_LOAD_SUCCESS, IAdState.AdType.AD_BANNER);
            }
        });

        mAdView.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@NonNull AdValue adValue) {
                // Every paid event is forwarded with the banner type and the AdView's current
                // response info.
                mAdStateListener.onAdRevenuePaidWithType(mAdView.getAdUnitId(), mAdView.getResponseInfo(),
                        adValue, IAdState.AdType.AD_BANNER);
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        // Set before the request so that a loadAd call arriving while it is pending returns
        // without requesting again.
        isLoading = true;
        mAdView.loadAd(adRequest);
    }

    @Override
    public boolean isReady() {
        return mIsReady;
    }

    @Override
    public void show() {
        if (!isActive())
            return;
        // VISIBLE shows the banner, and hide's GONE also removes its space from the
        // RelativeLayout.
        mAdView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        if (!isActive())
            return;
        mAdView.setVisibility(View.GONE);
    }

    public int getBannerHeight(Activity activity) {
        if (!isActive())
            return 0;
        // Converts the banner's dp height to pixels with the current density and truncates the
        // result, e.g. 50 dp at density 2.0 gives 100 px; before the first loadAd it returns 0
        // even though mAdSize is already known.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mAdSize.getHeight(),
                activity.getResources().getDisplayMetrics());
    }

    //返回横幅是否现在显示
    public boolean isBannerShow() {
        if (mAdView != null)
        {
            // isShown reflects whether this view and its ancestors are visible in a window, not
            // whether an ad has loaded, so an AdView with no ad yet can still report true.
            return mAdView.isShown();
        }
        else
        {
            return false;
        }
    }

    @Override
    protected boolean isActive() {
        return mAdView != null;
    }
}
