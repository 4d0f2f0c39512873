/*
 * Loads a forum's board list, either from a disk cache that is used only when logged in or from a
 * "get_forum" request whose reply comes back through parseCallBack, and shows it in a ListView.
 * formatResponseData turns the raw maps into Forum beans, keeping two lists: mDatas, a filtered
 * list, and flattenForumList, sorted by name. It then rebuilds the list view inside the container,
 * with a two-tab header that switches the adapter between those lists. Forum icons are queued
 * during formatting and fetched on a background thread that asks for UI updates as they arrive. In
 * onlyRefresh mode a reply only updates the new-post marks.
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
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.activity.forum.TabForumActivity;
import com.syledor.tapatalklonghair.bean.BaseBean;
import com.syledor.tapatalklonghair.bean.Forum;
import com.syledor.tapatalklonghair.util.TabsUtil4;
import com.syledor.tapatalklonghair.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ForumAdapter extends ForumRootAdapter implements  AdapterView.OnItemClickListener

  {

	/**
	 * Tab indexes compared against the TabHost's current tab, so CreateTabHost must add the tabs
	 * in this order: hierarchical first, then flatten.
	 */
	public static final int hierarchical = 0;
	public static final int flatten = 1;
	/**
	 * Chooses the list that getCount, getItem and onItemClick read: false means mDatas, true means
	 * flattenForumList.
	 */
	private Boolean is_flatten = false;
	private Activity mContext;

	/**
	 * Holds only the entries that have no URL or have child forums, as filtered in
	 * formatResponseData.
	 */
	private ArrayList<Forum> mDatas = new ArrayList<Forum>();
	/**
	 * Filled by Forum.createForumBean, which receives this list, and sorted by name after each
	 * format.
	 */
	private ArrayList<Forum> flattenForumList = new ArrayList<Forum>();
	
	private Object[] getForumCacheData;
	private Boolean guest_okay = true;
	/**
	 * Section title showing the forum name, used as a list header only when not logged in.
	 */
	TextView tv ;
	public String getCacheFile(){
		return cacheFile;
	}
	/**
	 * When true, parseCallBack only records new-post flags and leaves the lists and views
	 * untouched.
	 */
	private boolean onlyRefresh = false;
	public boolean isForumGuestOk()
	{
		return guest_okay.booleanValue();

	}
	/**
	 * The cache paths come from the forum's cache path; for example "abc" gives
	 * "longterm/abc/getForum.cache", with icons under "longterm/abc/getForum.cache_pic".
	 */
	public ForumAdapter(Activity context,String fsString){
		super(context, fsString);
		mContext = context;
		cacheFile = "longterm/" + forumStatus.getCachePath() + "/getForum.cache";
		cacheFileIcon = cacheFile + "_pic";
		tv = (TextView) LayoutInflater.from(mContext).inflate(
                R.layout.sectiontitle, null);
		tv.setText(forumStatus.getforumName());


	}

	/**
	 * Same as the other constructor, but also sets the ViewGroup that formatResponseData clears
	 * and refills with a new list view.
	 */
	public ForumAdapter(Activity context,String fsString, ViewGroup ll){
        super(context, fsString);
        mContext = context;
        container = ll;
        cacheFile = "longterm/" + forumStatus.getCachePath() + "/getForum.cache";
        cacheFileIcon = cacheFile + "_pic";
        tv = (TextView) LayoutInflater.from(mContext).inflate(
                R.layout.sectiontitle, null);
        tv.setText(forumStatus.getforumName());
    }

	@SuppressWarnings("unchecked")
	@Override
	public void parseCallBack(List returnValue) {
		if (returnValue.get(0).toString().equals("get_forum"))
		    {
			Object[] temp = (Object[])returnValue.get(1);
			if (forumStatus.isLogin()) {
				Util.cacheData(cacheFile, temp);
			}

            if (!onlyRefresh) {

                formatResponseData(temp);
                // createForumBean appends in reply order, so the by-name order has to be restored
                // after every format.
                Collections.sort(flattenForumList, comp);
                downLoadIcons();
            }else{
                // A refresh walks each top-level map and its children recursively, only to collect
                // new-post flags.
                for (int i = 0; i < temp.length; i++) {
                    HashMap<String, Object> map = (HashMap<String, Object>) temp[i];
                    getNewPostStatus(map);
                }
            }

		    }

	}
	
	/**
	 * Sends the request with no parameters; the result comes back through parseCallBack.
	 */
	public void getForum()
	{
		this.tryTwice = false;
		ArrayList params = new ArrayList();
		engine.call("get_forum", params);
	}
    /**
     * Makes sure the icon cache folder exists, then formats cached data if it exists and the user
     * is logged in; otherwise it asks the server.
     */
    public void updateForum(){
    	Util.createCacheDir(cacheFileIcon);
        if (Util.checkCacheData(cacheFile) && forumStatus.isLogin()) {
                getForumCacheData = (Object[]) Util.getCacheData(cacheFile);
                formatResponseData(getForumCacheData);
                Collections.sort(flattenForumList, comp);
                downLoadIcons();
        } else {
            // no cache or not logged in, so fetch from the server
            getForum();
        }
    	
    	
    }
    /**
     * Does nothing unless formatting queued icons. The thread waits on the loader and requests UI
     * update 14 after each wait and once more at the end, so rows redraw as icons land. When
     * logged in, it then saves each forum's local icon under the name taken from its logo URL. A
     * failing item is printed and skipped.
     */
    public void downLoadIcons(){
        if (bmLoader.getCount() > 0) {
            bmLoader.startDownload();
            new Thread() {
                public void run() { // I am the working thread
                    while (true) {
                        if (bmLoader.isDownloadFinished()) {
                            break;
                        }
                        bmLoader.waitForDownload();
                        mStatus.updateUI(14, null);
                    }
                    mStatus.updateUI(14, null);
                    if (bmLoader.isDownloadFinished()&&forumStatus.isLogin()) {
                        ArrayList<BaseBean> datas = bmLoader
                                .getDatas();
                        for (int i = 0; i < datas.size(); i++) {
                            try {
                                Forum forum = (Forum) datas.get(i);
                                Util.cachePic(getLogoNameFromUrl(forum.getLogoURL()),forum.getLocalIconUri());
                            } catch (Exception e) {
                                System.err.println(e.toString());
                            }
                        }
                    }
                }
            }.start();
        }
    }
   /**
    * A new loader is made on each call, so only icons queued for this set get downloaded. A forum
    * with a URL and no child forums stays out of mDatas.
    */
   public void formatResponseData(Object[] temp) {
	   mDatas.clear();
	    flattenForumList.clear();
	    bmLoader = new Util.BitMapLoader();
        for (int i = 0; i < temp.length; i++) {
            HashMap<String, Object> map = (HashMap<String, Object>) temp[i];
            Forum forum = Forum.createForumBean(map, forumStatus, mContext,
                    bmLoader, cacheFileIcon, flattenForumList);
            if (forum.getUrl() == null
                    || forum.getUrl().length() <= 0
                    || (forum.getChildForums() != null && forum
                            .getChildForums().size() != 0))
                mDatas.add(forum);
        }
        
        // The rebuild is skipped if the operation was cancelled; otherwise the activity's forum
        // stack is cleared and the container gets a freshly inflated list view.
        if(!isOpCancel()){
        	if (mListView == null) mListView = (ListView) mContext.getLayoutInflater()
    		.inflate(R.layout.forummainview, null);
    		
        	try{
        		((TabForumActivity)mContext).forumStack.clear(); 
        		container.removeAllViews();
            	mListView = null;
            	this.mListView = (ListView) mContext.getLayoutInflater()
        		.inflate(R.layout.forummainview, null);
        		container.addView(mListView);
            	this.mListView.setOnItemClickListener(this);

            	if (forumStatus.isLogin()) {
    				mListView.setOnItemLongClickListener(new forumListLongClickListener());
    			}

                // Headers are added before setAdapter, as ListView requires on older platform
                // versions. The guest title comes first and the tab host second, so the header
                // count is 1 or 2.
                CreateTabHost();
                if (!forumStatus.isLogin()) {
                		mListView.addHeaderView(tv);
                	}
                mListView.setHeaderDividersEnabled(false);
                mListView.addHeaderView(mTabHost);
                mListView.setAdapter(this);

            	mStatus.closeProgress();
        		
            	((TopicInterface)mContext).setTabAdapter(this);
        		} catch (Exception e) {             
                    e.printStackTrace();   
                } 
        }
	}
	
	public long getItemId(int position) {
		return position;
	}

	public int getCount() {
		
		if (!is_flatten) {
			return mDatas.size();
		}
		else {
			return flattenForumList.size();
		}
	}
	
	public Object getItem(int position) {
		if (!is_flatten) {
			return mDatas.get(position);
		}
		else {
			return flattenForumList.get(position);
		}
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		return Forum.getForumView((Forum) getItem(position), convertView,
				parent, forumStatus, mContext);
	}

	public void clearAll() {
		mDatas.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Redraws only when the mode really changes; tab ids other than 0 and 1 are ignored.
	 */
	public void tabChange(final int tabId) {
		if (tabId == hierarchical && is_flatten) {
			is_flatten = false;
			notifyDataSetChanged();
		} else if (tabId == flatten && !is_flatten) {
			is_flatten = true;
			notifyDataSetChanged();
		}
		
	}
	/**
	 * String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
	 */
	private class Mycomparator implements Comparator<Forum>{

		public int compare(Forum o1, Forum o2) {

			return o1.getName().compareTo(o2.getName());
		}
		
	}
	Comparator<Forum> comp = new Mycomparator();
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position counts header rows; for example, with two headers, position 2 maps to index
		// 0.
		int index = position - mListView.getHeaderViewsCount();
		// a click on a header view has no forum behind it
		if (index < 0) {
			return;
		}
		Forum forum = (Forum) getItem(index);
		forumItemClicked(forum, false);
	}
	class forumListLongClickListener implements AdapterView.OnItemLongClickListener {

		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			// The index is stored for the dialog to use. Removing dialog 12 before showing it
			// makes the activity build it again instead of reusing the old one. The event is
			// always consumed.
			mLongclickItemPosition = position -  mListView.getHeaderViewsCount();
			if (forumStatus.isLogin()) {
				mContext.removeDialog(12);
				mContext.showDialog(12);
			}
			return true;
		}

	}


	/**
	 * Only maps that have a forum_name are looked at; a true new_post marks that forum_id, and the
	 * "child" array is walked the same way at any depth.
	 */
	private void getNewPostStatus(HashMap<String, Object> map) {

		if (map != null && map.get("forum_name") != null) {
			if(map.containsKey("new_post"))
			if ((Boolean) map.get("new_post")) {
				forumStatus.addNewPostForForum((String)map.get("forum_id"));
				
			}
			Object[] o = (Object[]) map.get("child");
			if (o != null && o.length > 0) {
				for (int i = 0; i < o.length; i++) {
					HashMap<String, Object> tempmap = (HashMap<String, Object>) o[i];
					getNewPostStatus(tempmap);
					
				}
			}
		}
	}
	
	private TabHost mTabHost;

	public void CreateTabHost(){
	    // A new TabHost is inflated on each rebuild, and setup() must run before addTab because
	    // this host is not inside a TabActivity.
	    mTabHost=(TabHost)LayoutInflater.from(mContext).inflate(R.layout.tabs1, null);
        mTabHost.setup(); 
        int sdk = new Integer(Build.VERSION.SDK); 
        // Below API level 4, the tab widget is made full width with a black background and the
        // tabs use plain text indicators; newer levels use custom views through TabsUtil4.
        if(sdk < 4) {
        	mTabHost.getTabWidget().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT));
			mTabHost.getTabWidget().setBackgroundColor(Color.BLACK);
		}
        
        TabHost.TabSpec spectab1 = mTabHost.newTabSpec("tab1");
        
        View tabview1 = prepareTabView(mContext.getResources().getString(
                R.string.forum_radio_by_category));
        if(sdk < 4) {
          spectab1.setIndicator(mContext.getResources().getString(
                  R.string.forum_radio_by_category));
        }else {
          TabsUtil4.setTabIndicator(spectab1,tabview1);
        }
        // Both tabs point to the same dummy content, because the list itself shows the data.
        spectab1.setContent(R.id.dummycontent);
        mTabHost.addTab(spectab1); 
        TabHost.TabSpec spectab2 = mTabHost.newTabSpec("tab2");
        
        View tabview2 = prepareTabView(mContext.getResources().getString(
                 R.string.forum_radio_by_name));
        if(sdk < 4) {
            spectab2.setIndicator(mContext.getResources().getString(
                    R.string.forum_radio_by_name));
        }else {
            TabsUtil4.setTabIndicator(spectab2,tabview2);
        }
        spectab2.setContent(R.id.dummycontent);
        mTabHost.addTab(spectab2);
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabId) {
                tabChange( mTabHost.getCurrentTab());
            }
        });

	}

    public void setOnlyRefresh(boolean flag) {
        onlyRefresh = flag;
    }

    public boolean isOnlyRefresh() {
        return onlyRefresh;
    }
    public void refresh(){}
    /**
     * Clears the local new-post marks and redraws right away, without waiting for the server's
     * reply.
     */
    public void markForumRead(){
        ArrayList param0 = new ArrayList();
        this.tryTwice = false;
        engine.call("mark_all_as_read", param0);
        forumStatus.cleanNewPost();
        this.notifyDataSetChanged();
    }
  }
