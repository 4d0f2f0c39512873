/*
 * Backs the post list of a thread screen: it asks the forum engine for one page of posts, or for
 * the page holding a given post or the first unread one, receives the reply in parseCallBack and
 * rebuilds its rows from it. Rows sit in mDatas as an empty header placeholder, one map per post,
 * and an optional footer placeholder. postDatas holds the built post views under the same 1-based
 * positions, so getView can read both by list position. Each page that arrives is stored under its
 * page number in dataCache and written to a cache file, and getThreadByPage shows a cached page
 * without a new request. The page request methods set tempPage before calling the engine, and
 * parseCallBack files the reply under it; the adapter also builds the quick action menu, the page
 * bar and the ad footer, and turns moderation and subscription results into UI updates.
 */
package com.syledor.tapatalklonghair.adapter.forum;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.gif.GifView;
import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.activity.Tapatalkpro;
import com.syledor.tapatalklonghair.activity.forum.DisplayUserInfoActivity;
import com.syledor.tapatalklonghair.activity.forum.FullScreenPictureActivity;
import com.syledor.tapatalklonghair.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalklonghair.activity.forum.ThreadActivity;
import com.syledor.tapatalklonghair.bean.Ad;
import com.syledor.tapatalklonghair.bean.BaseBean;
import com.syledor.tapatalklonghair.bean.PostData;
import com.syledor.tapatalklonghair.util.Util;
import com.syledor.tapatalklonghair.widget.quick_action.ActionItem;
import com.syledor.tapatalklonghair.widget.quick_action.QuickAction;

