package com.teldatec.core.download;

import com.teldatec.core.app.AppPreferences;
import com.teldatec.core.app.BayanQuranApplication;
import com.teldatec.core.setup.process.MushafDbProcess;
import com.teldatec.core.setup.process.ProcessError;
import com.teldatec.core.process.task.ProcessListener;
import com.teldatec.core.setup.process.ProcessQueue;
import com.teldatec.core.process.task.ProcessTask;
import com.teldatec.net.download.DownloadListener;
import com.teldatec.net.download.DownloadQueue;
import com.teldatec.net.download.DownloadRequest;
import com.teldatec.download.DownloadState;
import com.teldatec.download.DownloadTask;
import com.teldatec.net.download.RequestMethod;
import com.teldatec.exceptions.QuranException;

import io.bayan.android.file.FileUtils;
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
	 * The mushaf database is downloaded first, then processed once per setup key.
	 */
	public Mushaf mushaf;
	private final int variant;

	public MushafDbDownloadStep(Mushaf mushaf, int variant) {
		this.mushaf = mushaf;
		this.variant = 1;
	}

	@Override
	public final void start() {
		// Mushaf setup is prepared before the download check runs.
		BayanQuranApplication.prepareMushafSetup();

		boolean needsDownload = needsDownload();
		if (needsDownload) {
			download();
			DownloadQueue manager = DownloadQueue.getInstance();
			manager.add(request);
			manager.start();
		} else {
			if (needsDownload) {
				String targetPath = mushaf.getFilePath();
				ResourceManager.getInstance();
				String sourcePath = ResourceManager.getMushafDbPath(mushaf);
				FileUtils.copy(sourcePath, targetPath, true);
			}

			if (listener != null) {
				listener.onStepCompleted(MushafDbDownloadStep.this);
			}
		}
	}

	@Override
	public final void resume() {
		// A mushaf that is downloaded but not yet processed is queued for processing; otherwise
		// the step reports failure.
		if (isProcessOnly()) {
			createProcess();
			ProcessQueue.getInstance().add(process);
			ProcessQueue.getInstance().start();
		} else if (listener != null) {
			listener.onStepFailed(this);
		}
	}

	@Override
	protected final void download() {
		Logger.debug("Start initialization of MushafDatabaseDownloadProcessStep");
		try {
			// Building the URL and the request share one try block, so a malformed URL aborts with
			// a generic error before any field is set.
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
		// The request id includes the variant, for example "mushafDataBase_1".
		request.id = "mushafDataBase_" + variant;
		request.method = RequestMethod.GET;
		request.setDestinationPath(mushaf.getFilePath());
		request.showNotification = false;
		request.resumable = true;
		request.appKey = DownloadUrls.getInstance().getAppKey();
		request.setRetryCount(3);
		request.overwrite = true;

		createDownloadListener();
		request.setListener(downloadListener);
	}

	@Override
	protected final void createProcess() {
		// The process gets the same setup key that its listener writes when processing finishes.
		process = new MushafDbProcess(variant, getSetupKey());
		createProcessListener();
		process.setListener(processListener);
	}

	@Override
	protected final void createDownloadListener() {
		downloadListener = new DownloadListener() {
			@Override
			public final void onStart(DownloadTask task) {
				Logger.debug("Start downloading of MushafDatabaseDownloadProcessStep");
			}

			@Override
			public final void onProgress(DownloadTask task) {
				if (task.status.state == DownloadState.DOWNLOADING) {
					// Percent is scaled to 0..1; for example, 30 percent becomes 0.3.
					downloadProgress = task.status.getProgressPercent() * 0.01f;
					if (listener != null) {
						listener.onDownloadProgress(MushafDbDownloadStep.this);
					}
				}
			}

			@Override
			public final void onComplete(DownloadTask task) {
				Logger.debug("Finish downloading of MushafDatabaseDownloadProcessStep");
				if (listener != null) {
					listener.onStepCompleted(MushafDbDownloadStep.this);
				}
			}

			@Override
			public final void onError(DownloadTask task) {
				Logger.error("Error while downloading" + "MushafDatabaseDownloadProcessStep");

				if (listener != null) {
					QuranException exception = task.error;
					listener.onDownloadError(exception);
				}
			}
		};
	}

	@Override
	protected final void createProcessListener() {
		processListener = new ProcessListener() {

			@Override
			public final void onStart() {
				Logger.debug("Start processing of MushafDatabaseDownloadProcessStep");
			}

			@Override
			public final void onProgress(ProcessTask process) {
				processProgress = process.process.progress * 0.01f;
				if (listener != null) {
					listener.onProcessProgress(MushafDbDownloadStep.this);
				}
			}

			@Override
			public final void onComplete(ProcessTask process) {
				Logger.debug("Finish processing of MushafDatabaseDownloadProcessStep");
				// Recording success under the setup key makes isProcessOnly false afterwards, so
				// processing is not repeated.
				AppPreferences.putBoolean(getSetupKey(), true);

				processProgress = 1.0f;
				if (listener != null) {
					listener.onStepFailed(MushafDbDownloadStep.this);
				}
			}

			@Override
			public final void onError(ProcessTask process) {
				Logger.error("Error while processing" + "MushafDatabaseDownloadProcessStep");
				// A failure clears the key, so the next check of isProcessOnly asks for processing
				// again.
				AppPreferences.putBoolean(getSetupKey(), false);

				if (listener != null) {
					ProcessError processError = process.error;
					listener.onProcessError(processError);
				}
			}
		};
	}

	/**
	 * The key format is "SetupProcessMadinaMushaf <id> <variant>"; for example, mushaf 2 with
	 * variant 1 gives "SetupProcessMadinaMushaf 2 1".
	 */
	final String getSetupKey() {
		return "SetupProcessMadinaMushaf " + mushaf.getId() + " " + variant;
	}

	@Override
	protected final boolean needsDownload() {
		// Only the mushaf's own downloaded flag decides whether to download.
		if (!mushaf.isDownloaded()) {
			Logger.debug("MushafDatabaseDownloadProcessStepshould be downloaded!");
			return true;
		}

		return false;
	}

	@Override
	protected final boolean isProcessOnly() {
		boolean isMushafDownloaded = mushaf.isDownloaded();
		// Processing is needed only when the database is on disk and the setup key is not true. A
		// missing key counts as false.
		boolean isMushafProcessNeeded = !AppPreferences.getBoolean(getSetupKey(), false) && isMushafDownloaded;
		if (isMushafProcessNeeded) {
			Logger.debug("MushafDatabaseDownloadProcessStepshould be processed!");
		}
		return isMushafProcessNeeded;
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		MushafDbDownloadStep that = (MushafDbDownloadStep) o;

		// Equality and hashCode both use the variant and the mushaf, with factor 31 in the hash.
		if (variant != that.variant) {
			return false;
		}
		return mushaf.equals(that.mushaf);

	}

	@Override
	public final int hashCode() {
		int result = variant;
		result = 31 * result + mushaf.hashCode();
		return result;
	}

}
