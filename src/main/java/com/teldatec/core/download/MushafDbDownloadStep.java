/*
 * Fetches and then sets up one mushaf's database as a queue step, keyed by the mushaf and an
 * integer variant. needsDownload is true while the mushaf is inactive. isProcessOnly is true when
 * the mushaf is active but the preference named by getSetupKey is not yet true. start downloads in
 * the first case and otherwise reports completion, while resume runs a MushafDatabaseTask through
 * the shared ProcessManager in the second case. The process listener records the outcome in that
 * preference, so a finished setup is not repeated and a failed one runs again on the next resume.
 */
package com.teldatec.core.download;

import com.teldatec.core.app.PrefsHelper;
import com.teldatec.core.app.BayanQuranApplication;
import com.teldatec.core.process.task.MushafDatabaseTask;
import com.teldatec.core.process.task.ProcessEvent;
import com.teldatec.core.process.task.ProcessException;
import com.teldatec.core.process.task.ProcessListener;
import com.teldatec.core.process.task.ProcessManager;
import com.teldatec.download.DownloadEvent;
import com.teldatec.download.DownloadListener;
import com.teldatec.download.DownloadManager;
import com.teldatec.download.DownloadRequest;
import com.teldatec.download.DownloadState;
import com.teldatec.exceptions.QuranException;

import io.bayan.android.file.FileManager;
import io.bayan.common.api.HttpMethod;
import io.bayan.common.util.Logger;
import io.bayan.quran.download.DownloadUrls;
import io.bayan.quran.entity.Mushaf;
import io.bayan.quran.resource.ResourceManager;
import io.bayan.quran.resource.Strings;

import java.net.MalformedURLException;
import java.util.LinkedList;

import org.apache.http.NameValuePair;

/**
 * Step that take part of downloading queue which deals with MushafDB download and process.
 */
public final class MushafDbDownloadStep extends DownloadProcessStep {

	/**
	 * Public and not final, unlike variant; equals, hashCode and getSetupKey all read it.
	 */
	public Mushaf mushaf;
	/**
	 * Goes into the request id, the setup preference key and the MushafDatabaseTask, so each
	 * variant of one mushaf is tracked separately.
	 */
	private final int variant;

	public MushafDbDownloadStep(Mushaf mushaf, int variant) {
		this.mushaf = mushaf;
		this.variant = variant;
	}

	@Override
	public final void start() {
		// Runs the application's mushaf setup before needsDownload reads the mushaf's state.
		BayanQuranApplication.prepareMushafSetup();

		boolean needsDownload = needsDownload();
		if (needsDownload) {
			// Reset so that a download() failing on a malformed URL leaves request null, and
			// nothing is enqueued.
			request = null;
			download();
			if (request == null) {
				return;
			}
			DownloadManager manager = DownloadManager.getInstance();
			manager.enqueue(request);
			manager.startDownloads();
		} else {
			if (needsDownload) {
				String targetPath = mushaf.getFilePath();
				ResourceManager.getInstance();
				String sourcePath = ResourceManager.getMushafDbPath(mushaf);
				FileManager.copyAsset(sourcePath, targetPath, true);
			}

			if (listener != null) {
				listener.onStepCompleted(MushafDbDownloadStep.this);
			}
		}
	}

	/**
	 * Same logic as the base resume: an active but unprocessed mushaf is set up, and any other
	 * state reports onStepFailed.
	 */
	@Override
	public final void resume() {
		if (isProcessOnly()) {
			createProcess();
			ProcessManager.getInstance().enqueue(process);
			ProcessManager.getInstance().startProcessing();
		} else if (listener != null) {
			listener.onStepFailed(this);
		}
	}

	@Override
	protected final void download() {
		Logger.debug("Start initialization of MushafDatabaseDownloadProcessStep");
		// Unlike the font and book steps, this method neither checks connectivity nor adds
		// authorization headers, and the client is set inside the try.
		try {
			String mushafDbUrl = DownloadUrls.getInstance().getMushafDatabaseUrl(mushaf.getId());
			request = new DownloadRequest(mushafDbUrl);
			request.httpClient = BayanQuranApplication.getHttpClient();
		} catch (MalformedURLException e) {
			Logger.error("MushafDatabaseDownloadProcessStep cannot be initialized!");
			if (listener != null) {
				DownloadStepException exception = new DownloadStepException(Strings.Common.ERROR_TITLE.value(), Strings.Common.UNKNOWN_ERROR_MESSAGE.value());
				listener.onDownloadError(exception);
			}
			return;
		}
		LinkedList<NameValuePair> list = new LinkedList<>();
		request.params = list;
		// The id joins a fixed prefix with the variant; for example, variant 2 gives
		// mushafDataBase_2.
		request.id = "mushafDataBase_" + variant;
		request.method = HttpMethod.GET;
		request.setDestinationPath(mushaf.getFilePath());
		request.notifying = false;
		request.resumable = true;
		request.userAgent = DownloadUrls.getInstance().buildUserAgent();
		request.setRetryCount(3);
		request.overwriteExisting = true;

		createDownloadListener();
		request.addListener(downloadListener);
	}

