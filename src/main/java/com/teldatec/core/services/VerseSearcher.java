/*
 * Runs a text search over verse contents and returns one SearchResult for each hit. Each call
 * first logs the search term to analytics, then searches one fixed book by id. If that gives no
 * hits and the user has a first panel book, it searches that book instead. The total hit count is
 * passed back through the AtomicInteger argument.
 */
package com.teldatec.core.services;

import com.teldatec.userdata.SearchResult;

import io.bayan.common.entity.EntityCursor;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.VerseBook;
import io.bayan.quran.entity.VerseContent;
import io.bayan.quran.service.analytics.AnalyticsEvent;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.service.analytics.AnalyticsParam;
import io.bayan.quran.user.UserSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class VerseSearcher
{
	private static VerseSearcher INSTANCE = new VerseSearcher();

	public static VerseSearcher getInstance()
	{
		return INSTANCE;
	}

	private VerseSearcher()
	{
	}

	/**
	 * Fills resultCount with the cursor's total. On an IOException the count isn't set and the
	 * list may be empty or partial.
	 */
	public static List<SearchResult> search(String token, AtomicInteger resultCount)
	{
		AnalyticsLogger.logEventParam(AnalyticsEvent.SEARCH, AnalyticsParam.SEARCH_TERM, token);

		List<SearchResult> searchResults = new ArrayList<SearchResult>();
		try
		{
			VerseBook verseBook = VerseBook.findById(4l);
			EntityCursor<VerseContent> vcs = verseBook
					.searchContent(token);

			// nothing found in the default book: search the user's first panel book instead
			if (vcs.getTotal() <= 0)
			{
				VerseBook firstBook = UserSettings.getInstance().getBookPanelFirstBook();
				if (firstBook != null)
				{
					// The first cursor is closed before it is replaced; with no panel book, the
					// empty cursor is kept and the count becomes 0.
					vcs.close();
					vcs = firstBook.searchContent(token);
				}
			}

			while (vcs.hasNext())
			{
				VerseContent next = vcs.next();
				// Each hit keeps the token, so the result can refer to the matched term.
				SearchResult searchResult = new SearchResult(next, token);

				searchResults.add(searchResult);
			}

			// The total comes from whichever cursor was used last, which is the fallback book's
			// cursor when the fallback ran.
			resultCount.set((int)vcs.getTotal());
			vcs.close();
		}
		catch (IOException e)
		{
			Logger.errorException(e);
		}
		return searchResults;
	}
}
