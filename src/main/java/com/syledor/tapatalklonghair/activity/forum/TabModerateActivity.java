/*
 * Runs a moderation tab whose list can hold both topics and posts, loaded by a
 * ModerateTopicAdapter into a ViewAnimator. onCreate always starts a forced load through
 * updateModerateTopic. Callers report icon refreshes (14) and server errors (13) through updateUI,
 * which hands them to mUIhandler on the thread that built the activity. Dialogs are built lazily
 * by id: 0 is the cancelable progress dialog, 5 the long-press menu of the selected item and 27 a
 * delete dialog supplied by the Topic itself. Menu item 6 forces a refresh.
 */
package com.syledor.tapatalklonghair.activity.forum;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.activity.Tapatalkpro;
import com.syledor.tapatalklonghair.adapter.forum.ForumAdapter;
import com.syledor.tapatalklonghair.adapter.forum.ForumRootAdapter;
import com.syledor.tapatalklonghair.adapter.forum.ModerateTopicAdapter;
import com.syledor.tapatalklonghair.adapter.forum.TopicInterface;
import com.syledor.tapatalklonghair.bean.ForumStatus;
import com.syledor.tapatalklonghair.bean.Post;
import com.syledor.tapatalklonghair.bean.Topic;
import com.syledor.tapatalklonghair.util.DialogUtil;

import java.util.HashMap;

public class TabModerateActivity extends Activity implements ForumActivityStatus, TopicInterface {
	private ForumStatus forumStatus;
	private TabModerateActivity mActivity;
	private ModerateTopicAdapter mModerateTopicAdapter = null;
	private ProgressDialog mProgressDlg;
	private ViewAnimator moderateSwitcher = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		if (TapPreferenceActivity.isLightTheme(this))
			setTheme(R.style.BlueLight);
		super.onCreate(savedInstanceState);
		mActivity = this;
		this.forumStatus = ((Tapatalkpro) getApplication()).getForumStatus();
		// The field starts null on every new instance, so a switcher is always created here.
		if (moderateSwitcher == null)
			moderateSwitcher = new ViewAnimator(this);
		RelativeLayout mainView = (RelativeLayout) mActivity
				.getLayoutInflater()
				.inflate(R.layout.maintabview, null);
		final LinearLayout container = (LinearLayout) mainView
				.findViewById(R.id.maincontainer);
		moderateSwitcher.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		container.addView(moderateSwitcher);
		setContentView(mainView);

