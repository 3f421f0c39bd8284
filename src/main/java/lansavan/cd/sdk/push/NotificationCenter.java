package lansavan.cd.sdk.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import com.unity3d.player.TaleFunMultiCenter;

import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.tools.ResourcesHelper;

public class NotificationCenter {

    /**
     * Both methods share this request code with FLAG_UPDATE_CURRENT, so a newer notification
     * replaces the extras in the pending intent of an older one.
     */
    private static int OriRequestCode = 7751;

    public static void ShowNotification(Context context, String title, String content) throws Exception {
        // Nothing is shown while GameStartFlag is set.
        if (TaleFunMultiCenter.GameStartFlag) {
            return;
        }
        int nSmallIcon = ResourcesHelper.getMipMapId(context, "ic_launcher_push");
        // A zero ID means the "ic_launcher_push" mipmap was not found; a notification without a
        // small icon cannot be posted.
        if (nSmallIcon == 0) {
            LogCenter.e("UnityNotifCenter", "get icon failed");
            return;
        }

        Intent notificationIntent = new Intent(context, GameStartRecevier.class);
        notificationIntent.putExtra("push_from", PushConst.PushSource.LocalPush_Reboot.toString());
        notificationIntent.putExtra("local_push_type", PushConst.PushSource.LocalPush_Reboot.toString());
        PendingIntent intent = PendingIntent.getBroadcast(context, OriRequestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String CHANNEL_ID = "channel_push";
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification needs a channel; creating an existing channel again
        // changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "tfgame", NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            notificationManager.createNotificationChannel(mChannel);
            Notification mNE = new Notification.Builder(context, CHANNEL_ID)
                    .setContentTitle(title)
                    .setSmallIcon(nSmallIcon)
                    .setContentText(content)
                    .setAutoCancel(true)
                    .setContentIntent(intent)
                    .build();
            // Fixed IDs 1 and 0 mean each new notification from this method replaces the previous
            // one.
            notificationManager.notify(1, mNE);
        } else {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentTitle(title);
            builder.setContentText(content);
            builder.setContentIntent(intent);
            builder.setSmallIcon(nSmallIcon);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), nSmallIcon));
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setAutoCancel(true);
            Notification mNE = builder.build();
            notificationManager.notify(0, mNE);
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

        int nNotify;
        // The current time is truncated to int so each notification gets its own ID and earlier
        // ones stay visible.
        nNotify = (int) System.currentTimeMillis();

        // Both title and content must be non-empty; otherwise only an error is logged.
        if (title != null && !title.isEmpty() && content != null && !content.isEmpty()) {
            Intent notificationIntent = new Intent(context, GameStartRecevier.class);
            notificationIntent.putExtra("local_push_title", title);
            notificationIntent.putExtra("local_push_content", content);

            // The push type is forwarded only when present, so receivers must handle its absence.
            if (pushType != null && !pushType.isEmpty()) {
                notificationIntent.putExtra("local_push_type", pushType);
            }
            PendingIntent intent = PendingIntent.getBroadcast(context, OriRequestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            String NOTIFICATION_CHANNEL_ID = "game_notification";
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "GameInfo", NotificationManager.IMPORTANCE_HIGH);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.GREEN);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                notificationManager.createNotificationChannel(mChannel);
                Notification mNE = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID)
                        .setContentTitle(title)
                        .setSmallIcon(nSmallIcon)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), nSmallIcon))
                        .setContentText(content)
                        .setAutoCancel(true)
                        .setContentIntent(intent)
                        .build();
                notificationManager.notify(nNotify, mNE);
            } else {
                Notification.Builder builder = new Notification.Builder(context);
                builder.setContentTitle(title);
                builder.setContentText(content);
                builder.setContentIntent(intent);
                builder.setSmallIcon(nSmallIcon);
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), nSmallIcon));
                builder.setDefaults(Notification.DEFAULT_ALL);
                // Before O, priority is set per notification because there are no channels.
                builder.setPriority(Notification.PRIORITY_HIGH);
                builder.setAutoCancel(true);
                Notification mNE = builder.build();
                notificationManager.notify(nNotify, mNE);
            }
        } else {
            LogCenter.e("title is null or content is null in local push");
        }
    }
}
