/*
 * Lists videos grouped under language headers and, until the host activity reports that both the
 * user and the subscriptions are loaded, shows a notice above them. onCreateView builds items,
 * which is a header followed by VideoItems for each supported language that has videos. It then
 * posts the creation of the adapter, the click handler and the notice holder until the root view
 * has a width. refreshLayout shows or hides the notice and creates the NoticeView lazily. The
 * download callbacks write each video's state, sizes and progress into VideoListAdapter's static
 * tables, keyed by the product item id, and ask for a redraw on the UI thread. activity and
 * listView are static, so every instance shares them.
 */
package com.teldatec.controllers.gift;

import android.app.Fragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldatec.controllers.activities.VideoListActivity;
import com.teldatec.controllers.adapters.VideoListAdapter;
import com.teldatec.controllers.adapters.VideoListAdapter.DownloadState;
import com.teldatec.core.app.LocaleRegistry;
import com.teldatec.core.ui.ViewStyles;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.data.ListItem;
import com.teldatec.data.VideoItem;
import com.teldatec.download.DownloadEvent;
import com.teldatec.download.DownloadListener;
import com.teldatec.download.DownloadRequest;
import com.teldatec.quran.R;

import io.bayan.common.Language;
import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus;
import io.bayan.common.layout.Item;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.ProductFeature;
import io.bayan.quran.entity.Video;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.Product;
import io.bayan.quran.view.NoticeView;
import io.bayan.quran.view.color.ColorPalette;

import java.util.ArrayList;
import java.util.List;

public final class VideoListFragment extends Fragment implements DownloadListener {

	/**
	 * This is static and is reassigned by onCreateView and notifyAdapterChanged, so it points to
	 * the host of whichever instance set it last.
	 */
	static VideoListActivity activity;
	
	static ListView listView;
	
	/**
	 * Both the adapter and the click handler read this list; the click handler indexes it by row
	 * position.
	 */
	final List<ListItem> items = new ArrayList<>();

	Item.ItemFilter actionListener;
	
	ViewGroup noticeHolder;
	
	NoticeView videoView;

	/**
	 * Set once an error dialog has been shown and cleared by onProgress, so each run of errors
	 * shows at most one dialog.
	 */
	public boolean errorShown;
	
	VideoListAdapter adapter;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		VideoListFragment.activity = (VideoListActivity) getActivity();

		final View view = inflater.inflate(R.layout.fragment_video_list, container, false);
		
		listView = (ListView) view.findViewById(R.id.listViewvideos);
		
		// The list is cleared so that recreating the view does not duplicate headers and rows.
		items.clear();

		List<Language> supportedLanguages = LocaleRegistry.getInstance().getSupportedLanguages();

		List<Video> videos = Video.listAll();

		// One header per language, followed by that language's videos
		for (Language language : supportedLanguages) {

			ListItem libraryItem = new ListItem();

			// English and Arabic headers show their native name; any other supported language is
			// labelled with the localized "Other" string.
			if (language.isEnglish() || language.isArabic()) {
				libraryItem.mName = language.mNativeName;
			} else {
				libraryItem.mName = Strings.Common.OTHER.value();
			}

			final List<Video> languageItems = new ArrayList<>();

			if (!ListUtils.isEmpty(videos)) {

				for (Video video : videos) {

					if (video == null) {
						continue;
					}

					Language l = video.getLanguage();

					boolean languageCheck = false;

					// Matching rules: the Arabic header takes Arabic videos, the English header
					// takes English ones, and an undefined-language header takes every video that
					// is neither. A supported language that is none of these three matches
					// nothing.
					if (language.isArabic() && l == Language.ARABIC) {
						languageCheck = true;
					} else if (language.isEnglish() && l == Language.ENGLISH) {
						languageCheck = true;
					} else if (language.isUndefined() && !l.isArabic() && !l.isEnglish()) {
						languageCheck = true;
					}

					// Videos without a product are skipped; the download callbacks find their rows
					// through the product.
					if (languageCheck && video.getProduct() != null) {
						languageItems.add(video);
					}
				}
			}

			// A header is added only when its group has videos, so languages with no videos leave
			// no empty section.
			if (!languageItems.isEmpty()) {
				items.add(libraryItem);
			}

			// Indexes start again at 0 in each language group, so they count positions within a
			// group and not across the whole list.
			int index = 0;

			for (Video languageItem : languageItems) {

				VideoItem item = new VideoItem(languageItem);
				item.setIndex(index);

				items.add(item);
				
				index++;
			}
		}
		
