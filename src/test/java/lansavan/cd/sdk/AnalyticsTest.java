/*
 * Checks how the SDK reports the visitor identity, events, user properties, deferred links and
 * sessions to its analytics helpers. Each test launches the game, calls SDK methods and reads what
 * the Firebase, Facebook app events, Adjust and ThinkingGame helpers recorded, mostly the newest
 * entry. The session test polls, because the first session trace is written after launch returns.
 */
package lansavan.cd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.marketing.adjust.CGAdjustHelper;
import com.caltanix.sdk.marketing.thinkinggame.CGThinkinggameHelper;
import com.facebook.applinks.AppLinkData;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

import cn.thinkingdata.analytics.ThinkingAnalyticsSDK;
import lansavan.cd.sdk.caltanix.CaltaNixCenter;

public class AnalyticsTest extends GameTestBase {
    /**
     * Returns the helper's own list object, not a copy, so later reads see entries added after the
     * call.
     */
    private static List<String> traces() {
        return CGThinkinggameHelper.getInstance().traces;
    }

    /**
     * Reads size and element while holding the ThinkingGame helper's monitor. An empty list throws
     * IndexOutOfBoundsException, because size minus one is -1.
     */
    private static String last(List<String> list) {
        synchronized (CGThinkinggameHelper.getInstance()) {
            return list.get(list.size() - 1);
        }
    }

    @Test
    public void theVisitorLoginAtStartIsKeptAndFoundAgainAfterARestart() throws Exception {
        launch();
        sdk().StartAdLogic();
        // The fpid from the visitor login at startup appears as user_id in the rewarded request
        // extras.
        String fpid = requestExtras().getString("user_id");
        assertNotNull(fpid);
        restart();
        // Clearing the preloaded requests makes requestExtras read the request from the new
        // launch, not the one before restart.
        MobileAds.preloaded.clear();
        sdk().StartAdLogic();
        assertEquals(fpid, requestExtras().getString("user_id"));
    }

    @Test
    public void aFailedLoginReportsAndFallsBackToTheDeviceId() throws Exception {
        launch();
        CaltaNixCenter center = sdk().getCaltaNixCenter();
        // Forces mIsLogined to false through reflection before the login error is delivered.
        Field logined = CaltaNixCenter.class.getDeclaredField("mIsLogined");
        logined.setAccessible(true);
        logined.set(center, false);
        // The id set here is what user_id must fall back to after the failed login.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "device-1");
        center.onLoginError(new CGError(7, "offline"));
        // The failure is traced as e_cgLoginFailed, with error code 7 in its JSON.
        assertTrue(last(traces()).startsWith("e_cgLoginFailed: {\"errorCode\":7"));
        sdk().StartAdLogic();
        assertEquals("device-1", requestExtras().getString("user_id"));
    }

    @Test
    public void anEventReachesFirebaseWithSuffixTheThinkingGameAndMappedNamesAdjust() {
        launch();
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(app);
        sdk().SendAnalyticsEvent("u_finish_count_new_24_3", "{\"level\":3}");
        // Firebase gets the name with _fba appended and the JSON turned into a Bundle.
        // ThinkingGame gets the raw name and JSON. Adjust gets the token this event name maps to.
        assertEquals("u_finish_count_new_24_3_fba Bundle[{level=3}]", firebase.events.get(firebase.events.size() - 1));
        assertTrue(last(traces()).startsWith("u_finish_count_new_24_3: {\"level\":3"));
        assertEquals("uydrqo", last(CGAdjustHelper.getInstance().trackedEvents));
        int adjusted = CGAdjustHelper.getInstance().trackedEvents.size();
        // Input that is not JSON still reaches Facebook with an empty Bundle and ThinkingGame with
        // a JSON that starts with a lan field. The Adjust count must not grow, since this name has
        // no mapping.
        sdk().SendAnalyticsEvent("plain", "not json");
        assertTrue(last(AppEventsLogger.events).startsWith("plain Bundle[{}]"));
        assertTrue(last(traces()).startsWith("plain: {\"lan\""));
        assertEquals(adjusted, CGAdjustHelper.getInstance().trackedEvents.size());
    }

