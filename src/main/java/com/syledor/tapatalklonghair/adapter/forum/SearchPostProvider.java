/*
 * Keeps recent search queries as suggestions under AUTHORITY; DATABASE_MODE_QUERIES stores each
 * query text alone.
 */
package com.syledor.tapatalklonghair.adapter.forum;

import android.content.SearchRecentSuggestionsProvider;

public class SearchPostProvider extends SearchRecentSuggestionsProvider {

	public final static String AUTHORITY = "com.syledor.tapatalklonghair.forum.SearchPostSuggestionProvider";
	public final static int MODE = DATABASE_MODE_QUERIES;

	public SearchPostProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
