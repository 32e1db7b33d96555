/*
 * Runs one HTTP download as a DownloadTask. start spawns a worker thread that runs runDownload,
 * which repeats download until it succeeds, fails for good or is stopped, then reports through
 * finish or fail to the inherited listeners. pause and cancel clear worker and cancel the live
 * OkHttp call. Every stage checks isCurrent against its own thread, so a stopped thread exits
 * quietly and reports nothing. Size and progress fields are written by the worker as bytes arrive.
 */
package com.teldatec.download;

import android.accounts.NetworkErrorException;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.teldatec.exceptions.QuranException;
import com.teldatec.exceptions.ValidationException;

import io.bayan.android.app.BayanApplication;
import io.bayan.android.util.NetworkUtils;
import io.bayan.common.api.HttpMethod;
import io.bayan.common.util.Logger;
import io.bayan.common.util.StringUtils;
import io.bayan.quran.resource.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.NameValuePair;

/**
 * Downloads one URL to a file on a thread of its own. The bytes go to "<destination>.part" first,
 * so a resumable request can continue a partial file with a Range header. On success the part file
 * becomes the destination, or, for a zip archive that is to be unzipped, is extracted into the
 * destination's folder.
 */
public class DownloadRequest extends DownloadTask {
    /**
     * Shared client used whenever httpClient is left null.
     */
    private static final OkHttpClient DEFAULT_CLIENT = new OkHttpClient();

    public final URL url;
    /** Sent as query parameters after the URL's own. */
    public List<NameValuePair> params;
    public HttpMethod method = HttpMethod.GET;
    public OkHttpClient httpClient;
    public String userAgent;
    public String authorization;
    public String userId;
    /** When false, an existing destination file is kept and the request completes at once. */
    public boolean overwriteExisting = true;
    /** The downloaded archive is extracted into the destination's folder; ".zip" destinations always are. */
    public boolean unzipOnCompletion = false;
    /** When false, a failed attempt is not retried whatever the retry count. */
    public boolean retryOnFailure = true;
    /** Bytes written by the extraction, 0 when nothing was extracted. */
    public long decompressedSize;
    /** Extraction progress from 0 to 100. */
    public long decompressPercent;
    private String destinationPath;
    /**
     * 0 means the server sent no length, and getTotalSize then falls back to fallbackSize.
     */
    private long totalSize;
    /**
     * Volatile because pause and cancel write these fields on the caller's thread while the worker
     * thread reads them.
     */
    private volatile Call call;
    private volatile Thread worker;

    public DownloadRequest(String url) throws MalformedURLException {
        this.url = new URL(url);
    }

    public final void setDestinationPath(String path) {
        this.destinationPath = path;
    }

    public final String getDestinationPath() {
        return destinationPath;
    }

