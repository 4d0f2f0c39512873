/*
 * Start screen: a fixed seven-row menu with a header row, five text entries and a footer that
 * shows the installed version. onCreate fills the row labels, schedules notification pings, resets
 * the cache directory and wires the list, then installs the UI handler and a TapatalkForumAdapter
 * for active forums. Row clicks open the browse, favorites and new-forum screens, start a search
 * or open a web link. The handler reacts to icon updates and error messages the adapter posts
 * through the base class's updateUI.
 */
package com.syledor.tapatalklonghair.activity.directory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalklonghair.adapter.directory.TapatalkForumAdapter;
import com.syledor.tapatalklonghair.alarm.NotificationAlarmService;
import com.syledor.tapatalklonghair.util.Util;

import java.util.HashMap;

public class EntryActivity extends NetworkBaseActivity {
	private static final int SETTING = 0;
	private EntryActivity mActivity;
	private static final int DIALOG_MESSAGE = 0;
	private TextView tv;
	private LinearLayout footLay;
	private LinearLayout headerLay;
	private ListView entryList;
	/**
	 * Stays empty if the package lookup in onCreate fails, so the footer then shows the label
	 * alone.
	 */
	private String version = "";

	/**
	 * One slot per list row: index 0 is the header and index 6 the footer, so only indexes 1 to 5
	 * are filled with labels in onCreate.
	 */
	private String[] mStrings = new String[]{"", "", "", "", "", "", ""};

	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// remove previous added group
		menu.removeGroup(0);
		menu.add(0, SETTING, 0, getString(R.string.menu_setting))
				.setIcon(android.R.drawable.ic_menu_preferences);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case SETTING:
			Intent settingIntent = new Intent(this, TapPreferenceActivity.class);
			mActivity.startActivity(settingIntent);
			return true;

		default:
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		// The leading spaces indent each label away from its left-hand icon.
		String spaceString = "   ";
		mStrings[1] = spaceString + (getString(R.string.entry_browse));
		mStrings[2] = spaceString + (getString(R.string.entry_search));
		mStrings[3] = spaceString + (getString(R.string.entry_favorites));
		mStrings[4] = spaceString + (getString(R.string.entry_active));
		mStrings[5] = spaceString + (getString(R.string.entry_follow_twitter));
		setTitle(getString(R.string.app_title));
		
		// setup notification pings
		NotificationAlarmService.setupPings(this);
		
		PackageManager pm = getPackageManager();
		PackageInfo pi;

