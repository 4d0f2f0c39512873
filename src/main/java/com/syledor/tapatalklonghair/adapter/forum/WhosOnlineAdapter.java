package com.syledor.tapatalklonghair.adapter.forum;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.activity.forum.DisplayUserInfoActivity;
import com.syledor.tapatalklonghair.activity.forum.TabMoreActivity;
import com.syledor.tapatalklonghair.bean.BaseBean;
import com.syledor.tapatalklonghair.bean.Forum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The users online (name, avatar, where they are), shown in child 1 of the More tab; a tap opens
 * the user's profile.
 */
public class WhosOnlineAdapter extends ForumRootAdapter implements AdapterView.OnItemClickListener {
	private final ArrayList<String[]> users = new ArrayList<String[]>(); // name, where
	private final ArrayList<BaseBean> avatars = new ArrayList<BaseBean>();

	public WhosOnlineAdapter(Activity context, String url, LinearLayout onlineLayout) {
		super(context, url);
		mListView = new ListView(context);
		mListView.setAdapter(this);
		mListView.setOnItemClickListener(this);
		onlineLayout.removeAllViews();
		onlineLayout.addView(mListView);
		tryTwice = false;
		engine.call("get_online_users", new ArrayList());
	}

	void parseCallBack(List result) {
		users.clear();
		avatars.clear();
		bmLoader.clearDatas();
		for (Object item : (Object[]) ((HashMap) result.get(1)).get("list")) {
			HashMap user = (HashMap) item;
			users.add(new String[] { Forum.text(user.get("user_name")), Forum.text(user.get("display_text")) });
			BaseBean avatar = new BaseBean();
			avatars.add(avatar);
			if (user.get("icon_url") != null)
				bmLoader.addElement(avatar, (String) user.get("icon_url"));
		}
		notifyDataSetChanged();
		((TabMoreActivity) baseContext).mSwitcher.setDisplayedChild(MoreAdapter.ONLINEINMORE);
		mStatus.closeProgress();
		downLoadIconsTopic();
	}

	public int getCount() {
		return users.size();
	}

	public Object getItem(int position) {
		return users.get(position)[0];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return Forum.getRowView(baseContext, convertView, users.get(position)[0], false, users.get(position)[1],
				avatars.get(position), R.drawable.default_avatar);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(baseContext, DisplayUserInfoActivity.class);
		intent.putExtra("iconusername", users.get(position)[0]);
		baseContext.startActivity(intent);
	}
}
