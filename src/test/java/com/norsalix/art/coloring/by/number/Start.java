/*
 * Drives the app's launcher activity under Robolectric from a script of one command per line,
 * printing what the app did after each command. start registers content providers, reads system
 * properties and adjusts service shadows, launches the activity, then tokenizes, runs and reports
 * each line that is neither blank nor a # comment. Commands starting with "!" act on the simulated
 * device: results, permissions, lifecycle, time, alarms, notifications, dialogs and screenshots.
 * Any other command is a public method called by reflection on SDKManager's instance, or on the
 * game activity when prefixed "activity.". report keeps counters and lists so each event prints
 * once, and mTop tracks the activity in front, which !back and !screenshot act on.
 */
package com.norsalix.art.coloring.by.number;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.facebook.applinks.AppLinkData;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lansavan.cd.sdk.SDKManager;

/**
 * The start, not a test (the test run leaves it out): launches the app under Robolectric through
 * the manifest's launcher intent, then plays the game's part from a file of calls (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * The game activity launched at start; run's commands and "activity." calls always use it, not
     * mTop.
     */
    private ActivityController<UnityPlayerActivity> mController;
    // the activity in front: the game's, or one it started
    private ActivityController<? extends Activity> mTop;
    /**
     * The dialog report printed last; !dialog clicks a button on it, and report prints only a
     * dialog that differs from it.
     */
    private android.app.Dialog mDialog;
    /**
     * Duration of the last vibration printed; a new vibration of the same length is not printed
     * again.
     */
    private long mVibration;
    /**
     * Together with mToasts and mLogs, this counts how many entries of each source have already
     * been printed.
     */
    private int mMessages;
    private int mToasts;
    private int mLogs;
    // the notifications seen posted, in the order they were seen
    private final List<Notification> mPosted = new ArrayList<>();
    // what the stand-ins of outside services record
    private static final List<String> kRecordTags = Arrays.asList("FirebaseAnalytics", "AppEventsLogger",
            "CGThinkinggame", "CGGoogleiab", "CGAdjust", "CGAccount");

    /** Serves files from disk to the picker's result as content://start.files/<absolute path>. */
    public static class PickedFiles extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            String ext = MimeTypeMap.getFileExtensionFromUrl(uri.getPath());
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            // When the platform's MIME table lacks the extension, "mp4" still maps to video/mp4
            // and anything else to application/octet-stream.
            return type != null ? type : ext.equals("mp4") ? "video/mp4" : "application/octet-stream";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The URI path is the absolute file path; the requested mode is ignored and the file
            // always opens read-only.
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * Together with the next three methods, this answers every other request with null or 0.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void start() throws Exception {
        // The script file path; it is read only after the launch, so the launch's own output
        // prints first.
        String calls = System.getProperty("start.calls", "");
        // Content URIs with authority start.files, such as picker results, are served by
        // PickedFiles.
        Robolectric.setupContentProvider(PickedFiles.class, "start.files");
        // root is static and read at each insert, so this folder applies to every insert made from
        // here on.
        AlbumProvider.root = new File(System.getProperty("start.album", "target/album"));
        // Registering under the media store's authority routes the app's media inserts and opens
        // to AlbumProvider.
        Robolectric.setupContentProvider(AlbumProvider.class, MediaStore.AUTHORITY);
        String deferred = System.getProperty("start.deferredLink", "");
        // A deferred link is set only when the property is non-empty.
        if (!deferred.isEmpty()) {
            AppLinkData.setDeferredLink(Uri.parse(deferred));
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        fillIntent(launch, System.getProperty("start.intent", "").trim().split("\\s+"));
        System.out.println("launch " + launch + " " + launch.getExtras());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications count as enabled from the start; !notifications off lowers the importance
        // to none.
        shadowOf(nm).setImportance(NotificationManager.IMPORTANCE_DEFAULT);
        // With amplitude control reported, VibratorCenter takes its waveform branch.
        shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).setHasAmplitudeControl(true);
        // setup takes the activity through create, start, postCreate, resume and visible.
        mController = Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup();
        mTop = mController;
        // The first report prints what the launch itself produced.
        report();
        for (String line : Files.readAllLines(new File(calls).toPath())) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                // A failing command prints its cause, and the script goes on with the next line.
                run(tokens(line));
            } catch (Throwable e) {
                printFailure(e);
            }
            // a crash on the main thread comes out of the looper that report runs
            try {
                report();
            } catch (Throwable e) {
                printFailure(e);
            }
        }
    }

    private static void printFailure(Throwable e) {
        // invoke's reflective calls wrap the app's exception in InvocationTargetException, so the
        // cause is printed instead.
        Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
        System.out.println("! " + cause);
        // Any value of start.trace, even an empty one, turns on stack traces.
        if (System.getProperty("start.trace") != null) cause.printStackTrace(System.out);
    }

    private void run(List<String> t) throws Exception {
        String cmd = t.get(0);
        List<String> args = t.subList(1, t.size());
        // Always the game activity, even when another activity is in front.
        Activity activity = mController.get();
        switch (cmd) {
            case "!result": {
                // "!result 7 -1 uri=..." gives request code 7, result code -1 and a data intent
                // with that URI. A third argument of "nodata" passes null, while only two
                // arguments pass an empty Intent.
                Intent data = args.size() > 2 && args.get(2).equals("nodata") ? null : fillIntent(new Intent(), args.subList(2, args.size()).toArray(new String[0]));
                // onActivityResult is protected, so it is reached by reflection; invoke still
                // dispatches to the activity's override.
                Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                m.invoke(activity, Integer.parseInt(args.get(0)), Integer.parseInt(args.get(1)), data);
                break;
            }
            case "!grant":
                // Together with !deny, this changes the permission state directly, without any
                // request or callback.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(args.toArray(new String[0]));
                break;
            case "!deny":
                shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(args.toArray(new String[0]));
                break;
            case "!permission": {
                // Android clears the pending request when it delivers the answer
                java.lang.reflect.Field pending = Activity.class.getDeclaredField("mHasCurrentPermissionsRequest");
                pending.setAccessible(true);
                pending.set(activity, false);
                // Answers the most recent request the activity made.
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                boolean grant = args.get(0).equals("grant");
                int[] results = new int[request.requestedPermissions.length];
                // 0 and -1 are the granted and denied codes, and every permission in the request
                // gets the same answer.
                Arrays.fill(results, grant ? 0 : -1);
                if (grant) {
                    // Granting also updates the app's permission state, so later permission checks
                    // agree with the callback.
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                    if (Arrays.asList(request.requestedPermissions).contains("android.permission.POST_NOTIFICATIONS")) {
                        // A grant of POST_NOTIFICATIONS also switches notifications on in the
                        // manager.
                        notifications(true);
                    }
                }
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                break;
            }
            case "!run":
                // The default is 1000 ms, and runFor rounds up to 100 ms steps: "!run 250" runs
                // 300 ms.
                runFor(args.isEmpty() ? 1000 : Long.parseLong(args.get(0)));
                break;
            case "!pause":
                // Only the game activity takes part in these lifecycle commands, whatever is in
                // front.
                mController.pause().stop();
                break;
            case "!resume":
                mController.restart().resume();
                break;
            case "!destroy":
                // Destroying goes through pause and stop first, keeping the lifecycle order.
                mController.pause().stop().destroy();
                break;
            case "!notifications":
                notifications(args.get(0).equals("on"));
                break;
            case "!back":
                // Presses back on the activity in front; when that finishes it, it is destroyed
                // and the game activity is front again. Only one level is tracked, so the front
                // always falls back straight to the game.
                mTop.get().onBackPressed();
                if (mTop.get().isFinishing()) {
                    mTop.pause().stop().destroy();
                    mTop = mController;
                }
                break;
            case "!dialog": {
                // "yes" clicks the positive button and any other word the negative one; this needs
                // an AlertDialog that report has already seen.
                android.widget.Button button = ((android.app.AlertDialog) mDialog).getButton(
                        args.get(0).equals("yes") ? android.content.DialogInterface.BUTTON_POSITIVE : android.content.DialogInterface.BUTTON_NEGATIVE);
                button.performClick();
                break;
            }
            case "!alarms":
                fireDueAlarms();
                break;
            case "!tap":
                tapNewestNotification();
                break;
            case "!screenshot":
                screenshot(args.get(0));
                break;
            default:
                // Anything that is not a "!" command is taken as a method call.
                invoke(cmd, args);
        }
    }

    private void invoke(String cmd, List<String> args) throws Exception {
        // The SDK singleton is the default target; the "activity." prefix switches to the game
        // activity.
        Object target = SDKManager.getInstance();
        if (cmd.startsWith("activity.")) {
            target = mController.get();
            cmd = cmd.substring("activity.".length());
        }
        // getMethods includes inherited public methods in no fixed order. The first overload whose
        // name, argument count and conversions all fit is called.
        for (Method m : target.getClass().getMethods()) {
            if (!m.getName().equals(cmd) || m.getParameterCount() != args.size()) {
                continue;
            }
            Object[] values = new Object[args.size()];
            try {
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(args.get(i), m.getParameterTypes()[i]);
                }
            } catch (RuntimeException e) {
                // A conversion failure, such as "abc" for an int, moves on to the next overload
                // instead of failing the command.
                continue;
            }
            Object result = m.invoke(target, values);
            // Runs whatever the call posted to the main thread before the result prints.
            ShadowLooper.idleMainLooper();
            if (m.getReturnType() != void.class) {
                // A void method prints nothing; any other prints "= " and its result, including "=
                // null".
                System.out.println("= " + result);
            }
            return;
        }
        throw new NoSuchMethodException(cmd + " with " + args.size() + " arguments");
    }

    /**
     * A parameter type not handled here throws IllegalArgumentException, so that overload is
     * skipped. A byte[] argument reads the named file, and a missing file's IOException escapes
     * invoke instead of trying another overload.
     */
    private static Object convert(String s, Class<?> type) throws java.io.IOException {
        if (type == String.class) return s;
        if (type == int.class) return Integer.parseInt(s);
        if (type == long.class) return Long.parseLong(s);
        if (type == float.class) return Float.parseFloat(s);
        if (type == double.class) return Double.parseDouble(s);
        if (type == boolean.class) {
            // Only the exact words are accepted, so "yes" makes this overload fail and lets
            // another be tried, where parseBoolean would return false.
            if (!s.equals("true") && !s.equals("false")) throw new IllegalArgumentException(s);
            return Boolean.parseBoolean(s);
        }
        if (type == byte[].class) return Files.readAllBytes(new File(s).toPath());
        throw new IllegalArgumentException(type.getName());
    }

    // key=value extras (numbers stay text), uri=<data uri>, action=<action>
    private static Intent fillIntent(Intent intent, String[] parts) {
        for (String part : parts) {
            int eq = part.indexOf('=');
            // Parts without '=' or starting with it are skipped, which drops the empty token of an
            // empty property.
            if (eq <= 0) continue;
            // Splits at the first '=', so "k=a=b" gives key "k" and value "a=b".
            String key = part.substring(0, eq), value = part.substring(eq + 1);
            if (key.equals("uri")) intent.setData(Uri.parse(value));
            else if (key.equals("action")) intent.setAction(value);
            else intent.putExtra(key, value);
        }
        return intent;
    }

    // words split at spaces; "..." or '...' keep spaces (and the other quote) inside
    private static List<String> tokens(String line) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = null;
        char quote = 0;
        // For example, say "a b" 'it"s' gives [say, a b, it"s]. x "" gives [x, ""] because opening
        // a quote starts a token, and ab"c d" joins into "abc d". An unclosed quote runs to the
        // end of the line.
        for (char c : line.toCharArray()) {
            if (quote == 0 && (c == '"' || c == '\'')) {
                quote = c;
                if (cur == null) cur = new StringBuilder();
            } else if (c == quote) {
                quote = 0;
            } else if (Character.isWhitespace(c) && quote == 0) {
                if (cur != null) out.add(cur.toString());
                cur = null;
            } else {
                if (cur == null) cur = new StringBuilder();
                cur.append(c);
            }
        }
        if (cur != null) out.add(cur.toString());
        return out;
    }

    // the main looper, background threads and the clock move on together
    private static void runFor(long millis) throws InterruptedException {
        // Each step sleeps 100 ms of real time so background threads make progress, then moves the
        // main looper's clock by 100 ms.
        for (long done = 0; done < millis; done += 100) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // A final idle runs anything due now without moving the clock further.
        ShadowLooper.idleMainLooper();
    }

    private static void notifications(boolean on) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Both the enabled flag and the importance change, so either check gives the same answer.
        shadowOf(nm).setNotificationsEnabled(on);
        shadowOf(nm).setImportance(on ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_NONE);
    }

    private void fireDueAlarms() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // Fires only alarms due by wall-clock time, earliest first. Taking each one off the queue
        // ends the loop, and an alarm scheduled while firing that is already due fires too.
        while (alarms.peekNextScheduledAlarm() != null && alarms.peekNextScheduledAlarm().getTriggerAtMs() <= System.currentTimeMillis()) {
            alarms.getNextScheduledAlarm().operation.send();
        }
        ShadowLooper.idleMainLooper();
    }

    private void tapNewestNotification() throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Searches the seen notifications newest first, skipping any no longer posted; when none
        // remain, nothing is sent.
        for (int i = mPosted.size() - 1; i >= 0; i--) {
            if (all.contains(mPosted.get(i))) {
                mPosted.get(i).contentIntent.send();
                break;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private void screenshot(String path) throws Exception {
        Activity top = mTop.get();
        View root = top.getWindow().getDecorView();
        // Lets pending layout and drawing run before the view's size is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + path + " " + root.getWidth() + "x" + root.getHeight() + " of " + top.getClass().getSimpleName());
    }

    // prints what happened since the last report: Unity messages, started activities, broadcasts, toasts
    private void report() {
        // Idling first makes the effects of posted work visible before anything prints.
        ShadowLooper.idleMainLooper();
        synchronized (UnityPlayer.messages) {
            for (; mMessages < UnityPlayer.messages.size(); mMessages++) {
                System.out.println("unity " + UnityPlayer.messages.get(mMessages));
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> fromActivity = new ArrayList<>();
        ShadowActivity.IntentForResult forResult;
        // Starts made through the activity print first, with the request code; -1 marks a plain
        // startActivity.
        while ((forResult = shadowOf(mController.get()).getNextStartedActivityForResult()) != null) {
            fromActivity.add(forResult.intent);
            System.out.println("activity " + (forResult.requestCode != -1 ? "for result " + forResult.requestCode + " " : "") + describe(forResult.intent));
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            Intent intent = started;
            // An intent already printed from the activity's queue, matched by filterEquals (extras
            // ignored), is not printed twice. Every started intent is still delivered.
            if (fromActivity.stream().noneMatch(i -> i.filterEquals(intent))) {
                System.out.println("activity " + describe(started));
            }
            deliver(started);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; mLogs < logs.size(); mLogs++) {
            // Only log entries whose tag is in kRecordTags print; the counter still moves past all
            // the others.
            if (kRecordTags.contains(logs.get(mLogs).tag)) {
                System.out.println("record " + logs.get(mLogs).tag + " " + logs.get(mLogs).msg);
            }
        }
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            System.out.println("broadcast " + describe(broadcast));
        }
        // Clearing after printing makes each broadcast print once.
        shadowOf(app).clearBroadcastIntents();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != mDialog) {
            mDialog = dialog;
            // Prints the dialog's message text, or the dialog itself when it has no message view.
            android.widget.TextView message = dialog.findViewById(android.R.id.message);
            System.out.println("dialog " + (message == null ? dialog : message.getText()));
        }
        org.robolectric.shadows.ShadowVibrator vibrator = shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        if (vibrator.isVibrating() && vibrator.getMilliseconds() != mVibration) {
            mVibration = vibrator.getMilliseconds();
            System.out.println("vibrate " + mVibration + " ms, pattern " + Arrays.toString(vibrator.getPattern()));
        }
        // mPosted holds every notification seen so far, so each one prints once, in the order it
        // was first seen.
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (Notification n : posted) {
            if (mPosted.contains(n)) {
                continue;
            }
            mPosted.add(n);
            System.out.println("notification " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // When several toasts were shown since the last report, only the latest one's text prints.
        if (mToasts < ShadowToast.shownToastCount()) {
            mToasts = ShadowToast.shownToastCount();
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    // a launch of the game's own activity reaches the running one, as singleTask does; another
    // activity of the app starts in front of it
    private void deliver(Intent intent) {
        // Intents with no component, or for another package, are printed but never started.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            return;
        }
        String name = intent.getComponent().getClassName();
        try {
            // a launcher icon is an alias of the game's activity
            String target = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(intent.getComponent(), android.content.pm.PackageManager.MATCH_DISABLED_COMPONENTS).targetActivity;
            name = target != null ? target : name;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            System.out.println("! no activity " + name);
            return;
        }
        if (name.equals(UnityPlayerActivity.class.getName())) {
            // The running game activity receives the intent through onNewIntent instead of a
            // second instance being built.
            mController.newIntent(intent);
        } else {
            try {
                // Any other activity of the app is built, set up and becomes the front; an earlier
                // front activity is left as it is.
                mTop = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
            } catch (ClassNotFoundException e) {
                System.out.println("! no activity " + name);
            }
        }
        // Runs what the delivery posted before report goes on.
        ShadowLooper.idleMainLooper();
    }

    private static String describe(Intent intent) {
        // A wrapper intent, such as a chooser, carries its inner intent in EXTRA_INTENT, which is
        // printed after " -> " with its extras.
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return intent + (intent.getExtras() != null ? " " + intent.getExtras() : "") + (inner != null ? " -> " + inner + " " + inner.getExtras() : "");
    }
}
