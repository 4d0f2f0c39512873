/*
 * Browses the forum directory with one list and one adapter that is replaced on each load.
 * startMode picks the first list: categories here, or another list in a subclass that overrides
 * it. Tapping a category loads its forums, and tapping a forum opens it. Each load shows a
 * progress dialog, and mUIhandler attaches the new adapter when its update message arrives, or
 * shows a toast when the error message arrives.
 */
package com.syledor.tapatalklonghair.activity.directory;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.adapter.directory.TapatalkForumAdapter;
import com.syledor.tapatalklonghair.bean.TapatalkForum;
import com.syledor.tapatalklonghair.util.DialogUtil;

import java.util.HashMap;

/**
 * Browses the forum directory: its categories, then the forums of the tapped category; tapping a
 * forum opens it, Back returns to the categories.
 */
public class TapatalkNetworkActivity extends NetworkBaseActivity {

	/** The list this screen starts with. */
	int startMode() {
		// Subclasses override this; the Back handling below only steps back to the categories when
		// the screen started with them.
		return TapatalkForumAdapter.CATEGORIES;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		networkItemList = new ListView(this);
		setContentView(networkItemList);
		networkItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is cast to TapatalkForumAdapter because load always builds one of
				// that type.
				TapatalkForum item = (TapatalkForum) mNetworkAdapter.getItem(position);
				if (((TapatalkForumAdapter) mNetworkAdapter).isCategories())
					load(TapatalkForumAdapter.CATEGORY_FORUMS, item.getId());
				else
					item.openTapatalkForum(TapatalkNetworkActivity.this);
			}
		});
		mUIhandler = new Handler() {
			public void handleMessage(Message msg) {
				// The dialog closes and the adapter is attached only here, after the load has
				// reported back, not when load builds it.
				if (msg.what == UPDATECATEGORY || msg.what == UPDATEDIRECTORY) {
					removeDialog(DIALOG_PROGRESS);
					networkItemList.setAdapter(mNetworkAdapter);
				} else if (msg.what == UPDATEICON) {
					((TapatalkForumAdapter) mNetworkAdapter).updateIcons();
				} else if (msg.what == DISPLAYERROR) {
					removeDialog(DIALOG_PROGRESS);
					// msg.obj is a HashMap whose "errormessage" entry is the text shown.
					Toast.makeText(TapatalkNetworkActivity.this, (String) ((HashMap) msg.obj).get("errormessage"),
							Toast.LENGTH_LONG).show();
				} else if (msg.what == 31) {
					// msg.obj is an Integer step index that updates the open progress dialog.
					DialogUtil.updateProgressDialog(mProgressDialog, (Integer) msg.obj, TapatalkNetworkActivity.this);
				}
			}
		};
		load(startMode(), null);
	}

	/**
	 * Shows the progress dialog, then replaces mNetworkAdapter; categoryId is null except when
	 * loading the forums of one category.
	 */
	private void load(int mode, String categoryId) {
		showProgressDlg(getString(R.string.app_title));
		mNetworkAdapter = new TapatalkForumAdapter(this, mode, categoryId);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while showing a category's forums reloads the category list instead of leaving. In
		// any other case, or when the screen started with another list, Back behaves as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && startMode() == TapatalkForumAdapter.CATEGORIES
				&& !((TapatalkForumAdapter) mNetworkAdapter).isCategories()) {
			load(TapatalkForumAdapter.CATEGORIES, null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// DIALOG_PROGRESS is the only dialog this screen builds.
		if (id != DIALOG_PROGRESS)
			return null;
		mProgressDialog = new ProgressDialog(this);
		// The title comes from mProgressDlgTitle; the message always reads as connecting.
		mProgressDialog.setTitle(mProgressDlgTitle);
		mProgressDialog.setMessage(getString(R.string.connecting_to_server));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		return mProgressDialog;
	}
}
