/*
 * Hosts the "more" tab: a ViewAnimator built in onCreate is handed to MoreAdapter, which fills its
 * children, and this activity switches between them. onCreate clears the static search fields in
 * ForumStatus and calls updateMore, which uses moreTabFlag to pick the menu, profile or
 * who's-online view. When onResume finds a pending search in those static fields, it shows the
 * search child and starts a SearchPostAdapter behind progress dialog 0. Results come back through
 * updateUI, which posts to a Handler. Dialogs are built by id in onCreateDialog.
 */
package com.syledor.tapatalklonghair.activity.forum;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.activity.Tapatalkpro;
import com.syledor.tapatalklonghair.adapter.forum.ForumRootAdapter;
import com.syledor.tapatalklonghair.adapter.forum.MoreAdapter;
import com.syledor.tapatalklonghair.adapter.forum.SearchPostAdapter;
import com.syledor.tapatalklonghair.bean.ForumStatus;
import com.syledor.tapatalklonghair.bean.Post;
import com.syledor.tapatalklonghair.bean.Topic;
import com.syledor.tapatalklonghair.util.DialogUtil;

import java.util.HashMap;

public class TabMoreActivity extends Activity implements ForumActivityStatus {
	
	public ViewAnimator mSwitcher;
	/**
	 * Other code can set this before calling updateMore; its value decides which view updateMore
	 * opens.
	 */
	public int moreTabFlag = MORETABMENUFLAG;
	private MoreAdapter moreAdapter;
	private ProgressDialog mProgressDlg = null;
	public static final int MORETABMENUFLAG = 0;
	public static final int MORETABUSERFLAG = 1;
	public static final int MORETABONLINEFLAG = 3;
	private ForumStatus forumStatus;
	private ForumRootAdapter mSearchAdapter;
	private TabMoreActivity mActivity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and inflation, or the views keep the
		// default theme.
		if (TapPreferenceActivity.isLightTheme(this)) {
			setTheme(R.style.BlueLight);
		}
		super.onCreate(savedInstanceState);

		Tapatalkpro.setTabMoreActivity(this);
		mActivity = this;
		
		// Clears the static search state so onResume does not replay a query left by an earlier
		// instance.
		ForumStatus.searchQuery = null;
		ForumStatus.isSearch = false;
		forumStatus = ((Tapatalkpro) getApplication()).getForumStatus();
		
