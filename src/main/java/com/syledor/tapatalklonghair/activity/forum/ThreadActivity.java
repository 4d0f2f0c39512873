/*
 * Shows the posts of one topic, fed page by page by a ThreadAdapter. onCreate takes the forum
 * status, topic and forum id from the intent, falling back to the application's status and to the
 * topic's forum. Messages posted through updateUI come back on mUIhandler. One attaches or
 * refreshes the list and scrolls it, others show errors and close the progress dialog. Post
 * actions work on mFocusItemPosition. Replies and edits go to CreateTopicActivity, and a RESULT_OK
 * from it reloads the topic. Dialog ids are 0 progress, 1 page picker, 10 post actions and 11
 * report.
 */
package com.syledor.tapatalklonghair.activity.forum;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.activity.Tapatalkpro;
import com.syledor.tapatalklonghair.adapter.forum.ThreadAdapter;
import com.syledor.tapatalklonghair.bean.ForumStatus;
import com.syledor.tapatalklonghair.bean.PostData;
import com.syledor.tapatalklonghair.bean.Topic;
import com.syledor.tapatalklonghair.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The posts of one topic, a page at a time, from a topic, a link in a post or a found post.
 * Tapping a post shows its actions; replies and edits go through the composer.
 */
public class ThreadActivity extends Activity implements ForumActivityStatus {
	/**
	 * Request codes for the composer; only these two trigger a refresh in onActivityResult.
	 */
	private static final int REPLY = 2;
	private static final int EDIT = 3;
	public String mTopicTitle;
	public Topic mTopic;
	/**
	 * Index of the post the actions refer to; focusedPost reads it.
	 */
	public int mFocusItemPosition;
	private ForumStatus forumStatus;
	private ThreadAdapter mThreadAdapter;
	private ListView mListView;
	private String forumId;

	/** The host of a url, never null. */
	public static String getHost(String url) {
		// A null url or a url without a host gives "" rather than null.
		String host = url == null ? null : Uri.parse(url).getHost();
		return host == null ? "" : host;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		forumStatus = (ForumStatus) intent.getSerializableExtra("forumStatus");
		// A serialized status in the extras wins; without one, the status of the forum open in the
		// tab host is used.
		if (forumStatus == null)
			forumStatus = ((Tapatalkpro) getApplication()).getForumStatus();
		String topicId = intent.getStringExtra("topic_id");
		mTopic = (Topic) intent.getSerializableExtra("topic");
		// Without a serialized topic, a bare Topic carries only the "topic_id" extra.
		if (mTopic == null) {
			mTopic = new Topic();
			mTopic.setId(topicId);
		}
		mTopicTitle = intent.getStringExtra("topic_title");
		// "forumid" may be of any type and is turned into a string; without it the topic's own
		// forum id is used.
		Object forum = intent.getExtras().get("forumid");
		forumId = forum == null ? mTopic.getForumId() : String.valueOf(forum);
		mListView = new ListView(this);
		setContentView(mListView);
		mThreadAdapter = new ThreadAdapter(this, forumStatus.getUrl(), topicId, intent.getIntExtra("reply_count", 0),
				intent.getBooleanExtra("isNew", false), intent.getBooleanExtra("isAnn", false),
				intent.getStringExtra("post_id"));
	}

	@Override
	protected void onDestroy() {
		// The adapter is torn down before the activity itself.
		mThreadAdapter.destory();
		super.onDestroy();
	}

	public int getFocusItemPosition() {
		return mFocusItemPosition;
	}

	public void updateTitle(int page, int pageCount, int totalPosts) {
		// For example page 2 of 5 in a topic of 47 posts gives "<title> (2/5, 47)".
		setTitle(mThreadAdapter.getTitle() + " (" + page + "/" + pageCount + ", " + totalPosts + ")");
	}

	public void showProgress() {
		showDialog(0);
	}

	public void closeProgress() {
		removeDialog(0);
	}

	public void updateDialog(int msgIndex) {
	}

	public void updateUI(int actionType, Object data) {
		mUIhandler.sendMessage(mUIhandler.obtainMessage(actionType, data));
	}

