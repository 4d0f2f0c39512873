/*
 * Shows one user's profile. onCreate builds a vertical layout of avatar and text, titles it with
 * the "iconusername" extra, and asks the forum's endpoint for get_user_info. callBack fills the
 * text from the returned map. It then fetches the avatar with a BitMapLoader and waits for it on a
 * separate thread, and the bitmap is set on the UI thread.
 */
package com.syledor.tapatalklonghair.activity.forum;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.activity.Tapatalkpro;
import com.syledor.tapatalklonghair.adapter.CallBackInterface;
import com.syledor.tapatalklonghair.bean.BaseBean;
import com.syledor.tapatalklonghair.bean.Forum;
import com.syledor.tapatalklonghair.bean.ForumStatus;
import com.syledor.tapatalklonghair.util.TapatalkEngine;
import com.syledor.tapatalklonghair.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The profile of the user "iconusername" from the forum's server: name, post count, registration,
 * last activity, online state and avatar.
 */
public class DisplayUserInfoActivity extends Activity implements CallBackInterface {
	private ImageView avatar;
	private TextView info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		avatar = new ImageView(this);
		// The default picture stays whenever the avatar download yields no file.
		avatar.setImageResource(R.drawable.default_userinfo);
		info = new TextView(this);
		layout.addView(avatar);
		layout.addView(info);
		setContentView(layout);
		String user = getIntent().getStringExtra("iconusername");
		setTitle(user);
		ForumStatus forumStatus = ((Tapatalkpro) getApplication()).getForumStatus();
		ArrayList<Object> para = new ArrayList<Object>();
		// The user name goes to the server as bytes in the platform default charset.
		para.add(user.getBytes());
		new TapatalkEngine(forumStatus.getEndpoint(), this, TapPreferenceActivity.getSFR(this)).call("get_user_info", para);
	}

	public void callBack(ArrayList result) {
		// Anything other than a map at index 1 is treated as an error and shown as text.
		if (!(result.get(1) instanceof HashMap)) {
			Toast.makeText(this, String.valueOf(result.get(1)), Toast.LENGTH_LONG).show();
			return;
		}
		HashMap user = (HashMap) result.get(1);
		// The text has five lines: name, post count, registration date, last activity and online
		// state. reg_time and last_activity_time must be Date values.
		info.setText(Forum.text(user.get("username")) + "\n" + user.get("post_count") + " posts\n"
				+ Util.formatDateInThread((Date) user.get("reg_time")) + "\n"
				+ Util.formatDateInThread((Date) user.get("last_activity_time")) + "\n"
				+ (Boolean.TRUE.equals(user.get("is_online")) ? "online" : "offline"));
		final BaseBean picture = new BaseBean();
		final Util.BitMapLoader loader = new Util.BitMapLoader();
		loader.addElement(picture, (String) user.get("icon_url"));
		loader.startDownload();
		// waitForDownload blocks, so it runs off the UI thread; only the view update goes back to
		// the UI thread.
		new Thread() {
			public void run() {
				loader.waitForDownload();
				runOnUiThread(new Runnable() {
					public void run() {
						// A null local uri means the download gave no file, so the default avatar
						// is kept.
						if (picture.getLocalIconUri() != null)
							avatar.setImageBitmap(Util.getRemotePic(picture.getLocalIconUri()));
					}
				});
			}
		}.start();
	}

	public void updateSubclassDialog(int status) {
	}
}
