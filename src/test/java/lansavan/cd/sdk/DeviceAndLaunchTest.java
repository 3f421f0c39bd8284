/*
 * Checks the SDK's device and app queries, the system intents it starts, and how a launch intent's
 * link or push extras become the enter type and arguments for the game. Most tests launch first;
 * one calls the SDK with no activity to get its fallback answers. Started intents are read back
 * from the application shadow in order. Buffered links and data reach the game only once
 * GameInitFinish is called.
 */
package lansavan.cd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import lansavan.cd.sdk.tools.Tools;

public class DeviceAndLaunchTest extends GameTestBase {
    @Test
    public void deviceAndAppAnswersComeFromTheManifestAndDevice() throws Exception {
        launch();
        assertEquals("1.6.6", sdk().GetAppVersion());
        assertEquals(166, sdk().GetAppVersionCode());
        assertEquals("1.0.0", sdk().GetSDKVersion());
        assertEquals(35, sdk().GetOSIntVersion());
        // GetPXByDP scales by display density, so dividing back by the integer density recovers
        // 32.
        assertEquals(32, sdk().GetPXByDP(32) / (int) app.getResources().getDisplayMetrics().density);
        assertTrue(sdk().IsInstallApp(app.getPackageName()));
        assertFalse(sdk().IsInstallApp("com.example.absent"));
        assertTrue(sdk().GetDeviceTotalBytes() > 0);
        assertTrue(sdk().GetRecomentdation().contains("\"OSType\":\"Android\""));
        File file = new File(app.getCacheDir(), "w.txt");
        assertTrue(sdk().WriteFile(file.getPath(), "hello"));
        assertEquals("hello", new String(Files.readAllBytes(file.toPath())));
        // An empty path makes WriteFile return false instead of throwing.
        assertFalse(sdk().WriteFile("", "hello"));

        // a manifest without meta-data
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        assertEquals("Unknown", sdk().GetSDKVersion());
    }

    @Test
    public void answersBeforeTheActivityAreTheNotReadyFallbacks() {
        // No launch happens here, so each query returns its fallback, such as empty, true or -1.
        assertEquals("empty", sdk().GetAppVersion());
        assertTrue(sdk().IsHook());
        assertTrue(sdk().isLowDevice());
        assertEquals(-1, sdk().GetPXByDP(10));
    }

    @Test
    public void systemJobsStartIntentsAndReachTheGame() {
        launch();
        sdk().SendAndroidEMail("a@b.c", "Hi", "Body");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        sdk().OpenUrl("page");
        // OpenUrl turns a bare page name into the Facebook page address.
        assertEquals("https://www.facebook.com/page", shadowOf(app).getNextStartedActivity().getDataString());
        sdk().TurnToRate();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        sdk().ShowSystemMsgWindow("t", "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        sdk().Send2UnitySRDebuggerE("bad");
        // Both the error log and the low-memory warning are read back as messages the game
        // received.
        controller.get().onLowMemory();
        assertEquals("bad", messages("OnNativeLogECallback").get(0));
        assertEquals(1, messages("OnApplicationReceiveMemoryWarning").size());
    }

    @Test
    public void aLinkOfTheGamesSchemeAndHostIsBufferedUntilTheGameIsReady() {
        // A link with the game's scheme and host gives enter type 4 and its full text as the enter
        // args. TurnFromFbCallBack is held until GameInitFinish, after which the buffer reads as
        // empty.
        launch(new Intent().setData(Uri.parse("tapcolor://open/level?id=5")));
        assertEquals(4, sdk().GetEnterType());
        assertEquals("tapcolor://open/level?id=5", sdk().GetEnterArgs());
        assertTrue(messages("TurnFromFbCallBack").isEmpty());
        sdk().GameInitFinish("");
        assertEquals("tapcolor://open/level?id=5", messages("TurnFromFbCallBack").get(0));
        assertEquals("", sdk().GetFbBuffer());
    }

    @Test
    public void otherLinksAndPlainLaunchesAreNoLinkLaunch() {
        // An https link with the same host is not the game's scheme, so the enter type is -1 and
        // the buffer stays null.
        launch(new Intent().setData(Uri.parse("https://open/level")));
        assertEquals(-1, sdk().GetEnterType());
        assertNull(sdk().GetFbBuffer());
    }

    @Test
    public void aLocalPushLaunchTellsItsTypeAndKeepsItsExtras() {
        Bundle extras = new Bundle();
        extras.putString("push_from", "LocalPush");
        extras.putString("local_push_type", "daily");
        // A LocalPush launch gives enter type 0, with the local_push_type value as args. A key
        // missing from the bundle reads as an empty string.
        launch(new Intent().putExtras(extras));
        assertEquals(0, sdk().GetEnterType());
        assertEquals("daily", sdk().GetEnterArgs());
        assertEquals("LocalPush", sdk().GetStringDataFromLaunchBundle("push_from"));
        assertEquals("", sdk().GetStringDataFromLaunchBundle("missing"));
    }

    @Test
    public void gameInitFinishSendsTheBufferedAppsflyerDataOnce() {
        launch();
        sdk().SetAppsflyerBuffer("{\"af\":1}");
        sdk().GameInitFinish("");
        // The second GameInitFinish must not send the Appsflyer data again.
        sdk().GameInitFinish("");
        assertEquals(1, messages("OnAppsflyerData").size());
    }

    @Test
    public void dayGapCountsCalendarDaysAndJsonBundlesKeepNumberTypes() {
        Calendar late = Calendar.getInstance();
        late.set(2026, Calendar.MARCH, 1, 23, 30);
        Calendar early = Calendar.getInstance();
        early.set(2026, Calendar.MARCH, 2, 0, 30);
        // The gap counts calendar days: 23:30 and 00:30 on the following day are one hour apart
        // yet one day apart, while a minute within one day gives 0.
        assertEquals(1, Tools.getDataGapCount(late.getTimeInMillis(), early.getTimeInMillis()));
        assertEquals(0, Tools.getDataGapCount(early.getTimeInMillis(), early.getTimeInMillis() + 60000));

        // Number types survive the conversion. 3 fits an int, 12345678901 exceeds the int range
        // and is read as a long, and 1.5 is read as a double.
        Bundle bundle = Tools.jsonString2Bundle("{\"n\":3,\"big\":12345678901,\"x\":1.5,\"s\":\"v\"}");
        assertEquals(3, bundle.getInt("n"));
        assertEquals(12345678901L, bundle.getLong("big"));
        assertEquals(1.5, bundle.getDouble("x"), 0);
        assertEquals("v", bundle.getString("s"));
        // Input that is not JSON and empty input both give null rather than an empty Bundle.
        assertNull(Tools.jsonString2Bundle("not json"));
        assertNull(Tools.jsonString2Bundle(""));
    }
}
