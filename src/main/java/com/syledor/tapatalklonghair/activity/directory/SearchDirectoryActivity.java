/*
 * Runs a directory search for the query of the starting intent and shows the matching forums in a
 * plain list. The query goes into the recent-suggestions history, and the search itself is handed
 * to a SearchAdapter. Messages to mUIhandler drive the screen. Message 1 attaches the finished
 * results, 2 refreshes their icons and 31 shows a connection step in the title.
 */
package com.syledor.tapatalklonghair.activity.directory;

import android.app.SearchManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.adapter.directory.SearchAdapter;
import com.syledor.tapatalklonghair.adapter.directory.SearchDirectoryProvider;
import com.syledor.tapatalklonghair.bean.TapatalkForum;
import com.syledor.tapatalklonghair.util.DialogUtil;

/**
 * Searches the forum directory for the query of an ACTION_SEARCH intent and lists the matches;
 * tapping one opens it, a long press saves it to the favourites.
 */
public class SearchDirectoryActivity extends NetworkBaseActivity {
	/**
	 * Holds the result list; the click handlers and mUIhandler all read their items from it.
	 */
	private SearchAdapter mSearchAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String query = getIntent().getStringExtra(SearchManager.QUERY);
		new SearchRecentSuggestions(this, SearchDirectoryProvider.AUTHORITY, SearchDirectoryProvider.MODE)
				.saveRecentQuery(query, null);
		// The title shows a connecting text until message 1 replaces it with the query.
		setTitle(getString(R.string.connecting_to_server));
		networkItemList = new ListView(this);
		setContentView(networkItemList);
		networkItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((TapatalkForum) mSearchAdapter.getItem(position)).openTapatalkForum(SearchDirectoryActivity.this);
			}
		});
		networkItemList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is never saved as a favourite; only later rows are.
				if (position > 0) {
					mSearchAdapter.saveFavoriate(position, SearchDirectoryActivity.this);
					Toast.makeText(SearchDirectoryActivity.this, getString(R.string.favroiate_title) + ": "
							+ ((TapatalkForum) mSearchAdapter.getItem(position)).getName(), Toast.LENGTH_SHORT).show();
				}
				// Returning true consumes the long press, so no ordinary click, which would open
				// the forum, follows it.
				return true;
			}
		});
		mUIhandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					setTitle(query);
					networkItemList.setAdapter(mSearchAdapter);
				} else if (msg.what == 2) {
					mSearchAdapter.updateIcons();
				} else if (msg.what == 31) {
					// msg.obj is an Integer index into DialogUtil.STEPS, and the string resource
					// at that index becomes the title.
					setTitle(getString(DialogUtil.STEPS[(Integer) msg.obj]));
				}
			}
		};
		// Built after mUIhandler is in place, since the handler is what puts this adapter on the
		// list.
		mSearchAdapter = new SearchAdapter(this, query);
	}
}
