package com.syledor.tapatalklonghair.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.activity.forum.ForumNavigationActivity;
import com.syledor.tapatalklonghair.adapter.CallBackInterface;
import com.syledor.tapatalklonghair.bean.ForumStatus;
import com.syledor.tapatalklonghair.bean.TapatalkForum;
import com.syledor.tapatalklonghair.sqlhelper.FavoriateSqlHelper;
import com.syledor.tapatalklonghair.util.TapatalkEngine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Checks, at the rate chosen in NotificationSetting, every favourite forum with a saved login for
 * unread private messages, and posts one notification per forum with the count; it opens the
 * forum.
 */
public class NotificationAlarmService extends Service {
	private static final String CHANNEL = "messages";
	private int pending = 0;

	/** Schedules the repeating check while notifications are on, and cancels it when they are off. */
	public static void setupPings(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent ping = PendingIntent.getService(context, 0, new Intent(context, NotificationAlarmService.class),
				PendingIntent.FLAG_IMMUTABLE);
		if (prefs.getBoolean(NotificationSetting.ENABLED, false)) {
			long interval = NotificationSetting.getRateMinutes(context) * 60000L;
			alarms.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, interval, ping);
		} else {
			alarms.cancel(ping);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences logins = getSharedPreferences(ForumNavigationActivity.STORE, MODE_PRIVATE);
		ArrayList<TapatalkForum> forums = new FavoriateSqlHelper(this, getString(R.string.database_name), null,
				Integer.parseInt(getString(R.string.database_version))).getFavoriate();
		for (TapatalkForum forum : forums) {
			String user = logins.getString(forum.getId() + "|user", null);
			String password = logins.getString(forum.getId() + "|password", null);
			if (user != null && password != null) {
				pending++;
				new Check(forum, user, password);
			}
		}
		if (pending == 0)
			stopSelf();
		return START_NOT_STICKY;
	}

	/** Logs in to one forum, then asks for its unread messages. */
	private class Check implements CallBackInterface {
		private final TapatalkForum forum;
		private final TapatalkEngine engine;

		Check(TapatalkForum forum, String user, String password) {
			this.forum = forum;
			engine = new TapatalkEngine(new ForumStatus(forum.getUrl(), forum.getName(), forum.getId(), forum.getFolder(),
					forum.getExt(), forum.getDescription()).getEndpoint(), this, false);
			ArrayList<Object> para = new ArrayList<Object>();
			para.add(user.getBytes());
			para.add(password.getBytes());
			engine.call("login", para);
		}

		public void callBack(ArrayList result) {
			Object reply = result.get(1);
			if (result.get(0).equals("login") && reply instanceof HashMap && Boolean.TRUE.equals(((HashMap) reply).get("result"))) {
				engine.call("get_inbox_stat", new ArrayList());
				return;
			}
			if (result.get(0).equals("get_inbox_stat") && reply instanceof HashMap) {
				int unread = (Integer) ((HashMap) reply).get("inbox_unread_count");
				if (unread > 0)
					notify(unread);
			}
			if (--pending == 0)
				stopSelf();
		}

		private void notify(int unread) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			PendingIntent open = PendingIntent.getActivity(NotificationAlarmService.this, Integer.parseInt(forum.getId()),
					forum.getOpenIntent(NotificationAlarmService.this), PendingIntent.FLAG_IMMUTABLE);
			Notification.Builder builder = new Notification.Builder(NotificationAlarmService.this)
					.setSmallIcon(R.drawable.pm_reply).setContentTitle(forum.getName())
					.setContentText(unread + " " + getString(R.string.PM_Title)).setContentIntent(open).setAutoCancel(true);
			if (Build.VERSION.SDK_INT >= 26) {
				manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.notification_setting),
						NotificationManager.IMPORTANCE_DEFAULT));
				builder.setChannelId(CHANNEL);
			}
			manager.notify(Integer.parseInt(forum.getId()), builder.build());
		}

		public void updateSubclassDialog(int status) {
		}
	}

	public IBinder onBind(Intent intent) {
		return null;
	}
}
