package com.syledor.tapatalklonghair.alarm;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.activity.forum.TapPreferenceActivity;

/**
 * The notification settings: whether the favourite forums are checked for new private messages,
 * and how often. Leaving the screen schedules or cancels the check.
 */
public class NotificationSetting extends PreferenceActivity {
	public static final String ENABLED = TapPreferenceActivity.NOTIFICATION + ".enabled";
	public static final String RATE = TapPreferenceActivity.NOTIFICATION + ".rate";
	private static final String[] RATES = { "notification_checkrate_1", "notification_checkrate_2",
			"notification_checkrate_3", TapPreferenceActivity.NOTIFICATION_CHECK_CHOICE_4 };
	private static final String[] RATE_LABELS = { "Every 15 minutes", "Every 30 minutes", "Every hour", "Every 3 hours" };
	private static final int[] RATE_MINUTES = { 15, 30, 60, 180 };

	public static int getRateMinutes(Context context) {
		String rate = PreferenceManager.getDefaultSharedPreferences(context).getString(RATE,
				TapPreferenceActivity.NOTIFICATION_CHECK_CHOICE_4);
		return RATE_MINUTES[java.util.Arrays.asList(RATES).indexOf(rate)];
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		CheckBoxPreference enabled = new CheckBoxPreference(this);
		enabled.setKey(ENABLED);
		enabled.setTitle(R.string.notification_setting);
		enabled.setSummary(R.string.notification_summary);
		enabled.setDefaultValue(false);
		root.addPreference(enabled);
		ListPreference rate = new ListPreference(this);
		rate.setKey(RATE);
		rate.setTitle("Check");
		rate.setEntries(RATE_LABELS);
		rate.setEntryValues(RATES);
		rate.setDefaultValue(TapPreferenceActivity.NOTIFICATION_CHECK_CHOICE_4);
		root.addPreference(rate);
		setPreferenceScreen(root);
		rate.setDependency(ENABLED);
	}

	@Override
	protected void onPause() {
		super.onPause();
		NotificationAlarmService.setupPings(this);
	}
}
