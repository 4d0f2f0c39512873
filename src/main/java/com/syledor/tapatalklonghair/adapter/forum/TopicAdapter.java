/*
 * Shows one forum's topics as a list with three tabs: normal topics, sticky topics and
 * announcements. Requests go out through engine as get_topic calls, and parseCallBack puts each
 * reply into the list that matches the mode of the request. Normal topics arrive a page at a time
 * and are appended, while a sticky or announcement reply replaces its whole list. The isSticky and
 * isAnn flags choose which list getCount, getItem and getView read. mStart is the paging cursor,
 * which setOpCancel saves and restores, and the normal list is cached to a session file that the
 * constructor reads back.
 */
package com.syledor.tapatalklonghair.adapter.forum;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.activity.forum.CreateTopicActivity;
import com.syledor.tapatalklonghair.bean.Forum;
import com.syledor.tapatalklonghair.bean.Topic;
import com.syledor.tapatalklonghair.util.TabsUtil4;
import com.syledor.tapatalklonghair.util.TapatalkEngine;
import com.syledor.tapatalklonghair.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopicAdapter extends ForumRootAdapter implements
		AdapterView.OnItemClickListener {
	private static final String tag = TopicAdapter.class.getName();
	private Activity mContext;
	LinearLayout footlay;
	/**
	 * True while the last entry of mDatas is an empty Topic that stands for the "load more" footer
	 * row.
	 */
	protected Boolean isFootAdd = false;
	private ArrayList stickyDatas = new ArrayList();
	/**
	 * -1 means the sticky tab has not been loaded yet, and topicTabChange sends a request only in
	 * that case; the announcement counter below works the same way.
	 */
	private int sticky_topic_num = -1;
	private int ann_topic_num = -1;
	private ArrayList annDatas = new ArrayList();
	/**
	 * The normal list mixes Forum and Topic entries: child forums first, then topics, then
	 * possibly the footer placeholder.
	 */
	private ArrayList mDatas = new ArrayList();
	/**
	 * Child forums with no URL; each list puts these first, before its topics.
	 */
	private ArrayList<Forum> mChildForums = new ArrayList<Forum>();
	/**
	 * HashMaps with prefix_display_name as bytes and prefix_id, taken from the latest get_topic
	 * reply or from the cache.
	 */
	protected ArrayList mPrefixes = new ArrayList();
	/**
	 * Starts true, and a reply can only set it to false; only a cache restore can set it back to
	 * true.
	 */
	protected Boolean requiredPrefix = true;
	protected Boolean isSticky = false;
	protected Boolean isAnn = false;
	/**
	 * Page size; a request asks for an inclusive range, so start 0 asks for topics 0 to 9.
	 */
	private int mCountPerpage = 10;
	protected boolean canPost = true;
	protected boolean canUpload = true;

	public boolean canPost() {
		return canPost;
	}

	public boolean canUpload() {
		return canUpload;
	}

	LinearLayout lay;
	TextView tv;
	/**
	 * Total from the latest reply, held until the request mode shows which counter it belongs to.
	 */
	private int temp_topic_num;
	private int total_topic_num;

	/**
	 * Value of mStart when the current request began, so that cancelling rolls paging back to it.
	 */
	private int mOldStart;

	private void saveSetting() {
		mOldStart = mStart;
	}

	private void restoreSetting() {
		mStart = mOldStart;
	}

	@Override
	public void setOpCancel(boolean isCancelTask) {
		this.isOpCancel = isCancelTask;
		if (isCancelTask)
			restoreSetting();
		else
			saveSetting();
	}

	/**
	 * Builds the cache path from the forum's cache path and forum id. For each child forum with a
	 * logo, the icon is read from cache when the logo file exists and no icon is set yet;
	 * otherwise the logo URL is queued on bmLoader. Only child forums whose URL is null or empty
	 * are kept in mChildForums.
	 */
	public TopicAdapter(Activity c, String mainUrl, Forum thisforum,
			ViewGroup ll) {
		super(c, mainUrl);
		container = ll;
		mContext = c;
		cacheFile = "session/"
				+ forumStatus.getCachePath() + "/" + "getTopic.cache."
				+ thisforum.getId();
		bmLoader = new Util.BitMapLoader();
		mForum = thisforum;
		mStart = 0;
		mChildForums.clear();
		if (thisforum.getChildForums() != null
				&& thisforum.getChildForums().size() > 0) {
			for (int i = 0; i < thisforum.getChildForums().size(); i++) {
				Forum ff = (Forum) thisforum.getChildForums().get(i);
				String theurl = ff.getUrl();
				if (ff.getLogoURL() != null && ff.getLogoURL().length() > 0) {
					if (Util.checkCacheData(getLogoNameFromUrl(ff.getLogoURL()))) {
						if (ff.getIcon() == null) {
							ff.setIcon(Util.getForumScaledIcon(ff.getLogoURL(),
									mContext, cacheFileIcon));
							ff.setLocalIconUri(getLogoNameFromUrl(ff
									.getLogoURL()));
						}
					} else {
						if (ff.getLogoURL() != null
								&& ff.getLogoURL().length() > 0)
							bmLoader.addElement(ff, ff.getLogoURL());
					}
				}
				if (theurl == null || theurl.length() <= 0)
					mChildForums.add(ff);
			}
		}
		// A cached list is shown at once and no request is sent; without a cache the first page is
		// fetched.
		if (Util.checkCacheData(cacheFile)) {
			bmLoader.clearDatas();
			HashMap maps = (HashMap) Util.getCacheData(cacheFile);
			total_topic_num = (Integer) maps.get("total_topic_num");
			mDatas = (ArrayList) maps.get("topics");
			if (maps.containsKey("prefixes"))
				mPrefixes = (ArrayList) maps.get("prefixes");
			if (maps.containsKey("requiredPrefix"))
				requiredPrefix = (Boolean) maps.get("requiredPrefix");
			mStart = (Integer) maps.get("start");
			// A trailing Topic with an empty id is the footer placeholder. It is dropped and then
			// added again only if isFootNeeded says more pages remain, so the list never ends with
			// two placeholders or with a stale one.
			Object last = mDatas.isEmpty() ? null : mDatas.get(mDatas.size() - 1);
			if (last instanceof Topic && ((Topic) last).getId().length() == 0)
				mDatas.remove(mDatas.size() - 1);
			isFootAdd = isFootNeeded();
			if (isFootAdd)
				mDatas.add(new Topic());
			((TopicInterface) mContext).setTabAdapter(this);
			updateTopic(true);
			mStatus.closeProgress();
			// Queues the icon of each cached topic so downLoadIconsTopic can fetch it.
			for (int i = 0; i < mDatas.size(); i++) {
				if (mDatas.get(i) instanceof Topic) {
					Topic mTopic = (Topic) mDatas.get(i);
					if (mTopic.getIconUrl() != null
							&& mTopic.getIconUrl().length() > 0) {
						bmLoader.addElement(mTopic, mTopic.getIconUrl());
					}
				}
			}
			downLoadIconsTopic();
		} else {
			getTopic();
		}
	}

	protected void get_topic(ArrayList para) {
		this.tryTwice = false;
		// The mode is stored before the call so the reply is routed by it. A three-element
		// parameter list means normal paging.
		requestMode = para.size() > 3 ? (String) para.get(3) : TOPIC_RETRIEVE_MODE_NORMAL;
		engine.call("get_topic", para);
	}

	public void getTopic() {
		// Asks for the next page only while topics remain, or for the first page, when the total
		// may still be 0. For example, with 25 topics and mStart 30, nothing is sent.
		if (mStart < total_topic_num || mStart == 0) {
			this.tryTwice = false;
			setOpCancel(false);
			ArrayList para = new ArrayList();
			para.add(mForum.getId());
			para.add(mStart);
			// Inclusive end index: with mStart 20 the range is 20 to 29.
			para.add(mStart + mCountPerpage - 1);
			get_topic(para);

		}
	}

	/**
	 * Asks from index 0 with the sticky mode flag, and the reply replaces the sticky list instead
	 * of adding to it.
	 */
	public void viewStickyTopics() {
		this.tryTwice = false;
		setOpCancel(false);
		ArrayList para = new ArrayList();
		para.add(mForum.getId());
		para.add(0);
		para.add(0);
		para.add(TOPIC_RETRIEVE_MODE_STICKY);
		get_topic(para);
	}

	public void viewAnnTopics() {
		this.tryTwice = false;
		setOpCancel(false);
		ArrayList para = new ArrayList();
		para.add(mForum.getId());
		para.add(0);
		para.add(0);
		para.add(TOPIC_RETRIEVE_MODE_ANN);
		get_topic(para);
	}

	/**
	 * Sent as the fourth get_topic parameter; the normal mode sends the empty value.
	 */
	static final public String TOPIC_RETRIEVE_MODE_NORMAL = "";
	static final public String TOPIC_RETRIEVE_MODE_STICKY = "TOP";
	static final public String TOPIC_RETRIEVE_MODE_ANN = "ANN";

	/**
	 * These indexes follow the order in which CreateTopicTabHost adds the tabs.
	 */
	static final public int topicTabId = 0;
	static final public int stickTabId = 1;
	static final public int annTabId = 2;

	/** The mode of the get_topic request sent last, which decides the list its reply fills. */
	private String requestMode = TOPIC_RETRIEVE_MODE_NORMAL;

	/**
	 * Which list a get_topic reply fills depends on the mode it was sent with, not on the tab
	 * shown when it arrives.
	 */
	@SuppressWarnings("unchecked")
	void parseCallBack(List result) {

		String methodName = result.get(0).toString();
		// The loader queue is emptied first, so downLoadIconsTopic at the end works on the beans
		// created from this reply.
		bmLoader.clearDatas();

		if (methodName.equals("get_topic")) {
			HashMap maps = (HashMap) result.get(1);
			temp_topic_num = (Integer) maps.get("total_topic_num");
			if (maps.containsKey("prefixes")) {
				mPrefixes.clear();
				Object[] mPres = (Object[]) maps.get("prefixes");
				for (int i = 0; i < mPres.length; i++) {
					mPrefixes.add(mPres[i]);
				}
			}
			// The reply can only clear the flag; a true value leaves it unchanged.
			if (maps.containsKey("require_prefix"))
				if (!(Boolean) maps.get("require_prefix"))
					requiredPrefix = false;
			if (maps.containsKey("can_post")) {
				// A missing or non-Boolean value throws on the cast or the unboxing, and the catch
				// keeps the previous value.
				try {
					canPost = (Boolean) maps.get("can_post");
				} catch (Exception e) {
				}
			}
			if (maps.containsKey("can_upload")) {
				try {
					canUpload = (Boolean) maps.get("can_upload");
				} catch (Exception e) {
				}
			}
			Object[] s_datas = (Object[]) maps.get("topics");
			// A sticky reply rebuilds the list: child forums first, then the topics in reply
			// order.
			if (requestMode.equals(TOPIC_RETRIEVE_MODE_STICKY)) {
				sticky_topic_num = temp_topic_num;
				stickyDatas.clear();
				if (mChildForums != null)
					stickyDatas.addAll(mChildForums);
				if (s_datas != null && s_datas.length > 0) {
					for (int i = 0; i < s_datas.length; i++) {
						HashMap topic = (HashMap) s_datas[i];
						stickyDatas.add(Topic.createTopicBean(topic, bmLoader));
					}
				}
			} else if (requestMode.equals(TOPIC_RETRIEVE_MODE_ANN)) {
				ann_topic_num = temp_topic_num;
				annDatas.clear();
				if (mChildForums != null)
					annDatas.addAll(mChildForums);
				if (s_datas != null && s_datas.length > 0) {
					for (int i = 0; i < s_datas.length; i++) {
						HashMap topic = (HashMap) s_datas[i];
						annDatas.add(Topic.createTopicBean(topic, bmLoader));
					}
				}
			} else {
				total_topic_num = temp_topic_num;
				// The list is empty only before the first page, so child forums are placed only at
				// the head of the list.
				if (mDatas.size() == 0) {
					mDatas.clear();
					if (mChildForums != null) {
						mDatas.addAll(mChildForums);
					}
					isFootAdd = false;
				}
				// mStart moves on by a whole page even if fewer topics came back. For example,
				// with 25 topics the third page sets mStart to 30, and isFootNeeded then returns
				// false.
				mStart = mStart + mCountPerpage;
				if (s_datas != null) {
					// Takes the footer placeholder off before appending, so the new topics follow
					// the old ones directly.
					if (mDatas.size() > 1 && isFootAdd)
						mDatas.remove(mDatas.size() - 1);
					for (int j = 0; j < s_datas.length; j++) {
						HashMap topic = (HashMap) s_datas[j];
						Topic tt = Topic.createTopicBean(topic, bmLoader);
						// Topics in the normal list are always marked not sticked.
						tt.setSticked(false);
						mDatas.add(tt);
					}
				}
				// The cache is written here before the footer placeholder is appended, but Back caches
				// the list with it; the restore drops it and adds it again when needed. The cache
				// holds at most the pages loaded so far.
				cacheTopicData();
				if (isFootNeeded()) {
					isFootAdd = true;
					// placeholder entry for the "load more" footer row
					mDatas.add(new Topic());
				}
			}
			// A cancelled operation still updates the lists but does not redraw the view.
			if (!isOpCancel()) {
				((TopicInterface) mContext).setTabAdapter(this);
				updateTopic(true);
				mStatus.closeProgress();
			}
		} else if (methodName.equals(forumStatus.getNewTopicFunction())) {
			// The reply of the forum's new-topic call: logs the forum id and the device id, then
			// passes the result map to mStatus with code 12.
			HashMap result_map = ((HashMap) result.get(1));
			ArrayList parameters = new ArrayList();
			TelephonyManager tManager = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			parameters.add(forumStatus.getforumId());
			parameters.add(tManager.getDeviceId());
			TapatalkEngine.log_new_topic(parameters);
			mStatus.updateUI(12, result_map);
		}
		// Runs for every reply, so icons queued while parsing are fetched.
		downLoadIconsTopic();
	}

	public int getCount() {
		// The sticky flag is checked first, and the normal list is used when neither flag is set.
		return isSticky ? stickyDatas.size() : (isAnn ? annDatas.size()
				: mDatas.size());
	}

	public int getTotalTopicNum() {
		return isSticky ? sticky_topic_num
				: (isAnn ? ann_topic_num : total_topic_num);
	}

	public Object getItem(int position) {
		return isSticky ? stickyDatas.get(position)
				: (isAnn ? annDatas.get(position) : mDatas.get(position));
	}

	public void removeItem(int position) {
		if (isSticky) {
			stickyDatas.remove(position);
		} else if (isAnn) {
			annDatas.remove(position);
		} else {
			mDatas.remove(position);
		}
	}

	public int getViewTypeCount() {
		// Type 2 is a child forum, 1 a topic, 0 the footer. For example, with 2 child forums, 5
		// topics and the footer, positions 0 and 1 are type 2, 2 to 6 are type 1, and 7 is type 0.
		return mChildForums != null && mChildForums.size() > 0 ? 3 : 2;
	}

	public int getItemViewType(int position) {
		return mChildForums != null && position < mChildForums.size() ? 2
				: (position < getCount() - (isFootNeeded() ? 1 : 0) ? 1 : 0);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The list size comes from the tab that is shown, while getItem follows the isSticky and
		// isAnn flags.
		int tabcount = mDatas.size();
		if (mTabHost.getCurrentTab() == stickTabId) {
			tabcount = stickyDatas.size();
		} else if (mTabHost.getCurrentTab() == annTabId) {
			tabcount = annDatas.size();
		}
		View view = null;
		// Only the normal list can end in a footer, because isFootNeeded is false in the other two
		// modes.
		if (position < tabcount - (isFootNeeded() ? 1 : 0)) {
			view = getItem(position) instanceof Forum ? Forum
					.getForumView((Forum) getItem(position), convertView,
							parent, forumStatus, mContext)
					: ((Topic) getItem(position)).getTopicView(convertView,
							parent, forumStatus, mContext, this, false);
		} else {
			// The footer is inflated fresh on every call; convertView is not reused for it.
			footlay = (LinearLayout) mContext.getLayoutInflater().inflate(
					R.layout.topicfoot, null);
			Button bt = (Button) footlay.findViewById(R.id.topic_foot_button);
			String nextLoadStr = mContext
					.getString(R.string.forumnavigateactivity_btn_loadmore, mCountPerpage);
			bt.setText(nextLoadStr);
			bt.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					mStatus.showProgress();
					getTopic();
				}
			});
			TextView txt = (TextView) footlay.findViewById(R.id.topic_foot_text);
			txt.setText(mContext.getString(R.string.forumnavigateactivity_string_total_1)	+ " " 
					+ getTotalTopicNum() + " "
					+ mContext.getString(R.string.forumnavigateactivity_string_total_2));
			txt.setGravity(Gravity.CENTER);
			footlay.setGravity(Gravity.CENTER);
			view = footlay;
		}
		return view;
	}

	public void clearAll() {
		mDatas.clear();
		notifyDataSetChanged();
	}

	private void onForumItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		Forum forum = ((Forum) getItem(position));
		forumItemClicked(forum, false);
	}

	private void onTopicItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		Topic topic = ((Topic) getItem(position));
		// A vBulletin forum opens announcement threads with the true flag; every other case passes
		// false.
		if (forumStatus.isVB() && isAnn)
			topic.openThread(mContext, true, forumStatus);
		else
			topic.openThread(mContext, false, forumStatus);
		// Clears the new-post mark once the thread has been opened.
		topic.setNewPost(false);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list's header, which holds the title and the tabs, takes the first positions, so it
		// is subtracted.
		int targetPosition = position - mListView.getHeaderViewsCount();
		// a click on the header has no row behind it
		if (targetPosition < 0)
			return;
		if (getItem(targetPosition) instanceof Forum) {
			onForumItemClick(parent, view, targetPosition, id);
		} else {
			onTopicItemClick(parent, view, targetPosition, id);
		}
	}

	/**
	 * Acts only when the chosen tab differs from the current mode. The first visit to the sticky
	 * or announcement tab, while its counter is still -1, shows progress and sends a request;
	 * later visits redraw the list already held.
	 */
	protected void topicTabChange(int tabId) {
		if (tabId == topicTabId && (isSticky || isAnn)) {
			isSticky = false;
			isAnn = false;
			if (mDatas == null) {
				mStatus.showProgress();
				refresh();
			} else
				updateTopic(false);
		} else if (tabId == stickTabId && !isSticky) {
			isSticky = true;
			isAnn = false;
			if (stickyDatas == null || sticky_topic_num == -1) {
				mStatus.showProgress();
				viewStickyTopics();
			} else
				updateTopic(false);
		} else if (tabId == annTabId && !isAnn) {
			isSticky = false;
			isAnn = true;
			if (annDatas == null || ann_topic_num == -1) {
				mStatus.showProgress();
				viewAnnTopics();
			} else
				updateTopic(false);
		}
	}

	/**
	 * Inflates the list view once, makes it the container's only child, and shows a toast when the
	 * current mode has no topics. Exceptions are printed and not rethrown.
	 */
	public void updateTopic(boolean set_sel) {
		try {
			if (mListView == null) {
				mListView = (ListView) mContext.getLayoutInflater().inflate(
						R.layout.forummainview, null);
			}
			container.removeAllViews();
			container.addView(mListView);
			if (getTotalTopicNum() == 0) {
				if (isSticky)
					Toast.makeText(
							mContext,
							mContext.getString(R.string.forumnavigateactivity_no_stitcy_topic),
							Toast.LENGTH_LONG).show();
				else if (isAnn)
					Toast.makeText(
							mContext,
							mContext.getString(R.string.forumnavigateactivity_no_ann_in_sub),
							Toast.LENGTH_LONG).show();
				else
					Toast.makeText(
							mContext,
							mContext.getString(R.string.forumnavigateactivity_no_topic_in_sub),
							Toast.LENGTH_LONG).show();
			}
			initialView(set_sel);
			mStatus.closeProgress();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void initialView(boolean set_sel){
        // The header of title, divider and tab host is built only once. Later calls change only
        // the title text.
        if (mListView.getHeaderViewsCount() == 0) {       
            CreateTopicTabHost();
            LinearLayout llay = new LinearLayout(mContext);
            llay.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT));
            llay.setOrientation(LinearLayout.VERTICAL);
            tv = (TextView) mContext.getLayoutInflater().inflate(
                    R.layout.sectiontitle, null);
            tv.setText(total_topic_num + " "
                    + mContext.getString(R.string.forumnavigateactivity_string_total_2)
                    + " @ " + mForum.getName());
            llay.addView(tv);
            ImageView iv = (ImageView) mContext.getLayoutInflater().inflate(
                    R.layout.lightdivider, null);
            llay.addView(iv);
            llay.addView(mTabHost);
            mListView.addHeaderView(llay);
            mListView.setHeaderDividersEnabled(false);
            // The long-click listener is attached only if the user is logged in when the header is
            // built.
            if (forumStatus.isLogin())
                mListView
                        .setOnItemLongClickListener(new topicListLongClickListener());
            mListView.setOnItemClickListener(this);
        }else{
            tv.setText(getTotalTopicNum() + " "
                    + mContext.getString(R.string.forumnavigateactivity_string_total_2)
                    + " @ " + mForum.getName());
            
        }
        // Setting the adapter again makes the list rebuild its rows from the current lists.
        mListView.setAdapter(this);
        // The list scrolls to the first row of the page just loaded, after the header and the
        // child forums. For example, mStart 20, 10 per page and 3 child forums select row 14.
        if (set_sel)
            mListView.setSelection(mListView.getHeaderViewsCount()
                    + (mChildForums != null ? mChildForums.size() : 0)
                    + mStart - mCountPerpage);

        // Restores the shown tab. The flags are already set, so any call this sets off in
        // topicTabChange finds nothing to switch.
        if (isSticky) {
           mTabHost.setCurrentTab(stickTabId);
        } else if (isAnn) {
            mTabHost.setCurrentTab(annTabId);
        } 
	}

	private TabHost mTabHost;

	/**
	 * Adds three tabs with the same dummy content, since the list below shows the rows. Below SDK
	 * 4 the indicator is plain text; from SDK 4 on it is the view built by prepareTabView.
	 */
	public void CreateTopicTabHost() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		mTabHost = (TabHost) inflater.inflate(R.layout.tabs1, null);
		mTabHost.setup();
		// Build.VERSION.SDK is a string, so it is parsed to an int.
		int sdk = new Integer(Build.VERSION.SDK).intValue();
		if (sdk < 4) {
			mTabHost.getTabWidget().setLayoutParams(
					new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.WRAP_CONTENT));
			mTabHost.getTabWidget().setBackgroundColor(Color.BLACK);
		}
		TabHost.TabSpec specTab1 = mTabHost.newTabSpec("tab1");
		View tabView1 = prepareTabView(mContext.getResources().getString(R.string.topic_radio_common));
		if (sdk < 4) {
			specTab1.setIndicator(mContext.getResources().getString(R.string.topic_radio_common));
		}else
			TabsUtil4.setTabIndicator(specTab1,tabView1);
		specTab1.setContent(R.id.dummycontent);
		mTabHost.addTab(specTab1);
		TabHost.TabSpec specTab2 = mTabHost.newTabSpec("tab2");
		View tabView2 = prepareTabView(mContext.getResources().getString(R.string.topic_radio_sticky));

		if (sdk < 4) {
			specTab2.setIndicator(mContext.getResources().getString(R.string.topic_radio_sticky));
		}else
			TabsUtil4.setTabIndicator(specTab2,tabView2);
		
		specTab2.setContent(R.id.dummycontent);
		mTabHost.addTab(specTab2);
		TabHost.TabSpec specTab3 = mTabHost.newTabSpec("tab3");
		View tabView3 = prepareTabView(mContext.getResources().getString(R.string.topic_radio_ann));

		if (sdk < 4) {
			specTab3.setIndicator(mContext.getResources().getString(R.string.topic_radio_ann));
		}else
			TabsUtil4.setTabIndicator(specTab3,tabView3);
		
		specTab3.setContent(R.id.dummycontent);
		mTabHost.addTab(specTab3);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {

				topicTabChange(mTabHost.getCurrentTab());
			}
		});
	}

	public void startNewTopic() {
		if (hasPrefix()) {
			// Removing the dialog first makes the activity build it again, so it shows the current
			// prefixes.
			mContext.removeDialog(13);
			mContext.showDialog(13);
		} else {
			Intent newIntent = new Intent(mContext, CreateTopicActivity.class);
			newIntent.setAction(Intent.ACTION_PICK);
			newIntent.putExtra("forumid", mForum.getId());
			newIntent.putExtra("canUpload", canUpload());
			// Request code 1, the same one the prefix dialog uses.
			mContext.startActivityForResult(newIntent, 1);
		}
	}

	public boolean requiredPrefix() {
		return requiredPrefix;
	}

	public boolean hasPrefix() {
		return mPrefixes.size() > 0;
	}

	public Dialog getPrefixDialog() {
		ArrayList array = mPrefixes;
		// When a prefix is optional, a "no prefix" entry takes index 0 and shifts the real
		// prefixes up by one. For example, 2 optional prefixes give 3 items: "no prefix" at 0 and
		// the prefixes at 1 and 2.
		int plus = requiredPrefix() ? 0 : 1;
		final String[] dialog_items = new String[array.size() + plus];
		final String[] prefix_ids = new String[array.size() + plus];
		if (!requiredPrefix()) {
			dialog_items[0] = mContext.getString(R.string.no_prefix);
			prefix_ids[0] = mContext.getString(R.string.no_prefix);
		}
		for (int i = plus; i < array.size() + plus; i++) {
			HashMap h = (HashMap) array.get(i - plus);
			String nameStr;
			try {
				// Display names arrive as bytes and are decoded as UTF-8, falling back to the
				// platform charset.
				nameStr = new String(((byte[]) h.get("prefix_display_name")),
						"UTF-8");
			} catch (UnsupportedEncodingException e) {
				nameStr = new String(
						((byte[]) h.get("prefix_display_name")));
			}
			dialog_items[i] = nameStr;
			prefix_ids[i] = (String) h.get("prefix_id");
		}
		return new AlertDialog.Builder(mContext).setTitle(
				mContext.getString(R.string.string_prefixes))
				.setItems(dialog_items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent ii = new Intent(mContext,
								CreateTopicActivity.class);
						ii.setAction(Intent.ACTION_PICK);
						ii.putExtra("forumid", mForum.getId());
						ii.putExtra("prefix_names", dialog_items);
						ii.putExtra("prefix_values", prefix_ids);
						// The position is left out only when a prefix is required and the first
						// entry was picked; every other choice, including "no prefix" at index 0,
						// sends it.
						if (!(requiredPrefix() && which == 0))
							ii.putExtra("prefix_position", which);
						ii.putExtra("canUpload", canUpload());
						mContext.startActivityForResult(ii, 1);
					}
				}).create();
	}

	public boolean isFootNeeded() {
		// For example, with mStart 10 and 25 topics this returns true; in sticky or announcement
		// mode it is always false.
		return isSticky || isAnn ? false : (mStart < total_topic_num);
	}

	@Override
	public void refresh() {
		this.setOpCancel(false);
		mStart = 0;
		if (isSticky) {
			if (stickyDatas != null)
				stickyDatas.clear();
			viewStickyTopics();
		} else if (isAnn) {
			if (annDatas != null)
				annDatas.clear();
			viewAnnTopics();
		} else {
			mDatas.clear();
			getTopic();
		}
	}

	public int getTabId() {
		return mTabHost.getCurrentTab();
	}

	/**
	 * Position is adjusted for the header as in onItemClick and left in mLongclickItemPosition for
	 * the dialog. Topic rows show dialog 5 and forum rows show dialog 12 when logged in. Returning
	 * true takes the click even when no dialog is shown.
	 */
	class topicListLongClickListener implements AdapterView.OnItemLongClickListener {
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			mLongclickItemPosition = position
					- mListView.getHeaderViewsCount();
			if (mLongclickItemPosition < 0)
				return false;
			if (getItem(mLongclickItemPosition) instanceof Topic) {
				mContext.removeDialog(5);
				mContext.showDialog(5);
			} else if (forumStatus.isLogin()) {
				mContext.removeDialog(12);
				mContext.showDialog(12);
			}
			return true;
		}
	}

	public void cacheTopicData() {
		// Nothing is cached while the total is 0. The keys match those the constructor reads back.
		if (total_topic_num != 0) {
			HashMap maps = new HashMap();
			maps.put("total_topic_num", total_topic_num);
			maps.put("topics", mDatas);
			maps.put("start", mStart);
			maps.put("prefixes", mPrefixes);
			maps.put("requiredPrefix", requiredPrefix);
			Util.cacheData(cacheFile, maps);
		}
	}

	/**
	 * Sends mark_all_as_read and, without waiting for a reply, clears the new-post marks in the
	 * normal list only and in forumStatus, then redraws and shows a toast.
	 */
	@Override
	public void markForumRead() {
		this.tryTwice = false;
		ArrayList para = new ArrayList();
		para.add(mForum.getId());
		engine.call("mark_all_as_read", para);
		for (int i = 0; i < mDatas.size(); i++) {
			if (mDatas.get(i) instanceof Topic)
				((Topic) mDatas.get(i)).setNewPost(false);
		}
		forumStatus.cleanNewPost(mForum.getId());
		this.notifyDataSetChanged();
		Toast.makeText(
				baseContext,
				String.format(baseContext.getString(R.string.mark_subforum_message),
						mForum.getName()), Toast.LENGTH_LONG)
				.show();
	}
}
