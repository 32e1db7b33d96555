/*
 * Process-wide registry of recitation download tasks, indexed by numeric id and by name in sorted
 * maps and served by two download queues. It also has helpers that build recitation archive paths
 * and test whether a word lies in juz 30.
 */
package com.teldatec.core.audio.download;

import com.teldatec.core.app.StoragePaths;
import com.teldatec.download.DownloadManager;
import com.teldatec.download.RecitationDownloadTask;

import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.Word;
import io.bayan.quran.service.mediaplayer.Recitation;

import java.util.Map;
import java.util.TreeMap;

public final class RecitationDownloads {

  private static RecitationDownloads instance = new RecitationDownloads();

  /**
   * TreeMaps keep their keys sorted, so iteration runs in id or name order.
   */
  public final Map<Long, RecitationDownloadTask> downloadsById;
  public final Map<String, RecitationDownloadTask> downloadsByName;

  public final DownloadManager mainQueue;
  public final DownloadManager pendingQueue;

  public static RecitationDownloads getInstance() {
    return instance;
  }

  private RecitationDownloads() {

    downloadsById = new TreeMap<>();
    downloadsByName = new TreeMap<>();

    mainQueue = new DownloadManager();
    pendingQueue = new DownloadManager();
  }

  /**
   * Cancels and empties only the pending queue and the name index; mainQueue and downloadsById are
   * left as they are.
   */
  public final void reset() {

    pendingQueue.cancelAll();
    pendingQueue.pending.clear();

    downloadsByName.clear();
  }

  public static String getCompleteArchiveName(final long recitationId) {
    return StoragePaths.getRecitationPath(Recitation.findRecitation(recitationId)) + "Complete.zip";
  }

  /**
   * The path is the recitation folder plus the part number, e.g. part 3 gives 3.zip in the same
   * folder as Complete.zip.
   */
  public static String getArchiveName(final long recitationId,final long part) {
    return StoragePaths.getRecitationPath(Recitation.findRecitation(recitationId)) + part + ".zip";
  }

  public static boolean isInThirtiethJuz(Word word) {
    boolean retVal = false;
    if (word != null) {
      Verse verse = word.getVerse();
      // Returns false for a null word or a word with no verse; the juz number is cast to int
      // before it is compared with 30.
      if (verse != null && (int) verse.getPage().getHizb().getJuz().getNumber() == 30) {
        retVal = true;
      }
    }
    return retVal;
  }
}
