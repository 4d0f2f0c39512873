/*
 * Checks that settings change how forum screens behave. A dark theme, 20 posts per page and a
 * custom signature are set first, then a thread's title and a sent reply show their effect.
 * Enabling notifications schedules a repeating alarm on pause, and disabling them cancels it.
 * Finally the alarm's service, run by hand against a saved favourite forum and login, posts one
 * notification with the unread message count.
 */
package com.syledor.tapatalklonghair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.widget.TextView;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.activity.Tapatalkpro;
import com.syledor.tapatalklonghair.activity.forum.CreateTopicActivity;
import com.syledor.tapatalklonghair.activity.forum.ForumNavigationActivity;
import com.syledor.tapatalklonghair.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalklonghair.activity.forum.ThreadActivity;
import com.syledor.tapatalklonghair.alarm.NotificationAlarmService;
import com.syledor.tapatalklonghair.alarm.NotificationSetting;
import com.syledor.tapatalklonghair.bean.TapatalkForum;
import com.syledor.tapatalklonghair.sqlhelper.FavoriateSqlHelper;

import forumstub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void themePostsPerPageAndSignatureChangeTheForumScreens() throws Exception {
		// Preferences are set before the forum opens, so the forum status is built with them.
		TapPreferenceActivity settings = Robolectric.buildActivity(TapPreferenceActivity.class).setup().get();
		((ListPreference) settings.findPreference(TapPreferenceActivity.THREADTHEME)).setValue("Dark");
		((ListPreference) settings.findPreference(TapPreferenceActivity.POSTCOUNTPREF)).setValue("20");
		((ListPreference) settings.findPreference(TapPreferenceActivity.SIGNPREFENCE)).setValue("Custom signature");
		((EditTextPreference) settings.findPreference(TapPreferenceActivity.CUSTOMERSIGNPREFENCE)).setText("-- alice");

		StubServer server = Stubs.start();
		ForumNavigationActivity host = Stubs.openForum(server, "alice", "secret");
		// Choosing "Dark" makes the forum status report a non-light theme.
		assertFalse(((Tapatalkpro) host.getApplication()).getForumStatus().isLightTheme());
		String help = null;
		// Topic ids are assigned by the server, so the topic is found by its title.
		for (StubServer.Topic topic : server.topics.values())
			if (topic.title.equals("How do I post pictures"))
				help = topic.id;
		Intent open = new Intent().putExtra("topic_id", help).putExtra("topic_title", "How do I post pictures")
				.putExtra("reply_count", 24).putExtra("forumid", "7");
		ThreadActivity thread = Robolectric.buildActivity(ThreadActivity.class, open).setup().get();
		// With 20 posts per page the title reads page 1 of 2. `ThreadTest`, which leaves the page
		// size unset, shows 3 pages for the same topic.
		Stubs.waitFor(() -> thread.getTitle().toString().endsWith("(1/2, 25)"));

		// With no quote or edit target this opens the composer for a plain reply, and that intent
		// is then used to build it.
		thread.startReplyActivity(null, null);
		CreateTopicActivity composer = Robolectric.buildActivity(CreateTopicActivity.class,
				shadowOf(thread).getNextStartedActivity()).setup().get();
		((TextView) composer.findViewById(R.id.content)).setText("Thanks");
		composer.findViewById(R.id.send).performClick();
		StubServer.Topic topic = server.topics.get(help);
		// The sent text is followed by a blank line and the custom signature.
		Stubs.waitFor(() -> topic.posts.get(topic.posts.size() - 1).content.equals("Thanks\n\n-- alice"));
	}

	@Test
	public void notificationsScheduleTheCheckWhichNotifiesUnreadMessages() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ActivityController<NotificationSetting> screen = Robolectric.buildActivity(NotificationSetting.class).setup();
		((CheckBoxPreference) screen.get().findPreference(NotificationSetting.ENABLED)).setChecked(true);
		// Pausing the screen applies the checkbox, which schedules the alarm.
		screen.pause();
		assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
		// The repeat interval is 180 minutes, that is 180 × 60000 = 10,800,000 ms.
		assertEquals(180 * 60000L, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());
		screen.resume();
		((CheckBoxPreference) screen.get().findPreference(NotificationSetting.ENABLED)).setChecked(false);
		screen.pause();
		// After unchecking and pausing again, no alarm remains scheduled.
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());

		StubServer server = Stubs.start();
		// Saves the server's forum as favourite "1", the same id used in the "1|user" and
		// "1|password" keys below, so the service can log in.
		new FavoriateSqlHelper(app, "favoriate.db", null, 1).saveFavoriate(
				new TapatalkForum("1", "Stub Forum", "", Stubs.forumUrl(server), "mobile", "php", ""));
		app.getSharedPreferences(ForumNavigationActivity.STORE, 0).edit().putString("1|user", "alice")
				.putString("1|password", "secret").commit();
		// Runs the service's start command directly instead of waiting for the alarm to fire.
		Robolectric.buildService(NotificationAlarmService.class).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Stubs.waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// Alice has one unread message on the server, so the count reads 1, and the title is the
		// favourite's name.
		assertEquals("1 Messages", shadowOf(notification).getContentText().toString());
		assertTrue(shadowOf(notification).getContentTitle().toString().equals("Stub Forum"));
	}
}
