/*
 * On any broadcast it receives, starts the alarm through MyCellarService.startAlarme, unless the
 * "Notification" setting in the "MyCellarService" preferences is false. A missing setting counts
 * as enabled.
 */
package com.solritro.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class ServiceBroadcastReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{

		SharedPreferences pref = context.getSharedPreferences("MyCellarService", Context.MODE_PRIVATE);
		final boolean notificationEnabled = pref.getBoolean("Notification", true);
		if (notificationEnabled)
		{
			MyCellarService.startAlarme(context);
		}

	}

}