		try {
			pi = pm.getPackageInfo(mActivity.getPackageName(), 0);
			// Version
			version = pi.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Header and footer are inflated once and reused by MyListAdapter for rows 0 and 6, so
		// they must exist before the adapter is attached.
		headerLay = (LinearLayout) mActivity.getLayoutInflater().inflate(
				R.layout.entryheader, null);
		footLay = (LinearLayout) mActivity.getLayoutInflater().inflate(
				R.layout.entryfoot, null);
		TextView versionText = (TextView) footLay.findViewById(R.id.version);
		versionText.setText(getString(R.string.version_text)+ " " + version);
		setContentView(R.layout.entryview);
		entryList = (ListView) findViewById(R.id.entrylist);
		// The cache directory is cleared and then created again, so each launch begins with an
		// empty cache.
		Util.cleanCache();
		Util.createCacheDir();
		entryList.setAdapter(new MyListAdapter(this));
		entryList.setOnItemClickListener(new entryItemClickListener());
		// UPDATEICON refreshes forum icons; DISPLAYERROR drops the message dialog, if any, and
		// toasts the map's "errormessage" text.
		mUIhandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == UPDATEDIRECTORY) {
				} else if (UPDATEICON == msg.what) {
					((TapatalkForumAdapter) mNetworkAdapter).updateIcons();
				} else if (DISPLAYERROR == msg.what) {
					HashMap errorMessage = (HashMap) msg.obj;
					String displayErrorMessage = (String) errorMessage
							.get("errormessage");
					mActivity.removeDialog(DIALOG_MESSAGE);
					Toast.makeText(mActivity, displayErrorMessage,
							Toast.LENGTH_LONG).show();
				}

			}
		};
		// Created after the handler, since the adapter reports back through updateUI, which posts
		// to mUIhandler.
		mNetworkAdapter = new TapatalkForumAdapter(mActivity, TapatalkForumAdapter.ACTIVE_FORUMS);
		
	}
	/**
	 * Gallery adapter with three items whose ids are their positions; each view is inflated new
	 * and given the background resource read from the Gallery1 style attribute.
	 */
	public class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Integer[] mImageIds = { 0, 1, 2 };

		public ImageAdapter(Context c) {
			TypedArray a = obtainStyledAttributes(R.styleable.Gallery1);
			// Falls back to 0, meaning no background, when the attribute is unset.
			mGalleryItemBackground = a.getResourceId(0, 0);
			a.recycle();
		}

		public int getCount() {
			return mImageIds.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = (ImageView) LayoutInflater.from(mActivity)
					.inflate(R.layout.propularimage, null);
			imageView.setBackgroundResource(mGalleryItemBackground);

			return imageView;
		}
	}

	/**
	 * Serves the fixed seven rows; its count follows mStrings, so adding a row means growing that
	 * array and adding a branch in getView and in the click listener.
	 */
	private class MyListAdapter extends BaseAdapter {

		public int getCount() {
			return mStrings.length;
		}

		public boolean areAllItemsEnabled() {
			return false;
		}

		public boolean isEnabled(int position) {
			// A row is disabled only when its label begins with "-".
			return !mStrings[position].startsWith("-");
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public MyListAdapter(Context context) {

		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused only if it is a TextView; a recycled header or footer
			// LinearLayout fails this check and a fresh item is inflated instead.
			if (convertView instanceof TextView) {
				// tv is a shared field, so it only holds the view of the latest getView call.
				tv = (TextView) convertView;
			} else {
				tv = (TextView) LayoutInflater.from(mActivity).inflate(
						R.layout.entryitem, null);
			}
			View entryListItem = null;
			if (position == 0) {
				entryListItem = headerLay;
			} else if (position == 1) {
				tv.setText(mStrings[1]);
				tv.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.entry_broswer, 0, 0, 0);
				entryListItem = tv;
			} else if (position == 2) {
				tv.setText(mStrings[2]);
				tv.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.menu_search, 0, 0, 0);
				entryListItem = tv;
			} else if (position == 3) {
				tv.setText(mStrings[3]);
				tv.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.entry_favorites, 0, 0, 0);
				entryListItem = tv;
			} else if (position == 4) {
				tv.setText(mStrings[4]);
				tv.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.entry_newforums, 0, 0, 0);
				entryListItem = tv;
			} else if (position == 5) {
				tv.setText(mStrings[5]);
				tv.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.twitter, 0, 0, 0);
				entryListItem = tv;
			} else {
				entryListItem = footLay;
			}
			return entryListItem;
		}
	}

	class entryItemClickListener implements OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {

			// Rows 0 and 6 (header and footer) fall through every branch and do nothing.
			if (position == 1) {
				Intent intent = new Intent();
				intent.setClass(mActivity, TapatalkNetworkActivity.class);
				mActivity.startActivity(intent);
			} else if (position == 2) {
				// Starts the platform search UI with no initial query and no app data.
				startSearch(null, false, null, false);
			} else if (position == 3) {
				Intent intent = new Intent();
				intent.setClass(mActivity, FavoriateForumActivity.class);
				mActivity.startActivity(intent);
			} else if (position == 4) {
				Intent intent = new Intent();
				intent.setClass(mActivity, TapatalkNewForumActivity.class);
				mActivity.startActivity(intent);
			} else if (position == 5){
			    // Opens an external web page in whatever app handles ACTION_VIEW for it.
			    Uri uri=Uri.parse("http://www.twitter.com/sampleapp");
			    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			    startActivity(intent);
			}
		}
	}

	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// The OK button has an empty listener; the AlertDialog closes itself when a button is
		// pressed.
		case DIALOG_MESSAGE: {
			return new AlertDialog.Builder(this)
					.setTitle(R.string.new_feature)
					.setMessage(R.string.PM_show_dialog_message)
					.setPositiveButton(R.string.Okay,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
		}

		}
		// Unknown ids yield null, so showDialog with such an id shows nothing.
		return null;
	}
}
