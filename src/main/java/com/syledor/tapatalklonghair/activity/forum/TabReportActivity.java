/*
 * Shows the forum's reported posts in one vertical LinearLayout that a ReportedPostAdapter fills.
 * onCreate builds the container and calls updateReportedPost, which creates the adapter once and
 * refreshes it. The refresh menu item calls it again. Adapters report back through updateUI,
 * queued on mUIhandler, and through updateDialog, which drives progress dialog 0. Dialogs 5 and 27
 * are built from the topic at the adapter's long-click position.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.activity.Tapatalkpro;
import com.syledor.tapatalklonghair.adapter.forum.ForumAdapter;
import com.syledor.tapatalklonghair.adapter.forum.ForumRootAdapter;
import com.syledor.tapatalklonghair.adapter.forum.ReportedPostAdapter;
import com.syledor.tapatalklonghair.adapter.forum.TopicInterface;
import com.syledor.tapatalklonghair.bean.ForumStatus;
import com.syledor.tapatalklonghair.bean.Topic;
import com.syledor.tapatalklonghair.util.DialogUtil;

import java.util.HashMap;

public class TabReportActivity extends Activity implements ForumActivityStatus,TopicInterface{

	private TabReportActivity mActivity;
	
	private ForumStatus forumStatus;
	
	private ReportedPostAdapter mReportedPostAdapter= null;
	
	private LinearLayout container;
	
	private ProgressDialog mProgressDlg = null;
	

	/**
	 * Only request code 8 is handled; its result code and data are ignored, and the list is just
	 * redrawn.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 8){
			if(mReportedPostAdapter!=null){
				mReportedPostAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity= this;
		forumStatus = ((Tapatalkpro) this.getApplication()).getForumStatus();
		// The container is built with the application context and fills its parent.
		if (container == null) {
			container = new LinearLayout(getApplicationContext());
			container.setOrientation(LinearLayout.VERTICAL);
			container.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT));
		}
		setContentView(container);

		updateReportedPost(true);
	}

	public void updateReportedPost(boolean needRefresh) {
		// Progress shows only while no adapter exists or the list is empty, so refreshing a filled
		// list stays silent.
		if(mReportedPostAdapter==null||mReportedPostAdapter.getCount()==0){
			showProgress();
		}
		// The first call creates, attaches and refreshes the adapter. Later calls refresh only
		// when needRefresh is true; with false they do nothing.
		if (mReportedPostAdapter == null) {
			mReportedPostAdapter = new ReportedPostAdapter(mActivity, forumStatus.getUrl());
			mReportedPostAdapter.setView(container);
			mReportedPostAdapter.refresh();
		}else if (needRefresh) {
			mReportedPostAdapter.refresh();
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
		menu.removeGroup(0);
		menu
		.add(
				0,
				6,
				0,
				mActivity
						.getString(R.string.forumnavigateactivity_menu_refresh))
		.setIcon(android.R.drawable.ic_menu_rotate);
		// Compares the exact runtime class name, so a subclass of ForumAdapter does not match; the
		// adapter must already exist here.
		if (forumStatus.isLogin() && (mReportedPostAdapter.getClass().getName().equals(ForumAdapter.class.getName()))) {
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
		boolean menuHandled = false;
		switch (item.getItemId()) {

		case 6:
			// Progress is forced on here even when the list already has items, which
			// updateReportedPost alone would skip.
			showProgress();
			updateReportedPost(true);
			menuHandled = true;
			break;
			
		case 17:
			showDialog(23);
			menuHandled = true;
			break;

		default:
			menuHandled = super.onOptionsItemSelected(item);
		}
		return menuHandled;
	}
	
	/**
	 * Dialogs are cached per id after first creation, so dialogs 5 and 27 keep the topic at the
	 * long-click position from when they were first built.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {	
		 AlertDialog dialog = null;
		 switch (id) {
		
		case 0:
		{
			ProgressDialog pd  = new ProgressDialog(this);
			pd.setMessage(mActivity.getString(R.string.connecting_to_server));
			pd.setIndeterminate(true);
			pd.setCancelable(true);
			Tapatalkpro.showTitleProgressBar();
			pd.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Back flags the adapter to stop its operation; returning false still lets the
					// dialog cancel itself.
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
							&& mReportedPostAdapter != null
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						mReportedPostAdapter.setOpCancel(true);
						Tapatalkpro.closeTitleProgressBar();
					}
					return false;
				}

			});
			mProgressDlg = pd;
			dialog = pd; 
		}
			break;
		case 5:
			Topic topic = (Topic)mReportedPostAdapter.getItem(mReportedPostAdapter.getmLongclickItemPosition());
			dialog = topic.getLongClickDialog(mReportedPostAdapter, mActivity, 5, 0);
			break;
		case 27:
			// The delete dialog gets both the topic and the post at the same long-click position.
			dialog = ((Topic) mReportedPostAdapter.getItem(mReportedPostAdapter.getmLongclickItemPosition()))
					.getDeleteDialog(mReportedPostAdapter, mActivity, mReportedPostAdapter.getPost(mReportedPostAdapter.getmLongclickItemPosition()));
			break;
		}
		 return dialog;
    }
	
	 public void closeProgress() {
			try {
				// dismissDialog throws if dialog 0 was never shown; each step has its own try, so
				// both are always attempted.
				mActivity.dismissDialog(0);
			} catch (Exception e) {
			}
			try {
				Tapatalkpro.closeTitleProgressBar();
			} catch (Exception e) {
			}
		}

	@Override
	public ForumStatus getForumStatus() {
		return forumStatus;
	}

	@Override
	public void updateDialog(int dialogStep) {
		DialogUtil.updateProgressDialog(mProgressDlg, dialogStep, mActivity);
		
	}
	
	// 14: refresh icons, 13: show the error message and close the progress
	private Handler mUIhandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 14) {
				if (mReportedPostAdapter != null)
					mReportedPostAdapter.updateIcons();
			} else if (msg.what == 13) {
				// msg.obj must be a map with an "errormessage" entry; the cast is unchecked.
				Toast.makeText(mActivity, (String) ((HashMap) msg.obj).get("errormessage"), Toast.LENGTH_LONG).show();
				closeProgress();
			}
		}
	};

	@Override
	public void setTabAdapter(ForumRootAdapter adapter) {
		
	}

	@Override
	public void updateUI(int uiStep, Object o) {
		Message msg = mUIhandler.obtainMessage();
		msg.what = uiStep;
		msg.obj = o;
		mUIhandler.sendMessage(msg);
		
	}


}
