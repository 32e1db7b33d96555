/*
 * A phone-sized audio player bar that extends the tablet player with a collapsible options panel
 * under the basic controls, using one panel in audio mode and another in phonics mode. Taps on the
 * options icon go through QuranViewFactory's showPlayerOptions or hidePlayerOptions. showBox and
 * hideBox do the panel work: they set expanded, slide the matching panel and resize the bar. The
 * expanded and animating flags are shared by the listeners, the mode switches and the animations,
 * and animating blocks taps while a slide runs. The bar height comes from playerMode and expanded
 * in getBoxHeight, so each change to those fields is followed by updateBoxHeight, which hideBox
 * runs only after its slide ends.
 */
package com.teldatec.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teldatec.core.images.BitmapLoader;
import com.teldatec.quran.R;

import io.bayan.android.app.BayanApplication;
import io.bayan.common.geometry.Size;
import io.bayan.quran.service.analytics.ActionKey;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.view.PlayerView.PlayerMode;
import io.bayan.quran.view.navigation.QuranViewFactory;

public class AudioPlayerHandsetView extends AudioPlayerTabletView {
    /**
     * Brought to the front in showBox before a panel slides in.
     */
    private RelativeLayout playerBox;
    /**
     * Options panel for audio mode, visible only while expanded in that mode.
     */
    private RelativeLayout optionsBox;
    /**
     * Options panel for phonics mode, visible only while expanded in that mode.
     */
    private FrameLayout phonicsOptionsBox;
    private ImageView optionsImage;

    /**
     * True from the start to the end of a slide; while it is set, the options icon ignores clicks
     * and touch feedback.
     */
    private boolean animating;
    /**
     * Whether the options panel is open or opening; getBoxHeight and the options icon state depend
     * on it.
     */
    private boolean expanded;

    public AudioPlayerHandsetView(Context context) {
        this(context, null);
    }

    public AudioPlayerHandsetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioPlayerHandsetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.playerBox = (RelativeLayout) this.findViewById(R.id.frameLayoutPlayerBox);
        this.optionsBox = (RelativeLayout) this.findViewById(R.id.relativeLayoutPlayerOptionsBox);
        this.phonicsOptionsBox = (FrameLayout) this.findViewById(R.id.frameLayoutPhonicsOptionsBox);
        this.optionsImage = (ImageView) this.findViewById(R.id.imageViewOptions);

        // Rebinds the inherited playButton to this layout's play button before it is styled below.
        playButton = (ImageView) this.findViewById(R.id.imageButtonPlay);

        // Starts with the plain options icon, which matches the collapsed state set at the end of
        // the constructor.
        updateOptionsIcon(true);

        BitmapLoader.setImage(playButton, "vector_play");
        BitmapLoader.tintImage(playButton, BayanApplication.getColorById(R.color.colorPrimary));

        this.recitationsImage.setImage("vector_reciter");
        BitmapLoader.tintImage(recitationsImage.getImageView(), BayanApplication.getColorById(R.color.colorPrimary));

