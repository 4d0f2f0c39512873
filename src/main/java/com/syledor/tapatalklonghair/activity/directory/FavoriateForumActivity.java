/*
 * Lists the user's favorite forums through a FavoriateForumAdapter and keeps the view in sync
 * through a UI handler. The content view is set only when the adapter posts UPDATEFAVORIATE; the
 * handler then builds a new ListView with click and long-click listeners. A tap on row 0 shows the
 * progress dialog and fetches a forum by id, and a tap on any later row opens that forum. A long
 * press stores the row in mFocusItemPosition and opens the delete dialog, whose OK button deletes
 * that row. Returning from settings reloads the favorites.
 */
package com.syledor.tapatalklonghair.activity.directory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalklonghair.adapter.directory.FavoriateForumAdapter;
import com.syledor.tapatalklonghair.bean.TapatalkForum;

import java.util.HashMap;

public class FavoriateForumActivity extends NetworkBaseActivity {

	private static final int SETTING = 0;
	private FavoriateForumActivity mActivity;

	/**
	 * Request code used to launch the preferences screen.
	 */
	public static final int RESULT_SETTING = 0;
	public static final int OPEN_FORUM = 1;
	/**
	 * DIALOG_DELETE shares the value 1 with OPEN_FORUM, but the two are used in different places:
	 * dialog ids here, request codes there.
	 */
	public static final int DIALOG_DELETE = 1;
	public static final int DIALOG_WIDGET = 2;
	public static final int UPDATEFAVORIATE = 4;
	/**
	 * Read only when the delete dialog's OK button is pressed, so the row deleted is the one most
	 * recently long-pressed.
	 */
	public int mFocusItemPosition;

	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// remove previous added group
		menu.removeGroup(0);
		menu.add(0, SETTING, 0, getString(R.string.menu_setting))
				.setIcon(android.R.drawable.ic_menu_preferences);
		return true;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 0 and 1 both reload the favorites list; any other result leaves the list as
		// it is.
		if (resultCode == 0) {
			((FavoriateForumAdapter) mNetworkAdapter).getFavoriateForum();
		} else if (resultCode == 1) {
			((FavoriateForumAdapter) mNetworkAdapter).getFavoriateForum();
		}

	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case SETTING:
			Intent settingIntent = new Intent(this, TapPreferenceActivity.class);
			mActivity.startActivityForResult(settingIntent, RESULT_SETTING);
			return true;

		default:
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mActivity.setTitle(this.getString(R.string.favroiate_title));

		// DISPLAYERROR shows an error, UPDATEFAVORIATE rebuilds the list view, 31 updates progress text
		// while a progress dialog exists.
		mUIhandler = new Handler() {

			public void handleMessage(Message msg) {
				if (DISPLAYERROR == msg.what) {
					HashMap errorMessage = (HashMap) msg.obj;
					String displayErrorMessage = (String) errorMessage
							.get("errormessage");
					// dismissDialog throws IllegalArgumentException if the progress dialog was
					// never shown, so this path assumes a request started with
					// showDialog(DIALOG_PROGRESS).
					mActivity.dismissDialog(DIALOG_PROGRESS);
					Toast.makeText(mActivity, displayErrorMessage,
							Toast.LENGTH_LONG).show();
				} else if (UPDATEFAVORIATE == msg.what) {
					// A new ListView is built on each update so the adapter's latest data is shown
					// with both the tap and long-press listeners attached.
					networkItemList = new ListView(mActivity);
					networkItemList.setAdapter(mNetworkAdapter);
					networkItemList
							.setOnItemClickListener(new NetworkOnItemClickListener());
					networkItemList.setOnItemLongClickListener(new NetworkOnItemLongClickListener());
					mActivity.setContentView(networkItemList);
					if (mNetworkAdapter.getCount() == 0) {
						Toast.makeText(
								mActivity,
								mActivity
										.getString(R.string.favoriteactivity_nothing_to_update),
								Toast.LENGTH_LONG).show();
					}

				} else if (31 == msg.what
						&& mProgressDialog != null) {
					// connection status update
					int type = (Integer) msg.obj;
					// Types 0 to 3 map to connect, send, receive and process messages; any other
					// type sets an empty message.
					String connStr = "";
					if (type == 0) {
						connStr = getString(R.string.connecting_to_server);
					} else if (type == 1) {
						connStr = getString(R.string.sending_request_to_server);
					} else if (type == 2) {
						connStr = getString(R.string.receiving_from_server);
					} else if (type == 3) {
						connStr = getString(R.string.processing);
					}
					mProgressDialog.setMessage(connStr);
				}

			}
		};
		mNetworkAdapter = new FavoriateForumAdapter(mActivity);
		// This list has only the tap listener and is not set as the content view; the visible list
		// comes from the UPDATEFAVORIATE handler.
		networkItemList = new ListView(this);
		networkItemList.setAdapter(mNetworkAdapter);
		networkItemList.setOnItemClickListener(new NetworkOnItemClickListener());
	}

	class NetworkOnItemClickListener implements OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			if (position > 0) {
				TapatalkForum tapatalkForum = (TapatalkForum) mNetworkAdapter
						.getItem(position);
				// Rows after the first map straight to adapter items, so position is passed to
				// getItem unchanged.
				tapatalkForum.openTapatalkForum(mActivity);
			} else if (position == 0) {
				mActivity.showDialog(DIALOG_PROGRESS);
				((FavoriateForumAdapter) mNetworkAdapter).getForumById();
			}
		}
	}

	/**
	 * Long-click handler that remembers the row before asking to delete it; row 0, the app's own
	 * forum, offers nothing.
	 */
	class NetworkOnItemLongClickListener implements OnItemLongClickListener {
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			// Returning false leaves the long press unconsumed, so it is handled like an ordinary
			// press.
			if (position == 0)
				return false;
			mFocusItemPosition = position;
			mActivity.showDialog(DIALOG_DELETE);
			return true;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// onCreateDialog runs only the first time each id is shown; the dialog is then cached, so
		// these listeners are reused on later showings.
		ProgressDialog loadingDialog = null;
		AlertDialog removeDialog = null;

		switch (id) {
		case DIALOG_PROGRESS:
			loadingDialog = new ProgressDialog(FavoriateForumActivity.this);
			// Kept in the shared field so the handler's status updates and showProgressDlg can
			// change this dialog's text.
			mProgressDialog = loadingDialog;
			loadingDialog.setMessage(mActivity
					.getString(R.string.connecting_to_server));
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(true);
			loadingDialog.setOnKeyListener(new OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Back cancels the adapter's running request; returning false lets the
					// cancelable dialog still close on the same key.
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						((FavoriateForumAdapter) mNetworkAdapter).cancel(true);
					}
					return false;
				}
			});
			return loadingDialog;
		case DIALOG_DELETE:
			removeDialog = new AlertDialog.Builder(
					FavoriateForumActivity.this)
					.setTitle(
							mActivity
									.getString(R.string.favoriteactivity_remove_notice))
					.setPositiveButton(
							mActivity.getString(R.string.dlg_positive_button),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									((FavoriateForumAdapter) mNetworkAdapter)
											.deleteFavoriateForum(mFocusItemPosition);

								}
							})
					.setNegativeButton(
							mActivity.getString(R.string.dlg_negative_button),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			return removeDialog;

		}
		// Ids with no case here get null, so no dialog is shown.
		return null;
	}

}
