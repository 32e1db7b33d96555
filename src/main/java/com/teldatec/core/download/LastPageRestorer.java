/*
 * Moves the navigator to the page stored under the LastOpenedPage preference; the static method
 * does all the work, so the singleton holds no state.
 */
package com.teldatec.core.download;

import com.teldatec.core.app.PrefsHelper;
import com.teldatec.core.ui.UiUtils;

import io.bayan.common.util.Logger;
import io.bayan.quran.user.UserSettings;

/**
 * Class that takes part in restoring the page the user left.
 *
 * !Singleton
 */
public final class LastPageRestorer {
	private static LastPageRestorer instance = new LastPageRestorer();

	public static LastPageRestorer getInstance() {
		return instance;
	}

	private LastPageRestorer() {
		// prevent outside initialization
	}

	public static boolean restoreLastPage() {
		// The stored value, 605 when absent, is clamped to 0..604 before reversePageIndex; for
		// example, a stored 700 becomes 604.
		int pageNumber = UiUtils.reversePageIndex(Math.min(Math.max(PrefsHelper.getInt("LastOpenedPage", 605), 0), 604));
		// Results outside 1..604 are skipped and still return true; false comes only from a setter
		// that throws.
		if (pageNumber > 0 && pageNumber <= 604) {
			try {
				UserSettings.getInstance().setNavigatorPageNumber(pageNumber);
			} catch (Exception e) {
				Logger.errorException(e);
				return false;
			}
		}

		return true;
	}
}
