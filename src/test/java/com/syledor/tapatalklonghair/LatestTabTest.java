/*
 * Tests the latest-topics tab: paging, opening a topic and marking topics read, a moderator's
 * long-press actions on one topic, and the shorter member menu with its share text. Each test logs
 * in through open and waits for the first page of 11 rows.
 */
package com.syledor.tapatalklonghair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.syledor.tapatalklonghair.activity.Tapatalkpro;
import com.syledor.tapatalklonghair.activity.forum.TabLatestActivity;
import com.syledor.tapatalklonghair.activity.forum.ThreadActivity;
import com.syledor.tapatalklonghair.adapter.forum.LatestTopicAdapter;
import com.syledor.tapatalklonghair.bean.Topic;

import forumstub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LatestTabTest {

	/**
	 * Logs in, builds the tab and waits for count rows; the first page is 10 topics plus the
	 * load-more row.
	 */
	private static LatestTopicAdapter open(StubServer server, String user, String password, int count) throws Exception {
		Stubs.openForum(server, user, password);
		TabLatestActivity tab = Robolectric.buildActivity(TabLatestActivity.class).setup().get();
		LatestTopicAdapter latest = Stubs.shown(tab, LatestTopicAdapter.class);
		Stubs.waitFor(() -> latest.getCount() == count);
		return latest;
	}

	private static void longPress(LatestTopicAdapter latest, int position) {
		ListView list = latest.getListView();
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
	}

	@Test
	public void latestTopicsPageOpenAndAreMarkedRead() throws Exception {
		StubServer server = Stubs.start();
		LatestTopicAdapter latest = open(server, "alice", "secret", 11);
		Topic newest = (Topic) latest.getItem(0);
		assertEquals("How do I post pictures", newest.getTitle());
		assertEquals("Help", newest.getForumName());
		// Row 10 holds the load-more button, and one click brings the list to 21 rows.
		Stubs.find(latest.getView(10, null, null), Button.class, new ArrayList<Button>()).get(0).performClick();
		Stubs.waitFor(() -> latest.getCount() == 21);

		latest.getListView().performItemClick(null, 0, 0);
		// The thread start is recorded on the activity that Tapatalkpro.getTabLatestActivity
		// returns, since open does not hand back its tab.
		Intent thread = shadowOf(Tapatalkpro.getTabLatestActivity()).getNextStartedActivity();
		assertEquals(ThreadActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals(newest.getId(), thread.getStringExtra("topic_id"));

		latest.markForumRead();
		Stubs.waitFor(() -> server.read.get("alice").size() == server.topics.size());
		assertTrue(!((Topic) latest.getItem(5)).getNewPost());
	}

	@Test
	public void aModeratorsLongPressActionsChangeTheTopic() throws Exception {
		StubServer server = Stubs.start();
		LatestTopicAdapter latest = open(server, "mod", "modpass", 11);
		Topic topic = (Topic) latest.getItem(0);
		// Each action is checked on both sides: the server's stored topic and the Topic object
		// held by the adapter.
		StubServer.Topic stored = server.topics.get(topic.getId());
		longPress(latest, 0);
		// The moderator menu for a fresh topic. After each action the labels flip, as the final
		// assertion shows.
		assertEquals(Arrays.asList("Subscribe", "Share", "Stick", "Delete", "Unapprove", "Close"), Stubs.items());

		Stubs.pick("Stick");
		Stubs.waitFor(() -> stored.sticky && topic.isSticked());
		longPress(latest, 0);
		Stubs.pick("Close");
		Stubs.waitFor(() -> stored.closed && topic.isClosed());
		longPress(latest, 0);
		Stubs.pick("Unapprove");
		Stubs.waitFor(() -> !stored.approved && !topic.isApproved());
		longPress(latest, 0);
		Stubs.pick("Delete");
		// Delete asks for a reason, which is answered with spam.
		Stubs.answer("spam");
		Stubs.waitFor(() -> stored.deleted && topic.isDeleted());
		longPress(latest, 0);
		// The menu now offers Undelete in place of Delete.
		Stubs.pick("Undelete");
		Stubs.waitFor(() -> !stored.deleted && !topic.isDeleted());
		longPress(latest, 0);
		Stubs.pick("Subscribe");
		Stubs.waitFor(() -> server.subscribedTopics.get("mod").contains(topic.getId()));
		longPress(latest, 0);
		assertEquals(Arrays.asList("Unsubscribe topic", "Share", "Unstick", "Delete", "Approve", "Open"), Stubs.items());
	}

	@Test
	public void aMemberGetsNoModeratorActions() throws Exception {
		StubServer server = Stubs.start();
		LatestTopicAdapter latest = open(server, "alice", "secret", 11);
		longPress(latest, 0);
		// Members see only Subscribe and Share.
		assertEquals(Arrays.asList("Subscribe", "Share"), Stubs.items());
		Stubs.pick("Share");
		// The started activity wraps the real send intent in EXTRA_INTENT. Its text is the thread
		// URL, then CRLF, then the title.
		Intent share = shadowOf(Tapatalkpro.getTabLatestActivity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Stubs.forumUrl(server) + "/showthread.php?t=" + ((Topic) latest.getItem(0)).getId() + "\r\nHow do I post pictures",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
