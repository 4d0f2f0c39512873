/*
 * Provides recent-query search suggestions for the directory under AUTHORITY, with
 * DATABASE_MODE_QUERIES saving each query's text for later suggestions.
 */
package com.syledor.tapatalklonghair.adapter.directory;

import android.content.SearchRecentSuggestionsProvider;

public class SearchDirectoryProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "com.syledor.tapatalklonghair.directory.SearchDirectorySuggestionProvider";
    public final static int    MODE      = DATABASE_MODE_QUERIES;

    public SearchDirectoryProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
