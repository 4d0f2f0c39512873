/*
 * Shows the moderation queue from two requests sent together, one for topics and one for posts,
 * and each reply refills only its own list. Rows list all topics before all posts. After any other
 * moderation reply, which the base class has already applied to the long-pressed item, the whole
 * queue is fetched again.
 */
package com.syledor.tapatalklonghair.adapter.forum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.syledor.tapatalklonghair.bean.Post;
import com.syledor.tapatalklonghair.bean.Topic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The moderation queue: topics, then posts, awaiting approval. A tap opens the thread, a long
 * press the item's actions (dialog 5); an action's reply reloads the queue.
 */
public class ModerateTopicAdapter extends ForumRootAdapter implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private final ArrayList<Object> topics = new ArrayList<Object>();
	private final ArrayList<Object> posts = new ArrayList<Object>();

	public ModerateTopicAdapter(Activity context, String url) {
		super(context, url);
	}

	public void refresh() {
		tryTwice = false;
		setOpCancel(false);
		ArrayList<Object> para = new ArrayList<Object>();
		// Both requests share this range, the first 50 items of each queue.
		para.add(0);
		para.add(49);
		engine.call("m_get_moderate_topic", para);
		engine.call("m_get_moderate_post", para);
	}

	void parseCallBack(List result) {
		String method = result.get(0).toString();
		if (method.equals("m_get_moderate_topic") || method.equals("m_get_moderate_post")) {
			boolean isTopic = method.endsWith("topic");
			ArrayList<Object> list = isTopic ? topics : posts;
			list.clear();
			// isTopic picks both the list and the reply key, so a posts reply never touches the
			// topics.
			for (Object item : (Object[]) ((HashMap) result.get(1)).get(isTopic ? "topics" : "posts"))
				list.add(isTopic ? Topic.createTopicBean((HashMap) item, bmLoader) : Post.createPostBean((HashMap) item, bmLoader));
			notifyDataSetChanged();
			mStatus.closeProgress();
		} else if (method.startsWith("m_")) {
			refresh();
		}
	}

	public int getCount() {
		return topics.size() + posts.size();
	}

	public Object getItem(int position) {
		// With 3 topics, position 4 maps to posts.get(1).
		return position < topics.size() ? topics.get(position) : posts.get(position - topics.size());
	}

	public long getItemId(int position) {
		return position;
	}

	public int getViewTypeCount() {
		return 2;
	}

	public int getItemViewType(int position) {
		// Topic rows use type 0 and post rows type 1, so a recycled view only comes back to the
		// kind that built it.
		return position < topics.size() ? 0 : 1;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		if (item instanceof Topic)
			return ((Topic) item).getTopicView(convertView, parent, forumStatus, baseContext, this, true);
		return ((Post) item).getPostView(convertView, parent, forumStatus, baseContext, this, true);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = getItem(position);
		if (item instanceof Topic)
			((Topic) item).openThread(baseContext, false, forumStatus);
		else
			((Post) item).openThread(baseContext);
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return showItemDialog(position, 5);
	}
}
