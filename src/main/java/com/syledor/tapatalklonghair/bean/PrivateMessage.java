package com.syledor.tapatalklonghair.bean;

import com.syledor.tapatalklonghair.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * A private message of a box: who sent it, to whom, its subject, text and read state.
 */
public class PrivateMessage extends BaseBean {
	private String msgId;
	private String msgFrom;
	public ArrayList<String> msgTo = new ArrayList<String>();
	public String subject;
	public String content;
	public Date sentDate;
	public boolean unread;

	/** From an entry of get_box, get_message or get_quote_pm; its picture is queued on bmLoader. */
	public static PrivateMessage createPMBean(HashMap map, Util.BitMapLoader bmLoader) {
		PrivateMessage pm = new PrivateMessage();
		pm.msgId = (String) map.get("msg_id");
		// Unlike the other text fields, a missing sender stays null rather than passing through
		// Forum.text.
		pm.msgFrom = map.get("msg_from") == null ? null : Forum.text(map.get("msg_from"));
		if (map.get("msg_to") != null)
			for (Object to : (Object[]) map.get("msg_to"))
				pm.msgTo.add(Forum.text(((HashMap) to).get("username")));
		pm.subject = Forum.text(map.get("msg_subject"));
		// text_body wins whenever the key exists; short_content is read only when it is absent.
		pm.content = Forum.text(map.get(map.containsKey("text_body") ? "text_body" : "short_content"));
		pm.sentDate = (Date) map.get("sent_date");
		// Unread only when msg_state is exactly the Integer 1. A Long 1, any other value or a
		// missing key all count as read.
		pm.unread = Integer.valueOf(1).equals(map.get("msg_state"));
		if (bmLoader != null && map.get("icon_url") != null)
			bmLoader.addElement(pm, (String) map.get("icon_url"));
		return pm;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getMsgFrom() {
		return msgFrom;
	}
}
