/*
 * Prints the start screen's title and the server's directory URL, then the text of each row, and
 * stops the server.
 */
package com.syledor.tapatalklonghair;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.activity.directory.EntryActivity;

import forumstub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the README says: the stand-in servers, then the application and its start
 * screen in Robolectric, and prints the rows the start screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = Stubs.start();
		EntryActivity activity = Robolectric.buildActivity(EntryActivity.class).setup().get();
		System.out.println(activity.getTitle() + " (directory " + server.getDirectoryUrl() + ")");
		ListView list = (ListView) activity.findViewById(R.id.entrylist);
		// Each row is inflated without a parent and flattened to its visible text.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			System.out.println("row " + i + ": " + text(list.getAdapter().getView(i, null, list)).trim());
		// Stops the server, since this test keeps no other reference to it.
		server.stop();
	}

	/**
	 * Returns a `TextView`'s own text. For a `ViewGroup` it joins its children's text depth first,
	 * each followed by a space, and any other view gives an empty string.
	 */
	private static String text(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		StringBuilder out = new StringBuilder();
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				out.append(text(((android.view.ViewGroup) view).getChildAt(i))).append(' ');
		return out.toString();
	}
}
