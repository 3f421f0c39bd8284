/*
 * Shared base for the Robolectric tests. Before each test it clears the SDK singleton and the
 * static records the tests read; launch then builds UnityPlayerActivity from the package's launch
 * intent. Helpers read what the game received from UnityPlayer.messages, fetch the rewarded
 * request extras, run the main looper and search view trees. restart ends the activity and drops
 * the singleton, so the next launch builds a new SDKManager over the same app data.
 */
package lansavan.cd.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.caltanix.sdk.CGSdk;
import com.caltanix.sdk.marketing.adjust.CGAdjustHelper;
import com.caltanix.sdk.marketing.thinkinggame.CGThinkinggameHelper;
import com.caltanix.sdk.payment.googleiab.CGGoogleiabHelper;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.norsalix.art.coloring.by.number.AlbumProvider;
import com.norsalix.art.coloring.by.number.UnityPlayerActivity;
import com.unity3d.player.TaleFunMultiCenter;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import lansavan.cd.sdk.firestore.FirestoreCenter;

/**
 * Starts the game as Android does (the launcher intent) with a fresh SDKManager, and reads what the
 * game received.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /**
     * Set in resetProcessState. Its stored data persists across restart within one test.
     */
    protected Application app;
    /**
     * Set by launch and replaced on each restart.
     */
    protected ActivityController<UnityPlayerActivity> controller;

    @Before
    public void resetProcessState() throws Exception {
        // Clears the singleton field through reflection, so SDK state from an earlier test is not
        // carried over.
        Field instance = SDKManager.class.getDeclaredField("mSDKManager");
        instance.setAccessible(true);
        instance.set(null, null);
        SDKManager.UnityInitFlag = false;
        TaleFunMultiCenter.GameStartFlag = false;
        FirestoreCenter.IsGetLogin = false;
        UnityPlayer.messages.clear();
        lansavan.cd.sdk.analytics.AnalyticsControl.resumeActivityCount = 0;
        MobileAds.preloaded.clear();
        com.google.android.gms.ads.AdView.noFill = false;
        InterstitialAd.shown.clear();
        // what the stand-ins recorded in an earlier test
        CGThinkinggameHelper.getInstance().traces.clear();
        CGThinkinggameHelper.getInstance().userSets.clear();
        CGAdjustHelper.getInstance().trackedEvents.clear();
        CGGoogleiabHelper.getInstance().reports.clear();
        CGSdk.userInfoUpdates.clear();
        FirebaseAnalytics.getInstance(null).events.clear();
        FirebaseAnalytics.getInstance(null).userProperties.clear();
        AppEventsLogger.events.clear();
        // Signing out means document calls start with no user.
        FirebaseAuth.getInstance().signOut();
        BillingClient.answerPaid = false;
        app = RuntimeEnvironment.getApplication();
        // Points AlbumProvider at a cache folder and registers it under the MediaStore authority.
        AlbumProvider.root = new File(app.getCacheDir(), "album");
        Robolectric.setupContentProvider(AlbumProvider.class, android.provider.MediaStore.AUTHORITY);
    }

    protected SDKManager sdk() {
        return SDKManager.getInstance();
    }

    protected UnityPlayerActivity launch(Intent extrasAndData) {
        // Starts from the launcher intent, as a home-screen launch would, and copies only the data
        // and extras from the argument.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (extrasAndData != null) {
            launch.setData(extrasAndData.getData());
            if (extrasAndData.getExtras() != null) {
                launch.putExtras(extrasAndData.getExtras());
            }
        }
        // setup runs the activity through create, start, post-create, resume and visible.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup();
        return controller.get();
    }

    protected UnityPlayerActivity launch() {
        return launch(null);
    }

    /** A new process's SDKManager on the same app data, as after a restart. */
    protected UnityPlayerActivity restart() throws Exception {
        // The old activity goes through pause, stop and destroy before the singleton is dropped
        // and a new launch begins.
        controller.pause().stop().destroy();
        Field instance = SDKManager.class.getDeclaredField("mSDKManager");
        instance.setAccessible(true);
        instance.set(null, null);
        return launch();
    }

    /** What the last preloading of the rewarded ads sent with its request. */
    protected static Bundle requestExtras() {
        // Throws NullPointerException if no rewarded request has been preloaded, so call it after
        // StartAdLogic.
        return MobileAds.preloaded.get("YOUR_ADMOB_REWARD_AD_UNIT_ID").getAdRequest().networkExtras.get(AdMobAdapter.class);
    }

    /** The arguments of the messages of that name the game received, in order. */
    protected static List<String> messages(String method) {
        List<String> args = new ArrayList<>();
        // Holds the list's monitor while iterating over it.
        synchronized (UnityPlayer.messages) {
            for (String message : UnityPlayer.messages) {
                // Splits on the first two bars only. For example, x|onVideoComplete|a|b gives the
                // method onVideoComplete and the argument a|b.
                String[] parts = message.split("\\|", 3);
                if (parts[1].equals(method)) {
                    args.add(parts[2]);
                }
            }
        }
        return args;
    }

    /** Runs the main looper and waits for background threads until the condition holds (at most 10 s). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of a 50 ms sleep plus 50 ms of main looper time, about 10 s in all. On
        // timeout it returns quietly, so the caller's assertion is what fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // A final idle runs whatever the last round posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of that type in the tree, depth first. */
    protected static <T extends android.view.View> T findView(android.view.View view, Class<T> type) {
        // Depth first: a matching parent wins over its children, and null means no view of that
        // type is in the tree.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = findView(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void idle() {
        // Runs the main looper's tasks that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
