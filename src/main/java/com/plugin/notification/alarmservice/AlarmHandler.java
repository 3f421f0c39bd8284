/*
 * Alarm entry point that fetches the push intent saved for an id through NotificationCenter and
 * displays it.
 */
package com.plugin.notification.alarmservice;

import android.content.Context;
import android.content.Intent;

import lansavan.cd.sdk.push.NotificationCenter;

/**
 * Shows the notification kept for the alarm's id.
 */
public class AlarmHandler {
    public static void handleAlarm(Context context, int id) throws Exception {
        Intent push = NotificationCenter.takePush(context, id);
        // Nothing is shown when takePush returns null.
        if (push != null) {
            NotificationCenter.ShowNotification(context, push);
        }
    }
}
