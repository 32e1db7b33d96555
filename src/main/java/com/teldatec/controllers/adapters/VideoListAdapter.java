/*
 * Renders a list that mixes category header rows with video rows, building each video row's
 * preview, text, price, download and quality controls and download progress. Download state,
 * progress and sizes live in static maps keyed by video id; outside code writes them through the
 * static setters, and bindRow reads them whenever a row is bound. A row is bound either by getView
 * while the list scrolls, or by refreshRow for one video id, which rebinds the view cached for
 * that id in rowViewCache. The click listeners find their Video through the id that bindRow stores
 * in each view's tag, so a view must be bound before its buttons are tapped.
 */
package com.teldatec.controllers.adapters;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldatec.data.ListItem;
import com.teldatec.data.VideoItem;
import com.teldatec.controllers.activities.VideoListActivity;
import com.teldatec.core.app.BayanQuranApplication;
import com.teldatec.core.app.PurchaseManager;
import com.teldatec.download.DownloadListener;
import com.teldatec.core.images.BitmapLoader;
import com.teldatec.core.ui.UiUtils;
import io.bayan.android.util.BitmapUtils;
import com.teldatec.quran.R;
import com.teldatec.views.ProgressIndicator;

import io.bayan.android.app.BayanApplication;
import io.bayan.android.util.view.ViewUtils;
import io.bayan.common.Language;
import io.bayan.common.graphics.Color2;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.MapUtils;
import io.bayan.quran.entity.Video;
import io.bayan.quran.entity.VideoQuality;
import io.bayan.quran.resource.ResourceLocator;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.analytics.ActionKey;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.user.Product;
import io.bayan.quran.user.User;
import io.bayan.quran.user.UserSettings;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Adapter for a list that mixes category header rows with VideoItem rows. Download state and sizes
 * are held in static maps keyed by video id, so they are shared by every instance and outlive any
 * single adapter. Row views are cached per adapter.
 */
public final class VideoListAdapter extends ArrayAdapter<ListItem>
{
    /**
     * Per-video download lifecycle read by bindRow. NORMAL, WAITING and DOWNLOADING each have
     * their own branch there, and INSTALLED is handled after those branches; PROCESSING matches
     * none of them and gets only the shared styling.
     */
    public enum DownloadState
    {
        NORMAL,
        WAITING,
        DOWNLOADING,
        INSTALLED,
        PROCESSING
    }

    private final VideoListActivity activity;
    private final List<ListItem> items;
    private LayoutInflater inflater = null;
    /**
     * Maps a video id to the last view bound for it. Because views are recycled, bindRow first
     * removes the view from whatever id it held before and then adds it under the new id, so each
     * view belongs to at most one id.
     */
    private Map<Integer, View> rowViewCache = new TreeMap<Integer, View>();
    /**
     * Filled on every bind of a video row with that row's progress icon, keyed by video id; a
     * later bind of the same id replaces the entry.
     */
    private Map<Integer, ImageView> downloadIconViews = new TreeMap<Integer, ImageView>();
    /**
     * Filled on every bind of a video row with that row's percent/size label, keyed by video id.
     */
    private Map<Integer, TextView> percentViews = new TreeMap<Integer, TextView>();
    /**
     * These static maps are shared by every adapter instance and keyed by int video id; totalSizes
     * and downloadedSizes are shown in the row as megabytes.
     */
    private static Map<Integer, Double> totalSizes = new TreeMap<Integer, Double>();
    private static Map<Integer, DownloadState> states = new TreeMap<Integer, DownloadState>();
    /**
     * Downloaded amount, read together with totalSizes when a DOWNLOADING row is drawn.
     */
    private static Map<Integer, Double> downloadedSizes = new TreeMap<Integer, Double>();
    /**
     * Percent done, from 0 to 100; a value of 100 or more switches the row to the processing
     * display.
     */
    private static Map<Integer, Long> downloadProgress = new TreeMap<Integer, Long>();
    /**
     * When true, bindRow hides the play, download, buy and quality controls and, for owned videos,
     * shows the downloaded size with a delete icon.
     */
    public boolean selectionMode;
    /**
     * -10 matches no list position, because positions start at 0, so no row gets the selected
     * background at this value.
     */
    private int selectedPosition = -10;
    /**
     * Row width in pixels, used to size the 16:9 preview.
     */
    private double rowWidth;
    /**
     * Read once in the constructor; bindRow's NORMAL branch uses it to decide ownership.
     */
    private User currentUser;
    /**
     * Switches the tapped video's preferred quality, saves every stored video quality to user
     * settings, updates the button and rebinds the row.
     */
    private View.OnClickListener qualityClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            AnalyticsLogger.logTapItem(ActionKey.QUALITY, AnalyticsListSource.VIDEO_LIST);

