/*
 * Lists a recitation's surahs with their sizes so the user can pick some and queue them for
 * download. onCreateView builds the rows: a summary row for the whole recitation, a header, then
 * one row per surah. Taps toggle selection and show or hide the host activity's download menu
 * item. The item's click handler, installed in onResume, collects selected surahs that are not yet
 * downloaded and asks the activity to prepare the recitation. On success it queues a
 * RecitationDownloadTask, marks the recitation as waiting and calls swapFragment. The host has to
 * be a RecitationListActivity.
 */
package com.teldatec.controllers.gift;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teldatec.controllers.activities.RecitationListActivity;
import com.teldatec.controllers.adapters.RecitationAdapter;
import com.teldatec.controllers.adapters.ReciterSurahAdapter;
import com.teldatec.controllers.rows.HeaderRow;
import com.teldatec.controllers.rows.ReciterSurahRow;
import com.teldatec.controllers.rows.RowItem;
import com.teldatec.core.audio.download.RecitationDownloads;
import com.teldatec.core.images.BitmapLoader;
import com.teldatec.download.RecitationDownloadTask;
import com.teldatec.quran.R;
import com.teldatec.views.IndexerView;

import io.bayan.common.thread.TaskScheduler;
import io.bayan.common.callback.VoidCallback;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.popover.PopoverLauncher;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.analytics.ActionKey;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.service.mediaplayer.Recitation;
import io.bayan.quran.service.mediaplayer.RecitationSurah;
import io.bayan.quran.user.User;
import io.bayan.quran.view.PlayerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Recitation surah list fragment.
 */
