/*
 * Turns an exception into a user-facing title and message and shows them in an info dialog.
 * showError calls getErrorMessage twice, once for the title and once for the body, then posts the
 * dialog to the UI thread. API errors with a known code show the exception's own message, billing
 * errors are logged and get the purchase texts, and anything else gets the generic unknown-error
 * texts.
 */
package io.bayan.quran.service.billing;

import android.app.Activity;

import com.teldatec.ui.dialogs.AlertDialogs;

import io.bayan.common.api.ApiException;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.common.util.Logger;
import io.bayan.quran.network.ApiBase;
import io.bayan.quran.resource.Strings;

public final class ErrorHandler {
	public static void showError(final Activity activity, Exception e) {
		// A null or finishing activity cannot host a dialog, so the error is dropped without being
		// shown.
		if (activity == null || activity.isFinishing())
			return;

		final String title = getErrorMessage(e, false);
		final String message = getErrorMessage(e, true);

		// Both strings are built on the calling thread; only the dialog itself is created on the
		// UI thread.
		TaskScheduler.runOnUi(new Runnable() {
			public void run() {
				AlertDialogs.showInfoDialog(
						activity,
						title,
						message);
			}
		});
	}

	/**
	 * messageOrTitle true returns the body text and false returns the title, although the local is
	 * called title in both cases.
	 */
	public static String getErrorMessage(Exception e, boolean messageOrTitle) {
		String title;

		if (e instanceof ApiException) {
			ApiException ex = (ApiException) e;
			// For codes outside the known set, ex.getMessage() is never shown; the generic
			// server-error title and unknown-error message are used instead.
			if (ApiBase.isKnownErrorCode(ex)) {
				title = messageOrTitle ? ex.getMessage() : Strings.Common.ERROR_TITLE.value();
			} else {
				title = messageOrTitle ? Strings.Common.UNKNOWN_ERROR_MESSAGE.value() : Strings.Common.SERVER_ERROR_TITLE.value();
			}
		} else if (e instanceof BillingException) {
			// Only billing errors are logged here; API and other exceptions are turned into text
			// without logging.
			Logger.error(e.getMessage());
			title = messageOrTitle ? Strings.Purchase.ERROR_MESSAGE.value() : Strings.Purchase.ERROR_TITLE.value();

		} else {
			title = messageOrTitle ? Strings.Common.UNKNOWN_ERROR_MESSAGE.value() : Strings.Common.UNKNOWN_ERROR_TITLE.value();
		}

		return title;
	}
}
