package com.syledor.tapatalklonghair.adapter.forum;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.view.ViewGroup;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.activity.Tapatalkpro;
import com.syledor.tapatalklonghair.activity.forum.ForumActivityStatus;
import com.syledor.tapatalklonghair.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalklonghair.adapter.CallBackInterface;
import com.syledor.tapatalklonghair.bean.Forum;
import com.syledor.tapatalklonghair.bean.ForumStatus;
import com.syledor.tapatalklonghair.bean.Post;
import com.syledor.tapatalklonghair.bean.Topic;
import com.syledor.tapatalklonghair.util.TapatalkEngine;
import com.syledor.tapatalklonghair.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base of every forum list: it talks to the forum's server through its engine and draws on the
 * screen that built it, which must implement ForumActivityStatus. A failed call is sent once more
 * while tryTwice is false; a final error goes to the screen as what-code 13.
 */
public abstract class ForumRootAdapter extends BaseAdapter implements CallBackInterface {
	public ForumStatus forumStatus;
	TapatalkEngine engine;
	boolean tryTwice = false;
	boolean isOpCancel = false;
	Util.BitMapLoader bmLoader = new Util.BitMapLoader();
	ForumActivityStatus mStatus;
	ListView mListView;
	ViewGroup container;
	String cacheFile;
	String cacheFileIcon;
	Forum mForum;
	int mStart;
	Activity baseContext;
	int mLongclickItemPosition;
	private Forum lockedForum;
	/**
	 * The last parameters sent for each method name, so a failed call can be resent with the same
	 * arguments. A newer call to the same method overwrites the entry.
	 */
	private final HashMap<String, List> sentParams = new HashMap<String, List>();

	public ForumRootAdapter(Activity context, String url) {
		baseContext = context;
		mStatus = (ForumActivityStatus) context;
		forumStatus = mStatus.getForumStatus();
		// Every call made through this engine is recorded in sentParams before it goes out.
		engine = new TapatalkEngine(forumStatus.getEndpoint(), this, TapPreferenceActivity.getSFR(context)) {
			public void call(String method, List params) {
				sentParams.put(method, params);
				super.call(method, params);
			}
		};
		// Icons are cached under, for example, "longterm/<cache path>/getForum.cache_pic/<picture
		// name>".
		cacheFileIcon = "longterm/" + forumStatus.getCachePath() + "/getForum.cache_pic";
	}

	abstract void parseCallBack(List result);

	public void callBack(ArrayList result) {
		// Only a reply whose second item is a String and which has fewer than three items counts
		// as a failure. Everything else goes to the parsers.
		if (result.get(1) instanceof String && result.size() < 3) {
			if (!tryTwice) {
				// Set before resending, so a second failure reaches the error below instead of
				// looping. Each request method clears it again.
				tryTwice = true;
				engine.call(result.get(0).toString(), sentParams.get(result.get(0).toString()));
				return;
			}
			HashMap<String, Object> error = new HashMap<String, Object>();
			error.put("errormessage", result.get(1));
			mStatus.updateUI(13, error);
			return;
		}
		// Every reply passes through both parsers, common part first. A subclass parser must
		// therefore ignore methods it does not handle.
		parseCallBackCommonMethod(result);
		parseCallBack(result);
	}

	public void updateSubclassDialog(int status) {
		mStatus.updateDialog(status);
	}

	/** A {result: false, result_text} reply: its text is shown and true returned. */
	boolean refused(Object reply) {
		// Only an explicit Boolean false is a refusal. A reply without "result" passes.
		if (reply instanceof HashMap && Boolean.FALSE.equals(((HashMap) reply).get("result"))) {
			mStatus.closeProgress();
			Object text = ((HashMap) reply).get("result_text");
			Toast.makeText(baseContext, text == null ? "" : Forum.text(text), Toast.LENGTH_LONG).show();
			return true;
		}
		return false;
	}

	/**
	 * Replies every list shares: subscriptions, the forum password and the moderation of the
	 * long-pressed topic or post, whose flags follow the action.
	 */
	void parseCallBackCommonMethod(List result) {
		String method = result.get(0).toString();
		if (method.equals("login_forum")) {
			if (!refused(result.get(1))) {
				// Once the password is accepted, the forum is unlocked and tapped again, so its
				// list opens.
				lockedForum.setProtected(false);
				forumItemClicked(lockedForum, false);
			}
			return;
		}
		if (method.equals("subscribe_topic") || method.equals("subscribe_forum")) {
			Tapatalkpro.refreshSubscribe(result.get(1));
			return;
		}
		// The long-pressed position is checked against the current count. If the list has shrunk,
		// there is no item and no moderation message.
		Object item = mLongclickItemPosition >= 0 && mLongclickItemPosition < getCount() ? getItem(mLongclickItemPosition) : null;
		// m_get_ methods fetch lists; only the other m_ methods are actions on the pressed item.
		boolean moderation = method.startsWith("m_") && !method.startsWith("m_get_");
		int message;
		// refused runs only when the item type and the method suffix match. A refusal toast
		// therefore appears only for the pressed item's kind.
		if (item instanceof Topic && moderation && method.endsWith("_topic") && !refused(result.get(1)))
			message = moderated((Topic) item, method);
		else if (item instanceof Post && moderation && method.endsWith("_post") && !refused(result.get(1)))
			message = moderated((Post) item, method);
		else
			return;
		mStatus.closeProgress();
		Toast.makeText(baseContext, baseContext.getString(message), Toast.LENGTH_LONG).show();
		notifyDataSetChanged();
	}

