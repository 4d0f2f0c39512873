package com.syledor.tapatalklonghair.activity.forum;

import android.app.Activity;
import android.net.Uri;

import com.syledor.tapatalklonghair.adapter.forum.ThreadAdapter;
import com.syledor.tapatalklonghair.bean.ForumStatus;
import com.syledor.tapatalklonghair.bean.Topic;

/**
 * The posts of one topic. Declared with the members ThreadAdapter and MessageContentAdapter use;
 * the screen comes with its own issue.
 */
public class ThreadActivity extends Activity implements ForumActivityStatus {
	public String mTopicTitle;
	public Topic mTopic = new Topic();
	public int mFocusItemPosition;
	private ForumStatus forumStatus;

	/** The host of a url, never null. */
	public static String getHost(String url) {
		String host = url == null ? null : Uri.parse(url).getHost();
		return host == null ? "" : host;
	}

	public int getFocusItemPosition() {
		return mFocusItemPosition;
	}

	public void updateTitle(int page, int pageCount, int totalPosts) {
	}

	public void showProgress() {
	}

	public void closeProgress() {
	}

	public void updateDialog(int msgIndex) {
	}

	public void updateUI(int actionType, Object data) {
	}

	public ForumStatus getForumStatus() {
		return forumStatus;
	}

	public void startEditActivity(String postId, String postTitle, String postContent) {
	}

	public void startReplyActivity(String title, String content) {
	}

	public void actionQuote() {
	}

	public void actionEdit() {
	}

	public void actionShare() {
	}

	public void actionModify() {
	}

	public void downFile(String url, ThreadAdapter.AttachmentInfo info) {
	}
}
