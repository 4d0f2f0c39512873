/*
 * Supplies the labels for a topic or post popup menu. Type 5 shows the action list built by a
 * constructor, type 4 shows one subscribe entry with a bookmark icon, and any other type shows
 * nothing. The topic constructor adds subscribe and share items outside ThreadActivity plus
 * moderation toggles, and the post constructor adds only delete and approve toggles.
 */
package com.syledor.tapatalklonghair.adapter.forum;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.activity.forum.ThreadActivity;
import com.syledor.tapatalklonghair.bean.ForumStatus;
import com.syledor.tapatalklonghair.bean.Post;
import com.syledor.tapatalklonghair.bean.Topic;

import java.util.ArrayList;

public class ForumMenuAdapter extends BaseAdapter
{
	private Activity mContext;
	/**
	 * Menu mode: 5 for the action list, 4 for the single subscribe entry.
	 */
	private int mType;
	/**
	 * A single slot whose label is set only when the type is 4.
	 */
	private String[]mSubscribeMenu = {""};
	private ArrayList<String> mTopicMenuArray = new ArrayList<String>();
	
	/**
	 * Each moderation pair appears only when the topic allows it and the forum status can
	 * moderate, with the label picked by the current state. For example, a stickable topic that is
	 * not stuck gives a moderator "stick".
	 */
	public ForumMenuAdapter(final Activity context,final int subscribeType,Topic topic,int sticyCount,final ForumStatus forumStatus) {
		mContext = context;
		mType = subscribeType;
		if(!(context instanceof ThreadActivity)){
			if (topic.isSubscribe()) {
				mTopicMenuArray.add(mContext.getString(R.string.ForumMenuAdapter_topic_menu_unsubscribe));
			}else
				mTopicMenuArray.add(mContext.getString(R.string.ForumMenuAdapter_topic_menu_subscribe));
			
			mTopicMenuArray.add(mContext.getString(R.string.action_share));
			
		}
		// This check runs even inside ThreadActivity, so there the menu may hold only moderation
		// items or be empty.
		if(topic.isCanStick() && forumStatus.isCanModerate()){
			if (!topic.isSticked()) {
				mTopicMenuArray.add(mContext.getString(R.string.ForumMenuAdapter_topic_menu_stick));
			}else
				mTopicMenuArray.add(mContext.getString(R.string.ForumMenuAdapter_topic_menu_unstick));
		}
		
		if (topic.isCanDelete() && forumStatus.isCanModerate()) {
			if (topic.isDeleted()) {
				mTopicMenuArray.add(mContext.getString(R.string.ForumMenuAdapter_topic_menu_undelete));
			}
			else
				mTopicMenuArray.add(mContext.getString(R.string.ForumMenuAdapter_topic_menu_delete));
		}
		
		if (topic.isCanApprove() && forumStatus.isCanModerate()) {
			if (topic.isApproved()) {
				mTopicMenuArray.add(mContext.getString(R.string.ForumMenuAdapter_topic_menu_unapprove));
			}else
				mTopicMenuArray.add(mContext.getString(R.string.ForumMenuAdapter_topic_menu_approve));
		}
		
	    if (topic.isCanClose() && forumStatus.isCanModerate()) {
	    	if (topic.isClosed()) {
	    		mTopicMenuArray.add(mContext.getString(R.string.ForumMenuAdapter_topic_menu_open));
			}else
				mTopicMenuArray.add(mContext.getString(R.string.ForumMenuAdapter_topic_menu_close));
		}
		
		if (subscribeType == 4) {
			mSubscribeMenu[0] = " "+mContext.getString(R.string.ForumMenuAdapter_subscribe_menu);
		}
		
	}
	
	/**
	 * Builds the menu for one post; without moderation rights the list stays empty and a type-5
	 * menu has no rows.
	 */
	public ForumMenuAdapter(final Activity context,final int subscribeType,Post post,int sticyCount,final ForumStatus forumStatus) {
		mContext = context;
		mType = subscribeType;

		if (post.isCanDelete() && forumStatus.isCanModerate()) {
			if (post.isDeleted()) {
				mTopicMenuArray.add(mContext.getString(R.string.ForumMenuAdapter_topic_menu_undelete));
			}
			else
				mTopicMenuArray.add(mContext.getString(R.string.ForumMenuAdapter_topic_menu_delete));
		}
		
		if (post.isCanApprove() && forumStatus.isCanModerate()) {
			if (post.isApproved()) {
				mTopicMenuArray.add(mContext.getString(R.string.ForumMenuAdapter_topic_menu_unapprove));
			}else
				mTopicMenuArray.add(mContext.getString(R.string.ForumMenuAdapter_topic_menu_approve));
		}
		
		
	}
	
	/**
	 * The row count follows the mode: the list size for 5, one for 4, zero otherwise.
	 */
	public int getCount() {
		if (mType == 5) {
			return mTopicMenuArray.size();
		} else if (mType == 4) {
			return mSubscribeMenu.length;
		}
		return 0;
	}

	/**
	 * Only type 5 returns labels; the subscribe entry's text is set directly in getView.
	 */
	public String getItem(int position) {
		if (mType == 5) {
			
			return mTopicMenuArray.get(position);
		} else if (mType == 4) {
			return null;
		}
		return null;

	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new row is inflated for each call. In type 4, only position 0 gets the label and the
	 * bookmark icon.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) LayoutInflater.from(mContext).inflate(
				R.layout.forummenuitem, null);
		if (mType == 5) {
			tv.setText(mTopicMenuArray.get(position));
		} else if (mType == 4) {
			if (position == 0) {
				tv.setText(mSubscribeMenu[0]);
				tv.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.bookmarked, 0, 0, 0);
			}

		}
		return tv;
	}
		
}
