/*
 * Models one forum topic and carries it from a server response to the screen and back to the
 * server. createTopicBean turns a decoded response map into a Topic and fills in defaults for
 * missing keys. getTopicView binds those fields into a recycled list row. The subscribe and
 * moderation methods send remote calls through the adapter's engine, and getLongClickDialog and
 * getDeleteDialog route menu choices to them. The flags read from the map decide both which row
 * badges appear and, through ForumMenuAdapter, which actions are offered.
 */
package com.syledor.tapatalklonghair.bean;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.activity.Tapatalkpro;
import com.syledor.tapatalklonghair.activity.forum.ForumActivityStatus;
import com.syledor.tapatalklonghair.activity.forum.ThreadActivity;
import com.syledor.tapatalklonghair.adapter.forum.ForumMenuAdapter;
import com.syledor.tapatalklonghair.adapter.forum.ForumRootAdapter;
import com.syledor.tapatalklonghair.util.Util;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Topic extends BaseBean implements Serializable{
	/**
	 * Defaults to empty rather than null, but createTopicBean overwrites it with whatever the map
	 * holds, which may be null.
	 */
	private String forumId = "";
	private String forumName="";
	/**
	 * Avatar address; createTopicBean hands a non-empty value to the bitmap loader for fetching.
	 */
	private String icon_url;
	private String id = "";
	private String authorId;
	private  String authorName;
	private String authorDisplayName;
	private String lastPosterName;
	private String lastPosterId;
	private String lastPosterDisplayName;
	/**
	 * Starts empty; getTopicView and the share and open-thread intents read it directly.
	 */
	private String title = "";
	private Date lastReplyTime;
	private String home_data_firsttime;
	private String home_data_lasttime;
	/**
	 * Raw count; getReplyString shortens it for display.
	 */
	private  int replyCount = 0;
	private  int viewCount = 0;	
	private String shortContent = "";
	private boolean isSubscribe = false;
	private boolean canSubscribe = true;
	/**
	 * Any value above zero shows the attachment badge in the row; createTopicBean parses it from a
	 * string.
	 */
	private int attachment_flag = 0;
	private boolean canUpload=true;
	/**
	 * Starts true, but createTopicBean sets false when is_sticky is absent, so the true default
	 * holds only for topics built another way.
	 */
	private boolean isSticked = true;
	private boolean canStick = false;
	private boolean canDelete = false;
	private boolean canApprove = false;
	/**
	 * An absent approval key in createTopicBean also resolves to true, so only an explicit false
	 * shows the pending-approval badge.
	 */
	private boolean isApproved = true;
	/**
	 * Starts true, while createTopicBean resolves a missing can_close to false.
	 */
	private boolean canClose = true;
	private boolean isClosed  = false;
	/**
	 * Drives the greyed, struck-through row style, but only for users who can moderate.
	 */
	private boolean isDeleted = false;
	
	public void setAttachFlag(int attachFlag ){
		this.attachment_flag  = attachFlag;
	}
	
	public int getAttachFlag(){
		return this.attachment_flag;
	}


	public  String getHome_data_firsttime() {
		return home_data_firsttime;
	}

	public  void setHome_data_firsttime(String home_data_firsttime) {
		this.home_data_firsttime = home_data_firsttime;
	}

	public String getHome_data_lasttime() {
		return home_data_lasttime;
	}

	public void setHome_data_lasttime(String home_data_lasttime) {
		this.home_data_lasttime = home_data_lasttime;
	}

	public String getAuthorDisplayName() {
		return authorDisplayName;
	}

	public void setAuthorDisplayName(String authorDisplayName) {
		this.authorDisplayName = authorDisplayName;
	}


	/**
	 * Changes only the local flag, which drives the favourite icon; the server call is made by
	 * subscribeTopic or unSubscribeTopic.
	 */
	public void setSubscribe(boolean isSubscribe){
		this.isSubscribe = isSubscribe;
	}

	public boolean isSubscribe(){
		return isSubscribe;
	}

	/**
	 * When true, the row shows the reply count in the "new" style; openThread clears it after
	 * opening the topic.
	 */
	private boolean newPost;
	
	public String getLastPosterDisplayName() {
		return lastPosterDisplayName;
	}

	public void setLastPosterDisplayName(String lastPosterDisplayName) {
		this.lastPosterDisplayName = lastPosterDisplayName;
	}
	public String getIconUrl(){
		return icon_url;
	}
	public void setIconUrl(String url){
		this.icon_url = url;
	}
	public String getForumId() {
		return forumId;
	}

	public void setForumId(String forumId) {
		this.forumId = forumId;
	}
	

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}


	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public Date getLastReplyTime() {
		return lastReplyTime;
	}

	public void setLastReplyTime(Date lastReplyTime) {
		this.lastReplyTime = lastReplyTime;
	}
	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}
	
	/**
	 * Builds "replies/views" with each count shortened by integer division. Values above 1,000,000
	 * become "NM" and values above 1000 become "NK". For example, 1500 replies and 2,500,000 views
	 * give "1K/2M", while exactly 1000 stays "1000". A view count of zero drops the "/views" part
	 * entirely.
	 */
	public String getReplyString(Context mContext){
		String rep = replyCount+"";
		String view = viewCount+"";
		if(viewCount>1000000){
			 view = viewCount/1000000 +"M";
		}else if(viewCount>1000){
			 view = viewCount/1000+"K";
		}
		 
		
		if(replyCount>1000000){
			 rep = replyCount/1000000 +"M";
		}else if(replyCount>1000){
			rep = replyCount/1000+"K";
		}
		if(viewCount!=0){
			return rep+"/"+view;
		}else{
			return rep;
		}
		
	}
	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public String getShortContent() {
		return shortContent;
	}

	public void setShortContent(String shortContent) {
		this.shortContent = shortContent;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLastPosterId() {
		return lastPosterId;
	}

	public void setLastPosterId(String lastPosterId) {
		this.lastPosterId = lastPosterId;
	}

	public String getLastPosterName() {
		return lastPosterName;
	}

	public void setLastPosterName(String lastPosterName) {
		this.lastPosterName = lastPosterName;
	}

	public String getForumName() {
		return forumName;
	}

	public void setForumName(String forumName) {
		this.forumName = forumName;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public boolean getNewPost() {
		return newPost;
	}

	public void setNewPost(boolean newPost) {
		this.newPost = newPost;
	}
	
	public void setCanSubscribe(boolean b){
		canSubscribe = b;
	}
	
	public boolean isCanSubscribe(){
		return canSubscribe;
	}
	
	public void setCanUpload(boolean b){
		canUpload = b;
	}
	
	public boolean isCanUpload(){
		return canUpload;
	}
		
	
	/**
	 * Marks the topic subscribed locally before the call returns, so the icon can update at once.
	 * It resets the adapter's tryTwice and opCancel flags first, as every engine call in this
	 * class does.
	 */
	public void subscribeTopic(final ForumRootAdapter adapter, final Context context) {
		adapter.setTryTwice(false);
		adapter.setOpCancel(false);
		ArrayList<String> para = new ArrayList<String>();
		para.add(this.getId());
		this.setSubscribe(true);
		adapter.getEngine().call("subscribe_topic", para);
	}

	public void unSubscribeTopic(final ForumRootAdapter adapter, final Context context) {
		adapter.setTryTwice(false);
		adapter.setOpCancel(false);
		ArrayList<String> para = new ArrayList<String>();
		para.add(this.getId());
		this.setSubscribe(false);
		adapter.getEngine().call("unsubscribe_topic", para);
	}
	
	/**
	 * The second parameter picks the action for m_stick_topic: 1 sticks the topic here and 2
	 * unsticks it in unstickyTopic.
	 */
	public void stickyTopic(final ForumRootAdapter adapter, final Context context){
		adapter.setTryTwice(false);
		adapter.setOpCancel(false);
		ArrayList<Object> para = new ArrayList<Object>();
		para.add(this.getId());
		para.add(1);
		adapter.getEngine().call("m_stick_topic", para);
	}

	public void unstickyTopic(final ForumRootAdapter adapter, final Context context){
		adapter.setTryTwice(false);
		adapter.setOpCancel(false);
		ArrayList<Object> para = new ArrayList<Object>();
		para.add(this.getId());
		para.add(2);
		adapter.getEngine().call("m_stick_topic", para);
	}
	
	/**
	 * Sends the id, the mode value 1 and the reason as bytes. It uses UTF-8 and falls back to the
	 * platform default charset only if UTF-8 is reported unsupported.
	 */
	public void deleteTopic(final ForumRootAdapter adapter, final Context context,String reason){
		adapter.setTryTwice(false);
		adapter.setOpCancel(false);
		ArrayList<Object> para = new ArrayList<Object>();
		para.add(this.getId());
		para.add(1);
		try {
			para.add(reason.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			para.add(reason.getBytes());
		}
		adapter.getEngine().call("m_delete_topic", para);
	}
	
	/**
	 * Maps approve to 1 and unapprove to 2.
	 */
	public void approveTopic(final ForumRootAdapter adapter, final Context context, boolean approve){
		adapter.setTryTwice(false);
		adapter.setOpCancel(false);
		ArrayList<Object> para = new ArrayList<Object>();
		para.add(this.getId());
		para.add(approve?1:2);
		adapter.getEngine().call("m_approve_topic", para);
	}
	
	/**
	 * The mapping is inverted relative to approveTopic: closing sends 2 and reopening sends 1.
	 */
	public void closeTopic(final ForumRootAdapter adapter, final Context context, boolean close){
		adapter.setTryTwice(false);
		adapter.setOpCancel(false);
		ArrayList<Object> para = new ArrayList<Object>();
		para.add(this.getId());
		para.add(close?2:1);
		adapter.getEngine().call("m_close_topic", para);
	}
	
	/**
	 * Sends an empty reason as bytes alongside the topic id.
	 */
	public void unDeleteTopic(final ForumRootAdapter adapter, final Context context){
		adapter.setTryTwice(false);
		adapter.setOpCancel(false);
		ArrayList<Object> para = new ArrayList<Object>();
		para.add(this.getId());
		String reason="";
		para.add(reason.getBytes());
		adapter.getEngine().call("m_undelete_topic", para);
	}
	
	
	/**
	 * Reads every field by key with unchecked casts, so a value of an unexpected type throws
	 * ClassCastException, except for can_subscribe. Returns null for a null map.
	 */
	@SuppressWarnings("rawtypes")
	public static Topic createTopicBean(HashMap data, Util.BitMapLoader bmLoader) {
		if(data==null){
			return null;
		}		
		Topic topic = new Topic();	
		topic.setForumId((String)data.get("forum_id"));
		topic.setId((String)data.get("topic_id"));
		topic.setAuthorId((String)data.get("topic_author_id"));
		// Topics without a last reply fall back to their creation time, so rows always have a time
		// to format when either key is present.
		if(data.get("last_reply_time")!=null){
			topic.setLastReplyTime((Date)data.get("last_reply_time"));
		}else {
			topic.setLastReplyTime((Date)data.get("post_time"));
		}
		if(data.get("new_post")!=null){
			topic.setNewPost((Boolean)data.get("new_post"));
		}else{
			topic.setNewPost(false);
		}
		// The id is only overwritten when present, so a missing key leaves lastPosterId null.
		if(data.get("post_author_id")!=null){
			topic.setLastPosterId((String)data.get("post_author_id"));
		}
		if(data.containsKey("issubscribed")){
			topic.setSubscribe((Boolean)data.get("issubscribed"));
		}else{
			topic.setSubscribe(false);
		}
		// A missing reply_number keeps the default of 0.
		Integer i = (Integer) data.get("reply_number");
		if(i!=null){
			topic.setReplyCount(i);
		}
		if(data.containsKey("view_number")){
			Integer j = (Integer) data.get("view_number");
			if(j!=null){
				topic.setViewCount(j);
			}	
		}
		
		// Text fields arrive as byte arrays and are decoded as UTF-8. If decoding throws, every
		// field after the failing one in this block is skipped.
		try {
			topic.setShortContent(new String((byte[]) data.get("short_content"),"UTF-8"));
			topic.setTitle(new String((byte[])data.get("topic_title"),"UTF-8"));
			if(data.get("topic_author_name")!=null){
				topic.setAuthorName(new String((byte[])data.get("topic_author_name"),"UTF-8"));
			}
			
			if(data.get("post_author_name")!=null){
				topic.setLastPosterName(new String((byte[])data.get("post_author_name"),"UTF-8"));
			}
			if(data.get("forum_name")!=null){
				topic.setForumName(new String((byte[])data.get("forum_name"),"UTF-8"));
			}
			// The post_author_* values are written first, and the last_reply_author_* values below
			// replace them when present, so the last-reply fields win when both exist.
			if(data.get("topic_author_display_name")!=null){
				topic.setAuthorDisplayName(new String((byte[])data.get("topic_author_display_name"),"UTF-8"));
			}
			if(data.get("post_author_display_name")!=null){
				topic.setLastPosterDisplayName(new String((byte[])data.get("post_author_display_name"),"UTF-8"));
			}
			
			if(data.get("last_reply_author_display_name")!=null){
				topic.setLastPosterDisplayName(new String((byte[])data.get("last_reply_author_display_name"),"UTF-8"));
			}
			if(data.get("last_reply_author_name")!=null){
				topic.setLastPosterName(new String((byte[])data.get("last_reply_author_name"),"UTF-8"));
			}

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// A can_subscribe value that is not a Boolean is swallowed here, leaving canSubscribe at
		// its default of true.
		try{
			if(data.get("can_subscribe")!=null){
				topic.setCanSubscribe((Boolean)data.get("can_subscribe"));
			}			
		}catch (Exception e) {		}
		
		 
		if(data.containsKey("icon_url")){
			topic.setIconUrl((String)data.get("icon_url"));
		}
		// Only a non-empty URL is queued with the loader, which receives the topic itself as the
		// target. A null loader skips fetching, and the row then shows the default avatar.
		if (topic.getIconUrl()!= null&&topic.getIconUrl().length()>0 ) {
			if(bmLoader!=null){
			  bmLoader.addElement(topic, topic.getIconUrl());
			}
		}
		// The attachment value is expected as a numeric string; Integer.parseInt throws on
		// anything else.
		if(data.containsKey("attachment")){
			topic.setAttachFlag(Integer.parseInt((String)data.get("attachment")));
		}
		if(data.containsKey("can_upload")){
			topic.setCanUpload((Boolean)data.get("can_upload"));
		}		

		if(data.containsKey("is_sticky")){
			topic.setSticked((Boolean)data.get("is_sticky"));
		}else{
			topic.setSticked(false);
		}
		
		if(data.containsKey("is_deleted")){
			topic.setDeleted((Boolean)data.get("is_deleted"));
		}else{
			topic.setDeleted(false);
		}
		
		if(data.containsKey("can_delete")){
			topic.setCanDelete((Boolean)data.get("can_delete"));
		}else{
			topic.setCanDelete(false);
		}
		if(data.containsKey("can_approve")){
			topic.setCanApprove((Boolean)data.get("can_approve"));
		}else{
			topic.setCanApprove(false);
		}
		
		// Accepts both key spellings, preferring is_approve, and treats a topic as approved when
		// neither key is present.
		if(data.containsKey("is_approve")){
			topic.setApproved((Boolean)data.get("is_approve"));
		}else if(data.containsKey("is_approved")){
			topic.setApproved((Boolean)data.get("is_approved"));
		}else{
			topic.setApproved(true);
		}
		
		if(data.containsKey("is_closed")){
			topic.setClosed((Boolean)data.get("is_closed"));
		}else{
			topic.setClosed(false);
		}		
		if(data.containsKey("can_close")){
			topic.setCanClose((Boolean)data.get("can_close"));
		}else{
			topic.setCanClose(false);
		}
		
		// Likewise accepts can_stick or can_sticky, defaulting to false.
		if(data.containsKey("can_stick")){
			topic.setCanStick((Boolean)data.get("can_stick"));
		}else if(data.containsKey("can_sticky")){
			topic.setCanStick((Boolean)data.get("can_sticky"));
		}else{
			topic.setCanStick(false);
		}
		return topic;
	}
	
	/**
	 * Reuses convertView when it carries a TopicViewHolder and inflates a new row otherwise. It
	 * then restyles every view from this topic's fields, because a recycled row still carries the
	 * previous topic's state.
	 */
	public View getTopicView(View convertView, ViewGroup parent, ForumStatus forumStatus, final Context mContext, final ForumRootAdapter adapter, boolean showForumName){
		final TopicViewHolder holder;
		if(convertView==null || convertView.getTag()==null){
			convertView=LayoutInflater.from(mContext).inflate(
					R.layout.topicitem,null);
			holder = new TopicViewHolder();
			holder.topicAuthor = (TextView)convertView.findViewById(R.id.topicauthor);
			holder.topicTime = (TextView)convertView.findViewById(R.id.topictime);
			holder.topicTitle = (TextView)convertView.findViewById(R.id.topictitle);
			holder.shortContent = (TextView)convertView.findViewById(R.id.shortcontent);
			holder.forumTitle = (TextView)convertView.findViewById(R.id.forumtitle);
			holder.attach = (ImageView)convertView.findViewById(R.id.attach);
			holder.replyNum = (TextView)convertView.findViewById(R.id.reply_num);
			holder.replyNumNew = (TextView)convertView.findViewById(R.id.reply_num_new);
			holder.userIcon = (ImageView)convertView.findViewById(R.id.usericon);
			holder.fav = (ImageView)convertView.findViewById(R.id.favorite);
			holder.approve = (ImageView)convertView.findViewById(R.id.approve);
			holder.close = (ImageView)convertView.findViewById(R.id.close);
			holder.sticky = (ImageView)convertView.findViewById(R.id.topic_sticky);
			
			// Applied before the colours are captured, so the saved title colour that later binds
			// restore is this light-theme blue.
			if(forumStatus.isLightTheme()){
				holder.topicTitle.setTextColor(mContext.getResources().getColor(R.color.name_blue));
			}
			
			// The default colours and paint flags are recorded once per inflated row. The
			// non-deleted branch below restores from them, which undoes the grey and
			// strike-through a deleted topic left on a recycled row.
			holder.topicAuthorColor = holder.topicAuthor.getTextColors();
			holder.topicTimeColor = holder.topicTime.getTextColors();
			holder.shortContentColor = holder.shortContent.getTextColors();
			holder.topicTitleColor = holder.topicTitle.getTextColors();
			
			holder.topicAuthorFlag = holder.topicAuthor.getPaintFlags();
			holder.topicTimeFlag = holder.topicTime.getPaintFlags();
			holder.shortContentFlag = holder.shortContent.getPaintFlags();
			holder.topicTitleFlag = holder.topicTitle.getPaintFlags();
			convertView.setTag(holder);
		}
		else{
			holder = (TopicViewHolder)convertView.getTag();
		}
						
		if(!showForumName){
			holder.forumTitle.setVisibility(View.GONE);
		}else{
			if(this.getForumName()!=null){
				holder.forumTitle.setVisibility(View.VISIBLE);
				holder.forumTitle.setText("@ "+this.getForumName());
			}
			
		}
		
		// Prefers the topic author, using the display name over the login name. Without an author
		// name, it falls back to the last poster in the same order, for example in lists built
		// from last-reply data.
		String author_string;
		if(this.getAuthorName()!=null){
			if(this.getAuthorDisplayName()!=null){
				author_string = this.getAuthorDisplayName();  
			}else {
				author_string = this.getAuthorName(); 
			}
				
		}else{
			if(this.getLastPosterDisplayName()!=null){
				author_string = this.getLastPosterDisplayName(); 
			}else{
				author_string = this.getLastPosterName();
			}
			
		}
		
		
		
		// A formatting failure leaves the time blank instead of breaking the row.
		String time_string = "";
		try {
			time_string = Util.formatDate(this.getLastReplyTime(), mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The deleted style ORs the strike-through bit into the current flags, so applying it
		// twice is harmless.
		if(forumStatus.isCanModerate()&&this.isDeleted){
			holder.shortContent.setTextColor(Color.GRAY);
			holder.topicAuthor.setTextColor(Color.GRAY);
			holder.topicTime.setTextColor(Color.GRAY);
			holder.topicTitle.setTextColor(Color.GRAY);
			
			holder.shortContent.setPaintFlags(holder.shortContent.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);
			holder.topicAuthor.setPaintFlags(holder.topicAuthor.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);
			holder.topicTime.setPaintFlags(holder.topicTime.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);
			holder.topicTitle.setPaintFlags(holder.topicTitle.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);
			
			
		}else{
			holder.shortContent.setPaintFlags(holder.shortContentFlag);
			holder.topicAuthor.setPaintFlags(holder.topicAuthorFlag);
			holder.topicTime.setPaintFlags(holder.topicTimeFlag);
			holder.topicTitle.setPaintFlags(holder.topicTitleFlag);
			
			holder.shortContent.setTextColor(holder.shortContentColor);
			holder.topicAuthor.setTextColor(holder.topicAuthorColor);
			holder.topicTime.setTextColor(holder.topicTimeColor);
			holder.topicTitle.setTextColor(holder.topicTitleColor);
			// The light theme forces black summary text after the saved colour has been restored.
			if(forumStatus.isLightTheme()){
				holder.shortContent.setTextColor(Color.BLACK);
			}
		}
		
		holder.topicTime.setText(time_string);
		holder.topicAuthor.setText(author_string);
		holder.topicTitle.setText(this.getTitle());
		
		// A summary that is null or empty hides its view, so the row collapses.
		if (this.getShortContent()==null || this.getShortContent().length()==0) {
			holder.shortContent.setVisibility(View.GONE);
		}else{
			holder.shortContent.setVisibility(View.VISIBLE);
			holder.shortContent.setText(this.getShortContent());
		}
		// The default avatar is set first so a recycled row never shows the previous topic's
		// picture while the checks below run.
		holder.userIcon.setImageResource(R.drawable.default_avatar);	
		
		if(this.getAttachFlag()>0){
			holder.attach.setVisibility(View.VISIBLE);
		}else{
			holder.attach.setVisibility(View.GONE);
		}
		
		if(!this.isApproved()){
			holder.approve.setVisibility(View.VISIBLE);
		}else{
			holder.approve.setVisibility(View.GONE);
		}
		if(this.isSticked()){
			holder.sticky.setVisibility(View.VISIBLE);
		}else{
			holder.sticky.setVisibility(View.GONE);
		}
		if(this.isClosed()){
			holder.close.setVisibility(View.VISIBLE);
		}else{
			holder.close.setVisibility(View.GONE);
		}

		// Decodes the locally stored avatar only once and caches the bitmap on the bean through
		// setIcon, so later binds of the same topic reuse it.
		if (this.getLocalIconUri() != null && this.getLocalIconUri().length()>0) {
			if (this.getIcon()==null) {
				this.setIcon(Util.getRemotePicSmall(this.getLocalIconUri()));
			}
			holder.userIcon.setImageBitmap(this.getIcon());		
		}else{
			holder.userIcon.setImageResource(R.drawable.default_avatar);
		}
		
		if(forumStatus.isLightTheme()){
			holder.userIcon.setBackgroundResource(R.drawable.icon_shape);
		}else{
			holder.userIcon.setBackgroundResource(R.color.all_white);
		}

		// Only one of the two reply-count views is visible at a time; newPost selects which one.
		if(this.getNewPost() ){
			holder.replyNum.setVisibility(View.GONE);
			holder.replyNumNew.setVisibility(View.VISIBLE);
			holder.replyNumNew.setText((this.getReplyString(mContext)));
		}else{
			holder.replyNumNew.setVisibility(View.GONE);
			holder.replyNum.setVisibility(View.VISIBLE);
			holder.replyNum.setText((this.getReplyString(mContext)));
		}
			
		// The favourite toggle appears only for logged-in users. Its listener captures this topic
		// and holder, so it is replaced on every bind, and each click flips the icon and shows a
		// toast before the server call.
		if(forumStatus.isLogin()){
			holder.fav.setImageDrawable(this.isSubscribe()? Tapatalkpro.mFavoriteIconOn: Tapatalkpro.mFavoriteIconOff);
			holder.fav.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (Topic.this.isSubscribe()) {
						Topic.this.setSubscribe(false);
						holder.fav.setImageDrawable(Tapatalkpro.mFavoriteIconOff);
						Toast.makeText(mContext, mContext.getString(R.string.unsubscribe_topic_message), Toast.LENGTH_SHORT).show();
						
						Topic.this.unSubscribeTopic(adapter, mContext);
					} else {
						Topic.this.setSubscribe(true);							
						holder.fav.setImageDrawable(Tapatalkpro.mFavoriteIconOn);	
						Toast.makeText(mContext, mContext.getString(R.string.subscribe_topic_message), Toast.LENGTH_SHORT).show();
						Topic.this.subscribeTopic(adapter, mContext);
					}

				}
			});
		}else{
			holder.fav.setVisibility(View.GONE);
		}					

		return convertView;
	}
	
	/**
	 * Passes both the separate fields and the whole serialized topic to ThreadActivity with
	 * request code 8. It then clears newPost so the row shows normal styling when the list
	 * refreshes.
	 */
	public void openThread(Activity activity, Boolean isAnn, ForumStatus forumStatus){
		Intent tIntent = new Intent();
		tIntent.setClass(activity,
				ThreadActivity.class);

		tIntent.putExtra("forumStatus", forumStatus);
		tIntent.putExtra("topic_id", id);
		tIntent.putExtra("topic_title", this.getTitle());
		tIntent.putExtra("reply_count", this.getReplyCount());
		tIntent.putExtra("forumid", this.getForumId());
		tIntent.putExtra("isNew", this.getNewPost());
		tIntent.putExtra("isAnn", isAnn);
		tIntent.putExtra("topic", this);		
		activity.startActivityForResult(tIntent, 8);
		this.setNewPost(false);
	}
	
	/**
	 * ForumMenuAdapter builds the item labels from this topic and the given types. The click
	 * handler matches the chosen label against string resources case-insensitively to decide the
	 * action. mActivity must implement ForumActivityStatus, because the cast happens before any
	 * item is chosen.
	 */
	public AlertDialog getLongClickDialog(final ForumRootAdapter mForumAdapter, final  Activity mActivity, int subscribeType, int stickyType)
	{
		final ForumMenuAdapter dialogAdapter = new ForumMenuAdapter(mActivity,subscribeType,this,stickyType,mForumAdapter.forumStatus);
		final ForumActivityStatus mStatus = (ForumActivityStatus)mActivity;
		return new AlertDialog.Builder(mActivity)
				.setTitle(mActivity.getString(R.string.string_actions))
				.setAdapter(dialogAdapter,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String action = dialogAdapter.getItem(which);
								if (action.equalsIgnoreCase(mActivity
										.getString(R.string.ForumMenuAdapter_topic_menu_subscribe))) {
									// Subscribe and unsubscribe change local state synchronously,
									// so the list is refreshed immediately. The moderation
									// branches instead show progress and wait for the engine's
									// reply.
									Topic.this.subscribeTopic(
											mForumAdapter, mActivity);
									mForumAdapter
											.notifyDataSetChanged();
								} else if (action
										.equalsIgnoreCase(mActivity
												.getString(R.string.ForumMenuAdapter_topic_menu_unsubscribe))) {
									Topic.this.unSubscribeTopic(
											mForumAdapter, mActivity);
									mForumAdapter
											.notifyDataSetChanged();
								} else if (action
										.equalsIgnoreCase(mActivity
												.getString(R.string.ForumMenuAdapter_topic_menu_stick))) {									
									mStatus.showProgress();
									Topic.this.stickyTopic(
											mForumAdapter, mActivity);									
								} else if (action
										.equalsIgnoreCase(mActivity
												.getString(R.string.ForumMenuAdapter_topic_menu_unstick))) {
									mStatus.showProgress();
									Topic.this.unstickyTopic(
											mForumAdapter, mActivity);
								} else if (action
										.equalsIgnoreCase(mActivity
												.getString(R.string.ForumMenuAdapter_topic_menu_undelete))) {
									mStatus.showProgress();
									Topic.this.unDeleteTopic(
											mForumAdapter, mActivity);
								} 
								
								else if (action
										.equalsIgnoreCase(mActivity
												.getString(R.string.ForumMenuAdapter_topic_menu_delete))) {
									// the delete dialog asks for a reason before deleting
									mActivity.removeDialog(27);
									// Removing dialog 27 first makes the activity rebuild it, so
									// each delete starts with an empty reason field.
									mActivity.showDialog(27);
								}else if (action
										.equalsIgnoreCase(mActivity
												.getString(R.string.ForumMenuAdapter_topic_menu_approve))) {
									mStatus.showProgress();
									Topic.this.approveTopic(
											mForumAdapter, mActivity, true);
								}
								else if (action
										.equalsIgnoreCase(mActivity
												.getString(R.string.ForumMenuAdapter_topic_menu_unapprove))) {
									mStatus.showProgress();
									Topic.this.approveTopic(
											mForumAdapter, mActivity, false);
								}else if (action
										.equalsIgnoreCase(mActivity
												.getString(R.string.ForumMenuAdapter_topic_menu_open))) {
									mStatus.showProgress();
									Topic.this.closeTopic(
											mForumAdapter, mActivity, false);
								}else if (action
										.equalsIgnoreCase(mActivity
												.getString(R.string.ForumMenuAdapter_topic_menu_close))) {
									mStatus.showProgress();
									Topic.this.closeTopic(
											mForumAdapter, mActivity, true);
								}else if (action.equalsIgnoreCase(mActivity.getString(R.string.action_share))) {
									Topic.this.actionShareTopic(mForumAdapter.forumStatus, mActivity);
								}

							}
						}).create();
	}

	/**
	 * Asks for the reason of a deletion (the delete dialog, id 27, of the moderation tabs) and
	 * deletes this topic with it, or the given post of it (a reported one).
	 */
	public AlertDialog getDeleteDialog(final ForumRootAdapter adapter, final Activity activity, final Post post) {
		// The reason field must be the first child of the deletetopic layout. The dialog cannot be
		// cancelled by back or outside taps, only by its buttons.
		LinearLayout reasonView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.deletetopic, null);
		final EditText reason = (EditText) reasonView.getChildAt(0);
		return new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.delete_reason_dialog_title))
				.setView(reasonView).setCancelable(false)
				.setPositiveButton(activity.getString(R.string.report_dialog_postive_button), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						((ForumActivityStatus) activity).showProgress();
						// A non-null post means only that post is deleted with the typed reason;
						// otherwise the whole topic is deleted.
						if (post != null)
							post.deletePost(adapter, reason.getText().toString());
						else
							deleteTopic(adapter, activity, reason.getText().toString());
					}
				}).setNegativeButton(activity.getString(R.string.dlg_negative_button), null).create();
	}

	/**
	 * Shares plain text made of the topic URL from Util.getTopicUrl and the title, separated by
	 * CRLF, through the system chooser.
	 */
	public void actionShareTopic(ForumStatus forumStatus, Activity activity) {
		String url = Util.getTopicUrl(forumStatus, this.getId(), this.getTitle());
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		intent.putExtra(Intent.EXTRA_TEXT, url + "\r\n" + this.getTitle());
		activity.startActivity(Intent.createChooser(intent, "Share"));
	}
	
	public void setSticked(boolean isSticked){
		this.isSticked = isSticked;
	}
	public boolean isSticked(){
		return this.isSticked;
	}
	
	public void setCanDelete(boolean canDelete){
		this.canDelete = canDelete;
	}
	public boolean isCanDelete(){
		return this.canDelete;
	}
	
	public void setCanApprove(boolean canApprove){
		this.canApprove = canApprove;
	}
	public boolean isCanApprove(){
		return this.canApprove;
	}
	
	public void setApproved(boolean isApproved){
		this.isApproved = isApproved;
	}
	public boolean isApproved(){
		return this.isApproved;
	}

	public void setCanClose(boolean canClose){
		this.canClose = canClose;
	}
	public boolean isCanClose(){
		return this.canClose;
	}
	
	public void setClosed(boolean isClosed){
		this.isClosed = isClosed;
	}
	public boolean isClosed(){
		return this.isClosed;
	}
	
	public void setCanStick(boolean canStick){
		this.canStick = canStick;
	}
	public boolean isCanStick(){
		return this.canStick;
	}
	
	public void setDeleted(boolean isDeleted){
		this.isDeleted = isDeleted;
	}
	public boolean isDeleted(){
		return this.isDeleted;
	}

	/**
	 * Caches a row's child views so rebinding skips findViewById. The colour and flag fields hold
	 * each text view's original styling, captured at inflation, for undoing the deleted-topic
	 * style.
	 */
	public static class TopicViewHolder {
		public TextView topicAuthor;
		public TextView topicTime;
		public TextView topicTitle;
		public TextView shortContent;
		public TextView forumTitle;
		public ImageView attach;
		public TextView replyNum;
		public TextView replyNumNew;
		public ImageView userIcon;
		public ImageView fav;
		public ImageView approve;
		public ImageView close;
		public ImageView sticky;
		/**
		 * Baselines captured before any topic-specific styling; restored on every non-deleted
		 * bind.
		 */
		public ColorStateList topicAuthorColor;
		public ColorStateList topicTimeColor;
		public ColorStateList shortContentColor;
		public ColorStateList topicTitleColor;		
		/**
		 * Paint flag baselines, without strike-through, matching the colour fields above.
		 */
		public int topicAuthorFlag;
		public int topicTimeFlag;
		public int shortContentFlag;
		public int topicTitleFlag;

	}

}
