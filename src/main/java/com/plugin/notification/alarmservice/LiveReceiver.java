/*
 * Receives broadcasts, but its onReceive is empty, so delivered intents are dropped.
 */
package com.plugin.notification.alarmservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LiveReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
