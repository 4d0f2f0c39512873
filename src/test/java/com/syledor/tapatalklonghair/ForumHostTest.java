/*
 * Checks the forum host after Stubs.openForum. The application-wide ForumStatus must get the
 * endpoint, the capabilities and the guest state. The tab host must carry its named tabs with
 * Latest selected, and the forum tab's login form must reject bad input before logging in.
 */
package com.syledor.tapatalklonghair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.syledor.tapatalklonghair.activity.R;
import com.syledor.tapatalklonghair.activity.Tapatalkpro;
import com.syledor.tapatalklonghair.activity.forum.ForumNavigationActivity;
import com.syledor.tapatalklonghair.activity.forum.TabForumActivity;
import com.syledor.tapatalklonghair.bean.ForumStatus;

import forumstub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForumHostTest {

	@Test
	public void theTabHostLoadsTheForumsConfiguration() throws Exception {
		StubServer server = Stubs.start();
		ForumNavigationActivity host = Stubs.openForum(server);
		// ForumStatus lives on the Tapatalkpro application, so tab activities built later see the
		// same login state.
		ForumStatus status = ((Tapatalkpro) host.getApplication()).getForumStatus();
		assertEquals("Stub Forum", host.getTitle());
		// The endpoint is the forum URL plus the mobile folder and xmlrpc.php.
		assertEquals(Stubs.forumUrl(server) + "/mobile/xmlrpc.php", status.getEndpoint());
		assertTrue(status.isSupportGoUnread());
		for (String tab : new String[] { "Forums", "Subscribed", "Messages", "More" })
			assertNotNull(shadowOf(host.getTabHost()).getSpecByTag(tab));
		assertEquals("Latest", host.getTabHost().getCurrentTabTag());
		assertFalse(status.isLogin());
	}

	@Test
	public void theLoginDialogRefusesAnEmptyNameAndAWrongPasswordAndLogsIn() throws Exception {
		StubServer server = Stubs.start();
		Stubs.openForum(server);
		TabForumActivity tab = Robolectric.buildActivity(TabForumActivity.class).setup().get();
		assertNotNull(tab.findViewById(R.id.login));

		Stubs.login(tab, "", "secret");
		// This is asserted without waiting, so the empty-name toast must appear synchronously; the
		// wrong-password toast is awaited instead.
		assertEquals("User name must not be empty", ShadowToast.getTextOfLatestToast());
		Stubs.login(tab, "alice", "wrong");
		Stubs.waitFor(() -> "Wrong user name or password".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(tab.getForumStatus().isLogin());

		Stubs.login(tab, "alice", "secret");
		Stubs.waitFor(() -> tab.getForumStatus().isLogin());
		// After a successful login, the login view is removed and the main container is shown.
		assertNull(tab.findViewById(R.id.login));
		assertNotNull(tab.findViewById(R.id.maincontainer));
	}
}
