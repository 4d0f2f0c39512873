package com.syledor.tapatalklonghair.activity.forum;

import android.app.Activity;

/**
 * A post's pictures full screen (extras picPos, picUri).
 * Declared for its callers; the screen comes with its own issue.
 */
public class FullScreenPictureActivity extends Activity {
}
