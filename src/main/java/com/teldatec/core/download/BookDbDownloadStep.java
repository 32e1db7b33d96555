/*
 * Fetches the database file of one verse or word book described by a PurchaseRecord, as a step in
 * the download queue. needsDownload looks up the VerseBook or WordBook by the product's item id
 * and checks whether it is active. If it is, start reports completion at once; otherwise download
 * builds a resumable GET request to the record's URL, points it at the product's file and enqueues
 * it on the shared DownloadManager. The download listener turns progress events into
 * downloadProgress and forwards completion and errors to the step listener, and the process
 * listener does the same for a BookDecompressTask.
 */
package com.teldatec.core.download;

import android.accounts.NetworkErrorException;

import com.teldatec.core.app.BayanQuranApplication;
import com.teldatec.core.process.task.BookDecompressTask;
import com.teldatec.core.process.task.ProcessEvent;
import com.teldatec.core.process.task.ProcessException;
import com.teldatec.core.process.task.ProcessListener;
import com.teldatec.download.DownloadEvent;
import com.teldatec.download.DownloadListener;
import com.teldatec.download.DownloadManager;
import com.teldatec.download.DownloadRequest;
import com.teldatec.download.DownloadState;
import com.teldatec.exceptions.QuranException;
import com.teldatec.userdata.PurchaseRecord;

import io.bayan.android.app.BayanApplication;
import io.bayan.android.util.NetworkUtils;
import io.bayan.common.api.HttpMethod;
import io.bayan.common.util.Logger;
import io.bayan.common.util.StringUtils;
import io.bayan.quran.network.ApiBase;
import io.bayan.quran.download.DownloadUrls;
import io.bayan.quran.entity.VerseBook;
import io.bayan.quran.entity.WordBook;
import io.bayan.quran.resource.ResourceLocator;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.billing.ProductType;
import io.bayan.quran.user.Product;
import io.bayan.quran.user.User;

import java.net.MalformedURLException;
import java.util.LinkedList;

import org.apache.http.NameValuePair;

/**
 * Class that take part of the download queue, that downloads, process book databases of VerseBook,
 * and WordBook classes.
 */
public final class BookDbDownloadStep extends DownloadProcessStep {

	/**
	 * Supplies the product (id, item id, item type), the receipt URL for the request, and the
	 * purchased flag that decides how a download error is reported.
	 */
	final PurchaseRecord bookRequest;

	public BookDbDownloadStep(final PurchaseRecord bookRequest) {
		this.bookRequest = bookRequest;
	}

	/**
	 * Downloads the book if needed, otherwise reports the step as completed.
	 */
	@Override
	public final void start() {
		// needsDownload is false only for an active verse or word book, so any other item type
		// always downloads.
		if (needsDownload()) {
			download();
		} else if (listener != null) {
			listener.onStepCompleted(this);
		}
	}

	/**
	 * Always reports failure, whatever the book's state, in place of the inherited process-only
	 * check; isProcessOnly is false here anyway, so the outcome matches the base class.
	 */
	@Override
	public final void resume() {
		if (listener != null) {
			listener.onStepFailed(this);
		}
	}

	@Override
	protected final void download() {
		// Without a connection the listener gets a QuranException wrapping NetworkErrorException,
		// and no request is built.
		if (!NetworkUtils.isNetworkConnected(BayanApplication.getInstance())) {
			if (listener != null) {
				listener.onDownloadError(new QuranException(new NetworkErrorException()));
			}
			return;
		}

		Product product = bookRequest.product;
		Logger.debug("Start initialization of BookDBDownloadProcessStep for content book id: " + product.getItemId());
		// The record's second field carries the book's download URL (see DownloadManager.loadBooks).
		String bookUrl = bookRequest.receipt;
		// A null or empty URL returns without building a request or notifying the listener.
		if (!StringUtils.isNullOrEmpty(bookUrl)) {
			try {
				Logger.debug("Book Url: %s", bookUrl);
				request = new DownloadRequest(bookUrl);
			} catch (MalformedURLException e) {
				// A malformed URL reaches the listener as a DownloadStepException with the generic
				// error title and message, and nothing is enqueued.
				Logger.error("BookDBDownloadProcessStep cannot be initialized for content books id: " + product.getItemId());
				if (listener != null) {
					DownloadStepException exception = new DownloadStepException(Strings.Common.ERROR_TITLE.value(), Strings.Common.UNKNOWN_ERROR_MESSAGE.value());
					listener.onDownloadError(exception);
				}
				return;
			}

			request.httpClient = BayanQuranApplication.getHttpClient();
			LinkedList<NameValuePair> list = new LinkedList<>();
			request.params = list;
			// The request id takes the product's numeric id, while the log lines use getItemId.
			request.id = String.valueOf(product.getId());
			request.method = HttpMethod.GET;

			String bookDbPath = ResourceLocator.getInstance().getProductFile(product);
			request.setDestinationPath(bookDbPath);
			request.notifying = false;
			request.userAgent = DownloadUrls.getInstance().buildUserAgent();

			// The authorization and user id headers are sent only for a logged-in user; anonymous
			// downloads carry just the user agent.
			if (User.isLoggedIn()) {
				String token = ApiBase.getInstance().buildAuthorization();
				request.authorization = token;
				request.userId = DownloadUrls.getInstance().getUserId();
			}

			request.resumable = true;
			request.setRetryCount(3);
			request.overwriteExisting = true;

			// The request is fully configured, listener included, before enqueue hands it to the
			// shared manager and startDownloads runs the queue.
			createDownloadListener();
			request.addListener(downloadListener);

			DownloadManager downloadManager = DownloadManager.getInstance();
			downloadManager.enqueue(request);
			downloadManager.startDownloads();
		}
	}

