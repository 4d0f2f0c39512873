/*
 * Builds and drives the list on a "More" tab, where each row is a plain label string and both
 * drawing and tapping are matched by that label's text. The constructor calls refresh to fill the
 * rows from forumStatus, then createMoreList to put the list, a Who's Online panel and a search
 * panel into the container, and only then attaches this adapter as the list's adapter and click
 * listener. A tap opens the profile, Who's Online, search or moderation, or shows dialog 3 when
 * nobody is logged in. Who's Online is filled by a new WhosOnlineAdapter into the shared
 * onlineLayout.
 */
package com.syledor.tapatalklonghair.adapter.forum;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.activity.forum.DisplayUserInfoActivity;
import com.syledor.tapatalklonghair.activity.forum.ModerationActivity;
import com.syledor.tapatalklonghair.activity.forum.TabMoreActivity;
import com.syledor.tapatalklonghair.bean.ForumStatus;

import java.util.ArrayList;
import java.util.List;

public class MoreAdapter extends ForumRootAdapter implements
        AdapterView.OnItemClickListener {
    /**
     * Child slots in container; createMoreList adds the list, online panel and search panel in
     * this order.
     */
    public final static int ENTRYINMORE = 0;
    public final static int ONLINEINMORE = 1;
    public final static int SEARCHINMORE = 2;
    /**
     * Stored into curAction by openWhosOnline.
     */
    static public int ONLINEACTION = 1;
    public int curAction;
    private ArrayList<String> moreItemArray = new ArrayList<String>();
    WhosOnlineAdapter mWhosOnlineAdapter = null;
    private LinearLayout footLay;
    private ListView moreTabList = null;
    private ViewAnimator searchLayout = null;
    private LinearLayout onlineLayout = null;
    public TabMoreActivity mContext;

    public MoreAdapter(Activity context, String url, ViewGroup ll) {
        super(context, url);
        // The context must be a TabMoreActivity, or this cast throws ClassCastException.
        mContext = (TabMoreActivity)context;
        container = ll;
        // refresh runs before createMoreList, so the rows exist before the list view gets this
        // adapter.
        refresh();
        createMoreList();
        moreTabList.setAdapter(this);
        moreTabList.setOnItemClickListener(this);
    }

    @Override
    public int getCount() {
        return moreItemArray.size();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // A label starting with "-" makes its row unclickable; areAllItemsEnabled returns false so
        // the list asks this per row.
        if (moreItemArray.get(position).startsWith("-"))
            return false;
        else
            return true;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;
        tv = (TextView) LayoutInflater.from(baseContext).inflate(
                R.layout.moreitem, null);
        tv.setText(moreItemArray.get(position));
        View view = null;
        // Rows are told apart by case-insensitive label comparison, so two rows with the same
        // label would draw the same way.
        if (moreItemArray.get(position).equalsIgnoreCase(
                baseContext.getString(R.string.MoreAdapter_mstring_0))) {
            tv.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.default_userinfo, 0, 0, 0);
            view = tv;
        } else if (moreItemArray.get(position).equalsIgnoreCase(
                baseContext.getString(R.string.MoreAdapter_mstring_2))) {
            tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.whosonline,
                    0, 0, 0);
            view = tv;
        } else if (moreItemArray.get(position).equalsIgnoreCase(
                baseContext.getString(R.string.MoreAdapter_mstring_3))) {
            tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_search,
                    0, 0, 0);
            view = tv;
        } else if (moreItemArray.get(position).equalsIgnoreCase(
                baseContext.getString(R.string.MoreAdapter_mstring_4))) {
            tv.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.more_list_moderation, 0, 0, 0);
            view = tv;
        } else if (moreItemArray.get(position).equalsIgnoreCase("foot1")) {
            // The footer row shows the installed versionName.
            PackageManager pm = mContext.getPackageManager();
            PackageInfo info;
            String version = "";
            try {
                info = pm.getPackageInfo(mContext.getPackageName(), 0);
                version = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            footLay = (LinearLayout) mContext.getLayoutInflater().inflate(
                    R.layout.morefoot, null);
            TextView versionText =   (TextView) footLay.findViewById(R.id.version);
            versionText.setText("version "+version);
           
            view = footLay;
        } else if (moreItemArray.get(position).equalsIgnoreCase("foot2")) {
            view = mContext.getLayoutInflater().inflate(R.layout.morefoot2, null);
        }
        return view;
    }

    public void get_pm_count() {
        // Sends get_inbox_stat with an empty parameter list; parseCallBack here ignores any
        // result.
        tryTwice = false;
        ArrayList para = new ArrayList();
        engine.call("get_inbox_stat", para);
    }

    /** Builds the rows anew for the current user, whose login may have changed them. */
    @Override
    public void refresh() {
        setOpCancel(false);
        // Clearing first keeps rows from piling up when refresh runs again. Example: search
        // disabled and no moderation right leaves three rows, profile, Who's Online and the
        // footer, so the footer is at position 2.
        moreItemArray.clear();
        moreItemArray.add(baseContext
                .getString(R.string.MoreAdapter_mstring_0));
        moreItemArray.add(baseContext
                .getString(R.string.MoreAdapter_mstring_2));
        if (!forumStatus.isDisableSearch())
            moreItemArray.add(baseContext
                    .getString(R.string.MoreAdapter_mstring_3));
        if (forumStatus.isCanModerate())
            moreItemArray.add(baseContext
                    .getString(R.string.MoreAdapter_mstring_4));

        // footer row showing the app version
        moreItemArray.add("foot1");
        // Tells any attached list to redraw from the new rows.
        notifyDataSetChanged();
    }

    public LinearLayout getPMLay() {
        // Inflates a fresh threaditem layout on each call, with no parent.
        return (LinearLayout) baseContext.getLayoutInflater()
                .inflate(R.layout.threaditem, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (moreItemArray.get(position).equalsIgnoreCase(
                baseContext.getString(R.string.MoreAdapter_mstring_0))) {
            // Logged in here means isLogin is true and the user name is non-null and non-empty;
            // this same test guards each of the first three rows.
            if (!forumStatus.isLogin()
                    || forumStatus.getUser() == null
                    || forumStatus.getUser().length() <= 0) {
                // moreTabFlag records which row was tapped before the dialog (profile or Who's
                // Online), so the activity can tell which row led to it.
                mContext.moreTabFlag = TabMoreActivity.MORETABUSERFLAG;
                baseContext.showDialog(3);
            } else {
                openProfile();
            }
        } else if (moreItemArray.get(position).equalsIgnoreCase(
                baseContext.getString(R.string.MoreAdapter_mstring_2))) {
            if (!forumStatus.isLogin()
                    || forumStatus.getUser() == null
                    || forumStatus.getUser().length() <= 0) {
                mContext.moreTabFlag = TabMoreActivity.MORETABONLINEFLAG;
                baseContext.showDialog(3);
            } else {
                openWhosOnline();
            }

        } else if (moreItemArray.get(position).equalsIgnoreCase(
                baseContext.getString(R.string.MoreAdapter_mstring_3))) {
            // Publishes this forum's status through the static field before the search starts, for
            // code that reads ForumStatus.currentForumStatus.
            ForumStatus.currentForumStatus = forumStatus;
            if (forumStatus.isLogin() && forumStatus.getUser() != null
                    && forumStatus.getUser().length() > 0) {
                // Search is only started for a logged-in user; otherwise dialog 3 is shown without
                // setting moreTabFlag.
                baseContext.startSearch(null, false, null, false);
            } else
                baseContext.showDialog(3);
        } else if (moreItemArray.get(position).equalsIgnoreCase(
                baseContext.getString(R.string.MoreAdapter_mstring_4))) {
            // When the forum version does not support moderation, tapping this row does nothing.
            if (forumStatus.isVersionSupportMod()) {
                Intent intent = new Intent(
                        baseContext,
                        ModerationActivity.class);
                baseContext.startActivity(intent);
            }
        }
    }

    @Override
    void parseCallBack(List result) {
    }

    public ViewAnimator getSearchLayout() {
        return searchLayout;
    }

    public void createMoreList() {
        // A new ListView is made on each call, while an existing searchLayout is kept.
        moreTabList = new ListView(baseContext);
        if (searchLayout == null)
            searchLayout = new ViewAnimator(mContext);

        onlineLayout = new LinearLayout(baseContext);
        onlineLayout.setOrientation(LinearLayout.VERTICAL);
        // FrameLayout params fill the container on both axes.
        onlineLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));
        // Adding in this order makes each view's position match its ENTRYINMORE, ONLINEINMORE or
        // SEARCHINMORE index.
        container.addView(moreTabList, ENTRYINMORE);
        container.addView(onlineLayout, ONLINEINMORE);
        container.addView(searchLayout, SEARCHINMORE);
    }

    public void openProfile() {
        try {
            Intent intent = new Intent(
                    baseContext,
                    DisplayUserInfoActivity.class);
            // Passes the logged-in user name to the profile screen under the key "iconusername".
            intent.putExtra("iconusername", forumStatus.getUser());
            baseContext.startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void updateIcons() {
        // Only the Who's Online panel has icons to update; before the first openWhosOnline call
        // this does nothing.
        if (mWhosOnlineAdapter != null)
            mWhosOnlineAdapter.updateIcons();
    }

    public void openWhosOnline() {
        // Each call makes a new WhosOnlineAdapter for onlineLayout in place of the previous one.
        mWhosOnlineAdapter = new WhosOnlineAdapter(baseContext,
                forumStatus.getUrl(), onlineLayout);
        curAction = ONLINEACTION;
        // Shows the activity's progress indicator after curAction is set.
        mContext.showProgress();
    }
}
