package com.syledor.tapatalklonghair.activity.forum;

import android.app.Activity;

/**
 * A user's profile (extra iconusername).
 * Declared for its callers; the screen comes with its own issue.
 */
public class DisplayUserInfoActivity extends Activity {
}
