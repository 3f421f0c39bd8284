/*
 * Turns an alarm broadcast into a call to AlarmHandler.handleAlarm with the intent's id.
 */
package com.plugin.notification.alarmservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// A missing "tag" extra gives id 0.
			int id = intent.getIntExtra("tag", 0);
			AlarmHandler.handleAlarm(context, id);
		} catch (Exception e) {
			// failures while handling the alarm are ignored
		}
	}

}
