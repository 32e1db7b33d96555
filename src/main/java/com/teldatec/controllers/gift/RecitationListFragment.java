/*
 * Shows the normal recitations in a list, with the ones the current user owns moved to the top and
 * the saved selection highlighted. Tapping a row hands it to the activity, which either handles it
 * or selects it asynchronously and then closes with the chosen id. Download events copy each
 * task's size and progress into RecitationAdapter's class-level per-recitation state and redraw
 * rows on the UI thread. A notice panel is shown unless purchases are loaded, the user is signed
 * in and access is granted; updateNotice may sync purchases first and then run itself again
 * without syncing. onCreateView must run first, because it sets activity, adapter and the views
 * the other methods use.
 */
package com.teldatec.controllers.gift;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teldatec.controllers.activities.RecitationListActivity;
import com.teldatec.controllers.adapters.RecitationAdapter;
import com.teldatec.core.ui.ViewStyles;
import com.teldatec.download.DownloadEvent;
import com.teldatec.download.DownloadListener;
import com.teldatec.download.RecitationDownloadTask;
import com.teldatec.quran.R;

import io.bayan.android.app.BayanApplication;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.util.Logger;
import io.bayan.common.callback.ValueCallback;
import io.bayan.common.callback.VoidCallback;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.quran.entity.ProductFeature;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.service.analytics.ItemCategory;
import io.bayan.quran.service.billing.PurchaseService;
import io.bayan.quran.service.mediaplayer.Recitation;
import io.bayan.quran.service.mediaplayer.RecitationType;
import io.bayan.quran.user.AccessLimits;
import io.bayan.quran.user.RemainingRecitationsCallback;
import io.bayan.quran.user.User;
import io.bayan.quran.user.UserException;
import io.bayan.quran.user.UserSettings;
import io.bayan.quran.view.NoticeView;
import io.bayan.quran.view.color.ColorPalette;

import java.util.ArrayList;
import java.util.List;

public final class RecitationListFragment extends Fragment implements AdapterView.OnItemClickListener, DownloadListener {
	private List<Recitation> recitations = new ArrayList<Recitation>();
	public RecitationAdapter adapter;
	RecitationListActivity activity;
	private View rootView;
	private ListView listView;
	/**
	 * Set when a download error dialog is shown, so further errors don't open another one;
	 * onProgress clears it, so a later failure can show one again.
	 */
	boolean dialogShown;
	private ViewGroup noticeContainer;
	private NoticeView noticeView;
	/**
	 * createNotice attaches listeners only while this is null; onCreateView resets it together
	 * with noticeView, so a new notice view gets its own listeners.
	 */
	private Item.ItemFilter noticeListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (RecitationListActivity) getActivity();

		rootView = inflater.inflate(R.layout.fragment_reciter_list, container, false);
		recitations = Recitation.findByRecitationType(RecitationType.NORMAL);
		User user = User.getCurrentUser();
		// With no current user the found order is kept unchanged.
		if (user != null) {
			List<Recitation> newRecitations = new ArrayList<Recitation>();
			// Owned recitations are inserted at index 0 as they are met, so they end up above the
			// rest but in reverse order: owned A then owned B gives B, A, then the unowned ones in
			// their found order.
			for (Recitation recitation : recitations) {
				if (user.hasProduct(recitation.getProduct()))
					// add to top
					newRecitations.add(0, recitation);
				else
					newRecitations.add(recitation);
			}
			recitations = newRecitations;
		}

		Recitation selectedRecitation = UserSettings.getInstance().getAudioPlayerSelectedRecitation();
		adapter = new RecitationAdapter(activity, recitations);

		// Marks the row whose id matches the saved selection; with no saved selection no row is
		// marked.
		for (int i = 0; i < adapter.getCount(); i++) {
			Recitation r = adapter.getItem(i);
			if (selectedRecitation != null && selectedRecitation.getId() == r.getId()) {
				adapter.setSelectedPosition(i);
			}
		}

		noticeContainer = (ViewGroup) rootView.findViewById(R.id.frame_layout_notice_view_holder);
		listView = (ListView) rootView.findViewById(R.id.listViewReciter);
		listView.setAdapter(adapter);
		listView.setDivider(BayanApplication.getDrawableById(R.drawable.recitation_list_divider));
		listView.setOnItemClickListener(this);
		// Long clicks go straight to the activity rather than through this fragment.
		listView.setOnItemLongClickListener((RecitationListActivity) getActivity());

