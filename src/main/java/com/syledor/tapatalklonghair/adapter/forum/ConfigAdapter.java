/*
 * Starts a forum session: it fetches the forum's configuration and, when a user name is stored,
 * logs that user in before telling ForumNavigationActivity the forum is ready. getConfig leads to
 * parseCallBack, whose get_config branch either chains into authorize_user or calls ready. The
 * login branch updates each open tab on success. It shows no rows of its own, so the list methods
 * return nothing.
 */
package com.syledor.tapatalklonghair.adapter.forum;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.syledor.tapatalklonghair.activity.Tapatalkpro;
import com.syledor.tapatalklonghair.activity.forum.ForumNavigationActivity;
import com.syledor.tapatalklonghair.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalklonghair.bean.Ad;
import com.syledor.tapatalklonghair.bean.Forum;
import com.syledor.tapatalklonghair.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The forum's configuration (get_config) and the login of its user (login). A good login marks
 * the status logged in, keeps the user and password for this forum and shows the member view of
 * the forum tab; a refused one sends the server's text as what-code 13.
 */
public class ConfigAdapter extends ForumRootAdapter {

	public ConfigAdapter(Activity context, String url) {
		super(context, url);
	}

	public void getConfig() {
		// Cleared before each call so the base class may resend this request once if it fails.
		tryTwice = false;
		engine.call("get_config", new ArrayList());
	}

	public void authorize_user() {
		tryTwice = false;
		ArrayList<Object> para = new ArrayList<Object>();
		// Sent as the bytes of the strings in the platform's default charset.
		para.add(forumStatus.getUser().getBytes());
		para.add(forumStatus.getPassword().getBytes());
		engine.call("login", para);
	}

	@SuppressWarnings("unchecked")
	void parseCallBack(List result) {
		String method = result.get(0).toString();
		HashMap<String, Object> reply = (HashMap<String, Object>) result.get(1);
		if (method.equals("get_config")) {
			forumStatus.setConfig(reply);
			// The ad is built only when the reply names its text. Its picture downloads in the
			// background, and setAd also gets the user's ads setting.
			if (reply.get("ad_text") != null) {
				Ad ad = new Ad(Forum.text(reply.get("ad_text")), (String) reply.get("ad_url"));
				Util.BitMapLoader loader = new Util.BitMapLoader();
				loader.addElement(ad, (String) reply.get("ad_pic"));
				loader.startDownload();
				forumStatus.setAd(ad, TapPreferenceActivity.isAdsOpen(baseContext));
			}
			// A login needs a non-empty user name and a non-null password, which may be empty;
			// otherwise the forum is ready without a login.
			if (forumStatus.getUser() != null && forumStatus.getUser().length() > 0 && forumStatus.getPassword() != null)
				authorize_user();
			else
				ready();
		} else if (method.equals("login")) {
			if (Boolean.TRUE.equals(reply.get("result"))) {
				forumStatus.setLogin(true);
				forumStatus.setCanModerate(Boolean.TRUE.equals(reply.get("can_moderate")));
				// The credentials are stored under keys prefixed with the forum id, for example
				// 12|user and 12|password, so each forum keeps its own.
				baseContext.getSharedPreferences(ForumNavigationActivity.STORE, Context.MODE_PRIVATE).edit()
						.putString(forumStatus.getForumId() + "|user", forumStatus.getUser())
						.putString(forumStatus.getForumId() + "|password", forumStatus.getPassword()).commit();
				if (Tapatalkpro.getTabForumActivity() != null)
					Tapatalkpro.getTabForumActivity().initialView(false);
				if (Tapatalkpro.getTabPMActivity() != null)
					Tapatalkpro.getTabPMActivity().updatePMInbox();
				if (Tapatalkpro.getTabMoreActivity() != null)
					Tapatalkpro.getTabMoreActivity().updateMore();
				// The tab host reloads the latest tab itself once it is ready.
				if (Tapatalkpro.getTabLatestActivity() != null && !(baseContext instanceof ForumNavigationActivity))
					Tapatalkpro.getTabLatestActivity().updateLatestTopic(true);
				mStatus.closeProgress();
				ready();
			} else {
				forumStatus.setLogin(false);
				HashMap<String, Object> error = new HashMap<String, Object>();
				error.put("errormessage", Forum.text(reply.get("result_text")));
				mStatus.updateUI(13, error);
			}
		}
	}

	private void ready() {
		if (baseContext instanceof ForumNavigationActivity)
			((ForumNavigationActivity) baseContext).onForumReady();
	}

	public int getCount() {
		return 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
