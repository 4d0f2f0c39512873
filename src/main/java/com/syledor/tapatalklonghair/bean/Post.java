/*
 * Turns one search or moderation-queue entry map into a post, draws it as a topic-style list row,
 * opens its thread, and sends moderator actions through the adapter's engine. createPostBean may
 * queue the entry's picture on a loader, and the row shows that picture only after the loader has
 * stored its path in the bean. Moderator calls return without waiting, and the deleted and
 * approved flags change only through their setters.
 */
package com.syledor.tapatalklonghair.bean;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.activity.forum.ForumActivityStatus;
import com.syledor.tapatalklonghair.activity.forum.ThreadActivity;
import com.syledor.tapatalklonghair.adapter.forum.ForumMenuAdapter;
import com.syledor.tapatalklonghair.adapter.forum.ForumRootAdapter;
import com.syledor.tapatalklonghair.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * A post found by a search or waiting in the moderation queue: its text, author and topic, and
 * what a moderator may do with it.
 */
public class Post extends BaseBean implements Serializable {
	private String id = "";
	private String topicId = "";
	private String topicTitle = "";
	private String forumId = "";
	private String forumName = "";
	private String authorName = "";
	private String content = "";
	private Date time;
	private boolean canDelete = false;
	private boolean deleted = false;
	private boolean canApprove = false;
	/**
	 * Defaults to true, so a post whose entry says nothing about approval counts as approved.
	 */
	private boolean approved = true;

	public Post() {
	}

	/**
	 * A flag becomes true only when the map holds exactly Boolean.TRUE. approved works the other
	 * way round: it turns false only on an explicit Boolean.FALSE, so an absent or null
	 * is_approved leaves it true.
	 */
	public static Post createPostBean(HashMap map, Util.BitMapLoader bmLoader) {
		Post post = new Post();
		post.id = (String) map.get("post_id");
		post.topicId = (String) map.get("topic_id");
		post.topicTitle = Forum.text(map.get("topic_title"));
		post.forumId = (String) map.get("forum_id");
		post.forumName = map.get("forum_name") == null ? "" : Forum.text(map.get("forum_name"));
		post.authorName = Forum.text(map.get("post_author_name"));
		// short_content wins whenever its key is present, even with a null value; post_content is
		// read only when that key is absent.
		post.content = Forum.text(map.get(map.containsKey("short_content") ? "short_content" : "post_content"));
		post.time = (Date) map.get("post_time");
		post.canDelete = Boolean.TRUE.equals(map.get("can_delete"));
		post.deleted = Boolean.TRUE.equals(map.get("is_deleted"));
		post.canApprove = Boolean.TRUE.equals(map.get("can_approve"));
		post.approved = !Boolean.FALSE.equals(map.get("is_approved"));
		if (bmLoader != null && map.get("icon_url") != null)
			bmLoader.addElement(post, (String) map.get("icon_url"));
		return post;
	}

	/** A row like a topic's: the topic's title, the post's text, its author, time and forum. */
	public View getPostView(View convertView, ViewGroup parent, ForumStatus forumStatus, Activity activity,
			ForumRootAdapter adapter, boolean showForumName) {
		View view = LayoutInflater.from(activity).inflate(R.layout.topicitem, null);
		((TextView) view.findViewById(R.id.topictitle)).setText(topicTitle);
		((TextView) view.findViewById(R.id.shortcontent)).setText(content);
		((TextView) view.findViewById(R.id.topicauthor)).setText(authorName);
		((TextView) view.findViewById(R.id.topictime)).setText(Util.formatDateInThread(time));
		((TextView) view.findViewById(R.id.forumtitle)).setText(showForumName ? "@ " + forumName : "");
		// The topic row's reply counts, marks and attachment icon are hidden for a post row.
		int[] hidden = { R.id.attach, R.id.favorite, R.id.close, R.id.topic_sticky, R.id.reply_num, R.id.reply_num_new };
		for (int id : hidden)
			view.findViewById(id).setVisibility(View.GONE);
		// The approve marker appears only for posts waiting for approval.
		view.findViewById(R.id.approve).setVisibility(approved ? View.GONE : View.VISIBLE);
		// Once the loader has stored a local path, the picture is decoded at half size one time
		// and kept in the bean, so later rows reuse it.
		if (getLocalIconUri() != null && getIcon() == null)
			setIcon(Util.getRemotePicSmall(getLocalIconUri()));
		if (getIcon() != null)
			((android.widget.ImageView) view.findViewById(R.id.usericon)).setImageBitmap(getIcon());
		return view;
	}

	/** Opens the thread at this post. */
	public void openThread(Activity activity) {
		Intent intent = new Intent(activity, ThreadActivity.class);
		intent.putExtra("topic_id", topicId);
		intent.putExtra("topic_title", topicTitle);
		intent.putExtra("reply_count", 0);
		intent.putExtra("forumid", forumId);
		intent.putExtra("isNew", false);
		intent.putExtra("post_id", id);
		// Request code 8 is what the calling activity's onActivityResult sees when the thread
		// closes.
		activity.startActivityForResult(intent, 8);
	}

	/** The moderator's actions on this post: delete or undelete, approve or unapprove. */
	public Dialog getLongClickDialog(final ForumRootAdapter adapter, final Activity activity, int type, int stickyType) {
		// Menu items are told apart by comparing their text with the localized strings, so the
		// menu adapter must return exactly those strings.
		final ForumMenuAdapter menu = new ForumMenuAdapter(activity, type, this, stickyType, adapter.forumStatus);
		return new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.string_actions))
				.setAdapter(menu, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String action = menu.getItem(which);
						ArrayList<Object> para = new ArrayList<Object>();
						// The post id always comes first. Delete adds mode 1 and an empty reason;
						// undelete adds only an empty reason.
						para.add(id);
						String method;
						if (action.equals(activity.getString(R.string.ForumMenuAdapter_topic_menu_delete))) {
							method = "m_delete_post";
							para.add(1);
							para.add(new byte[0]);
						} else if (action.equals(activity.getString(R.string.ForumMenuAdapter_topic_menu_undelete))) {
							method = "m_undelete_post";
							para.add(new byte[0]);
						} else {
							method = "m_approve_post";
							// Any other item approves: 2 is sent when the post is already
							// approved, otherwise 1.
							para.add(approved ? 2 : 1);
						}
						((ForumActivityStatus) activity).showProgress();
						adapter.setTryTwice(false);
						// Returns at once; the reply arrives later through the engine's callback,
						// on the main thread.
						adapter.getEngine().call(method, para);
					}
				}).create();
	}

	/** Deletes this post (mode 1) for the given reason. */
	public void deletePost(ForumRootAdapter adapter, String reason) {
		ArrayList<Object> para = new ArrayList<Object>();
		para.add(id);
		para.add(1);
		// The reason is sent as bytes in the platform's default charset; a null reason throws here
		// before anything is sent.
		para.add(reason.getBytes());
		adapter.setTryTwice(false);
		adapter.getEngine().call("m_delete_post", para);
	}

	public String getId() {
		return id;
	}

	public boolean isCanDelete() {
		return canDelete;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isCanApprove() {
		return canApprove;
	}

	public boolean isApproved() {
		return approved;
	}

	public void setApproved(boolean approved) {
		this.approved = approved;
	}
}
