/*
 * Runs the tab that lists the latest topics. onCreate puts a ViewAnimator inside the maintabview
 * layout and, when the tab host's initial field is 1, creates a LatestTopicAdapter that loads
 * topics into it. Callers report back through updateUI, which posts a Message to mUIhandler so
 * that icon refreshes (14) and server errors (13) are handled on the handler's thread. Dialogs are
 * built lazily by id in onCreateDialog: 0 is the shared progress dialog, 5 the long-press topic
 * menu, 23 the mark-forum-read confirmation and 27 the delete-reason prompt. Options items 6 and
 * 17 reuse the refresh path and dialog 23.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.activity.Tapatalkpro;
import com.syledor.tapatalklonghair.adapter.forum.ForumRootAdapter;
import com.syledor.tapatalklonghair.adapter.forum.LatestTopicAdapter;
import com.syledor.tapatalklonghair.adapter.forum.TopicInterface;
import com.syledor.tapatalklonghair.bean.ForumStatus;
import com.syledor.tapatalklonghair.bean.Topic;
import com.syledor.tapatalklonghair.util.DialogUtil;

import java.util.HashMap;

public class TabLatestActivity extends Activity implements ForumActivityStatus, TopicInterface {
	private ForumStatus forumStatus;
	private TabLatestActivity mActivity;
	private LatestTopicAdapter mLatestTopicAdapter = null;
	private ProgressDialog mProgressDlg;
	private ViewAnimator latestSwitcher = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (TapPreferenceActivity.isLightTheme(this))
			setTheme(R.style.BlueLight);
		super.onCreate(savedInstanceState);
		// Registers this instance with Tapatalkpro before any loading starts.
		Tapatalkpro.setTabLatestActivity(this);
		mActivity = this;
		this.forumStatus = ((Tapatalkpro) getApplication()).getForumStatus();
		// On a fresh instance the field is still null, so a new switcher is always created here.
		if (latestSwitcher == null)
			latestSwitcher = new ViewAnimator(this);
		RelativeLayout mainView = (RelativeLayout) mActivity
				.getLayoutInflater()
				.inflate(R.layout.maintabview, null);
		final LinearLayout container = (LinearLayout) mainView
				.findViewById(R.id.maincontainer);
		latestSwitcher.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		container.addView(latestSwitcher);
		setContentView(mainView);
		// A load starts here only when the tab host's initial field is 1; otherwise the activity
		// just registers itself again and no topics are requested.
		if (Tapatalkpro.getTabHostActivity().initial == 1) {
			updateLatestTopic(true);
		}
		else
		{
			Tapatalkpro.setTabLatestActivity(this);
		}

	}

	/**
	 * Progress is shown only when nothing is listed yet, meaning there is no adapter or it is
	 * empty. The first call creates the adapter, binds it to the switcher and refreshes whatever
	 * forceRefresh is. Later calls refresh only when forceRefresh is true, so
	 * updateLatestTopic(false) on a filled list does nothing.
	 */
	public void updateLatestTopic(boolean forceRefresh) {
		if (mLatestTopicAdapter == null || mLatestTopicAdapter.getCount() == 0)
			showProgress();
		if (mLatestTopicAdapter == null) {
			mLatestTopicAdapter = new LatestTopicAdapter(mActivity,
					forumStatus.getUrl());
			mLatestTopicAdapter.setView(latestSwitcher);
			mLatestTopicAdapter.refresh();
		} else {
			if (forceRefresh == true) {
				mLatestTopicAdapter.refresh();
			}

		}
	}

	/**
	 * Shows managed dialog 0 and the title-bar progress. An exception is only printed, so the
	 * caller goes on.
	 */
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
		// onPrepareOptionsMenu runs before each display, so group 0 is cleared first, or the items
		// would pile up.
		menu.removeGroup(0);
		menu.add(0, 6, 0,
				mActivity.getString(R.string.forumnavigateactivity_menu_refresh))
				.setIcon(android.R.drawable.ic_menu_rotate);
		// Mark-read (item 17) is offered only to logged-in users.
		if (forumStatus.isLogin()) {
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
			// Progress is shown explicitly because updateLatestTopic skips it when the list
			// already has topics.
			showProgress();
			updateLatestTopic(true);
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
		AlertDialog.Builder builder;
		switch (id) {
		// The framework builds this once for showDialog(0) and caches it, so mProgressDlg keeps
		// pointing at the same dialog for updateDialog.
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
					// On key-down, Back asks the adapter to cancel its operation and hides the
					// title progress. Returning false still lets the cancelable dialog close
					// itself.
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						if (mLatestTopicAdapter != null) {
							if (event.getAction() == KeyEvent.ACTION_DOWN) {
								mLatestTopicAdapter.setOpCancel(true);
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
			// Uses the position the adapter stored at the long press, so the adapter must exist
			// when dialog 5 is requested.
			Topic topic = (Topic) mLatestTopicAdapter.getItem(mLatestTopicAdapter.getmLongclickItemPosition());
			dialog = topic.getLongClickDialog(mLatestTopicAdapter, mActivity, 5, 0);
			break;
		case 23:
			builder = new AlertDialog.Builder(this);
			dialog = builder
					.setMessage(
							mActivity.getString(R.string.mark_entireforum_message))
					.setPositiveButton(
							mActivity.getString(R.string.dlg_positive_button),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									mLatestTopicAdapter.markForumRead();
								}
							})
					.setNegativeButton(
							mActivity.getString(R.string.dlg_negative_button),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;
		case 27:
			LinearLayout textEntryView = (LinearLayout) LayoutInflater.from(
					this).inflate(R.layout.deletetopic, null);
			// The reason field is the first child of the deletetopic layout.
			final EditText mReason = (EditText) textEntryView.getChildAt(0);
			// The topic is read when the dialog is first created. A managed dialog is cached, so
			// later showDialog(27) calls act on this same topic unless the dialog is removed.
			final Topic topic2 = (Topic) mLatestTopicAdapter.getItem(mLatestTopicAdapter.getmLongclickItemPosition());
			builder = new AlertDialog.Builder(this);
			builder.setTitle(
					mActivity.getString(R.string.delete_reason_dialog_title))
					.setView(textEntryView)
					.setCancelable(false)
					.setPositiveButton(
							mActivity
									.getString(R.string.report_dialog_postive_button),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									mActivity.showProgress();
									// A null text sends an empty reason.
									String reason = "";
									if (mReason.getText() != null) {
										reason = mReason.getText().toString();
									}
									topic2.deleteTopic(mLatestTopicAdapter,
											mActivity, reason);
								}
							})
					.setNegativeButton(
							mActivity.getString(R.string.dlg_negative_button),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							});
			dialog = builder.create();
			break;
		}

		return dialog;
	}

	/**
	 * Each step has its own try, so a failed dismiss of dialog 0, for example when it was never
	 * shown, still lets the title progress close.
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

	public ForumStatus getForumStatus() {
		return forumStatus;
	}

	public void updateDialog(int type) {
		DialogUtil.updateProgressDialog(mProgressDlg, type, mActivity);
	}

	// 14: refresh topic icons, 13: show the server's error message
	private Handler mUIhandler = new Handler() {

		public void handleMessage(Message msg) {

			// Without an adapter, message 14 is dropped.
			if (msg.what == 14) {
				if (mLatestTopicAdapter != null) {
					mLatestTopicAdapter.updateIcons();
					return;
				}
			} else if (13 == msg.what) {
				// msg.obj must be a HashMap holding an "errormessage" string. A wrong type is
				// caught, and the progress is closed on both paths so it never stays up after an
				// error.
				try {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
					String message = (String) map.get("errormessage");
					Toast.makeText(mActivity, message, Toast.LENGTH_LONG)
							.show();
					mActivity.closeProgress();
				} catch (Exception e) {
					mActivity.closeProgress();
				}
				return;
			}
		}
	};

	@Override
	public void updateUI(int actionType, Object data) {

		// Posting through the handler runs the change on the thread that constructed this
		// activity, not on the caller's thread.
		Message msg = mUIhandler.obtainMessage();

		msg.what = actionType;
		msg.obj = data;

		mUIhandler.sendMessage(msg);

	}

	/**
	 * Left empty: this tab manages its own adapter.
	 */
	@Override
	public void setTabAdapter(ForumRootAdapter adapter) {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 8 is handled, and resultCode and data are ignored. The adapter's start
		// is adjusted and the list redrawn.
		if (requestCode == 8) {
			if (mLatestTopicAdapter != null) {
				mLatestTopicAdapter.adjustStart();
				mLatestTopicAdapter.notifyDataSetChanged();
			}
		}
	}
}
