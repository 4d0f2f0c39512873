/*
 * Exercises the More tab for a logged-in member and for a guest. The member opens the profile and
 * who's-online rows, runs searches, switches the search results between topics and posts, and
 * opens a thread at a found post. The guest logs in as the moderator through the profile row,
 * which adds a fifth row and delete rights in both the latest and the search lists. Searches reuse
 * the same tab activity by giving the host a new search intent and cycling the tab through pause
 * and resume.
 */
package com.syledor.tapatalklonghair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;

import com.syledor.tapatalklonghair.activity.forum.DisplayUserInfoActivity;
import com.syledor.tapatalklonghair.activity.forum.TabLatestActivity;
import com.syledor.tapatalklonghair.activity.forum.TabMoreActivity;
import com.syledor.tapatalklonghair.activity.forum.ThreadActivity;
import com.syledor.tapatalklonghair.adapter.forum.LatestTopicAdapter;
import com.syledor.tapatalklonghair.adapter.forum.SearchPostAdapter;
import com.syledor.tapatalklonghair.adapter.forum.ThreadAdapter;
import com.syledor.tapatalklonghair.adapter.forum.WhosOnlineAdapter;
import com.syledor.tapatalklonghair.bean.Post;
import com.syledor.tapatalklonghair.bean.Topic;