		// Loading starts on every creation, with a forced refresh.
		updateModerateTopic(true);
		

	}

	/**
	 * Progress appears only when there is no adapter or it is empty. The first call creates, binds
	 * and refreshes the adapter whatever forceRefresh is; later calls refresh only when
	 * forceRefresh is true.
	 */
	public void updateModerateTopic(boolean forceRefresh) {
		if (mModerateTopicAdapter == null || mModerateTopicAdapter.getCount() == 0)
			showProgress();
		if (mModerateTopicAdapter == null) {
			mModerateTopicAdapter = new ModerateTopicAdapter(mActivity,
					forumStatus.getUrl());
			mModerateTopicAdapter.setView(moderateSwitcher);
			mModerateTopicAdapter.refresh();
		} else {
			if (forceRefresh == true) {
				mModerateTopicAdapter.refresh();
			}

		}
	}

	public void showProgress() {
		try {
			mActivity.showDialog(0);
			Tapatalkpro.showTitleProgressBar();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt before each display, so group 0 is cleared first to avoid duplicate
		// items.
		menu.removeGroup(0);
		menu.add(0, 6, 0,
				mActivity.getString(R.string.forumnavigateactivity_menu_refresh))
				.setIcon(android.R.drawable.ic_menu_rotate);
		// Dereferences the adapter, which onCreate has already created. Item 17 is added only when
		// logged in and the adapter's runtime class name equals ForumAdapter's.
		if (forumStatus.isLogin()
				&& mModerateTopicAdapter.getClass().getName().equals(ForumAdapter.class.getName())) {
			menu.add(
					0,
					17,
					0,
					mActivity
							.getString(R.string.forumnavigateactivity_menu_markread))
					.setIcon(R.drawable.mark_read);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case 6:
			// Shown explicitly because updateModerateTopic skips progress when the list already
			// has items.
			showProgress();
			updateModerateTopic(true);
			ret = true;
			break;
		case 17:
			showDialog(23);
			ret = true;
			break;

		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Created once and cached by the framework, and kept in mProgressDlg so updateDialog can
		// change its message.
		case 0: {
			ProgressDialog progressDialog = new ProgressDialog(this);

			progressDialog.setMessage(mActivity
					.getString(R.string.connecting_to_server));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			Tapatalkpro.showTitleProgressBar();
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// On key-down, Back marks the adapter's operation cancelled and hides the
					// title progress. Returning false lets the dialog still close itself.
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						if (mModerateTopicAdapter != null) {
							if (event.getAction() == KeyEvent.ACTION_DOWN){
								mModerateTopicAdapter.setOpCancel(true);
								Tapatalkpro.closeTitleProgressBar();
							}
						}

					}
					return false;
				}
			});

			dialog = progressDialog;
			mProgressDlg = progressDialog;
			break;
		}
		case 5:
			Topic topic;
			Post post;
			// the moderation list holds both topics and posts
			if (mModerateTopicAdapter.getItem(mModerateTopicAdapter.getmLongclickItemPosition()) instanceof Topic)
			{
				topic = (Topic) mModerateTopicAdapter.getItem(mModerateTopicAdapter.getmLongclickItemPosition());
				dialog = topic.getLongClickDialog(mModerateTopicAdapter, mActivity, 5, 0);
			}
			else
			{
				// Any item that is not a Topic is cast to Post, so the list must hold only these
				// two types.
				post = (Post) mModerateTopicAdapter.getItem(mModerateTopicAdapter.getmLongclickItemPosition());
				dialog = post.getLongClickDialog(mModerateTopicAdapter, mActivity, 5, 0);
			}
				
			break;
		case 27:
			// Assumes the long-pressed item is a Topic. The Topic builds the dialog itself, with
			// null as its third argument.
			dialog = ((Topic) mModerateTopicAdapter.getItem(mModerateTopicAdapter.getmLongclickItemPosition()))
					.getDeleteDialog(mModerateTopicAdapter, mActivity, null);
			break;

		}

		return dialog;
	}

	public void closeProgress() {
		try {
			// dismissDialog throws if dialog 0 was never shown, so the error is ignored.
			mActivity.dismissDialog(0);
		} catch (Exception e) {
		}
		// Closed in a separate try so the title progress goes away even when dismissing dialog 0
		// fails.
		try {
			Tapatalkpro.closeTitleProgressBar();
		} catch (Exception e) {
		}
		
	}

	public ForumStatus getForumStatus() {
		return forumStatus;
	}

	public void updateDialog(int type) {
		DialogUtil.updateProgressDialog(mProgressDlg, type, mActivity);
	}

	private Handler mUIhandler = new Handler() {

		public void handleMessage(Message msg) {

			// 14 refreshes the icons, 13 shows the error message and closes the progress.
			if (msg.what == 14) {
				// Without an adapter, message 14 is dropped.
				if (mModerateTopicAdapter != null) {
					mModerateTopicAdapter.updateIcons();
					return;
				}
			} else if (msg.what == 13) {
				// msg.obj must be a HashMap whose "errormessage" value is a String. Here a wrong
				// type is not caught.
				Toast.makeText(mActivity, (String) ((HashMap) msg.obj).get("errormessage"), Toast.LENGTH_LONG).show();
				closeProgress();
			}
		}
	};

	@Override
	public void updateUI(int actionType, Object data) {

		// Sending through the handler moves the work onto the handler's thread, so callers on
		// other threads never touch views directly.
		Message msg = mUIhandler.obtainMessage();

		msg.what = actionType;
		msg.obj = data;

		mUIhandler.sendMessage(msg);

	}

	@Override
	public void setTabAdapter(ForumRootAdapter adapter) {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 8 is handled. The list is redrawn without adjusting the adapter's
		// start.
		if (requestCode == 8) {
			if (mModerateTopicAdapter != null) {
				mModerateTopicAdapter.notifyDataSetChanged();
			}
		}
	}
}
