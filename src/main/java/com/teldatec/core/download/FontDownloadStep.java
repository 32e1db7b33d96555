/*
 * Downloads the file for one font of a mushaf as a queue step. start first runs the application's
 * font setup, then checks needsDownload, which is true while the font is inactive; an active font
 * reports completion at once. Otherwise download builds a resumable GET request to the URL for
 * that mushaf and font, attaches a listener, and start itself enqueues the request on the shared
 * DownloadManager. Progress, completion and errors reach the step listener through the download
 * listener, and a MushafFontTask can be wrapped the same way. equals and hashCode identify a step
 * by its mushaf and font.
 */
package com.teldatec.core.download;

import android.accounts.NetworkErrorException;

import com.teldatec.core.app.BayanQuranApplication;
import com.teldatec.core.process.task.MushafFontTask;
import com.teldatec.core.process.task.ProcessEvent;
import com.teldatec.core.process.task.ProcessException;
import com.teldatec.core.process.task.ProcessListener;
import com.teldatec.download.DownloadEvent;
import com.teldatec.download.DownloadListener;
import com.teldatec.download.DownloadManager;
import com.teldatec.download.DownloadRequest;
import com.teldatec.download.DownloadState;
import com.teldatec.exceptions.QuranException;

import io.bayan.android.app.BayanApplication;
import io.bayan.android.file.FileManager;
import io.bayan.android.util.NetworkUtils;
import io.bayan.common.entity.Font;
import io.bayan.common.api.HttpMethod;
import io.bayan.common.util.Logger;
import io.bayan.quran.network.ApiBase;
import io.bayan.quran.download.DownloadUrls;
import io.bayan.quran.entity.Mushaf;
import io.bayan.quran.resource.ResourceLocator;
import io.bayan.quran.resource.ResourceManager;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.User;

import java.net.MalformedURLException;
import java.util.LinkedList;

import org.apache.http.NameValuePair;

/**
 * The step that take part of downloading fonts
 */
public final class FontDownloadStep extends DownloadProcessStep {

	private final Mushaf mushaf;
	final Font font;

	public FontDownloadStep(Mushaf mushaf, Font font) {
		this.mushaf = mushaf;
		this.font = font;
	}

	/**
	 * Queues the font download if needed, otherwise reports the step as completed.
	 */
	@Override
	public final void start() {
		BayanQuranApplication.prepareFontSetup();

		boolean needsDownload = needsDownload();
		if (needsDownload) {
			// Clearing request first lets start detect a failed download(): with no network or a
			// malformed URL the field stays null and nothing is enqueued, rather than a request
			// left from an earlier start being enqueued again.
			request = null;
			download();
			if (request == null) {
				return;
			}
			DownloadManager downloadManager = DownloadManager.getInstance();
			downloadManager.enqueue(request);
			downloadManager.startDownloads();
		} else {
			if (needsDownload) {
				String fontFilePath = ResourceLocator.getInstance().formatFont(font);
				ResourceManager.getInstance();
				String sourcePath = ResourceManager.getFontPath(font.getId());
				FileManager.copyAsset(sourcePath, fontFilePath, true);
			}

			if (listener != null) {
				listener.onStepCompleted(FontDownloadStep.this);
			}
		}
	}

	@Override
	protected final void download() {
		// With no connection the listener gets a QuranException wrapping NetworkErrorException,
		// and request stays null.
		if (!NetworkUtils.isNetworkConnected(BayanApplication.getInstance())) {
			if (listener != null) {
				listener.onDownloadError(new QuranException(new NetworkErrorException()));
			}
			return;
		}

		String fontUrl = DownloadUrls.getInstance().getMushafFontUrl(mushaf.getId(), font.getId());
		try {
			Logger.debug("Font url: %s", fontUrl);
			request = new DownloadRequest(fontUrl);
		} catch (MalformedURLException e) {
			// A malformed URL is reported as a DownloadStepException with the generic error title
			// and message.
			if (listener != null) {
				DownloadStepException exception = new DownloadStepException(Strings.Common.ERROR_TITLE.value(), Strings.Common.UNKNOWN_ERROR_MESSAGE.value());
				listener.onDownloadError(exception);
			}
			return;
		}

		request.httpClient = BayanQuranApplication.getHttpClient();
		LinkedList<NameValuePair> list = new LinkedList<>();
		request.params = list;
		request.method = HttpMethod.GET;

		// Unlike the book step, no request id is set, and download only configures the request;
		// enqueuing is left to start.
		String fontFilePath = ResourceLocator.getInstance().formatFont(font);
		request.setDestinationPath(fontFilePath);
		request.notifying = false;
		request.userAgent = DownloadUrls.getInstance().buildUserAgent();

		if (User.isLoggedIn()) {
			String token = ApiBase.getInstance().buildAuthorization();
			request.authorization = token;
			request.userId = DownloadUrls.getInstance().getUserId();
		}

		request.resumable = true;
		request.setRetryCount(3);
		request.overwriteExisting = true;

		createDownloadListener();
		request.addListener(downloadListener);
	}

