/*
 * A group download for one recitation that chooses its children when it starts. With a surah list
 * it makes one archive request per surah. With no list, verse or track it makes one request for
 * the complete recitation, and with only a track it makes one request for that track's file. Each
 * request gets authorization, user agent, user id, high priority, the group's retry count and a
 * destination path, and is queued before GroupDownloadTask.start runs it. The completion listeners
 * read the recitation id from the request id and mark the recitation or surah as downloaded.
 */
package com.teldatec.download;

import com.teldatec.core.app.StoragePaths;
import com.teldatec.core.audio.download.RecitationDownloads;
import com.teldatec.core.security.DeviceGuard;
import io.bayan.common.util.Logger;
import io.bayan.quran.download.DownloadUrls;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.network.ApiBase;
import io.bayan.quran.service.mediaplayer.Recitation;
import io.bayan.quran.service.mediaplayer.RecitationTrack;
import io.bayan.quran.service.mediaplayer.target.RecitationSegment;

import java.io.File;
import java.net.MalformedURLException;
import java.util.LinkedList;
import java.util.List;

public final class RecitationDownloadTask extends GroupDownloadTask {
    public final Recitation recitation;
    public final List<Surah> surahs;
    /**
     * Handles the single full-recitation request, whose id has the form "<recitationId>_All"; for
     * "7_All" the part before the underscore gives recitation 7, which is then marked downloaded.
     */
    private final DownloadListener fullListener = new DownloadListener() {
        @Override
        public final void onStart(DownloadEvent downloadEvent) {

        }

        @Override
        public final void onProgress(DownloadEvent downloadEvent) {

        }

        @Override
        public final void onComplete(DownloadEvent downloadEvent) {
            String taskId = downloadEvent.task.id;
            int recitationId = Integer.valueOf(taskId.split("_")[0]);
            long downloaded = downloadEvent.task.getDownloadedSize();
            long decompressed = ((DownloadRequest) downloadEvent.task).decompressedSize;
            Logger.debug("DOWNLOADED" + downloaded);
            Logger.debug("DECOMPRESSED" + decompressed);

            Recitation recitation = Recitation.findRecitation(recitationId);
            recitation.setDownloaded(true);
        }

        @Override
        public final void onError(DownloadEvent downloadEvent) {

        }
    };
    /**
     * Handles per-surah requests with ids of the form "<recitationId>_<surahNumber>"; "7_2" marks
     * surah 2 of recitation 7 as downloaded and then adds to the recitation's recorded size.
     */
    private final DownloadListener surahListener = new DownloadListener() {
        @Override
        public final void onStart(DownloadEvent downloadEvent) {

        }

        @Override
        public final void onProgress(DownloadEvent downloadEvent) {

        }

        @Override
        public final void onComplete(DownloadEvent downloadEvent) {
            String[] taskIds = downloadEvent.task.id.split("_");
            int recitationId = Integer.valueOf(taskIds[0]);
            int surahNo = Integer.valueOf(taskIds[1]);
            long downloaded = downloadEvent.task.getDownloadedSize();
            long decompressed = ((DownloadRequest) downloadEvent.task).decompressedSize;
            Recitation recitation = Recitation.findRecitation(recitationId);
            recitation.findSurah(Surah.findSurahById(surahNo)).setDownloaded(true);

            double observedSize = recitation.getDownloadedSize();
            // The decompressed size is preferred when known; for example, a recorded 1000 with
            // decompressed 0 and downloaded 250 passes 1250 to updateDownloadProgress.
            if (decompressed > 0L) {
                observedSize += decompressed;
            } else {
                observedSize += downloaded;
            }
            recitation.updateDownloadProgress(observedSize);
        }

        @Override
        public final void onError(DownloadEvent downloadEvent) {

        }
    };
    /**
     * Records which path start took: surah, full or track, as numbered in DownloadMode.
     */
    private int mode;
    private Verse verse;
    private DownloadListener trackListener;
    private RecitationSegment track;
    private int failures;
    private String deviceId;

