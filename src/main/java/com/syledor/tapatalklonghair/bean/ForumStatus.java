package com.syledor.tapatalklonghair.bean;

import com.syledor.tapatalklonghair.util.TapatalkEngine;
import com.syledor.tapatalklonghair.util.Util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;

/**
 * One opened forum: where its server is, what its configuration allows, who is logged in and
 * which forums have new posts. Passed to other screens as an intent extra.
 */
public class ForumStatus implements Serializable {
	public static String searchQuery;
	public static boolean isSearch = false;
	public static ForumStatus currentForumStatus;

	public String admob_id;
	private String url;
	private String forumName;
	private String forumId;
	private String folder;
	private String ext;
	private String description;
	private String user;
	private String password;
	private boolean login = false;
	private boolean lightTheme = true;
	private boolean adsOpen = true;
	private Ad ad;
	private HashSet<String> newPosts = new HashSet<String>();
	private HashMap<String, Object> config = new HashMap<String, Object>();
	private String inboxId;
	private String outboxId;

	public ForumStatus(String url, String forumName, String forumId, String folder, String ext, String description) {
		this.url = url;
		this.forumName = forumName;
		this.forumId = forumId;
		this.folder = folder;
		this.ext = ext;
		this.description = description;
	}

	/** The forum's XML-RPC endpoint: its url, then its folder and a file with its extension. */
	public String getEndpoint() {
		return (url.endsWith("/") ? url : url + "/") + folder + "/xmlrpc." + ext;
	}

	/** The reply of get_config, which the is and can getters read. */
	public void setConfig(HashMap<String, Object> config) {
		this.config = config;
	}

	private boolean flag(String key, boolean byDefault) {
		Object value = config.get(key);
		return value instanceof Boolean ? (Boolean) value : value instanceof String ? "1".equals(value) : byDefault;
	}

	private String text(String key, String byDefault) {
		Object value = config.get(key);
		return value instanceof String ? (String) value : value instanceof byte[] ? new String((byte[]) value) : byDefault;
	}

	public String getUrl() {
		return url;
	}

	public String getforumName() {
		return forumName;
	}

	public String getForumId() {
		return forumId;
	}

	public Object getforumId() {
		return forumId;
	}

	public String getFolder() {
		return folder;
	}

	public String getExt() {
		return ext;
	}

	public String getForumDescription() {
		return description;
	}

	public String getCachePath() {
		return Util.picName(url);
	}

	public String getRegUrl() {
		return text("reg_url", "register.php");
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isLightTheme() {
		return lightTheme;
	}

	public void setLightTheme(boolean lightTheme) {
		this.lightTheme = lightTheme;
	}

	/** Moderation rights come with the login reply, not with the configuration. */
	public boolean isCanModerate() {
		return login && flag("can_moderate", false);
	}

	public void setCanModerate(boolean canModerate) {
		config.put("can_moderate", canModerate);
	}

	public boolean isMarkSubForum() {
		return flag("mark_forum", true);
	}

	public int getApiLevel() {
		Object level = config.get("api_level");
		return level instanceof Integer ? (Integer) level : Integer.parseInt(text("api_level", "3"));
	}

	public String getInboxId() {
		return inboxId;
	}

	public void setInboxId(String inboxId) {
		this.inboxId = inboxId;
	}

	public String getOutboxId() {
		return outboxId;
	}

	public void setOutboxId(String outboxId) {
		this.outboxId = outboxId;
	}

	public boolean isCanSendPm() {
		return login && flag("can_send_pm", true);
	}

	public String getNewTopicFunction() {
		return "new_topic";
	}

	public void addNewPostForForum(String forumId) {
		newPosts.add(forumId);
	}

	public boolean hasNewPost(String forumId) {
		return newPosts.contains(forumId);
	}

	public void cleanNewPost() {
		newPosts.clear();
	}

	public void cleanNewPost(String forumId) {
		newPosts.remove(forumId);
	}

	public boolean isSupportGoPost() {
		return flag("goto_post", false);
	}

	public boolean isSupportGoUnread() {
		return flag("goto_unread", false);
	}

	public boolean isDisableBBCode() {
		return flag("disable_bbcode", false);
	}

	public boolean isDisableSearch() {
		return flag("disable_search", false);
	}

	public boolean isVersionSupportMod() {
		return flag("support_moderate", false);
	}

	public boolean hasAd() {
		return ad != null && adsOpen;
	}

	public Ad getAd() {
		return ad;
	}

	public void setAd(Ad ad, boolean adsOpen) {
		this.ad = ad;
		this.adsOpen = adsOpen;
	}

	public String getCookie() {
		return TapatalkEngine.getCookie(getEndpoint());
	}

	private boolean system(String name) {
		return name.equalsIgnoreCase(text("forum_system", "vb"));
	}

	public boolean isVB() {
		return system("vb");
	}

	public boolean isIP() {
		return system("ip");
	}

	public boolean isPB() {
		return system("pb");
	}

	public boolean isSMF1() {
		return system("smf1");
	}

	public boolean isSMF2() {
		return system("smf2");
	}

	public boolean isXF() {
		return system("xf");
	}
}
