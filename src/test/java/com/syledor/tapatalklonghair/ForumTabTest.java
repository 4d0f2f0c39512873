/*
 * Drives the forum tab as a guest and as a member. It covers the forum tree in hierarchical and
 * flattened form, a link forum, a password-protected subforum, paged topic lists with their sticky
 * and announcement tabs, and the topic cache after Back. It also covers subscribing, marking
 * topics read and posting new topics. Each navigation replaces the list's adapter, so the tests
 * read the current adapter through Stubs.shown and wait on its row count.
 */
package com.syledor.tapatalklonghair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;

import com.syledor.tapatalklonghair.activity.forum.CreateTopicActivity;
import com.syledor.tapatalklonghair.activity.forum.TabForumActivity;
import com.syledor.tapatalklonghair.adapter.forum.ForumAdapter;
import com.syledor.tapatalklonghair.adapter.forum.SubOnlyForumAdapter;
import com.syledor.tapatalklonghair.adapter.forum.TopicAdapter;
import com.syledor.tapatalklonghair.bean.Forum;
import com.syledor.tapatalklonghair.bean.Topic;

import forumstub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ForumTabTest {

	/**
	 * Adds the header count so that index is an adapter position rather than a list position.
	 */
	private static void tap(Activity activity, int index) {
		ListView list = Stubs.list(activity);
		list.performItemClick(null, index + list.getHeaderViewsCount(), 0);
	}

	private static String name(Object forumOrTopic) {
		return forumOrTopic instanceof Forum ? ((Forum) forumOrTopic).getName() : ((Topic) forumOrTopic).getTitle();
	}

	/**
	 * The load-more button sits in the last adapter row; clicking it must grow the list to exactly
	 * count rows.
	 */
	private static void loadMore(Activity activity, TopicAdapter topics, int count) throws Exception {
		Button more = Stubs.find(topics.getView(topics.getCount() - 1, null, Stubs.list(activity)), Button.class, new ArrayList<Button>()).get(0);
		more.performClick();
		Stubs.waitFor(() -> topics.getCount() == count);
	}

	@Test
	public void aGuestBrowsesTheForumTreeAndTheTopicLists() throws Exception {
		StubServer server = Stubs.start();
		Stubs.openForum(server);
		TabForumActivity tab = Robolectric.buildActivity(TabForumActivity.class).setup().get();
		ForumAdapter forums = Stubs.shown(tab, ForumAdapter.class);
		assertEquals(2, forums.getCount());
		assertEquals("General", name(forums.getItem(0)));
		// The flattened tree lists 7 forums starting with Chat; hierarchical shows 2.
		forums.tabChange(ForumAdapter.flatten);
		assertEquals(7, forums.getCount());
		assertEquals("Chat", name(forums.getItem(0)));
		// Flattened row 5 is a link forum: tapping it starts an activity with the forum's URL as
		// data instead of showing a topic list.
		tap(tab, 5);
		assertEquals("http://127.0.0.1/site", shadowOf(tab).getNextStartedActivity().getDataString());
		forums.tabChange(ForumAdapter.hierarchical);

		tap(tab, 0);
		SubOnlyForumAdapter general = Stubs.shown(tab, SubOnlyForumAdapter.class);
		assertEquals("Staff room", name(general.getItem(3)));
		// Position 3, with no header offset here, is the Staff room, a protected forum. A wrong
		// password gives a toast, and the right one opens its topics.
		Stubs.list(tab).performItemClick(null, 3, 3);
		Stubs.answer("wrong");
		Stubs.waitFor(() -> "Wrong forum password".equals(ShadowToast.getTextOfLatestToast()));
		Stubs.answer("letmein");
		Stubs.waitFor(() -> Stubs.list(tab).getAdapter() != null && !(Stubs.shown(tab, Object.class) instanceof SubOnlyForumAdapter));
		assertEquals("Staff room", Stubs.shown(tab, TopicAdapter.class).getMForum().getName());
		tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(Stubs.shown(tab, Object.class) instanceof SubOnlyForumAdapter);

		Stubs.list(tab).performItemClick(null, 1, 1);
		Stubs.waitFor(() -> Stubs.shown(tab, Object.class) instanceof TopicAdapter);
		TopicAdapter news = Stubs.shown(tab, TopicAdapter.class);
		// First page: 10 topics from News item 25 down, plus a last row holding the load-more
		// button, which makes 11 rows.
		Stubs.waitFor(() -> news.getCount() == 11);
		assertEquals("News item 25", name(news.getItem(0)));
		// Position 0 is the header holding the topic tabs, so clicking it starts nothing.
		Stubs.list(tab).performItemClick(null, 0, 0);
		assertNull(shadowOf(tab).getNextStartedActivity());
		loadMore(tab, news, 21);
		// Paging goes 11 → 21 → 25. The second page adds 10 topics, and the last adds the
		// remaining 5 with no button row left, so item 24 is News item 1.
		loadMore(tab, news, 25);
		assertEquals("News item 1", name(news.getItem(24)));

		TabHost tabs = Stubs.find(Stubs.list(tab).getAdapter().getView(0, null, Stubs.list(tab)), TabHost.class, new ArrayList<TabHost>()).get(0);
		// Switching to sticky and back to topics must still show all 25 loaded topics.
		tabs.setCurrentTab(TopicAdapter.stickTabId);
		tabs.setCurrentTab(TopicAdapter.topicTabId);
		Stubs.settle();
		assertEquals(25, news.getCount());
		tabs.setCurrentTab(TopicAdapter.stickTabId);
		assertEquals(1, news.getCount());
		assertEquals("Read me first", name(news.getItem(0)));
		// Unlike the sticky row, the announcement row is awaited; going back to topics gives the
		// 25 rows again with no wait.
		tabs.setCurrentTab(TopicAdapter.annTabId);
		Stubs.waitFor(() -> news.getCount() == 1 && "Welcome to the forum".equals(name(news.getItem(0))));
		tabs.setCurrentTab(TopicAdapter.topicTabId);
		assertEquals(25, news.getCount());
	}

	@Test
	public void aTopicListLeftWithBackComesBackFromItsCacheAndPagesOn() throws Exception {
		StubServer server = Stubs.start();
		Stubs.openForum(server);
		TabForumActivity tab = Robolectric.buildActivity(TabForumActivity.class).setup().get();
		Stubs.waitFor(() -> Stubs.shown(tab, ForumAdapter.class).getCount() == 2);
		tap(tab, 0);
		Stubs.shown(tab, SubOnlyForumAdapter.class);
		Stubs.list(tab).performItemClick(null, 1, 1);
		Stubs.waitFor(() -> Stubs.shown(tab, Object.class) instanceof TopicAdapter && Stubs.shown(tab, TopicAdapter.class).getCount() == 11);
		tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		// Reopening the same subforum after Back shows 11 rows at once, with no wait, and paging
		// continues from there: items 0 to 19 run from News item 25 down to News item 6.
		Stubs.list(tab).performItemClick(null, 1, 1);
		TopicAdapter cached = Stubs.shown(tab, TopicAdapter.class);
		assertEquals(11, cached.getCount());
		loadMore(tab, cached, 21);
		for (int i = 0; i < 20; i++)
			assertEquals("News item " + (25 - i), name(cached.getItem(i)));
	}

	@Test
	public void aMemberSubscribesMarksReadAndPostsNewTopics() throws Exception {
		StubServer server = Stubs.start();
		Stubs.openForum(server);
		TabForumActivity tab = Robolectric.buildActivity(TabForumActivity.class).setup().get();
		Stubs.shown(tab, ForumAdapter.class);
		Stubs.login(tab, "alice", "secret");
		Stubs.waitFor(() -> tab.getForumStatus().isLogin() && Stubs.shown(tab, Object.class) instanceof ForumAdapter);
		ForumAdapter forums = Stubs.shown(tab, ForumAdapter.class);
		Stubs.waitFor(() -> forums.getCount() == 2);

		// Menu id 17 plus its confirm dialog; the test then expects every topic to be recorded as
		// read for alice.
		shadowOf(tab).clickMenuItem(17);
		Stubs.answer();
		Stubs.waitFor(() -> server.read.containsKey("alice") && server.read.get("alice").size() == server.topics.size());

		tap(tab, 0);
		Stubs.list(tab).performItemClick(null, 1, 1);
		Stubs.waitFor(() -> Stubs.shown(tab, Object.class) instanceof TopicAdapter);
		TopicAdapter news = Stubs.shown(tab, TopicAdapter.class);
		// A long-press on row 0 followed by menu id 15 must add forum 2 to alice's subscriptions.
		Stubs.list(tab).getOnItemLongClickListener().onItemLongClick(Stubs.list(tab), null, 0, 0);
		shadowOf(tab).clickMenuItem(15);
		Stubs.waitFor(() -> server.subscribedForums.containsKey("alice") && server.subscribedForums.get("alice").contains("2"));

		// Posts twice through menu id 1. Dialog item 1 picks a prefix, so the subject arrives as
		// "[p1] Topic 1"; item 0 posts "Topic 0" with no prefix. Each new topic must appear at row
		// 0 once the composer's result code is fed back to the tab.
		for (int prefix = 1; prefix >= 0; prefix--) {
			shadowOf(tab).clickMenuItem(1);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(prefix);
			Intent compose = shadowOf(tab).getNextStartedActivity();
			CreateTopicActivity composer = Robolectric.buildActivity(CreateTopicActivity.class, compose).setup().get();
			((android.widget.EditText) composer.findViewById(com.syledor.tapatalklonghair.activity.R.id.subject)).setText("Topic " + prefix);
			((android.widget.EditText) composer.findViewById(com.syledor.tapatalklonghair.activity.R.id.content)).setText("Hello");
			composer.findViewById(com.syledor.tapatalklonghair.activity.R.id.send).performClick();
			Stubs.waitFor(composer::isFinishing);
			shadowOf(tab).receiveResult(compose, shadowOf(composer).getResultCode(), null);
			String expected = (prefix == 1 ? "[p1] " : "") + "Topic " + prefix;
			Stubs.waitFor(() -> news.getCount() > 0 && expected.equals(name(news.getItem(0))));
		}
		// The newest topic starts unread; menu id 17, with no dialog answered, must clear the flag
		// on every Topic row and skip other rows.
		assertTrue(((Topic) news.getItem(0)).getNewPost());
		shadowOf(tab).clickMenuItem(17);
		for (int i = 0; i < news.getCount(); i++)
			assertTrue(!(news.getItem(i) instanceof Topic) || !((Topic) news.getItem(i)).getNewPost());
	}
}
