package com.syledor.tapatalklonghair.alarm;

import android.app.Activity;

/**
 * The notification settings.
 * Declared for its callers; the screen comes with its own issue.
 */
public class NotificationSetting extends Activity {
}
