package com.syledor.tapatalklonghair.alarm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Checks the favourite forums for new private messages at the chosen rate. Declared for its
 * callers; the checks come with the settings issue.
 */
public class NotificationAlarmService extends Service {

	public static void setupPings(Context context) {
	}

	public IBinder onBind(Intent intent) {
		return null;
	}
}