	private final Handler mUIhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 13:
				HashMap error = (HashMap) msg.obj;
				// "errorstring" is preferred over "errormessage" when the map has both.
				Object text = error.containsKey("errorstring") ? error.get("errorstring") : error.get("errormessage");
				Toast.makeText(ThreadActivity.this, (String) text, Toast.LENGTH_LONG).show();
				closeProgress();
				break;
			case 14:
				mThreadAdapter.updateIcons();
				break;
			case 16:
				Toast.makeText(ThreadActivity.this, getString(R.string.subscribe_topic_message), Toast.LENGTH_SHORT).show();
				break;
			case 18:
				// Closes the page picker, if it is open, once a page has arrived.
				removeDialog(1);
				// The first page attaches the adapter; later pages only notify it, so the list
				// keeps its adapter.
				if (mListView.getAdapter() == null)
					mListView.setAdapter(mThreadAdapter);
				else
					mThreadAdapter.notifyDataSetChanged();
				// Scrolls to the post the adapter marks as the target of the load.
				mListView.setSelection(mThreadAdapter.getJumpTo());
				closeProgress();
				break;
			default:
				// Any other code counts as the end of a request and only closes the progress
				// dialog.
				closeProgress();
			}
		}
	};

	public ForumStatus getForumStatus() {
		return forumStatus;
	}

	private PostData focusedPost() {
		return mThreadAdapter.getPost(mFocusItemPosition);
	}

	public void startReplyActivity(String title, String content) {
		Intent intent = new Intent(this, CreateTopicActivity.class);
		intent.putExtra("forumid", forumId);
		intent.putExtra("topic_id", mTopic.getId());
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		// The reply goes to the composer with forum and topic ids, so it is sent as reply_post.
		startActivityForResult(intent, REPLY);
	}

	public void startEditActivity(String postId, String postTitle, String postContent) {
		Intent intent = new Intent(this, CreateTopicActivity.class);
		intent.putExtra("post_id", postId);
		intent.putExtra("title", postTitle);
		intent.putExtra("content", postContent);
		// Only "post_id" is set, so the composer saves an edit and appends no signature.
		startActivityForResult(intent, EDIT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other results, including a cancel, leave the page as it is.
		if ((requestCode == REPLY || requestCode == EDIT) && resultCode == RESULT_OK)
			mThreadAdapter.refresh();
	}

	public void actionQuote() {
		showProgress();
		// The progress dialog stays up until the adapter's answer reaches mUIhandler.
		mThreadAdapter.getQuotePost(focusedPost().postId);
	}

	public void actionEdit() {
		showProgress();
		mThreadAdapter.getPostContent(focusedPost().postId);
	}

	public void actionShare() {
		// The topic takes the adapter's current title before it is shared.
		mTopic.setTitle(mThreadAdapter.getTitle());
		mTopic.actionShareTopic(forumStatus, this);
	}

	/** Moderators get the post's actions, its author the editor. */
	public void actionModify() {
		if (forumStatus.isCanModerate()) {
			// Removing first makes onCreateDialog rebuild the menu for the current post instead of
			// reusing a stale one.
			removeDialog(10);
			showDialog(10);
		} else {
			actionEdit();
		}
	}

	/** Downloads an attachment into the cache; "view" then opens the file. */
	public void downFile(final String url, final ThreadAdapter.AttachmentInfo info) {
		showProgress();
		new Thread() {
			public void run() {
				// Files land in the cache's "download" folder under the attachment's name.
				final File file = new File(Util.getCacheRoot(), "download/" + info.name);
				try {
					file.getParentFile().mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// The forum's cookie is sent so the download uses the same session as the
					// forum.
					if (forumStatus.getCookie() != null)
						conn.setRequestProperty("Cookie", forumStatus.getCookie());
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;)
						out.write(buffer, 0, n);
					in.close();
					out.close();
				} catch (Exception e) {
					HashMap<String, Object> error = new HashMap<String, Object>();
					error.put("errormessage", e.toString());
					// Runs on the worker thread; updateUI posts the error to the handler, which
					// shows it and closes the progress dialog.
					updateUI(13, error);
					return;
				}
				// Touching the views must happen on the UI thread, and only after the file is
				// fully written.
				runOnUiThread(new Runnable() {
					public void run() {
						info.localUri = file.getPath();
						String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
								MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()));
						// The type comes from the file's extension; an unknown extension falls
						// back to application/octet-stream.
						info.mimeType = type == null ? "application/octet-stream" : type;
						info.viewButton.setEnabled(true);
						closeProgress();
						Toast.makeText(ThreadActivity.this, info.name, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0: {
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.connecting_to_server));
			progress.setIndeterminate(true);
			progress.setCancelable(true);
			return progress;
		}
		case 1:
			return new AlertDialog.Builder(this).setItems(mThreadAdapter.getPageView(),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Pages are 1-based while list positions start at 0, so position 0
							// loads page 1.
							mThreadAdapter.getThreadByPage(which + 1);
						}
					}).create();
		case 10:
			return moreDialog();
		case 11: {
			LinearLayout reportView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.report, null);
			final EditText reason = (EditText) reportView.getChildAt(0);
			// The post id is taken when the dialog is built, which is why it is removed before
			// each showing.
			final String postId = focusedPost().postId;
			return new AlertDialog.Builder(this).setTitle(getString(R.string.report_dialog_title)).setView(reportView)
					.setPositiveButton(getString(R.string.report_dialog_postive_button), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ArrayList<Object> para = new ArrayList<Object>();
							para.add(postId);
							para.add(reason.getText().toString().getBytes());
							mThreadAdapter.report_post(para);
							Toast.makeText(ThreadActivity.this, getString(R.string.report_successful), Toast.LENGTH_LONG).show();
						}
					}).setNegativeButton(getString(R.string.dlg_negative_button), null).create();
		}
		}
		return null;
	}

	/** Report, the moderator's post actions, subscribe or unsubscribe the topic, and share. */
	private Dialog moreDialog() {
		// The menu is built for the focused post as it is at this moment, with its deleted,
		// approved and subscribed states.
		final PostData post = focusedPost();
		final ArrayList<String> items = new ArrayList<String>();
		items.add(getString(R.string.forumnavigateactivity_menu_report_pm));
		if (forumStatus.isCanModerate()) {
			items.add(getString(post.isDeleted ? R.string.ForumMenuAdapter_topic_menu_undelete : R.string.ForumMenuAdapter_topic_menu_delete));
			items.add(getString(post.isApprove ? R.string.ForumMenuAdapter_topic_menu_unapprove : R.string.ForumMenuAdapter_topic_menu_approve));
		}
		items.add(getString(mThreadAdapter.issubscribe ? R.string.ForumMenuAdapter_topic_menu_unsubscribe : R.string.ForumMenuAdapter_topic_menu_subscribe));
		items.add(getString(R.string.action_share));
		return new AlertDialog.Builder(this).setTitle(getString(R.string.string_actions))
				.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Removing the dialog makes the next showing rebuild it for whatever post
						// is focused by then.
						removeDialog(10);
						String item = items.get(which);
						ArrayList<Object> para = new ArrayList<Object>();
						para.add(post.postId);
						// Items are told apart by their label, because moderator items make the
						// positions shift.
						if (item.equals(getString(R.string.forumnavigateactivity_menu_report_pm))) {
							removeDialog(11);
							showDialog(11);
						} else if (item.equals(getString(R.string.ForumMenuAdapter_topic_menu_delete))) {
							showProgress();
							// Delete sends the post id, then 1, then an empty reason.
							para.add(1);
							para.add(new byte[0]);
							mThreadAdapter.deletePost(para);
						} else if (item.equals(getString(R.string.ForumMenuAdapter_topic_menu_undelete))) {
							showProgress();
							para.add(new byte[0]);
							mThreadAdapter.getEngine().call("m_undelete_post", para);
						} else if (item.equals(getString(R.string.ForumMenuAdapter_topic_menu_approve))
								|| item.equals(getString(R.string.ForumMenuAdapter_topic_menu_unapprove))) {
							showProgress();
							// Sends 2 when the post is approved and 1 when it is not, so the item
							// always flips the state.
							para.add(post.isApprove ? 2 : 1);
							mThreadAdapter.getEngine().call("m_approve_post", para);
						} else if (item.equals(getString(R.string.ForumMenuAdapter_topic_menu_subscribe))) {
							mThreadAdapter.subscribeTopic();
						} else if (item.equals(getString(R.string.ForumMenuAdapter_topic_menu_unsubscribe))) {
							mThreadAdapter.unSubscribeTopic();
						} else {
							// The only label left is share.
							actionShare();
						}
					}
				}).create();
	}
}
