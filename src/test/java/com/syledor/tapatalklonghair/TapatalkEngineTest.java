/*
 * Calls `TapatalkEngine` directly, without any screen, and collects its callbacks in
 * `Stubs.Replies`. Each result list holds the method name at index 0 and the returned value at
 * index 1. `next(n)` waits for the nth result, so calls are checked in the order they were sent.
 */
package com.syledor.tapatalklonghair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syledor.tapatalklonghair.util.TapatalkEngine;

import forumstub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class TapatalkEngineTest {

	@Test
	public void loginKeepsTheSessionForLaterCallsAndAWrongPasswordIsRefused() throws Exception {
		StubServer server = Stubs.start();
		Stubs.Replies replies = new Stubs.Replies();
		TapatalkEngine engine = new TapatalkEngine(Stubs.forumUrl(server) + "/mobile/xmlrpc.php", replies, false);

		engine.call("get_inbox_stat", new ArrayList());
		// Before any login the server answers with a message text instead of a map.
		assertEquals("Please log in first", replies.next(1));
		engine.call("login", new ArrayList<Object>(Arrays.asList("alice".getBytes(), "wrong".getBytes())));
		// A wrong password is refused with `result` false, and no session is kept.
		assertEquals(false, ((HashMap) replies.next(2)).get("result"));
		engine.call("login", new ArrayList<Object>(Arrays.asList("alice".getBytes(), "secret".getBytes())));
		assertEquals(true, ((HashMap) replies.next(3)).get("result"));
		engine.call("get_inbox_stat", new ArrayList());
		// After a good login the same call succeeds, because the engine sends the session cookie
		// it stored.
		assertEquals(1, ((HashMap) replies.next(4)).get("inbox_unread_count"));
		assertEquals("get_inbox_stat", replies.results.get(3).get(0));
		// The engine reports its progress steps 0 to 3 through `updateSubclassDialog`.
		assertTrue(replies.steps.containsAll(Arrays.asList(0, 1, 2, 3)));
		assertTrue(TapatalkEngine.getCookie(Stubs.forumUrl(server) + "/mobile/xmlrpc.php").startsWith("sid="));

		// The directory URL comes from the `directory.url` property that `Stubs.start` sets.
		new TapatalkEngine(TapatalkEngine.getDirectoryUrl(), replies, false)
				.call("search", new ArrayList<Object>(Arrays.asList("garden".getBytes())));
		Object[] found = (Object[]) ((HashMap) replies.next(5)).get("list");
		assertEquals(1, found.length);
		// Names come back as byte arrays and are decoded as UTF-8.
		assertEquals("Garden Talk", new String((byte[]) ((HashMap) found[0]).get("name"), "UTF-8"));
		server.stop();
	}
}
