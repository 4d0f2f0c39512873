/*
 * Backs the forum-directory search list. The constructor sends a "search" call through
 * TapatalkEngine, and the engine answers through callBack, which turns the response's "list" array
 * into TapatalkForum rows behind an empty header row. Unless the operation is cancelled, the
 * activity is then refreshed with code 1 and icons download on a background thread that refreshes
 * with code 2. getView draws row 0 as a match-count header and every later row as a forum item.
 */
package com.syledor.tapatalklonghair.adapter.directory;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.activity.directory.SearchDirectoryActivity;
import com.syledor.tapatalklonghair.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalklonghair.adapter.CallBackInterface;
import com.syledor.tapatalklonghair.bean.TapatalkForum;
import com.syledor.tapatalklonghair.sqlhelper.FavoriateSqlHelper;
import com.syledor.tapatalklonghair.util.TapatalkEngine;
import com.syledor.tapatalklonghair.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchAdapter extends BaseAdapter implements CallBackInterface {
    public static String CALLBACKTAG = "TabSearchAdapter";
    private TapatalkEngine engine = null;
    private SearchDirectoryActivity mContext;
    private BaseAdapter mThis;
    private ArrayList<TapatalkForum> mDatas = new ArrayList<TapatalkForum>();
    private String searchQuery;
    /**
     * Read only in formatResponseData: when set, rows are still appended but no icon download or
     * UI refresh happens.
     */
    private boolean isOpCancel = false;
    private Util.BitMapLoader bmLoader;

    public SearchAdapter(Activity context, String query) {
        this.mContext = (SearchDirectoryActivity) context;
        mThis = this;
        // The adapter registers itself as the engine's callback, so the engine's replies arrive in
        // callBack and updateSubclassDialog.
        engine = new TapatalkEngine(TapatalkEngine.getDirectoryUrl(), this, TapPreferenceActivity.getSFR(mContext));
        bmLoader = new Util.BitMapLoader();

        searchQuery = query;
        // The search goes out as soon as the adapter is built; no separate start call exists.
        getSearchForum();
    }

    public boolean isOpCancel() {
        return isOpCancel;
    }

    public void setOpCancel(boolean isOpCancel) {
        this.isOpCancel = isOpCancel;
    }

    @Override
    public void callBack(ArrayList obj) {
        try {
            Object[] o;
            // The loader is emptied before parsing because getForum is handed this same loader for
            // the new rows.
            bmLoader.clearDatas();
            // Index 1 of the engine result holds the response; if it is an error String instead of
            // a Map, the cast fails and the catch shows that String as a toast.
            Map<?, ?> hs = (Map<?, ?>) obj.get(1);
            o = (Object[]) hs.get("list");
            formatResponseData(o);
        } catch (Exception e) {
            e.printStackTrace();
            String error = obj.get(1) instanceof String ? (String) obj.get(1) : e.toString();
            Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
        }
    }

    private void formatResponseData(Object[] o) {
        // the first entry is a placeholder for the section title row
        for (int i = 0; i < o.length + 1; i++) {
            if (i == 0) {
                mDatas.add(new TapatalkForum());
            } else {
                HashMap hsmp = (HashMap) o[i - 1];
                mDatas.add(TapatalkForum.getForum(hsmp, bmLoader));
            }
        }
        if (!isOpCancel) {
            downLoadIcons();
            mContext.updateUI(1, null);
        }
    }

    private static class ViewHolder {
        TextView text;
        TextView description;
        ImageView icon;
    }

    public void saveFavoriate(int position, Context context) {
        TapatalkForum tapatalkForum = mDatas.get(position);
        // Per-forum capability flags are stored under keys "<id>|supportSig" and
        // "<id>|supportTKUpload" in this preferences file, then the forum goes into the favourites
        // database, whose name and version come from string resources.
        String storedFiles = "com.syledor.tapatalklonghair.activity.ForumNavigationActivity";
        SharedPreferences storedata = context.getSharedPreferences(storedFiles, 0);
        SharedPreferences.Editor edit = storedata.edit();
        edit.putBoolean(tapatalkForum.getId() + "|" + "supportSig", tapatalkForum.isSupportSignature());
        edit.putBoolean(tapatalkForum.getId() + "|" + "supportTKUpload", tapatalkForum.isSupportTkUpload());
        edit.commit();
        FavoriateSqlHelper mFSqlHelper = new FavoriateSqlHelper(mContext, mContext.getString(R.string.database_name), null, Integer.parseInt(mContext.getString(R.string.database_version)));
        mFSqlHelper.saveFavoriate(tapatalkForum);
    }

    public void cancel(boolean b) {
        isOpCancel = b;

    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    public void downLoadIcons() {
        // A thread is started only when the loader has icons queued.
        if (bmLoader.getCount() > 0) {
            bmLoader.startDownload();
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // do-while refreshes at least once, calling updateUI(2) after each wait until
                    // the loader reports it is finished.
                    do {
                        bmLoader.waitForDownload();
                        mContext.updateUI(2, null);
                    } while (!bmLoader.isDownloadFinished());
                }
            };
            thread.start();
        }
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions yield null instead of throwing.
        Object o = null;
        try {
            o = mDatas.get(position);
        } catch (Exception e) {

        }
        return o;
    }

    private void getSearchForum() {
        ArrayList<Object> params = new ArrayList<Object>();
        byte[] searchByte;
        try {
            // The query is sent as UTF-8 bytes, falling back to the platform default charset.
            searchByte = searchQuery.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            searchByte = searchQuery.getBytes();
        }
        params.add(searchByte);
        engine.call("search", params);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void updateIcons() {
        // mThis is this adapter, so the list redraws with any icons fetched so far.
        mThis.notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        // Row 0 is the header and cannot be clicked.
        if (position == 0)
            return false;
        else
            return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        TapatalkForum tapatalkForum = mDatas.get(position);
        // The header is inflated fresh each time; its count is size minus 1, e.g. 4 rows show "3"
        // matches.
        if (position == 0) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            view = (TextView) layoutInflater.inflate(R.layout.sectiontitle, null);
            ((TextView) view).setText(((mDatas.size() - 1) + " " + mContext.getString(R.string.SearchAdapter_matched_forums)));
        } else {
            // A recycled view is reused only if it carries a ViewHolder tag; a header view has
            // none, so a new item layout is inflated.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = mContext.getLayoutInflater().inflate(R.layout.directoryitem1, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.directoryimage);
                holder.text = (TextView) convertView.findViewById(R.id.directorytext);
                holder.description = (TextView) convertView.findViewById(R.id.description);
                convertView.setTag(holder);
            }
            holder.text.setText(mDatas.get(position).getName());
            holder.description.setText(mDatas.get(position).getDescription());
            // The bitmap is decoded from the local URI once and cached on the forum; without a URI
            // the default drawable is shown.
            if (tapatalkForum.getLocalIconUri() != null) {
                if (tapatalkForum.getIcon() == null) {
                    tapatalkForum.setIcon(Util.getRemotePic(tapatalkForum.getLocalIconUri(), 1));
                }
                holder.icon.setImageBitmap(tapatalkForum.getIcon());
                holder.icon.setBackgroundResource(android.R.drawable.picture_frame);
            } else {
                holder.icon.setAdjustViewBounds(true);
                holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.icon.setImageResource(R.drawable.default_forum);
            }
            view = convertView;
        }
        return view;
    }

    @Override
    public void updateSubclassDialog(int status) {
        // Passes the engine's dialog status on to the activity.
        mContext.updateDialog(status);
    }

}
