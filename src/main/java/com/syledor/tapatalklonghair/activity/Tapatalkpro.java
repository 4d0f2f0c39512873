/*
 * Application-wide holder for the current forum's ForumStatus and for static references to the tab
 * host and each tab activity, which activities register through the static setters and read back
 * through the getters. setForumStatus must run before getForumStatus or cleanActivity are useful,
 * because it is the only place the status is stored. It also loads the light or dark favorite-star
 * drawables into shared static fields. cleanActivity relaunches the navigation activity from the
 * stored status.
 */
package com.syledor.tapatalklonghair.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.syledor.tapatalklonghair.activity.forum.ForumNavigationActivity;
import com.syledor.tapatalklonghair.activity.forum.TabFavoritesActivity;
import com.syledor.tapatalklonghair.activity.forum.TabForumActivity;
import com.syledor.tapatalklonghair.activity.forum.TabLatestActivity;
import com.syledor.tapatalklonghair.activity.forum.TabMoreActivity;
import com.syledor.tapatalklonghair.activity.forum.TabPMActivity;
import com.syledor.tapatalklonghair.bean.ForumStatus;

public class Tapatalkpro extends Application {
	/**
	 * The tab references are static, so they stay null until the matching setter runs and keep the
	 * last registered instance afterwards.
	 */
	private static TabLatestActivity tabLatestActivity = null;
	private static TabForumActivity tabForumActivity = null;
	private static ForumNavigationActivity tabHostActivity = null;
	private static TabFavoritesActivity tabFavActivity = null;
	private static TabPMActivity tabPMActivity = null;
	private static TabMoreActivity tabMoreActivity = null;
	/**
	 * Static so every screen reads the star icons chosen for the most recently set forum.
	 */
	public static Drawable mFavoriteIconOn;
	public static Drawable mFavoriteIconOff;
	private ForumStatus forumStatus;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onTerminate() {
	}

	/**
	 * The icon pair is picked from the theme before the status is stored, so the icons and the
	 * status always describe the same forum.
	 */
	public void setForumStatus(ForumStatus forumStatus){
		Resources res = getResources();
		if(forumStatus.isLightTheme()){
			mFavoriteIconOn  = res.getDrawable(R.drawable.btn_star_big_buttonless_on);
			mFavoriteIconOff = res.getDrawable(R.drawable.btn_star_big_buttonless_off);
		}else{
			mFavoriteIconOn  = res.getDrawable(R.drawable.btn_star_big_buttonless_dark_on);
			mFavoriteIconOff = res.getDrawable(R.drawable.btn_star_big_buttonless_dark_off);
		}
		this.forumStatus = forumStatus;
	}
	
	public ForumStatus getForumStatus(){
		return this.forumStatus;
	}
	
	public static void setTabHostActivity(ForumNavigationActivity activity) {
		tabHostActivity = activity;
	}

	public static ForumNavigationActivity getTabHostActivity() {
		return tabHostActivity;
	}

	/**
	 * Requires setTabHostActivity to have run, since tabHostActivity is dereferenced directly;
	 * only the host's progress bar itself is null-checked.
	 */
	public static void showTitleProgressBar(){
		if (tabHostActivity.mPBar!=null){
			tabHostActivity.mPBar.setVisibility(View.VISIBLE);
		}
	}
	public static void closeTitleProgressBar(){
		if (tabHostActivity.mPBar!=null){
			tabHostActivity.mPBar.setVisibility(View.INVISIBLE);
		}
	}
	public static void setTabLatestActivity(TabLatestActivity activity) {
		tabLatestActivity = activity;
	}

	public static TabLatestActivity getTabLatestActivity() {
		return tabLatestActivity;
	}

	public static void setTabForumActivity(TabForumActivity activity) {
		tabForumActivity = activity;
	}

	public static TabForumActivity getTabForumActivity() {
		return tabForumActivity;
	}

	public static void setTabFavActivity(TabFavoritesActivity activity) {
		tabFavActivity = activity;
	}
	public static TabFavoritesActivity getTabFavActivity() {
		return tabFavActivity;
	}
	
	public static void setTabPMActivity(TabPMActivity activity) {
		tabPMActivity = activity;
	}
	public static TabPMActivity getTabPMActivity() {
		return tabPMActivity;
	}
	public static void setTabMoreActivity(TabMoreActivity activity) {
		tabMoreActivity = activity;
	}

	/**
	 * Does nothing when no favorites tab has registered itself.
	 */
	public static void refreshSubscribe(Object object){
		if (tabFavActivity!=null){
			tabFavActivity.refreshSubscribe(object);
		}
	}
	public static TabMoreActivity getTabMoreActivity() {
		return tabMoreActivity;
	}

	/**
	 * Requires setForumStatus to have run first. The extras rebuild the forum context from the
	 * stored status; request code 1 identifies the launch to the caller's onActivityResult.
	 */
	public void cleanActivity(Activity context) {
		Intent intent = new Intent();
		intent.setClass(this, ForumNavigationActivity.class);
		intent.putExtra("url", forumStatus.getUrl());
		intent.putExtra("forumName", forumStatus.getforumName());
		// Integer.parseInt throws NumberFormatException if the forum id is not a plain decimal
		// integer, and the navigation activity is then not started.
		intent.putExtra("forumId", Integer.parseInt(forumStatus.getForumId()));
		intent.putExtra("folder", forumStatus.getFolder());
		intent.putExtra("ext", forumStatus.getExt());
		intent.putExtra("admob_id", forumStatus.admob_id);
		intent.putExtra("description", forumStatus.getForumDescription());
		
		// clear the activities above the tab host activity off the stack
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivityForResult(intent, 1);
	}
		
}
