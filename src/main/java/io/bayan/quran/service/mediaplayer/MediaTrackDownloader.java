/*
 * Loads recitation segment tracks for the player: a segment whose file is already available is
 * reported loaded at once, otherwise a download of its file is queued and the track waits. Tracks
 * are grouped in pendingTracks by their Availability, so only the first request for a file starts
 * a download and later requests just join its waiting set. When the download finishes, the
 * listener adds the received bytes to the stored download progress of the recitation and surah
 * (for recitations whose type is not PHONICS), then reports every waiting track loaded. On error,
 * all waiting tracks are failed and the set is dropped. isLoadable, notifyLoaded and notifyFailed
 * synchronize on this instance, and the listener takes the same monitor when it touches
 * pendingTracks.
 */
package io.bayan.quran.service.mediaplayer;

import com.teldatec.core.audio.download.RecitationDownloads;
import com.teldatec.download.DownloadEvent;
import com.teldatec.download.DownloadListener;
import com.teldatec.download.DownloadTask;
import com.teldatec.download.RecitationDownloadTask;

import io.bayan.common.entity.Entity;
import io.bayan.common.service.player.Availability;
import io.bayan.common.service.player.TrackLoader;
import io.bayan.common.service.player.track.Track;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.mediaplayer.target.RecitationSegment;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class MediaTrackDownloader extends TrackLoader {
    /**
     * Tracks waiting for download to complete
     */
    Map<Availability, Set<Track>> pendingTracks = new HashMap<>();

    @Override
    public synchronized boolean isLoadable(Track track) {
        // Stays false for any track that is not a RecitationSegment, so such tracks are declined.
        boolean loadable = false;

        // only trigger downloading non-existing tracks
        if (track instanceof RecitationSegment) {
            if (track.getAvailability().isAvailable()) {
                // Already on hand, so it is reported loaded with wasDownloaded false and zero
                // bytes before returning true.
                notifyLoaded(track, false, 0);
                loadable = true;
            } else {

                // defer other tracks until after download completes
                if (pendingTracks.containsKey(track.getAvailability())) {
                    // A download for this file is already running, so the track only joins the
                    // waiting set and no second task is started.
                    pendingTracks.get(track.getAvailability()).add(track);
                } else {
                    // First request for this file. The set starts with this track, which is also
                    // the segment the listener below captures, so its recitation and surah drive
                    // the progress update.
                    pendingTracks.put(track.getAvailability(), new HashSet<>(Collections.singletonList(track)));

                    final RecitationSegment segment = (RecitationSegment) track; // helper final item

                    DownloadListener mListener = new DownloadListener() {


                        @Override
                        public void onStart(DownloadEvent event) {
                        }

                        @Override
                        public void onProgress(DownloadEvent event) {
                        }

                        @Override
                        public void onComplete(DownloadEvent event) {
                            DownloadTask task = event.task;
                            Logger.debug("MediaTrackDownloader", "taskDownloadFinished: %s", task);

                            Recitation recitation = segment.getRecitation();

                            // update download progress
                            Surah surah = segment.getSurah();

                            // Downloaded size
                            long downloadedSize = task.getDownloadedSize();

                            AnalyticsListSource playerUsed = AnalyticsListSource.AUDIO_PLAYER;

                            // update download sizes for non-phonics recitations
                            if (recitation.getRecitationType() != RecitationType.PHONICS) {
                                playerUsed = AnalyticsListSource.PHONICS_PLAYER;

                                // update downloaded size
                                recitation.updateDownloadProgress(recitation.getDownloadedSize() + downloadedSize);

                                RecitationSurah recitationSurah = recitation.findSurah(surah);

                                // Running total for this surah is the stored size plus this task's
                                // bytes. For example, 200 stored plus 300 received gives 500, and
                                // the check below marks the download complete if the quality size
                                // is 500 or less.
                                double downloadSoFar = recitationSurah.getDownloadedSize() + downloadedSize;
                                // The download record is created lazily so that the size can be
                                // set on the first completion.
                                if (!recitationSurah.hasDownload()) {
                                    recitationSurah.download = recitationSurah.createDownload();
                                }


                                recitationSurah.download.setDownloadedSize(downloadSoFar);

                                // If the downloaded size greater or equal to the total size of the file
                                // Mark as Complete
                                if (recitationSurah.download.getDownloadedSize() >= recitationSurah.getQualitySize()) {
                                    recitationSurah.download.setCompleted(true);
                                }

                                // Save download object
                                recitationSurah.download.save(Entity.EMPTY);

                            }


                            String surahFilename = ((RecitationTrack) segment.getAvailability()).getFileName();

                            if (surahFilename.contains("-")) {
                                String fileIndex = surahFilename.substring(surahFilename.lastIndexOf('-') + 1, surahFilename.lastIndexOf('.'));
                                int startIndex = Integer.valueOf(fileIndex);
                            }

                            // Every track waiting on this file is reported loaded, and the file's
                            // pending set is dropped.
                            Set<Track> waiting;
                            // The callback does not hold the lock that isLoadable holds, so the
                            // removal takes the same monitor. Removing before notifying means a
                            // later request cannot join a set that is already being reported.
                            synchronized (MediaTrackDownloader.this) {
                                waiting = pendingTracks.remove(segment.getAvailability());
                            }
                            // If the entry is already gone, for example after cancelAll cleared
                            // the map, only the captured segment is reported.
                            for (Track waitingTrack : waiting != null ? waiting : Collections.<Track>singleton(segment)) {
                                notifyLoaded(waitingTrack, true, downloadedSize);
                            }
                        }

                        @Override
                        public void onError(DownloadEvent event) {
                            DownloadTask task = event.task;
                            Logger.error("MediaTrackDownloader", event.error);
                            synchronized (MediaTrackDownloader.this) {
                                // notifyFailed reads the pending set to fail every waiting track,
                                // so the set must be removed only after this call.
                                notifyFailed(segment, event.error);
                                // A failure clears only the pending set for this file.
                                pendingTracks.remove(segment.getAvailability());
                            }
                        }
                    };


                    // start download task
                    RecitationDownloads downloadManager = RecitationDownloads.getInstance();
                    Recitation recitation = segment.getRecitation();
                    RecitationDownloadTask downloadTask = new RecitationDownloadTask(recitation, segment);
                    downloadTask.addListener(mListener);
                    downloadTask.setRetryCount(3);
                    downloadManager.mainQueue.enqueue(downloadTask);
                    downloadManager.mainQueue.startDownloads();
                    // The task is registered under the recitation id, an underscore and the
                    // availability's string form.
                    String taskKey = recitation.getId() + "_" + segment.getAvailability();
                    downloadManager.downloadsByName.put(taskKey, downloadTask);

                }


                // This is true as well for an unavailable segment, whether it started the download
                // or joined one; its load is reported later by the listener.
                loadable = true; // Consume as prefetch, when pendingTracks is defined
            }
        }

        return loadable;
    }

    @Override
    public void cancelAll() {
        // cancel all current downloads
        RecitationDownloads.getInstance().mainQueue.cancelAll();
        // With the sets dropped, any completion callback that still arrives finds no entry and
        // reports only its own segment.
        pendingTracks.clear();
    }

    @Override
    protected synchronized void notifyLoaded(Track track, boolean wasDownloaded, long downloadedBytes) {
        // Overridden only to run the parent's notification under this instance's lock.
        super.notifyLoaded(track, wasDownloaded, downloadedBytes);
    }

    @Override
    protected synchronized void notifyFailed(Track track, Exception e) {
        // Fail all queued tracks first
        Set<Track> tracks = pendingTracks.get(track.getAvailability());

        // With no waiting set, only the given track is failed; otherwise every track in the set is
        // failed, which includes the given one when it started the download. The set itself is
        // left in place for the caller to remove.
        if (tracks == null) {
            // no tracks are queued for this availability
            super.notifyFailed(track, e);
        } else
            for (Track queued : tracks) {
                super.notifyFailed(queued, e);
            }
    }

}
