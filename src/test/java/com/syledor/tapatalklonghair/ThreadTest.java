/*
 * Opens the forum's picture help thread as a member or a moderator and checks how it is read and
 * changed. The member's thread opens at the first unread post and moves between pages through
 * buttons and a page dialog. A post draws its quote, smiley, picture, link and attachment. A
 * member replies, quotes, edits, reports and subscribes, while a moderator deletes, restores and
 * unapproves a post. Every change is checked on the server's data and, where it shows, on the
 * thread's rows.
 */
package com.syledor.tapatalklonghair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.activity.forum.CreateTopicActivity;
import com.syledor.tapatalklonghair.activity.forum.DisplayUserInfoActivity;
import com.syledor.tapatalklonghair.activity.forum.FullScreenPictureActivity;
import com.syledor.tapatalklonghair.activity.forum.ThreadActivity;
import com.syledor.tapatalklonghair.adapter.forum.ThreadAdapter;
import com.syledor.tapatalklonghair.bean.PostData;

import forumstub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ThreadTest {
	/**
	 * Set by `open` and read by the tests to check what the server stored.
	 */
	private StubServer server;
	private StubServer.Topic help;

	/**
	 * Enables bbcode, marks 9 posts of the help topic read for this user, logs in and opens the
	 * thread with `isNew` set. It waits until more than one row has loaded.
	 */
	private ThreadActivity open(String user, String password) throws Exception {
		server = Stubs.start();
		for (StubServer.Topic topic : server.topics.values())
			if (topic.title.equals("How do I post pictures"))
				help = topic;
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("com.syledor.tapatalklonghair.activity.preference.bbcode", true).commit();
		HashMap<String, Integer> read = new HashMap<String, Integer>();
		// With 9 posts read, the first unread is post 10, which the first test expects as the jump
		// target on page 1.
		read.put(help.id, 9);
		server.read.put(user, read);
		Stubs.openForum(server, user, password);
		Intent intent = new Intent().putExtra("topic_id", help.id).putExtra("topic_title", help.title)
				.putExtra("reply_count", 25).putExtra("forumid", "7").putExtra("isNew", true);
		ThreadActivity thread = Robolectric.buildActivity(ThreadActivity.class, intent).setup().get();
		Stubs.waitFor(() -> adapter(thread) != null && adapter(thread).getCount() > 1);
		return thread;
	}

	/**
	 * The thread's list is the first child of the content view.
	 */
	private static ThreadAdapter adapter(ThreadActivity thread) {
		return (ThreadAdapter) ((ListView) ((android.view.ViewGroup) thread.findViewById(android.R.id.content)).getChildAt(0)).getAdapter();
	}

	/**
	 * Returns the index-th view of that type in drawing order, and fails if there are fewer.
	 */
	private static <T> T child(View view, Class<T> type, int index) {
		return Stubs.find(view, type, new ArrayList<T>()).get(index);
	}

	@Test
	public void aThreadOpensAtTheFirstUnreadPostAndPages() throws Exception {
		ThreadActivity thread = open("alice", "secret");
		ThreadAdapter posts = adapter(thread);
		assertEquals(1, posts.getCurrentPage());
		assertEquals(10, posts.getJumpTo());
		assertEquals("How do I post pictures (1/3, 25)", thread.getTitle().toString());

		posts.getMenuView().findViewById(R.id.next).performClick();
		Stubs.waitFor(() -> posts.getCurrentPage() == 2);
		posts.getMenuView().findViewById(R.id.prev).performClick();
		// This is checked without waiting, so going back to page 1 must update the page number at
		// once.
		assertEquals(1, posts.getCurrentPage());
		thread.showDialog(1);
		// The page dialog (id 1) lists ranges, and "21-25" is page 3.
		Stubs.pick("21-25");
		Stubs.waitFor(() -> posts.getCurrentPage() == 3);
		// On page 3 the post at position 1 is reply 21.
		assertEquals("Reply number 21", ((TextView) posts.getPost(1).content.getChildAt(0)).getText().toString());
		thread.showDialog(1);
		Stubs.pick("1-10");
		// Going back to "1-10" restores the title without waiting.
		assertEquals("How do I post pictures (1/3, 25)", thread.getTitle().toString());
	}

	@Test
	public void aPostDrawsItsQuoteSmileyPictureLinkAndAttachment() throws Exception {
		ThreadActivity thread = open("alice", "secret");
		ThreadAdapter posts = adapter(thread);
		// The post at position 2 is bob's reply. Its content views are, in order, a quote block
		// whose second child holds the quoted text, text with one smiley span, a picture container
		// and, at index 4, the link.
		PostData reply = posts.getPost(2);
		assertEquals("how do I post a picture?", ((TextView) ((LinearLayout) reply.content.getChildAt(0)).getChildAt(1)).getText().toString());
		Spanned text = (Spanned) ((TextView) reply.content.getChildAt(1)).getText();
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
		assertTrue(reply.content.getChildAt(2) instanceof LinearLayout);
		assertEquals("the guide", ((TextView) reply.content.getChildAt(4)).getText().toString());
		reply.content.getChildAt(4).performClick();
		// Clicking the link starts a view of the link's URL.
		assertEquals("https://127.0.0.1/guide", shadowOf(thread).getNextStartedActivity().getDataString());

		// Waits until the picture has a local copy before rebuilding the row and clicking it.
		Stubs.waitFor(() -> reply.mBeans.get(0).getLocalIconUri() != null);
		View row = posts.getView(2, null, null);
		reply.mImageViews.get(0).performClick();
		Intent picture = shadowOf(thread).getNextStartedActivity();
		assertEquals(FullScreenPictureActivity.class.getName(), picture.getComponent().getClassName());
		// The full-screen viewer is started at picture position 1.
		assertEquals(1, picture.getIntExtra("picPos", 0));
		Robolectric.buildActivity(FullScreenPictureActivity.class, picture).setup();

		// The first `ImageView` in the row is the poster's avatar, which opens bob's profile.
		child(row, ImageView.class, 0).performClick();
		Intent profile = shadowOf(thread).getNextStartedActivity();
		assertEquals("bob", profile.getStringExtra("iconusername"));
		DisplayUserInfoActivity user = Robolectric.buildActivity(DisplayUserInfoActivity.class, profile).setup().get();
		// The profile text starts with the name and a post count, and anything may follow.
		Stubs.waitFor(() -> child(user.findViewById(android.R.id.content), TextView.class, 0).getText().toString().matches("bob\n\\d+ posts\n(?s).*"));

		Button download = (Button) reply.attach.findViewById(R.id.download);
		download.performClick();
		// The download button carries the attachment's info, and its `localUri` is set once the
		// file is saved.
		ThreadAdapter.AttachmentInfo attachment = (ThreadAdapter.AttachmentInfo) download.getTag();
		Stubs.waitFor(() -> attachment.localUri != null);
		reply.attach.findViewById(R.id.view).performClick();
		Intent view = shadowOf(thread).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Viewing the saved attachment starts a plain-text view.
		assertEquals("text/plain", view.getType());
	}

	/**
	 * Takes the thread's next started intent, which must be the composer, and replaces its text
	 * unless `text` is null. It sends the post, waits for the composer to finish and feeds its
	 * result code back to the thread. With null the prefilled text, such as a quote, is sent
	 * unchanged.
	 */
	private void compose(ThreadActivity thread, String text) throws Exception {
		Intent intent = shadowOf(thread).getNextStartedActivity();
		assertEquals(CreateTopicActivity.class.getName(), intent.getComponent().getClassName());
		CreateTopicActivity composer = Robolectric.buildActivity(CreateTopicActivity.class, intent).setup().get();
		if (text != null)
			((TextView) composer.findViewById(R.id.content)).setText(text);
		composer.findViewById(R.id.send).performClick();
		Stubs.waitFor(composer::isFinishing);
		shadowOf(thread).receiveResult(intent, shadowOf(composer).getResultCode(), null);
	}

	@Test
	public void aMemberRepliesQuotesEditsReportsAndSubscribes() throws Exception {
		ThreadActivity thread = open("alice", "secret");
		thread.startReplyActivity(null, null);
		compose(thread, "My answer");
		// The reply becomes post 27, and the signature follows after a blank line.
		Stubs.waitFor(() -> help.posts.size() == 27 && help.posts.get(26).content.startsWith("My answer\n\n"));

		// Position 2 is bob's post, and the quote is fetched before the composer starts, hence the
		// wait.
		thread.mFocusItemPosition = 2;
		thread.actionQuote();
		Stubs.waitFor(() -> shadowOf(thread).peekNextStartedActivity() != null);
		assertTrue(shadowOf(thread).peekNextStartedActivity().getStringExtra("content").startsWith("[quote=bob]"));
		compose(thread, null);
		Stubs.waitFor(() -> help.posts.size() == 28);
		ThreadAdapter posts = adapter(thread);
		Stubs.waitFor(() -> posts.getCount() > 1);
		// New posts land on page 3. The loop gathers the text of every post from position 1 until
		// `getPost` returns null.
		posts.getThreadByPage(3);
		Stubs.waitFor(() -> posts.getCurrentPage() == 3);
		String quoted = "";
		for (int i = 1; posts.getPost(i) != null; i++)
			for (TextView text : Stubs.find(posts.getPost(i).content, TextView.class, new ArrayList<TextView>()))
				quoted += text.getText() + "\n";
		// The quoted words must show while the word "quote" must not, so the quote tag is drawn,
		// not printed as text.
		assertTrue(quoted, quoted.contains("how do I post a picture?") && !quoted.contains("quote"));
		posts.getThreadByPage(1);

		// Position 1 is the topic's first post, `help.posts.get(0)`.
		thread.mFocusItemPosition = 1;
		thread.actionEdit();
		Stubs.waitFor(() -> shadowOf(thread).peekNextStartedActivity() != null);
		compose(thread, "Edited question");
		Stubs.waitFor(() -> help.posts.get(0).content.equals("Edited question"));

		// Dialog 10 is the focused post's action menu. Report asks for a reason, which the server
		// stores by post id.
		thread.showDialog(10);
		Stubs.pick("Report");
		Stubs.answer("Wrong forum");
		Stubs.waitFor(() -> "Wrong forum".equals(server.reports.get(help.posts.get(0).id)));
		thread.showDialog(10);
		Stubs.pick("Subscribe");
		Stubs.waitFor(() -> server.subscribedTopics.containsKey("alice") && server.subscribedTopics.get("alice").contains(help.id));
	}

	@Test
	public void aModeratorDeletesRestoresAndUnapprovesAPost() throws Exception {
		// As moderator, the topic reports that it can be stuck.
		ThreadActivity thread = open("mod", "modpass");
		ThreadAdapter posts = adapter(thread);
		assertTrue(thread.mTopic.isCanStick());
		// Position 3 is the third post on the server, `help.posts.get(2)`.
		thread.mFocusItemPosition = 3;
		StubServer.Post third = help.posts.get(2);
		thread.showDialog(10);
		Stubs.pick("Delete");
		// Waits for both the server flag and the refreshed row, since the menu below depends on
		// the row's state.
		Stubs.waitFor(() -> third.deleted && posts.getPost(3) != null && posts.getPost(3).isDeleted);
		thread.showDialog(10);
		Stubs.pick("Undelete");
		Stubs.waitFor(() -> !third.deleted && posts.getPost(3) != null && !posts.getPost(3).isDeleted);
		thread.showDialog(10);
		Stubs.pick("Unapprove");
		Stubs.waitFor(() -> !third.approved && !posts.getPost(3).isApprove);
	}
}