            // The tag is the int video id that bindRow stores on the quality button.
            int videoId = (Integer) v.getTag();
            Video video = Video.findById(videoId);
            Button button = (Button) v;

            // toggle() gives the quality to switch to, based on the video's current preferred
            // quality.
            VideoQuality newQuality = video.getPreferredQuality().toggle();

            UserSettings userSettings = UserSettings.getInstance();
            // The settings map is keyed by long video id and is changed in place before the whole
            // map is saved again.
            Map<Long, VideoQuality> qualities = userSettings.getVideoQualities();

            // Settings are written only when the stored value is missing or differs. The button
            // and row are updated either way.
            if ((!qualities.containsKey(video.getId())) || (qualities.get(video.getId()) != newQuality))
            {
                qualities.put(video.getId(), newQuality);

                // setMap takes String keys and values, so each Long id and quality enum is turned
                // into text, and the full map is saved under "videoQualities".
                Map<String, String> qualityStrings = new HashMap<>();

                if (!MapUtils.isEmpty(qualities))
                {
                    for (Map.Entry<Long, VideoQuality> entry : qualities.entrySet())
                    {
                        qualityStrings.put(entry.getKey().toString(), entry.getValue().toString());
                    }
                }

                userSettings.setMap("videoQualities", qualityStrings);
            }

            button.setText(newQuality.mShortName);
            setQualityBackground(button, newQuality);

            // Rebinds the cached row so that its quality-dependent state, such as whether it
            // counts as downloaded, follows the new preference.
            refreshRow(videoId);

            AnalyticsListSource videoListSource = AnalyticsListSource.VIDEO_LIST;

