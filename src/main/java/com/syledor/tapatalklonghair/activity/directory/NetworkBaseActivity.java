/*
 * Base for the directory screens: holds the shared message codes, the subclass-created UI handler
 * and adapter, and the progress dialog. updateUI and updateDialog turn adapter calls into handler
 * messages, so mUIhandler must be set before either is used.
 */
package com.syledor.tapatalklonghair.activity.directory;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.Map;

public class NetworkBaseActivity extends Activity {
	public static final int DIALOG_PROGRESS = 0;

	/**
	 * Shares the value 3 with the connection type "processing"; the two live in different fields
	 * of a message, so they do not collide.
	 */
	public static final int DISPLAYERROR = 3;

	public static final int UPDATECATEGORY = 0;
	public static final int UPDATEDIRECTORY = 1;
	public static final int UPDATEICON = 2;

	protected static final int REFRESH = 0;
	protected static final int SEARCH = 1;

	protected Handler mUIhandler;
	protected ListView lv = null;
	protected ListView networkItemList = null;
	BaseAdapter mNetworkAdapter = null;
	protected TapatalkNetworkActivity mActivity;
	protected String mProgressDlgTitle = "";
	ProgressDialog mProgressDialog = null;

	/**
	 * The title is stored before showing, so an existing dialog is retitled at once.
	 */
	public void showProgressDlg(String title) {
		mProgressDlgTitle = title;

		if (mProgressDialog != null) {
			mProgressDialog.setTitle(mProgressDlgTitle);
		}
		mActivity.showDialog(DIALOG_PROGRESS);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void updateUI(int actionType, Map data) {
		// Sending through the handler runs handleMessage on the thread that owns the handler's
		// looper, not on the caller's thread.
		Message msg = mUIhandler.obtainMessage();
		msg.what = actionType;
		msg.obj = data;
		mUIhandler.sendMessage(msg);
	}

	public void onDestroy() {
		super.onDestroy();
	}

	// posts a connection status update to the UI handler
	public void updateDialog(int type) {
		Message msg = mUIhandler.obtainMessage();
		// 31 is the message code that the subclass handlers treat as a connection status update.
		msg.what = 31;
		msg.obj = new Integer(type);
		mUIhandler.sendMessage(msg);
	}

}
