/*
 * Hosts the five tabs of one open forum. onCreate builds a ForumStatus from the intent and adds
 * the saved login for this forum's id. It publishes that status to the application and clears the
 * tab activities left from an earlier forum. It then adds the tabs, shows the title-bar spinner
 * and starts loading the forum's config. onForumReady ends that start-up by hiding the spinner and
 * letting the latest tab load; an error message 13 posted through updateUI also leads there.
 * Searches arriving with onNewIntent are stored in ForumStatus's static fields and the More tab is
 * selected.
 */
package com.syledor.tapatalklonghair.activity.forum;

import android.app.SearchManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.Toast;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.activity.Tapatalkpro;
import com.syledor.tapatalklonghair.adapter.forum.ConfigAdapter;
import com.syledor.tapatalklonghair.adapter.forum.SearchPostProvider;
import com.syledor.tapatalklonghair.bean.ForumStatus;

import java.util.HashMap;

/**
 * The tab host of one forum. It builds the forum's status from its extras, loads the forum's
 * configuration, logs in with the saved user, and then lets the latest tab load.
 */
public class ForumNavigationActivity extends TabActivity implements ForumActivityStatus {
	/**
	 * Name of the private preference file holding the saved logins.
	 */
	public static final String STORE = "com.syledor.tapatalklonghair.activity.ForumNavigationActivity";
	public ProgressBar mPBar;
	/**
	 * Becomes 1 once onForumReady has run; it starts at 0.
	 */
	int initial = 0;
	private ForumStatus forumStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing "forumId" extra becomes "0", which also prefixes the saved-login keys.
		forumStatus = new ForumStatus(intent.getStringExtra("url"), intent.getStringExtra("forumName"),
				String.valueOf(intent.getIntExtra("forumId", 0)), intent.getStringExtra("folder"),
				intent.getStringExtra("ext"), intent.getStringExtra("description"));
		forumStatus.admob_id = intent.getStringExtra("admob_id");
		forumStatus.setLightTheme(TapPreferenceActivity.isLightTheme(this));
		SharedPreferences store = getSharedPreferences(STORE, Context.MODE_PRIVATE);
		// Logins are stored per forum as "<forumId>|user" and "<forumId>|password"; null means
		// none was saved.
		forumStatus.setUser(store.getString(forumStatus.getForumId() + "|user", null));
		forumStatus.setPassword(store.getString(forumStatus.getForumId() + "|password", null));
		((Tapatalkpro) getApplication()).setForumStatus(forumStatus);
		// The tab activities of this forum register themselves with Tapatalkpro as they are
		// created, so the old ones are cleared here first.
		Tapatalkpro.setTabHostActivity(this);
		// The tabs of a forum opened before are gone; this forum's tabs register themselves.
		Tapatalkpro.setTabLatestActivity(null);
		Tapatalkpro.setTabForumActivity(null);
		Tapatalkpro.setTabFavActivity(null);
		Tapatalkpro.setTabPMActivity(null);
		Tapatalkpro.setTabMoreActivity(null);
		setTitle(forumStatus.getforumName());

		setContentView(R.layout.forumnavigation);
		// mPBar must be found before showProgress runs below, or that call would fail.
		mPBar = (ProgressBar) findViewById(R.id.title_progress);
		TabHost tabHost = getTabHost();
		addTab(tabHost, getString(R.string.forumnavigateactivity_string_TOPICTITLE), TabLatestActivity.class);
		addTab(tabHost, getString(R.string.forumnavigateactivity_string_FORUMTITLE), TabForumActivity.class);
		addTab(tabHost, getString(R.string.forumnavigateactivity_string_SUBSCRIBETITLE), TabFavoritesActivity.class);
		addTab(tabHost, getString(R.string.PM_Title), TabPMActivity.class);
		addTab(tabHost, "More", TabMoreActivity.class);
		// Tab tags equal their labels, so the saved initial tab must match one of these labels.
		tabHost.setCurrentTabByTag(TapPreferenceActivity.getInitialTab(this));

		showProgress();
		// The config load is expected to end in onForumReady or in message 13; until then the
		// spinner stays visible.
		new ConfigAdapter(this, forumStatus.getUrl()).getConfig();
	}

	/**
	 * A forum search from the More tab arrives here: the query is kept in the search history and
	 * handed to the More tab, which runs it when it resumes.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			new SearchRecentSuggestions(this, SearchPostProvider.AUTHORITY, SearchPostProvider.MODE).saveRecentQuery(query, null);
			// The search is passed on through static ForumStatus fields that the More tab reads.
			ForumStatus.searchQuery = query;
			ForumStatus.isSearch = true;
			// Matches the tag of the tab added with the label "More".
			getTabHost().setCurrentTabByTag("More");
		}
	}

	private void addTab(TabHost tabHost, String label, Class<?> tab) {
		tabHost.addTab(tabHost.newTabSpec(label).setIndicator(label).setContent(new Intent(this, tab)));
	}

	/** The configuration and the saved login are done: the latest tab may load. */
	public void onForumReady() {
		initial = 1;
		closeProgress();
		// The latest tab may not exist yet; if it doesn't, it has to load on its own later.
		if (Tapatalkpro.getTabLatestActivity() != null)
			Tapatalkpro.getTabLatestActivity().updateLatestTopic(true);
	}

	public void showProgress() {
		mPBar.setVisibility(View.VISIBLE);
	}

	public void closeProgress() {
		mPBar.setVisibility(View.INVISIBLE);
	}

	public void updateDialog(int msgIndex) {
	}

	/**
	 * Callers may be on worker threads, so the update is posted to the handler, with actionType as
	 * what and data as obj.
	 */
	public void updateUI(int actionType, Object data) {
		Message msg = mUIhandler.obtainMessage(actionType, data);
		mUIhandler.sendMessage(msg);
	}

	private Handler mUIhandler = new Handler() {
		public void handleMessage(Message msg) {
			// Code 13 carries an error map; the forum still counts as ready afterwards, so the
			// tabs can load without the login.
			if (msg.what == 13) {
				Toast.makeText(ForumNavigationActivity.this, (String) ((HashMap) msg.obj).get("errormessage"),
						Toast.LENGTH_LONG).show();
				onForumReady();
			}
		}
	};

	public ForumStatus getForumStatus() {
		return forumStatus;
	}
}