		// Cleared so the new view builds a fresh notice in the new container; updateNotice(false)
		// may then start a purchase sync.
		noticeView = null;
		noticeListener = null;
		updateNotice(false);
		return rootView;
	}

	@Override
	public void onDestroy() {
		adapter.stop();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		((RecitationListActivity) getActivity()).onListResumed();
		super.onResume();
	}

	public void toggleMode() {
		// editing is a static flag on the adapter class, so toggling it changes the mode for every
		// RecitationAdapter, not only this one.
		RecitationAdapter.editing = !RecitationAdapter.editing;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View view, final int position, final long id) {
		// Taps are ignored while the adapter is in editing mode.
		if (!RecitationAdapter.isEditing()) {
			final Recitation selected = Recitation.findRecitation(id);
			// If the activity handles the click itself, only the rows are redrawn; otherwise the
			// list stays disabled until selectRecitation calls back, so a second tap can't start
			// another selection.
			if (activity.handleRecitationClick(selected))
				adapter.notifyDataSetChanged();
			else {
				this.listView.setEnabled(false);
				activity.selectRecitation(selected, new VoidCallback() {
					@Override
					public void onSuccess() {
						RecitationListFragment.this.listView.setEnabled(true);
						adapter.setSelectedPosition(position);
						adapter.notifyDataSetChanged();
						Intent returnIntent = new Intent();
						// The row id is cast to int and returned to the caller under
						// "recitationId".
						returnIntent.putExtra("recitationId", (int) id);
						activity.setResult(Activity.RESULT_CANCELED, returnIntent);
						activity.finish();
						AnalyticsLogger.logSelectItemById(selected.getId(), selected, ItemCategory.RECITATION, AnalyticsListSource.RECITATION_LIST);
					}

					@Override
					public void onError(Exception e) {
						Logger.errorException(e);
						RecitationListFragment.this.listView.setEnabled(true);
						// After a failed selection the notice is refreshed without starting
						// another purchase sync.
						updateNotice(true);
					}
				});
			}
		}
	}

	@Override
	public synchronized void onStart(DownloadEvent event) {
		// The recitation id is the task id's text before the first underscore, e.g. 12 from
		// "12_3"; a non-numeric prefix throws NumberFormatException.
		int recitationId = Integer.valueOf(event.task.id.split("_")[0]);
		Logger.debug("Start method *!!");
		Thread thread = Thread.currentThread();
		Logger.debug("Thread name : " + thread.getName());
		Logger.debug("Thread Id : " + thread.getId());
		Logger.debug("recitation id " + recitationId + "   status :" + RecitationAdapter.getStatus(recitationId));

		RecitationAdapter.setStatus(recitationId, RecitationAdapter.DownloadStatus.DOWNLOADING);
		// Byte counts are divided by 1048576 (1024 × 1024) to get MiB, e.g. 5242880 bytes becomes
		// 5.0.
		double total = event.task.getTotalSize() / 1048576.0;
		double dl = event.task.getDownloadedSize() / 1048576.0;
		RecitationAdapter.setTotalSize(recitationId, total);
		RecitationAdapter.setDownloadedSize(recitationId, dl);
		RecitationAdapter.setProgress(recitationId, event.task.getProgress());

		// Analytics are logged once when a download starts: one entry for the whole recitation
		// when surahs is null, otherwise one entry per listed surah with that surah's size.
		if (event.task instanceof RecitationDownloadTask) {
			RecitationDownloadTask dt = ((RecitationDownloadTask) event.task);
			Recitation r = dt.recitation;
			List<Surah> surahs = dt.surahs;
			if (surahs == null) {
				double size = r.getQualitySize();
				AnalyticsLogger.logDownload(String.valueOf(r.getId()), r, ItemCategory.RECITATION, null, null, size, AnalyticsListSource.RECITATION_LIST);
			} else {
				for (Surah surah : surahs) {
					double size = r.findSurah(surah).getQualitySize();
					AnalyticsLogger.logDownload(String.valueOf(surah.getId()), surah, ItemCategory.RECITATION_SURAH, r, surah, size, AnalyticsListSource.RECITATION_LIST);
				}
			}
		}

		// listView stays null until onCreateView runs, so events that arrive earlier only update
		// the adapter's stored state.
		if (listView != null) {
			notifyAdapterChanged();
		}
	}

	@Override
	public void onProgress(DownloadEvent event) {
		// Any progress clears the flag, so a later error can show its dialog again.
		dialogShown = false;
		int recitationId = Integer.valueOf(event.task.id.split("_")[0]);
		long newProgress = event.task.getProgress();
		// Progress is stored only for recitations that onStart marked DOWNLOADING; onComplete and
		// onError set NORMAL, so events that arrive after them are ignored.
		if (RecitationAdapter.getStatus(recitationId) == RecitationAdapter.DownloadStatus.DOWNLOADING) {
			double total = event.task.getTotalSize() / 1048576.0;
			double dl = event.task.getDownloadedSize() / 1048576.0;
			if (Math.abs(newProgress - RecitationAdapter.getProgress(recitationId)) >= 0f) {
				RecitationAdapter.setTotalSize(recitationId, total);
				RecitationAdapter.setDownloadedSize(recitationId, dl);
				RecitationAdapter.setProgress(recitationId, newProgress);

				// The row is bound on the UI thread; a view touched from the download thread throws.
				if (activity != null)
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Refreshes only the row for this recitation instead of the whole list.
						adapter.refreshItem(recitationId);
					}
				});
			}
		}
	}

	@Override
	public synchronized void onComplete(DownloadEvent event) {
		int recitationId = Integer.valueOf(event.task.id.split("_")[0]);
		// NORMAL makes onProgress ignore any later events for this id, and -1 replaces the last
		// stored progress value.
		RecitationAdapter.setStatus(recitationId, RecitationAdapter.DownloadStatus.NORMAL);
		RecitationAdapter.setProgress(recitationId, -1L);
		if (listView != null) {
			notifyAdapterChanged();
		}
	}

	@Override
	public synchronized void onError(DownloadEvent event) {
		int recitationId = Integer.valueOf(event.task.id.split("_")[0]);
		RecitationAdapter.setStatus(recitationId, RecitationAdapter.DownloadStatus.NORMAL);
		RecitationAdapter.setProgress(recitationId, -1L);
		if (listView != null) {
			notifyAdapterChanged();
		}

		// Only the first error shows a dialog until onProgress clears dialogShown, e.g. three
		// tasks failing in a row produce one dialog.
		if (!dialogShown) {
			dialogShown = true;
			ViewStyles.showDownloadError(getActivity(), event);
		}
	}

	public void updateNotice(final boolean doNotSync) {
		// The notice is hidden only when all three activity flags are true.
		boolean hideNotice = activity.purchasesLoaded && activity.signedIn && activity.accessGranted;
		if (hideNotice) {
			noticeContainer.setVisibility(View.GONE);
			notifyAdapterChanged();
		} else {
			// A signed-out user, or doNotSync set, shows the notice at once; only a signed-in user
			// with doNotSync false syncs purchases first.
			if (!activity.signedIn) {
				showNotice();
				notifyAdapterChanged();
			} else {
				if (doNotSync) {
					showNotice();
					notifyAdapterChanged();
				} else {
					ThemeFactory.showProgress(Strings.Common.LOADING.value());
					final AccessLimits l = AccessLimits.getInstance();
					final ValueCallback<Long> callback = new ValueCallback<Long>() {

						@Override
						public void onError(Exception e) {
							finishLoading();
						}

						@Override
						public void onSuccess(Long count) {
							finishLoading();
						}

						// Both outcomes end the same way on the UI thread: refresh the activity's
						// access state, rerun updateNotice(true) so no further sync starts, and
						// hide the progress indicator.
						private void finishLoading() {
							TaskScheduler.runOnUi(new Runnable() {
								public void run() {
									activity.refreshAccessState();
									updateNotice(true);
									ThemeFactory.hideProgress();
								}
							});
						}
					};
					final long remainingRecitations = l.getRemainingRecitations();
					// A count of 0 or Long.MAX_VALUE finishes at once without a sync; any other
					// count, e.g. 3, syncs purchases for the current user first.
					if (remainingRecitations == 0 || remainingRecitations == Long.MAX_VALUE)
						callback.onSuccess(remainingRecitations);
					else {
						User user = User.getCurrentUser();
						if (user == null) {
							// With no current user the same finishing path runs through onError.
							callback.onError(new UserException());
						} else {
							PurchaseService.getInstance().syncPurchases(user, new RemainingRecitationsCallback(l, callback));
						}
					}

				}
			}
		}
	}

	private void showNotice() {
		noticeContainer.setVisibility(View.VISIBLE);
		if (noticeView == null) {
			// While the content width is still unknown, creation is posted to the activity's root
			// view so it runs later on the UI thread.
			if (activity.getContentWidth() <= 0.0)
				// Delay notice creation until we have the view width
				activity.rootView.post(new Runnable() {
					@Override
					public void run() {
						createNotice();
					}
				});
			else
				createNotice();
		} else {
			// An existing notice is updated and resized in place instead of being rebuilt.
			noticeView.update();
			updateNoticeLayout();
		}
	}

	private void createNotice() {
		noticeView = new NoticeView(ProductFeature.RECITATIONS);
		// The notice's underlying data is cast to an Android View so it can be added to the
		// container.
		noticeContainer.addView((View) noticeView.getView().getData());
		noticeView.setCursor(ColorPalette.paleGreen);

		double width = activity.getContentWidth();
		// Uses the fragment root's width when the activity's content width is still zero or
		// negative.
		if (width <= 0.0)
			width = getView().getWidth();
		// 1000 is only a starting height; updateNoticeLayout then sets the height from the
		// children's bounds.
		noticeView.setFrame(new Bounds(0, 0, width, 1000));
		// Join-waitlist and sign-up taps both close the activity through FinishOnFailure.
		if (noticeListener == null) {
			noticeListener = new FinishOnFailure(this);
			noticeView.addListener(NoticeView.NoticeAction.JOIN_WAITLIST_TAP, noticeListener);
			noticeView.addListener(NoticeView.NoticeAction.SIGN_UP_TAP, noticeListener);
		}
		updateNoticeLayout();
	}

	private void updateNoticeLayout() {
		if (noticeView != null) {
			double height = noticeView.getChildrenBounds().getHeight();
			noticeView.setHeight(height);
		}
	}

	/**
	 * Can be called from download threads because the adapter is notified on the UI thread; it
	 * does nothing before onCreateView sets activity, and exceptions from posting are logged
	 * instead of rethrown.
	 */
	private synchronized void notifyAdapterChanged() {
		try {
			if (activity != null)
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

}