            // Logs the new quality together with the other of the two qualities.
            AnalyticsLogger.logOptionChange("MediaQuality", newQuality,
                    newQuality == VideoQuality.HIGH_DEFINITION ? VideoQuality.STANDARD_DEFINITION : VideoQuality.HIGH_DEFINITION,
                    videoListSource);
        }
    };

    /**
     * Told of the downloads that Download and Buy start (the list's fragment).
     */
    public DownloadListener downloadListener;

    /**
     * Download and Buy: an owned video is downloaded, another one is bought first. The button's tag
     * holds the video id.
     */
    private View.OnClickListener productClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Video video = Video.findById((Integer) v.getTag());
            // When a purchase completes, notifyDataSetChanged makes the list rebind its visible
            // rows, so the buy and download buttons are redrawn from the new ownership.
            PurchaseManager.getInstance().downloadProduct(activity, video.getProduct(), new PurchaseManager.PurchaseCallback()
            {
                @Override
                public void onPurchased(Product product)
                {
                    notifyDataSetChanged();
                }
            }, null, downloadListener);
        }
    };

    /**
     * Sample plays the video's sample; a tap on the preview plays the video itself.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The last argument is true only when the tapped view is the Sample button; a tap on
            // the preview passes false.
            UiUtils.openVideo(activity, Video.findById((Integer) v.getTag()), v.getId() == R.id.button_sample);
        }
    };

    /**
     * width is the row width in pixels and is used to size the 16:9 preview. With no logged-in
     * user the activity is finished and the inflater is not set.
     */
    public VideoListAdapter(VideoListActivity videosListActivity, List<ListItem> objects, double width)
    {
        // getView inflates row_video_list itself through the inflater set below.
        super(videosListActivity, R.layout.row_video_list, objects);
        activity = videosListActivity;
        this.items = objects;
        rowWidth = width;

        currentUser = User.getCurrentUser();

        if (currentUser == null)
        {
            videosListActivity.finish();
        }
        else {
            inflater = videosListActivity.getLayoutInflater();
        }
    }

    /**
     * HIGH_DEFINITION gets the HD background; every other value gets the SD background.
     */
    public static void setQualityBackground(Button button, VideoQuality quality)
    {
        if (quality == VideoQuality.HIGH_DEFINITION)
        {
            button.setBackgroundResource(R.drawable.video_quality_hd);
        }
        else {
            button.setBackgroundResource(R.drawable.video_quality_sd);
        }
    }

    /**
     * Read by bindRow on the row's next bind; setting the state does not redraw any row by itself.
     */
    public static void setState(int videoId, VideoListAdapter.DownloadState state)
    {
        states.put(videoId, state);
    }

    /**
     * Ids that were never set count as NORMAL.
     */
    public static VideoListAdapter.DownloadState getState(int videoId)
    {
        if (states.containsKey(videoId))
        {
            return states.get(videoId);
        }

        return VideoListAdapter.DownloadState.NORMAL;
    }

    public static void setTotalSize(int videoId, double totalSize)
    {
        totalSizes.put(videoId, totalSize);
    }

    /**
     * The state map is left alone here, so callers set the state separately.
     */
    public static void setDownloadProgress(int videoId, long progress)
    {
        // -1 clears all download info for the video
        if (progress == -1)
        {
            downloadProgress.remove(videoId);
            totalSizes.remove(videoId);
            downloadedSizes.remove(videoId);
        }
        else {
            // Any value other than -1 is stored as the percentage.
            downloadProgress.put(videoId, progress);
        }
    }

    public static void setDownloadedSize(int videoId, double size)
    {
        downloadedSizes.put(videoId, size);
    }

    /**
     * An id with no progress entry reports 0.
     */
    public static long getDownloadProgress(int videoId)
    {
        return downloadProgress.containsKey(videoId) ? downloadProgress.get(videoId) : 0;
    }

    @Override
    public long getItemId(int position)
    {
        // The position serves as the id, so ids change whenever items are inserted or removed.
        return position;
    }

    /**
     * Rebinds one video's row. It uses the view cached for that id, or a newly inflated detached
     * view if there is none, and finds the position of the first video row with that id. For
     * example, with items [header, video 7, video 9], refreshRow(9) binds position 2. If no row
     * matches, position stays 0. The method is synchronized on the adapter, as bindRow is.
     */
    public synchronized void refreshRow(int videoId)
    {
        View v = null;

        if (rowViewCache.containsKey(videoId))
        {
            v = rowViewCache.get(videoId);
        }

        if (v == null)
        {
            // Inflated with no parent, so the new view is not attached to the list.
            v = inflater.inflate(R.layout.row_video_list, null);
        }

        int position = 0;

        for (int i = 0; i < items.size(); i ++)
        {
            ListItem item = items.get(i);

            // Header rows are skipped, since the cast below works only for VideoItem.
            if (!(isVideoItem(item)))
            {
                continue;
            }

            VideoItem row = (VideoItem) item;

            if (row.video.getId() == videoId)
            {
                position = i;
                break;
            }
        }

        bindRow(v, position);
    }

    private static boolean isVideoItem(ListItem item)
    {
        // An exact class comparison, so a subclass of VideoItem is treated as a header row.
        return item.getClass() == VideoItem.class;
    }

    /**
     * Binds one position onto a recycled or new row view. A header row shows only the category
     * title. A video row resets every control and then turns on what its download state,
     * ownership, store availability and selection mode require. Video rows are cached by id at the
     * end of the method.
     */
    private synchronized View bindRow(View convertView, int position)
    {
        User user = User.getCurrentUser();

        if (user == null)
        {
            Logger.error("No user logged in!");
            return convertView;
        }

        // Removing the value through values() drops the mapping of any id that still points at
        // this recycled view. Without this, refreshRow for the old id would rebind the view and
        // change a row now showing a different video.
        rowViewCache.values().remove(convertView);

        ViewGroup rootLayout = (ViewGroup) convertView.findViewById(R.id.relative_layout_video_row_root);
        ViewGroup infoHolder = (ViewGroup) convertView.findViewById(R.id.linear_layout_video_info_holder);
        ViewGroup imageViewHolder = (ViewGroup) convertView.findViewById(R.id.frame_layout_video_image_holder);
        TextView categoryTextView = (TextView) convertView.findViewById(R.id.text_view_video_Language);
        ImageView previewImageView = null;
        ImageView playImageView = null;
        TextView durationTextView = null;
        TextView titleTextView = null;
        TextView descriptionTextView = null;
        TextView authorTextView = null;
        TextView downloadedPercentTextView = null;
        TextView downloadedSizeTextView = null;
        TextView downloadedTextView = null;
        Button buyButton = null;
        Button downloadButton = null;
        Button sampleButton = null;
        Button qualityButton = null;
        ProgressBar progressBar = null;
        ImageView downloadingImageView = null;
        ImageView deleteImageView = null;

        VideoItem row;

        ListItem item = items.get(position);

        // Header branch: only the category text is shown, and the preview and info sections are
        // hidden.
        if (!(isVideoItem(item)))
        {
            categoryTextView.setVisibility(View.VISIBLE);
            categoryTextView.setTypeface(BayanQuranApplication.getTypeface(), Typeface.BOLD);
            //noinspection ConstantConditions
            categoryTextView.setText(item.mName);
            // Headers use a category-specific minimum height; video rows set their own further
            // down.
            convertView.setMinimumHeight(UiUtils.getDimensionPixels(R.dimen.video_list_row_category_height));

            infoHolder.setVisibility(View.GONE);
            imageViewHolder.setVisibility(View.GONE);
        }
        else
        {
            row = (VideoItem) item;

            Video video = row.video;

            previewImageView = (ImageView) convertView.findViewById(R.id.image_view_video_preview);
            playImageView = (ImageView) convertView.findViewById(R.id.image_view_video_play);
            durationTextView = (TextView) convertView.findViewById(R.id.text_view_video_duration);
            titleTextView = (TextView) convertView.findViewById(R.id.text_view_tite);
            descriptionTextView = (TextView) convertView.findViewById(R.id.text_view_description);
            authorTextView = (TextView) convertView.findViewById(R.id.text_view_author);
            downloadedPercentTextView = (TextView) convertView.findViewById(R.id.text_view_downloaded_percent);
            downloadedSizeTextView = (TextView) convertView.findViewById(R.id.text_view_video_size);
            downloadedTextView = (TextView) convertView.findViewById(R.id.text_view_downloaded);
            buyButton = (Button) convertView.findViewById(R.id.button_buy_video);
            downloadButton = (Button) convertView.findViewById(R.id.button_download);
            progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            downloadingImageView = (ImageView) convertView.findViewById(R.id.imageViewDownloading);
            deleteImageView = (ImageView) convertView.findViewById(R.id.imageViewDelete);
            sampleButton = (Button) convertView.findViewById(R.id.button_sample);
            qualityButton = (Button) convertView.findViewById(R.id.button_quality);

            infoHolder.setVisibility(View.VISIBLE);
            imageViewHolder.setVisibility(View.VISIBLE);
            categoryTextView.setVisibility(View.GONE);
            // Semi-transparent white (alpha 0xE6)
            progressBar.getIndeterminateDrawable().setColorFilter(0xE6FFFFFF, PorterDuff.Mode.MULTIPLY);

            // Example: rowWidth 1080 with 24 px left and right padding gives width 1032 and height
            // 1032 × 9 / 16 = 580.5, stored as 580 px.
            double width = rowWidth - rootLayout.getPaddingLeft() - rootLayout.getPaddingRight();
            double margin = (double) (BayanApplication.getDimensionById(R.dimen.video_list_row_vertical_margin));
            // The same margin value pads all four sides of the preview holder, and the left, right
            // and bottom of the info section.
            double padding = margin;

            // Preview area keeps a 16:9 aspect ratio
            double imageViewHolderWidth = 1.0 * width;
            double imageViewHolderHeight = (9.0 / 16.0) * imageViewHolderWidth;
            ViewGroup.LayoutParams params = imageViewHolder.getLayoutParams();

            if (params != null)
            {
                params.height = (int) imageViewHolderHeight;
                params.width = (int) imageViewHolderWidth;
                imageViewHolder.setLayoutParams(params);
            }

            imageViewHolder.setPadding((int) padding, (int) padding, (int) padding, (int) padding);

            // The info section is placed below the preview holder; -1 equals RelativeLayout.TRUE.
            RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            infoParams.addRule(RelativeLayout.BELOW, R.id.frame_layout_video_image_holder);
            infoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            infoHolder.setLayoutParams(infoParams);
            infoHolder.setPadding((int) padding, 0, (int) padding, (int) padding);

            // A recycled view may still carry the state of a previous video, so every optional
            // control is reset here. The branches below then show only what this video's state
            // needs.
            durationTextView.setVisibility(View.VISIBLE);
            titleTextView.setVisibility(View.VISIBLE);
            authorTextView.setVisibility(View.VISIBLE);
            descriptionTextView.setVisibility(View.VISIBLE);
            buyButton.setVisibility(View.GONE);
            deleteImageView.setVisibility(View.GONE);

            downloadButton.setText(Strings.Download.DOWNLOAD.value());
            downloadButton.setVisibility(View.GONE);
            qualityButton.setVisibility(View.GONE);

            downloadingImageView.setVisibility(View.GONE);
            downloadingImageView.setClickable(false);

            sampleButton.setVisibility(View.GONE);
            sampleButton.setTextColor(BayanApplication.getColorById(R.color.white_alpha_p_70));
            sampleButton.setBackground(null);
            sampleButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, BayanApplication.getDimensionById(R.dimen.reciters_fragment_download_text_size));

            int progressIndicatorPaddingPixels = UiUtils.getDimensionPixels(R.dimen.books_library_prodress_indicator_padding);
            int videoId = (int) video.getId();

            downloadingImageView.setTag(videoId);

            // Entries are replaced on each bind, so they follow the view currently showing this
            // video.
            downloadIconViews.put(videoId, downloadingImageView);
            percentViews.put(videoId, downloadedPercentTextView);

            titleTextView.setTypeface(BayanQuranApplication.getTypeface(), Typeface.BOLD);
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.getAdjustedWidth(R.dimen.content_videos_list_window_width, R.dimen.books_library_book_text_size));

            downloadedPercentTextView.setVisibility(View.GONE);
            downloadedPercentTextView.setTextColor(BayanApplication.getColorById(R.color.white_alpha_p_70));
            downloadedSizeTextView.setVisibility(View.GONE);
            convertView.setBackgroundResource(R.drawable.row_background_white);
            downloadedTextView.setVisibility(View.GONE);

            previewImageView.setVisibility(View.VISIBLE);
            previewImageView.setClickable(true);

            ResourceLocator locator = ResourceLocator.getInstance();
            String previewImagePath = locator.getVideoImagePath(video);

            // With no preview file on disk, a solid color resource is shown; otherwise the file is
            // decoded again on every bind.
            if (!(new File(previewImagePath).exists()))
            {
                previewImageView.setImageResource(R.color.highlight_green);
            }
            else {
                previewImageView.setImageBitmap(BitmapUtils.decodeFileBitmap(previewImagePath));
            }

            // Examples: 3725 s gives "1:02:05", 125 s gives "2:05", 45 s gives "0:45", and 0 s
            // leaves the text empty.
            long totalSeconds = video.getDuration();
            int hours = (int) (totalSeconds / 3600);
            int minutes = (int) (totalSeconds % 3600 / 60);
            int seconds = (int) (totalSeconds % 60);
            String duration = "";

            if (hours > 0)
            {
                duration = String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds);
            }
            else if (minutes > 0)
            {
                duration = String.format(Locale.ENGLISH, "%d:%02d", minutes, seconds);
            }
            else if (seconds > 0)
            {
                duration = String.format(Locale.ENGLISH, "%d:%02d", 0, seconds);
            }

            durationTextView.setText(duration);
            titleTextView.setText(video.getTitle());
            descriptionTextView.setText(video.getDescription());

            // The author name is localized in the video's own language.
            Language preferredLanguage = video.getLanguage();

            String author = video.getAuthor().getLocalizedName(preferredLanguage);

            authorTextView.setText(author);

            progressBar.setVisibility(View.GONE);

            DownloadState state = VideoListAdapter.getState(videoId);

            playImageView.setVisibility(View.VISIBLE);

            if (activity.showPlayIcon)
            {
                playImageView.setImageDrawable(BitmapLoader.getExternalDrawable("vector_play_inverted"));
                playImageView.setAlpha(0.7f);
            }
            else {
                playImageView.setVisibility(View.GONE);
            }

            // Set only in the NORMAL branch, for an owned video already downloaded at its
            // preferred quality; it shows the Downloaded label further down.
            boolean isInstalledVideo = false;

            if (state == DownloadState.NORMAL)
            {
                VideoQuality preferredQuality = video.getPreferredQuality();

                descriptionTextView.setTextColor(ViewUtils.toColorInt(Color2.GRAY));
                authorTextView.setTextColor(BayanQuranApplication.getColorById(R.color.dark_green));

                Product videoProduct = video.getProduct();
                boolean userOwnsProduct = currentUser.hasProduct(videoProduct);
                boolean showQualityButton = true;

                // There are three cases. If the store is available and the video is neither owned
                // nor free, it gets a price button. If it is owned and downloaded at the preferred
                // quality, it counts as installed. In every other case, it gets a Download button
                // when the store is available, or a Sample button and no quality button when it is
                // not.
                if (activity.storeAvailable && !userOwnsProduct && !videoProduct.isFree())
                {
                    // Always formatted with English digits, for example 1.5 becomes "$1.50".
                    buyButton.setText(String.format(Locale.ENGLISH, "$%.2f", videoProduct.getPrice()));
                    // Replaced by the video id later in bindRow, so the listeners read the id.
                    buyButton.setTag(false);
                    buyButton.setVisibility(View.VISIBLE);
                    buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, BayanApplication.getDimensionById(R.dimen.reciters_fragment_download_text_size));
                    buyButton.setTypeface(BayanQuranApplication.getTypeface(), Typeface.NORMAL);

                    downloadButton.setTextColor(BayanApplication.getColorById(R.color.white_alpha_p_70));
                    downloadButton.setBackground(null);
                    previewImageView.setClickable(false);
                }
                else if (userOwnsProduct && video.isDownloaded(preferredQuality))
                {
                    if (userOwnsProduct && video.isDownloaded(preferredQuality))
                    {
                        isInstalledVideo = true;
                    }
                    else {
                        isInstalledVideo = false;
                    }
                }
                else {
                    // This case includes free videos not yet owned and owned videos not yet
                    // downloaded at the preferred quality.
                    if (activity.storeAvailable)
                    {
                        downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, BayanApplication.getDimensionById(R.dimen.reciters_fragment_download_text_size));
                        downloadButton.setVisibility(View.VISIBLE);
                        downloadButton.setClickable(true);
                        downloadButton.setTextColor(BayanApplication.getColorById(R.color.white_alpha_p_70));
                        downloadButton.setBackground(null);
                    }
                    else {
                        sampleButton.setVisibility(View.VISIBLE);
                        previewImageView.setClickable(false);
                        showQualityButton = false;
                    }
                }

                if (showQualityButton && !selectionMode)
                {
                    qualityButton.setVisibility(View.VISIBLE);
                    // The button is always shown, but it only switches quality when the video has
                    // more than one media quality; otherwise its listener is cleared.
                    boolean showQuality = ListUtils.size(video.getMediaQualities()) > 1;
                    qualityButton.setText(preferredQuality.mShortName);
                    qualityButton.setClickable(showQuality);

                    setQualityBackground(qualityButton, preferredQuality);

                    if (showQuality)
                    {
                        qualityButton.setOnClickListener(qualityClickListener);
                    }
                    else {
                        qualityButton.setOnClickListener(null);
                    }
                }
            }
            else if (state == DownloadState.WAITING)
            {
                // WAITING shows an empty label and the indeterminate spinner.
                downloadedPercentTextView.setVisibility(View.VISIBLE);
                downloadedPercentTextView.setTypeface(BayanQuranApplication.getTypeface());
                downloadedPercentTextView.setText("");
                downloadedPercentTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                progressBar.setVisibility(View.VISIBLE);
            }
            else if (state == DownloadState.DOWNLOADING)
            {
                downloadedPercentTextView.setVisibility(View.VISIBLE);

                // With no progress entry yet, only the percent label, still empty, is shown.
                if (downloadProgress.containsKey(videoId))
                {
                    downloadingImageView.setClickable(true);
                    downloadingImageView.setVisibility(View.VISIBLE);

                    double total = totalSizes.get(videoId);
                    double downloaded = downloadedSizes.get(videoId);
                    long percentage = downloadProgress.get(videoId);

                    ProgressIndicator indicator = null;

                    try
                    {
                        // Building the indicator can run out of memory. In that case it stays null
                        // and no ring is drawn, but the size text is still set.
                        indicator = new ProgressIndicator(downloadingImageView.getContext());
                    }
                    catch (OutOfMemoryError oom)
                    {
                        BitmapLoader.handleOutOfMemory();
                    }
                    catch (Exception e)
                    {
                        Logger.errorException(e);
                    }

                    if (indicator != null)
                    {
                        indicator.setFillColor(BayanQuranApplication.getColorById(R.color.white_alpha_p_90));
                    }

                    // Below 100 the row shows a circular ring and "downloaded/total MB"; at 100 or
                    // above it shows the processing text and the spinner.
                    if (percentage < 100)
                    {
                        if (indicator != null)
                        {
                            try
                            {
                                indicator.setNeedsStop(true);
                                // Percentage converted to degrees
                                indicator.setPercentage((int) (360 * percentage / 100));
                                downloadingImageView.setImageDrawable(indicator.getDrawable());
                            }
                            catch (OutOfMemoryError oom)
                            {
                                BitmapLoader.handleOutOfMemory();
                            }
                            catch (Exception e)
                            {
                                Logger.errorException(e);
                            }
                        }

                        downloadingImageView.setPadding(progressIndicatorPaddingPixels, progressIndicatorPaddingPixels, progressIndicatorPaddingPixels, progressIndicatorPaddingPixels);
                        downloadingImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                        // Example: total 120 and downloaded 54.2 give "54.2/120.0 MB".
                        String totalSizeString = String.format(Locale.ENGLISH, "%.1f", total);
                        String downloadedSizeString = String.format(Locale.ENGLISH, "%.1f", downloaded);

                        downloadedPercentTextView.setTypeface(null);
                        downloadedPercentTextView.setText(downloadedSizeString + "/" + totalSizeString + " MB");
                    }
                    else {
                        downloadedPercentTextView.setTypeface(BayanQuranApplication.getTypeface());

                        downloadedPercentTextView.setText(Strings.Download.PROCESSING.value());
                        downloadedPercentTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }

            titleTextView.setTextColor(Color.BLACK);
            // The author size, scaled to the list window width, is reused for the author,
            // description, duration and percent labels.
            int fontSize = UiUtils.getAdjustedWidth(R.dimen.content_videos_list_window_width, R.dimen.books_library_auther_text_size);
            authorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) fontSize);
            authorTextView.setTypeface(BayanQuranApplication.getTypeface(), Typeface.NORMAL);

            descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) fontSize);
            descriptionTextView.setTypeface(BayanQuranApplication.getTypeface(), Typeface.NORMAL);

            durationTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) fontSize);
            durationTextView.setTypeface(BayanQuranApplication.getTypeface(), Typeface.NORMAL);

            downloadedPercentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) fontSize);
            // This runs after the state branches, so the percent label always ends up in the
            // default bold typeface.
            downloadedPercentTextView.setTypeface(null, Typeface.BOLD);

            // Runs last so that the Downloaded label hides the progress widgets, whether the state
            // came from the map or the NORMAL branch found the video installed.
            if (state == DownloadState.INSTALLED || isInstalledVideo)
            {
                downloadedTextView.setVisibility(View.VISIBLE);
                downloadedTextView.setTypeface(BayanQuranApplication.getTypeface(), Typeface.NORMAL);
                downloadedTextView.setText(Strings.Download.DOWNLOADED.value());
                downloadedTextView.setTextColor(BayanApplication.getColorById(R.color.white_alpha_p_70));
                downloadedTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BayanApplication.getDimensionById(R.dimen.reciters_fragment_download_text_size));
                progressBar.setVisibility(View.GONE);
                downloadedPercentTextView.setVisibility(View.GONE);
                downloadingImageView.setVisibility(View.GONE);
                downloadingImageView.setClickable(false);
            }

            convertView.setMinimumHeight(UiUtils.getDimensionPixels(R.dimen.video_list_min_row_height_normal_mode));

            // The listeners find the video from these tags, so every clickable view gets the id on
            // every bind.
            downloadingImageView.setTag(videoId);
            downloadButton.setTag(videoId);
            qualityButton.setTag(videoId);
            sampleButton.setTag(videoId);
            previewImageView.setTag(videoId);
            buyButton.setTag(videoId);
            downloadButton.setOnClickListener(productClickListener);
            buyButton.setOnClickListener(productClickListener);
            sampleButton.setOnClickListener(playClickListener);
            previewImageView.setOnClickListener(playClickListener);

            // Selection mode hides every action. Owned videos with a downloaded size, in state
            // NORMAL or INSTALLED, show their size and a delete icon instead.
            if (selectionMode)
            {
                previewImageView.setClickable(false);
                progressBar.setVisibility(View.GONE);
                downloadingImageView.setVisibility(View.GONE);
                sampleButton.setVisibility(View.GONE);
                downloadButton.setVisibility(View.GONE);
                buyButton.setVisibility(View.GONE);
                downloadedTextView.setVisibility(View.GONE);
                playImageView.setVisibility(View.GONE);

                // Size in MB rounded to two decimals
                double size = (double) Math.round((double) video.getDownloadedSize() / (double) (1024 * 1024) * 100) / 100;

                if (size > 0 && (state == DownloadState.NORMAL || state == DownloadState.INSTALLED))
                {
                    if (user.hasProduct(video.getProduct()))
                    {
                        downloadedSizeTextView.setVisibility(View.VISIBLE);
                        downloadedSizeTextView.setText(size + " MB");
                        downloadedSizeTextView.setTextColor(BayanApplication.getColorById(R.color.maroon));
                        fontSize = UiUtils.getAdjustedWidth(R.dimen.content_videos_list_window_width, R.dimen.books_library_auther_text_size);
                        downloadedSizeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (fontSize));
                        downloadedSizeTextView.setTypeface(null, Typeface.BOLD);

                        deleteImageView.setVisibility(View.VISIBLE);
                        deleteImageView.setScaleType(ImageView.ScaleType.CENTER);
                        BitmapLoader.setImage(deleteImageView, "vector_delete");
                        BitmapLoader.tintImage(deleteImageView, BayanApplication.getColorById(R.color.maroon));
                        deleteImageView.setTag(videoId);
                    }
                }
                else {
                    downloadedPercentTextView.setVisibility(View.GONE);
                    // INVISIBLE rather than GONE, so the delete icon still takes up its space in
                    // the layout.
                    deleteImageView.setVisibility(View.INVISIBLE);
                }
            }

            if (position == selectedPosition)
            {
                // Replaces the white background set earlier.
                convertView.setBackgroundResource(R.drawable.list_item_selected);
            }

            // Only video rows are cached; header rows have no video id.
            rowViewCache.put(videoId, convertView);
        }

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Inflates only when there is no recycled view, using the adapter's inflater.
        if (convertView == null)
        {
            // Header and video rows share one layout, so any recycled view can be rebound; bindRow
            // switches the relevant parts on and off.
            convertView = inflater.inflate(R.layout.row_video_list, null);
        }

        return bindRow(convertView, position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        // The drop-down list uses the same row views.
        return getView(position, convertView, parent);
    }
}
