package forumstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.common.ServerStreamConnection;
import org.apache.xmlrpc.common.XmlRpcHttpRequestConfigImpl;
import org.apache.xmlrpc.server.XmlRpcStreamServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the servers this app talks to, which can't be had here: the forum directory
 * (/sxmlrpc.php) and a forum (any other path ending in /xmlrpc.php), both XML-RPC over HTTP on
 * 127.0.0.1, plus pictures under /pic/. It works on in-memory data: users with passwords and a
 * session cookie, a forum tree, topics and posts, read state, subscriptions, private messages,
 * search and moderation. Start: java forumstub.StubServer PORT, or with the system property
 * stub.port (0, the default, takes any free port; the port is printed).
 */
public class StubServer {
	private final HttpServer http;
	private final XmlRpcStreamServer rpc = new XmlRpcStreamServer() {
	};
	private static final ThreadLocal<String> user = new ThreadLocal<String>();
	private static final ThreadLocal<String> newSession = new ThreadLocal<String>();

	public final Map<String, String[]> users = new LinkedHashMap<String, String[]>(); // name -> {password, moderator}
	public final Map<String, String> sessions = new HashMap<String, String>();
	public final Map<String, Forum> forums = new LinkedHashMap<String, Forum>();
	public final Map<String, Topic> topics = new LinkedHashMap<String, Topic>();
	public final Map<String, Post> posts = new LinkedHashMap<String, Post>();
	public final List<Message> messages = new ArrayList<Message>();
	public final Map<String, String> reports = new LinkedHashMap<String, String>(); // post id -> reason
	public final List<String[]> pmReports = new ArrayList<String[]>(); // {message id, reason}
	public final Map<String, Set<String>> subscribedTopics = new HashMap<String, Set<String>>();
	public final Map<String, Set<String>> subscribedForums = new HashMap<String, Set<String>>();
	public final Map<String, Map<String, Integer>> read = new HashMap<String, Map<String, Integer>>(); // user -> topic -> posts read
	public final Map<String, Set<String>> unlocked = new HashMap<String, Set<String>>(); // user or session -> forum ids
	public final Set<String> online = new HashSet<String>();
	private int nextId = 1000;
	private long clock = 1700000000000L;

	public static class Forum {
		public String id, parent, name, description = "", link, password;
		public boolean subOnly;
	}

	public static class Topic {
		public String id, forum, title, author, prefix;
		public boolean sticky, ann, closed, deleted, approved = true;
		public List<Post> posts = new ArrayList<Post>();
	}

	public static class Post {
		public String id, topic, author, content;
		public Date time;
		public boolean deleted, approved = true;
		public String attachment;
	}

	public static class Message {
		public String id, from, subject, body;
		public List<String> to;
		public Date sent;
		public Set<String> unread = new HashSet<String>(), deleted = new HashSet<String>();
	}