	@Override
	protected final void createProcess() {
		process = new MushafFontTask(mushaf, font);
		createProcessListener();
		process.addListener(processListener);
	}

	@Override
	protected final void createDownloadListener() {
		downloadListener = new DownloadListener() {

			@Override
			public final void onStart(DownloadEvent event) {
				Logger.debug("Start downloading of font id: " + font.getId());
			}

			@Override
			public final void onProgress(DownloadEvent event) {
				// Only DOWNLOADING events update progress, scaled by 0.01, so a task at 80 gives
				// 0.8f.
				if (event.task.state == DownloadState.DOWNLOADING) {
					downloadProgress = event.task.getProgress() * 0.01f;
					if (listener != null) {
						listener.onDownloadProgress(FontDownloadStep.this);
					}
				}
			}

			@Override
			public final void onComplete(DownloadEvent event) {
				Logger.debug("Finish downloading of font id: " + font.getId());
				downloadProgress = 1.0f;

				if (listener != null) {
					listener.onStepCompleted(FontDownloadStep.this);
				}
			}

			@Override
			public final void onError(DownloadEvent event) {
				// Every download error is passed on through onDownloadError; there is no
				// purchased-flag branch as in the book step.
				Logger.error("Error while downloading font id: " + font.getId());
				if (listener != null) {
					QuranException exception = event.error;
					listener.onDownloadError(exception);
				}
			}
		};
	}

	@Override
	protected final void createProcessListener() {
		processListener = new ProcessListener() {

			@Override
			public final void onPreStart() {
				Logger.debug("Start processing of font id: " + font.getId());
			}

			@Override
			public final void onProgress(ProcessEvent event) {
				// Process progress uses the same 0.01 scaling.
				processProgress = event.task.progress * 0.01f;
				if (listener != null) {
					listener.onProcessProgress(FontDownloadStep.this);
				}
			}

			@Override
			public final void onComplete(ProcessEvent event) {
				processProgress = 1.0f;
				if (listener != null) {
					listener.onStepFailed(FontDownloadStep.this);
				}
			}

			@Override
			public final void onError(ProcessEvent event) {
				Logger.error("Error while processing font id: " + font.getId());
				if (listener != null) {
					ProcessException processError = event.error;
					listener.onProcessError(processError);
				}
			}
		};
	}

	/**
	 * An inactive font needs downloading; once the font is active, isCompleted holds because
	 * isProcessOnly is always false here.
	 */
	@Override
	protected final boolean needsDownload() {
		return !font.isActive();
	}

	/**
	 * Returns the base class's false, so the inherited resume reports onStepFailed instead of
	 * running a MushafFontTask.
	 */
	@Override
	protected final boolean isProcessOnly() {
		return super.isProcessOnly();
	}

	/**
	 * Two steps are equal when their mushaf and font are equal, so a duplicate step for the same
	 * pair can be found in collections.
	 */
	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		FontDownloadStep that = (FontDownloadStep) o;

		if (!mushaf.equals(that.mushaf)) {
			return false;
		}
		return font.equals(that.font);

	}

	/**
	 * Combines the two hashes as 31 * mushaf hash + font hash, matching equals; for example,
	 * hashes 2 and 5 give 67.
	 */
	@Override
	public final int hashCode() {
		int result = mushaf.hashCode();
		result = 31 * result + font.hashCode();
		return result;
	}
}
