/*
 * Binds each recitation to a row_reciter_list row that shows its name, a sample play button, a
 * download or progress area and a quality toggle; in edit mode the row shows its size and a delete
 * icon instead. Download state sits in static maps keyed by recitation id: status, total size,
 * downloaded size and percentage. The static setters write these maps and bindView reads them, so
 * the state outlasts any one adapter. getView and refreshItem both hand their row to bindView,
 * which records it in viewCache by id so refreshItem can rebind a visible row in place. Sample
 * playback goes through the static currentSample, which stop pauses when audio focus changes.
 */
package com.teldatec.controllers.adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldatec.controllers.activities.RecitationListActivity;
import com.teldatec.core.app.BayanQuranApplication;
import com.teldatec.core.images.BitmapLoader;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.core.ui.ViewStyles;
import com.teldatec.exceptions.QuranException;
import com.teldatec.quran.R;
import com.teldatec.ui.dialogs.AlertDialogs;
import com.teldatec.views.ProgressIndicator;

import io.bayan.android.app.BayanApplication;
import io.bayan.android.util.view.ViewUtils;
import io.bayan.common.graphics.Color2;
import io.bayan.common.range.LongRange;
import io.bayan.common.service.player.PlaybackState;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.common.util.Logger;
import io.bayan.common.util.MapUtils;
import io.bayan.common.util.MathUtils;
import io.bayan.common.util.Units;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.VideoQuality;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.analytics.ActionKey;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.service.analytics.ItemCategory;
import io.bayan.quran.service.mediaplayer.Recitation;
import io.bayan.quran.service.mediaplayer.RecitationPlayer;
import io.bayan.quran.service.mediaplayer.player.AudioPlayer;
import io.bayan.quran.user.UserSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class RecitationAdapter extends ArrayAdapter<Recitation>
        implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnPreparedListener {

    /**
     * Static so isEditing can be read without the adapter; when true, bindView hides the play and
     * download controls and shows size and delete instead.
     */
    public static boolean editing;
    /**
     * Download state per recitation id; ids not in the map read as NORMAL through getStatus.
     */
    private static Map<Integer, DownloadStatus> statuses = new TreeMap<>();
    /**
     * Size values are printed straight into the row with an " MB" suffix, formatted to one
     * decimal.
     */
    private static Map<Integer, Double> totalSizes = new TreeMap<>();
    private static Map<Integer, Double> downloadedSizes = new TreeMap<>();
    /**
     * Download percentage per id; bindView treats 100 or more as processing and draws smaller
     * values as an arc.
     */
    private static Map<Integer, Long> progresses = new TreeMap<>();
    /**
     * Last view bound for each recitation id. Rows are recycled, so an entry may now show another
     * recitation, and refreshItem checks this through the view id.
     */
    private Map<Integer, View> viewCache = new TreeMap<>();

    /**
     * Shared by every adapter instance; each new sample replaces the reference after the old one
     * is paused, so only the newest can be playing.
     */
    private static io.bayan.common.service.player.MediaPlayer currentSample;

    private MediaPlayer mediaPlayer;

    //play and pause of samples
    private final View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(final View sampleImage) {

            // Read before anything is paused, so it reflects whether a sample was audible at the
            // tap; it picks the analytics action and decides below whether this tap is a stop.
            boolean isPlaying = currentSample != null &&
                    (currentSample.state == PlaybackState.PLAYING ||
                            currentSample.state == PlaybackState.BUFFERING);

            if (isPlaying) {
                AnalyticsLogger.logTapItem(ActionKey.STOP_SAMPLE, AnalyticsListSource.RECITATION_LIST);
            } else {
                AnalyticsLogger.logTapItem(ActionKey.PLAY_SAMPLE, AnalyticsListSource.RECITATION_LIST);
            }

            // Without a connection nothing more happens; the tap has already been logged.
            if (AlertDialogs.checkInternetConnection(activity)) {
                // The play icon's tag is the row position, set in bindView, and indexes the
                // recitations list.
                final int position = (int) sampleImage.getTag();
                final Recitation recitation = recitations.get(position);

                // The main recitation player is paused so the sample does not overlap it.
                RecitationPlayer.getInstance().pause();

                if (currentSample != null) {
                    currentSample.pause();

                    // Tapping the row that is playing acts as a stop: its icon reverts to play and
                    // no new sample starts. A tap on any other row falls through and replaces the
                    // sample.
                    if (position == playingPosition && isPlaying) {
                        BitmapLoader.setImage(((ImageView) sampleImage), "vector_play_circled");
                        BitmapLoader.tintImage(((ImageView) sampleImage), (BayanApplication.getColorById(R.color.colorPrimary)));
                        AnalyticsLogger.logPauseTrack(AnalyticsListSource.RECITATION_LIST);
                        return;
                    }
                }

                // The previously playing row gets its play icon back before the tapped row becomes
                // the tracked one.
                if (playingImage != null) {
                    BitmapLoader.setImage(playingImage, "vector_play_circled");
                    BitmapLoader.tintImage(playingImage, (BayanApplication.getColorById(R.color.colorPrimary)));
                }
                playingPosition = position;
                playingImage = (ImageView) sampleImage;

                Surah verse = Surah.getFatiha();

                verse.getFirstVerse();
                // The sample always covers Al-Fatiha from verse 1 through its last verse, for
                // example 1..7 when the verse count is 7.
                LongRange longRange = new LongRange(1, (int) verse.getVerseCount());
                AudioPlayer audioPlayer = new AudioPlayer(recitation, verse, longRange);
                currentSample = new io.bayan.common.service.player.MediaPlayer(audioPlayer);
                // errorShown belongs to this listener, and each sample gets a new listener, so at
                // most one error dialog appears per sample.
                currentSample.addListener(new io.bayan.common.service.player.MediaPlayer.NoopListener() {
                    public boolean errorShown;

                    @Override
                    public final void onError(final Exception e) {
                        if (e instanceof QuranException) {
                            if (!errorShown) {
                                errorShown = true;
                                ViewStyles.showDialog(BayanApplication.getInstance().getCurrentActivity(), Strings.Player.PLAYING_ERROR_TITLE.value(), Strings.Player.PLAYING_ERROR_MESSAGE.value());
                            }
                        }
                    }

                    @Override
                    public void onStateChanged(final io.bayan.common.service.player.MediaPlayer mediaPlayer, final PlaybackState state) {
                        // Stopped, paused and finished all restore the play icon; the view work is
                        // posted to the UI thread through TaskScheduler.runOnUi.
                        if (state == PlaybackState.STOPPED || state == PlaybackState.PAUSED || state == PlaybackState.FINSHED) {

                            TaskScheduler.runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    BitmapLoader.setImage((ImageView) sampleImage, "vector_play_circled");
                                    BitmapLoader.tintImage(playingImage, (BayanApplication.getColorById(R.color.colorPrimary)));
                                    notifyDataSetChanged();
                                }
                            });


                        }

                        super.onStateChanged(mediaPlayer, state);
                    }
                });
                // Playback starts before the icon changes. notifyDataSetChanged then rebinds the
                // rows, and bindView marks playingPosition with the stop icon while the sample is
                // playing or buffering.
                currentSample.play();

                AnalyticsLogger.logPlayTrack(String.valueOf(recitation.getId()), ItemCategory.RECITATION_SAMPLE, recitation, null,
                        null, null, AnalyticsListSource.RECITATION_LIST);

                BitmapLoader.setImage(((ImageView) sampleImage), "audio_stop_preview");
                notifyDataSetChanged();
            }
        }
    };
    private final List<Recitation> recitations;
    /**
     * Package-visible because DeleteClickListener uses it to host its progress dialog.
     */
    final RecitationListActivity activity;

    /**
     * Starts at 0, but bindView shows the stop icon only while currentSample is playing or
     * buffering, so no row is marked before the first sample.
     */
    private int playingPosition;
    private ImageView playingImage;

    /**
     * Scratch value for the most recently computed pixel text size; bindView overwrites it before
     * sizing each text view.
     */
    private int textSize;
    /**
     * -1 means no row is highlighted; setSelectedPosition changes it and rebinds the rows.
     */
    private int selectedPosition = -1;

    private View.OnClickListener qualityClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(final View baseView) {
            AnalyticsLogger.logTapItem(ActionKey.QUALITY, AnalyticsListSource.RECITATION_LIST);
            // The quality button's tag is the recitation id, not the row position, so the
            // recitation is looked up by id.
            final Recitation recitation = Recitation.findRecitation((int) baseView.getTag());
            final Button button = (Button) baseView;

            // The new quality is derived by toggling the recitation's currently selected quality.
            VideoQuality quality = recitation.getSelectedQuality().toggle();

            UserSettings userSettings = UserSettings.getInstance();
            Map<Long, VideoQuality> qualities = userSettings.getRecitationQualities();

            // Settings are written only when the stored choice is missing or different. The whole
            // map is then re-serialized with string keys and values; for example, key 42L becomes
            // "42".
            if (!qualities.containsKey(recitation.getId()) || qualities.get(recitation.getId()) != quality) {
                qualities.put(recitation.getId(), quality);

                Map<String, String> map = new HashMap<>();

                if(!MapUtils.isEmpty(qualities)) {
                    for(Map.Entry<Long, VideoQuality> entry : qualities.entrySet()) {
                        map.put(entry.getKey().toString(), entry.getValue().toString());
                    }
                }

                // The string map is persisted under "recitationQualities", replacing the previous
                // entry.
                userSettings.setMap("recitationQualities", map);
            }

            button.setText(quality.mShortName);
            // High definition styles the button as SELECTED, and any other quality as ENABLED; see
            // qualityState.
            ViewStyles.styleButton(button, qualityState(quality));

            AnalyticsListSource source = AnalyticsListSource.RECITATION_LIST;
            // The new quality is logged together with the other of the two qualities as its
            // counterpart.
            AnalyticsLogger.logOptionChange("MediaQuality", quality,
                    quality == VideoQuality.HIGH_DEFINITION ? VideoQuality.STANDARD_DEFINITION : VideoQuality.HIGH_DEFINITION, source);
        }
    };

    public RecitationAdapter(final RecitationListActivity activity, final List<Recitation> recitations) {
        // ArrayAdapter is given the same list that is kept in recitations, so getCount and getItem
        // agree with the positions used in bindView.
        super(activity, R.layout.row_reciter_list, recitations);

        this.activity = activity;
        this.recitations = recitations;
        // Each new adapter resets the shared static flag, so a fresh list always starts outside
        // edit mode.
        editing = false;
    }

    public static DownloadStatus getStatus(final int recitationId) {
        // Ids that were never set read as NORMAL.
        return !statuses.containsKey(recitationId) ? DownloadStatus.NORMAL : statuses.get(recitationId);
    }

    public static void setStatus(final int recitationId, final DownloadStatus downloadStatus) {
        statuses.put(recitationId, downloadStatus);
    }

    public static void setTotalSize(final int id, final double totalSize) {
        totalSizes.put(id, totalSize);
    }

    //progress of download; -1 clears the stored progress and sizes
    public static void setProgress(final int recitationId, final long progress) {
        // Clearing the progress entry is enough to leave the DOWNLOADING branch in bindView,
        // because that branch also requires progresses to contain the id, whatever the status
        // says.
        if (progress == -1) {
            progresses.remove(recitationId);
            totalSizes.remove(recitationId);
            downloadedSizes.remove(recitationId);
        } else {
            progresses.put(recitationId, progress);
        }
    }

    public static void setDownloadedSize(final int id, final double downloadedSize) {
        downloadedSizes.put(id, downloadedSize);
    }

    public static long getProgress(final int id) {
        // Returns 0 for ids with no recorded progress.
        return progresses.containsKey(id) ? progresses.get(id) : 0;
    }

    @Override
    public final long getItemId(final int position) {
        // Row ids are recitation ids, which also serve as tags and view ids in bindView.
        return recitations.get(position).getId();
    }

    public final void setSelectedPosition(final int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @SuppressLint("InflateParams")
    public final synchronized void refreshItem(final int recitationId) {
        View view = null;

        if (viewCache.containsKey(recitationId)) {
            view = viewCache.get(recitationId);

            // A recycled row may now show another recitation; leave it to that recitation.
            if (view != null && view.getId() != recitationId) {
                view = null;
            }
        }

        // When no cached row still shows this recitation, a detached view is inflated and bound;
        // bindView then stores it in viewCache in place of the stale entry.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.row_reciter_list, null);
        }

        // Stays 0 if the id is not in the list, in which case the first recitation's data is
        // bound.
        int position = 0;

        for (int i = 0; i < recitations.size(); ++i) {
            if (recitations.get(i).getId() == recitationId) {
                position = i;
                break;
            }
        }

        // bindView sets the view id to the recitation id, which is what the check above compares
        // on the next refresh.
        bindView(view, position);
    }

    @SuppressLint("InflateParams")
    @Override
    public final synchronized View getView(final int position, final View convertView, final ViewGroup parent) {
        // A recycled convertView is reused, so bindView must reset every part of the row it
        // touches.
        View view = convertView;

        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.row_reciter_list, null);
        }

        return bindView(view, position);
    }

    public static boolean isEditing() {
        return editing;
    }

    public final void stop() {

        // Pauses the shared sample and releases the platform player; after release the field is
        // null, so a repeated call skips that part.
        if (currentSample != null) {
            currentSample.pause();
        }

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    //stop of samples onFocusChanged
    @Override
    public final void onAudioFocusChange(final int focusChange) {
        // Every focus change, gain included, stops sample playback; the switch below only logs.
        stop();

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_GAIN:
                Logger.debug("Loss");
                break;
        }
    }

    @Override
    public final void onPrepared(final MediaPlayer mp) {
        // Starts the mediaPlayer field rather than the mp argument.
        mediaPlayer.start();
    }

    private synchronized View bindView(final View view, final int position) {
        // The id comes from the list entry, but the Recitation used for sizes and qualities is
        // looked up again by findRecitation.
        final int id = (int) recitations.get(position).getId();
        final Recitation recitation = Recitation.findRecitation(id);

        // The selected row uses the primary slot; other rows alternate by parity, so position 2
        // gets tertiary and position 3 gets quaternary. Downloaded rows are overridden further
        // down.
        ViewStyles.setBackgroundForSlot(view, position == selectedPosition ? ViewStyles.ColorSlot.primarySlot :
                MathUtils.isEven(position) ? ViewStyles.ColorSlot.tertiarySlot : ViewStyles.ColorSlot.quaternarySlot);

        Logger.debug("recitation Id = " + id);
        // The view id marks which recitation this view currently shows; refreshItem relies on it.
        view.setId(id);


        final ImageView playImage = (ImageView) view.findViewById(R.id.imageViewPlay);
        final TextView reciterName = (TextView) view.findViewById(R.id.textViewReciterName);
        final TextView textSize = (TextView) view.findViewById(R.id.textViewSize);
        final ImageView deleteImage = (ImageView) view.findViewById(R.id.imageViewDelete);
        final ImageView progressImage = (ImageView) view.findViewById(R.id.imageViewDownloading);
        final Button downloadButton = (Button) view.findViewById(R.id.button_download);
        final Button qualityButton = (Button) view.findViewById(R.id.button_quality);

        // Text and icon are reset here because recycled rows keep whatever the previous bind set.
        downloadButton.setText(Strings.Download.DOWNLOAD.value());

        BitmapLoader.setImage(playImage, "vector_play_circled");

        // The stop icon appears only on playingPosition, and only while the sample is playing or
        // buffering.
        if (currentSample != null) {
            boolean isPlaying = currentSample.state == PlaybackState.PLAYING ||
                    currentSample.state == PlaybackState.BUFFERING;

            if (position == playingPosition && isPlaying) {
                BitmapLoader.setImage(playImage, "vector_stop_circled");
            }
        }

        BitmapLoader.tintImage(playImage, (BayanApplication.getColorById(R.color.colorPrimary)));

        BitmapLoader.setImage(deleteImage, "vector_delete");
        BitmapLoader.tintImage(deleteImage, BayanApplication.getColorById(R.color.maroon));

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        final DownloadStatus status = getStatus(id);

        // Button text size is scaled from the dimension resources on every bind.
        this.textSize = UiUtils.getAdjustedWidth(R.dimen.recitation_list_window_width, R.dimen.reciters_fragment_download_text_size);
        downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        qualityButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);

        progressImage.setClickable(true);
        downloadButton.setClickable(true);
        progressImage.setPadding(0, 0, 0, 0);
        // The delete icon uses a touch listener tagged with the recitation id, while the play icon
        // is tagged with the row position.
        deleteImage.setOnTouchListener(deleteTouchListener);
        deleteImage.setTag(id);
        playImage.setOnClickListener(playClickListener);
        playImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        playImage.setTag(position);

        reciterName.setText(recitations.get(position).getLocalizedName());
        if (position == selectedPosition) {
            final int pineGreen = ViewUtils.toColorInt(Color2.PINE_GREEN);
            reciterName.setTextColor(pineGreen);
            textSize.setTextColor(pineGreen);
        } else {
            textSize.setTextColor(Color.GRAY);
            reciterName.setTextColor(Color.BLACK);
        }

        this.textSize = UiUtils.getAdjustedWidth(R.dimen.recitation_list_window_width, R.dimen.reciters_fragment_reciter_name_text_size);
        reciterName.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        reciterName.setTypeface(UiUtils.getCustomFont(), Typeface.BOLD);

        // Three scaled units of end padding, also reused by edit mode.
        final int padding = (int) Units.scale(3);
        reciterName.setPadding(0, 0, padding, 0);

        //centered vertically, right alignment
        textSize.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

        // Edit mode hides playback and download controls, then shows size and delete only for
        // recitations with data and no download in progress.
        if (editing) {
            progressBar.setVisibility(View.GONE);
            playImage.setVisibility(View.GONE);
            progressImage.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            reciterName.setPadding(UiUtils.getDimensionPixels(R.dimen.reciters_fragment_reciter_name_edit_mode_padding), 0, padding, 0);
            // getTotalSize is divided by 1024*1024 and rounded to two decimals; for example,
            // 3,000,000 gives 2.861, then 286 hundredths, then 2.86.
            final double recitationFileSize = recitation.getTotalSize() / (1024.0 * 1024);
            final double displaySize = (double) Math.round(recitationFileSize * 100) / 100;

            // A zero size or any non-NORMAL status hides both the size text and the delete icon.
            if (displaySize > 0 && status == DownloadStatus.NORMAL) {
                textSize.setText(displaySize + " MB");
                textSize.setTextColor(BayanApplication.getColorById(R.color.maroon));
                this.textSize = UiUtils.getAdjustedWidth(R.dimen.recitation_list_window_width, R.dimen.reciters_fragment_downloaded_text_size);

                textSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
                textSize.setTypeface(null, Typeface.BOLD);

                textSize.setVisibility(View.VISIBLE);
                deleteImage.setVisibility(View.VISIBLE);
                deleteImage.setScaleType(ImageView.ScaleType.CENTER);
            } else {
                textSize.setVisibility(View.INVISIBLE);
                deleteImage.setVisibility(View.INVISIBLE);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            progressImage.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            final int indicatorPadding = UiUtils.getDimensionPixels(R.dimen.reciters_fragment_prodress_indicator_padding);

            textSize.setVisibility(View.GONE);
            deleteImage.setVisibility(View.GONE);
            playImage.setVisibility(View.VISIBLE);

            // PROCESSING, and DOWNLOADING without a progress entry, match no branch and keep the
            // defaults set just above.
            if (status == DownloadStatus.NORMAL) {
                ViewStyles.styleButton(downloadButton, ViewStyles.ButtonState.ENABLED);
            } else if (status == DownloadStatus.WAITING) {
                // WAITING replaces the download button with the indeterminate progress bar and
                // leaves the size text empty.
                textSize.setVisibility(View.VISIBLE);
                textSize.setText("");
                this.textSize = UiUtils.getAdjustedWidth(R.dimen.recitation_list_window_width, R.dimen.reciters_fragment_downloaded_text_size);
                textSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
                textSize.setTypeface(UiUtils.getCustomFont(), Typeface.BOLD);
                textSize.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

                progressImage.setClickable(false);
                progressImage.setVisibility(View.GONE);

                downloadButton.setClickable(false);
                downloadButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            } else if (status == DownloadStatus.DOWNLOADING && progresses.containsKey(id)) {
                final double totalSize = totalSizes.get(id);
                final double downloadedSize = downloadedSizes.get(id);
                final long downloadProgress = progresses.get(id);

                textSize.setVisibility(View.VISIBLE);
                this.textSize = UiUtils.getAdjustedWidth(R.dimen.recitation_list_window_width, R.dimen.reciters_fragment_downloaded_text_size);

                textSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
                textSize.setTypeface(null, Typeface.BOLD);

                ProgressIndicator progressIndicator = new ProgressIndicator(progressImage.getContext());
                progressIndicator.setFillColor(BayanQuranApplication.getInstance().getResources().getColor(R.color.dark_green));

                downloadButton.setClickable(false);
                downloadButton.setVisibility(View.GONE);

                if (downloadProgress < 100) {
                    progressIndicator.setNeedsStop(true);
                    // The percentage is mapped to degrees of the arc; for example, 45 becomes
                    // 45*360/100 = 162.
                    progressIndicator.setPercentage((int) (downloadProgress * 360 / 100));
                    progressImage.setImageDrawable(progressIndicator.getDrawable());

                    progressImage.setPadding(indicatorPadding, indicatorPadding, indicatorPadding, indicatorPadding);
                    progressImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    progressImage.setClickable(true);
                    progressImage.setVisibility(View.VISIBLE);
                    // Locale.ENGLISH keeps the decimal point, giving text such as "12.3/40.0 MB".
                    final String totalSizeString = String.format(Locale.ENGLISH, "%.1f", totalSize);
                    textSize.setText(String.format(Locale.ENGLISH, "%.1f", downloadedSize) + "/" + totalSizeString + " MB");
                } else {
                    // At 100 or more, the arc gives way to the processing text and the
                    // indeterminate bar.
                    textSize.setText(Strings.Download.PROCESSING.value());
                    textSize.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    progressImage.setClickable(false);
                    progressImage.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }

        // A downloaded recitation greys its name and uses the secondary background, overriding the
        // slot chosen above.
        boolean downloaded = activity.isDownloaded(recitation);

        if (downloaded) {
            reciterName.setTextColor(ViewStyles.resolveColor(ViewStyles.ButtonState.DISALBED, ViewStyles.ButtonPart.textPart));
            ViewStyles.setBackgroundForSlot(view, ViewStyles.ColorSlot.secondarySlot);
        }

        qualityButton.setVisibility(View.GONE);
        // The quality button appears only for recitations with several qualities, outside edit
        // mode, with no download state, and when downloaded or when the activity shows the switch.
        if (recitation.hasMultipleQualities() && status == DownloadStatus.NORMAL && !editing &&
                (downloaded || activity.showQualitySwitch)) {

            qualityButton.setVisibility(View.VISIBLE);

            // Downloaded rows show their quality on a disabled button; only rows that are not
            // downloaded can toggle, and only when the activity's switch is on.
            boolean enable = false;

            if (!downloaded) {
                enable = activity.showQualitySwitch;
            }

            ViewStyles.ButtonState state = enable ? ViewStyles.ButtonState.ENABLED : ViewStyles.ButtonState.DISALBED;

            if (enable) {
                state = qualityState(recitation.getSelectedQuality());
            }

            ViewStyles.styleButton(qualityButton, state);
            qualityButton.setText(recitation.getSelectedQuality().mShortName);
            qualityButton.setClickable(state.isClickable());

            // The listener is cleared when the button cannot be clicked, because a recycled row
            // may still carry one from an earlier bind.
            if (state.isClickable() && recitation.hasMultipleQualities()) {
                qualityButton.setOnClickListener(qualityClickListener);
            } else {
                qualityButton.setOnClickListener(null);
            }
        }

        // Rows that are not downloaded hide the download button when the activity turns it off;
        // downloaded rows keep a disabled button.
        if (!activity.showDownloadButton && !downloaded) {
            downloadButton.setVisibility(View.GONE);

        } else if (downloaded) {
            ViewStyles.styleButton(downloadButton, ViewStyles.ButtonState.DISALBED);
        }

        // All three controls are tagged with the recitation id, which the click handlers and
        // DeleteClickListener look up by.
        progressImage.setTag(id);
        downloadButton.setTag(id);
        qualityButton.setTag(id);

        view.invalidate();

        // Recorded so refreshItem can rebind this view in place later.
        viewCache.put(id, view);

        return view;
    }

    /**
     * Maps a quality to its button style: HIGH_DEFINITION gives SELECTED, and any other quality
     * gives ENABLED.
     */
    private static ViewStyles.ButtonState qualityState(final VideoQuality quality) {
        ViewStyles.ButtonState retValue = ViewStyles.ButtonState.ENABLED;
        switch (quality) {
            case HIGH_DEFINITION:
                retValue = ViewStyles.ButtonState.SELECTED;
                break;
            default:
                break;
        }

        return retValue;
    }

    private final View.OnTouchListener deleteTouchListener = new View.OnTouchListener() {
        @Override
        public final boolean onTouch(final View view, final MotionEvent motionEvent) {
            // The tag is the recitation id set in bindView; it is read for every touch event, not
            // only the up event.
            final int recitationId = (Integer) view.getTag();
            // Only ACTION_UP opens the confirmation, so one tap creates one dialog.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                AnalyticsLogger.logTapItem(ActionKey.DELETE, AnalyticsListSource.RECITATION_LIST);
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                final SpannableString title = UiUtils.withCustomFont(Strings.Recitation.DELETE_FILES_TITLE.value());
                final SpannableString message = UiUtils.withCustomFont(Strings.Recitation.DELETE_FILES_MESSAGE.value());
                final SpannableString deleteText = UiUtils.withCustomFont(Strings.Common.DELETE.value());

                builder.setTitle(title);
                // The dialog cannot be dismissed by back press; Delete hands the id to
                // DeleteClickListener and Cancel simply closes it.
                builder.setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(deleteText, new DeleteClickListener(RecitationAdapter.this, recitationId))
                        .setNegativeButton(UiUtils.withCustomFont(Strings.Common.CANCEL.value()), new CancelClickListener(RecitationAdapter.this));
                final AlertDialog alertDialog = builder.create();

                alertDialog.show();
            }

            //return true to tell that we are waiting for up event
            return true;
        }
    };

    /**
     * Stored per recitation id in statuses; PROCESSING has no dedicated branch in bindView.
     */
    public enum DownloadStatus {
        NORMAL, WAITING, DOWNLOADING, PROCESSING
    }

}
