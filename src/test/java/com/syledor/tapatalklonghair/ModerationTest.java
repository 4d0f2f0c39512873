/*
 * Drives the moderation screens against a StubServer and checks each action on the server's own
 * `topics` and `posts` maps. In the first test a moderator opens moderation from the More tab and
 * approves the two queued entries. The moderator then opens and deletes a reported post, and after
 * the server forgets the session a further request ends in a refusal toast. The second test shows
 * that a plain member's More list is one row shorter. `Stubs.waitFor` pumps the main looper
 * between steps so that the app's asynchronous replies can reach the adapters.
 */
package com.syledor.tapatalklonghair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.syledor.tapatalklonghair.activity.forum.ModerationActivity;
import com.syledor.tapatalklonghair.activity.forum.TabModerateActivity;
import com.syledor.tapatalklonghair.activity.forum.TabMoreActivity;
import com.syledor.tapatalklonghair.activity.forum.TabReportActivity;
import com.syledor.tapatalklonghair.adapter.forum.ModerateTopicAdapter;
import com.syledor.tapatalklonghair.adapter.forum.ReportedPostAdapter;
import com.syledor.tapatalklonghair.bean.Post;
import com.syledor.tapatalklonghair.bean.Topic;

import forumstub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ModerationTest {

	/**
	 * Calls the list's long-click listener directly rather than through a touch event. It passes
	 * no view and reuses the position as the row id.
	 */
	private static void longPress(ListView list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
	}

	@Test
	public void aModeratorApprovesTheQueueAndDeletesAReportedPost() throws Exception {
		StubServer server = Stubs.start();
		Stubs.openForum(server, "mod", "modpass");
		TabMoreActivity more = Robolectric.buildActivity(TabMoreActivity.class).setup().get();
		// Row 3 opens moderation in the moderator's list, and only the class of the started
		// activity is checked. The queue and report tabs below are built on their own.
		Stubs.list(more).performItemClick(null, 3, 3);
		assertEquals(ModerationActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());

		TabModerateActivity queueTab = Robolectric.buildActivity(TabModerateActivity.class).setup().get();
		ModerateTopicAdapter queue = Stubs.shown(queueTab, ModerateTopicAdapter.class);
		// The queue holds one waiting topic and one waiting reply, and it fills asynchronously, so
		// the test polls until both rows are there.
		Stubs.waitFor(() -> queue.getCount() == 2);
		Topic waiting = (Topic) queue.getItem(0);
		assertEquals("Waiting for approval", waiting.getTitle());
		Post reply = (Post) queue.getItem(1);
		longPress(Stubs.list(queueTab), 0);
		Stubs.pick("Approve");
		Stubs.waitFor(() -> queue.getCount() == 1);
		assertTrue(server.topics.get(waiting.getId()).approved);
		// Once the topic is approved it leaves the queue and the reply moves up to position 0, so
		// the same position is pressed again.
		longPress(Stubs.list(queueTab), 0);
		Stubs.pick("Approve");
		Stubs.waitFor(() -> queue.getCount() == 0);
		assertTrue(server.posts.get(reply.getId()).approved);

		TabReportActivity reportTab = Robolectric.buildActivity(TabReportActivity.class).setup().get();
		ReportedPostAdapter reports = Stubs.shown(reportTab, ReportedPostAdapter.class);
		Stubs.waitFor(() -> reports.getCount() == 1);
		Topic reported = (Topic) reports.getItem(0);
		assertEquals("How do I post pictures", reported.getTitle());
		assertEquals("Off topic", reported.getShortContent());
		Stubs.list(reportTab).performItemClick(null, 0, 0);
		Intent thread = shadowOf(reportTab).getNextStartedActivity();
		// Clicking a report opens the thread at the reported post, which is the topic's third post
		// (index 2).
		assertEquals(server.topics.get(reported.getId()).posts.get(2).id, thread.getStringExtra("post_id"));
		longPress(Stubs.list(reportTab), 0);
		Stubs.pick("Delete");
		// Delete asks for a reason in a text dialog, and `answer` fills its first field and
		// confirms.
		Stubs.answer("spam");
		Stubs.waitFor(() -> reports.getCount() == 0);
		assertTrue(server.topics.get(reported.getId()).posts.get(2).deleted);
		// Deleting a reported post removes only that post, and its topic stays.
		assertFalse(server.topics.get(reported.getId()).deleted);

		// Clearing the server's sessions makes it treat the next request as not logged in.
		server.sessions.clear();
		shadowOf(reportTab).clickMenuItem(6);
		Stubs.waitFor(() -> "You are not allowed to moderate".equals(ShadowToast.getTextOfLatestToast()));
		// `Stubs.host` is the navigation activity that `openForum` opened, and its progress bar
		// must be hidden again after the failed request.
		assertEquals(View.INVISIBLE, Stubs.host.get().mPBar.getVisibility());
	}

	@Test
	public void aMemberHasNoModerationRow() throws Exception {
		StubServer server = Stubs.start();
		Stubs.openForum(server, "alice", "secret");
		TabMoreActivity more = Robolectric.buildActivity(TabMoreActivity.class).setup().get();
		// A member sees 4 rows, while a logged-in moderator sees 5 (see `MoreTabTest`), so a
		// member has no row 3 for moderation.
		assertEquals(4, Stubs.list(more).getAdapter().getCount());
	}
}