	public StubServer(int port) throws Exception {
		rpc.setHandlerMapping(name -> request -> call(name, request));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		seed();
		http.createContext("/", this::handle);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The directory's url, for the app's "directory.url" setting. */
	public String getDirectoryUrl() {
		return "http://127.0.0.1:" + getPort() + "/sxmlrpc.php";
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		StubServer server = new StubServer(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.port", "0")));
		System.out.println("StubServer listening on 127.0.0.1:" + server.getPort() + " (directory " + server.getDirectoryUrl() + ")");
	}

	/**
	 * Every path outside /pic/ goes to the XML-RPC handler, and the path is never read again. call
	 * picks directory or forum by the method name alone. So the three forum urls the directory
	 * lists share one data set and one login, where separate forum servers would each keep their
	 * own.
	 */
	private void handle(HttpExchange exchange) throws java.io.IOException {
		String path = exchange.getRequestURI().getPath();
		// Any path under /pic/ answers 200 with a generated 4x4 PNG, even a name nothing refers
		// to, where a file server answers 404 for a missing file. The colour comes from the path's
		// hash, so the same path always gives the same picture.
		if (path.startsWith("/pic/")) {
			byte[] png = picture(path.hashCode());
			exchange.getResponseHeaders().add("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
			return;
		}
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		String sid = cookie == null || !cookie.contains("sid=") ? null : cookie.replaceAll(".*sid=([^;]*).*", "$1");
		synchronized (this) {
			user.set(sid == null ? null : sessions.get(sid));
			newSession.set(null);
			XmlRpcHttpRequestConfigImpl config = new XmlRpcHttpRequestConfigImpl();
			config.setEnabledForExtensions(true);
			try {
				rpc.execute(config, new ServerStreamConnection() {
					public InputStream newInputStream() {
						return exchange.getRequestBody();
					}

					public OutputStream newOutputStream() throws java.io.IOException {
						exchange.getResponseHeaders().add("Content-Type", "text/xml");
						if (newSession.get() != null)
							exchange.getResponseHeaders().add("Set-Cookie", "sid=" + newSession.get() + "; Path=/");
						exchange.sendResponseHeaders(200, 0);
						return exchange.getResponseBody();
					}

					public void close() {
						exchange.close();
					}
				});
			} catch (XmlRpcException e) {
				exchange.sendResponseHeaders(500, -1);
				exchange.close();
			}
		}
	}

	private Object call(String method, XmlRpcRequest request) throws XmlRpcException {
		Object[] p = new Object[request.getParameterCount()];
		for (int i = 0; i < p.length; i++)
			p[i] = request.getParameter(i);
		return directory.contains(method) ? directory(method, p) : forum(method, p);
	}

	// ---- directory ----

	private static final List<String> directory = Arrays.asList("search", "get_category", "get_forums_by_category",
			"get_new_forum", "get_forum_by_id");
	private final String[][] listed = { // id, name, description, path, category
			{ "1", "Stub Forum", "The stand-in forum with every feature", "/forum", "1" },
			{ "2", "Garden Talk", "Plants and gardens", "/garden", "2" },
			{ "3", "Bike Repair", "Fixing bicycles", "/bikes", "1" } };

	private Object directory(String method, Object[] p) {
		List<Object> list = new ArrayList<Object>();
		if (method.equals("get_category")) {
			list.add(map("id", "1", "name", b("Technology"), "description", b("2 forums")));
			list.add(map("id", "2", "name", b("Hobbies"), "description", b("1 forum")));
		} else {
			for (String[] f : listed) {
				boolean match = method.equals("get_new_forum")
						|| method.equals("search") && (f[1] + " " + f[2]).toLowerCase().contains(s(p[0]).toLowerCase())
						|| method.equals("get_forums_by_category") && f[4].equals(s(p[0]))
						|| method.equals("get_forum_by_id") && f[0].equals(s(p[0]));
				if (match)
					list.add(map("id", f[0], "name", b(f[1]), "description", b(f[2]),
							"url", "http://127.0.0.1:" + getPort() + f[3], "folder", "mobile", "ext", "php",
							"logo", "http://127.0.0.1:" + getPort() + "/pic/logo" + f[0] + ".png",
							"support_signature", true, "support_upload", false));
			}
		}
		return map("list", list.toArray());
	}

	// ---- forum ----

	private Object forum(String method, Object[] p) throws XmlRpcException {
		String me = user.get();
		switch (method) {
		case "get_config":
			return map("api_level", 3, "goto_post", true, "goto_unread", true, "support_moderate", true,
					"forum_system", "vb", "reg_url", "register.php", "can_send_pm", true);
		case "login": {
			String name = s(p[0]);
			String[] account = users.get(name);
			if (account == null || !account[0].equals(s(p[1])))
				return map("result", false, "result_text", b("Wrong user name or password"));
			String sid = "s" + (nextId++);
			sessions.put(sid, name);
			newSession.set(sid);
			online.add(name);
			return map("result", true, "can_moderate", account[1].equals("1"), "result_text", b(""));
		}
		case "get_forum": {
			List<Object> tree = new ArrayList<Object>();
			for (Forum f : forums.values())
				if (f.parent == null)
					tree.add(forumMap(f));
			return tree.toArray();
		}
		case "login_forum": {
			Forum f = forums.get(s(p[0]));
			if (f == null || f.password == null || !f.password.equals(s(p[1])))
				return map("result", false, "result_text", b("Wrong forum password"));
			unlocked.computeIfAbsent(me == null ? "" : me, k -> new HashSet<String>()).add(f.id);
			return map("result", true);
		}
		case "get_topic": {
			Forum f = forums.get(s(p[0]));
			if (f == null)
				throw new XmlRpcException("No such forum");
			if (f.password != null && !unlocked.getOrDefault(me == null ? "" : me, new HashSet<String>()).contains(f.id))
				throw new XmlRpcException("This forum needs its password");
			String mode = p.length > 3 ? s(p[3]) : "";
			List<Topic> list = new ArrayList<Topic>();
			for (Topic t : visibleTopics())
				if (t.forum.equals(f.id) && (mode.equals("TOP") ? t.sticky : mode.equals("ANN") ? t.ann : !t.sticky && !t.ann))
					list.add(t);
			HashMap<String, Object> reply = topicPage(list, (Integer) p[1], mode.isEmpty() ? (Integer) p[2] : list.size() - 1);
			reply.put("can_post", me != null);
			reply.put("can_upload", false);
			if (f.id.equals("2")) {
				reply.put("prefixes", new Object[] { map("prefix_id", "p1", "prefix_display_name", b("Question")),
						map("prefix_id", "p2", "prefix_display_name", b("Solved")) });
				reply.put("require_prefix", false);
			}
			return reply;
		}
		case "get_latest_topic":
			return topicPage(visibleTopics(), (Integer) p[0], (Integer) p[1]);
		case "mark_all_as_read":
			login(me);
			for (Topic t : topics.values())
				if (p.length == 0 || t.forum.equals(s(p[0])))
					readTo(me, t, t.posts.size());
			return map("result", true);
		case "new_topic": {
			login(me);
			Topic t = topic(s(p[0]), s(p[1]), me, s(p[2]));
			if (p.length > 3)
				t.prefix = s(p[3]);
			return map("result", true, "topic_id", t.id);
		}
		case "reply_post": {
			login(me);
			Topic t = topics.get(s(p[1]));
			if (t.closed && !moderator(me))
				return map("result", false, "result_text", b("This topic is closed"));
			Post post = post(t, me, s(p[3]));
			return map("result", true, "post_id", post.id);
		}
		case "get_raw_post":
		case "get_quote_post": {
			Post post = posts.get(s(p[0]));
			String content = method.equals("get_quote_post") ? "[quote=" + post.author + "]" + post.content + "[/quote]\n" : post.content;
			return map("post_id", post.id, "post_title", b(topics.get(post.topic).title), "post_content", b(content));
		}
		case "save_raw_post": {
			login(me);
			Post post = posts.get(s(p[0]));
			if (!post.author.equals(me) && !moderator(me))
				throw new XmlRpcException("You may not edit this post");
			post.content = s(p[2]);
			return map("result", true);
		}
		case "get_thread":
		case "get_thread_by_unread":
		case "get_thread_by_post":
		case "get_announcement":
			return thread(method, p, me);
		case "subscribe_topic":
		case "unsubscribe_topic":
		case "subscribe_forum":
		case "unsubscribe_forum": {
			login(me);
			Map<String, Set<String>> subs = method.endsWith("topic") ? subscribedTopics : subscribedForums;
			Set<String> mine = subs.computeIfAbsent(me, k -> new HashSet<String>());
			if (method.startsWith("subscribe"))
				mine.add(s(p[0]));
			else
				mine.remove(s(p[0]));
			return map("result", true);
		}
		case "get_subscribed_topic": {
			login(me);
			List<Topic> list = new ArrayList<Topic>();
			for (Topic t : visibleTopics())
				if (subscribedTopics.getOrDefault(me, new HashSet<String>()).contains(t.id))
					list.add(t);
			return topicPage(list, 0, list.size() - 1);
		}
		case "get_subscribed_forum": {
			login(me);
			List<Object> list = new ArrayList<Object>();
			for (String id : subscribedForums.getOrDefault(me, new HashSet<String>()))
				list.add(map("forum_id", id, "forum_name", b(forums.get(id).name), "new_post", false));
			return map("total_forums_num", list.size(), "forums", list.toArray());
		}
		case "report_post":
			login(me);
			reports.put(s(p[0]), p.length > 1 ? s(p[1]) : "");
			return map("result", true);
		case "search_topic":
		case "search_post": {
			String q = s(p[0]).toLowerCase();
			if (method.equals("search_topic")) {
				List<Topic> list = new ArrayList<Topic>();
				for (Topic t : visibleTopics())
					if (t.title.toLowerCase().contains(q))
						list.add(t);
				return topicPage(list, (Integer) p[1], (Integer) p[2]);
			}
			List<Object> found = new ArrayList<Object>();
			for (Post post : posts.values())
				if (visible(post, me) && visible(topics.get(post.topic), me) && post.content.toLowerCase().contains(q))
					found.add(postSummary(post));
			return map("total_post_num", found.size(), "posts", found.toArray());
		}
		case "get_user_info": {
			String name = s(p[0]);
			if (!users.containsKey(name))
				throw new XmlRpcException("No such user");
			int count = 0;
			for (Post post : posts.values())
				if (post.author.equals(name))
					count++;
			return map("username", b(name), "post_count", count, "reg_time", new Date(1600000000000L),
					"last_activity_time", new Date(clock), "is_online", online.contains(name),
					"icon_url", avatar(name));
		}
		case "get_online_users": {
			List<Object> list = new ArrayList<Object>();
			for (String name : online)
				list.add(map("user_name", b(name), "display_text", b("Viewing the forum"), "icon_url", avatar(name)));
			return map("member_count", list.size(), "guest_count", 0, "list", list.toArray());
		}
		default:
			if (method.startsWith("m_"))
				return moderate(method, p, me);
			return messages(method, p, me);
		}
	}

	private Object thread(String method, Object[] p, String me) throws XmlRpcException {
		Post target = method.equals("get_thread_by_post") ? posts.get(s(p[0])) : null;
		Topic t = topics.get(target != null ? target.topic : s(p[0]));
		if (t == null || !visible(t, me))
			throw new XmlRpcException("No such topic");
		List<Post> list = new ArrayList<Post>();
		for (Post post : t.posts)
			if (visible(post, me))
				list.add(post);
		int start, end, position = 0;
		if (method.equals("get_thread")) {
			start = (Integer) p[1];
			end = (Integer) p[2];
		} else if (method.equals("get_announcement")) {
			start = 0;
			end = list.size() - 1;
		} else {
			int perPage = (Integer) p[1];
			position = target != null ? list.indexOf(target) + 1
					: Math.min(read.getOrDefault(me, new HashMap<String, Integer>()).getOrDefault(t.id, 0) + 1, list.size());
			start = (position - 1) / perPage * perPage;
			end = start + perPage - 1;
		}
		List<Object> page = new ArrayList<Object>();
		for (int i = Math.max(start, 0); i <= end && i < list.size(); i++) {
			Post post = list.get(i);
			HashMap<String, Object> item = postSummary(post);
			item.put("can_edit", me != null && (post.author.equals(me) || moderator(me)));
			item.put("can_delete", moderator(me));
			item.put("can_approve", moderator(me));
			item.put("is_approved", post.approved);
			item.put("is_deleted", post.deleted);
			item.put("is_online", online.contains(post.author));
			// The filesize is fixed, not taken from any file. The url leads under /pic/, which
			// answers with a generated PNG whatever the name, so fetching the attachment notes.txt
			// yields image bytes rather than that file.
			if (post.attachment != null)
				item.put("attachments", new Object[] { map("content_type", "other", "filename", b(post.attachment),
						"filesize", 68, "url", "http://127.0.0.1:" + getPort() + "/pic/" + post.attachment) });
			page.add(item);
		}
		readTo(me, t, Math.min(end + 1, list.size()));
		HashMap<String, Object> reply = map("total_post_num", list.size(), "topic_title", b(t.title),
				"posts", page.toArray(), "can_reply", me != null && (!t.closed || moderator(me)),
				"can_upload", false, "issubscribed", subscribedTopics.getOrDefault(me, new HashSet<String>()).contains(t.id),
				"can_delete", moderator(me), "can_close", moderator(me), "can_sticky", moderator(me), "is_closed", t.closed);
		if (position > 0)
			reply.put("position", position);
		return reply;
	}

	private Object moderate(String method, Object[] p, String me) throws XmlRpcException {
		if (!moderator(me))
			throw new XmlRpcException("You are not allowed to moderate");
		if (method.equals("m_get_moderate_topic") || method.equals("m_get_moderate_post") || method.equals("m_get_report_post")) {
			List<Object> list = new ArrayList<Object>();
			for (Post post : posts.values()) {
				Topic t = topics.get(post.topic);
				boolean first = t.posts.get(0) == post;
				if (method.equals("m_get_moderate_topic") && first && !t.approved)
					list.add(topicMap(t, me));
				else if (method.equals("m_get_moderate_post") && !first && !post.approved)
					list.add(postSummary(post));
				else if (method.equals("m_get_report_post") && reports.containsKey(post.id) && !post.deleted && !t.deleted) {
					HashMap<String, Object> item = postSummary(post);
					item.put("reason", b(reports.get(post.id)));
					list.add(item);
				}
			}
			return map("total_num", list.size(), method.equals("m_get_moderate_topic") ? "topics" : method.equals("m_get_report_post") ? "reports" : "posts", list.toArray());
		}
		String id = s(p[0]);
		int mode = p.length > 1 && p[1] instanceof Integer ? (Integer) p[1] : 1;
		Topic t = topics.get(id);
		Post post = posts.get(id);
		switch (method) {
		case "m_stick_topic":
			t.sticky = mode == 1;
			break;
		case "m_close_topic":
			t.closed = mode == 2;
			break;
		case "m_approve_topic":
			t.approved = mode == 1;
			break;
		case "m_delete_topic":
		case "m_undelete_topic":
			t.deleted = method.equals("m_delete_topic");
			break;
		case "m_approve_post":
			post.approved = mode == 1;
			break;
		case "m_delete_post":
		case "m_undelete_post":
			post.deleted = method.equals("m_delete_post");
			reports.remove(post.id);
			break;
		default:
			throw new XmlRpcException("Unknown method " + method);
		}
		return map("result", true, "is_login_mod", true);
	}

	private Object messages(String method, Object[] p, String me) throws XmlRpcException {
		login(me);
		switch (method) {
		case "get_inbox_stat": {
			int unread = 0;
			for (Message m : messages)
				if (m.unread.contains(me))
					unread++;
			return map("inbox_unread_count", unread);
		}
		case "get_box_info":
			return map("result", true, "list", new Object[] { map("box_id", "inbox", "box_type", "INBOX", "box_name", b("Inbox")),
					map("box_id", "sent", "box_type", "SENT", "box_name", b("Sent")) });
		case "get_box": {
			boolean inbox = s(p[0]).equals("inbox");
			List<Object> list = new ArrayList<Object>();
			for (int i = messages.size() - 1; i >= 0; i--) {
				Message m = messages.get(i);
				if (!m.deleted.contains(me) && (inbox ? m.to.contains(me) : m.from.equals(me)))
					list.add(map("msg_id", m.id, "msg_from", b(m.from), "msg_to", names(m.to), "msg_subject", b(m.subject),
							"short_content", b(m.body), "sent_date", m.sent, "msg_state", m.unread.contains(me) ? 1 : 2,
							"icon_url", avatar(inbox ? m.from : m.to.get(0))));
			}
			return map("result", true, "total_message_count", list.size(), "list", list.toArray());
		}
		case "get_message":
		case "get_quote_pm": {
			Message m = message(s(p[0]));
			m.unread.remove(me);
			String body = method.equals("get_quote_pm") ? "[quote=" + m.from + "]" + m.body + "[/quote]\n" : m.body;
			return map("result", true, "msg_id", m.id, "msg_from", b(m.from), "msg_to", names(m.to), "msg_subject", b(m.subject),
					"text_body", b(body), "sent_date", m.sent);
		}
		case "create_message": {
			List<String> to = new ArrayList<String>();
			for (Object name : (Object[]) p[0]) {
				if (!users.containsKey(s(name)))
					return map("result", false, "result_text", b("No such user: " + s(name)));
				to.add(s(name));
			}
			message(me, to, s(p[1]), s(p[2]));
			return map("result", true);
		}
		case "delete_message":
			message(s(p[0])).deleted.add(me);
			return map("result", true);
		case "report_pm":
			message(s(p[0]));
			pmReports.add(new String[] { s(p[0]), p.length > 1 && p[1] != null ? s(p[1]) : "" });
			return map("result", true);
		default:
			throw new XmlRpcException("Unknown method " + method);
		}
	}

	// ---- data ----

	private void seed() {
		users.put("alice", new String[] { "secret", "0" });
		users.put("bob", new String[] { "hunter2", "0" });
		users.put("mod", new String[] { "modpass", "1" });
		forum("1", null, "General", true, null, null);
		forum("2", "1", "News", false, null, null);
		forum("3", "1", "Chat", true, null, null);
		forum("4", "3", "Off topic", false, null, null);
		forum("5", "1", "Project site", false, "http://127.0.0.1/site", null);
		forum("6", "1", "Staff room", false, null, "letmein");
		forum("7", null, "Help", false, null, null);
		for (int i = 1; i <= 25; i++)
			topic("2", "News item " + i, i % 2 == 0 ? "alice" : "bob", "Text of news item " + i);
		Topic sticky = topic("2", "Read me first", "mod", "The rules of this forum");
		sticky.sticky = true;
		Topic ann = topic("2", "Welcome to the forum", "mod", "An announcement for everyone");
		ann.ann = true;
		topic("4", "Favourite colours", "bob", "Mine is green :)");
		Topic help = topic("7", "How do I post pictures", "alice", "[b]Hello[/b], how do I post a picture?");
		post(help, "bob", "[quote=alice]how do I post a picture?[/quote]\nLike this :) [img]http://127.0.0.1:"
				+ getPort() + "/pic/photo.png[/img] and see [url=https://127.0.0.1/guide]the guide[/url]").attachment = "notes.txt";
		for (int i = 3; i <= 25; i++)
			post(help, i % 2 == 0 ? "alice" : "bob", "Reply number " + i);
		Topic waiting = topic("7", "Waiting for approval", "bob", "A new member's first topic");
		waiting.approved = false;
		post(help, "bob", "A reply waiting for approval").approved = false;
		reports.put(help.posts.get(2).id, "Off topic");
		message("bob", new ArrayList<String>(Arrays.asList("alice")), "Hello Alice", "Are you coming on Friday?");
		message("alice", new ArrayList<String>(Arrays.asList("bob", "mod")), "Meeting", "The meeting is at noon.");
	}

	private Forum forum(String id, String parent, String name, boolean subOnly, String link, String password) {
		Forum f = new Forum();
		f.id = id;
		f.parent = parent;
		f.name = name;
		f.description = "About " + name.toLowerCase();
		f.subOnly = subOnly;
		f.link = link;
		f.password = password;
		forums.put(id, f);
		return f;
	}

	private Topic topic(String forum, String title, String author, String content) {
		Topic t = new Topic();
		t.id = String.valueOf(nextId++);
		t.forum = forum;
		t.title = title;
		t.author = author;
		topics.put(t.id, t);
		post(t, author, content);
		return t;
	}

	private Post post(Topic t, String author, String content) {
		Post post = new Post();
		post.id = String.valueOf(nextId++);
		post.topic = t.id;
		post.author = author;
		post.content = content;
		post.time = new Date(clock += 60000);
		t.posts.add(post);
		posts.put(post.id, post);
		return post;
	}

	private Message message(String from, List<String> to, String subject, String body) {
		Message m = new Message();
		m.id = String.valueOf(nextId++);
		m.from = from;
		m.to = to;
		m.subject = subject;
		m.body = body;
		m.sent = new Date(clock += 60000);
		m.unread.addAll(to);
		messages.add(m);
		return m;
	}

	private Message message(String id) throws XmlRpcException {
		for (Message m : messages)
			if (m.id.equals(id))
				return m;
		throw new XmlRpcException("No such message");
	}

	private void login(String me) throws XmlRpcException {
		if (me == null)
			throw new XmlRpcException("Please log in first");
	}

	private boolean moderator(String me) {
		return me != null && users.get(me)[1].equals("1");
	}

	private boolean visible(Topic t, String me) {
		return moderator(me) || !t.deleted && (t.approved || t.author.equals(me));
	}

	private boolean visible(Post post, String me) {
		return moderator(me) || !post.deleted && (post.approved || post.author.equals(me));
	}

	/** Visible topics, newest reply first. */
	private List<Topic> visibleTopics() {
		List<Topic> list = new ArrayList<Topic>();
		for (Topic t : topics.values())
			if (visible(t, user.get()))
				list.add(t);
		list.sort((a, b) -> last(b).time.compareTo(last(a).time));
		return list;
	}

	private static Post last(Topic t) {
		return t.posts.get(t.posts.size() - 1);
	}

	private void readTo(String me, Topic t, int count) {
		if (me != null)
			read.computeIfAbsent(me, k -> new HashMap<String, Integer>()).merge(t.id, count, Math::max);
	}

	private HashMap<String, Object> topicPage(List<Topic> list, int start, int end) {
		List<Object> page = new ArrayList<Object>();
		for (int i = Math.max(start, 0); i <= end && i < list.size(); i++)
			page.add(topicMap(list.get(i), user.get()));
		return map("total_topic_num", list.size(), "topics", page.toArray());
	}

	private HashMap<String, Object> topicMap(Topic t, String me) {
		Post first = t.posts.get(0), last = last(t);
		return map("forum_id", t.forum, "forum_name", b(forums.get(t.forum).name), "topic_id", t.id,
				"topic_title", b(t.prefix == null ? t.title : "[" + t.prefix + "] " + t.title),
				"topic_author_name", b(t.author), "last_reply_author_name", b(last.author),
				"short_content", b(first.content), "last_reply_time", last.time, "reply_number", t.posts.size() - 1,
				"view_number", 0, "new_post", me != null && read.getOrDefault(me, new HashMap<String, Integer>()).getOrDefault(t.id, 0) < t.posts.size(),
				"issubscribed", me != null && subscribedTopics.getOrDefault(me, new HashSet<String>()).contains(t.id),
				"icon_url", avatar(t.author), "attachment", "0", "is_sticky", t.sticky, "is_closed", t.closed,
				"is_deleted", t.deleted, "is_approved", t.approved, "can_subscribe", me != null,
				"can_stick", moderator(me), "can_close", moderator(me), "can_delete", moderator(me), "can_approve", moderator(me));
	}

	private HashMap<String, Object> postSummary(Post post) {
		Topic t = topics.get(post.topic);
		return map("post_id", post.id, "topic_id", t.id, "topic_title", b(t.title), "forum_id", t.forum,
				"forum_name", b(forums.get(t.forum).name), "post_author_name", b(post.author),
				"post_content", b(post.content), "short_content", b(post.content),
				"post_time", post.time, "icon_url", avatar(post.author), "is_approved", post.approved, "is_deleted", post.deleted,
				"can_delete", moderator(user.get()), "can_approve", moderator(user.get()));
	}

	private Object forumMap(Forum f) {
		List<Object> children = new ArrayList<Object>();
		boolean newPost = false;
		for (Forum child : forums.values())
			if (f.id.equals(child.parent))
				children.add(forumMap(child));
		String me = user.get();
		for (Topic t : topics.values())
			if (t.forum.equals(f.id) && me != null && visible(t, me)
					&& read.getOrDefault(me, new HashMap<String, Integer>()).getOrDefault(t.id, 0) < t.posts.size())
				newPost = true;
		HashMap<String, Object> m = map("forum_id", f.id, "forum_name", b(f.name), "description", b(f.description),
				"sub_only", f.subOnly, "is_protected", f.password != null, "new_post", newPost,
				"logo_url", "http://127.0.0.1:" + getPort() + "/pic/forum" + f.id + ".png", "child", children.toArray());
		if (f.link != null)
			m.put("url", f.link);
		return m;
	}

	private String avatar(String name) {
		return "http://127.0.0.1:" + getPort() + "/pic/avatar_" + name + ".png";
	}

	private static Object[] names(List<String> names) {
		Object[] out = new Object[names.size()];
		for (int i = 0; i < out.length; i++)
			out[i] = map("username", b(names.get(i)));
		return out;
	}

	static HashMap<String, Object> map(Object... pairs) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2)
			m.put((String) pairs[i], pairs[i + 1]);
		return m;
	}

	static byte[] b(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	static String s(Object value) {
		return value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : String.valueOf(value);
	}

	/** A 4x4 PNG of one colour. */
	static byte[] picture(int seed) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < 4; y++) {
				raw.write(0);
				for (int x = 0; x < 4; x++)
					raw.write(new byte[] { (byte) (seed >> 16), (byte) (seed >> 8), (byte) seed });
			}
			Deflater deflater = new Deflater();
			deflater.setInput(raw.toByteArray());
			deflater.finish();
			byte[] buffer = new byte[256];
			byte[] idat = Arrays.copyOf(buffer, deflater.deflate(buffer));
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(png, "IHDR", new byte[] { 0, 0, 0, 4, 0, 0, 0, 4, 8, 2, 0, 0, 0 });
			chunk(png, "IDAT", idat);
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
		out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		out.write(typeBytes);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
