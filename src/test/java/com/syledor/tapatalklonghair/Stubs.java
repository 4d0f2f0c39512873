package com.syledor.tapatalklonghair;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syledor.tapatalklonghair.adapter.CallBackInterface;

import forumstub.StubServer;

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