	@Override
	protected final void createProcess() {
		process = new BookDecompressTask(bookRequest);
		createProcessListener();
		process.addListener(processListener);
	}

	@Override
	protected final void createDownloadListener() {
		downloadListener = new DownloadListener() {

			@Override
			public final void onStart(DownloadEvent event) {
				Logger.debug("Start downloading of BookDBDownloadProcessStep for content book id: " + bookRequest.product.getItemId());
			}

			@Override
			public final void onProgress(DownloadEvent event) {
				// Progress is taken only while the task is DOWNLOADING; the task's value is scaled
				// by 0.01, so 45 becomes 0.45f.
				if (event.task.state == DownloadState.DOWNLOADING) {
					downloadProgress = event.task.getProgress() * 0.01f;
					if (listener != null) {
						listener.onDownloadProgress(BookDbDownloadStep.this);
					}
				}
			}

			@Override
			public final void onComplete(DownloadEvent event) {
				Logger.debug("Finish downloading of BookDBDownloadProcessStep");
				// Progress is forced to 1.0f before completion is reported, whatever the last
				// progress event carried.
				downloadProgress = 1.0f;
				if (listener != null) {
					listener.onStepCompleted(BookDbDownloadStep.this);
				}
			}

			@Override
			public final void onError(DownloadEvent event) {
				Logger.error("Error while downloading" + "BookDBDownloadProcessStep");

				if (listener != null) {
					// When the record's purchased flag is false, a failed download shows a message
					// and the step still counts as completed; only purchased books pass the error
					// on through onDownloadError.
					if (!bookRequest.purchased) {
						listener.showErrorMessage(Strings.Download.ERROR_MESSAGE.value());
						listener.onStepCompleted(BookDbDownloadStep.this);
					} else {
						QuranException exception = event.error;
						listener.onDownloadError(exception);
					}
				}
			}
		};
	}

	@Override
	protected final void createProcessListener() {
		processListener = new ProcessListener() {

			@Override
			public final void onPreStart() {
				Logger.debug("Start processing of BookDBDownloadProcessStep");
			}

			@Override
			public final void onProgress(ProcessEvent event) {
				// Uses the same 0.01 scaling as the download progress, read from the process
				// task's progress field.
				processProgress = event.task.progress * 0.01f;
				if (listener != null) {
					listener.onProcessProgress(BookDbDownloadStep.this);
				}
			}

			@Override
			public final void onComplete(ProcessEvent event) {
				// The cast holds because createProcess always builds a BookDecompressTask.
				BookDecompressTask bookDBProcess = (BookDecompressTask) event.task;
				if (bookDBProcess.succeeded) {
					Logger.debug("Finish processing of book id " + bookRequest.product.getItemId());
				} else {
					Logger.debug("Failed of processing of BookDBDownloadProcessStep which is not important book.");
				}

				processProgress = 1.0f;
				if (listener != null) {
					listener.onStepFailed(BookDbDownloadStep.this);
				}
			}

			@Override
			public final void onError(ProcessEvent event) {
				Logger.error("Error while processing" + "BookDBDownloadProcessStep");

				if (listener != null) {
					ProcessException processError = event.error;
					listener.onProcessError(processError);
				}
			}
		};
	}

	@Override
	protected final boolean needsDownload() {
		Product product = bookRequest.product;
		boolean isDownloaded;
		// Only the two book types are looked up; any other item type leaves isDownloaded false and
		// forces a download.
		if (product.getItemType() == ProductType.VERSE_BOOK) {
			VerseBook verseBook = VerseBook.findById(product.getItemId());
			isDownloaded = verseBook.isActive();
		} else if (product.getItemType() == ProductType.WORD_BOOK) {
			WordBook wordBook = WordBook.findById(product.getItemId());
			isDownloaded = wordBook.isActive();
		} else {
			isDownloaded = false;
		}

		Logger.debug("DatabaseBooks", "Need download of content book id " + product.getItemId() + " = " + !isDownloaded);
		return !isDownloaded;
	}

	/**
	 * Returns the base class's false, so isCompleted here depends only on needsDownload.
	 */
	@Override
	protected final boolean isProcessOnly() {
		return super.isProcessOnly();
	}
}