		// With no rows at all, the list is hidden and the localized "no videos" text is shown
		// instead.
		if (items.isEmpty()) {
			listView.setVisibility(View.GONE);
			TextView textView = (TextView) view.findViewById(R.id.textViewNoVideos);
			textView.setTypeface(UiUtils.getCustomFont());
			textView.setText(Strings.Video.NO_VIDEOS.value());
			textView.setVisibility(View.VISIBLE);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.getDimensionPixels(R.dimen.books_library_no_books_text_size));
		}
		
		// The adapter needs the laid-out width, so its creation waits until the view has been laid
		// out.
		view.post(new Runnable() {
			@Override
			public void run() {
				
				adapter = new VideoListAdapter(activity, items, view.getWidth());
				adapter.downloadListener = VideoListFragment.this;
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
						if (items.get(position) instanceof VideoItem) {
							UiUtils.openVideo(activity, ((VideoItem) items.get(position)).video, false);
						}
					}
				});
				
				noticeHolder = (ViewGroup) view.findViewById(R.id.frame_layout_notice_view_holder);
				// These are reset so refreshLayout builds a new NoticeView and a new listener
				// inside this view's holder.
				videoView = null;
				actionListener = null;

				refreshLayout();
			}
		});
		
		return view;
	}

	/**
	 * adapter exists only after the posted runnable in onCreateView has run, so neither
	 * toggleExpanded nor isExpanded can be used before that.
	 */
	public void toggleExpanded() {
		adapter.selectionMode = !adapter.selectionMode;
		adapter.notifyDataSetChanged();
	}

	public boolean isExpanded() {
		return adapter.selectionMode;
	}

	public void refreshLayout() {

		boolean subscriptionsLoaded = activity.subscriptionsLoaded;

		boolean userLoaded = activity.userLoaded;

		if (subscriptionsLoaded && userLoaded) {

			noticeHolder.setVisibility(View.GONE);

		} else {

			noticeHolder.setVisibility(View.VISIBLE);

			if (videoView == null) {

				// A positive width means the view has been laid out; otherwise creation is posted
				// to the root view so the notice is framed at a real width.
				if (getView().getWidth() > 0) {

					createVideoView();

				} else {

					getView().getRootView().post(new Runnable() {
						@Override
						public void run() {

							createVideoView();
						}
					});
				}

			} else {

				// The existing notice is updated in place and its height is matched to its content
				// again.
				videoView.update();

				updateViewport();
			}
		}

		notifyAdapterChanged();
	}

	void createVideoView() {

		videoView = new NoticeView(ProductFeature.VIDEOS);
		noticeHolder.addView((View) videoView.getView().getData());
		videoView.setCursor(ColorPalette.surfaceColor);

		// The notice starts at the view's width with a height of 1000; updateViewport at the end
		// then sets the height to the bounds of its children.
		videoView.setFrame(new Bounds(0, 0, getView().getWidth(), 1000));

		// The listener is registered only when none exists yet, and it is attached to the three
		// notice actions; any of these taps finishes the activity.
		if (actionListener == null) {
			actionListener = new Item.ItemFilter() {
				@Override
				public boolean accept(Item item, final EventBus.EventKey key, int propertyId, Event event) {
					// The check stops finish from being called again on an activity that is
					// already finishing.
					if (!activity.isFinishing()) {
						activity.finish();
					}
					return true;
				}
			};
			videoView.addListener(NoticeView.NoticeAction.JOIN_WAITLIST_TAP, actionListener);
			videoView.addListener(NoticeView.NoticeAction.SIGN_UP_TAP, actionListener);
			videoView.addListener(NoticeView.NoticeAction.SUBSCRIBE_TAP, actionListener);
		}

		updateViewport();
	}

	private void updateViewport() {
		if (videoView != null) {
			double height = videoView.getChildrenBounds().getHeight();
			videoView.setHeight(height);
		}
	}

	@Override
	public synchronized void onStart(DownloadEvent event) {
		
		// The task id is parsed as a product id; the product's item id, cast to int, is the key
		// for every adapter table.
		Product product = Product.findById(Long.parseLong(event.task.id));
		
		VideoListAdapter.setState((int) product.getItemId(), DownloadState.DOWNLOADING);
		
		// Bytes are converted to megabytes; for example, 5,242,880 bytes / 1,048,576 = 5.0.
		double totalSize = event.task.getTotalSize() / (1024 * 1024.0d);
		
		double downloadedSize = event.task.getDownloadedSize() / (1024 * 1024.0d);
		
		VideoListAdapter.setTotalSize((int) product.getItemId(), totalSize);
		
		VideoListAdapter.setDownloadedSize((int) product.getItemId(), downloadedSize);
		
		VideoListAdapter.setDownloadProgress((int) product.getItemId(), event.task.getProgress());
			
		if (listView != null) {
			
			notifyAdapterChanged();
		}
	}

	@Override
	public void onProgress(DownloadEvent event) {
		
		// Any progress re-enables the error dialog for the next failure.
		errorShown = false;
		
		Product product  = Product.findById(Long.parseLong(event.task.id));
		
		long downloadProgress = event.task.getProgress();
		
		// Only rows still marked DOWNLOADING are updated, so progress that arrives after
		// completion or an error does not bring a reset row back.
		if (VideoListAdapter.getState((int) product.getItemId()) == DownloadState.DOWNLOADING) {
			
			double totalSize = event.task.getTotalSize() / (1024 * 1024.0d);
			
			double downloadedSize = event.task.getDownloadedSize() / (1024 * 1024.0d);
			
			// The sizes are updated and the row is redrawn only when the progress differs from the
			// stored value; for example, stored 40 and reported 40 skips both.
			if (Math.abs(downloadProgress - VideoListAdapter.getDownloadProgress((int) product.getItemId())) > 0) {
				
				VideoListAdapter.setTotalSize((int) product.getItemId(), totalSize);
				
				VideoListAdapter.setDownloadedSize((int) product.getItemId(), downloadedSize);
				
				VideoListAdapter.setDownloadProgress((int) product.getItemId(), downloadProgress);
				
				// downloads report from their own thread; the row is bound on the UI thread
				final int videoId = (int) product.getItemId();
				final VideoListActivity host = activity;
				if (host != null) host.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.refreshRow(videoId);
					}
				});
			}
			
			Logger.debug("state = " + event.task.state);
			Logger.debug("download percent = " + event.task.getProgress());
			// The cast requires every reported task to be a DownloadRequest.
			Logger.debug("decompress percent = " + ((DownloadRequest) event.task).decompressPercent);
		}
	}
	
	@Override
	public synchronized void onComplete(DownloadEvent event) {
		
		Product product = Product.findById(Long.parseLong(event.task.id));
		
		VideoListAdapter.setState((int) product.getItemId(), DownloadState.NORMAL);
		
		// A progress of -1 marks that no download is running for the row, together with the NORMAL
		// state.
		VideoListAdapter.setDownloadProgress((int) product.getItemId(), -1L);
		
		notifyAdapterChanged();
	}

	@Override
	public synchronized void onError(DownloadEvent event) {
		
		if (event != null) {
			
			if (event.error != null) {
				Logger.error(event.error.getMessage());
			}
			
			if (event.task != null) {
				
				// The row is reset the same way as on completion, so a failed video is shown as
				// not downloading.
				Product product = Product.findById(Long.parseLong(event.task.id));
				
				VideoListAdapter.setState((int) product.getItemId(), DownloadState.NORMAL);
				
				VideoListAdapter.setDownloadProgress((int) product.getItemId(), -1L);
				
				notifyAdapterChanged();
				
				// Show the error only once until the next progress update
				if (!errorShown) {
					errorShown = true;
					ViewStyles.showDownloadError(getActivity(), event);
				}
			}
		}
	}

	public synchronized void notifyAdapterChanged() {
		
		try {
			
			// getActivity refreshes the static activity; a detached fragment returns null and the
			// redraw is skipped. Only exceptions thrown while scheduling are caught here, not
			// those thrown later inside the posted runnable.
			if ((activity = (VideoListActivity) getActivity()) != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
			
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}
}
