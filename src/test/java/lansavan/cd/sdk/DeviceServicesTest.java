/*
 * Exercises the SDK's device services on a launched game: stored strings, vibration, launcher icon
 * aliases, the web page screen, notification permission and settings shortcuts. Each test makes
 * SDK calls, then inspects Robolectric shadows of the vibrator, package manager, notification
 * manager and started activities. hasText walks a view tree the same way findView does, but
 * matches a TextView by its text.
 */
package lansavan.cd.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Vibrator;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import com.norsalix.art.coloring.by.number.UnityPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVibrator;

import java.util.List;

import lansavan.cd.sdk.webview.MyWebViewActivity;

public class DeviceServicesTest extends GameTestBase {
    @Test
    public void storedStringsOutliveARestartAndAMissingKeyGivesTheDefault() throws Exception {
        launch();
        sdk().SetString("name", "Ann");
        sdk().SetString("level", "7");
        // The second write to level replaces the first. Both keys must survive restart, which
        // builds a new SDKManager over the same stored data.
        sdk().SetString("level", "8");
        restart();
        assertEquals("Ann", sdk().GetString("name", "none"));
        assertEquals("8", sdk().GetString("level", "0"));
        // A key containing quotes that was never stored returns the default.
        assertEquals("none", sdk().GetString("it's 'quoted'", "none"));
    }

    @Test
    public void aVibrationIsStrongerForAHigherLevelAndPlainWithoutAmplitudeControl() {
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        vibrator.setHasAmplitudeControl(true);
        launch();
        // With amplitude control, level 2 gives the pattern 0 then 25. Without it, level 10 gives
        // a plain 14 ms vibration.
        sdk().vibrator(2);
        assertArrayEquals(new long[]{0, 25}, vibrator.getPattern());
        vibrator.setHasAmplitudeControl(false);
        sdk().vibrator(10);
        assertEquals(14, vibrator.getMilliseconds());
    }

    @Test
    public void theLauncherIconSwitchesToOneAliasAtATime() {
        launch();
        PackageManager pm = app.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // -1 checks the state before any change, where alias Icon0 is the only launcher entry.
        // Then 3, 15 and 0 each switch to their own alias, and afterwards 16 and -1 are refused.
        for (int index : new int[]{-1, 3, 15, 0}) {
            if (index >= 0) {
                assertTrue(sdk().ChangeIcon(index));
            }
            List<ResolveInfo> listed = pm.queryIntentActivities(launcher, 0);
            // Exactly one alias stays listed as launcher, and it targets UnityPlayerActivity.
            assertEquals(1, listed.size());
            assertEquals("lansavan.cd.sdk.dyicon.Icon" + Math.max(index, 0), listed.get(0).activityInfo.name);
            assertEquals(UnityPlayerActivity.class.getName(), listed.get(0).activityInfo.targetActivity);
        }
        assertFalse(sdk().ChangeIcon(16));
        assertFalse(sdk().ChangeIcon(-1));
    }

    @Test
    public void theWebPageScreenShowsThePageUnderItsTitleAndBackCloses() {
        launch();
        sdk().OpenWebView("", "Nothing");
        // An empty url starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        sdk().OpenWebView("https://example.com/help", "Help");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MyWebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent is used to build MyWebViewActivity, to check the loaded url, the
        // title text and that back finishes the screen.
        ActivityController<MyWebViewActivity> web = Robolectric.buildActivity(MyWebViewActivity.class, intent).setup();
        WebView view = findView(web.get().getWindow().getDecorView(), WebView.class);
        assertEquals("https://example.com/help", shadowOf(view).getLastLoadedUrl());
        assertTrue(hasText(web.get().getWindow().getDecorView(), "Help"));
        web.get().onBackPressed();
        assertTrue(web.get().isFinishing());
    }

    @Test
    public void notificationPermissionIsAskedOnlyWhenOffAndSettingsPagesOpen() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        launch();
        assertTrue(sdk().CheckIsAllowNotification());
        sdk().RequestNotificationPermission();
        // Notifications start enabled, so the request asks for no permission.
        assertNull(shadowOf(controller.get()).getLastRequestedPermission());
        shadowOf(nm).setNotificationsEnabled(false);
        assertFalse(sdk().CheckIsAllowNotification());
        sdk().RequestNotificationPermission();
        // Once notifications are disabled, the request asks for POST_NOTIFICATIONS.
        assertArrayEquals(new String[]{"android.permission.POST_NOTIFICATIONS"},
                shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions);
        // Earlier started activities are cleared, so each GoToSetting read sees only its own
        // intent.
        shadowOf(app).clearNextStartedActivities();
        sdk().GoToSetting(1);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        sdk().GoToSetting(2);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        sdk().GoToSetting(3);
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // An index with no matching setting starts nothing.
        sdk().GoToSetting(9);
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(nm).setImportance(NotificationManager.IMPORTANCE_NONE);
        // GetPushState follows the notification importance: none gives false and default gives
        // true.
        assertFalse(sdk().GetPushState());
        shadowOf(nm).setImportance(NotificationManager.IMPORTANCE_DEFAULT);
        assertTrue(sdk().GetPushState());
    }

    /**
     * Depth-first search. contentEquals compares characters with the CharSequence, so styled text
     * with the same characters still matches.
     */
    private static boolean hasText(android.view.View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (hasText(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
