/*
 * Checks the start screen's seven-row list and its menu. The two labelled rows keep three leading
 * spaces, the last row is a layout that carries the version text, and the menu item with id 0
 * opens the preference screen.
 */
package com.syledor.tapatalklonghair;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.activity.directory.EntryActivity;
import com.syledor.tapatalklonghair.activity.forum.TapPreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {

	@Test
	public void startScreenListsItsSevenRowsAndOpensTheSettings() throws Exception {
		Stubs.start();
		EntryActivity activity = Robolectric.buildActivity(EntryActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.entrylist);
		assertEquals(7, list.getAdapter().getCount());
		// The leading spaces are part of the text, so any change to label padding must be matched
		// here.
		assertEquals("   Browse forums", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
		assertEquals("   Follow us", ((TextView) list.getAdapter().getView(5, null, list)).getText().toString());
		assertEquals("Version 1.0", ((TextView) ((android.view.ViewGroup) list.getAdapter().getView(6, null, list))
				.findViewById(R.id.version)).getText().toString());

		// Robolectric's clickMenuItem takes a menu item id, not a position.
		shadowOf(activity).clickMenuItem(0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TapPreferenceActivity.class.getName(), next.getComponent().getClassName());
	}
}