		RelativeLayout mainView = (RelativeLayout) mActivity.getLayoutInflater()
		.inflate(R.layout.maintabview, null);
		LinearLayout container = (LinearLayout) mainView
				.findViewById(R.id.maincontainer);
		// Children of this animator are indexed by MoreAdapter's constants, such as ENTRYINMORE
		// and SEARCHINMORE.
		mSwitcher = new ViewAnimator(mActivity);		
		mSwitcher.setInAnimation(mActivity, R.anim.push_left_in);
		mSwitcher.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		// A search intent at launch only shows its query as a toast; the search itself runs
		// through onResume.
		if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
			String query = getIntent().getStringExtra(SearchManager.QUERY);
			Toast.makeText(this, query, Toast.LENGTH_SHORT).show();
		}
		container.addView(mSwitcher);
		setContentView(mainView);
		updateMore();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back first returns to the entry child from any other child. Only from the entry child
		// does it reach the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& mSwitcher.getDisplayedChild() != MoreAdapter.ENTRYINMORE) {
			mSwitcher.setDisplayedChild(MoreAdapter.ENTRYINMORE);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	public void updateDialog(int action) {
		DialogUtil.updateProgressDialog(mProgressDlg, action, mActivity);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isSearch is cleared first so a later resume does not run the same search again. The
		// layout is emptied to drop earlier results.
		if (ForumStatus.isSearch == true && ForumStatus.searchQuery != null) {
			ForumStatus.isSearch = false;
			if (moreAdapter.getSearchLayout() != null)
				moreAdapter.getSearchLayout().removeAllViews();
			// This child of the switcher is the search result view filled by the search adapter.
			mSwitcher.setDisplayedChild(MoreAdapter.SEARCHINMORE);
			mSearchAdapter = new SearchPostAdapter(this, forumStatus.getUrl(),
					ForumStatus.searchQuery,moreAdapter.getSearchLayout());
			mActivity.showProgress();
		}
	}

	/**
	 * Returning false keeps the system search dialog from opening in this activity.
	 */
	public boolean onSearchRequested() {
		return false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * With the menu flag, the first call creates the adapter and later calls refresh it. The user
	 * flag resets itself to the menu flag, so the profile opens once and the next call shows the
	 * menu. The online flag is left set, so each later call opens who's online again. The last two
	 * branches expect moreAdapter to exist already.
	 */
	public void updateMore() {
		if (moreTabFlag == MORETABMENUFLAG) {
			if (moreAdapter == null) {
				moreAdapter = new MoreAdapter(mActivity, forumStatus.getUrl(),
						mSwitcher);
			} else
				moreAdapter.refresh();
		} else if (moreTabFlag == MORETABUSERFLAG) {
			moreTabFlag = MORETABMENUFLAG;
			moreAdapter.refresh();
			moreAdapter.openProfile();
		} else if (moreTabFlag == MORETABONLINEFLAG) {
			moreAdapter.refresh();
			moreAdapter.openWhosOnline();
		}
	}

	/**
	 * dismissDialog throws if dialog 0 was never shown. The exception is ignored, so this can be
	 * called in either state.
	 */
	public void closeProgress() {
		try {
			mActivity.dismissDialog(0);
		} catch (Exception e) {

		}

		try {
			Tapatalkpro.closeTitleProgressBar();
		} catch (Exception e) {
			
		}
	}

	public void showProgress() {
		try {
			// Android calls onCreateDialog only on the first showDialog(0); later calls reuse that
			// dialog.
			mActivity.showDialog(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ForumStatus getForumStatus() {
		return forumStatus;
	}

	/**
	 * Packs act and data into a Message so handleMessage processes them on the thread that created
	 * mUIhandler.
	 */
	public void updateUI(int act, Object data) {
		Message msg = mUIhandler.obtainMessage();
		msg.what = act;
		msg.obj = data;
		mUIhandler.sendMessage(msg);
	}
	
	private Handler mUIhandler = new Handler() {
		public void handleMessage(Message msg) {
			// 14: refresh icons, 13: connection failure, 3: a search reply that failed to parse
			if (msg.what == 14) {
				if (moreAdapter != null) {
					moreAdapter.updateIcons();
				}
				if (mSearchAdapter != null) {
					mSearchAdapter.updateIcons();
				}
			} else if (13 == msg.what || 3 == msg.what) {
	    		// For 13 and 3 the payload must be a map holding the text under "errormessage"; any
	    		// other object gives a ClassCastException.
	    		HashMap<?, ?> connHM = (HashMap<?, ?>)msg.obj;
	    		 String errormessage = (String)connHM.get("errormessage");
				 Toast.makeText(mActivity, errormessage, Toast.LENGTH_LONG).show();
				 mActivity.closeProgress();	    		 
	    	 }
		}
	};

	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		if (Intent.ACTION_SEARCH.equals(newIntent.getAction())) {
			doSearchQuery(newIntent, "onNewIntent()");
		}
	}
	
	/**
	 * Only shows the query as a toast; entryPoint is not read.
	 */
	private void doSearchQuery(Intent queryIntent, String entryPoint) {
		String query = queryIntent.getStringExtra(SearchManager.QUERY);
		Toast.makeText(this, query, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// The back key can cancel the dialog. Its key listener returns false, so it leaves every
		// key to the default handling.
		case 0:
			ProgressDialog progressDlg = new ProgressDialog(this);
			progressDlg.setMessage(mActivity
					.getString(R.string.connecting_to_server));
			progressDlg.setIndeterminate(true);
			progressDlg.setCancelable(true);
			Tapatalkpro.showTitleProgressBar();
			progressDlg.setOnKeyListener(new Dialog.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return false;
				}
			});
			mProgressDlg = progressDlg;
			dialog = progressDlg;
			break;		
		// Cases 5 and 27 read the item at the long-click position from mSearchAdapter, so a search
		// must have run first. Case 27 also requires that item to be a Topic.
		case 3:
			dialog = TabForumActivity.getLoginDialog(this, forumStatus);
			break;
		case 5:
			// A long-pressed search result: a topic's or a post's actions.
			Object item = mSearchAdapter.getItem(mSearchAdapter.getmLongclickItemPosition());
			dialog = item instanceof Topic ? ((Topic) item).getLongClickDialog(mSearchAdapter, mActivity, 5, 0)
					: ((Post) item).getLongClickDialog(mSearchAdapter, mActivity, 5, 0);
			break;
		case 27:
			dialog = ((Topic) mSearchAdapter.getItem(mSearchAdapter.getmLongclickItemPosition()))
					.getDeleteDialog(mSearchAdapter, mActivity, null);
			break;
		case 33:
			dialog = new AlertDialog.Builder(this)
					.setMessage(
							mActivity
									.getString(R.string.moderation_not_support))
					.setTitle(mActivity.getString(R.string.dialog_mod_title))
					.setPositiveButton(
							mActivity.getString(R.string.dlg_positive_button),
							new Dialog.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		}
		return dialog;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 8 redraws the search list whatever the result code.
		if(requestCode == 8 && mSearchAdapter != null){
			mSearchAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Removes group 0 each time before the options menu is shown.
		menu.removeGroup(0);
		return super.onPrepareOptionsMenu(menu);
	}
	
	
  
}
