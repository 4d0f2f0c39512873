/*
 * Lists the child forums of one forum that have no url of their own, below a title row showing
 * that forum's name. The constructor builds the list, sets or queues each forum's logo, and puts a
 * ListView into the container. A click opens the forum, and when the user is logged in a long
 * click opens dialog 12. parseCallBack and refresh do nothing, so after construction the list
 * changes only through clearAll.
 */
package com.syledor.tapatalklonghair.adapter.forum;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.bean.Forum;
import com.syledor.tapatalklonghair.util.Util;

import java.util.ArrayList;
import java.util.List;

public class SubOnlyForumAdapter extends ForumRootAdapter implements
		AdapterView.OnItemClickListener {

	private ArrayList<Forum> mDatas = new ArrayList<Forum>();
	Activity mContext;
	public SubOnlyForumAdapter(Activity c, String u, Forum f, ViewGroup p) {
		super(c, u);
		mForum = f;
		container = p;
		mContext = c;
		mDatas=new ArrayList<Forum>();
		// Empty Forum at index 0 stands for the title row, so list positions match row positions.
		mDatas.add(new Forum());
		this.bmLoader= new Util.BitMapLoader();
		for(int i=0;i<f.getChildForums().size();i++){
			Forum forum=(Forum) f.getChildForums().get(i);
			String url = forum.getUrl();
			// only child forums without their own url are listed
			boolean isNewForum = url == null || url.length() <= 0;
			if (isNewForum) {
				mDatas.add(forum);
				String imageurl = forum.getLogoURL();
				// A logo already in the cache is loaded straight away if the forum has no icon
				// yet; otherwise it is queued on bmLoader to be downloaded.
				if ( imageurl != null && imageurl.length() > 0) {
					String fileName= this.getLogoNameFromUrl(forum.getLogoURL());
					boolean isDownloaded = Util.checkCacheData(fileName);
					if (isDownloaded) {
						if (forum.getIcon() == null) {							
							forum.setIcon(Util.getForumScaledIcon(forum.getLogoURL(), mContext,cacheFileIcon));
							forum.setLocalIconUri(getLogoNameFromUrl(forum.getLogoURL()));
						}
					} else if (forum.getLogoURL() != null && forum.getLogoURL().length() != 0) {
						bmLoader.addElement(forum, forum.getLogoURL());
					}
				}
				
			}
			
		}
		// The container is emptied first, so the forum list is the only view it holds.
		container.removeAllViews();
		if (mListView == null) {
			mListView = (ListView) mContext.getLayoutInflater().inflate(
					R.layout.forummainview, null);
			container.addView(mListView);
			mListView.setAdapter(this);
			mListView.setOnItemClickListener(this);
			// The long-click listener is attached only when logged in, and it checks the login
			// again before showing the dialog.
			if(forumStatus.isLogin()){
				mListView.setOnItemLongClickListener(new forumListLongClickListener());
			}			
		}		
	}
	
	@Override
	public void refresh() {
		
	}
	

	@Override
	public boolean isEnabled(int thePosition) {
		if (thePosition == 0)
			return false;
		else
			return true;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public int getViewTypeCount() {

		return 2;
	}

	@Override
	public int getItemViewType(int position) {

		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The title row is inflated anew on each call and is never recycled.
		if (position == 0) {
			TextView tv = (TextView) LayoutInflater.from(mContext).inflate(
					R.layout.sectiontitle, null);
			tv.setText(mForum.getName());
			return tv;
		} else {
			return Forum.getForumView((Forum) getItem(position), convertView, parent,
					forumStatus, mContext);
		}
		
	}

	/**
	 * This also removes the title placeholder, so getCount becomes 0 and no title row is shown.
	 */
	public void clearAll() {
		mDatas.clear();
		notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
		// Row 0 is disabled, so pos here always points at a real child forum.
		Forum tmpEntry = (Forum) getItem(pos);
		forumItemClicked(tmpEntry,false);
	}

	@Override
	void parseCallBack(List result) {

	}	
	class forumListLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			mLongclickItemPosition = arg2;
			
			if(forumStatus.isLogin()){
				mContext.removeDialog(12);
				mContext.showDialog(12);
			}	
			
			return true;
		}

	}
	@Override
	public int getCount() {
		
		return mDatas.size();
	}
	@Override
	public Object getItem(int position) {
		
		return mDatas.get(position);
	}
}
