/*
 * Tablet audio-player panel that drives the shared RecitationPlayer singleton in one of two modes:
 * whole-verse recitation or phonics drills over syllables, single words, word pairs and verses.
 * Taps on play, next, previous, repeat, check and play-count controls log analytics and write
 * their values to UserSettings. They then push the choices into the active playlist, so playback
 * follows the panel. Playback events from the player come back through PlaybackEventListener,
 * which highlights Quran text, moves the range bar and refreshes the verse notification on the UI
 * thread. swapPlayerMode carries the surah and verse range over when the panel's mode and the
 * player's type differ. updatePhonicsPanel covers phonics with a notice panel when the surah is
 * not accessible.
 */
package com.teldatec.views;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teldatec.core.images.BitmapLoader;
import com.teldatec.core.audio.PhonicsSettingsListener;
import com.teldatec.core.notifications.NotificationHelper;
import com.teldatec.core.app.BayanQuranApplication;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.core.ui.ViewStyles;
import com.teldatec.exceptions.QuranException;
import com.teldatec.modes.WordScope;
import com.teldatec.quran.R;

import io.bayan.android.app.BayanApplication;
import io.bayan.android.util.DimenUtils;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Size;
import io.bayan.common.range.LongRange;
import io.bayan.common.service.player.MediaPlayer;
import io.bayan.common.service.player.PlaybackState;
import io.bayan.common.service.player.track.Track;
import io.bayan.common.service.player.track.TrackMarker;
import io.bayan.common.util.Logger;
import io.bayan.common.callback.ValueCallback;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.entity.ProductFeature;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.Syllable;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.Word;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.analytics.ActionKey;
import io.bayan.quran.service.analytics.AnalyticsEvent;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.service.analytics.AnalyticsParam;
import io.bayan.quran.service.analytics.GestureType;
import io.bayan.quran.service.analytics.ItemCategory;
import io.bayan.quran.service.mediaplayer.Recitation;
import io.bayan.quran.service.mediaplayer.RecitationPlayer;
import io.bayan.quran.service.mediaplayer.player.AudioPlayer;
import io.bayan.quran.service.mediaplayer.player.PhonicsPlayer;
import io.bayan.quran.service.mediaplayer.target.RecitationSegment;
import io.bayan.quran.service.mediaplayer.target.SegmentTarget;
import io.bayan.quran.service.mediaplayer.target.SyllableTarget;
import io.bayan.quran.service.mediaplayer.target.TwoWordsTarget;
import io.bayan.quran.service.mediaplayer.target.VerseTarget;
import io.bayan.quran.service.mediaplayer.target.WordRef;
import io.bayan.quran.service.mediaplayer.target.WordTarget;
import io.bayan.quran.popover.PopoverLauncher;
import io.bayan.quran.user.AccessLimits;
import io.bayan.quran.user.UserSettings;
import io.bayan.quran.view.Measurable;
import io.bayan.quran.view.NoticeView;
import io.bayan.quran.view.PlayerView;
import io.bayan.quran.view.PlayerView.PlayerMode;
import io.bayan.quran.view.color.ColorPalette;
import io.bayan.quran.view.navigation.QuranNavigator;
import io.bayan.quran.view.navigation.QuranViewFactory;
import io.bayan.quran.view.content.QuranContentView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayerTabletView extends SlidingView implements AudioPlayerControls
{
    /**
     * Phonics settings callback, settable from outside; the default AutoPlayListener only copies
     * its stop flag onto the player's stopOnSilence.
     */
    private PhonicsSettingsListener phonicsSettingsListener = new AutoPlayListener();
        // indicates if view is laid out or not
        protected boolean laidOut;
    /**
     * When false, onInterceptTouchEvent swallows every touch, so none of the child controls react.
     */
    protected boolean viewEnabled;

    /**
     * Mode this panel shows, set by switchToAudio or switchToPhonics; swapPlayerMode compares it
     * with the player's own type to decide whether to convert the playlist.
     */
    protected int playerMode = PlayerMode.AUDIO_PLAYER;
    private int defaultDuration = 1000 * 78;
    /**
     * Per-verse repeat count. Only the verse-repeat button's click handler changes it. It starts
     * at 1 and is handed to the player by play() and by swapPlayerMode.
     */
    int verseRepeatTimes = 1;
    /**
     * Range repeat count. Only the range-repeat button's click handler changes it. It starts at 1
     * and is passed through seekTo by play() and swapPlayerMode.
     */
    int rangeRepeatTimes = 1;
    /**
     * Schedules the return from a temporary status message to the surah name; showTemporaryState
     * replaces it on every call.
     */
    private Timer noticeTimer = new Timer();
    /**
     * Verse of the most recent track change, written on the UI thread by onTrackChanged.
     */
    protected Verse lastVerse;

    private SeekBar.OnSeekBarChangeListener volumeChangeListener = new VolumeChangeListener();
    private OnSlidingListener slidingListener = new SlidingListener();
    private MediaPlayer.MediaPlayerListener playbackListener = new PlaybackEventListener();
    private RangeSeekBar.RangeChangeListener rangeSeekListener = new VerseRangeListener();
    private OnClickListener phonicsSettingsClickListener = new OptionsClickListener();

    /**
     * Receiver for size changes, set through setViewSizeWillChangeEventListener and called by
     * notifyViewSizeChanged when not null.
     */
    protected Measurable viewSizeListener;

    protected OnClickListener checkClickListener = new CheckClickListener();
    protected OnClickListener playTimesClickListener = new PlayTimesSaveListener();

    private CheckedImageView.CheckChangeListener checkChangeListener = new CheckChangeListener();
    private PlayTimesListener playTimesChangeListener = new PlayTimesListener();

    /**
     * Keeps the playback error dialog to one showing until a play path clears the flag again.
     */
    private boolean errorShown;

    public PhonicsSettingsListener getPhonicsSettingsListener()
    {
        return phonicsSettingsListener;
    }

    public void setPhonicsSettingsListener(PhonicsSettingsListener phonicsSettingsListener)
    {
        this.phonicsSettingsListener = phonicsSettingsListener;
    }

    @Override
    public void setViewEnabled(boolean enabled)
    {
        viewEnabled = enabled;
    }

    @Override
    public final void updatePhonicsPanel()
    {
        // Reads the mode from the audio player held by QuranViewFactory rather than this
        // instance's field, so the panel follows whichever player view the factory holds.
        if (QuranViewFactory.getInstance().getAudioPlayer().playerMode == PlayerMode.AUDIO_PLAYER)
        {
            removePhonicsPanel();
        } else
        {
            AccessLimits.getInstance();
            // Phonics on an accessible surah needs no notice, so any existing panel is taken down;
            // otherwise a notice panel is created or refreshed.
            if (AccessLimits.canAccessSurah(getSurah(), ProductFeature.PHONICS))
            {
                if (phonicsPanel != null)
                {
                    removePhonicsPanel();
                }
            } else
            {
                if (phonicsPanel == null)
                {
                    phonicsPanel = new NoticeView(ProductFeature.PHONICS);
                    noticeViewHolder.addView((View) phonicsPanel.getView().getData());
                    phonicsPanel.setCursor(ColorPalette.backgroundColor);
                    // Before the first layout getWidth() is 0, so the window's decor view width
                    // stands in, giving the notice a usable frame width.
                    double viewWidth = getWidth();
                    if (viewWidth <= 0)
                    {
                        Activity activity = (Activity) getContext();
                        viewWidth = activity.getWindow().getDecorView().getWidth();
                    }
                    // Height starts at 1000 and is cut down a few lines below to getBoxMaxHeight.
                    phonicsPanel.setFrame(new Bounds(0, 0, viewWidth, 1000));
                } else
                {
                    phonicsPanel.update();
                }
                // Subclass hook called each time the notice panel is created or refreshed, before
                // its height is clamped.
                onPhonicsPanelShown();
                // Keeps the notice inside the player box; with a box height of 120 and a panel
                // height of 300 the panel ends at 120.
                phonicsPanel.setHeight(Math.min(phonicsPanel.getHeight(), getBoxMaxHeight()));

                // Posted so the holder moves in front of its siblings after the current pass of UI
                // work, once the new notice view has been added.
                noticeViewHolder.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        noticeViewHolder.bringToFront();
                    }
                });
            }
        }
    }

    private void removePhonicsPanel()
    {
        // Only the notice holder's children are removed; the reference is cleared either way so
        // the next update builds a fresh panel.
        if (phonicsPanel != null)
        {
            noticeViewHolder.removeAllViews();
        }
        phonicsPanel = null;
    }

    protected void onPhonicsPanelShown()
    {

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // The exact-class check means subclasses never get laidOut set here and must track layout
        // themselves.
        if (AudioPlayerTabletView.this.getClass() == AudioPlayerTabletView.class)
        {
            if (!laidOut)
            {
                laidOut = true;
            }
        }

    }

    private TextView stateText;
    private NoticeView phonicsPanel;
    private ImageView nextButton;
    protected ImageView playButton;
    protected TextImageView recitationsImage;
    private ImageView prevButton;
    StatesImageView repeatButton;
    StatesImageView verseRepeatButton;

    private SeekBar volumeSeekBar;
    RangeSeekBar verseRangeBar;
    private AudioManager audioManager;
    protected StatesImageView syllablesPlayTimes;
    protected StatesImageView oneWordPlayTimes;
    protected StatesImageView twoWordsPlayTimes;
    protected StatesImageView versePlayTimes;

    ViewGroup noticeViewHolder;
    private LinearLayout audioOptionsBox;
    private FrameLayout phonicsOptionsBox;
    private ImageView phonicsSettingsButton;
    protected CheckedImageView syllablesCheck;
    protected CheckedImageView oneWordCheck;
    protected CheckedImageView twoWordsCheck;
    protected CheckedImageView verseCheck;
    protected TextView syllablesLabel;
    protected TextView oneWordLabel;
    protected TextView twoWordsLabel;
    protected TextView verseLabel;
    private ObjectAnimator spinnerAnimator;
    private ImageView bufferingSpinner;

    public AudioPlayerTabletView(Context context)
    {
        this(context, null);
    }

    public AudioPlayerTabletView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public AudioPlayerTabletView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        // The lookups below rely on the layout's views being present once the superclass
        // constructor returns.
        super(context, attrs, defStyleAttr);
        stateText = (TextView) findViewById(R.id.textViewState);
        playButton = (ImageView) findViewById(R.id.imageButtonPlay);
        BitmapLoader.setImage(playButton, "vector_play");
        BitmapLoader.tintImage(playButton, BayanApplication.getColorById(R.color.colorPrimary));
        nextButton = (ImageView) findViewById(R.id.imageButtonNext);
        BitmapLoader.setImage(nextButton, "vector_next");
        BitmapLoader.tintImage(nextButton, BayanApplication.getColorById(R.color.colorPrimary));
        prevButton = (ImageView) findViewById(R.id.imageButtonPrev);
        BitmapLoader.setImage(prevButton, "vector_previous");
        BitmapLoader.tintImage(prevButton, BayanApplication.getColorById(R.color.colorPrimary));
        bufferingSpinner = (ImageView) findViewById(R.id.imageViewAudioSpinner);
        BitmapLoader.setImage(bufferingSpinner, "vector_buffering");
        BitmapLoader.tintImage(bufferingSpinner, BayanApplication.getColorById(R.color.colorPrimary));

        // The buffering spinner stays hidden until onPlaybackStateChanged sees BUFFERING; the
        // animator turns it 360 degrees per second at a steady rate and repeats without end.
        bufferingSpinner.setVisibility(INVISIBLE);
        spinnerAnimator = ObjectAnimator.ofFloat(bufferingSpinner, "rotation", 0, 360f);
        spinnerAnimator.setDuration(1000);
        spinnerAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinnerAnimator.setInterpolator(new LinearInterpolator());

        recitationsImage = (TextImageView) findViewById(R.id.imageViewRecitations);
        recitationsImage.setImage("vector_reciter");
        BitmapLoader.tintImage(recitationsImage.getImageView(), BayanApplication.getColorById(R.color.colorPrimary));
        // Tablets show a text caption next to the reciter icon; refreshText and
        // setSelectedRecitation later replace it with the recitation's name.
        if (UiUtils.isTablet())
        {
            recitationsImage.setText(Strings.Recitation.SELECT.value());
        }
        repeatButton = (StatesImageView) findViewById(R.id.imageViewRepeat);
        // Restores the saved range repeat count, 1 when nothing is stored; the null gesture marks
        // this as a set made in code, not by the user.
        repeatButton.setCurrentValue((int) UserSettings.getInstance().getLong("audioPlayerRepeat", 1), null);
        repeatButton.setValueChangeListener(new StatesImageView.OnValueChangeListener()
        {

            @Override
            public void onValueChanged(StatesImageView view, GestureType event)
            {
                // A null gesture skips analytics, but the new value is still saved under the same
                // key that the constructor reads back.
                if (event != null)
                {
                    AnalyticsListSource listSource = playerMode == PlayerMode.AUDIO_PLAYER ? AnalyticsListSource.AUDIO_PLAYER : AnalyticsListSource.PHONICS_PLAYER;
                    if (event == GestureType.TAP)
                    {
                        AnalyticsLogger.logTapItem(ActionKey.REPEAT_RANGE, listSource);
                    } else if (event == GestureType.LONG_PRESS)
                    {
                        AnalyticsLogger.logLongPressItem(ActionKey.REPEAT_RANGE, listSource);
                    }
                }

                UserSettings.getInstance().setLong("audioPlayerRepeat", view.getCurrentValue());
            }
        });
        verseRepeatButton = (StatesImageView) findViewById(R.id.imageViewVerseRepeat);
        // Same restore-and-save pattern as the range button, under the verse repeat key.
        verseRepeatButton.setCurrentValue((int) UserSettings.getInstance().getLong("audioPlayerVerseRepeat", 1), null);
        verseRepeatButton.setValueChangeListener(new StatesImageView.OnValueChangeListener()
        {

            @Override
            public void onValueChanged(StatesImageView view, GestureType event)
            {
                if (event != null)
                {
                    AnalyticsListSource listSource = playerMode == PlayerMode.AUDIO_PLAYER ? AnalyticsListSource.AUDIO_PLAYER : AnalyticsListSource.PHONICS_PLAYER;
                    if (event == GestureType.TAP)
                    {
                        AnalyticsLogger.logTapItem(ActionKey.REPEAT_VERSE, listSource);
                    } else if (event == GestureType.LONG_PRESS)
                    {
                        AnalyticsLogger.logLongPressItem(ActionKey.REPEAT_VERSE, listSource);
                    }
                }

                UserSettings.getInstance().setLong("audioPlayerVerseRepeat", view.getCurrentValue());
            }
        });
        volumeSeekBar = (SeekBar) findViewById(R.id.seekBarVolume);
        verseRangeBar = (RangeSeekBar) findViewById(R.id.rangeSeekBarVerseRange);
        syllablesPlayTimes = (StatesImageView) findViewById(R.id.imageViewPhonicsSyllablesPlayTimes);
        oneWordPlayTimes = (StatesImageView) findViewById(R.id.imageViewPhonicsOneWordPlayTimes);
        twoWordsPlayTimes = (StatesImageView) findViewById(R.id.imageViewPhonicsTwoWordPlayTimes);
        versePlayTimes = (StatesImageView) findViewById(R.id.imageViewPhonicsVersePlayTimes);
        syllablesPlayTimes.setValueChangeListener(playTimesChangeListener);
        oneWordPlayTimes.setValueChangeListener(playTimesChangeListener);
        twoWordsPlayTimes.setValueChangeListener(playTimesChangeListener);
        versePlayTimes.setValueChangeListener(playTimesChangeListener);

        // In the layout editor preview, no click handlers are attached, so no player or analytics
        // singletons are touched.
        if (!isInEditMode())
        {
            playButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AnalyticsListSource listSource = playerMode == PlayerMode.AUDIO_PLAYER ? AnalyticsListSource.AUDIO_PLAYER : AnalyticsListSource.PHONICS_PLAYER;
                    // BUFFERING counts as playing here, matching play(), which pauses in both
                    // states; the event is logged before play() toggles the state.
                    if (RecitationPlayer.getInstance().state == PlaybackState.BUFFERING || RecitationPlayer.getInstance().state == PlaybackState.PLAYING)
                    {
                        AnalyticsLogger.logTapItem(ActionKey.PAUSE, listSource);
                        AnalyticsLogger.logPauseTrack(listSource);
                    } else
                    {
                        AnalyticsLogger.logTapItem(ActionKey.PLAY, listSource);
                    }
                    play();
                }

            });
            nextButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    AnalyticsListSource listSource = playerMode == PlayerMode.AUDIO_PLAYER ? AnalyticsListSource.AUDIO_PLAYER : AnalyticsListSource.PHONICS_PLAYER;
                    AnalyticsLogger.logTapItem(ActionKey.NEXT, listSource);
                    AnalyticsLogger.logEventParam(AnalyticsEvent.NEXT_TRACK, AnalyticsParam.CONTEXT, listSource);
                    next();
                }
            });
            prevButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    AnalyticsListSource listSource = playerMode == PlayerMode.AUDIO_PLAYER ? AnalyticsListSource.AUDIO_PLAYER : AnalyticsListSource.PHONICS_PLAYER;
                    AnalyticsLogger.logTapItem(ActionKey.PREVIOUS, listSource);
                    AnalyticsLogger.logEventParam(AnalyticsEvent.PREVIOUS_TRACK, AnalyticsParam.CONTEXT, listSource);
                    previous();
                }
            });
            repeatButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The field is refreshed from the button first, so play() and swapPlayerMode
                    // later reuse this count.
                    rangeRepeatTimes = repeatButton.getCurrentValue();
                    int lastTimes = rangeRepeatTimes;
                    // Reaching the button's maximum means endless repetition, which is passed to
                    // the player as Integer.MAX_VALUE; a count of 1 is shown as repeat off.
                    if (rangeRepeatTimes < repeatButton.getMaxValue())
                    {
                        RecitationPlayer.getInstance().seekTo(rangeRepeatTimes);
                        AnalyticsLogger.logRangePlayTimes(rangeRepeatTimes, lastTimes);
                        showTemporaryState(rangeRepeatTimes == 1 ? Strings.Player.REPEAT_OFF.value() : String.format(Strings.Player.PLAY_RANGE_X_TIMES.value(), rangeRepeatTimes));
                    } else
                    {
                        AnalyticsLogger.logRangePlayTimes(Integer.MAX_VALUE, lastTimes);
                        RecitationPlayer.getInstance().seekTo(Integer.MAX_VALUE);
                        showTemporaryState(Strings.Player.PLAY_RANGE_FOREVER.value());
                    }
                }
            });
            verseRepeatButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Mirrors the range button: counts below the maximum go straight to
                    // setRepeatCount, and the maximum becomes Integer.MAX_VALUE.
                    verseRepeatTimes = verseRepeatButton.getCurrentValue();
                    int lastTimes = verseRepeatTimes;
                    if (verseRepeatTimes < verseRepeatButton.getMaxValue())
                    {
                        AnalyticsLogger.logVersePlayTimes(rangeRepeatTimes, lastTimes, AnalyticsListSource.AUDIO_PLAYER);
                        RecitationPlayer.getInstance().setRepeatCount(verseRepeatTimes);
                        showTemporaryState(verseRepeatTimes == 1 ? Strings.Player.REPEAT_OFF.value() : String.format(Strings.Player.PLAY_VERSE_X_TIMES.value(), verseRepeatTimes));
                    } else
                    {
                        AnalyticsLogger.logVersePlayTimes(Integer.MAX_VALUE, lastTimes, AnalyticsListSource.AUDIO_PLAYER);
                        RecitationPlayer.getInstance().setRepeatCount(Integer.MAX_VALUE);
                        showTemporaryState(Strings.Player.PLAY_VERSE_FOREVER.value());
                    }
                }
            });
            recitationsImage.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                    // The same control opens the recitation list in audio mode and the phonics
                    // settings in phonics mode.
                    if (playerMode == PlayerMode.AUDIO_PLAYER)
                    {
                        // When the view is a TextImageView, the popover is anchored on its inner
                        // icon rather than on the whole icon-and-text control.
                        View show = v;
                        if (show instanceof TextImageView)
                        {
                            show = ((TextImageView) show).getImageView();
                        }
                        AnalyticsLogger.logTapItem(ActionKey.RECITATION, AnalyticsListSource.AUDIO_PLAYER);
                        PopoverLauncher.showRecitationList(show, (ValueCallback) null);
                    } else
                    {
                        AnalyticsLogger.logTapItem(ActionKey.PHONICS_OPTIONS, AnalyticsListSource.PHONICS_PLAYER);
                        PopoverLauncher.showPhonicsSettings(v);
                    }
                }

            });
            syllablesPlayTimes.setOnClickListener(playTimesClickListener);
            oneWordPlayTimes.setOnClickListener(playTimesClickListener);
            twoWordsPlayTimes.setOnClickListener(playTimesClickListener);
            versePlayTimes.setOnClickListener(playTimesClickListener);
        }
        if (!isInEditMode())
        {
            // Press feedback: the darker primary tint is applied on ACTION_DOWN and the normal
            // tint on ACTION_UP. Returning false lets the click listener still receive the
            // gesture.
            nextButton.setOnTouchListener(new OnTouchListener()
            {

                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        BitmapLoader.setImage(nextButton, "vector_next");
                        BitmapLoader.tintImage(nextButton, BayanApplication.getColorById(R.color.colorPrimaryDark));

                    } else if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        BitmapLoader.setImage(nextButton, "vector_next");
                        BitmapLoader.tintImage(nextButton, BayanApplication.getColorById(R.color.colorPrimary));
                    }
                    return false;
                }
            });
            prevButton.setOnTouchListener(new OnTouchListener()
            {

                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        BitmapLoader.setImage(prevButton, "vector_previous");
                        BitmapLoader.tintImage(prevButton, BayanApplication.getColorById(R.color.colorPrimaryDark));

                    } else if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        BitmapLoader.setImage(prevButton, "vector_previous");
                        BitmapLoader.tintImage(prevButton, BayanApplication.getColorById(R.color.colorPrimary));
                    }
                    return false;
                }
            });
            recitationsImage.setOnTouchListener(new OnTouchListener()
            {

                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        recitationsImage.setImage("vector_reciter");
                        BitmapLoader.tintImage(recitationsImage.getImageView(), BayanApplication.getColorById(R.color.colorPrimaryDark));

                    } else if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        recitationsImage.setImage("vector_reciter");
                        BitmapLoader.tintImage(recitationsImage.getImageView(), BayanApplication.getColorById(R.color.colorPrimary));
                    }
                    return false;
                }
            });
        }
        if (!isInEditMode())
        {
            recitationsImage.setScaleType(ImageView.ScaleType.FIT_XY);
            // Tablet layout puts the icon at the top left and the caption to its right. The
            // caption starts 3dp past the icon's width, and its width is the right section's width
            // minus the icon's.
            if (UiUtils.isTablet())
            {
                // icon at the top left, text to the right of it
                recitationsImage.iconMode = true;
                FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) recitationsImage.mImageView.getLayoutParams();
                imageParams.gravity = Gravity.TOP | Gravity.LEFT;
                imageParams.width = (int) BayanApplication.getDimensionById(R.dimen.audio_player_options_image_size);
                imageParams.height = (int) BayanApplication.getDimensionById(R.dimen.audio_player_options_image_size);
                imageParams.leftMargin = 0;
                imageParams.topMargin = 0;
                recitationsImage.mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                FrameLayout.LayoutParams textParams = (FrameLayout.LayoutParams) recitationsImage.textView.getLayoutParams();
                recitationsImage.textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                textParams.gravity = Gravity.TOP | Gravity.LEFT;
                textParams.leftMargin = (int) (imageParams.width + DimenUtils.dpToPx(3.0));
                textParams.topMargin = imageParams.topMargin;
                textParams.width = (int) (BayanApplication.getDimensionById(R.dimen.audio_player_tablet_right_sction_width) - imageParams.width);
                textParams.height = imageParams.height;
                recitationsImage.setTextSize(7.0);
                // The size stored by setTextSize(7.0) is applied in points, not scaled pixels.
                recitationsImage.textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, (float) recitationsImage.textSize);

                // These option boxes and the settings button are looked up only on tablets;
                // switchToAudio and switchToPhonics use the two boxes.
                audioOptionsBox = (LinearLayout) findViewById(R.id.linearLayoutAudioOptionsBox);
                phonicsOptionsBox = (FrameLayout) findViewById(R.id.frameLayoutPhonicsOptionsBox);

                phonicsSettingsButton = (ImageView) findViewById(R.id.imageViewPhonicsSettings);
                BitmapLoader.setImage(phonicsSettingsButton, "vector_player_settings");
                UiUtils.tintByMode(phonicsSettingsButton, true);
                phonicsSettingsButton.setOnClickListener(phonicsSettingsClickListener);
            }

            verseRangeBar.requestLayout();

            // Runs after the constructor returns, so the range bar has a chance to lay out first.
            // Its current and end verses become the player's range, and the panel is hidden.
            post(new Runnable()
            {

                @Override
                public void run()
                {
                    int currentVerse = verseRangeBar.getCurrentVerse();
                    int endVerse = verseRangeBar.getEndVerse();
                    RecitationPlayer.getInstance().setVerseRange(currentVerse, endVerse);
                    setVisibility(INVISIBLE);
                }
            });

            verseRangeBar.setRange(40);

            // The listener is registered with the shared player here; play() registers it again
            // before acting.
            RecitationPlayer.getInstance().addListener(playbackListener);
            if (volumeSeekBar != null)
            {
                volumeSeekBar.setOnSeekBarChangeListener(volumeChangeListener);
            }
            verseRangeBar.setRangeSeekBarChangeEvents(rangeSeekListener);

            setSliderEvents(slidingListener);

            // Each phonics check reads its saved enabled flag, true by default. It gets the click
            // handler that keeps at least one check on and the change handler that persists it.
            syllablesCheck = (CheckedImageView) findViewById(R.id.imageViewPhonicsSyllablesPlay);
            BitmapLoader.setImage(syllablesCheck, "vector_checkmark_on");
            UiUtils.tintByMode(syllablesCheck, true);
            syllablesCheck.setChecked(UserSettings.getInstance().getBoolean("audioPlayerPhonicsSyllablesEnabled", true));
            syllablesCheck.setOnClickListener(checkClickListener);
            syllablesCheck.setCheckChangeListener(checkChangeListener);
            oneWordCheck = (CheckedImageView) findViewById(R.id.imageViewPhonicsOneWordPlay);
            BitmapLoader.setImage(oneWordCheck, "vector_checkmark_on");
            UiUtils.tintByMode(oneWordCheck, true);
            oneWordCheck.setChecked(UserSettings.getInstance().getBoolean("audioPlayerPhonicsOneWordEnabled", true));
            oneWordCheck.setOnClickListener(checkClickListener);
            oneWordCheck.setCheckChangeListener(checkChangeListener);
            twoWordsCheck = (CheckedImageView) findViewById(R.id.imageViewPhonicsTwoWordPlay);
            BitmapLoader.setImage(twoWordsCheck, "vector_checkmark_on");
            UiUtils.tintByMode(twoWordsCheck, true);
            twoWordsCheck.setChecked(UserSettings.getInstance().getBoolean("audioPlayerPhonicsTwoWordsEnabled", true));
            twoWordsCheck.setOnClickListener(checkClickListener);
            twoWordsCheck.setCheckChangeListener(checkChangeListener);
            verseCheck = (CheckedImageView) findViewById(R.id.imageViewPhonicsVersePlay);
            BitmapLoader.setImage(verseCheck, "vector_checkmark_on");
            UiUtils.tintByMode(verseCheck, true);
            verseCheck.setChecked(UserSettings.getInstance().getBoolean("audioPlayerPhonicsVerseEnabled", true));
            verseCheck.setOnClickListener(checkClickListener);
            verseCheck.setCheckChangeListener(checkChangeListener);
            // Play counts for each phonics scope are restored from settings, default 1;
            // savePhonicsPlayTimes later copies them into the phonics playlist.
            syllablesPlayTimes.setCurrentValue((int) UserSettings.getInstance().getLong("audioPlayerPhonicsSyllablesPlayTimes", 1), null);
            oneWordPlayTimes.setCurrentValue((int) UserSettings.getInstance().getLong("audioPlayerPhonicsOneWordPlayTimes", 1), null);
            twoWordsPlayTimes.setCurrentValue((int) UserSettings.getInstance().getLong("audioPlayerPhonicsTwoWordsPlayTimes", 1), null);
            versePlayTimes.setCurrentValue((int) UserSettings.getInstance().getLong("audioPlayerPhonicsVersePlayTimes", 1), null);

            syllablesLabel = (TextView) findViewById(R.id.textViewPhonicsSyllebles);
            oneWordLabel = (TextView) findViewById(R.id.textViewPhonicsOneWord);
            twoWordsLabel = (TextView) findViewById(R.id.textViewPhonicsTwoWord);
            verseLabel = (TextView) findViewById(R.id.textViewPhonicsVerse);
            styleLabel(syllablesLabel);
            styleLabel(oneWordLabel);
            styleLabel(twoWordsLabel);
            styleLabel(verseLabel);

            // Fills labels, the recitation name and the surah name now that the views exist.
            refreshText();
            // Posted after the earlier runnable, so it runs later on the same queue and makes the
            // panel visible again after it was hidden; tablets also reset the scroll offset.
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    setVisibility(VISIBLE);

                    if (UiUtils.isTablet())
                    {
                        scrollTo(0, 0);
                    }
                }
            });
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            ((Activity) getContext()).setVolumeControlStream(AudioManager.STREAM_MUSIC);

            // Registers this view in a static field of UiUtils so other code can reach the player
            // panel.
            UiUtils.audioPlayerView = this;

            noticeViewHolder = (ViewGroup) findViewById(R.id.frame_layout_notice_view_holder);
        }
    }

    private void styleLabel(TextView view)
    {
        view.setTypeface(BayanQuranApplication.getTypeface());
        view.setPadding(0, 0, 0, 0);
        // Text size is given in raw pixels from the dimension resource, so it is not scaled again.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.phonics_text_size_very_small));
    }

    /**
     * Toggles a phonics check on click while keeping at least one scope enabled.
     */
    private final class CheckClickListener implements OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            if (v instanceof CheckedImageView)
            {
                // Gathers the checks that are on now, before the toggle.
                List<CheckedImageView> checks = new ArrayList<CheckedImageView>();
                if (syllablesCheck.isChecked())
                {
                    checks.add(syllablesCheck);
                }
                if (oneWordCheck.isChecked())
                {
                    checks.add(oneWordCheck);
                }
                if (twoWordsCheck.isChecked())
                {
                    checks.add(twoWordsCheck);
                }
                if (verseCheck.isChecked())
                {
                    checks.add(verseCheck);
                }
                // If the clicked check is the only one on, the click is ignored: with just the
                // verse check on, tapping it leaves it on, while tapping syllables turns syllables
                // on.
                if (checks.size() == 1 && checks.get(0).getId() == v.getId())
                {
                    // can't stop the last switch
                } else
                {
                    CheckedImageView check = (CheckedImageView) v;
                    check.setChecked(!check.isChecked());
                }
            }
        }

    }

    /**
     * Reacts to a check changing: logs it, saves its flag, swaps its checkmark image, and pushes
     * all four flags into the phonics playlist.
     */
    private final class CheckChangeListener implements CheckedImageView.CheckChangeListener
    {

        @Override
        public void onCheckChanged(CheckedImageView checkBox)
        {
            if (checkBox.getId() == syllablesCheck.getId())
            {
                AnalyticsLogger.logTapItem(ActionKey.SWITCH_SYLLABLES, AnalyticsListSource.PHONICS_PLAYER);
                boolean newValue = checkBox.isChecked();
                // The previous value is logged as the opposite of the new one, since a check has
                // only two states.
                AnalyticsLogger.logOptionChange("SwitchSyllables", newValue, !newValue, AnalyticsListSource.PHONICS_PLAYER);

                UserSettings.getInstance().setBoolean("audioPlayerPhonicsSyllablesEnabled", checkBox.isChecked());
            } else if (checkBox.getId() == oneWordCheck.getId())
            {
                AnalyticsLogger.logTapItem(ActionKey.SWITCH_ONE_WORD, AnalyticsListSource.PHONICS_PLAYER);
                boolean newValue = checkBox.isChecked();
                AnalyticsLogger.logOptionChange("SwitchOneWord", newValue, !newValue, AnalyticsListSource.PHONICS_PLAYER);

                UserSettings.getInstance().setBoolean("audioPlayerPhonicsOneWordEnabled", checkBox.isChecked());
            } else if (checkBox.getId() == twoWordsCheck.getId())
            {
                boolean newValue = checkBox.isChecked();
                AnalyticsLogger.logOptionChange("SwitchTwoWords", newValue, !newValue, AnalyticsListSource.PHONICS_PLAYER);
                AnalyticsLogger.logTapItem(ActionKey.SWITCH_TWO_WORDS, AnalyticsListSource.PHONICS_PLAYER);

                UserSettings.getInstance().setBoolean("audioPlayerPhonicsTwoWordsEnabled", checkBox.isChecked());
            } else if (checkBox.getId() == verseCheck.getId())
            {
                AnalyticsLogger.logTapItem(ActionKey.SWITCH_VERSE, AnalyticsListSource.PHONICS_PLAYER);
                boolean newValue = checkBox.isChecked();
                AnalyticsLogger.logOptionChange("SwitchVerse", newValue, !newValue, AnalyticsListSource.PHONICS_PLAYER);

                UserSettings.getInstance().setBoolean("audioPlayerPhonicsVerseEnabled", checkBox.isChecked());
            } else
            {
                // A check not among the four is ignored, and nothing is saved.
                return;
            }
            if (checkBox.isChecked())
            {
                BitmapLoader.setImage(checkBox, "vector_checkmark_on");
                UiUtils.tintByMode(checkBox, true);
            } else
            {
                BitmapLoader.setImage(checkBox, "vector_checkmark_off");
                UiUtils.tintByMode(checkBox, true);
            }
            // Has an effect only while the player is in phonics mode; see savePhonicsChecks.
            savePhonicsChecks();
        }


    }

    /**
     * On a click on any play-count control, the four counts are pushed into the phonics playlist.
     */
    private final class PlayTimesSaveListener implements OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            savePhonicsPlayTimes();
        }
    }

    /**
     * Saves a changed phonics play count. In phonics mode it also logs the change, comparing
     * against the count the playlist still holds.
     */
    private final class PlayTimesListener implements StatesImageView.OnValueChangeListener
    {

        @Override
        public void onValueChanged(StatesImageView view, GestureType event)
        {
            // The playlist is cast to PhonicsPlayer only when the player type is phonics; each
            // later use of phonicsPlayer sits behind the same flag.
            boolean phonicsEnabled = RecitationPlayer.getInstance().playerType == PlayerMode.PHONICS_PLAYER;
            PhonicsPlayer phonicsPlayer = null;
            if (phonicsEnabled)
            {
                phonicsPlayer = (PhonicsPlayer) RecitationPlayer.getInstance().playlist;
            }

            ActionKey actionKey = null;

            if (view.getId() == syllablesPlayTimes.getId())
            {
                if (phonicsEnabled)
                {
                    actionKey = ActionKey.REPEAT_SYLLABLE;
                    int currentValue = view.getCurrentValue();
                    // The previous value comes from the playlist, which keeps what
                    // savePhonicsPlayTimes last pushed into it, not from the view.
                    int lastValue = phonicsPlayer.getTrackPlayTimes(WordScope.SYLLABLE);
                    AnalyticsLogger.logOptionChange("SyllablePlayTimes", currentValue, lastValue, AnalyticsListSource.PHONICS_PLAYER);
                }
                // The setting is saved whatever the player mode is, so the count survives a switch
                // back to audio.
                UserSettings.getInstance().setLong("audioPlayerPhonicsSyllablesPlayTimes", view.getCurrentValue());
            } else if (view.getId() == oneWordPlayTimes.getId())
            {
                if (phonicsEnabled)
                {
                    actionKey = ActionKey.REPEAT_ONE_WORD;
                    int currentValue = view.getCurrentValue();
                    int lastValue = phonicsPlayer.getTrackPlayTimes(WordScope.ONE_WORD);
                    AnalyticsLogger.logOptionChange("SyllablePlayTimes", currentValue, lastValue, AnalyticsListSource.PHONICS_PLAYER);
                }
                UserSettings.getInstance().setLong("audioPlayerPhonicsOneWordPlayTimes", view.getCurrentValue());
            } else if (view.getId() == twoWordsPlayTimes.getId())
            {
                if (phonicsEnabled)
                {
                    actionKey = ActionKey.REPEAT_TWO_WORDS;
                    int currentValue = view.getCurrentValue();
                    int lastValue = phonicsPlayer.getTrackPlayTimes(WordScope.TWO_WORDS);
                    AnalyticsLogger.logOptionChange("SyllablePlayTimes", currentValue, lastValue, AnalyticsListSource.PHONICS_PLAYER);
                }
                UserSettings.getInstance().setLong("audioPlayerPhonicsTwoWordsPlayTimes", view.getCurrentValue());
            } else if (view.getId() == versePlayTimes.getId())
            {
                if (phonicsEnabled)
                {
                    actionKey = ActionKey.REPEAT_VERSE;
                    AnalyticsLogger.logVersePlayTimes(view.getCurrentValue(), phonicsPlayer.getTrackPlayTimes(WordScope.VERSE), AnalyticsListSource.PHONICS_PLAYER);
                }
                UserSettings.getInstance().setLong("audioPlayerPhonicsVersePlayTimes", view.getCurrentValue());
            }

            // Gesture analytics need phonics mode, a real gesture, and a recognised control; a
            // value set in code arrives with a null gesture and is skipped.
            if (phonicsEnabled && event != null && actionKey != null)
            {
                if (event == GestureType.TAP)
                {
                    AnalyticsLogger.logTapItem(actionKey, AnalyticsListSource.PHONICS_PLAYER);
                } else if (event == GestureType.LONG_PRESS)
                {
                    AnalyticsLogger.logLongPressItem(actionKey, AnalyticsListSource.PHONICS_PLAYER);
                }
            }
        }
    }

    private static final class OptionsClickListener implements OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            PopoverLauncher.showPhonicsSettings(v);
        }
    }

    /**
     * Empty sliding callback; it relies on the interface's defaults.
     */
    private final class SlidingListener implements OnSlidingListener
    {

    }

    /**
     * Copies the phonics settings result onto the shared player: true makes playback stop on
     * silence.
     */
    private final class AutoPlayListener implements PhonicsSettingsListener
    {

        @Override
        public void onCompleted(boolean stop)
        {
            RecitationPlayer.getInstance().stopOnSilence = stop;
        }

    }

    /**
     * Bridges player events into the view; each callback that changes the screen does so inside
     * runOnUiThread.
     */
    private final class PlaybackEventListener implements MediaPlayer.MediaPlayerListener
    {

        @Override
        public void onStateChanged(MediaPlayer player, final PlaybackState state)
        {
            ((Activity) getContext()).runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    // Updates the play button and buffering spinner for the new state.
                    onPlaybackStateChanged(state);

                }
            });
        }

        @Override
        public void onTrackChanged(Track track)
        {
            // Every track from this player is treated as a RecitationSegment; the cast sits
            // outside the runnable, so the segment is fixed before the UI work runs.
            final RecitationSegment segment = (RecitationSegment) track;
            ((Activity) getContext()).runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {

                    int newPage = (int) segment.getVerse().getPage().getNumber();
                    // A page change is only logged here; highlightVerse below does the navigation.
                    boolean pageChanged = UiUtils.getCurrentPageNumber() != newPage;
                    if (pageChanged)
                    {
                        Logger.debug("Page has changed while playing!");
                    }
                    highlightVerse(segment.getVerse());
                    // Phonics tracks are SegmentTargets and are handled by their kind: a syllable
                    // highlights that syllable, a word selects the word, and a word pair or verse
                    // is only logged. Plain recitation tracks take the else branch.
                    if (segment instanceof SegmentTarget)
                    {
                        if (segment instanceof SyllableTarget)
                        {
                            SyllableTarget syllable = (SyllableTarget) segment;
                            // All highlights are cleared first, so only the playing syllable stays
                            // lit; word highlights are cleared again only when a content view
                            // holds the syllable.
                            QuranViewFactory.getInstance().clearHighlight();
                            QuranViewFactory.getInstance().setFocusVerse(syllable.getVerse());
                            final QuranNavigator navigator = QuranViewFactory.getInstance();
                            final Syllable syllableEntity = syllable.syllable;
                            QuranContentView contentView = navigator.findViewForSyllable(syllableEntity);
                            if (contentView != null)
                            {
                                navigator.clearWordHighlight();
                                contentView.getQuranContentView().highlightSyllable(syllableEntity);
                            }

                            Syllable syllableScheme = syllable.syllable;
                            Recitation recitation = Recitation.findRecitation(20);
                            AnalyticsLogger.logPlayTrack(String.valueOf(syllableScheme.getId()), ItemCategory.SYLLABLE, recitation, syllableScheme.getWord().getVerse(), syllableScheme.getWord(), syllableScheme, AnalyticsListSource.PHONICS_PLAYER);

                        } else if (segment instanceof WordTarget)
                        {
                            WordTarget word = (WordTarget) segment;
                            QuranViewFactory.getInstance().clearWordHighlight();
                            QuranViewFactory.getInstance().setFocusVerse(word.getVerse());
                            QuranViewFactory.getInstance().selectWord(word.word);
                            AnalyticsLogger.logWordPlay(word.word, AnalyticsListSource.PHONICS_PLAYER);
                        } else if (segment instanceof TwoWordsTarget)
                        {
                            Word word1 = ((TwoWordsTarget) segment).word;
                            Recitation recitation = Recitation.findRecitation(22);
                            AnalyticsLogger.logPlayTrack(String.valueOf(word1.getId()), ItemCategory.TWO_WORDS, recitation, word1.getVerse(), word1, null, AnalyticsListSource.PHONICS_PLAYER);
                        } else if (segment instanceof VerseTarget)
                        {
                            VerseTarget verse = (VerseTarget) segment;
                            AnalyticsLogger.logVersePlay(verse.getVerse(), verse.getRecitation(), AnalyticsListSource.PHONICS_PLAYER);
                        }

                    } else
                    {
                        QuranViewFactory.getInstance().setFocusVerse(segment.getVerse());

                        Verse verse = segment.getVerse();
                        AnalyticsLogger.logVersePlay(verse, segment.getRecitation(), AnalyticsListSource.AUDIO_PLAYER);
                    }
                    NotificationHelper.getInstance();
                    // The notification takes its surah number from the player and its verse number
                    // from the segment.
                    NotificationHelper.showVerseNotification((int) RecitationPlayer.getInstance().player2.getSurah().getNumber(), (int) segment.getVerse().getNumber());
                    // The range bar follows playback only inside its end verse; with an end of 7,
                    // a track on verse 8 leaves the bar where it is.
                    if (segment.getVerse().getNumber() <= verseRangeBar.getEndVerse())
                    {
                        verseRangeBar.setCurrentVerse((int) segment.getVerse().getNumber(), false, true);
                    }
                    lastVerse = segment.getVerse();
                }
            });

        }

        @Override
        public void onMetadataChanged(TrackMarker metadata)
        {
            // Like the other callbacks, this one moves to the UI thread before touching the view
            // factory.
            if (metadata instanceof WordRef)
            {
                final Word word = ((WordRef) metadata).word;
                ((Activity) getContext()).runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        QuranViewFactory.getInstance().setFocusVerse(word.getVerse());
                        QuranViewFactory.getInstance().selectWord(word);
                    }
                });
            }
        }

        @Override
        public void onError(Exception e)
        {
            // Only QuranException errors raise a dialog, and only the first one until play(), a
            // resume, or a range change clears errorShown; the dialog is shown on the
            // application's current activity.
            if (e instanceof QuranException && !errorShown)
            {
                errorShown = true;
                Activity activity = BayanApplication.getInstance().getCurrentActivity();
                String title = Strings.Player.PLAYING_ERROR_TITLE.value();
                String message = Strings.Player.PLAYING_ERROR_MESSAGE.value();
                ViewStyles.showDialog(activity, title, message);
            }
        }

    }

    /**
     * Maps drags on the verse range bar to popovers, analytics and changes to the player's verse
     * range.
     */
    private final class VerseRangeListener implements RangeSeekBar.RangeChangeListener
    {

        @Override
        public void onStartMoved(int left, int right)
        {
            // While the start handle moves, the popover receives the live left and right
            // positions.
            PopoverLauncher.broadcastAudioProgress(verseRangeBar, left, right);
        }

        @Override
        public void onStartDragStarted(int left, int right)
        {
            // The seek popover opens for the current surah, anchored to the bar and given the
            // right value; true marks it as the start handle.
            PopoverLauncher.showAudioSeekbar(verseRangeBar, (int) RecitationPlayer.getInstance().player2.getSurah().getNumber(), right, true);
        }

        @Override
        public void onCurrentVerseReleased(int number)
        {
            PopoverLauncher.closeAudioSeekbar();

            // The released number and the bar's current end verse become the new range.
            final int start = number;
            final int end = verseRangeBar.getEndVerse();

            // Releasing on the verse already playing changes nothing.
            if (RecitationPlayer.getInstance().getCurrentVerse().getNumber() != number)
            {
                // The clamp only affects the verse that is highlighted. With a 7-verse surah and a
                // release at 9, verse 7 is shown, but the range still starts at 9.
                number = (int) Math.min(number, RecitationPlayer.getInstance().player2.getSurah().getVerseCount());
                highlightVerse(Verse.findByNumber(RecitationPlayer.getInstance().player2.getSurah().getNumber(), number));
                AnalyticsLogger.logOptionChange("StartVerse", Verse.findByNumber(RecitationPlayer.getInstance().player2.getSurah().getNumber(), start), Verse.findByNumber(RecitationPlayer.getInstance().player2.getSurah().getNumber(), RecitationPlayer.getInstance().player2.getRange().getLowerBound().longValue()), AnalyticsListSource.AUDIO_PLAYER);

                // The state is read before pausing so playback resumes only if it was PLAYING:
                // playing at verse 3 with a release at 10 and an end of 20 pauses, sets the range
                // to 10 to 20, advances with nextTrack, and plays again.
                PlaybackState state = RecitationPlayer.getInstance().state;
                RecitationPlayer.getInstance().pause();
                RecitationPlayer.getInstance().setVerseRange(start, end);
                RecitationPlayer.getInstance().playlist.nextTrack();
                if (state == PlaybackState.PLAYING)
                {
                    errorShown = false;
                    RecitationPlayer.getInstance().play();
                }

            }
        }

        @Override
        public void onEndMoved(final int left, final int right)
        {
            final Verse currentVerse = RecitationPlayer.getInstance().getCurrentVerse();
            if (currentVerse != null)
            {
                // The progress position is shifted right by one verse width, so the popover lines
                // up with the end handle.
                PopoverLauncher.broadcastAudioProgress(verseRangeBar, left + verseRangeBar.getVerseWidth(), right);
                final int number = right;
                AnalyticsLogger.logOptionChange("EndVerse", Verse.findByNumber(RecitationPlayer.getInstance().player2.getSurah().getNumber(), number), Verse.findByNumber(RecitationPlayer.getInstance().player2.getSurah().getNumber(), RecitationPlayer.getInstance().player2.getRange().getUpperBound().longValue()), AnalyticsListSource.AUDIO_PLAYER);

                // The range change runs on a background task and keeps the player's current lower
                // bound; nothing changes when the new end equals the verse now playing.
                TaskScheduler.runOnBackground(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (currentVerse.getNumber() != number)
                        {
                            int start = RecitationPlayer.getInstance().player2.getRange().getLowerBound().intValue();
                            RecitationPlayer.getInstance().setVerseRange(start, number);
                        }
                    }
                });
            }
        }

        @Override
        public void onEndDragStarted(int left, int right)
        {
            // Opens the seek popover for the end handle (false) at the right value.
            int surahNumber = (int) RecitationPlayer.getInstance().player2.getSurah().getNumber();
            verseRangeBar.getVerseWidth();
            PopoverLauncher.showAudioSeekbar(verseRangeBar, surahNumber, right, false);
        }

        @Override
        public void onEndVerseReleased(int right)
        {
            // Releasing the end handle only closes the popover; the range was already updated
            // while it moved.
            PopoverLauncher.closeAudioSeekbar();
        }
    }

    /**
     * Moves the Quran view to the verse only when timeSinceInteraction reports more than 20, so a
     * user who has just touched the page is not pulled away.
     */
    public static void highlightVerse(Verse verse)
    {

        if (QuranViewFactory.getInstance().timeSinceInteraction() > 20)
        {
            QuranViewFactory.getInstance().navigateToVerse(verse);
        }
    }

    private final class VolumeChangeListener implements SeekBar.OnSeekBarChangeListener
    {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b)
        {
            // The seek bar progress is passed to the player unchanged as the volume.
            RecitationPlayer.getInstance().setVolume(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {

        }
    }

    @Override
    public void play()
    {
        // This local reads the mode from the factory's audio player and decides the access checks;
        // the range branch further down uses this instance's field instead.
        int playerMode = QuranViewFactory.getInstance().getAudioPlayer().playerMode;
        // The listener is recreated if it was cleared and registered again before any playback
        // starts.
        if (playbackListener == null)
        {
            playbackListener = new PlaybackEventListener();
        }
        RecitationPlayer.getInstance().addListener(playbackListener);

        if (playerMode == PlayerMode.AUDIO_PLAYER)
        {
            // In audio mode nothing happens until a recitation has been selected.
            if (!PlayerView.hasSelectedRecitation())
            {
                return;
            }
        } else if (playerMode == PlayerMode.PHONICS_PLAYER)
        {
            AccessLimits.getInstance();
            boolean surahAvailable = AccessLimits.canAccessSurah(getSurah(), ProductFeature.PHONICS);
            if (!surahAvailable)
            {
                // disabled for purchase
                return;
            }
        }
        // Acts as a play/pause toggle on the player's current state.
        switch (RecitationPlayer.getInstance().state)
        {
            // Pausing also removes the verse notification, for both PLAYING and BUFFERING.
            case PLAYING:
                RecitationPlayer.getInstance().pause();
                NotificationHelper.getInstance();
                NotificationHelper.cancelNotification();
                break;
            case BUFFERING:
                RecitationPlayer.getInstance().pause();
                NotificationHelper.getInstance();
                NotificationHelper.cancelNotification();
                break;

            case FINSHED:
            case STOPPED:
                // A stopped or finished player starts only with an internet connection; otherwise
                // the tap does nothing.
                if (AppBootstrap.checkInternetConnection())
                {
                    int start;
                    int end;
                    if (this.playerMode == PlayerMode.PHONICS_PLAYER)
                    {
                        LongRange range = RecitationPlayer.getInstance().player2.getRange();
                        // With no range on the player, phonics covers the whole surah, verses 1 to
                        // its verse count. Audio instead takes the range bar's current verse (at
                        // least 1) to its end verse.
                        if (range == null)
                        {
                            start = 1;
                            end = (int) getSurah().getVerseCount();
                        } else
                        {
                            start = range.getLowerBound().intValue();
                            end = range.getUpperBound().intValue();
                        }
                    } else
                    {
                        LongRange range = RecitationPlayer.getInstance().player2.getRange();
                        if (range == null)
                        {
                            start = Math.max(verseRangeBar.getCurrentVerseNumber(), 1);
                            end = verseRangeBar.getEndVerse();
                        } else
                        {
                            start = range.getLowerBound().intValue();
                            end = range.getUpperBound().intValue();
                        }
                    }

                    // Order matters: the error flag is cleared, the range and verse repeat counts
                    // are set, and then the range, all before play() starts.
                    errorShown = false;
                    RecitationPlayer.getInstance().seekTo(rangeRepeatTimes);
                    RecitationPlayer.getInstance().setRepeatCount(verseRepeatTimes);
                    RecitationPlayer.getInstance().setVerseRange(start, end);
                    RecitationPlayer.getInstance().play();
                }
                break;
            // Resuming from pause also needs a connection, and the verse notification is shown
            // again for the verse now current.
            case PAUSED:
                if (AppBootstrap.checkInternetConnection())
                {
                    errorShown = false;
                    RecitationPlayer.getInstance().play();
                    NotificationHelper.getInstance();
                    NotificationHelper.showVerseNotification((int) RecitationPlayer.getInstance().player2.getSurah().getNumber(), (int) RecitationPlayer.getInstance().getCurrentVerse().getNumber());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Steps back one track, wrapping into the previous repeat pass when the playlist is at its
     * start.
     */
    private void previous()
    {
        if (!AppBootstrap.checkInternetConnection())
        {
            return;
        }
        // The range bar is moved back one verse first, unless the current verse is verse 1.
        if (RecitationPlayer.getInstance().getCurrentVerse() != null && RecitationPlayer.getInstance().getCurrentVerse().getNumber() > 1)
        {
            verseRangeBar.setCurrentVerse((int) (RecitationPlayer.getInstance().getCurrentVerse().getNumber() - 1), false, false);
        }
        MediaPlayer player = RecitationPlayer.getInstance();
        if (player.playlist != null)
        {
            boolean playing = player.state == PlaybackState.PLAYING;
            Track track = player.playlist.moveToPrevious();
            // With no earlier track and repeat pass 2 or later, the pass count drops by one and
            // the last playable track is chosen; on pass 1 nothing moves.
            if (track == null && player.playlistRepeatCount > 1)
            {
                player.playlistRepeatCount--;
                track = player.playlist.selectLastPlayableTrack();
            }
            if (track != null)
            {
                // The player pauses on the new track and plays it only if it was playing before,
                // so a paused player stays paused there.
                player.pauseInternal();
                if (playing)
                {
                    player.playCurrentTrack();
                }
            }
        }
    }

    /**
     * Steps forward one track, starting the playlist's next repeat pass when it runs past the end.
     */
    private void next()
    {
        if (!AppBootstrap.checkInternetConnection())
        {
            return;
        }
        // The bar advances only while the current verse is below the bar's range value.
        if (RecitationPlayer.getInstance().getCurrentVerse() != null && RecitationPlayer.getInstance().getCurrentVerse().getNumber() < verseRangeBar.getRange())
        {
            verseRangeBar.setCurrentVerse((int) (RecitationPlayer.getInstance().getCurrentVerse().getNumber() + 1), false, false);
        }

        MediaPlayer player = RecitationPlayer.getInstance();
        if (player.playlist != null)
        {
            boolean playing = player.state == PlaybackState.PLAYING;
            Track track = player.playlist.moveToNext();
            // Past the last track with pass 1 of 3, the pass count becomes 2 and the playlist
            // rewinds to its first track; on the last pass nothing moves.
            if (track == null && player.playlistRepeatCount < player.playlist.getRepeatCount())
            {
                player.playlistRepeatCount++;
                track = player.playlist.rewind();
            }
            if (track != null)
            {
                player.pauseInternal();
                if (playing)
                {
                    player.playCurrentTrack();
                }
            }
        }
    }

    /**
     * Sets the play button's image for the new state and shows the spinner only while buffering.
     */
    protected final void onPlaybackStateChanged(PlaybackState state)
    {
        // The spinner is reset first, so every state except BUFFERING leaves it hidden and
        // stopped.
        bufferingSpinner.setVisibility(INVISIBLE);
        spinnerAnimator.cancel();
        if (state == PlaybackState.STOPPED || state == PlaybackState.PAUSED || state == PlaybackState.FINSHED)
        {
            BitmapLoader.setImage(playButton, "vector_play");
            BitmapLoader.tintImage(playButton, BayanApplication.getColorById(R.color.colorPrimary));
        } else if (state == PlaybackState.PLAYING)
        {
            BitmapLoader.setImage(playButton, "vector_pause");
            UiUtils.tintByMode(playButton, true);
        } else if (state == PlaybackState.BUFFERING)
        {
            BitmapLoader.setImage(playButton, "vector_stop");
            UiUtils.tintByMode(playButton, true);
            bufferingSpinner.setVisibility(VISIBLE);

            // The animator is started only if it is not already running, so repeated BUFFERING
            // events don't restart the rotation.
            if (!spinnerAnimator.isStarted())
            {
                spinnerAnimator.start();
            }
        }
    }

    public TextView getTextViewState()
    {
        return stateText;
    }

    public TextImageView getImageViewRecitations()
    {
        return recitationsImage;
    }

    @Override
    public RangeSeekBar getRangeSeekBar()
    {
        return verseRangeBar;
    }

    private int initScrollX;
    private int initScrollY;

    public int getInitScrollX()
    {
        return initScrollX;
    }

    public void setInitScrollX(int initScrollX)
    {
        this.initScrollX = initScrollX;
    }

    public int getInitScrollY()
    {
        return initScrollY;
    }

    public void setInitScrollY(int initScrollY)
    {
        this.initScrollY = initScrollY;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Returning true takes every touch event away from the children while the view is
        // disabled.
        if (!viewEnabled)
        {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Surah name shown in the status text, restored after a temporary message.
     */
    private String surahName;

    void showTemporaryState(final String string)
    {
        // Handsets skip temporary messages.
        if (UiUtils.isHandset())
        {
            return;
        }
        // The surah name is captured now and put back in the status text once the message's time
        // is up.
        surahName = RecitationPlayer.getInstance().player2.getSurah().getLocalizedName();
        stateText.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
        stateText.setText(string);
        stateText.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));

        TimerTask clearTask = new TimerTask()
        {

            @Override
            public void run()
            {
                ((Activity) getContext()).runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        stateText.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
                        stateText.setText(surahName);
                        stateText.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
                    }
                });
            }
        };

        // A cancelled Timer cannot schedule again, so a new one is made. Its earlier pending
        // restore is dropped, and the latest message stays for a full 1000 ms.
        noticeTimer.cancel();
        noticeTimer = new Timer();
        noticeTimer.schedule(clearTask, 1000);
    }

    public Recitation getRecitation()
    {
        // Returns null when there is no player instance; otherwise the recitation comes from the
        // player's audio playlist.
        if (RecitationPlayer.getInstance() == null)
        {
            return null;
        }
        return RecitationPlayer.getInstance().player2.getRecitation();
    }

    @Override
    public void setSelectedRecitation(final Recitation recitation)
    {
        // The player update and the label change run together on the UI thread.
        TaskScheduler.runOnUi(new Runnable()
        {

            @Override
            public void run()
            {
                RecitationPlayer.getInstance().setRecitation(recitation);
                String name = recitation.getLocalizedName();
                if (UiUtils.isTablet())
                {
                    // The name goes to the tablet player view registered in UiUtils, which may be
                    // a different object from this one.
                    TextImageView recitationsImage = UiUtils.getTabletPlayerView().getImageViewRecitations();
                    recitationsImage.setText(name);
                }
            }
        });
    }

    @Override
    public void setSurah(Surah surah)
    {
        RecitationPlayer.getInstance().setSurah(surah);
    }

    public Surah getSurah()
    {
        // Reads the surah from the player's audio playlist; this panel keeps no surah of its own.
        return RecitationPlayer.getInstance().player2.getSurah();
    }

    public double getBoxHeight()
    {
        return BayanApplication.getDimensionById(R.dimen.audio_player_basic_box_height);
    }

    public double getBoxMaxHeight()
    {
        // The maximum box height equals the basic box height here; updatePhonicsPanel clamps the
        // notice panel to it.
        return getBoxHeight();
    }

    @Override
    public void switchToAudio()
    {
        // The field must be set before swapPlayerMode, which compares it with the player's type.
        this.playerMode = PlayerMode.AUDIO_PLAYER;

        phonicsOptionsBox.setVisibility(GONE);
        audioOptionsBox.setVisibility(VISIBLE);
        // The visible options box is brought in front of its siblings.
        audioOptionsBox.bringToFront();
        swapPlayerMode();
    }

    @Override
    public void switchToPhonics()
    {
        this.playerMode = PlayerMode.PHONICS_PLAYER;

        phonicsOptionsBox.setVisibility(VISIBLE);
        phonicsOptionsBox.bringToFront();
        audioOptionsBox.setVisibility(GONE);
        swapPlayerMode();
    }

    protected final void notifyViewSizeChanged(final Size newSize)
    {

        // Without a registered listener the size change is dropped.
        if (viewSizeListener != null)
        {
            viewSizeListener.applySize(newSize);
        }
    }

    /**
     * Brings the shared player to this view's mode when they differ, and carries the surah and
     * verse range across to the new playlist; a new recitation playlist also gets the panel's
     * range and verse repeats.
     */
    protected final void swapPlayerMode()
    {
        int currentMode = playerMode;
        int newMode = RecitationPlayer.getInstance().playerType;
        if (currentMode != newMode)
        {
            if (currentMode == PlayerMode.PHONICS_PLAYER)
            {
                // The audio playlist is captured before setPlayerType replaces it, so its surah
                // and range can be copied into the phonics playlist.
                AudioPlayer audioPlayer = (AudioPlayer) RecitationPlayer.getInstance().playlist;
                RecitationPlayer.getInstance().setPlayerType(PlayerMode.PHONICS_PLAYER);
                PhonicsPlayer phonicsPlayer = (PhonicsPlayer) RecitationPlayer.getInstance().playlist;
                phonicsPlayer.setSurah(audioPlayer.getSurah());
                phonicsPlayer.setVerseRange(audioPlayer.getRange());
                // These run after the type switch because both act only while the player type is
                // phonics, and they load the panel's checks and play counts into the new playlist.
                savePhonicsChecks();
                savePhonicsPlayTimes();
                boolean stopOnSilence = UserSettings.getInstance().isAudioPlayerPhonicsSilent();
                RecitationPlayer.getInstance().stopOnSilence = stopOnSilence;
            } else
            {
                PhonicsPlayer phonicsPlayer = (PhonicsPlayer) RecitationPlayer.getInstance().playlist;
                RecitationPlayer.getInstance().setPlayerType(PlayerMode.AUDIO_PLAYER);
                AudioPlayer audioPlayer = (AudioPlayer) RecitationPlayer.getInstance().playlist;
                // The recitation playlist gets the recitation saved in settings, the phonics surah
                // and range, and the panel's range and verse repeat counts.
                audioPlayer.setRecitation(UserSettings.getInstance().getAudioPlayerSelectedRecitation());
                audioPlayer.setSurah(phonicsPlayer.getSurah());
                audioPlayer.setVerseRange(phonicsPlayer.getRange());
                audioPlayer.seekTo(rangeRepeatTimes);
                audioPlayer.setRepeatCount(verseRepeatTimes);
                // the word that phonics lit goes with it
                QuranViewFactory.getInstance().clearWordHighlight();
                // Recitation never stops on silence, so the phonics flag is reset.
                RecitationPlayer.getInstance().stopOnSilence = false;
            }
        }
    }

    protected final void savePhonicsPlayTimes()
    {
        // Does nothing unless the player is in phonics mode; it copies each scope's play count
        // from its control into the playlist.
        if (RecitationPlayer.getInstance().playerType == PlayerMode.PHONICS_PLAYER)
        {
            PhonicsPlayer player = (PhonicsPlayer) RecitationPlayer.getInstance().playlist;
            player.setTrackPlayTimes(WordScope.SYLLABLE, syllablesPlayTimes.getCurrentValue());
            player.setTrackPlayTimes(WordScope.ONE_WORD, oneWordPlayTimes.getCurrentValue());
            player.setTrackPlayTimes(WordScope.TWO_WORDS, twoWordsPlayTimes.getCurrentValue());
            player.setTrackPlayTimes(WordScope.VERSE, versePlayTimes.getCurrentValue());
        }
    }

    protected final void savePhonicsChecks()
    {

        if (RecitationPlayer.getInstance().playerType == PlayerMode.PHONICS_PLAYER)
        {
            PhonicsPlayer player = (PhonicsPlayer) RecitationPlayer.getInstance().playlist;
            // The set starts empty and gains one scope per check that is on; CheckClickListener
            // stops the last check from being turned off by a click.
            EnumSet<WordScope> enabledTypes = EnumSet.noneOf(WordScope.class);
            if (syllablesCheck.isChecked())
            {
                enabledTypes.add(WordScope.SYLLABLE);
            }
            if (oneWordCheck.isChecked())
            {
                enabledTypes.add(WordScope.ONE_WORD);
            }
            if (twoWordsCheck.isChecked())
            {
                enabledTypes.add(WordScope.TWO_WORDS);
            }
            if (verseCheck.isChecked())
            {
                enabledTypes.add(WordScope.VERSE);
            }
            player.enabledTypes = enabledTypes;
            // The playlist refilters its tracks to the enabled scopes once the set has been
            // replaced.
            player.applyTypeFilter();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    @Override
    protected final void onPressWhenIdle(MotionEvent e)
    {
        // pressEnabled is inherited; when it is off, presses are ignored.
        if (!pressEnabled)
        {
            return;
        }
        // A press that starts while nothing is playing retints the play button through tintByMode
        // with false.
        if (e.getAction() == MotionEvent.ACTION_DOWN && RecitationPlayer.getInstance().state != PlaybackState.PLAYING)
        {
            UiUtils.tintByMode(playButton, false);
        }
    }

    @Override
    public void setViewSizeWillChangeEventListener(Measurable listener)
    {
        viewSizeListener = listener;
    }

    @Override
    public void onShowPress(MotionEvent arg0)
    {

    }

    @Override
    public void onLongPress(MotionEvent e)
    {

    }

    public int getVersePlayTimes()
    {
        return verseRepeatTimes;
    }

    public int getRangePlayTimes()
    {
        return rangeRepeatTimes;
    }

    @Override
    public final void refreshText()
    {
        // The range bar's verse labels are refreshed from its current and end values when they
        // exist.
        RangeSeekBar rangeSeekBar = getRangeSeekBar();
        if (rangeSeekBar != null)
        {
            if (rangeSeekBar.currentVerseView != null)
            {
                rangeSeekBar.currentVerseView.setCurrentValue(rangeSeekBar.currentVerse);
            }
            if (rangeSeekBar.endVerseView != null)
            {
                rangeSeekBar.endVerseView.setCurrentValue(rangeSeekBar.endVerse);
            }
        }

        // Only the exact class refreshes the recitation name and surah name; subclasses get just
        // the range and label texts.
        if (AudioPlayerTabletView.this.getClass() == AudioPlayerTabletView.class)
        {
            Recitation recitation = getRecitation();
            if (recitation != null)
            {
                String recitationName = recitation.getLocalizedName();
                TextImageView imageView = getImageViewRecitations();
                if (imageView != null)
                {
                    imageView.setText(recitationName);
                }
            }
            if (stateText != null)
            {
                Surah surah = RecitationPlayer.getInstance().player2.getSurah();
                if (surah == null)
                {
                    // With no surah on the player, the status text keeps its old value and a
                    // warning is logged.
                    Logger.warn("Can't refresh surah name inside AudioPlayerView");
                } else
                {
                    surahName = surah.getLocalizedName();
                    if (stateText != null)
                    {
                        stateText.setText(surahName);
                    }
                }
            }
        }
        // The phonics labels are reloaded from Strings, so they follow the current language.
        if (syllablesLabel != null)
        {
            syllablesLabel.setText(Strings.Phonics.SYLLABELS.value());
        }
        if (oneWordLabel != null)
        {
            oneWordLabel.setText(Strings.Phonics.ONE_WORD.value());
        }
        if (twoWordsLabel != null)
        {
            twoWordsLabel.setText(Strings.Phonics.TWO_WORDS.value());
        }
        if (verseLabel != null)
        {
            verseLabel.setText(Strings.Quran.VERSE.value());
        }
    }

}
