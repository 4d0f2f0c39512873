/*
 * Robolectric tests of the forum directory screens against the StubServer. They cover browsing
 * from categories into forums and opening one, the active-forum list, the search result header,
 * and a failing directory reported as a toast on the start screen. Each test finds its ListView as
 * the first child of the activity's content frame. It then waits through Stubs.waitFor until the
 * adapter reaches an expected row count before reading any rows.
 */
package com.syledor.tapatalklonghair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syledor.tapatalklonghair.activity.directory.EntryActivity;
import com.syledor.tapatalklonghair.activity.directory.SearchDirectoryActivity;
import com.syledor.tapatalklonghair.activity.directory.TapatalkNetworkActivity;
import com.syledor.tapatalklonghair.activity.directory.TapatalkNewForumActivity;
import com.syledor.tapatalklonghair.activity.forum.ForumNavigationActivity;
import com.syledor.tapatalklonghair.bean.TapatalkForum;

import forumstub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {

	/**
	 * Returns only once the adapter exists and holds exactly count rows, header rows included;
	 * search, for example, lists one header plus its matches.
	 */
	private static ListAdapter listed(Activity activity, int count) throws Exception {
		Stubs.waitFor(() -> contentList(activity).getAdapter() != null && contentList(activity).getAdapter().getCount() == count);
		return contentList(activity).getAdapter();
	}

	/**
	 * Assumes the activity puts its list directly in the content frame; any wrapping layout would
	 * break the cast.
	 */
	private static ListView contentList(Activity activity) {
		return (ListView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static String name(ListAdapter adapter, int position) {
		return ((TapatalkForum) adapter.getItem(position)).getName();
	}

	@Test
	public void browseListsCategoriesThenTheirForumsAndOpensOne() throws Exception {
		StubServer server = Stubs.start();
		TapatalkNetworkActivity activity = Robolectric.buildActivity(TapatalkNetworkActivity.class).setup().get();
		assertEquals("Technology", name(listed(activity, 2), 0));
		// Clicking category 0 swaps the same activity's list to that category's forums, so
		// contentList is read again instead of a new activity being started.
		contentList(activity).performItemClick(null, 0, 0);
		ListAdapter forums = listed(activity, 2);
		assertEquals("Stub Forum", name(forums, 0));
		assertEquals("Bike Repair", name(forums, 1));

		contentList(activity).performItemClick(null, 0, 0);
		// Forum 0 opens the forum host; its extras carry the base URL plus the folder and
		// extension, which ForumHostTest expects joined into the endpoint.
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(ForumNavigationActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(Stubs.forumUrl(server), opened.getStringExtra("url"));
		assertEquals("Stub Forum", opened.getStringExtra("forumName"));
		assertEquals(1, opened.getIntExtra("forumId", 0));
		assertEquals("mobile", opened.getStringExtra("folder"));
		assertEquals("php", opened.getStringExtra("ext"));
	}

	@Test
	public void activeForumsAreListed() throws Exception {
		Stubs.start();
		TapatalkNewForumActivity activity = Robolectric.buildActivity(TapatalkNewForumActivity.class).setup().get();
		assertEquals("Garden Talk", name(listed(activity, 3), 1));
	}

	@Test
	public void searchCountsItsMatchesInTheHeader() throws Exception {
		Stubs.start();
		for (String[] query : new String[][] { { "garden", "1" }, { "nowhere", "0" } }) {
			Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query[0]);
			SearchDirectoryActivity activity = Robolectric.buildActivity(SearchDirectoryActivity.class, intent).setup().get();
			// Example: "garden" must give 1 + 1 = 2 rows, the header and one forum, with the
			// header reading "1 forums matched"; "nowhere" gives a lone header reading "0 forums
			// matched".
			ListAdapter adapter = listed(activity, Integer.parseInt(query[1]) + 1);
			assertEquals(query[1] + " forums matched", ((TextView) adapter.getView(0, null, null)).getText().toString());
		}
	}

	@Test
	public void aDirectoryErrorIsShownOnTheStartScreen() throws Exception {
		// The directory address is taken from this system property; the test then asserts only
		// that some toast appears and that the start screen stays open.
		System.setProperty("directory.url", "http://127.0.0.1:9/sxmlrpc.php");
		EntryActivity activity = Robolectric.buildActivity(EntryActivity.class).setup().get();
		Stubs.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertEquals(false, activity.isFinishing());
	}
}
