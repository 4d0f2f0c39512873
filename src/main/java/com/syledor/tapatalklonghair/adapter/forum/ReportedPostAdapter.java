package com.syledor.tapatalklonghair.adapter.forum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.syledor.tapatalklonghair.bean.Forum;
import com.syledor.tapatalklonghair.bean.Post;
import com.syledor.tapatalklonghair.bean.Topic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The reported posts, each shown as the topic it belongs to with the report's reason. A tap opens
 * the thread at the post, a long press the topic's actions (dialog 5); an action's reply reloads
 * the list.
 */
public class ReportedPostAdapter extends ForumRootAdapter implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private final ArrayList<Topic> topics = new ArrayList<Topic>();
	private final ArrayList<Post> posts = new ArrayList<Post>();

	public ReportedPostAdapter(Activity context, String url) {
		super(context, url);
	}

	public void refresh() {
		tryTwice = false;
		setOpCancel(false);
		ArrayList<Object> para = new ArrayList<Object>();
		para.add(0);
		para.add(49);
		engine.call("m_get_report_post", para);
	}

	@SuppressWarnings("unchecked")
	void parseCallBack(List result) {
		String method = result.get(0).toString();
		if (method.equals("m_get_report_post")) {
			topics.clear();
			posts.clear();
			for (Object item : (Object[]) ((HashMap) result.get(1)).get("reports")) {
				HashMap report = (HashMap) item;
				posts.add(Post.createPostBean(report, null));
				report.put("short_content", report.get("reason"));
				Topic topic = Topic.createTopicBean(report, bmLoader);
				topic.setShortContent(Forum.text(report.get("reason")));
				topics.add(topic);
			}
			notifyDataSetChanged();
			mStatus.closeProgress();
		} else if (method.startsWith("m_")) {
			refresh();
		}
	}

	public int getCount() {
		return topics.size();
	}

	public Object getItem(int position) {
		return topics.get(position);
	}

	public Post getPost(int position) {
		return posts.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return topics.get(position).getTopicView(convertView, parent, forumStatus, baseContext, this, true);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		posts.get(position).openThread(baseContext);
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return showItemDialog(position, 5);
	}
}