	@Override
	protected final void createProcess() {
		// The task is built with the same setup key that the process listener writes on completion
		// or error.
		process = new MushafDatabaseTask(variant, getSetupKey());
		createProcessListener();
		process.addListener(processListener);
	}

	@Override
	protected final void createDownloadListener() {
		downloadListener = new DownloadListener() {
			@Override
			public final void onStart(DownloadEvent event) {
				Logger.debug("Start downloading of MushafDatabaseDownloadProcessStep");
			}

			@Override
			public final void onProgress(DownloadEvent event) {
				if (event.task.state == DownloadState.DOWNLOADING) {
					downloadProgress = event.task.getProgress() * 0.01f;
					if (listener != null) {
						listener.onDownloadProgress(MushafDbDownloadStep.this);
					}
				}
			}

			@Override
			public final void onComplete(DownloadEvent event) {
				Logger.debug("Finish downloading of MushafDatabaseDownloadProcessStep");
				if (listener != null) {
					listener.onStepCompleted(MushafDbDownloadStep.this);
				}
			}

			@Override
			public final void onError(DownloadEvent event) {
				Logger.error("Error while downloading" + "MushafDatabaseDownloadProcessStep");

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
				Logger.debug("Start processing of MushafDatabaseDownloadProcessStep");
			}

			@Override
			public final void onProgress(ProcessEvent event) {
				processProgress = event.task.progress * 0.01f;
				if (listener != null) {
					listener.onProcessProgress(MushafDbDownloadStep.this);
				}
			}

			@Override
			public final void onComplete(ProcessEvent event) {
				Logger.debug("Finish processing of MushafDatabaseDownloadProcessStep");
				// Marking the key true makes isProcessOnly false, so the setup does not run again
				// and isCompleted becomes true.
				PrefsHelper.putBoolean(getSetupKey(), true);

				processProgress = 1.0f;
				if (listener != null) {
					listener.onStepFailed(MushafDbDownloadStep.this);
				}
			}

			@Override
			public final void onError(ProcessEvent event) {
				Logger.error("Error while processing" + "MushafDatabaseDownloadProcessStep");
				// Storing false keeps isProcessOnly true while the mushaf is active, so the next
				// resume runs the setup again.
				PrefsHelper.putBoolean(getSetupKey(), false);

				if (listener != null) {
					ProcessException processError = event.error;
					listener.onProcessError(processError);
				}
			}
		};
	}

	/**
	 * Example: mushaf id 3 and variant 1 give "SetupProcessMadinaMushaf 3 1".
	 */
	final String getSetupKey() {
		return "SetupProcessMadinaMushaf " + mushaf.getId() + " " + variant;
	}

	@Override
	protected final boolean needsDownload() {
		if (!mushaf.isActive()) {
			Logger.debug("MushafDatabaseDownloadProcessStepshould be downloaded!");
			return true;
		}

		return false;
	}

	@Override
	protected final boolean isProcessOnly() {
		// An inactive mushaf gives false, since it needs a download instead. An active mushaf with
		// the key unset or false gives true, and an active mushaf with the key true gives false.
		boolean isMushafDownloaded = mushaf.isActive();
		boolean isMushafProcessNeeded = !PrefsHelper.getBoolean(getSetupKey(), false) && isMushafDownloaded;
		if (isMushafProcessNeeded) {
			Logger.debug("MushafDatabaseDownloadProcessStepshould be processed!");
		}
		return isMushafProcessNeeded;
	}

	/**
	 * Equality follows variant, then mushaf, so one mushaf with two variants makes two distinct
	 * steps.
	 */
	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		MushafDbDownloadStep that = (MushafDbDownloadStep) o;

		if (variant != that.variant) {
			return false;
		}
		return mushaf.equals(that.mushaf);

	}

	/**
	 * Computes 31 * variant + mushaf hash, consistent with equals; for example, variant 1 and hash
	 * 4 give 35.
	 */
	@Override
	public final int hashCode() {
		int result = variant;
		result = 31 * result + mushaf.hashCode();
		return result;
	}

}
