/*
 * Shows local notifications and schedules them through AlarmManager, keeping each scheduled push's
 * text in the local_push preferences file until its alarm fires. OpenPush stores title, content
 * and type under keys prefixed with the type's hash code, and sets an alarm whose request code is
 * that same hash. takePush later turns those keys back into an Intent carrying the extras the
 * second ShowNotification reads, then removes them. ClosePush walks the stored keys to cancel
 * every matching alarm. Both ShowNotification overloads do nothing while the game-start flag is
 * set or the push icon is missing, and route taps to GameStartRecevier.
 */
package lansavan.cd.sdk.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import com.plugin.notification.alarmservice.AlarmReceiver;
import com.unity3d.player.TaleFunMultiCenter;

import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.tools.ResourcesHelper;

public class NotificationCenter {

    /**
     * Request code shared by both ShowNotification overloads, so every tap PendingIntent targets
     * the same slot; FLAG_UPDATE_CURRENT then overwrites its extras with those of the newest call.
     */
    private static int OriRequestCode = 7751;

    public static void ShowNotification(Context context, String title, String content) throws Exception {
        // Returns before any intent or channel is created while the flag is set.
        if (TaleFunMultiCenter.GameStartFlag) {
            return;
        }
        int nSmallIcon = ResourcesHelper.getMipMapId(context, "ic_launcher_push");
        // A zero resource id is taken to mean the icon is missing, and no notification is built.
        if (nSmallIcon == 0) {
            LogCenter.e("UnityNotifCenter", "get icon failed");
            return;
        }

        Intent notificationIntent = new Intent(context, GameStartRecevier.class);
        notificationIntent.putExtra("push_from", PushConst.PushSource.LocalPush_Reboot.toString());
        notificationIntent.putExtra("local_push_type", PushConst.PushSource.LocalPush_Reboot.toString());
        PendingIntent intent = PendingIntent.getBroadcast(context, OriRequestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String CHANNEL_ID = "channel_push";
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8.0 and later require a channel. Creating one whose id already exists keeps the
        // importance, lights and vibration it was first created with.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "tfgame", NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            notificationManager.createNotificationChannel(mChannel);
            Notification notification = new Notification.Builder(context, CHANNEL_ID)
                    .setContentTitle(title)
                    .setSmallIcon(nSmallIcon)
                    .setContentText(content)
                    .setAutoCancel(true)
                    .setContentIntent(intent)
                    .build();
            // The fixed id 1 makes each call replace the previous notification from this path
            // instead of adding another.
            notificationManager.notify(1, notification);
        } else {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentTitle(title);
            builder.setContentText(content);
            builder.setContentIntent(intent);
            builder.setSmallIcon(nSmallIcon);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), nSmallIcon));
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setAutoCancel(true);
            Notification notification = builder.build();
            // The pre-O path uses id 0, so it also replaces its own earlier notification;
            // DEFAULT_ALL turns on the default sound, vibration and lights.
            notificationManager.notify(0, notification);
        }
    }

    public static void ShowNotification(Context context, Intent intentOutside) throws Exception {
        if (TaleFunMultiCenter.GameStartFlag) {
            return;
        }
        int nSmallIcon = ResourcesHelper.getMipMapId(context, "ic_launcher_push");
        if (nSmallIcon == 0) {
            LogCenter.e("UnityNotifCenter", "get icon failed");
            return;
        }

        String title = intentOutside.getStringExtra("local_push_title");
        String content = intentOutside.getStringExtra("local_push_content");
        String pushType = intentOutside.getStringExtra("local_push_type");

        // Casting the millisecond clock to int keeps its low 32 bits, giving a per-call id that
        // may be negative. These notifications therefore stack rather than replace one another.
        int notifyId = (int) System.currentTimeMillis();

        // Title and content must both be non-empty. A kept push whose text was missing reaches
        // here as "" from takePush and only logs an error.
        if (title != null && !title.isEmpty() && content != null && !content.isEmpty()) {
            Intent notificationIntent = new Intent(context, GameStartRecevier.class);
            notificationIntent.putExtra("local_push_title", title);
            notificationIntent.putExtra("local_push_content", content);
            notificationIntent.putExtra("push_from", PushConst.PushSource.LocalPush.toString());

            // The type extra is copied only when present, so the receiver may get no
            // local_push_type.
            if (pushType != null && !pushType.isEmpty()) {
                notificationIntent.putExtra("local_push_type", pushType);
            }
            PendingIntent intent = PendingIntent.getBroadcast(context, OriRequestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            String NOTIFICATION_CHANNEL_ID = "game_notification";
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "GameInfo", NotificationManager.IMPORTANCE_HIGH);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.GREEN);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                notificationManager.createNotificationChannel(mChannel);
                Notification notification = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID)
                        .setContentTitle(title)
                        .setSmallIcon(nSmallIcon)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), nSmallIcon))
                        .setContentText(content)
                        .setAutoCancel(true)
                        .setContentIntent(intent)
                        .build();
                notificationManager.notify(notifyId, notification);
            } else {
                Notification.Builder builder = new Notification.Builder(context);
                builder.setContentTitle(title);
                builder.setContentText(content);
                builder.setContentIntent(intent);
                builder.setSmallIcon(nSmallIcon);
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), nSmallIcon));
                builder.setDefaults(Notification.DEFAULT_ALL);
                // Pre-O devices have no channels, so high priority is set on the notification
                // itself.
                builder.setPriority(Notification.PRIORITY_HIGH);
                builder.setAutoCancel(true);
                Notification notification = builder.build();
                notificationManager.notify(notifyId, notification);
            }
        } else {
            LogCenter.e("title is null or content is null in local push");
        }
    }

    /**
     * Name of the preferences file that holds scheduled pushes as <id>_title, <id>_content and
     * <id>_type entries.
     */
    private static final String kPushPrefs = "local_push";

    public static void OpenPush(Context context, long delaySeconds, String title, String content) {
        // Uses the LocalPush source name as the type, so every push scheduled through this
        // overload shares one slot and each one replaces the last.
        OpenPush(context, delaySeconds, title, content, PushConst.PushSource.LocalPush.toString());
    }

    /**
     * Keeps the title, content and type for the alarm that fires after delaySeconds; a push of the
     * same type replaces the one still waiting.
     */
    public static void OpenPush(Context context, long delaySeconds, String title, String content, String pushType) {
        // The type's hash code is both the key prefix and the alarm request code. A second call
        // with the same type overwrites the three entries, and because alarmIntent builds an equal
        // PendingIntent, AlarmManager.set replaces the waiting alarm instead of adding one.
        // Different types with equal hash codes also share a slot.
        int id = pushType.hashCode();
        keptPushes(context).edit().putString(id + "_title", title).putString(id + "_content", content)
                .putString(id + "_type", pushType).apply();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The delay is converted to milliseconds from now: delaySeconds 3600 fires 3,600,000 ms
        // later. RTC_WAKEUP wakes the device, but set() does not promise exact timing on newer
        // Android versions.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delaySeconds * 1000, alarmIntent(context, id));
    }

    /** Cancels every push still waiting. */
    public static void ClosePush(Context context) {
        SharedPreferences kept = keptPushes(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (String key : kept.getAll().keySet()) {
            // Only the _type keys drive cancellation. Removing the five-character suffix leaves
            // the id, so "-1234_type" gives -1234; hash codes can be negative, and parseInt
            // accepts them.
            if (key.endsWith("_type")) {
                // The PendingIntent is rebuilt with the same class and request code, so
                // AlarmManager matches and cancels the original alarm.
                alarmManager.cancel(alarmIntent(context, Integer.parseInt(key.substring(0, key.length() - 5))));
            }
        }
        // Clearing afterwards drops every kept entry, including title and content keys, so a later
        // takePush for any id returns null.
        kept.edit().clear().apply();
    }

    /** The kept push of an alarm, as the extras ShowNotification reads, and forgets it; null when none is kept. */
    public static Intent takePush(Context context, int id) {
        SharedPreferences kept = keptPushes(context);
        // The _type key marks a kept push; without it there is nothing to show.
        if (!kept.contains(id + "_type")) {
            return null;
        }
        Intent intent = new Intent().putExtra("local_push_title", kept.getString(id + "_title", ""))
                .putExtra("local_push_content", kept.getString(id + "_content", ""))
                .putExtra("local_push_type", kept.getString(id + "_type", ""));
        // Entries are removed once read, so each kept push comes out of this method at most once.
        kept.edit().remove(id + "_title").remove(id + "_content").remove(id + "_type").apply();
        return intent;
    }

    private static SharedPreferences keptPushes(Context context) {
        return context.getSharedPreferences(kPushPrefs, Context.MODE_PRIVATE);
    }

    private static PendingIntent alarmIntent(Context context, int id) {
        // The id travels as the tag extra. Extras do not affect PendingIntent matching, so the
        // request code alone separates alarms of different types.
        Intent intent = new Intent(context, AlarmReceiver.class).putExtra("tag", id);
        // FLAG_IMMUTABLE states the mutability that Android 12 and later require for every
        // PendingIntent.
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
