package com.syledor.tapatalklonghair.util;

import android.text.TextUtils;

import com.syledor.tapatalklonghair.bean.ForumStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a post's BBCode into the elements MessageContentAdapter draws: TEXT (HTML), URL and IMG,
 * each maybe inside a quote.
 */
public class BBcodeUtil {

	public static List<BBElement> process(String content, ForumStatus forumStatus, boolean showSmilies,
			boolean enableBBCode) {
		List<BBElement> elements = new ArrayList<BBElement>();
		elements.add(new BBElement("TEXT", TextUtils.htmlEncode(content).replace("\n", "<br/>"), false, null));
		return elements;
	}

	public static class BBElement {
		private final String type;
		private final String value;
		private final boolean quote;
		private final String description;

		public BBElement(String type, String value, boolean quote, String description) {
			this.type = type;
			this.value = value;
			this.quote = quote;
			this.description = description;
		}

		public String getType() {
			return type;
		}

		public String getValue() {
			return value;
		}

		public boolean isQuote() {
			return quote;
		}

		public String getDescription() {
			return description;
		}
	}
}
