package com.syledor.tapatalklonghair.adapter.forum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

import com.syledor.tapatalklonghair.bean.PrivateMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The forum's latest topics (issue: the latest tab).
 * Declared with the members its callers use; its list comes with its own issue.
 */
public class LatestTopicAdapter extends ForumRootAdapter {
	ArrayList<Object> mDatas = new ArrayList<Object>();

	public LatestTopicAdapter(Activity context, String url) {
		super(context, url);
	}

	public void setView(ViewAnimator switcher) {
	}

	public void adjustStart() {
	}

	void parseCallBack(List result) {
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
		return convertView;
	}
}
