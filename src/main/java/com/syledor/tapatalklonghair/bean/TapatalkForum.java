/*
 * Builds a directory forum from its entry map or from stored values, queues its logo for download,
 * and starts the forum's tab host with the forum's fields as intent extras. getOpenIntent needs id
 * to be decimal digits, since it parses it as an int.
 */
package com.syledor.tapatalklonghair.bean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syledor.tapatalklonghair.activity.forum.ForumNavigationActivity;
import com.syledor.tapatalklonghair.util.Util;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A forum as the directory lists it: enough to open it.
 */
public class TapatalkForum extends BaseBean implements Serializable {
	/**
	 * The no-argument constructor leaves every text field empty rather than null.
	 */
	private String id = "";
	private String name = "";
	private String description = "";
	private String url = "";
	private String folder = "";
	private String ext = "";
	private String logoUrl = "";
	private boolean supportSignature = false;
	private boolean supportTkUpload = false;

	public TapatalkForum() {
	}

	public TapatalkForum(String id, String name, String description, String url, String folder, String ext,
			String logoUrl) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.url = url;
		this.folder = folder;
		this.ext = ext;
		this.logoUrl = logoUrl;
	}

	/** From a directory entry; its logo, if any, is queued on the loader. */
	public static TapatalkForum getForum(HashMap map, Util.BitMapLoader bmLoader) {
		// String.valueOf turns a numeric id into its decimal text and a missing id into "null",
		// which getOpenIntent cannot parse.
		TapatalkForum forum = new TapatalkForum(String.valueOf(map.get("id")), Forum.text(map.get("name")),
				map.get("description") == null ? "" : Forum.text(map.get("description")), (String) map.get("url"),
				(String) map.get("folder"), (String) map.get("ext"), (String) map.get("logo"));
		forum.supportSignature = Boolean.TRUE.equals(map.get("support_signature"));
		forum.supportTkUpload = Boolean.TRUE.equals(map.get("support_upload"));
		// An empty or missing logo url queues nothing.
		if (bmLoader != null && forum.logoUrl != null && forum.logoUrl.length() > 0)
			bmLoader.addElement(forum, forum.logoUrl);
		return forum;
	}

	/** Opens the forum's tab host. */
	public void openTapatalkForum(Activity activity) {
		// Request code 1 is what the calling activity's onActivityResult receives when the forum
		// closes.
		activity.startActivityForResult(getOpenIntent(activity), 1);
	}

	/** Starts the forum's tab host with the extras Tapatalkpro.cleanActivity also puts. */
	public Intent getOpenIntent(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ForumNavigationActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("forumName", name);
		// Throws NumberFormatException when id is not decimal text, for example the empty default
		// or "null".
		intent.putExtra("forumId", Integer.parseInt(id));
		intent.putExtra("folder", folder);
		intent.putExtra("ext", ext);
		intent.putExtra("admob_id", "");
		intent.putExtra("description", description);
		return intent;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public String getFolder() {
		return folder;
	}

	public String getExt() {
		return ext;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public boolean isSupportSignature() {
		return supportSignature;
	}

	public boolean isSupportTkUpload() {
		return supportTkUpload;
	}
}
