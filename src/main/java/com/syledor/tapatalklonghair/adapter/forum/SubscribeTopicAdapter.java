package com.syledor.tapatalklonghair.adapter.forum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.bean.Forum;
import com.syledor.tapatalklonghair.bean.Topic;
import com.syledor.tapatalklonghair.util.TabsUtil4;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The member's subscribed topics and, on the second tab, subscribed forums. A tap opens the topic
 * or the forum's topics (stacked in this tab); a long press shows the topic's actions (dialog 5)
 * or the forum's unsubscribe (dialog 4). A topic that is no longer subscribed leaves the list.
 */
public class SubscribeTopicAdapter extends ForumRootAdapter implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private final ArrayList<Topic> topics = new ArrayList<Topic>();
	private final ArrayList<Forum> forums = new ArrayList<Forum>();
	private boolean showForum = false;

	public SubscribeTopicAdapter(Activity context, String url, LinearLayout container) {
		super(context, url);
		this.container = container;
		mListView = (ListView) context.getLayoutInflater().inflate(R.layout.forummainview, null);
		final TabHost tabHost = (TabHost) context.getLayoutInflater().inflate(R.layout.tabs1, null);
		tabHost.setup();
		String[] labels = { context.getString(R.string.topic_radio_common),
				context.getString(R.string.forumnavigateactivity_string_FORUMTITLE) };
		for (String label : labels) {
			TabHost.TabSpec spec = tabHost.newTabSpec(label);
			TabsUtil4.setTabIndicator(spec, prepareTabView(label));
			tabHost.addTab(spec.setContent(R.id.dummycontent));
		}
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				showForum = tabHost.getCurrentTab() == 1;
				notifyDataSetChanged();
			}
		});
		mListView.addHeaderView(tabHost);
		mListView.setAdapter(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		container.removeAllViews();
		container.addView(mListView);
		refresh();
	}

	public boolean showForum() {
		return showForum;
	}

	public void refresh() {
		tryTwice = false;
		setOpCancel(false);
		engine.call("get_subscribed_topic", new ArrayList());
		engine.call("get_subscribed_forum", new ArrayList());
	}

	public void updateData() {
		refresh();
	}

	public void removeItem(int position) {
		if (showForum)
			forums.remove(position);
		else
			topics.remove(position);
		notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	void parseCallBack(List result) {
		String method = result.get(0).toString();
		HashMap reply = (HashMap) result.get(1);
		if (method.equals("get_subscribed_topic")) {
			topics.clear();
			bmLoader.clearDatas();
			for (Object topic : (Object[]) reply.get("topics"))
				topics.add(Topic.createTopicBean((HashMap) topic, bmLoader));
			downLoadIconsTopic();
		} else if (method.equals("get_subscribed_forum")) {
			forums.clear();
			for (Object forum : (Object[]) reply.get("forums"))
				forums.add(Forum.createForumBean((HashMap<String, Object>) forum, forumStatus, baseContext,
						new com.syledor.tapatalklonghair.util.Util.BitMapLoader(), cacheFileIcon, new ArrayList<Forum>()));
		} else {
			return;
		}
		notifyDataSetChanged();
		mStatus.closeProgress();
	}

	@Override
	public void notifyDataSetChanged() {
		for (int i = topics.size() - 1; i >= 0; i--)
			if (!topics.get(i).isSubscribe())
				topics.remove(i);
		super.notifyDataSetChanged();
	}

	public int getCount() {
		return showForum ? forums.size() : topics.size();
	}

	public Object getItem(int position) {
		return showForum ? forums.get(position) : topics.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getViewTypeCount() {
		return 2;
	}

	public int getItemViewType(int position) {
		return showForum ? 0 : 1;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (showForum)
			return Forum.getForumView(forums.get(position), convertView, parent, forumStatus, baseContext);
		return topics.get(position).getTopicView(convertView, parent, forumStatus, baseContext, this, true);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int index = position - mListView.getHeaderViewsCount();
		if (index < 0)
			return;
		if (showForum)
			forumItemClicked(forums.get(index), false);
		else
			topics.get(index).openThread(baseContext, false, forumStatus);
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		int index = position - mListView.getHeaderViewsCount();
		return index >= 0 && showItemDialog(index, showForum ? 4 : 5);
	}
}
