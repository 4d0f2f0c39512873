package com.syledor.tapatalklonghair.bean;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.syledor.tapatalklonghair.adapter.forum.ForumRootAdapter;
import com.syledor.tapatalklonghair.util.Util;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A post found by a search or waiting in the moderation queue. Declared with the members its
 * callers use; its view and actions come with the More tab's issue.
 */
public class Post extends BaseBean implements Serializable {
	private boolean canDelete = false;
	private boolean deleted = false;
	private boolean canApprove = false;
	private boolean approved = true;

	public Post() {
	}

	public static Post createPostBean(HashMap map, Util.BitMapLoader bmLoader) {
		return new Post();
	}

	public View getPostView(View convertView, ViewGroup parent, ForumStatus forumStatus, Activity activity,
			ForumRootAdapter adapter, boolean showForumName) {
		return convertView;
	}

	public void openThread(Activity activity) {
	}

	public Dialog getLongClickDialog(ForumRootAdapter adapter, Activity activity, int type, int stickyType) {
		return null;
	}

	public boolean isCanDelete() {
		return canDelete;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public boolean isCanApprove() {
		return canApprove;
	}

	public boolean isApproved() {
		return approved;
	}
}
