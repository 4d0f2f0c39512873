package com.syledor.tapatalklonghair.activity.forum;

import android.app.Activity;

/**
 * The composer of a private message.
 * Declared for its callers; the screen comes with its own issue.
 */
public class CreatePmActivity extends Activity {
}
