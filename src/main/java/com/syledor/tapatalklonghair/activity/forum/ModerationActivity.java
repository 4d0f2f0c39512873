/*
 * Shows moderation in two tabs: the approval queue, labelled from a string resource, and the
 * reported posts. The label of each tab is also its tag.
 */
package com.syledor.tapatalklonghair.activity.forum;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.syledor.tapatalklonghair.activity.R;

/**
 * The moderation screen: the queue of items awaiting approval and the reported posts.
 */
public class ModerationActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost tabHost = getTabHost();
		String queue = getString(R.string.MoreAdapter_mstring_4);
		tabHost.addTab(tabHost.newTabSpec(queue).setIndicator(queue).setContent(new Intent(this, TabModerateActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("Reports").setIndicator("Reports").setContent(new Intent(this, TabReportActivity.class)));
	}
}