public final class RecitationSurahListFragment 
  extends Fragment 
  implements 
    AdapterView.OnItemClickListener {
   
  /**
   * Position 0 is the summary row and position 1 the header. Position i + 2 is the surah at
   * recitationSurahs index i. onItemClick and the download handler both depend on this layout.
   */
  private final List<RowItem> items = new ArrayList<>();
  private List<RecitationSurah> recitationSurahs;
  private ReciterSurahAdapter adapter;
  private IndexerView indexerView;
  /**
   * True while at least one row is selected. Recomputed after every tap and reset to false in
   * onResume.
   */
  private boolean hasSelection;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
  
  /**
   * Public, so the host can choose the recitation before the view is created. onCreateView and the
   * download handler both look it up by this id.
   */
  public int recitationId = 13;
  
  private ListView listView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_reciter_surah_list, container, false);

    // Clearing first keeps rows from an earlier view from piling up when the view is created
    // again.
    items.clear();

    Logger.debug("mRecitationId = " + recitationId);
    
    final Recitation recitation = Recitation.findRecitation(recitationId);
    // The summary row has row index 0 and surah number 0, and it is the only row built with true
    // as the last argument. Its sizes cover the whole recitation and are divided by 1024 × 1024,
    // e.g. 52428800 becomes 50.0.
    final ReciterSurahRow recitationInfoRow = new ReciterSurahRow(0,
      0l, recitation.getQualitySize() / (1024.0 * 1024.0),
      recitation.getDownloadedSize() / (1024.0 * 1024.0),
      true);
    items.add(recitationInfoRow);

    final HeaderRow surahsRow = new HeaderRow(Strings.Quran.SURAH.value());
    items.add(surahsRow);

    // The order of this list fixes each surah row's index, and the download handler reads the same
    // list back by that index.
    recitationSurahs = recitation.loadSurahs(true, true);
    for (int i = 0; i < recitationSurahs.size(); i++) {
      final RecitationSurah mediaSurah = recitationSurahs.get(i);

      // Row index i + 1 keeps 0 free for the summary row, so the download handler recovers i by
      // subtracting one.
      final ReciterSurahRow surahRow = new ReciterSurahRow(i + 1,
        mediaSurah.getSurah().getNumber(), mediaSurah.getQualitySize() / (1024.0 * 1024.0),
        mediaSurah.getDownloadedSize() / (1024.0 * 1024.0),
        false);
      items.add(surahRow);
    }

    final Activity activity = getActivity();
    adapter = new ReciterSurahAdapter(activity, items);
    
    listView = (ListView) view.findViewById(R.id.listViewReciterSurah);
    listView.setAdapter(adapter);
    listView.setDivider(null);
    listView.setOnItemClickListener(this);
    
    indexerView = (IndexerView) view.findViewById(R.id.indexerView);
    indexerView.setIndexEvents(new IndexerView.IndexListener() {

      @Override
      public final void onIndexSelected(final int position) {
        // The indexer position is treated as a percentage of the list, e.g. 25 on a 116-row list
        // selects row (int)(0.25 × 116) = 29.
        final float percentage = ((float) position / 100f);
        listView.setSelection((int) (percentage * listView.getCount()));
      }
    });

    return view;
  }

  @Override
  public void onResume() {
    // On each resume, the host's download menu item is hidden, the selection flag is cleared and
    // the click listener is replaced.
    final RecitationListActivity listActivity =
        ((RecitationListActivity) getActivity());
    final MenuItem menuItem = listActivity.downloadMenuItem;
    menuItem.setVisible(false);
    hasSelection = false;

    Logger.debug("on resume called");

    // Do recitation download
    menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

      @Override
      public boolean onMenuItemClick(final MenuItem item) {
        // In activity mode 1, the handler does nothing and reports the click as unhandled.
        if (listActivity.mode == 1) {
          return false;
        }
        
        if (!hasSelection) {
          return false;
        }
        
        // Log analytics.
        AnalyticsLogger.logTapItem(ActionKey.DOWNLOAD, AnalyticsListSource.RECITATION_SURAHS_LIST);
        
        // Set download icon.
        BitmapLoader.setMenuIconTinted(menuItem, "vector_download", PopoverLauncher.getPopoverBodyColor());
        
        final List<Surah> surahs = new ArrayList<Surah>();
        // Only selected rows count. The summary row's index becomes -1 after subtracting one, so
        // it is skipped.
        for (final RowItem rowItem : items) {
          if (!rowItem.isSelected()) {
            continue;
          }
          
          final ReciterSurahRow surahRow = (ReciterSurahRow) rowItem;
          
          final int index = surahRow.rowIndex - 1;
          if (index < 0) {
            continue;
          }

          ///
          /// Prevent the download if it's already complete.
          ///
          final RecitationSurah recitationSurah = recitationSurahs.get(index);
          final Surah surah = Surah.findSurahById(recitationSurah.getSurah().getNumber());

          // A surah whose downloaded size is within 100 of its full quality size counts as done
          // and is left out, e.g. 5000000 against 4999950 differs by 50.
          final boolean isNearlyDownloaded = 
              (Math.abs(recitationSurah.getQualitySize() - recitationSurah.getDownloadedSize()) < 100.0);
          if (isNearlyDownloaded) {
            continue;
          }
          
          surahs.add(surah);
        }
        
        final Recitation recitation = Recitation.findRecitation(recitationId);
        Logger.debug("recitation id = " + recitation.getId());
        Logger.debug("number of surahs = " + surahs.size());
        
        final Activity activity = getActivity();
        final RecitationListActivity recitationListActivity = (RecitationListActivity) activity;

        // With nothing left to download, or no connection, nothing starts, but the click is still
        // reported as handled.
        if (!surahs.isEmpty() && AppBootstrap.checkInternetConnection()) {
          // The Quran has 114 surahs. When all of them are chosen, the task is built from the
          // recitation alone rather than from a surah list.
          final boolean allSurahs = surahs.size() == 114;

          // Tasks are queued only after downloadRecitation succeeds, and that follow-up work is
          // posted to the UI thread through TaskScheduler.runOnUi.
          recitationListActivity.downloadRecitation(recitation, new VoidCallback() {
            @Override
            public void onSuccess() {
              TaskScheduler.runOnUi(new Runnable() {
                @Override
                public void run() {
                  // Reset the list fragment's dialog flag.
                  recitationListActivity.listFragment.dialogShown = false;

                  ///
                  /// Queue the download.
                  ///
                  if (allSurahs) {
                    final RecitationDownloads downloads = RecitationDownloads.getInstance();
                    final Recitation recitation1 = recitation;
                    final RecitationListFragment listFragment =
                      ((RecitationListActivity) getActivity()).listFragment;

                    // The task retries up to three times, reports to the recitation list fragment
                    // and is stored in downloadsById under the recitation id.
                    final RecitationDownloadTask task = new RecitationDownloadTask(recitation1);
                    task.setRetryCount(3);
                    task.addListener(listFragment);

                    downloads.mainQueue.enqueue(task);
                    downloads.mainQueue.startDownloads();
                    downloads.downloadsById.put(recitation1.getId(), task);
                  } else {
                    final RecitationDownloads downloads = RecitationDownloads.getInstance();
                    final Recitation recitation1 = recitation;
                    final List<Surah> surahs1 = surahs;
                    final RecitationListFragment listFragment =
                      ((RecitationListActivity) getActivity()).listFragment;

                    final RecitationDownloadTask task =
                      new RecitationDownloadTask(recitation1, surahs1);
                    task.setRetryCount(3);
                    task.addListener(listFragment);

                    downloads.mainQueue.enqueue(task);
                    downloads.mainQueue.startDownloads();
                    downloads.downloadsById.put(recitation1.getId(), task);
                  }

                  ///
                  /// Select the recitation in the player if none is selected yet.
                  ///
                  final PlayerView playerView = AppBootstrap.getAppComponent().getNavigator().getAudioPlayer();
                  final User user = User.getCurrentUser();
                  // The player takes this recitation only when it has none selected yet and the
                  // current user has exactly one recitation.
                  if (user != null) {
                    final boolean hasOneRecitation = ListUtils.size(user.getRecitations()) == 1;
                    if (!PlayerView.hasSelectedRecitation() && hasOneRecitation) {
                      playerView.setSelectedRecitation(recitation);
                    }
                  }

                  final RecitationListFragment recitationListFragment = recitationListActivity.listFragment;
                  
                  // The recitation is marked WAITING and the list adapter is refreshed before
                  // swapFragment is called with null.
                  RecitationAdapter.setStatus(recitationId, 
                    RecitationAdapter.DownloadStatus.WAITING);
                  recitationListActivity.listFragment.adapter.notifyDataSetChanged();
                  
                  recitationListActivity.swapFragment(null);
                }
              });
            }

            @Override
            public void onError(final Exception error) {
              // On failure the error is only logged. No task is queued.
              Logger.errorException(error);
            }
          });

        }

        return true;
      }
    });

    super.onResume();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
    // A row is selectable only when its view's tag is Boolean true. A null view, a missing tag or
    // any other tag ignores the tap.
    if (clickedView == null) {
      return;
    }

    final Object tagObject = clickedView.getTag();
    if (tagObject == null) {
      return;
    }

    final boolean selectable =
        (tagObject instanceof Boolean) && ((boolean) tagObject);
    if (!selectable) {
      return;
    }

    // Tapping the summary row at position 0 selects or clears every row, including the header,
    // depending on its own current state.
    if (position == 0) {
      if (items.get(position).isSelected()) {
        for (RowItem item : items) {
          item.setSelected(false);
        }
      } else {
        for (RowItem item : items) {
          item.setSelected(true);
        }
      }
    } else if (items.get(position).isSelected()) {
      // Clearing one surah row also clears the summary row. Selecting a row never selects the
      // summary row, even when all the others end up selected.
      items.get(position).setSelected(false);
      items.get(0).setSelected(false);
    } else {
      items.get(position).setSelected(true);
    }

    adapter.notifyDataSetChanged();

    // Recomputed from scratch after every tap, so the menu item shows only while some row is
    // selected.
    hasSelection = false;
    for (RowItem item : items) {
      if (item.isSelected()) {
        hasSelection = true;
        break;
      }
    }


    final MenuItem downloadMenuItem = ((RecitationListActivity) getActivity()).downloadMenuItem;
    // The icon is tinted again on every tap, before its visibility is set.
    BitmapLoader.setMenuIconTinted(downloadMenuItem, "vector_download",
        PopoverLauncher.getPopoverBodyColor());

    if (hasSelection) {
      downloadMenuItem.setVisible(true);
    } else {
      downloadMenuItem.setVisible(false);
    }
  }

}
