/*
 * Covers the saved-forum list from end to end: the empty-list toast, saving two search results by
 * long-press, opening, deleting and reloading. Row 0 holds the StubServer's own forum, which opens
 * but refuses a long-press, and each saved forum adds one row after it.
 */
package com.syledor.tapatalklonghair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.syledor.tapatalklonghair.activity.directory.FavoriateForumActivity;
import com.syledor.tapatalklonghair.activity.directory.SearchDirectoryActivity;
import com.syledor.tapatalklonghair.bean.TapatalkForum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	/**
	 * Waits until the content frame's first child is a ListView holding exactly count rows, then
	 * returns it. Each check reads the view tree again, because the list may not exist yet.
	 */
	private static ListView list(android.app.Activity activity, int count) throws Exception {
		Stubs.waitFor(() -> activity.findViewById(android.R.id.content) != null
				&& ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof ListView
				&& ((ListView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getCount() == count);
		return (ListView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * A search with one match shows two rows, the header and the forum; long-pressing row 1 saves
	 * that forum.
	 */
	private static void saveFromSearch(String query) throws Exception {
		Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
		SearchDirectoryActivity search = Robolectric.buildActivity(SearchDirectoryActivity.class, intent).setup().get();
		ListView found = list(search, 2);
		found.getOnItemLongClickListener().onItemLongClick(found, null, 1, 1);
	}

	@Test
	public void forumsSavedFromASearchAreListedOpenedAndDeleted() throws Exception {
		Stubs.start();
		// With nothing saved yet, the test expects this toast.
		Robolectric.buildActivity(FavoriateForumActivity.class).setup().get();
		Stubs.waitFor(() -> "No favourite forums yet".equals(ShadowToast.getTextOfLatestToast()));

		saveFromSearch("garden");
		saveFromSearch("bike");
		FavoriateForumActivity activity = Robolectric.buildActivity(FavoriateForumActivity.class).setup().get();
		// Three rows: row 0 plus the two saved forums. Bike Repair sits at 1 and Garden Talk at 2,
		// even though garden was saved first.
		ListView favourites = list(activity, 3);
		assertEquals("Bike Repair", ((TapatalkForum) favourites.getAdapter().getItem(1)).getName());
		assertEquals("Garden Talk", ((TapatalkForum) favourites.getAdapter().getItem(2)).getName());

		favourites.performItemClick(null, 2, 2);
		assertEquals("Garden Talk", shadowOf(activity).getNextStartedActivity().getStringExtra("forumName"));

		// Long-pressing Bike Repair and clicking the positive button deletes it, leaving two rows;
		// a fresh activity then shows that the deletion was stored.
		favourites.getOnItemLongClickListener().onItemLongClick(favourites, null, 1, 1);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		favourites = list(activity, 2);
		assertEquals("Garden Talk", ((TapatalkForum) favourites.getAdapter().getItem(1)).getName());
		FavoriateForumActivity reloaded = Robolectric.buildActivity(FavoriateForumActivity.class).setup().get();
		assertEquals(2, list(reloaded, 2).getCount());
		ListView rows = list(reloaded, 2);
		// Row 0 must refuse the long-press by returning false.
		assertFalse(rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0));

		list(reloaded, 2).performItemClick(null, 0, 0);
		// The activity started from row 0 is awaited rather than read at once, unlike the click on
		// row 2.
		Stubs.waitFor(() -> shadowOf(reloaded).peekNextStartedActivity() != null);
		Intent own = shadowOf(reloaded).getNextStartedActivity();
		assertEquals("Stub Forum", own.getStringExtra("forumName"));
		assertEquals(1, own.getIntExtra("forumId", 0));
	}
}
