package com.syledor.tapatalklonghair.activity.forum;

import com.syledor.tapatalklonghair.bean.ForumStatus;

/**
 * What a forum adapter asks of the screen it draws on. updateUI may be called from worker
 * threads, so implementations post it to a Handler.
 */
public interface ForumActivityStatus {
	public void showProgress();

	public void closeProgress();

	public void updateDialog(int msgIndex);

	/**
	 * actionType becomes the Message.what that the implementation's Handler checks.
	 */
	public void updateUI(int actionType, Object data);

	public ForumStatus getForumStatus();
}
