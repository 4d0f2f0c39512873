package com.syledor.tapatalklonghair;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syledor.tapatalklonghair.activity.forum.ForumNavigationActivity;
import com.syledor.tapatalklonghair.adapter.CallBackInterface;

import forumstub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Starts a fresh stand-in server for a test and waits for the app's replies. */
public class Stubs {

	/** A new server on a free port, with the app's directory setting pointed at it. */
	public static StubServer start() throws Exception {
		// Port 0 lets the system choose. The system property is process-wide, so each start
		// repoints the directory at the newest server.
		StubServer server = new StubServer(0);
		System.setProperty("directory.url", server.getDirectoryUrl());
		return server;
	}

	public static String forumUrl(StubServer server) {
		// Engines append "/mobile/xmlrpc.php" to this, matching the folder "mobile" and extension
		// "php" that openForum passes.
		return "http://127.0.0.1:" + server.getPort() + "/forum";
	}

	/** The tab host openForum opened last. */
	public static ActivityController<ForumNavigationActivity> host;

	/** Opens the stand-in's forum as the directory does and waits for its configuration. */
	public static ForumNavigationActivity openForum(StubServer server) throws Exception {
		return openForum(server, null, null);
	}

	/** The same, logged in with a saved user and password. */
	public static ForumNavigationActivity openForum(StubServer server, String user, String password) throws Exception {
		// The "1|" prefix of the keys matches forumId 1 in the intent below. With a null user no
		// credentials are written and the forum opens as a guest.
		if (user != null)
			RuntimeEnvironment.getApplication().getSharedPreferences(ForumNavigationActivity.STORE, 0).edit()
					.putString("1|user", user).putString("1|password", password).commit();
		Intent intent = new Intent().putExtra("url", forumUrl(server)).putExtra("forumName", "Stub Forum")
				.putExtra("forumId", 1).putExtra("folder", "mobile").putExtra("ext", "php").putExtra("description", "");
		host = Robolectric.buildActivity(ForumNavigationActivity.class, intent).setup();
		ForumNavigationActivity opened = host.get();
		// The forum has finished loading its configuration once the host's progress bar is no
		// longer visible.
		waitFor(() -> opened.mPBar.getVisibility() != View.VISIBLE);
		return opened;
	}

	/** Logs in through the login dialog (id 3) of a screen that shows it. */
	public static void login(Activity activity, String user, String password) {
		activity.showDialog(3);
		answer(user, password);
	}

	/** Fills the text fields of the latest dialog and presses its positive button. */
	public static void answer(String... texts) {
		// Throws if the latest dialog is not an AlertDialog.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Texts go to the fields in drawing order. Extra fields are left as they are, and more
		// texts than fields throws.
		ArrayList<EditText> fields = find(dialog.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>());
		for (int i = 0; i < texts.length; i++)
			fields.get(i).setText(texts[i]);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main-thread work queued by the click before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the entry with this label in the latest list dialog. */
	public static void pick(String label) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = dialog.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (label.equals(items.getItem(i))) {
				shadowOf(dialog).clickOnItem(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		throw new AssertionError("no item " + label);
	}

	public static ArrayList<Object> items() {
		ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		ArrayList<Object> labels = new ArrayList<Object>();
		for (int i = 0; i < items.getCount(); i++)
			labels.add(items.getItem(i));
		return labels;
	}

	/** The views of a type in a view tree, in drawing order. */
	public static <T> ArrayList<T> find(View view, Class<T> type, ArrayList<T> found) {
		if (type.isInstance(view))
			found.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				find(((ViewGroup) view).getChildAt(i), type, found);
		return found;
	}

	/** The adapter of the screen's shown list, once it is of the given type. */
	public static <T> T shown(Activity activity, Class<T> type) throws Exception {
		waitFor(() -> type.isInstance(adapterOf(activity)));
		return type.cast(adapterOf(activity));
	}

	/**
	 * Returns the first list on screen. If none is shown it falls back to the first list found,
	 * and gives null when there is none.
	 */
	public static ListView list(Activity activity) {
		ArrayList<ListView> lists = find(activity.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>());
		for (ListView list : lists)
			if (list.isShown())
				return list;
		return lists.isEmpty() ? null : lists.get(0);
	}

	private static Object adapterOf(Activity activity) {
		ListView list = list(activity);
		ListAdapter adapter = list == null ? null : list.getAdapter();
		// Lists with headers or footers wrap their adapter, so it is unwrapped to reach the app's
		// own adapter.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked again after each idle pass. The 20 ms sleep gives server and
		// background threads time to reply.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/** Runs the main looper for half a second, for a reply that leaves nothing to wait for. */
	public static void settle() throws Exception {
		// Used where a step must be shown to change nothing; a count staying the same gives no
		// condition to wait on.
		for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idle();
	}

	/** Collects what an engine hands back. */
	public static class Replies implements CallBackInterface {
		/**
		 * Each result holds the method name at index 0 and the decoded value at index 1.
		 */
		public final ArrayList<ArrayList> results = new ArrayList<ArrayList>();
		public final ArrayList<Integer> steps = new ArrayList<Integer>();

		public void callBack(ArrayList result) {
			results.add(result);
		}

		public void updateSubclassDialog(int status) {
			steps.add(status);
		}

		/**
		 * Count is 1-based: next(1) waits for the first reply and returns its value.
		 */
		public Object next(int count) throws Exception {
			waitFor(() -> results.size() >= count);
			return results.get(count - 1).get(1);
		}
	}
}