    /**
     * A non-null surah list selects per-surah mode in start, whatever verse or track holds.
     */
    public RecitationDownloadTask(Recitation recitation, List<Surah> surahs) {
        this.recitation = recitation;
        this.surahs = surahs;
    }

    /**
     * With no surahs, verse or track, start downloads the whole recitation as one archive.
     */
    public RecitationDownloadTask(Recitation recitation) {
        this(recitation, (List<Surah>) null);
    }

    /**
     * Supplying a segment leads start into track mode, because surahs stays null and track is set.
     */
    public RecitationDownloadTask(Recitation recitation, RecitationSegment recitationTrack) {
        this(recitation, (List<Surah>) null);
        this.track = recitationTrack;
    }

    /**
     * Builds one request per entry in surahs; each is saved under the archive name for that
     * recitation and surah, with the surah's quality size as its fallback size.
     */
    private void initSurahTasks() {
        mode = DownloadMode.MODE_SURAH;
        if (deviceId == null) {
            deviceId = String.valueOf(DeviceGuard.getInstance().isTampered());
        }

        DeviceGuard.getInstance().getDeviceId();

        // The recitation directory is created if it is missing, before any request targets a path
        // inside it.
        File directory = new File(StoragePaths.getRecitationPath(recitation));
        if (!directory.exists()) {
            directory.mkdirs();
        }

        for (Surah surah : surahs) {
            String surahUrl = DownloadUrls.getInstance().getSurahAudioUrl(recitation, surah);
            DownloadRequest request = null;

            try {
                request = new DownloadRequest(surahUrl);
            } catch (MalformedURLException exception) {
                Logger.error("RecitationDownloadTask", "MalformedURLException on creating single download task in initRecitationSurahsTask", exception);
            }

            request.params = new LinkedList<>();
            // This id format is what surahListener splits on the underscore.
            request.id = recitation.getId() + "_" + surah.getNumber();
            String authorization = ApiBase.getInstance().buildAuthorization();
            request.userAgent = DownloadUrls.getInstance().buildUserAgent();
            request.authorization = authorization;
            request.userId = DownloadUrls.getInstance().getUserId();
            request.priority = DownloadPriority.PRIORITY_HIGH;
            RecitationDownloads.getInstance();
            String archiveName = RecitationDownloads.getArchiveName(recitation.getId(), surah.getNumber());
            request.setDestinationPath(archiveName);
            request.setFallbackSize((long) recitation.findSurah(surah).getQualitySize());
            // Surah archives are marked cacheable, resumable and notifying, and they inherit the
            // group's retry count.
            request.cacheable = true;
            request.resumable = true;
            request.notifying = true;
            request.setRetryCount(retryCount);
            request.addListener(this.surahListener);
            // Queued before super.start runs, while the group is not yet downloading, so
            // enqueueTask accepts the request.
            this.enqueueTask(request);
        }

    }