        // No listeners are attached in the layout editor preview.
        if (!isInEditMode()) {
            optionsImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks during a slide are dropped, so a second tap cannot start the opposite
                    // slide part-way through.
                    if (!animating) {
                        if (expanded) {
                            // Collapsing passes a 250 ms duration, while showPlayerOptions is
                            // called here without one.
                            QuranViewFactory.getInstance().hidePlayerOptions(250L);
                        } else {
                            QuranViewFactory.getInstance().showPlayerOptions();
                        }

                        // Any mode other than audio is logged as the phonics player.
                        AnalyticsListSource source;
                        if (AudioPlayerHandsetView.this.playerMode == PlayerMode.AUDIO_PLAYER) {
                            source = AnalyticsListSource.AUDIO_PLAYER;
                        } else {
                            source = AnalyticsListSource.PHONICS_PLAYER;
                        }

                        AnalyticsLogger.logTapItem(ActionKey.ADVANCED_CONTROLS, source);
                    }
                }
            });
        }

        if (!isInEditMode()) {
            // Press feedback: ACTION_DOWN tints the icon with the dark primary colour and
            // ACTION_UP restores the normal primary colour. The image follows the mode: the
            // reciter image in audio mode, the player settings image otherwise.
            this.recitationsImage.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (AudioPlayerHandsetView.this.playerMode == PlayerMode.AUDIO_PLAYER) {
                            AudioPlayerHandsetView.this.recitationsImage.setImage("vector_reciter");
                            BitmapLoader.tintImage(recitationsImage.getImageView(), BayanApplication.getColorById(R.color.colorPrimaryDark));
                        } else {
                            AudioPlayerHandsetView.this.recitationsImage.setImage("vector_player_settings");
                            BitmapLoader.tintImage(recitationsImage.getImageView(), BayanApplication.getColorById(R.color.colorPrimaryDark));
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (AudioPlayerHandsetView.this.playerMode == PlayerMode.AUDIO_PLAYER) {
                            AudioPlayerHandsetView.this.recitationsImage.setImage("vector_reciter");
                            BitmapLoader.tintImage(recitationsImage.getImageView(), BayanApplication.getColorById(R.color.colorPrimary));
                        } else {
                            AudioPlayerHandsetView.this.recitationsImage.setImage("vector_player_settings");
                            BitmapLoader.tintImage(recitationsImage.getImageView(), BayanApplication.getColorById(R.color.colorPrimary));
                        }
                    }

                    // Returning false leaves the event unconsumed, so the view's own touch and
                    // click handling still runs.
                    return false;
                }
            });

            this.optionsImage.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // On press the icon shows the current state (selected only when expanded). On
                    // release it shows the state the following click will produce: release while
                    // collapsed selects it, and release while expanded clears it. Other actions,
                    // and any touch during a slide, leave the icon unchanged.
                    if (!animating) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (!expanded) {
                                updateOptionsIcon(true);
                                return false;
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (expanded) {
                                updateOptionsIcon(true);
                                return false;
                            }
                        } else {
                            return false;
                        }

                        updateOptionsIcon(false);
                    }

                    return false;
                }
            });
        }

        // The bar starts hidden and collapsed with both panels gone, and is sized to the basic box
        // height alone.
        if (!isInEditMode()) {
            this.setVisibility(View.GONE);
            optionsBox.setVisibility(View.GONE);
            this.phonicsOptionsBox.setVisibility(View.GONE);
            expanded = false;

            updateBoxHeight();
        }
    }

    @Override
    public final void switchToPhonics() {
        playerMode = PlayerMode.PHONICS_PLAYER;
        optionsBox.setVisibility(View.GONE);

        QuranViewFactory sysViewFactory = QuranViewFactory.getInstance();
        if (sysViewFactory != null && sysViewFactory.isPlayerOptionsShown()) {
            expanded = true;
            sysViewFactory.showPlayerOptions();
            updateOptionsIcon(false);
        }

        this.recitationsImage.setImage("vector_player_settings");
        BitmapLoader.tintImage(recitationsImage.getImageView(), BayanApplication.getColorById(R.color.colorPrimary));

        // Recomputed after playerMode changes, because getBoxHeight adds the panel height for the
        // new mode; for example, expanded in phonics mode gives the basic height plus the phonics
        // options height.
        updateBoxHeight();
        swapPlayerMode();
    }

    @Override
    public final void switchToAudio() {
        playerMode = PlayerMode.AUDIO_PLAYER;
        // Mirrors switchToPhonics with the roles of the two panels swapped.
        this.phonicsOptionsBox.setVisibility(View.GONE);

        QuranViewFactory sysViewFactory = QuranViewFactory.getInstance();
        if (sysViewFactory != null && sysViewFactory.isPlayerOptionsShown()) {
            expanded = true;
            sysViewFactory.showPlayerOptions();
            updateOptionsIcon(false);
        }

        this.recitationsImage.setImage("vector_reciter");
        BitmapLoader.tintImage(recitationsImage.getImageView(), BayanApplication.getColorById(R.color.colorPrimary));

        updateBoxHeight();
        swapPlayerMode();
    }

    /**
     * true selects the plain options icon and false the selected variant; both use the primary
     * tint.
     */
    private void updateOptionsIcon(boolean notExpanded) {
        if (notExpanded) {
            BitmapLoader.setImage(optionsImage, "vector_player_options");
            BitmapLoader.tintImage(optionsImage, BayanApplication.getColorById(R.color.colorPrimary));
        } else {
            BitmapLoader.setImage(optionsImage, "vector_player_options_selected");
            BitmapLoader.tintImage(optionsImage, BayanApplication.getColorById(R.color.colorPrimary));
        }
    }

    /**
     * When the phonics panel appears while collapsed, selects the icon and simulates a click on
     * it, which runs the click listener and so expands unless a slide is running.
     */
    @Override
    protected final void onPhonicsPanelShown() {
        if (!expanded) {
            updateOptionsIcon(false);
            optionsImage.performClick();
        }
    }

    /**
     * Expands the bar and reveals the panel for the current mode while hiding the other one; the
     * height is updated first so the bar has room before the panel slides in.
     */
    public final void showBox(final long milliSeconds) {
        expanded = true;
        updateBoxHeight();
        playerBox.bringToFront();

        View layout = null;

        switch (playerMode) {
            case PlayerMode.AUDIO_PLAYER:
                // layout stays null when the panel is already visible, for example when a mode
                // switch asks for showing again, so the slide does not replay.
                if (optionsBox.getVisibility() != View.VISIBLE) {
                    layout = optionsBox;
                }
                optionsBox.setVisibility(View.VISIBLE);
                this.phonicsOptionsBox.setVisibility(View.GONE);
                break;
            case PlayerMode.PHONICS_PLAYER:
                if (this.phonicsOptionsBox.getVisibility() != View.VISIBLE) {
                    layout = phonicsOptionsBox;
                }
                this.phonicsOptionsBox.setVisibility(View.VISIBLE);
                optionsBox.setVisibility(View.GONE);
                break;
        }
        // Only animate a box that was not already showing
        if (layout != null) {
            Animation animation = AnimationUtils.loadAnimation(
                    getContext(), R.anim.general_slide_top_in);
            animation.setDuration(milliSeconds);
            // A decelerate factor of 4 makes the slide start fast and ease out sharply.
            animation.setInterpolator(new DecelerateInterpolator(4.0f));
            animation.setAnimationListener(
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation arg0) {
                            animating = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            animating = false;
                        }
                    });

            layout.startAnimation(animation);
        }
    }

    /**
     * Collapses the panel. expanded is cleared at once and the collapsed size is reported through
     * notifyViewSizeChanged, but the layout height shrinks only in onAnimationEnd, which keeps
     * room for the panel while it slides out.
     */
    public final void hideBox(final long milliSeconds) {
        expanded = false;

        View layout;
        // expanded is already false here, so this is just the basic box height.
        final int newHeight = (int) getBoxHeight();
        notifyViewSizeChanged(new Size(getWidth(), newHeight));

        switch (playerMode) {
            case PlayerMode.AUDIO_PLAYER:
                layout = optionsBox;
                // The other mode's panel is hidden at once, while the current one stays visible
                // until its slide ends.
                this.phonicsOptionsBox.setVisibility(View.GONE);
                break;
            case PlayerMode.PHONICS_PLAYER:
                layout = phonicsOptionsBox;
                optionsBox.setVisibility(View.GONE);
                break;
            default:
                layout = null;
        }

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.general_slide_top_out);
        animation.setDuration(milliSeconds);
        animation.setAnimationListener(
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        animating = false;
                        // The panel is set GONE only after it has slid out, and then the bar
                        // shrinks to the collapsed height.
                        if (playerMode == PlayerMode.AUDIO_PLAYER) {
                            optionsBox.setVisibility(View.GONE);
                        } else if (playerMode == PlayerMode.PHONICS_PLAYER) {
                            phonicsOptionsBox.setVisibility(View.GONE);
                        }

                        updateBoxHeight();
                    }
                });

        animation.setInterpolator(new DecelerateInterpolator(4.0f));

        layout.startAnimation(animation);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Sets the inherited laidOut flag on the first layout pass; later passes leave it true.
        if (!laidOut) {
            laidOut = true;
        }
    }

    /**
     * The largest height the bar can take, whatever the mode: the basic box plus the taller of the
     * two options panels. For example, basic 56, phonics 120 and audio options 80 give 176.
     */
    @Override
    public double getBoxMaxHeight() {
        return BayanApplication.getDimensionById(R.dimen.audio_player_basic_box_height) +
                Math.max(
                        (double) BayanApplication.getDimensionById(R.dimen.audio_player_phonics_options_box_height),
                        (double) BayanApplication.getDimensionById(R.dimen.audio_player_basic_options_box_height));
    }

    /**
     * The basic box height, plus the current mode's options panel height while expanded; any mode
     * other than audio or phonics throws. For example, expanded in audio mode gives basic plus
     * basic options, and collapsed in either mode gives basic alone.
     */
    @Override
    public double getBoxHeight() {
        double basicHeight = BayanApplication.getDimensionById(R.dimen.audio_player_basic_box_height);
        double basicOptions = BayanApplication.getDimensionById(R.dimen.audio_player_basic_options_box_height);
        double phonicsOptions = BayanApplication.getDimensionById(R.dimen.audio_player_phonics_options_box_height);

        if (playerMode == PlayerMode.AUDIO_PLAYER) {
            if (expanded) {
                basicHeight += basicOptions;
            }
        } else if (playerMode == PlayerMode.PHONICS_PLAYER) {
            if (expanded) {
                basicHeight += phonicsOptions;
            }
        } else {
            throw new UnsupportedOperationException();
        }

        return basicHeight;
    }

    /**
     * Applies getBoxHeight as both the layout height and the minimum height; if the view has no
     * layout params yet, only the minimum height is set.
     */
    private void updateBoxHeight() {
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        int height = (int) getBoxHeight();
        if (lp != null) {
            lp.height = height;
        }

        this.setMinimumHeight(height);
    }
}
