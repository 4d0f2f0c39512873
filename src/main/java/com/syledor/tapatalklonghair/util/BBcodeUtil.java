package com.syledor.tapatalklonghair.util;

import android.text.TextUtils;

import com.syledor.tapatalklonghair.bean.ForumStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a post's BBCode into the elements MessageContentAdapter draws: TEXT (HTML, with [b], [i],
 * [u] and, when allowed, smilies as <img src="drawable name">), URL and IMG, each flagged when it
 * stands inside a [quote]. With BBCode display off the whole post is one TEXT with its tags as
 * they are.
 */
public class BBcodeUtil {
	/**
	 * The lazy group stops at the first closing tag of the same name. For nested quotes that is
	 * the inner [/quote], so quoteEnd finds the real end. DOTALL lets a tag span lines.
	 */
	private static final Pattern TAG = Pattern.compile("\\[(quote|url|img)(?:=([^\\]]*))?\\](.*?)\\[/\\1\\]",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	/**
	 * Matches an opening [quote] or [quote= and a closing [/quote]; group 1 is "/" only on the
	 * closing tag.
	 */
	private static final Pattern QUOTE = Pattern.compile("\\[(/?)quote[=\\]]", Pattern.CASE_INSENSITIVE);
	private static final String[][] SMILIES = { { ":)", "vb_smile" } };

	public static List<BBElement> process(String content, ForumStatus forumStatus, boolean showSmilies,
			boolean enableBBCode) {
		List<BBElement> elements = new ArrayList<BBElement>();
		// The text is still HTML-escaped and newlines become <br/>, but [b], [i], [u] and smilies
		// stay as typed.
		if (!enableBBCode)
			elements.add(new BBElement("TEXT", html(content, false, false), false, null));
		else
			split(content, false, showSmilies, elements);
		return elements;
	}

	private static void split(String content, boolean quote, boolean showSmilies, List<BBElement> elements) {
		Matcher tag = TAG.matcher(content);
		int from = 0;
		while (tag.find(from)) {
			text(content.substring(from, tag.start()), quote, showSmilies, elements);
			String name = tag.group(1).toLowerCase();
			int end = name.equals("quote") ? quoteEnd(content, tag.start(), tag.end()) : tag.end();
			// Takes away the "[/name]" that ends at end: the name plus three characters. For
			// "[url]x[/url]", end is 12, 12 - 3 - 3 = 6, and inner is substring(5, 6), which is
			// "x".
			String inner = content.substring(tag.start(3), end - name.length() - 3); // less [/name]
			if (name.equals("quote"))
				split(inner, true, showSmilies, elements);
			else if (name.equals("img"))
				elements.add(new BBElement("IMG", inner.trim(), quote, null));
			else
				elements.add(new BBElement("URL", tag.group(2) != null ? tag.group(2) : inner.trim(), quote, inner));
			from = end;
		}
		text(content.substring(from), quote, showSmilies, elements);
	}

	/** The end of the [/quote] that closes the quote opened at start, counting the quotes inside it. */
	private static int quoteEnd(String content, int start, int firstClose) {
		Matcher quote = QUOTE.matcher(content);
		// Counts opening quotes up and closing quotes down from start. For
		// "[quote][quote]a[/quote]b[/quote]" depth goes 1, 2, 1, 0, and the end falls after the
		// second [/quote].
		for (int depth = 0; quote.find(start); start = quote.end()) {
			depth += quote.group(1).isEmpty() ? 1 : -1;
			if (depth == 0)
				return quote.end();
		}
		// If the quotes never balance, the lazy match's first [/quote] is used.
		return firstClose;
	}

	private static void text(String text, boolean quote, boolean showSmilies, List<BBElement> elements) {
		// Text that is only whitespace adds no element, and kept text is trimmed.
		if (text.trim().length() > 0)
			elements.add(new BBElement("TEXT", html(text.trim(), true, showSmilies), quote, null));
	}

	private static String html(String text, boolean bbcode, boolean showSmilies) {
		// Escaping comes first, so the <b>, <img> and <br/> added below are not themselves
		// escaped.
		String html = TextUtils.htmlEncode(text);
		if (bbcode)
			html = html.replaceAll("(?i)\\[(/?)([biu])\\]", "<$1$2>");
		if (showSmilies)
			for (String[] smiley : SMILIES)
				html = html.replace(smiley[0], "<img src=\"" + smiley[1] + "\"/>");
		return html.replace("\n", "<br/>");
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
