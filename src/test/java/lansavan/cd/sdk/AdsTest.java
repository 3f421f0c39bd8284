/*
 * Drives the SDK's ad calls through a launched game and checks banner placement, full-screen ad
 * readiness, reward and failure messages to the game, and the extras sent with ad requests. Ads
 * become ready only after StartAdLogic. Messages to the game are read back by method name, so
 * every reward assertion counts the onVideoComplete or onVideoFailed arguments recorded so far in
 * the test.
 */
package lansavan.cd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import lansavan.cd.sdk.admob.AdCenter;
import lansavan.cd.sdk.admob.IAdState;

public class AdsTest extends GameTestBase {
    @Test
    public void nothingIsReadyOrShownBeforeTheAdLogicStarts() {
        launch();
        assertFalse(sdk().IsBannerSuc());
        assertFalse(sdk().IsInterstitialADSuc("p"));
        assertFalse(sdk().IsRewardVideoSuc("p"));
        // Showing a reward before StartAdLogic must not produce a completion message; the last
        // assertion of this test checks that.
        sdk().ShowRewardVideo("p");
        assertEquals(0, sdk().GetAdaptiveBannerHeight());
        assertTrue(messages("onVideoComplete").isEmpty());
    }

    @Test
    public void aBannerThatFailedToLoadIsAskedForAgainWhenShown() {
        launch();
        // With noFill set, the banner request made by StartAdLogic fails. IsBannerSuc stays false
        // until ShowBottomADBannar asks for the banner again after noFill is cleared.
        AdView.noFill = true;
        sdk().StartAdLogic();
        assertFalse(sdk().IsBannerSuc());
        AdView.noFill = false;
        sdk().ShowBottomADBannar("main");
        assertTrue(sdk().IsBannerSuc());
    }

    @Test
    public void theBannerShowsAtTheBottomAndHides() {
        launch();
        sdk().StartAdLogic();
        AdView banner = findView(controller.get().getWindow().getDecorView(), AdView.class);
        assertTrue(sdk().IsBannerSuc());
        assertEquals(View.GONE, banner.getVisibility());
        sdk().ShowBottomADBannar("main");
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        int[] at = new int[2];
        banner.getLocationInWindow(at);
        // The banner's top y plus its height must equal the decor view height, which puts its
        // bottom edge at the bottom of the window.
        assertEquals(controller.get().getWindow().getDecorView().getHeight(), at[1] + banner.getHeight());
        assertEquals(banner.getHeight(), sdk().GetAdaptiveBannerHeight());
        sdk().HiddenAllAds();
        assertEquals(View.GONE, banner.getVisibility());
        // After HiddenAllAds, a show request followed by GameInitFinish still leaves the banner
        // gone.
        sdk().ShowBottomADBannar("main");
        sdk().GameInitFinish("");
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void aShownRewardedAdTellsTheGameTheRewardAndAFailedOneTheFailure() {
        launch();
        sdk().StartAdLogic();
        assertTrue(sdk().IsInterstitialADSuc("p"));
        sdk().ShowInterstitialAD("p", 0, 0);
        idle();
        assertEquals(1, InterstitialAd.shown.size());
        // The interstitial counts as ready again right after being shown once, so showing does not
        // leave it empty.
        assertTrue(sdk().IsInterstitialADSuc("p"));
        assertTrue(sdk().IsRewardVideoSuc("p"));
        sdk().ShowRewardVideo("p");
        idle();
        assertEquals(1, messages("onVideoComplete").size());
        // A separate AdCenter is fed results directly. Only the failed reward adds an
        // onVideoFailed message. The failed interstitial adds none, and the successful reward
        // leaves the onVideoComplete count at one.
        AdCenter center = new AdCenter();
        center.onAdPlayResult("u", null, IAdState.AdPlayState.AD_PLAY_FAILED, IAdState.AdType.AD_REWARD_VIDEO);
        center.onAdPlayResult("u", null, IAdState.AdPlayState.AD_PLAY_FAILED, IAdState.AdType.AD_INTERSTITIAL);
        center.onAdPlayResult("u", null, IAdState.AdPlayState.AD_PLAY_SUCCESS, IAdState.AdType.AD_REWARD_VIDEO);
        assertEquals(1, messages("onVideoFailed").size());
        assertEquals(1, messages("onVideoComplete").size());
    }

    @Test
    public void aPausedGameShowsNoFullScreenAd() {
        launch();
        sdk().StartAdLogic();
        // After AdLifeCycle(3) the reward show reaches nothing. Once a real pause and resume has
        // run, the same call delivers onVideoComplete.
        controller.get().AdLifeCycle(3);
        sdk().ShowRewardVideo("p");
        idle();
        assertTrue(messages("onVideoComplete").isEmpty());
        controller.pause().resume();
        sdk().ShowRewardVideo("p");
        idle();
        assertEquals(1, messages("onVideoComplete").size());
    }

    @Test
    public void consentUserIdAndB2BGoWithTheAdRequests() throws Exception {
        launch();
        sdk().SetPersonalizedAds(false);
        sdk().SetB2BFlag(true);
        sdk().StartAdLogic();
        // requestExtras reads the last preloaded rewarded request, so it reflects the most recent
        // StartAdLogic.
        Bundle extras = requestExtras();
        assertEquals("1", extras.getString("npa"));
        assertEquals("1", extras.getString("b2b"));
        // The user_id extra must equal the fpid kept in the cg_account preferences.
        assertEquals(app.getSharedPreferences("cg_account", 0).getString("fpid", null), extras.getString("user_id"));
        sdk().SetPersonalizedAds(true);
        sdk().StartAdLogic();
        // Turning personalised ads back on and running the ad logic again drops the npa key
        // altogether instead of giving it another value.
        assertEquals(null, requestExtras().getString("npa"));
        assertFalse(sdk().IsGDPRUser());
        sdk().TriggerDebug("ApplovinMediationDebugger");
        // TriggerDebug with this key is expected to show a toast reading Ad Inspector.
        assertEquals("Ad Inspector", ShadowToast.getTextOfLatestToast());
    }
}
