/*
 * Loads one list from the forum directory, chosen by mode, and shows it as rows of forum name and
 * description. The constructor sends the request at once. callBack fills the rows, tells the
 * screen which list changed and then fetches the queued forum icons. The screen calls updateIcons
 * when it is told icons arrived, so the rows redraw.
 */
package com.syledor.tapatalklonghair.adapter.directory;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.activity.directory.NetworkBaseActivity;
import com.syledor.tapatalklonghair.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalklonghair.adapter.CallBackInterface;
import com.syledor.tapatalklonghair.bean.Forum;
import com.syledor.tapatalklonghair.bean.TapatalkForum;
import com.syledor.tapatalklonghair.util.TapatalkEngine;
import com.syledor.tapatalklonghair.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A list of the forum directory: its categories (mode 0), the forums of one category (mode 1) or
 * the active forums (mode 2). It loads on creation and reports to its screen with the codes of
 * NetworkBaseActivity.
 */
public class TapatalkForumAdapter extends BaseAdapter implements CallBackInterface {
	public static final int CATEGORIES = 0;
	public static final int CATEGORY_FORUMS = 1;
	public static final int ACTIVE_FORUMS = 2;

	private final NetworkBaseActivity mContext;
	private final int mode;
	private final ArrayList<TapatalkForum> mDatas = new ArrayList<TapatalkForum>();
	private final Util.BitMapLoader bmLoader = new Util.BitMapLoader();

	public TapatalkForumAdapter(Activity context, int mode) {
		this(context, mode, null);
	}

	/**
	 * categoryId is only sent in CATEGORY_FORUMS mode; any mode other than 0 or 1 asks for the
	 * active forums.
	 */
	public TapatalkForumAdapter(Activity context, int mode, String categoryId) {
		this.mContext = (NetworkBaseActivity) context;
		this.mode = mode;
		TapatalkEngine engine = new TapatalkEngine(TapatalkEngine.getDirectoryUrl(), this, TapPreferenceActivity.getSFR(context));
		ArrayList<Object> params = new ArrayList<Object>();
		if (mode == CATEGORIES) {
			engine.call("get_category", params);
		} else if (mode == CATEGORY_FORUMS) {
			params.add(categoryId);
			engine.call("get_forums_by_category", params);
		} else {
			engine.call("get_new_forum", params);
		}
	}

	public void callBack(ArrayList result) {
		// The engine passes error text in place of the reply map, so anything that is not a map is
		// shown as an error and the old rows stay.
		if (!(result.get(1) instanceof HashMap)) {
			HashMap<String, Object> error = new HashMap<String, Object>();
			error.put("errormessage", String.valueOf(result.get(1)));
			mContext.updateUI(NetworkBaseActivity.DISPLAYERROR, error);
			return;
		}
		Object[] list = (Object[]) ((HashMap) result.get(1)).get("list");
		// Each reply replaces the rows; getForum also queues each forum's icon on bmLoader, which
		// is why its count is checked below.
		mDatas.clear();
		for (Object item : list)
			mDatas.add(TapatalkForum.getForum((HashMap) item, bmLoader));
		mContext.updateUI(mode == CATEGORIES ? NetworkBaseActivity.UPDATECATEGORY : NetworkBaseActivity.UPDATEDIRECTORY, null);
		if (bmLoader.getCount() > 0) {
			bmLoader.startDownload();
			// The waiting loop runs on its own thread so the caller is not blocked; after each
			// finished download it asks the screen to redraw, until the loader reports all done.
			new Thread() {
				public void run() {
					while (!bmLoader.isDownloadFinished()) {
						bmLoader.waitForDownload();
						mContext.updateUI(NetworkBaseActivity.UPDATEICON, null);
					}
				}
			}.start();
		}
	}

	public void updateSubclassDialog(int status) {
		mContext.updateDialog(status);
	}

	public void updateIcons() {
		notifyDataSetChanged();
	}

	public boolean isCategories() {
		return mode == CATEGORIES;
	}

	public int getCount() {
		return mDatas.size();
	}

	public Object getItem(int position) {
		return mDatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TapatalkForum forum = mDatas.get(position);
		return Forum.getRowView(mContext, convertView, forum.getName(), false, forum.getDescription(), forum,
				R.drawable.default_forum);
	}
}