import forumstub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

	/**
	 * Waits until the search adapter holds exactly `rows` rows and returns it. For example, "zzz"
	 * is expected to give 1 row and "picture" 2.
	 */
	private static SearchPostAdapter search(ActivityController<TabMoreActivity> more, String query, int rows) throws Exception {
		// `Stubs.host` must already be set by `openForum`. The query goes on the host's intent,
		// not the tab's, and the tab picks it up when it resumes.
		Stubs.host.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
		more.pause().resume();
		SearchPostAdapter found = Stubs.shown(more.get(), SearchPostAdapter.class);
		Stubs.waitFor(() -> found.getCount() == rows);
		return found;
	}

	@Test
	public void aMemberSeesProfileWhosOnlineAndSearches() throws Exception {
		StubServer server = Stubs.start();
		Stubs.openForum(server, "alice", "secret");
		ActivityController<TabMoreActivity> more = Robolectric.buildActivity(TabMoreActivity.class).setup();
		TabMoreActivity tab = more.get();
		ListView rows = Stubs.list(tab);
		// Row 0 is the profile and passes the logged-in user name as `iconusername`.
		rows.performItemClick(null, 0, 0);
		Intent profile = shadowOf(tab).getNextStartedActivity();
		assertEquals(DisplayUserInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("alice", profile.getStringExtra("iconusername"));

		rows.performItemClick(null, 1, 1);
		// Row 1 flips `mSwitcher` to its second child and loads who's online. Using `Object.class`
		// returns any non-null adapter, so the wait also checks the adapter's type.
		Stubs.waitFor(() -> tab.mSwitcher.getDisplayedChild() == 1 && Stubs.shown(tab, Object.class) instanceof WhosOnlineAdapter);
		assertEquals("alice", Stubs.shown(tab, WhosOnlineAdapter.class).getItem(0));
		// Back is delivered straight to `onKeyDown` rather than through the window.
		tab.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));

		assertEquals(1, search(more, "zzz", 1).getCount());
		SearchPostAdapter found = search(more, "picture", 2);
		assertEquals("How do I post pictures", ((Topic) found.getItem(1)).getTitle());
		ListView topics = Stubs.list(tab);
		// Long-pressing the topic result offers a member only Subscribe and Share, with no
		// moderation entries.
		topics.getOnItemLongClickListener().onItemLongClick(topics, null, 1, 1);
		assertEquals(Arrays.asList("Subscribe", "Share"), Stubs.items());

		// Builds the first result row on its own, which holds the `TabHost` that switches between
		// topic and post results. `find` returns views in drawing order, so the first `TabHost` is
		// taken.
		TabHost tabs = Stubs.find(topics.getAdapter().getView(0, null, topics), TabHost.class, new ArrayList<TabHost>()).get(0);
		tabs.setCurrentTab(SearchPostAdapter.postTabId);
		tabs.setCurrentTab(SearchPostAdapter.topicTabId);
		// Going back to topics leaves the count unchanged, so there is nothing to wait for and the
		// looper is just run for a while.
		Stubs.settle();
		assertEquals(2, found.getCount());
		tabs.setCurrentTab(SearchPostAdapter.postTabId);
		// Post results hold 3 rows, and the post at index 2 is the one opened below.
		assertEquals(3, found.getCount());
		ListView posts = Stubs.list(tab);
		Post reply = (Post) found.getItem(2);
		posts.performItemClick(null, 2, 2);
		Intent open = shadowOf(tab).getNextStartedActivity();
		// Builds the thread screen from the intent the click started, as the system would.
		ThreadActivity thread = Robolectric.buildActivity(ThreadActivity.class, open).setup().get();
		Stubs.waitFor(() -> ((ListView) ((android.view.ViewGroup) thread.findViewById(android.R.id.content)).getChildAt(0)).getAdapter() != null);
		ThreadAdapter opened = (ThreadAdapter) ((ListView) ((android.view.ViewGroup) thread.findViewById(android.R.id.content)).getChildAt(0)).getAdapter();
		// The opened thread's jump target must be the very post that was clicked.
		assertEquals(reply.getId(), opened.getPost(opened.getJumpTo()).postId);
	}

	@Test
	public void aGuestLogsInForTheProfileAsTheModeratorAndDeletesAFoundTopic() throws Exception {
		StubServer server = Stubs.start();
		// No credentials are saved, so the forum is opened as a guest.
		Stubs.openForum(server);
		// The latest tab is loaded first so that the test can later see its topics refreshed with
		// delete rights after the login.
		LatestTopicAdapter latest = Stubs.shown(Robolectric.buildActivity(TabLatestActivity.class).setup().get(), LatestTopicAdapter.class);
		Stubs.waitFor(() -> latest.getCount() > 0);
		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "picture");
		// Here the search intent is given to the tab at creation, and the tab shows the query as a
		// toast.
		ActivityController<TabMoreActivity> more = Robolectric.buildActivity(TabMoreActivity.class, search).setup();
		TabMoreActivity tab = more.get();
		assertEquals("picture", ShadowToast.getTextOfLatestToast());
		assertEquals(4, Stubs.list(tab).getAdapter().getCount());
		// For a guest the profile row opens the login dialog instead, and its two fields take user
		// and password in that order.
		Stubs.list(tab).performItemClick(null, 0, 0);
		Stubs.answer("mod", "modpass");
		Stubs.waitFor(() -> shadowOf(tab).peekNextStartedActivity() != null);
		assertEquals("mod", shadowOf(tab).getNextStartedActivity().getStringExtra("iconusername"));
		assertTrue(tab.getForumStatus().isLogin());
		// After the moderator login the list grows from 4 rows to 5.
		assertEquals(5, Stubs.list(tab).getAdapter().getCount());
		// The latest list already loaded reloads, and its first topic is now marked deletable.
		Stubs.waitFor(() -> latest.getItem(0) instanceof Topic && ((Topic) latest.getItem(0)).isCanDelete());

		SearchPostAdapter found = search(more, "picture", 2);
		ListView topics = Stubs.list(tab);
		// For the moderator the long-press menu on the topic result offers Delete, which asks for
		// a reason.
		topics.getOnItemLongClickListener().onItemLongClick(topics, null, 1, 1);
		Stubs.pick("Delete");
		Stubs.answer("Spam");
		Stubs.waitFor(() -> server.topics.get(((Topic) found.getItem(1)).getId()).deleted);
	}
}
