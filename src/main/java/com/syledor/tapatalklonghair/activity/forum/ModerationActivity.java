package com.syledor.tapatalklonghair.activity.forum;

import android.app.Activity;

/**
 * The moderation screen with the queue and the reported posts.
 * Declared for its callers; the screen comes with its own issue.
 */
public class ModerationActivity extends Activity {
}
