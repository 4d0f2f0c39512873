/*
 * Pages through the forum's latest topics ten at a time, adding each page to the rows on screen.
 * refresh starts over from zero, the footer button asks for the next page, and parseCallBack
 * appends that page, advances mStart and starts the icon downloads. The footer row stays while
 * mStart is below the server's total.
 */
package com.syledor.tapatalklonghair.adapter.forum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.bean.Topic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The forum's latest topics, newest first, each with its forum's name, ten at a time with a
 * "load more" row. A tap opens the thread, a long press the topic's actions (dialog 5).
 */
public class LatestTopicAdapter extends ForumRootAdapter implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private static final int COUNT_PER_PAGE = 10;
	private final ArrayList<Topic> mDatas = new ArrayList<Topic>();
	private int total = 0;

	public LatestTopicAdapter(Activity context, String url) {
		super(context, url);
	}

	public void refresh() {
		mStart = 0;
		mDatas.clear();
		getLatestTopic();
	}

	private void getLatestTopic() {
		tryTwice = false;
		setOpCancel(false);
		ArrayList<Object> para = new ArrayList<Object>();
		para.add(mStart);
		// The range is inclusive: with mStart 20 this asks for topics 20 to 29.
		para.add(mStart + COUNT_PER_PAGE - 1);
		engine.call("get_latest_topic", para);
	}

	/** After a thread was read: the next page starts after the topics on screen. */
	public void adjustStart() {
		mStart = mDatas.size();
	}

	void parseCallBack(List result) {
		if (!result.get(0).toString().equals("get_latest_topic"))
			return;
		HashMap reply = (HashMap) result.get(1);
		total = (Integer) reply.get("total_topic_num");
		Object[] topics = (Object[]) reply.get("topics");
		// The loader is emptied so that it queues only this page's icons.
		bmLoader.clearDatas();
		if (topics != null)
			for (Object topic : topics)
				mDatas.add(Topic.createTopicBean((HashMap) topic, bmLoader));
		// Advances by a full page even when fewer topics came back, so with total 25 the third
		// page moves mStart to 30 and the footer disappears.
		mStart += COUNT_PER_PAGE;
		// A cancelled load still keeps its topics and icons; only the redraw and closing the
		// progress are skipped.
		if (!isOpCancel()) {
			notifyDataSetChanged();
			mStatus.closeProgress();
		}
		downLoadIconsTopic();
	}

	public void markForumRead() {
		tryTwice = false;
		engine.call("mark_all_as_read", new ArrayList());
		// The flags are cleared on screen at once, without waiting for the server's reply.
		for (Topic topic : mDatas)
			topic.setNewPost(false);
		forumStatus.cleanNewPost();
		notifyDataSetChanged();
	}

	private boolean isFootNeeded() {
		return mStart < total;
	}

	public int getCount() {
		return mDatas.size() + (isFootNeeded() ? 1 : 0);
	}

	public Object getItem(int position) {
		return position < mDatas.size() ? mDatas.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public int getViewTypeCount() {
		return 2;
	}

	public int getItemViewType(int position) {
		// Topics use view type 1 and the footer type 0, so a recycled footer view is never passed
		// to getTopicView.
		return position < mDatas.size() ? 1 : 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < mDatas.size())
			return mDatas.get(position).getTopicView(convertView, parent, forumStatus, baseContext, this, true);
		// The footer is inflated anew each time and ignores convertView.
		LinearLayout foot = (LinearLayout) baseContext.getLayoutInflater().inflate(R.layout.topicfoot, null);
		Button more = (Button) foot.findViewById(R.id.topic_foot_button);
		more.setText(baseContext.getString(R.string.forumnavigateactivity_btn_loadmore, COUNT_PER_PAGE));
		more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mStatus.showProgress();
				getLatestTopic();
			}
		});
		((TextView) foot.findViewById(R.id.topic_foot_text)).setText(baseContext.getString(R.string.forumnavigateactivity_string_total_1)
				+ " " + total + " " + baseContext.getString(R.string.forumnavigateactivity_string_total_2));
		return foot;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (getItem(position) != null)
			((Topic) getItem(position)).openThread(baseContext, false, forumStatus);
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer row has no item, so its long press is not consumed and opens nothing.
		return getItem(position) != null && showItemDialog(position, 5);
	}
}
