package com.syledor.tapatalklonghair.activity.forum;

import android.app.Activity;

/**
 * The composer of a new topic, a reply or an edit (extras forumid, prefix_*, canUpload).
 * Declared for its callers; the screen comes with its own issue.
 */
public class CreateTopicActivity extends Activity {
}