	/** Follows a moderation reply in the topic's flags; the message to show. */
	private static int moderated(Topic topic, String method) {
		// Each action flips its flag, because one method both sets and clears it. For example,
		// m_stick_topic on a sticky topic leaves it unsticky.
		if (method.equals("m_stick_topic")) {
			topic.setSticked(!topic.isSticked());
			return topic.isSticked() ? R.string.sticky_successful_msg : R.string.unsticky_successful_msg;
		} else if (method.equals("m_approve_topic")) {
			topic.setApproved(!topic.isApproved());
			return topic.isApproved() ? R.string.approve_successful_msg : R.string.unapprove_successful_msg;
		} else if (method.equals("m_close_topic")) {
			topic.setClosed(!topic.isClosed());
			return topic.isClosed() ? R.string.close_successful_msg : R.string.open_successful_msg;
		}
		// Any other method counts as delete or undelete. Only m_delete_topic sets the flag;
		// m_undelete_topic, for one, clears it.
		topic.setDeleted(method.equals("m_delete_topic"));
		return topic.isDeleted() ? R.string.delete_successful_msg : R.string.undelete_successful_msg;
	}

	private static int moderated(Post post, String method) {
		if (method.equals("m_approve_post")) {
			post.setApproved(!post.isApproved());
			return post.isApproved() ? R.string.post_approve_successful_msg : R.string.post_unapprove_successful_msg;
		}
		// As for topics, only m_delete_post sets the flag, and any other method clears it.
		post.setDeleted(method.equals("m_delete_post"));
		return post.isDeleted() ? R.string.delete_post_successful_msg : R.string.undelete_post_successful_msg;
	}

	public void setOpCancel(boolean isOpCancel) {
		this.isOpCancel = isOpCancel;
	}

	public boolean isOpCancel() {
		return isOpCancel;
	}

	public void setTryTwice(boolean tryTwice) {
		this.tryTwice = tryTwice;
	}

	public TapatalkEngine getEngine() {
		return engine;
	}

	public void refresh() {
	}

	public void markForumRead() {
	}

	public void updateIcons() {
		notifyDataSetChanged();
	}

	public int getmLongclickItemPosition() {
		return mLongclickItemPosition;
	}

	public ListView getListView() {
		return mListView;
	}

	public Forum getMForum() {
		return mForum;
	}

	/** Answers dialog 22 for the protected forum that was tapped last. */
	public void loginForum(String password) {
		tryTwice = false;
		ArrayList<Object> para = new ArrayList<Object>();
		// lockedForum is set by forumItemClicked, so this needs a protected forum to have been
		// tapped first.
		para.add(lockedForum.getId());
		para.add(password.getBytes());
		engine.call("login_forum", para);
	}

	/**
	 * Shows the rows in a new list inside the given view, for the lists whose adapter handles the
	 * taps and long presses of its rows.
	 */
	public void setView(ViewGroup group) {
		mListView = new ListView(baseContext);
		// Both casts require the subclass to implement the click and long-click listeners.
		mListView.setOnItemClickListener((AdapterView.OnItemClickListener) this);
		mListView.setOnItemLongClickListener((AdapterView.OnItemLongClickListener) this);
		group.addView(mListView);
		mListView.setAdapter(this);
	}

	/** Remembers the long-pressed row and shows its dialog, built anew for that row. */
	boolean showItemDialog(int position, int dialog) {
		mLongclickItemPosition = position;
		// Removed first, so the dialog is built anew for this row instead of reusing the one built
		// for an earlier row.
		baseContext.removeDialog(dialog);
		baseContext.showDialog(dialog);
		return true;
	}

	String getLogoNameFromUrl(String logoUrl) {
		return cacheFileIcon + "/" + Util.picName(logoUrl);
	}

	/**
	 * A link opens in the browser, a protected forum first asks for its password (dialog 22), a
	 * category shows its sub-forums, any other forum its topics; the new list stacks itself.
	 */
	void forumItemClicked(Forum forum, boolean b) {
		// The link test comes first, so a link forum opens the browser even when it is protected.
		if (forum.getUrl() != null && forum.getUrl().length() > 0) {
			baseContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(forum.getUrl())));
		} else if (forum.isProtected()) {
			lockedForum = forum;
			baseContext.removeDialog(22);
			baseContext.showDialog(22);
		} else if (forum.isSubOnly()) {
			((TopicInterface) baseContext).setTabAdapter(new SubOnlyForumAdapter(baseContext, forumStatus.getUrl(), forum, container));
		} else {
			mStatus.showProgress();
			new TopicAdapter(baseContext, forumStatus.getUrl(), forum, container);
		}
	}

	View prepareTabView(String label) {
		TextView tab = new TextView(baseContext);
		tab.setText(label);
		tab.setGravity(Gravity.CENTER);
		tab.setPadding(4, 12, 4, 12);
		return tab;
	}

	/** Starts the queued icon downloads and redraws (what-code 14) after each one. */
	void downLoadIconsTopic() {
		if (bmLoader.getCount() > 0) {
			// The thread keeps this loader even if the field is reassigned later.
			final Util.BitMapLoader loader = bmLoader;
			loader.startDownload();
			new Thread() {
				public void run() {
					while (!loader.isDownloadFinished()) {
						loader.waitForDownload();
						mStatus.updateUI(14, null);
					}
				}
			}.start();
		}
	}
}
