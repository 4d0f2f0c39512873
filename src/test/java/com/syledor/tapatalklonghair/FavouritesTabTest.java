/*
 * One long Robolectric scenario for the subscribed tab, logged in as alice against a StubServer
 * whose subscriptions the test seeds directly. It lists the subscribed topic, switches the header
 * tabs to subscribed forums, opens one and returns with the back key. It then unsubscribes the
 * forum and the topic, and finally subscribes a topic from the latest tab. The same
 * SubscribeTopicAdapter instance is checked throughout, so the test expects that adapter to be
 * refreshed in place after each change.
 */
package com.syledor.tapatalklonghair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TabHost;

import com.syledor.tapatalklonghair.activity.forum.TabFavoritesActivity;
import com.syledor.tapatalklonghair.activity.forum.TabForumActivity;
import com.syledor.tapatalklonghair.activity.forum.TabLatestActivity;
import com.syledor.tapatalklonghair.adapter.forum.ForumAdapter;
import com.syledor.tapatalklonghair.adapter.forum.LatestTopicAdapter;
import com.syledor.tapatalklonghair.adapter.forum.SubscribeTopicAdapter;
import com.syledor.tapatalklonghair.adapter.forum.TopicAdapter;
import com.syledor.tapatalklonghair.bean.Forum;
import com.syledor.tapatalklonghair.bean.Topic;

import forumstub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTabTest {

	@Test
	public void subscriptionsAreListedOpenedAndUnsubscribed() throws Exception {
		StubServer server = Stubs.start();
		String help = null;
		// Topic ids come from the server, so the help topic's id is looked up by its title.
		for (StubServer.Topic topic : server.topics.values())
			if (topic.title.equals("How do I post pictures"))
				help = topic.id;
		server.subscribedTopics.put("alice", new HashSet<String>(Arrays.asList(help)));
		server.subscribedForums.put("alice", new HashSet<String>(Arrays.asList("7")));
		// Seeds alice's subscriptions and moves forum 4 under forum 7, so opening the subscribed
		// forum 7 later shows a child forum.
		server.forums.get("4").parent = "7";
		Stubs.openForum(server, "alice", "secret");
		TabForumActivity forumTab = Robolectric.buildActivity(TabForumActivity.class).setup().get();
		Stubs.waitFor(() -> Stubs.shown(forumTab, ForumAdapter.class).getCount() == 2);
		// Clicks the second forum row, offset by the list's header views.
		Stubs.list(forumTab).performItemClick(null, 1 + Stubs.list(forumTab).getHeaderViewsCount(), 1);
		Stubs.waitFor(() -> Stubs.shown(forumTab, Object.class) instanceof TopicAdapter && Stubs.shown(forumTab, TopicAdapter.class).getCount() > 1);
		TabFavoritesActivity tab = Robolectric.buildActivity(TabFavoritesActivity.class).setup().get();
		SubscribeTopicAdapter subscribed = Stubs.shown(tab, SubscribeTopicAdapter.class);
		Stubs.waitFor(() -> subscribed.getCount() == 1);
		assertEquals("How do I post pictures", ((Topic) subscribed.getItem(0)).getTitle());

		ListView list = subscribed.getListView();
		// Finds the TabHost inside list row 0, the header that switches between subscribed topics
		// and forums; tab 1 selects forums.
		TabHost tabs = Stubs.find(list.getAdapter().getView(0, null, list), TabHost.class, new ArrayList<TabHost>()).get(0);
		tabs.setCurrentTab(1);
		assertTrue(subscribed.showForum());
		assertEquals("Help", ((Forum) subscribed.getItem(0)).getName());
		// Position 1 is the first data row, because position 0 holds the tab header.
		list.performItemClick(null, 1, 1);
		Stubs.waitFor(() -> Stubs.shown(tab, Object.class) instanceof TopicAdapter);
		TopicAdapter helpTopics = Stubs.shown(tab, TopicAdapter.class);
		assertEquals("Off topic", ((Forum) helpTopics.getItem(0)).getName());
		helpTopics.getView(0, null, Stubs.list(tab));
		tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(Stubs.shown(tab, Object.class) instanceof SubscribeTopicAdapter);

		// Long-presses the forum row and chooses the first dialog item; the test then expects
		// forum 7 to be gone from the server and the list to be empty.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Stubs.waitFor(() -> !server.subscribedForums.get("alice").contains("7"));
		assertEquals(0, subscribed.getCount());

		tabs.setCurrentTab(0);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		Stubs.pick("Unsubscribe topic");
		Stubs.waitFor(() -> server.subscribedTopics.get("alice").isEmpty());
		assertEquals(0, subscribed.getCount());

		// A topic subscribed from the latest tab must show up in the subscribed adapter built
		// earlier, with the same title as latest row 2.
		TabLatestActivity latestTab = Robolectric.buildActivity(TabLatestActivity.class).setup().get();
		LatestTopicAdapter latest = Stubs.shown(latestTab, LatestTopicAdapter.class);
		Stubs.waitFor(() -> latest.getCount() > 0);
		ListView latestList = latest.getListView();
		latestList.getOnItemLongClickListener().onItemLongClick(latestList, null, 2, 2);
		Stubs.pick("Subscribe");
		Stubs.waitFor(() -> subscribed.getCount() == 1);
		assertEquals(((Topic) latest.getItem(2)).getTitle(), ((Topic) subscribed.getItem(0)).getTitle());
		assertFalse(server.subscribedTopics.get("alice").isEmpty());
	}
}