import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThreadAdapter extends ForumRootAdapter {
    private static final String tag = "TapThreadAdapter";

    /**
     * Rows in list order: index 0 is an empty map standing for the header, then one raw post map
     * per post, then an empty map for the footer when an ad or a page bar is shown. getCount,
     * getItemViewType and getView all depend on this layout.
     */
    private ArrayList<HashMap> mDatas = new ArrayList<HashMap>();

    private ThreadActivity mContext = null;

    /**
     * Total posts in the thread, counting the first post. It starts as replyCount + 1, and each
     * thread reply or cached page replaces it. Page counts and the footer decision are derived
     * from it.
     */
    public int total_post_num = 0;
    /**
     * The 1-based page now shown. It changes only once data has actually arrived or been read from
     * the cache, when it takes the value of tempPage.
     */
    private int mPage = 1;

    /**
     * first post index
     */
    private int mStart = 0;

    /**
     * The default is replaced in the constructor by the user's posts-per-page preference.
     */
    private int countPerPage = 10;

    private String mTopicid;

    /**
     * Shown to the activity. It is set from the server reply or the cache, and subscribeTopic and
     * unSubscribeTopic set it before the server answers.
     */
    public boolean issubscribe;

    private boolean isAnn = false;
    
    /**
     * Every MessageContentAdapter built in downLoadIcons gets this same loader, and whatever it
     * holds is downloaded in one batch once a page is built.
     */
    Util.BitMapLoader bmLoader = new Util.BitMapLoader();
    
    private String mPostId;
    
    /**
     * Offset inside the page of the post to scroll to after landing on a post or an unread one.
     * getJumpTo reports it only while should_jump is set, and getThreadByPage clears that flag.
     */
    public int jump_to = 0;
    private boolean should_jump = false;
    /**
     * cached thread data, keyed by page
     */
    private HashMap dataCache = new HashMap();
  
    /**
     * The header and footer rows are built once per page load and then reused. They are set back
     * to null whenever the rows are rebuilt, so the next getView builds them with the new page and
     * title.
     */
    LinearLayout headLay;
    LinearLayout footLay;
    LinearLayout adLay;
    
    private BaseAdapter mThis;
    
    /**
     * The entries are created once and get their listeners in createActionItems; showQuickAction
     * picks which of them go into each new menu.
     */
    ActionItem reply = new ActionItem();
    ActionItem quote = new ActionItem();
    ActionItem edit = new ActionItem();
    ActionItem more = new ActionItem();
    ActionItem modify = new ActionItem();
    ActionItem share = new ActionItem();
    QuickAction qa;
    
    /**
     * Permissions reported by the last thread reply. They default to true and keep their old value
     * when a reply leaves them out.
     */
    private boolean canReply = true;
    private boolean canUpload = true;
    
    protected int mCurPosition = -1;
    private String mTitle;
    
    private ArrayList<ImageView> iconViews = new ArrayList<ImageView>();

    /**
     * Describes one attachment: its name, content and MIME types, size in bytes, the views of its
     * row and two URIs.
     */
    public static class AttachmentInfo {
        public String name;
        public String contentType;
        public String mimeType;
        public long size = 0l;
        public ImageView iconView;
        public Button viewButton;
        public Button downloadButton;
        public Uri scanUri;
        public String localUri;
    }

    /**
     * Built post views keyed from 1 to the number of posts on the page, matching the list
     * positions in mDatas, so getView and getPost can look them up by position.
     */
    HashMap<Integer, PostData> postDatas = new HashMap<Integer, PostData>();
    public AttachmentInfo currentAttach;
    
    /**
     * The context is cast to ThreadActivity, so it must be one. Unless isNew is set, the saved
     * pages for this topic are read first. The first load is then chosen in this order: the page
     * holding postId, when the forum can go to a post and postId is not empty; the first unread
     * post, for announcements; the user's landing preference of first unread, last page or page 1,
     * when the forum can go to the first unread; otherwise the last page.
     */
    public ThreadAdapter(Activity context, String engineUrl, String topicID, int replyCount, boolean isNew, boolean isAnn, String postId)
    {
        super(context, engineUrl);
        this.mContext = (ThreadActivity) context;
        this.mThis = this;
        this.mTitle = this.mContext.mTopicTitle;
        this.isAnn = isAnn;
        // The cache file name is built from the engine URL with its http scheme and every slash
        // removed, followed by the topic id, so each forum and topic gets its own file.
        String cacheUrl = engineUrl.replace("http://", "").replaceAll("/", "");
        cacheFile = "session/" + cacheUrl + "/" + "getThread.cache." + topicID;
        // The first post counts as well, so a topic with 24 replies has 25 posts.
        this.total_post_num = replyCount + 1;
        this.mTopicid = topicID;
        this.mPostId = postId;
        this.countPerPage = TapPreferenceActivity.getPostPerPageChoice(mContext);
        // If the read fails, the empty map stays in place and the thread loads from the server
        // instead.
        if (!isNew) {
            try {
                dataCache = (HashMap) Util.getCacheData(cacheFile);
            } catch (Exception e) {
            }
        }
        // Cached pages live under the "data" key as a map from page number to posts array. That
        // map must exist before any page is filed or looked up.
        if (!dataCache.containsKey("data")) {
            dataCache.put("data", new HashMap());
        }
        createActionItems();
        if(forumStatus.isSupportGoPost() && postId != null && postId.length() > 0)
        {
            this.getThreadGoPost();
        }else if (isAnn) {
            this.getThreadGoUnread();
        } else if(forumStatus.isSupportGoUnread()){
            if(TapPreferenceActivity.getLandBehavior(mContext).equalsIgnoreCase(mContext.getString(R.string.jump_unread_first_unread)))
                this.getThreadGoUnread();
            else if(TapPreferenceActivity.getLandBehavior(mContext).equalsIgnoreCase(mContext.getString(R.string.jump_unread_latest_post)))
                getThreadByPage(getPageNum());
            else
                getThreadByPage(1);
               
        }else {
            getThreadByPage(getPageNum());
            
        }
    }

    /**
     * Divides total posts by posts per page and rounds up. With 25 posts at 10 per page the double
     * is 2.5, which is above the integer quotient 2, so the result is 3. With 20 posts the
     * division is exactly 2, so the result is 2. With no posts the result is 0.
     */
    public int getPageNum() {
        double all = this.total_post_num;
        double every = this.countPerPage;
        double count = all / every;
        return count > this.total_post_num / this.countPerPage ? this.total_post_num / this.countPerPage + 1 : this.total_post_num
                / this.countPerPage;
    }

    public int getCurrentPage() {
        return this.mPage;
    }
    
    public int getTotalPosts() {
        return this.total_post_num;
    }
    
    public void destory()
    {
        bmLoader.destory();
    }
    
    /**
     * Returns 0 unless the last reply came from landing on a post or an unread one and carried a
     * position.
     */
    public int getJumpTo()
    {
        if(should_jump)
            return jump_to;
        else
            return 0;
    }
    /**
     * The page the next thread reply will be filed under. The page request methods set it before
     * each engine call, and parseCallBack copies it into mPage.
     */
    int tempPage;
    
    @SuppressWarnings("unchecked")
    @Override
    void parseCallBack(List result)
    {
        // Entry 0 of result is the method name and entry 1 is the reply data; get_quote_post also
        // carries a boolean as entry 2.
        String methodName = result.get(0).toString();
        if (methodName.equals("get_thread") || methodName.equals("get_thread_by_unread") || methodName.equals("get_thread_by_post")) {
            // A thread reply rebuilds the rows from scratch. Old post views, queued images and the
            // built header and footer are dropped, and the header placeholder goes back at index
            // 0.
            mDatas.clear();
            postDatas.clear();
            bmLoader.clearDatas();
            iconViews.clear();
            mDatas.add(new HashMap());
            headLay = null;
            footLay = null;
            HashMap data = (HashMap) result.get(1);
            // The issubscribed key is checked before is_subscribed. When neither is present, the
            // previous value stays.
            this.total_post_num = (Integer) data.get("total_post_num");
            if(data.containsKey("issubscribed"))
                issubscribe = (Boolean) data.get("issubscribed");
            else if(data.containsKey("is_subscribed"))
                issubscribe = (Boolean) data.get("is_subscribed");
            
            if(data.containsKey("can_reply"))
            	canReply = (Boolean) data.get("can_reply");
            if(data.containsKey("can_upload"))
                canUpload = (Boolean) data.get("can_upload");
            
            // These flags are written onto the activity's topic object. A key that is missing
            // leaves the matching flag unchanged.
            if(data.containsKey("can_delete"))
            	mContext.mTopic.setCanDelete((Boolean) data.get("can_delete"));
            if(data.containsKey("can_close"))
            	mContext.mTopic.setCanClose((Boolean) data.get("can_close"));
            if(data.containsKey("can_sticky"))
            	mContext.mTopic.setCanStick((Boolean) data.get("can_sticky"));
            if(data.containsKey("is_closed"))
            	mContext.mTopic.setClosed((Boolean) data.get("is_closed"));
            
            // The title arrives as bytes and is decoded as UTF-8, with the platform's default
            // charset as the fallback.
            if (data.containsKey("topic_title")) {
                try {
                    mTitle = new String((byte[]) data.get("topic_title"), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    mTitle = new String((byte[]) data.get("topic_title"));
                }
            }
             
            // tempPage is set by the request methods before each call. The reply is filed under
            // that page in the cache, so it must be set first, or the posts go under the wrong
            // page; a landing on a post or the first unread one is filed under the page that
            // "position" gives.
            this.mPage = tempPage;
            Object[] posts = (Object[]) data.get("posts");
            if (posts != null) {
                // Posts are turned into views before the jump is worked out, because the jump
                // reads the first post's postCount from postDatas.
                this.downLoadIcons(posts);
                
                if((methodName.equals("get_thread_by_unread") || methodName.equals("get_thread_by_post")) && data.containsKey("position"))
                {
                    should_jump = true;
                    int position = (Integer) data.get("position");
                    // When the first post carries a postCount, the page comes from that count
                    // instead. With postCount 21 at 10 per page, mPage is 2; a position of 23 then
                    // gives jump_to 3, and the increment below makes the page 3.
                    if(postDatas.get(1) != null && postDatas.get(1).postCount != -1)
                    {
                        mPage = postDatas.get(1).postCount / countPerPage;
                        jump_to = position - mPage * countPerPage;
                    }
                    else
                    {
                        // "position" is 1-based: position 23 at 10 per page gives mPage 2 and
                        // jump_to 3, position 20 gives mPage 1 and jump_to 10. The increment below
                        // then moves mPage to the page that holds the post.
                        mPage = (position - 1) / countPerPage;
                        jump_to = (position - 1) % countPerPage + 1;
                    }
                    // A non-zero offset means the post falls after a full page boundary, so the
                    // page is one past the quotient.
                    if(jump_to != 0)
                        mPage++;
                }else
                    jump_to = 0;
                ((HashMap) dataCache.get("data")).put(mPage, posts);
                // The page's posts are filed under mPage, and the whole cache, with the total,
                // title and subscription state, is written to the file so a later visit can show
                // this page without a request.
                dataCache.put("total_post_num", total_post_num);
                dataCache.put("title", mTitle);
                dataCache.put("issubscribe", issubscribe);
                Util.cacheData(cacheFile, dataCache);
                mContext.updateTitle(mPage, getPageNum(), total_post_num);
            }else {
                
                // A reply without posts leaves only the header placeholder in the list and hands
                // an error string to the activity.
                HashMap errormap = new HashMap();
                errormap.put("errorstring", mContext.getString(R.string.ThreadAdapter_errmsg)); 
                mContext.updateUI(13, errormap);
                
            }
        }

        // Announcements are rebuilt the same way and filed under tempPage, which get_ann sets to
        // 1. They do not update the title, the subscription state or the jump.
        if (methodName.equals("get_announcement")) {
            mDatas.clear();
            postDatas.clear();
            bmLoader.clearDatas();
            iconViews.clear();
            mDatas.add(new HashMap());
            headLay = null;
            footLay = null;
            HashMap data = (HashMap) result.get(1);
            this.total_post_num = (Integer) data.get("total_post_num");
            this.mPage = tempPage;
            Object[] posts = (Object[]) data.get("posts");
            if (posts != null) {
                ((HashMap) dataCache.get("data")).put(mPage, posts);
                dataCache.put("total_post_num", total_post_num);
                Util.cacheData(cacheFile, dataCache);
                this.downLoadIcons(posts);
            }else {
                
                HashMap errormap = new HashMap();
                errormap.put("errorstring", mContext.getString(R.string.ThreadAdapter_errmsg));               
                mContext.updateUI(13, errormap);
                
            }
        }
        
        // Fetches the raw post text for editing. The content bytes go through Util.parseByteArray
        // and are decoded as UTF-8, the title uses the platform's default charset, and the result
        // opens the edit screen.
        if(methodName.equals("get_raw_post"))
        {
            HashMap postMap = (HashMap) result.get(1);
            String post_id = (String) postMap.get("post_id");
            
            String post_title = new String((byte[]) postMap.get("post_title"));
            String post_content;
            
            try {
                byte[] contentBytes = (byte[]) postMap.get("post_content");             
                post_content = new String(Util.parseByteArray(contentBytes), "UTF-8");
                
            } catch (UnsupportedEncodingException e) {
                post_content = (new String((byte[]) postMap.get("post_content")));
            }
            mContext.updateUI(26, null);
            mContext.startEditActivity(post_id, post_title, post_content);
        }
        
        if(methodName.equals("get_quote_post"))
        {
            // Entry 2 says whether the server supplied the quote. If it did not, a quote is built
            // locally by wrapping the focused post's content in QUOTE tags, and the reply screen
            // opens with no title.
            boolean can_quote = (Boolean) result.get(2);
            if(!can_quote)
            {
                mContext.updateUI(33, null);
                
                PostData p = getPost(mContext.getFocusItemPosition());
                String quote_content = p.post_content;
                quote_content = "[QUOTE]" + quote_content + "[/QUOTE]" + "\n";
                mContext.startReplyActivity(null, quote_content);
            }
            else
            {
                HashMap postMap = (HashMap) result.get(1);
                String post_title;
                String post_content;
                
                try {
                    post_title = new String((byte[]) postMap.get("post_title"), "UTF-8");               
                    byte[] contentBytes = (byte[]) postMap.get("post_content");             
                    post_content = new String(Util.parseByteArray(contentBytes), "UTF-8");
                    
                } catch (UnsupportedEncodingException e) {
                    post_title = new String((byte[]) postMap.get("post_title"));
                    post_content = (new String((byte[]) postMap.get("post_content")));
                }
                mContext.updateUI(33, null);
                mContext.startReplyActivity(post_title, post_content);
            }
        }
        
        if(methodName.equals("subscribe_topic"))
        {
            mContext.updateUI(16, result.get(1));
        }
        
        // The approval result flips the focused post's local flag and redraws the list, so the
        // waiting icon in getView appears or disappears.
        if(methodName.equals("m_approve_post"))
        {
            mContext.closeProgress();
            PostData p = this.getPost(mContext.mFocusItemPosition);
            if(p.isApprove)
            {
                p.isApprove = false;
                Toast.makeText(baseContext, baseContext.getString(R.string.post_unapprove_successful_msg), Toast.LENGTH_LONG).show();
            }else
            {
                p.isApprove = true;
                Toast.makeText(baseContext, baseContext.getString(R.string.post_approve_successful_msg), Toast.LENGTH_LONG).show();
            }
            this.notifyDataSetChanged();
        }
    }

    /**
     * Builds the rows for one page. Each post map gets a PostData under key i + 1 and is appended
     * to mDatas after the header, so post positions and postDatas keys line up. A footer
     * placeholder follows when an ad or a page bar is needed. Image downloading starts only after
     * every post is built, so one batch covers the whole page.
     */
    public void downLoadIcons(Object[] posts) {
        for (int i = 0; i < posts.length; i++) {
            HashMap item = (HashMap) posts[i];
            
            PostData pData = new PostData();
            this.postDatas.put(i + 1, pData);
            Object[] attachments = null;
            if (item.get("attachments") != null) {
                attachments = (Object[]) item.get("attachments");
            }
            // Each post gets its own content adapter, which is given the PostData, the raw map,
            // the attachments and the 1-based index to fill in the post's views.
            MessageContentAdapter mContentAdapter = new MessageContentAdapter(mContext, this, forumStatus, bmLoader);
            mContentAdapter.getThreadView(postDatas.get(i + 1), item, attachments, i + 1);
            mDatas.add(item);
            
        }
        
        // The footer placeholder must be added exactly when getItemViewType and getView expect a
        // footer, and they use the same ad or more-than-one-page test.
        if (this.forumStatus.hasAd() || isFootNeeded()) {
            if(this.forumStatus.hasAd())
            {
                adLay = getAdView();
            }
            mDatas.add(new HashMap());
        }
        mContext.updateUI(18, null);
        if(bmLoader.getCount() > 0)
        {
            bmLoader.startDownload();
            
            // A background thread waits on the loader and asks the activity to update after each
            // wait, until the loader reports that downloading has finished.
            new Thread()
            {
                public void run()
                {
                    while(!bmLoader.isDownloadFinished())
                    {
                        bmLoader.waitForDownload();
                        mContext.updateUI(14, null);
                    }
                }
            }.start();
        }
        
    }
    
    public void updateIcons()
    {
        mThis.notifyDataSetChanged();
    }

    /**
     * A page bar is needed only when the thread has more posts than fit on one page. At 10 per
     * page, 10 posts gives false and 11 posts gives true.
     */
    public boolean isFootNeeded() {
        if (this.countPerPage >= this.total_post_num) {
            return false;
        } else {
            return true;
        }
    }

    public String getTitle() {
        return this.mTitle;
    }

    /**
     * Sets up the quick action entries. Each listener first dismisses qa, so showQuickAction must
     * have built and shown a menu before any entry can fire. The modify entry's title depends on
     * whether the user can moderate.
     */
    public void createActionItems() {
        reply.setTitle("Reply");
        reply.setOnClickListener( new View.OnClickListener(){
            public void onClick(View v)
            {
                qa.dismiss();
                mContext.startReplyActivity(null, null);
            }
        });
        quote.setTitle("Quote");
        quote.setOnClickListener( new View.OnClickListener(){
            public void onClick(View v)
            {
                qa.dismiss();
                mContext.actionQuote();
            }
        });
        edit.setTitle("Edit");
        edit.setOnClickListener( new View.OnClickListener(){
            public void onClick(View v)
            {
                qa.dismiss();
                mContext.actionEdit();
            }
        });
        share.setTitle("Share");
        share.setOnClickListener( new View.OnClickListener(){
            public void onClick(View v)
            {
                qa.dismiss();
                mContext.actionShare();
            }
        });
        
        if(forumStatus.isCanModerate())
            modify.setTitle("Moderate");
        else
            modify.setTitle("Modify");
        modify.setOnClickListener( new View.OnClickListener(){
            public void onClick(View v)
            {
                qa.dismiss();
                mContext.actionModify();
            }
        });
        more.setTitle("More");
        more.setOnClickListener( new View.OnClickListener(){
            public void onClick(View v)
            {
                qa.dismiss();
                mContext.showDialog(10);
            }
        });
    }
    
    /**
     * Works only for logged-in users. It builds a fresh menu for the post at the activity's focus
     * position, which the row click listener sets just before calling this. Reply and quote need
     * reply permission. Modify is offered when the post can be edited or deleted, or when its
     * author name matches the user name with case ignored.
     */
    public void showQuickAction(View v)
    {
        if(forumStatus.isLogin())
        {
            qa = new QuickAction(v);
            PostData p = postDatas.get(mContext.mFocusItemPosition);
            if(this.isCanReply()){
                qa.addActionItem(reply);
                qa.addActionItem(quote);
            }
           
                
            if(p.canEdit || p.authorName.toLowerCase().equalsIgnoreCase(forumStatus.getUser().toLowerCase()) || p.canDelete)
                qa.addActionItem(modify);
            qa.addActionItem(share);
            qa.addActionItem(more);

            qa.setAnimStyle(4);
            qa.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.quickcontact_drop_shadow));
            
            qa.show();
        }
    }
    
    /**
     * Asks for the page that holds the first unread post; the position in the reply then decides
     * the page and the jump offset.
     */
    private void getThreadGoUnread() {
        mContext.showProgress();
        tryTwice = false;
        ArrayList para = new ArrayList();
        para.add(this.mTopicid);
        para.add(countPerPage);
        // The trailing true is sent only when the forum has not disabled BBCode and the user has
        // it switched on in preferences.
        if (!forumStatus.isDisableBBCode() && TapPreferenceActivity.isEnableBBCode(mContext))
        {
            para.add(true);
        }
        engine.call("get_thread_by_unread", para);
    }
    
    /**
     * Works like getThreadGoUnread, but lands on the post with id mPostId.
     */
    private void getThreadGoPost() {
        mContext.showProgress();
        tryTwice = false;
        ArrayList para = new ArrayList();
        para.add(this.mPostId);
        para.add(countPerPage);
        if (!forumStatus.isDisableBBCode() && TapPreferenceActivity.isEnableBBCode(mContext))
        {
            para.add(true);
        }
        engine.call("get_thread_by_post", para);
    }

    private void get_thread(ArrayList para) {
        tryTwice = false;
        engine.call("get_thread", para);
    }
    
    public void report_post(ArrayList para) {
        tryTwice = false;
        engine.call("report_post", para);
    }

    /**
     * Announcements are always requested as page 1.
     */
    private void get_ann() {
        tryTwice = false;
        tempPage = 1;
        mContext.showProgress();
        ArrayList para = new ArrayList();
        para.add(this.mTopicid);
        engine.call("get_announcement", para);
    }

    /**
     * Returns false on the last page. Otherwise it loads the next page, from the cache or from the
     * server.
     */
    public boolean getNextThread() {
        if (this.mPage >= getPageNum()) {
            return false;
        } else {
            tempPage = this.mPage + 1;
            getThreadByPage(tempPage);
            return true;
        }
    }

    /**
     * Returns false on page 1. Otherwise it loads the page before.
     */
    public boolean getPrevThread() {
        if (this.mPage == 1) {
            return false;
        }
        tempPage = this.mPage - 1;
        getThreadByPage(tempPage);
        return true;
    }

    /**
     * Refuses a page past the last one, except page 1, which is allowed even when the page count
     * is 0. A cached page is rebuilt at once, with no request and no progress shown. Otherwise
     * posts are requested by 0-based inclusive index: page 3 at 10 per page asks for posts 20 to
     * 29. Returns true whenever the page is accepted.
     */
    public boolean getThreadByPage(int page) {
        if (page > getPageNum() && page != 1)
        {
            return false;
        }
        tempPage = page;
        // A plain page load cancels any pending jump left from a landing.
        jump_to = 0;
        should_jump = false;
        if (dataCache.containsKey("data") && ((HashMap) dataCache.get("data")).containsKey(page)) {
            mDatas.clear();
            bmLoader.clearDatas();
            postDatas.clear();
            iconViews.clear();
            headLay = null;
            footLay = null;
            mDatas.add(new HashMap());
            Object[] posts = (Object[]) ((HashMap) dataCache.get("data")).get(page);
            // The cached total replaces the current one, so page counts match the cached pages.
            // The cached title is used only when no title is known yet.
            total_post_num = (Integer) dataCache.get("total_post_num");
            if((this.mTitle == null || this.mTitle.length() == 0) && dataCache.containsKey("title"))
                this.mTitle = (String) dataCache.get("title");
            if(dataCache.containsKey("issubscribe"))
                this.issubscribe = (Boolean) dataCache.get("issubscribe");
            this.mPage = tempPage;
            this.downLoadIcons(posts);
            mContext.updateTitle(mPage, getPageNum(), total_post_num);
        } else {
            mContext.showProgress();
            int start = (page - 1) * countPerPage;
            int end = countPerPage * page - 1;
            this.mStart = start;           
            ArrayList para = new ArrayList();
            para.add(mTopicid);
            para.add(mStart);
            para.add(end);
            if (!forumStatus.isDisableBBCode() && TapPreferenceActivity.isEnableBBCode(mContext))
            {
                para.add(true);
            }
            this.get_thread(para);
        }
        return true;
    }
    
    /**
     * Deletes both the cache file and the cached pages before reloading, so the page comes from
     * the server. The current page is kept within the page count: page 3 becomes 2 once the thread
     * has 20 posts at 10 per page.
     */
    public void refresh() {
        mDatas.clear();
        Util.cleanCache(cacheFile);
        ((HashMap) dataCache.get("data")).clear();
        if (isAnn) {
            this.get_ann();
        } else {
            if(mPage > getPageNum())
                mPage = getPageNum();
            getThreadByPage(mPage);
        }
    }

    /**
     * Works like refresh, but loads the given page and takes no announcement path.
     */
    public void refresh(int page) {
        mDatas.clear();
        Util.cleanCache(cacheFile);
        ((HashMap) dataCache.get("data")).clear();
        getThreadByPage(page);
    }

    public boolean getNewest() {
        // This asks for the last page, for example posts 20 to 24 of 25, and files it under that
        // page. It does nothing when that range starts at the current start.
        int end = total_post_num - 1;
        int start = (getPageNum() - 1) * countPerPage;
        if (mStart == start) {
            return false;
        }
        mDatas.clear();
        mStart = start;
        tempPage = getPageNum();
        ArrayList para = new ArrayList();
        para.add(mTopicid);
        para.add(mStart);
        para.add(end);
        if (!forumStatus.isDisableBBCode() && TapPreferenceActivity.isEnableBBCode(mContext))
        {
            para.add(true);
        }
        this.get_thread(para);
        return true;
    }

    /**
     * The reply opens the edit screen through parseCallBack.
     */
    public void getPostContent(String post_id) {
        tryTwice = false;
        ArrayList para = new ArrayList();
        para.add(post_id);
        engine.call("get_raw_post", para);
        return;
    }
    
    /**
     * The reply opens the reply screen with the quoted text through parseCallBack.
     */
    public void getQuotePost(String post_id) {
        tryTwice = false;
        ArrayList para = new ArrayList();
        para.add(post_id);
        engine.call("get_quote_post", para);
        return;
    }
    
    public void deletePost(ArrayList para)
    {
        tryTwice = false;
        engine.call("m_delete_post", para);
    }

    /**
     * Steps back one page from mStart rather than from mPage. With mStart 20 at 10 per page, it
     * asks for posts 10 to 19 and files them as page 2. Returns false when that would go below
     * index 0.
     */
    public boolean getPreviousThread() {
        int start = mStart - countPerPage;
        if (start >= 0) {
            mStart = start;
            tempPage = start / countPerPage + 1;
            ArrayList para = new ArrayList();
            para.add(mTopicid);
            para.add(mStart);
            para.add(mStart + countPerPage - 1);
            if (!forumStatus.isDisableBBCode() && TapPreferenceActivity.isEnableBBCode(mContext))
            {
                para.add(true);
            }
            this.get_thread(para);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Counts the header and footer placeholders as well as the posts.
     */
    public int getCount() {
        return mDatas.size();
    }

    public Object getItem(int position) {
        return this.mDatas.get(position);
    }
    
    /**
     * Takes a list position, so position 0 and a footer position have no post and give null.
     */
    public PostData getPost(int position) {
        return this.postDatas.get(position);
    }
    
    /**
     * Also records the position in mCurPosition as a side effect.
     */
    public long getItemId(int position) {
        mCurPosition = position;
        return position;
    }

    /**
     * Holds a row's views plus the author and time colors and paint flags read when the row was
     * inflated, so a deleted post's styling can be undone when the row is reused.
     */
    protected static class ThreadViewHolder {

        ImageView iconView;

        TextView postAuthor;

        ColorStateList postAuthorColor;

        int postAuthorFlag;

        ColorStateList postTimeColor;

        int postTimeFlag;

        TextView postTime;

        LinearLayout content;

        LinearLayout attach;
        
        ImageView onlineStatus;
        
        ImageView approve;

    }

    /**
     * The flag is set before the server answers; the reply is handled in parseCallBack and
     * parseCallBackCommonMethod.
     */
    public void subscribeTopic() {
        ArrayList para = new ArrayList();
        tryTwice = false;
        this.issubscribe = true;
        para.add(mTopicid);
        engine.call("subscribe_topic", para);
    }

    public void unSubscribeTopic() {
        ArrayList para = new ArrayList();
        tryTwice = false;
        this.issubscribe = false;
        para.add(mTopicid);
        engine.call("unsubscribe_topic", para);
    }
    
    /**
     * Index of the title text among the header's children. The page bar, when shown, replaces
     * child 0.
     */
    private static final int THREADHEADERSIZE = 1;
    
    /**
     * Header, post and, when present, footer row types. The count must agree with getItemViewType.
     */
    public int getViewTypeCount() {
        if(this.forumStatus.hasAd() || isFootNeeded())
            return 3;
        return 2;       
    }

    /**
     * Position 0 is the header. When a footer exists, the last position is the footer. Every other
     * position is a post.
     */
    public int getItemViewType(int position) {
        if(!this.forumStatus.hasAd() && !isFootNeeded())
            if(position == 0)
                return 0;
            else
                return 1;
        if(position == 0)
            return 0;
        else if(position == mDatas.size() - 1)
            return 2;
        else
            return 1;
    }
    
    public View getView(final int position, View convertView, ViewGroup parent) {
        View retView = null;
        // Header and footer rows are not recycled through convertView. The same built layout is
        // returned each time until the rows are rebuilt.
        if (position == 0 || ((this.forumStatus.hasAd() || isFootNeeded()) && position == mDatas.size()-1) ) {
            if(position == 0)
            {
                if(headLay == null)
                {
                    headLay = (LinearLayout) mContext.getLayoutInflater().inflate(R.layout.threadhead, null);  
                    if (this.forumStatus.isLightTheme()) {
                        headLay.setBackgroundColor(Color.rgb(227, 230, 235));
                    } else {
                        headLay.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.title_bar));
                    }  
                    // With more than one page, the header's first child is swapped for a page bar,
                    // so navigation appears both at the top and at the bottom.
                    if(isFootNeeded())
                    {
                        View menuLay = getMenuView();
                        headLay.removeViewAt(0);
                        headLay.addView(menuLay, 0);
                    }
                    TextView tv = (TextView) headLay.getChildAt(THREADHEADERSIZE);
                    if(this.forumStatus.isLightTheme()) {
                        tv.setTextColor(Color.rgb(87, 107, 148));
                    }else {
                        tv.setTextColor(Color.WHITE);
                    }
                    
                    tv.setText(mTitle);        
                }
                retView = headLay;
            }else if((this.forumStatus.hasAd() || isFootNeeded()) && position == mDatas.size()-1){
                if(footLay == null)
                {
                    footLay = new LinearLayout(mContext);
                    footLay.setOrientation(LinearLayout.VERTICAL);
                    // Reuses the ad view built in downLoadIcons when there is one.
                    if (this.forumStatus.hasAd()){
                        if(adLay != null)
                            footLay.addView(adLay);
                        else
                            footLay.addView(getAdView());
                    }
                    if (isFootNeeded()){
                        footLay.addView(getMenuView());
                    }
                }
                retView = footLay;
            }
            
            return retView;
        } else {
            ThreadViewHolder holder;
            if (convertView == null) {
                LayoutInflater li = LayoutInflater.from(mContext);
                convertView = li.inflate(R.layout.threaditem, null);
                
                holder = new ThreadViewHolder();
                holder.iconView = ((ImageView)convertView.findViewById(R.id.post_icon));
                holder.postAuthor = ((TextView) convertView.findViewById(R.id.post_author_name));
                holder.postTime = ((TextView) convertView.findViewById(R.id.post_reply_time));
                holder.content = ((LinearLayout) convertView.findViewById(R.id.post_content));
                holder.attach = ((LinearLayout) convertView.findViewById(R.id.post_attach));
                holder.onlineStatus = ((ImageView)convertView.findViewById(R.id.onlineStatus));
                holder.approve = ((ImageView)convertView.findViewById(R.id.approve));
                holder.postAuthorColor = holder.postAuthor.getTextColors();
                holder.postTimeColor = holder.postTime.getTextColors();
                holder.postAuthorFlag = holder.postAuthor.getPaintFlags();
                holder.postTimeFlag = holder.postTime.getPaintFlags();
                
                convertView.setTag(holder);
            }
            else {
               
                holder = ((ThreadViewHolder) convertView.getTag());
                
                // A reused row still holds the previous post's content and attachment views, and
                // they must be removed before this post's views are added.
                holder.content.removeAllViews();
                holder.attach.removeAllViews();
            }
            // Post data is keyed by list position, so position 1 is the first post.
            final PostData pData = this.postDatas.get(position);
            // Deleted posts are greyed and struck through. Other posts get back the colors and
            // flags saved at inflation, because the row may last have shown a deleted post. The
            // light theme then applies its own color on top.
            if(pData.isDeleted)
            {
                holder.postAuthor.setTextColor(Color.GRAY);
                holder.postTime.setTextColor(Color.GRAY);
                holder.postAuthor.setPaintFlags(holder.postAuthor.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.postTime.setPaintFlags(holder.postTime.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }else
            {
                holder.postAuthor.setPaintFlags(holder.postAuthorFlag);
                holder.postTime.setPaintFlags(holder.postTimeFlag);
                holder.postAuthor.setTextColor(holder.postAuthorColor);
                holder.postTime.setTextColor(holder.postTimeColor);
                if (this.forumStatus.isLightTheme() ) {
                    holder.postAuthor.setTextColor(Color.rgb(87, 107, 148));
                    holder.postTime.setTextColor(Color.rgb(87, 107, 148));
                }
            }
            
            if(pData.authorDisplayName != null)
                holder.postAuthor.setText(pData.authorDisplayName);
            else
                holder.postAuthor.setText(pData.authorName);
            if(pData.isOnline)
            {
                holder.onlineStatus.setVisibility(View.VISIBLE);
                holder.onlineStatus.setImageResource(android.R.drawable.presence_online);
            }else {
                holder.onlineStatus.setVisibility(View.GONE);
            }
            
            if(!pData.isApprove)
            {
                holder.approve.setVisibility(View.VISIBLE);
                holder.approve.setImageResource(R.drawable.topic_wait_small);
            }
            else
                holder.approve.setVisibility(View.GONE);
            
            holder.postTime.setText(pData.replyTime);
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    if(forumStatus.isLogin())
                    {
                        Intent intent = new Intent(mContext, DisplayUserInfoActivity.class);
                        intent.putExtra("iconusername", pData.authorName);
                        mContext.startActivityForResult(intent, 6);
                    }else
                    {
                        Toast.makeText(mContext, mContext.getString(R.string.ThreadAdapter_pls_login), Toast.LENGTH_LONG).show();
                    }
                }
            });
            if(this.forumStatus.isLightTheme())
                holder.iconView.setBackgroundResource(R.drawable.icon_shape);
            else
                holder.iconView.setBackgroundResource(R.color.all_white);
            // The content view belongs to the PostData and moves between rows as they are
            // recycled. An Android view can have only one parent, so it is removed from its old
            // row before being added here.
            if(pData.content.getParent() != null)
            {
                ((LinearLayout)pData.content.getParent()).removeView(pData.content);
                holder.content.addView(pData.content);
            }
            else
                holder.content.addView(pData.content);
            if(pData.attach != null && pData.attach.getChildCount() > 0)
            {
                if(pData.attach.getParent() != null)
                {
                    ((LinearLayout)pData.attach.getParent()).removeView(pData.attach);
                    holder.attach.addView(pData.attach);
                }
                else
                    holder.attach.addView(pData.attach);
            }
            // The avatar bitmap is loaded from its local file the first time it is shown and then
            // kept in the PostData.
            if (pData.getLocalIconUri() != null && pData.getLocalIconUri().length() > 0) {

                if (pData.getIcon() == null)
                    pData.setIcon(Util.getRemotePic(pData.getLocalIconUri()));
                holder.iconView.setImageBitmap(pData.getIcon());
            }else {
                holder.iconView.setImageResource(R.drawable.default_avatar);
            }
            // The focus position is set before showQuickAction runs, because showQuickAction reads
            // it to choose the post.
            final int clickPosition = position;
            convertView.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    mContext.mFocusItemPosition = clickPosition;
                    showQuickAction(v);
                }
            });
            // Walks the post's inline images by index across three parallel lists: beans, image
            // views and progress bars. Only images without a bitmap yet are handled. For those, a
            // small bitmap is loaded and the spinner hidden. When the bean has an extra value,
            // tapping the image opens the full-screen viewer with every URI collected so far in
            // picUirs and with picPos, the count of URIs added during this call.
            int picPos = 0;
            for(int i = 0; i < pData.mImageViews.size(); i++)
            {
               
                BaseBean item = pData.mBeans.get(i);
                ImageView iv = pData.mImageViews.get(i);
                ProgressBar pb = pData.mProgresses.get(i);
                if (item.getLocalIconUri() != null && item.getLocalIconUri().length() > 0) {

                    if (item.getIcon() == null) {

                        if(!pData.picUirs.contains(item.getLocalIconUri()))
                        {
                            picPos++;
                            pData.picUirs.add(item.getLocalIconUri());
                        }
                        if (item.getIcon() == null)
                            item.setIcon(Util.getRemotePicSmall(item.getLocalIconUri()));
                        iv.setImageBitmap(item.getIcon());
                        pb.setVisibility(View.GONE);
                        final int finalPos = picPos;
                       
                        if(item.getExtra() != null)
                        {
                            iv.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View arg0) {                      
                                    Intent intent = new Intent(mContext, FullScreenPictureActivity.class);       
                                    intent.putExtra("picPos", finalPos);
                                    intent.putStringArrayListExtra("picUri", pData.picUirs);
                                    mContext.startActivity(intent);
                                }
                            });
                        }
                    }
                }
            }
            
            retView = convertView;
        }

        return retView;
    }

    /**
     * Recycles the image bitmaps of every post on the page. A recycled bitmap cannot be drawn
     * again, so call this only once the rows are no longer shown.
     */
    public void cleanPic() {
        // post data is keyed from 1 to the number of posts
        for (int i = 1; i <= postDatas.size(); i++) {
            PostData p = postDatas.get(i);
            for (int j = 0; j < p.mBeans.size(); j ++) {
                if (p.mBeans.get(j).getIcon() != null)
                    p.mBeans.get(j).getIcon().recycle();
            }
        }
    }

    /**
     * Builds a page bar for the current page. The page count and current page are captured when
     * the bar is built, so the bar has to be rebuilt after a page change, which the header and
     * footer reset on each rebuild provides. The buttons at either end are disabled, and their
     * listeners still check the ends and show a message.
     */
    public View getMenuView() {

        final int pageNum = getPageNum();

        final int currentPage = getCurrentPage();

        final LinearLayout llay = (LinearLayout) mContext.getLayoutInflater().inflate(R.layout.threadfoot, null);
        
        ImageButton fastback = (ImageButton) llay.findViewById(R.id.fast_prev);
        ImageButton back = (ImageButton) llay.findViewById(R.id.prev);
        Button pagelist = (Button) llay.findViewById(R.id.page_list);
        ImageButton forward = (ImageButton) llay.findViewById(R.id.next);
        ImageButton fastforward = (ImageButton) llay.findViewById(R.id.fast_next);
        
        if(currentPage == 1)
        {
            fastback.setEnabled(false);
            back.setEnabled(false);
        }
        if (currentPage == pageNum)
        {
            forward.setEnabled(false);
            fastforward.setEnabled(false);
        }
        fastback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (currentPage == 1) {
                    Toast.makeText(mContext, mContext.getString(R.string.ThreadActivity_firstpage_string), Toast.LENGTH_LONG)
                            .show();
                } else {
                    boolean ret = getThreadByPage(1);
                    if (ret) {
                        mContext.showProgress();
                    }
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                boolean ret = getPrevThread();
                if (ret) {
                    mContext.showProgress();
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.ThreadActivity_firstpost_string), Toast.LENGTH_LONG).show();
                }
            }
        });
        pagelist.setOnClickListener( new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                mContext.showDialog(1);
                
            }  
        });
        forward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                boolean ret = getNextThread();
                if (ret) {
                    mContext.showProgress();
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.ThreadActivity_lastpage_string), Toast.LENGTH_LONG).show();
                }
            }
        });
        fastforward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (pageNum == currentPage) {
                    Toast.makeText(mContext, mContext.getString(R.string.ThreadActivity_lastpost_string), Toast.LENGTH_LONG).show();
                } else {
                    boolean ret = getThreadByPage(pageNum);
                    if (ret) {
                        mContext.showProgress();
                    }
                }
            }
        });
        if (this.forumStatus.isLightTheme()) {
            llay.setBackgroundColor(Color.rgb(227, 230, 235));
        } else {
            llay.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.title_bar));
        }
        llay.setGravity(Gravity.CENTER);
        
        return llay;
    }

    /**
     * Builds the ad row from the forum's ad. It first tries to play the ad's local file as a GIF;
     * when that parse fails, it waits briefly and shows the file as a still bitmap instead. The
     * result is also stored in adLay. A failure partway through leaves a partly filled layout,
     * which is still returned.
     */
    public LinearLayout getAdView() {
        adLay = (LinearLayout) mContext.getLayoutInflater().inflate(R.layout.threadad, null);
        try {
            TextView tv1 = ((TextView) adLay.findViewById(R.id.ads_text_1));
            TextView tv2 = ((TextView) adLay.findViewById(R.id.ads_text_2));
            GifView v = (GifView)adLay.findViewById(R.id.gif);
            Ad ad = this.forumStatus.getAd();
            try {  
            	FileInputStream is = new FileInputStream(ad.getLocalIconUri());
            	v.setGifImage(is);
            	if(!v.parseResult)
            	{
            		 Thread.sleep(100);
                     ImageView iv = (ImageView) adLay.findViewById(R.id.pic1);
                     iv.setImageBitmap(BitmapFactory.decodeFile(ad.getLocalIconUri()));
            	}
            } catch (Exception e) {  
                e.printStackTrace();  
            }  

            // The first line is a format string filled with the forum name, and the second is the
            // ad's own text.
            tv1.setText(String.format(mContext.getString(R.string.ads_add), this.forumStatus.getforumName()));
            tv2.setText(ad.getAdsText());
            if(this.forumStatus.isLightTheme())
            {
                tv1.setTextColor(Color.rgb(87, 107, 148));
                tv2.setTextColor(Color.rgb(87, 107, 148));
            }
            final String targeturl = ad.getAdsTargetUrl();
            // Tapping the ad opens its target address with a view intent. A failure to parse the
            // address or start the activity is ignored.
            adLay.setOnClickListener(new View.OnClickListener()
            {
               public void onClick(View arg0)
               {
                   Uri tUri = null;
                   try {
                       
                       tUri = Uri.parse(targeturl);
                       Intent returnIt = new Intent(Intent.ACTION_VIEW, tUri);
                       mContext.startActivity(returnIt);
                   }catch(Exception e)
                   {       
                   }
                   
               }
             }); 
        } catch (Exception e) {

        }
        return adLay;
    }

    /**
     * Also removes the header placeholder, so the list is empty until rows are added again.
     */
    public void clearAll() {
        this.mDatas.clear();
        this.notifyDataSetChanged();
    }

    public void addItem(HashMap item) {
        this.mDatas.add(item);
    }

    /**
     * Labels each page by its 1-based post range, ending the last page at the total: 25 posts at
     * 10 per page gives 1-10, 11-20 and 21-25.
     */
    public String[] getPageView() {
        String[] pageList = new String[getPageNum()];
        for (int i = 0; i < getPageNum(); i++) {
            if (i == getPageNum() - 1) {
                pageList[i] = (this.countPerPage * i + 1) + "-" + this.total_post_num;
            } else {
                pageList[i] = (this.countPerPage * i + 1) + "-" + (i + 1) * this.countPerPage;
            }
        }
        return pageList;
    }
    
    private String cacheFile;

    /**
     * Unlike the topic-level versions above, these take any topic id, reset the cancel flag and
     * leave issubscribe untouched.
     */
    public void unSubscribeTopic(String topicId) {
        ArrayList para = new ArrayList();
        tryTwice = false;
        this.setOpCancel(false);
        para.add(topicId);
        engine.call("unsubscribe_topic", para);
    }
    
    public void subscribeTopic(String topicId) {
        ArrayList para = new ArrayList();
        tryTwice = false;
        this.setOpCancel(false);
        para.add(topicId);
        engine.call("subscribe_topic", para);

    }
    
    public boolean isCanUpload() {
        return canUpload;
    }
    
    public boolean isCanReply() {
        return canReply;
    }
    
    /**
     * Handles the results of shared forum methods. Approve and close results flip the topic's flag
     * from its current value and show the matching message. Stick results show a message chosen by
     * the current stuck flag. Post delete and undelete results reload the current page from the
     * server.
     */
    @Override
    void parseCallBackCommonMethod(List result) {
        String methodName = result.get(0).toString();
        
        if (methodName.equals("subscribe_topic") || methodName.equals("subscribe_forum")) {
            Tapatalkpro.refreshSubscribe(result.get(1));
        } else if (methodName.equals("m_stick_topic")) {
            // The message is chosen by the stuck flag as it stands when the reply arrives.
            if (mContext.mTopic.isSticked()) {
                mContext.mTopic.setSticked(true);
                Toast.makeText(baseContext, baseContext.getString(R.string.sticky_successful_msg), Toast.LENGTH_LONG).show();
                mStatus.closeProgress();
            } else {
                mContext.mTopic.setSticked(false);
                Toast.makeText(baseContext, baseContext.getString(R.string.unsticky_successful_msg), Toast.LENGTH_LONG).show();
                mStatus.closeProgress();
            }
        } else if (methodName.equals("m_delete_topic")) {
            mContext.mTopic.setDeleted(true);
            Toast.makeText(baseContext, baseContext.getString(R.string.delete_successful_msg), Toast.LENGTH_LONG).show();
            mStatus.closeProgress();
        } else if (methodName.equals("m_approve_topic")) {
            if (mContext.mTopic.isApproved()) {
                mContext.mTopic.setApproved(false);
                Toast.makeText(baseContext, baseContext.getString(R.string.unapprove_successful_msg), Toast.LENGTH_LONG).show();
            } else {
                mContext.mTopic.setApproved(true);
                Toast.makeText(baseContext, baseContext.getString(R.string.approve_successful_msg), Toast.LENGTH_LONG).show();
            }
            mStatus.closeProgress();
        } else if (methodName.equals("m_undelete_topic")) {
            mContext.mTopic.setDeleted(false);
            Toast.makeText(baseContext, baseContext.getString(R.string.undelete_successful_msg), Toast.LENGTH_LONG).show();
            mStatus.closeProgress();
        } else if (methodName.equals("m_delete_post")) {
            Toast.makeText(baseContext, baseContext.getString(R.string.delete_post_successful_msg), Toast.LENGTH_LONG).show();
            this.refresh();
        }else if (methodName.equals("m_undelete_post")) {
            Toast.makeText(baseContext, baseContext.getString(R.string.undelete_post_successful_msg), Toast.LENGTH_LONG).show();
            this.refresh();
        }else if (methodName.equals("m_close_topic")) {
            if (mContext.mTopic.isClosed()) {
                mContext.mTopic.setClosed(false);
                Toast.makeText(baseContext, baseContext.getString(R.string.open_successful_msg), Toast.LENGTH_LONG).show();
            } else {
                mContext.mTopic.setClosed(true);
                Toast.makeText(baseContext, baseContext.getString(R.string.close_successful_msg), Toast.LENGTH_LONG).show();
            }
            mStatus.closeProgress();
        } else if (methodName.equals("subscribe_topic")) {
            mContext.updateUI(16, result.get(1));
        }
    }
}
