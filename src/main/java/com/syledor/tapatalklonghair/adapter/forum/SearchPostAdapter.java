/*
 * Shows forum search results in two lists, one of topics and one of posts, which become the first
 * and second children of the view animator given as the container. One adapter serves both lists:
 * getCount and getItem read whichever child the animator shows. The constructor asks for topic
 * results at once, and post results are asked for the first time the post tab is picked while no
 * posts are held. Each reply reaches parseCallBack, which rebuilds the matching list behind a
 * blank entry at index 0 for the header row and shows that list if its tab is selected. curTab
 * holds the selected tab and decides how a click is handled.
 */
package com.syledor.tapatalklonghair.adapter.forum;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.bean.ForumStatus;
import com.syledor.tapatalklonghair.bean.Post;
import com.syledor.tapatalklonghair.bean.Topic;
import com.syledor.tapatalklonghair.util.TabsUtil3;
import com.syledor.tapatalklonghair.util.TabsUtil4;
import com.syledor.tapatalklonghair.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchPostAdapter extends ForumRootAdapter implements
		AdapterView.OnItemClickListener {

	/**
	 * Topic rows; index 0 holds an empty Topic so that list positions line up with a header row.
	 */
	private ArrayList<Topic> mDatas = new ArrayList<Topic>();// 存放数据的链表		
	private ArrayList<Post> postDatas = new ArrayList<Post>();
	public final static int topicTabId = 0;
	public final static int postTabId = 1;
	/**
	 * Starts on the topic tab because the constructor requests topics first.
	 */
	public int curTab = topicTabId;
	private ListView topicList=null;
	private ListView postList=null;
	private String searchQuery;
	private TabHost mTabHost;
	LinearLayout lay;
	Activity mContext;
	LinearLayout ll;
	LinearLayout postHeader;
	TextView tv;
	ViewAnimator mSwitcher;

	/**
	 * container must be a ViewAnimator or the cast fails; mSwitcher is set before initialView adds
	 * the two lists to it, and searchQuery before the first request uses it.
	 */
	public SearchPostAdapter(Activity c, String u, String query,
			ViewGroup container) {
		super(c, u);
		mSwitcher = (ViewAnimator) container;
		initialView();
		bmLoader = new Util.BitMapLoader();
		mContext = c;
		searchQuery = query;
		getSearchTopic();
	}

	/**
	 * Row 0 is the header holding the tabs and title, so it cannot be clicked or selected.
	 */
	@Override
	public boolean isEnabled(int thePosition) {
		if (thePosition == 0)
			return false;
		else
			return true;
	}

	public void cancel(boolean isCancel) {
		isOpCancel = isCancel;
	}

	/**
	 * Sends the query as UTF-8 bytes, or in the platform charset if UTF-8 is unavailable, followed
	 * by 0 and cpp; the reply is handled in parseCallBack under "search_post".
	 */
	private void getSearchPost() {
		ArrayList para = new ArrayList();
		byte[] searchByte;
		try {
			searchByte = searchQuery.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			searchByte = searchQuery.getBytes();
		}
		para.add(searchByte);
		para.add(0);
		int cpp = 20;
		para.add(cpp);
		engine.call("search_post", para);
	}

	/**
	 * Same request as getSearchPost but under "search_topic"; its reply fills mDatas.
	 */
	private void getSearchTopic() {
		ArrayList para = new ArrayList();
		byte[] searchByte;
		try {
			searchByte = searchQuery.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			searchByte = searchQuery.getBytes();
		}
		para.add(searchByte);
		para.add(0);
		int cpp = 20;
		para.add(cpp);
		engine.call("search_topic", para);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public int getViewTypeCount() {

		return 2;
	}

	/**
	 * The header gets its own view type so a recycled topic or post row is never handed to it.
	 */
	@Override
	public int getItemViewType(int position) {

		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The tab host, title and header layouts are built once on first use, then reused.
		if (position == 0) {
			if (mTabHost == null) {
				CreateTabHost();
			}
			if (tv == null) {
				tv = (TextView) LayoutInflater.from(mContext).inflate(
						R.layout.lightsectiontitle, null);
				if (!forumStatus.isLightTheme()) {
					tv.setBackgroundColor(Color.BLACK);
					tv.setTextColor(Color.WHITE);
				}
			}
			if (ll == null) {
				ll = new LinearLayout(mContext);
				ll.setOrientation(LinearLayout.VERTICAL);
				postHeader = new LinearLayout(mContext);
				postHeader.setOrientation(LinearLayout.VERTICAL);
			}
			// Each list has its own header row, as a view can stand in one list only; the tab host
			// and the title move into the header of the list shown.
			LinearLayout header = mSwitcher.getDisplayedChild() == 1 ? postHeader : ll;
			// A view can have one parent, so the tab host and title are moved when the other list
			// is shown: for example, after switching to posts the tab host's parent is ll, ll is
			// cleared and both views go into postHeader.
			if (mTabHost.getParent() != header) {
				if (mTabHost.getParent() != null)
					((ViewGroup) mTabHost.getParent()).removeAllViews();
				header.addView(mTabHost);
				header.addView(tv);
			}
			if (mTabHost.getCurrentTab() == postTabId)
				tv.setText(baseContext.getString(R.string.forumnavigateactivity_string_SEARCHRESULT)
						+ " \"" + searchQuery + "\"");
			else if (mTabHost.getCurrentTab() == topicTabId)
				tv.setText(baseContext.getString(R.string.forumnavigateactivity_string_SEARCHRESULT)
						+ " \"" + searchQuery + "\"");
			return header;
		} else if (getItem(position) instanceof Topic) {
			Topic tmpEntry = (Topic) getItem(position);
			return tmpEntry.getTopicView(convertView, parent, forumStatus,
					mContext, this,true);
		} else {
			Post tmpEntry = (Post) getItem(position);
			return tmpEntry.getPostView(convertView, parent, forumStatus,
					mContext, this, true);
		}

	}

	class topicListLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			mLongclickItemPosition = arg2;
			// Removing dialog 5 before showing it makes the activity build it again for the newly
			// stored position.
			mContext.removeDialog(5);
			mContext.showDialog(5);
			return true;
		}

	}

	private static class ViewHolder {
		TextView text;
	}

	@Override
	public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
		// Row 0 is disabled, so pos here always points at a real Topic or Post.
		if (curTab == topicTabId) {
			Topic tmpEntry = (Topic) getItem(pos);
			tmpEntry.openThread(mContext, false, forumStatus);
		} else {
			Post tmpEntry = (Post) getItem(pos);
			tmpEntry.openThread(mContext);

		}

	}

	@Override
	void parseCallBack(List result) {
		// result.get(0) names the method that replied, and result.get(1) holds its map.
		bmLoader.clearDatas();
		String methodName = result.get(0).toString();
		try {
			if (methodName.equals("search_topic")) {
				try {
					HashMap resultMap = (HashMap) result.get(1);
					Object[] datas = (Object[]) resultMap.get("topics");
					// If the reply has no "topics" array, the earlier list is kept unchanged.
					if (datas != null) {
						mDatas.clear();
						mDatas.add(new Topic());
						for (int i = 0; i < datas.length; i++) {
							HashMap data = (HashMap) datas[i];
							Topic tmpEntry = Topic.createTopicBean(data, bmLoader);
							mDatas.add(tmpEntry);
						}
					}
					// The shared pending search query is cleared once any reply has been handled. A
					// reply for a tab no longer selected waits in its list until that tab is shown.
					ForumStatus.searchQuery= null;
					if (curTab == topicTabId)
						updateTopic();
				} catch (Exception e) {

					// Any failure while reading the reply goes to the status view with the
					// exception message.
					Map data = new HashMap();
					data.put("errormessage", e.getMessage());
					mStatus.updateUI(3, data);
				}

			} else if (methodName.equals("search_post")) {
				try {
					HashMap resultMap = (HashMap) result.get(1);
					Object[] datas = (Object[]) resultMap.get("posts");
					if (datas != null) {
						postDatas.clear();
						postDatas.add(new Post());
						for (int i = 0; i < datas.length; i++) {
							HashMap data = (HashMap) datas[i];
							Post tmpEntry = Post.createPostBean(data, bmLoader);
							postDatas.add(tmpEntry);
						}
					}
					ForumStatus.searchQuery= null;
					if (curTab == postTabId)
						updatePost();
				} catch (Exception e) {

					Map data = new HashMap();
					data.put("errormessage", e.getMessage());
					mStatus.updateUI(3, data);
				}

			}
		} catch (Exception e) {

			String errorText = (String) result.get(1);
			Toast.makeText(baseContext, errorText, Toast.LENGTH_LONG).show();
		}
		// Runs after every reply, whichever branch handled it.
		downLoadIconsTopic();

	}

	/**
	 * Tabs are added topic first, then post, so tab indexes match topicTabId (0) and postTabId
	 * (1). On SDK levels below 4, the widget is set to full width with a black background and
	 * plain text indicators are used. Both tabs share one dummy content view, because the results
	 * are shown by the animator instead.
	 */
	public void CreateTabHost() {
		mTabHost = (TabHost) LayoutInflater.from(mContext).inflate(
				R.layout.tabs1, null);
		mTabHost.setup();
		int sdk = new Integer(Build.VERSION.SDK).intValue();
		if (sdk < 4) {
			mTabHost.getTabWidget().setLayoutParams(
					new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.WRAP_CONTENT));
			mTabHost.getTabWidget().setBackgroundColor(Color.BLACK);
		}
		TabHost.TabSpec spec = mTabHost.newTabSpec("tab1");
		View v = prepareTabView(mContext.getResources().getString(R.string.ModerationActivity_item_thread));
		if (sdk < 4) {
			TabsUtil3.setTabIndicator(spec, mContext.getText(
					R.string.ModerationActivity_item_thread).toString(), null);
		} else {
			TabsUtil4.setTabIndicator(spec, v);
		}

		spec.setContent(R.id.dummycontent);
		mTabHost.addTab(spec);
		spec = mTabHost.newTabSpec("tab2");
		if (sdk < 4) {
			spec.setIndicator(mContext.getResources().getString(R.string.ModerationActivity_item_post));
		} else {
			v = prepareTabView(mContext.getResources().getString(R.string.ModerationActivity_item_post));
			TabsUtil4.setTabIndicator(spec, v);
		}
		spec.setContent(R.id.dummycontent);
		mTabHost.addTab(spec);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String arg0) {
				searchTabChange(mTabHost.getCurrentTab());

			}

		});
	}

	/**
	 * Picking the tab that is already current does nothing. An empty list means no reply has
	 * filled it yet, so the progress view is shown and a request is sent; otherwise the held list
	 * is shown at once.
	 */
	public void searchTabChange(int index) {
		if (index == topicTabId && curTab != topicTabId) {
			curTab = topicTabId;
			if (mDatas == null || mDatas.size() == 0) {
				mStatus.showProgress();
				getSearchTopic();
			} else {
				updateTopic();
			}
		} else if (index == postTabId && curTab != postTabId) {
			curTab = postTabId;
			if (postDatas == null || postDatas.size() == 0) {
				mStatus.showProgress();
				getSearchPost();

			} else {
				updatePost();
			}

		}

	}

	@Override
	public void refresh() {

	}

	/**
	 * The topic list must be child 0 and the post list child 1, because getCount, getItem,
	 * updateTopic, updatePost and the header choice in getView all rely on that order.
	 */
	public void initialView() {		
		topicList = new ListView(baseContext);		
		postList = new ListView(baseContext);
		mSwitcher.addView(topicList);
		mSwitcher.addView(postList);
	}

	private void updateTopic() {
		try {
			// The child is switched before setAdapter, so the list counts and reads topic rows and
			// not post rows.
			mSwitcher.setDisplayedChild(0);
			topicList.setAdapter(this);
			// The topic list gets long-click actions only when the user is logged in.
			if (forumStatus.isLogin()){
				topicList.setOnItemLongClickListener(new topicListLongClickListener());
			}	
			topicList.setOnItemClickListener(this);
			mStatus.closeProgress();			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updatePost() {
		try {
			mSwitcher.setDisplayedChild(1);
			postList.setAdapter(this);
			// Unlike the topic list, the post list gets long-click actions whether or not the user
			// is logged in.
			postList.setOnItemLongClickListener(new topicListLongClickListener());
			postList.setOnItemClickListener(this);
			mStatus.closeProgress();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public int getCount() {
		// Counts follow the displayed child, not curTab.
		if (mSwitcher.getDisplayedChild() == 0) {			
			return mDatas.size();
		} else if (mSwitcher.getDisplayedChild() == 1) {			
			return postDatas.size();
		} else
			return 0;

	}
	@Override
	public Object getItem(int position) {
		if (mSwitcher.getDisplayedChild() == 0) {			
			return mDatas.get(position);
		} else if (mSwitcher.getDisplayedChild() == 1) {			
			return postDatas.get(position);
		} else
			return 0;	
	}	
}
