package com.syledor.tapatalklonghair.activity.directory;

import com.syledor.tapatalklonghair.adapter.directory.TapatalkForumAdapter;

/**
 * The directory's active forums; tapping one opens it.
 */
public class TapatalkNewForumActivity extends TapatalkNetworkActivity {
	/**
	 * This screen starts on the active forums, so Back leaves it instead of loading the
	 * categories.
	 */
	int startMode() {
		return TapatalkForumAdapter.ACTIVE_FORUMS;
	}
}
