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

import com.syledor.tapatalklonghair.activity.forum.ForumNavigationActivity;
import com.syledor.tapatalklonghair.adapter.CallBackInterface;

import forumstub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Starts a fresh stand-in server for a test and waits for the app's replies. */
public class Stubs {

	/** A new server on a free port, with the app's directory setting pointed at it. */
	public static StubServer start() throws Exception {
		StubServer server = new StubServer(0);
		System.setProperty("directory.url", server.getDirectoryUrl());
		return server;
	}

	public static String forumUrl(StubServer server) {
		return "http://127.0.0.1:" + server.getPort() + "/forum";
	}

	/** Opens the stand-in's forum as the directory does and waits for its configuration. */
	public static ForumNavigationActivity openForum(StubServer server) throws Exception {
		Intent intent = new Intent().putExtra("url", forumUrl(server)).putExtra("forumName", "Stub Forum")
				.putExtra("forumId", 1).putExtra("folder", "mobile").putExtra("ext", "php").putExtra("description", "");
		ForumNavigationActivity host = Robolectric.buildActivity(ForumNavigationActivity.class, intent).setup().get();
		waitFor(() -> host.mPBar.getVisibility() != View.VISIBLE);
		return host;
	}

	/** Logs in through the login dialog (id 3) of a screen that shows it. */
	public static void login(Activity activity, String user, String password) {
		activity.showDialog(3);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		EditText[] fields = fields(dialog.getWindow().getDecorView(), new ArrayList<EditText>()).toArray(new EditText[0]);
		fields[0].setText(user);
		fields[1].setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ArrayList<EditText> fields(View view, ArrayList<EditText> found) {
		if (view instanceof EditText)
			found.add((EditText) view);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				fields(((ViewGroup) view).getChildAt(i), found);
		return found;
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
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

	/** Collects what an engine hands back. */
	public static class Replies implements CallBackInterface {
		public final ArrayList<ArrayList> results = new ArrayList<ArrayList>();
		public final ArrayList<Integer> steps = new ArrayList<Integer>();

		public void callBack(ArrayList result) {
			results.add(result);
		}

		public void updateSubclassDialog(int status) {
			steps.add(status);
		}

		public Object next(int count) throws Exception {
			waitFor(() -> results.size() >= count);
			return results.get(count - 1).get(1);
		}
	}
}
