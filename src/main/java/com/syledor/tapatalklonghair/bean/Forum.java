package com.syledor.tapatalklonghair.bean;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.adapter.forum.ForumRootAdapter;
import com.syledor.tapatalklonghair.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A forum of the get_forum tree: a category with only sub-forums, a link to elsewhere, a
 * password-protected forum or a forum with topics.
 */
public class Forum extends BaseBean implements Serializable {
	private String id = "";
	private String name = "";
	private String description = "";
	private String url;
	private String logoURL;
	private boolean subOnly = false;
	private boolean isProtected = false;
	private ArrayList<Forum> childForums = new ArrayList<Forum>();

	public Forum() {
	}

	/** A server text arrives as base64 bytes or as a plain string. */
	public static String text(Object value) {
		try {
			return value instanceof byte[] ? new String((byte[]) value, "UTF-8") : (String) value;
		} catch (java.io.UnsupportedEncodingException e) {
			return new String((byte[]) value);
		}
	}

	/**
	 * Builds the forum and its children from a get_forum entry; every forum also goes into
	 * flatList, its new posts into forumStatus and its logo, unless cached, onto the loader.
	 */
	public static Forum createForumBean(HashMap<String, Object> map, ForumStatus forumStatus, Activity activity,
			Util.BitMapLoader bmLoader, String cacheFileIcon, ArrayList<Forum> flatList) {
		Forum forum = new Forum();
		forum.id = (String) map.get("forum_id");
		forum.name = text(map.get("forum_name"));
		if (map.get("description") != null)
			forum.description = text(map.get("description"));
		forum.url = (String) map.get("url");
		forum.logoURL = (String) map.get("logo_url");
		forum.subOnly = Boolean.TRUE.equals(map.get("sub_only"));
		forum.isProtected = Boolean.TRUE.equals(map.get("is_protected"));
		if (Boolean.TRUE.equals(map.get("new_post")))
			forumStatus.addNewPostForForum(forum.id);
		if (forum.logoURL != null && forum.logoURL.length() > 0) {
			String cached = cacheFileIcon + "/" + Util.picName(forum.logoURL);
			if (Util.checkCacheData(cached))
				forum.setLocalIconUri(cached);
			else
				bmLoader.addElement(forum, forum.logoURL);
		}
		flatList.add(forum);
		Object[] children = (Object[]) map.get("child");
		if (children != null)
			for (Object child : children)
				forum.childForums.add(createForumBean((HashMap<String, Object>) child, forumStatus, activity, bmLoader,
						cacheFileIcon, flatList));
		return forum;
	}

	/** A row with the logo, the name (bold while it has new posts) and the description. */
	public static View getForumView(Forum forum, View convertView, ViewGroup parent, ForumStatus forumStatus,
			Activity activity) {
		return getRowView(activity, convertView, forum.getName(), forumStatus.hasNewPost(forum.getId()),
				forum.description, forum, R.drawable.default_forum);
	}

	/**
	 * A list row of the directory's kind: a picture (the bean's, once downloaded, or a default),
	 * a title, bold when there is something new, and a description.
	 */
	public static View getRowView(Activity activity, View convertView, String title, boolean bold, String description,
			BaseBean picture, int defaultPicture) {
		if (convertView == null || convertView.findViewById(R.id.directorytext) == null)
			convertView = LayoutInflater.from(activity).inflate(R.layout.directoryitem1, null);
		TextView name = (TextView) convertView.findViewById(R.id.directorytext);
		name.setText(title);
		name.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
		((TextView) convertView.findViewById(R.id.description)).setText(description);
		ImageView icon = (ImageView) convertView.findViewById(R.id.directoryimage);
		if (picture != null && picture.getLocalIconUri() != null && picture.getIcon() == null)
			picture.setIcon(Util.getRemotePic(picture.getLocalIconUri()));
		if (picture != null && picture.getIcon() != null)
			icon.setImageBitmap(picture.getIcon());
		else
			icon.setImageResource(defaultPicture);
		return convertView;
	}

	public String subscribeForum(ForumRootAdapter adapter, Activity activity) {
		call(adapter, "subscribe_forum");
		return name;
	}

	public void unSubscribeForum(ForumRootAdapter adapter, Activity activity) {
		call(adapter, "unsubscribe_forum");
	}

	public void markForumRead(ForumRootAdapter adapter, Activity activity) {
		call(adapter, "mark_all_as_read");
		adapter.forumStatus.cleanNewPost(id);
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof Topic)
				((Topic) adapter.getItem(i)).setNewPost(false);
		adapter.notifyDataSetChanged();
		Toast.makeText(activity, String.format(activity.getString(R.string.mark_subforum_message), name),
				Toast.LENGTH_LONG).show();
	}

	private void call(ForumRootAdapter adapter, String method) {
		adapter.setTryTwice(false);
		adapter.setOpCancel(false);
		ArrayList<String> para = new ArrayList<String>();
		para.add(id);
		adapter.getEngine().call(method, para);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getLogoURL() {
		return logoURL;
	}

	public List getChildForums() {
		return childForums;
	}

	public boolean isSubOnly() {
		return subOnly;
	}

	public boolean isProtected() {
		return isProtected;
	}

	public void setProtected(boolean isProtected) {
		this.isProtected = isProtected;
	}
}
