/*
 * Keeps the history of past course search queries; the constructor registers the authority and
 * query-only mode that SearchOnlineCourseResultActivity reuses when saving entries.
 */
package cn.welsadex.course.control.search;

import android.content.SearchRecentSuggestionsProvider;

public class SearchOnlineCourseHistoryProvider extends SearchRecentSuggestionsProvider {

    final static String AUTHORITY ="cn.welsadex.course.SearchOnlineCourseHistoryProvider";
    /**
     * Only the query text is stored.
     */
    final static int MODE =DATABASE_MODE_QUERIES;

    public SearchOnlineCourseHistoryProvider(){
        setupSuggestions(AUTHORITY,MODE);
    }

}
