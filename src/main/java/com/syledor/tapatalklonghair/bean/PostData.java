package com.syledor.tapatalklonghair.bean;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;

/**
 * One post of a thread page as MessageContentAdapter builds it: its fields, its drawn content and
 * the pictures inside it.
 */
public class PostData extends BaseBean {
	public String postId;
	public String replyTime;
	public boolean allowSmilies = true;
	public boolean isApprove = true;
	public boolean isDeleted = false;
	public String post_content;
	public String authorName;
	public String authorDisplayName;
	public boolean canEdit = false;
	public boolean canApprove = false;
	public boolean canDelete = false;
	public boolean isOnline = false;
	/**
	 * Starts at -1, not 0, so a count that was never set differs from a zero count.
	 */
	public int postCount = -1;
	public LinearLayout content;
	public LinearLayout attach;
	/**
	 * These lists are created with each instance, so they are never null, only empty.
	 */
	public ArrayList<BaseBean> mBeans = new ArrayList<BaseBean>();
	public ArrayList<ImageView> mImageViews = new ArrayList<ImageView>();
	public ArrayList<ProgressBar> mProgresses = new ArrayList<ProgressBar>();
	public ArrayList<String> picUirs = new ArrayList<String>();
}
