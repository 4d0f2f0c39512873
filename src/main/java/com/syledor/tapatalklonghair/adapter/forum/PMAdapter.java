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
 * Private message boxes (issue: private messages).
 * Declared with the members its callers use; its list comes with its own issue.
 */
public class PMAdapter extends ForumRootAdapter {
	ArrayList<Object> mDatas = new ArrayList<Object>();

	public PMAdapter(Activity context, String url, ViewAnimator switcher) {
		super(context, url);
	}

	private PrivateMessage curPM;

	public void getboxInfo() {
	}

	public void getInbox() {
	}

	public void getOutbox() {
	}

	public void display() {
	}

	public PrivateMessage getCurPM() {
		return curPM;
	}

	public void getQuotePm(PrivateMessage pm, int mode) {
	}

	public void getMessage(PrivateMessage pm, int mode) {
	}

	public void createReplyPMIntent(int mode) {
	}

	public void deleteMessage(int position) {
	}

	public void report_pm(ArrayList params) {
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