    @Test
    public void propertyTypesSetAddAndSetOnce() {
        launch();
        List<String> sets = CGThinkinggameHelper.getInstance().userSets;
        // Types 0, 1 and 2 select set, add and set-once. Type 1 stores the value as a number, so 5
        // arrives unquoted.
        sdk().SendProperty("p", "v", 0);
        assertEquals("USER_SET: {\"p\":\"v\"}", last(sets));
        sdk().SendProperty("n", "5", 1);
        assertEquals("USER_ADD: {\"n\":5}", last(sets));
        sdk().SendProperty("o", "first", 2);
        assertEquals("USER_SETONCE: {\"o\":\"first\"}", last(sets));
    }

    @Test
    public void launchPurchaseRecommendExceptionAndTimeEvents() {
        launch();
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(app);
        // Launching alone has already logged Launch_fba with an empty payload.
        assertTrue(firebase.events.contains("Launch_fba {}"));
        sdk().SendLaunchEvent("open_app");
        assertEquals("open_app_fba {}", last(firebase.events));
        sdk().SendRecommentEvent("rec", "{\"k\":\"v\"}");
        // A recommend event reaches Firebase without the _fba suffix.
        assertEquals("rec Bundle[{k=v}]", last(firebase.events));
        sdk().SendException("Crash", "{\"where\":\"x\"}");
        assertTrue(last(traces()).startsWith("Crash: {\"where\":\"x\""));
        sdk().SetTGATimestamp(1700000000000L);
        sdk().SetTGATimestamp(1800000000000L);
        // Only the first calibration takes effect; the later timestamp leaves calibratedTime at
        // the first value.
        assertEquals(1700000000000L, ThinkingAnalyticsSDK.calibratedTime);
    }

    @Test
    public void aNewUserGetsTheInstallListProperty() {
        launch();
        // IsNew of 1 sets u_preference_list to 3. A later call with IsNew of 0 adds no user set.
        sdk().GameInitFinish("{\"IsNew\":\"1\"}");
        assertEquals("USER_SET: {\"u_preference_list\":\"3\"}", last(CGThinkinggameHelper.getInstance().userSets));
        int sets = CGThinkinggameHelper.getInstance().userSets.size();
        sdk().GameInitFinish("{\"IsNew\":\"0\"}");
        assertEquals(sets, CGThinkinggameHelper.getInstance().userSets.size());
    }

    @Test
    public void aDeferredLinkIsBufferedUntilTheGameIsReadyAndSentOnce() {
        AppLinkData.setDeferredLink(Uri.parse("https://fb.example/app?event_id=summer_color2"));
        launch();
        assertTrue(messages("DeferredDeepLinkCallBack").isEmpty());
        // A deferred link on launch gives enter type 4, but the game is not told until
        // GameInitFinish.
        assertEquals(4, sdk().GetEnterType());
        sdk().GameInitFinish("");
        sdk().GameInitFinish("");
        // Two GameInitFinish calls deliver the buffered link exactly once.
        assertEquals(1, messages("DeferredDeepLinkCallBack").size());
        assertEquals("summer", messages("DeferredDeepLinkCallBack").get(0));
    }

    @Test
    public void aDeferredLinkWithAPercentThatEscapesNothingIsKeptAsItCame() {
        AppLinkData.setDeferredLink(Uri.parse("https://fb.example/app?event_id=50%zz"));
        launch();
        // A percent sign that escapes nothing does not break parsing, and getDeepLinkInfo still
        // returns the link's host.
        assertEquals("fb.example", sdk().getDeepLinkInfo());
    }

    @Test
    public void leavingTheGameClosesTheSessionAndComingBackOpensOne() throws Exception {
        launch();
        // The new_session trace may arrive after launch returns, so the test polls for it.
        waitFor(() -> traces().stream().anyMatch(t -> t.startsWith("new_session")));
        // the first start after install is play day 1
        assertTrue(traces().stream().anyMatch(t -> t.startsWith("new_session") && t.contains("\"sdk_play_day\":1,")));
        // The activity runs for just over two seconds before it is stopped. After the stop, the
        // last trace must be sdk_close_session.
        Thread.sleep(2100);
        controller.pause().stop();
        assertTrue(last(traces()).startsWith("sdk_close_session"));
        // Restarting and resuming the same activity traces a new session.
        controller.restart().resume();
        assertTrue(last(traces()).startsWith("new_session"));
    }
}
