/*
 * One member session for private messages as bob: reading, reply-all, reply, forward, writing,
 * refreshing, reporting, deleting and the outbox. A second test covers a guest whose login dialog
 * leads to the inbox. Every send goes through send, which checks that the composer was started and
 * waits for the server's message count to reach a given total. Each step's number is therefore the
 * running count of stored messages.
 */
package com.syledor.tapatalklonghair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.activity.forum.CreatePmActivity;
import com.syledor.tapatalklonghair.activity.forum.TabPMActivity;
import com.syledor.tapatalklonghair.adapter.forum.PMAdapter;
import com.syledor.tapatalklonghair.bean.PrivateMessage;

import forumstub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * The most recently stored message on the server.
	 */
	private static StubServer.Message last(StubServer server) {
		return server.messages.get(server.messages.size() - 1);
	}

	/**
	 * A null to or subject keeps what the composer was started with, so replies go out with their
	 * prefilled recipients and subject.
	 */
	private static void send(TabPMActivity tab, String to, String subject, int messages, StubServer server) throws Exception {
		Stubs.waitFor(() -> shadowOf(tab).peekNextStartedActivity() != null);
		Intent intent = shadowOf(tab).getNextStartedActivity();
		assertEquals(CreatePmActivity.class.getName(), intent.getComponent().getClassName());
		CreatePmActivity composer = Robolectric.buildActivity(CreatePmActivity.class, intent).setup().get();
		if (to != null)
			((TextView) composer.findViewById(R.id.recipients)).setText(to);
		if (subject != null)
			((TextView) composer.findViewById(R.id.subject)).setText(subject);
		composer.findViewById(R.id.send).performClick();
		Stubs.waitFor(() -> server.messages.size() == messages);
	}

	@Test
	public void aMemberReadsRepliesForwardsWritesReportsAndDeletes() throws Exception {
		StubServer server = Stubs.start();
		Stubs.openForum(server, "bob", "hunter2");
		TabPMActivity tab = Robolectric.buildActivity(TabPMActivity.class).setup().get();
		PMAdapter inbox = Stubs.shown(tab, PMAdapter.class);
		Stubs.waitFor(() -> inbox.getCount() == 1);
		Stubs.waitFor(() -> ((PrivateMessage) inbox.getItem(0)).getIcon() != null);
		ListView list = Stubs.list(tab);
		// Position 1 is inbox item 0; the opened message shows in the second child of the
		// ViewAnimator that holds the list.
		list.performItemClick(null, 1, 1);
		ViewAnimator switcher = (ViewAnimator) list.getParent();
		Stubs.waitFor(() -> switcher.getDisplayedChild() == 1);
		assertTrue(((TextView) switcher.getChildAt(1)).getText().toString().endsWith("The meeting is at noon."));

		// Menu id 18 must reply to the sender and the other recipient, with a quoted body and a
		// Re: subject; the store then holds 3 messages.
		shadowOf(tab).clickMenuItem(18);
		send(tab, null, null, 3, server);
		assertEquals(Arrays.asList("alice", "mod"), last(server).to);
		assertEquals("Re: Meeting", last(server).subject);
		assertTrue(last(server).body.startsWith("[quote=alice]The meeting is at noon.[/quote]"));
		// Menu id 11 replies to the sender alone.
		shadowOf(tab).clickMenuItem(11);
		send(tab, null, null, 4, server);
		assertEquals(Arrays.asList("alice"), last(server).to);

		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		Stubs.pick("Forward");
		send(tab, "mod", null, 5, server);
		assertEquals("Fwd: Meeting", last(server).subject);
		assertEquals(Arrays.asList("mod"), last(server).to);

		shadowOf(tab).clickMenuItem(10);
		// Bob writes to alice and himself, so after menu id 12 his inbox shows 2 messages.
		send(tab, "alice, bob", "Hi", 6, server);
		shadowOf(tab).clickMenuItem(12);
		Stubs.waitFor(() -> inbox.getCount() == 2);

		// Rows 1 and 2 are inbox items 0 and 1. Each is opened and then reported through menu id
		// 19 and its dialog, and the last stored report must carry that message's id.
		for (int row = 1; row <= 2; row++) {
			list.performItemClick(null, row, row);
			String id = ((PrivateMessage) inbox.getItem(row - 1)).getMsgId();
			Stubs.waitFor(() -> inbox.getCurPM() != null && inbox.getCurPM().getMsgId().equals(id));
			shadowOf(tab).clickMenuItem(19);
			Stubs.answer();
			Stubs.waitFor(() -> server.pmReports.size() > 0 && last(server.pmReports)[0].equals(id));
		}

		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		Stubs.pick("Delete");
		Stubs.waitFor(() -> inbox.getCount() == 1);
		// Deleting marks server message 1 as deleted for bob while the message stays in the store.
		assertTrue(server.messages.get(1).deleted.contains("bob"));

		tab.updatePMOutbox();
		Stubs.waitFor(() -> Stubs.shown(tab, PMAdapter.class) != inbox);
		PMAdapter sent = Stubs.shown(tab, PMAdapter.class);
		// The outbox adapter replaces the inbox one and holds 5 rows. Hi, sent last, is row 0, and
		// list position 5 is item 4, whose text starts with Hello Alice.
		assertEquals(5, sent.getCount());
		assertEquals("Hi", ((PrivateMessage) sent.getItem(0)).subject);
		Stubs.list(tab).performItemClick(null, 5, 5);
		Stubs.waitFor(() -> sent.getCurPM() != null && switcher.getDisplayedChild() == 1);
		assertTrue(((TextView) switcher.getChildAt(1)).getText().toString().startsWith("Hello Alice\n"));
	}

	private static String[] last(java.util.List<String[]> reports) {
		return reports.get(reports.size() - 1);
	}

	@Test
	public void aGuestIsAskedToLogInAndThenSeesTheInbox() throws Exception {
		StubServer server = Stubs.start();
		Stubs.openForum(server);
		TabPMActivity tab = Robolectric.buildActivity(TabPMActivity.class).setup().get();
		// Answers the login dialog shown to a guest with alice's credentials.
		Stubs.answer("alice", "secret");
		Stubs.waitFor(() -> Stubs.shown(tab, Object.class) instanceof PMAdapter && Stubs.shown(tab, PMAdapter.class).getCount() == 1);
		assertEquals("Hello Alice", ((PrivateMessage) Stubs.shown(tab, PMAdapter.class).getItem(0)).subject);
	}
}
