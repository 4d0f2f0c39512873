package com.syledor.tapatalklonghair.util;

import android.os.Handler;
import android.os.Looper;

import com.syledor.tapatalklonghair.adapter.CallBackInterface;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * XML-RPC client of one endpoint. Each call runs on its own thread; the connection steps go to
 * updateSubclassDialog and the reply, or the error text, to callBack, both on the main thread.
 * Session cookies are kept for every later call (and for pictures, see getCookie).
 */
public class TapatalkEngine {
	/**
	 * One store shared by every engine in the process, accepting cookies from any host.
	 */
	private static final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	static {
		// As the default handler, it lets HttpURLConnection, which the XML-RPC client uses by
		// default, store and send session cookies.
		CookieHandler.setDefault(cookies);
	}

	private final String url;
	private final CallBackInterface callBack;
	private final boolean sfr;

	public TapatalkEngine(String url, CallBackInterface callBack, boolean sfr) {
		this.url = url;
		this.callBack = callBack;
		this.sfr = sfr;
	}

	/** The forum directory; the system property "directory.url" points it elsewhere. */
	public static String getDirectoryUrl() {
		return System.getProperty("directory.url", "http://203.0.113.10/sxmlrpc.php");
	}

	/** The cookies held for a url, as a Cookie request header, or null when there are none. */
	public static String getCookie(String url) {
		StringBuilder header = new StringBuilder();
		// Only cookies matching the url's host and path are returned. URI.create throws on a
		// malformed url.
		for (HttpCookie cookie : cookies.getCookieStore().get(URI.create(url))) {
			header.append(header.length() > 0 ? "; " : "").append(cookie.getName()).append('=').append(cookie.getValue());
		}
		return header.length() > 0 ? header.toString() : null;
	}

	public void call(final String method, final List params) {
		new Thread() {
			public void run() {
				// The callback receives the method name, then the reply or an error text, and for
				// get_quote_post a final Boolean telling success.
				final ArrayList result = new ArrayList();
				result.add(method);
				try {
					step(0);
					XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
					config.setServerURL(new URL(url));
					// sfr switches the client's vendor extensions on or off.
					config.setEnabledForExtensions(sfr);
					XmlRpcClient client = new XmlRpcClient();
					client.setConfig(config);
					step(1);
					// A null params list is sent as an empty list.
					Object reply = client.execute(method, params == null ? new ArrayList() : params);
					step(2);
					result.add(reply);
					if (method.equals("get_quote_post"))
						result.add(Boolean.TRUE);
				} catch (Exception e) {
					// Falls back to toString, so the error entry is never null.
					result.add(e.getMessage() == null ? e.toString() : e.getMessage());
					if (method.equals("get_quote_post"))
						result.add(Boolean.FALSE);
				}
				// On failure, step 2 is skipped, but step 3 is still reported.
				step(3);
				// Posted on the same handler after the step updates, so the dialog steps always
				// arrive before the result.
				mainHandler.post(new Runnable() {
					public void run() {
						callBack.callBack(result);
					}
				});
			}
		}.start();
	}

	private void step(final int status) {
		mainHandler.post(new Runnable() {
			public void run() {
				callBack.updateSubclassDialog(status);
			}
		});
	}

	/** Reporting new topics to an outside service is not rebuilt: this does nothing. */
	public static void log_new_topic(ArrayList params) {
	}
}