    /**
     * Each start runs on a new thread; a pause or cancel stops the running one.
     */
    @Override
    protected void start() {
        // Reset so that a request cancelled earlier can be started again.
        cancelled = false;
        state = DownloadState.DOWNLOADING;
        startedAt = System.currentTimeMillis();
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runDownload(Thread.currentThread());
            }
        }, "DownloadRequest " + id);
        // Assigned before start(), so the new thread already passes isCurrent at its first check.
        worker = thread;
        thread.start();
    }

    @Override
    protected void pause() {
        state = DownloadState.STOPPED;
        stopWorker();
    }

    /**
     * Stops the download and removes the partial file.
     */
    @Override
    protected void cancel() {
        cancelled = true;
        state = DownloadState.CANCELLED;
        stopWorker();
        if (destinationPath != null) {
            // The part file goes, so a later start begins from zero even when the request is
            // resumable.
            new File(destinationPath + ".part").delete();
        }
    }

    private void stopWorker() {
        // With worker cleared, the running thread fails isCurrent. A later start installs a
        // different thread, so the stopped one stays not current.
        worker = null;
        final Call running = call;
        if (running != null) {
            // Cancelling the call aborts a blocking execute or read in the worker, which then
            // throws and exits through the not-current path.
            running.cancel();
        }
    }

    @Override
    public long getTotalSize() {
        return totalSize > 0L ? totalSize : fallbackSize;
    }

    @Override
    public long getDownloadedSize() {
        return downloadedSize;
    }

    @Override
    public long getProgress() {
        final long total = getTotalSize();
        // Also refreshes the inherited percent. For example, 2500 of 5000 bytes gives 50, and the
        // cap keeps it at 100 if more bytes arrive than announced.
        percent = total > 0L ? Math.min(100L, downloadedSize * 100L / total) : 0L;
        return percent;
    }

    private boolean isCurrent(Thread thread) {
        return worker == thread && !cancelled;
    }

    private void runDownload(Thread thread) {
        // onStart fires once per start, not once per retry.
        for (DownloadListener listener : listeners) {
            event.task = this;
            listener.onStart(event);
        }

        final File target = new File(destinationPath);
        if (target.exists() && !overwriteExisting) {
            Logger.debug("Download target %s exists and is kept", destinationPath);
            // Both sizes equal the file length, so progress reads 100 for the kept file.
            downloadedSize = target.length();
            totalSize = downloadedSize;
            finish(thread);
            return;
        }

        while (true) {
            try {
                download(thread, target);
                // download also returns normally when stopped partway, so the thread must still be
                // current before it reports completion.
                if (isCurrent(thread)) {
                    finish(thread);
                }
                return;
            } catch (Exception exception) {
                if (!isCurrent(thread)) {
                    // Stopped by pause or cancel: the interrupted call is not an error.
                    return;
                }
                Logger.errorException(exception);
                // With retryCount 2, failures at attempts 0 and 1 retry and the third failure
                // fails, so there are at most retryCount + 1 tries. A QuranException is never
                // retried.
                if (exception instanceof QuranException || !retryOnFailure || attempts >= retryCount) {
                    fail(thread, exception);
                    return;
                }
                // The next pass resumes from whatever the part file already holds, when resumable.
                attempts++;
                Logger.debug("Retrying download %s, attempt %d", url, attempts);
            }
        }
    }

    private void download(Thread thread, File target) throws Exception {
        final File partFile = new File(destinationPath + ".part");
        final File folder = target.getAbsoluteFile().getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        // A non-resumable request drops a stale part file, so offset below starts at 0.
        if (!resumable && partFile.exists()) {
            partFile.delete();
        }
        long offset = partFile.exists() ? partFile.length() : 0L;

        final Request.Builder builder = new Request.Builder().url(buildUrl()).method(method.name(), null);
        if (!StringUtils.isNullOrEmpty(userAgent)) {
            builder.header("User-Agent", userAgent);
        }
        if (!StringUtils.isNullOrEmpty(authorization)) {
            builder.header("Authorization", authorization);
        }
        if (!StringUtils.isNullOrEmpty(userId)) {
            builder.header("X-User-Id", userId);
        }
        if (offset > 0L) {
            // For example, a 1000-byte part file asks for "bytes=1000-".
            builder.header("Range", "bytes=" + offset + "-");
        }

        final Call newCall = (httpClient != null ? httpClient : DEFAULT_CLIENT).newCall(builder.build());
        // Published so that stopWorker can cancel the request while it is in flight.
        call = newCall;
        final Response response = newCall.execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            // A server that ignores the Range header sends the whole file again.
            if (response.code() != 206) {
                offset = 0L;
            }
            final long length = response.body().contentLength();
            // For example, offset 1000 and a body of 4000 bytes give totalSize 5000. An unknown
            // length (-1) gives 0.
            totalSize = length > 0L ? offset + length : 0L;
            downloadedSize = offset;

            // The space check uses the destination's folder, or the target itself when it has no
            // parent.
            final File space = folder != null ? folder : target.getAbsoluteFile();
            // Only the bytes still to come must fit, 4000 in the example above. With an unknown
            // length, the difference is negative and the check passes.
            if (totalSize - offset > space.getUsableSpace()) {
                throw new ValidationException(Strings.System.INSUFFICIENT_DISK_SPACE_MESSAGE.value());
            }

            final InputStream input = response.body().byteStream();
            // Appends only when resuming; after a 200 the offset is 0 and the part file is
            // rewritten from the start.
            final OutputStream output = new FileOutputStream(partFile, offset > 0L);
            try {
                final byte[] buffer = new byte[16 * 1024];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    // Checked once per 16 KB buffer, so a pause takes effect within one read.
                    if (!isCurrent(thread)) {
                        return;
                    }
                    output.write(buffer, 0, read);
                    downloadedSize += read;
                    notifyProgress();
                }
            } finally {
                output.close();
                input.close();
            }
        } finally {
            // Cleared once the body is done, so a later stop finds no call to cancel.
            call = null;
            response.body().close();
        }

        // A stop during the transfer leaves the part file in place for a later resume.
        if (!isCurrent(thread)) {
            return;
        }
        if ((unzipOnCompletion || destinationPath.endsWith(".zip")) && isZipArchive(partFile)) {
            state = DownloadState.PROCESSING;
            try {
                // Entries are extracted next to the destination, not into a file named after it.
                unzip(partFile, folder);
            } finally {
                // A broken archive is fetched anew on the next attempt.
                partFile.delete();
            }
        } else {
            if (target.exists()) {
                // An older destination is removed first so that the part file can take its name.
                target.delete();
            }
            if (!partFile.renameTo(target)) {
                throw new IOException("Cannot move the download to " + target);
            }
        }
    }

    /**
     * A file that does not start with the zip signature "PK\3\4" (a video, say) is stored as it
     * is.
     */
    private static boolean isZipArchive(File file) throws IOException {
        final InputStream input = new FileInputStream(file);
        try {
            final byte[] head = new byte[4];
            // A file shorter than four bytes is not an archive.
            return input.read(head) == 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4;
        } finally {
            input.close();
        }
    }

    private String buildUrl() throws UnsupportedEncodingException {
        final StringBuilder builder = new StringBuilder(url.toString());
        if (params != null && !params.isEmpty()) {
            // For example, a URL that already has a query gets "&b=2" appended, and one without a
            // query gets "?b=2".
            char separator = url.getQuery() == null ? '?' : '&';
            for (NameValuePair param : params) {
                // Names and values are form-encoded in UTF-8, so a space becomes "+".
                builder.append(separator).append(URLEncoder.encode(param.getName(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                separator = '&';
            }
        }
        return builder.toString();
    }

    private void unzip(File archive, File folder) throws IOException {
        final long archiveSize = archive.length();
        decompressedSize = 0L;
        long consumed = 0L;
        final ZipInputStream input = new ZipInputStream(new FileInputStream(archive));
        try {
            // The trailing separator stops a sibling such as "/a/bc" from matching the root
            // "/a/b".
            final String root = folder.getCanonicalPath() + File.separator;
            final byte[] buffer = new byte[16 * 1024];
            ZipEntry entry;
            while ((entry = input.getNextEntry()) != null) {
                final File file = new File(folder, entry.getName());
                // Canonical paths resolve ".." parts, so an entry like "../x" is refused before
                // anything is written.
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Entries may come before their folder's own entry, so parents are created as
                // needed.
                file.getParentFile().mkdirs();
                final OutputStream output = new FileOutputStream(file);
                try {
                    int read;
                    // ZipInputStream returns -1 at the end of the current entry, not of the
                    // archive.
                    while ((read = input.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                        decompressedSize += read;
                    }
                } finally {
                    output.close();
                }
                // An entry that reports no compressed size adds nothing to the progress.
                if (entry.getCompressedSize() > 0L) {
                    consumed += entry.getCompressedSize();
                    // For example, 300 compressed bytes seen in a 1000-byte archive gives 30.
                    decompressPercent = archiveSize > 0L ? Math.min(100L, consumed * 100L / archiveSize) : 0L;
                }
            }
        } finally {
            input.close();
        }
        // The sum of compressed sizes leaves out the zip headers and stays short of the archive
        // size, so the end is marked explicitly.
        decompressPercent = 100L;
    }

    private void notifyProgress() {
        // Captured before getProgress, which overwrites percent.
        final long previous = percent;
        final long now = System.currentTimeMillis();
        // Listeners hear of each new whole percent, or at least twice a second.
        if (getProgress() != previous || now - lastUpdate >= 500L) {
            lastUpdate = now;
            for (DownloadListener listener : listeners) {
                event.task = this;
                listener.onProgress(event);
            }
        }
    }

    private void finish(Thread thread) {
        // Guards the path where an existing file is kept, which comes here without an earlier
        // isCurrent check.
        if (!isCurrent(thread)) {
            return;
        }
        state = DownloadState.COMPLETED;
        // Set directly, because a response of unknown length would otherwise leave progress at 0.
        percent = 100L;
        for (DownloadListener listener : listeners) {
            event.task = this;
            event.error = null;
            listener.onComplete(event);
        }
    }

    private void fail(Thread thread, Exception exception) {
        state = DownloadState.ERROR;
        if (exception instanceof QuranException) {
            error = (QuranException) exception;
        } else if (!NetworkUtils.isNetworkConnected(BayanApplication.getInstance())) {
            error = new QuranException(new NetworkErrorException(exception));
        } else {
            error = new QuranException(exception);
        }
        for (DownloadListener listener : listeners) {
            event.task = this;
            event.error = error;
            listener.onError(event);
        }
    }
}