    @Override
    protected final void start() {
        // Without a recitation nothing happens. A surah list takes precedence; full mode needs
        // verse and track both null; otherwise the track branch applies.
        if (recitation != null) {
            if (surahs == null) {
                if (verse == null && track == null) {
                    mode = DownloadMode.MODE_FULL;
                    if (deviceId == null) {
                        deviceId = String.valueOf(DeviceGuard.getInstance().isTampered());
                    }

                    DeviceGuard.getInstance().getDeviceId();

                    File directory = new File(StoragePaths.getRecitationPath(recitation));
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }

                    String url = DownloadUrls.getInstance().getRecitationAudioUrl(recitation);
                    DownloadRequest request = null;

                    try {
                        request = new DownloadRequest(url);
                    } catch (MalformedURLException exception) {
                        Logger.error("RecitationDownloadTask", "MalformedURLException on creating single download task in initRecitationTask", exception);
                    }

                    request.params = new LinkedList<>();
                    // The "All" suffix marks the complete-recitation request that fullListener
                    // parses.
                    request.id = recitation.getId() + "_" + "All";
                    String authorization = ApiBase.getInstance().buildAuthorization();
                    request.userAgent = DownloadUrls.getInstance().buildUserAgent();
                    request.authorization = authorization;
                    request.userId = DownloadUrls.getInstance().getUserId();
                    request.priority = DownloadPriority.PRIORITY_HIGH;
                    RecitationDownloads.getInstance();
                    String archiveName = RecitationDownloads.getCompleteArchiveName(recitation.getId());
                    request.setDestinationPath(archiveName);
                    // The recitation's overall quality size serves as the fallback size for the
                    // single archive.
                    request.setFallbackSize((long) recitation.getQualitySize());
                    request.cacheable = true;
                    request.resumable = true;
                    request.notifying = true;
                    request.setRetryCount(retryCount);
                    request.addListener(fullListener);
                    this.enqueueTask(request);
                } else if (failures > 0) {
                    Logger.error("This point shouldn't be reached!");
                } else {
                    if (track == null) {
                        // Without a track there is nothing to fetch, so start returns before the
                        // group id is set or any child starts.
                        return;
                    }

                    mode = DownloadMode.MODE_TRACK;
                    if (deviceId == null) {
                        deviceId = String.valueOf(DeviceGuard.getInstance().isTampered());
                    }

                    DeviceGuard.getInstance().getDeviceId();

                    File directory = new File(StoragePaths.getRecitationPath(recitation));
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }

                    RecitationTrack recitationTrack = (RecitationTrack) track.getAvailability();
                    String file = recitationTrack.getFileName();
                    String url;
                    Surah surah;
                    long partNo;

                    // Track files are named "<surah>.<ext>" or "<surah>-<part>.<ext>"
                    if (!file.contains("-")) {
                        // Example: "12.ext" gives surah 12, part 1. "12-3.ext" gives surah 12,
                        // part 3; the part lies between the last '-' and the last '.', and the
                        // surah lies before the first '-'.
                        partNo = 1;
                        surah = Surah.findSurahById(Long.valueOf(file.substring(0, file.lastIndexOf('.'))));
                    } else {
                        surah = Surah.findSurahById(Long.valueOf(file.substring(0, file.indexOf('-'))));
                        partNo = Long.valueOf(file.substring(file.lastIndexOf('-') + 1, file.lastIndexOf('.')));
                    }

                    url = DownloadUrls.getInstance().getSurahPartAudioUrl(recitation, surah, partNo);
                    DownloadRequest request = null;

                    try {
                        request = new DownloadRequest(url);
                    } catch (MalformedURLException exception) {
                        Logger.error("RecitationDownloadTask", "MalformedURLException on creating single download task in initRecitationTrackTask", exception);
                    }

                    request.params = new LinkedList<>();
                    request.id = recitation.getId() + "_" + recitationTrack;
                    String authorization = ApiBase.getInstance().buildAuthorization();
                    request.userAgent = DownloadUrls.getInstance().buildUserAgent();
                    request.authorization = authorization;
                    request.userId = DownloadUrls.getInstance().getUserId();
                    request.priority = DownloadPriority.PRIORITY_HIGH;
                    // Track files go to the recitation's file path for that file name; unlike the
                    // archive requests, they get no fallback size and are not marked cacheable.
                    String trackPath = StoragePaths.getRecitationFilePath(recitation, file);
                    request.setDestinationPath(trackPath);
                    request.resumable = true;
                    request.notifying = true;
                    request.setRetryCount(retryCount);
                    // trackListener is attached only when it has been set.
                    if (trackListener != null) {
                        request.addListener(trackListener);
                    }

                    this.enqueueTask(request);
                }
            } else {
                initSurahTasks();
            }

            // The group id is the bare recitation id; it is set after the children are queued and
            // before they start.
            id = String.valueOf(recitation.getId());
            super.start();
        }
    }

    /**
     * Integer constants for the three modes start can choose: per surah (1), full recitation (2)
     * and single track (3).
     */
    public static final class DownloadMode {
        public static final int MODE_SURAH = 1;
        public static final int MODE_FULL = 2;
        public static final int MODE_TRACK = 3;

        private static final int[] VALUES = {1, 2, 3};

        protected DownloadMode() {
        }
    }
}
