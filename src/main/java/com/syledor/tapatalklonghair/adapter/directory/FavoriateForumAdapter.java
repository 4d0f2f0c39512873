/*
 * Lists the favourite forums saved in the local database below a fixed first row for the app's own
 * forum, and opens that forum through a directory lookup. The constructor loads the saved rows and
 * tells FavoriateForumActivity to redraw, and deleting a row reloads the whole list the same way.
 * getForumById starts the lookup, callBack answers it on the activity, and cancel lets the
 * activity drop a reply that comes after the user gave up.
 */
package com.syledor.tapatalklonghair.adapter.directory;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.activity.directory.FavoriateForumActivity;
import com.syledor.tapatalklonghair.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalklonghair.adapter.CallBackInterface;
import com.syledor.tapatalklonghair.bean.Forum;
import com.syledor.tapatalklonghair.bean.TapatalkForum;
import com.syledor.tapatalklonghair.sqlhelper.FavoriateSqlHelper;
import com.syledor.tapatalklonghair.util.TapatalkEngine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The favourite forums. Row 0 is the app's own forum, fetched from the directory by its id
 * (R.string.app_forum_id) when tapped; the saved forums follow. With none saved the list is empty.
 */
public class FavoriateForumAdapter extends BaseAdapter implements CallBackInterface {
	private final FavoriateForumActivity mContext;
	private final FavoriateSqlHelper mSqlHelper;
	private ArrayList<TapatalkForum> mDatas = new ArrayList<TapatalkForum>();
	/**
	 * Set by cancel and cleared by each new lookup; while it is true, callBack ignores the reply
	 * entirely.
	 */
	private boolean isOpCancel = false;

	public FavoriateForumAdapter(Activity context) {
		mContext = (FavoriateForumActivity) context;
		mSqlHelper = new FavoriateSqlHelper(mContext, mContext.getString(R.string.database_name), null,
				Integer.parseInt(mContext.getString(R.string.database_version)));
		getFavoriateForum();
	}

	public void getFavoriateForum() {
		mDatas = mSqlHelper.getFavoriate();
		mContext.updateUI(FavoriateForumActivity.UPDATEFAVORIATE, null);
	}

	public void getForumById() {
		isOpCancel = false;
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(mContext.getString(R.string.app_forum_id));
		new TapatalkEngine(TapatalkEngine.getDirectoryUrl(), this, TapPreferenceActivity.getSFR(mContext))
				.call("get_forum_by_id", params);
	}

	public void callBack(ArrayList result) {
		if (isOpCancel)
			return;
		try {
			// Any failure here lands in the catch, which shows the reply's text: error text in
			// place of a map, a missing list or an empty one. Only a found forum closes the
			// progress dialog.
			Object[] list = (Object[]) ((HashMap) result.get(1)).get("list");
			mContext.removeDialog(FavoriateForumActivity.DIALOG_PROGRESS);
			TapatalkForum.getForum((HashMap) list[0], null).openTapatalkForum(mContext);
		} catch (Exception e) {
			HashMap<String, Object> error = new HashMap<String, Object>();
			error.put("errormessage", String.valueOf(result.get(1)));
			mContext.updateUI(FavoriateForumActivity.DISPLAYERROR, error);
		}
	}

	public void updateSubclassDialog(int status) {
		mContext.updateDialog(status);
	}

	public void cancel(boolean cancel) {
		isOpCancel = cancel;
	}

	/**
	 * Positions count the fixed first row, so row 3 deletes saved forum 2; position must be at
	 * least 1.
	 */
	public void deleteFavoriateForum(int position) {
		mSqlHelper.deleteFavoriate(mDatas.get(position - 1).getId());
		getFavoriateForum();
	}

	public int getCount() {
		return mDatas.isEmpty() ? 0 : mDatas.size() + 1;
	}

	public Object getItem(int position) {
		return position == 0 ? null : mDatas.get(position - 1);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Row 0 has no bean, so it takes the app title, an empty description and the default icon.
		TapatalkForum forum = position == 0 ? null : mDatas.get(position - 1);
		return Forum.getRowView(mContext, convertView, forum == null ? mContext.getString(R.string.app_title) : forum.getName(),
				false, forum == null ? "" : forum.getDescription(), forum, R.drawable.default_forum);
	}
}
