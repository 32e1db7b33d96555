/*
 * Static helpers shared by the app's screens: lazily cached typefaces, status bar, action bar and
 * fullscreen window settings, tablet dialog sizing, icon tinting, a nine-patch background built at
 * run time, and launchers for video, gift, qiblah and prayer screens. Player setup works through
 * the static audioPlayerView together with the RecitationPlayer and QuranViewFactory singletons,
 * so that field must be assigned before setupTabletPlayer or playVerse runs. startIhdaMaker either
 * reroutes to the gift box or shows a progress dialog and hands a purchases query to
 * GiftSendCallback. The font getters and ninePatchHeight keep process-wide state after their first
 * call.
 */
package com.teldatec.core.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.teldatec.controllers.activities.IhdaBoxActivity;
import com.teldatec.controllers.activities.IhdaMakerActivity;
import com.teldatec.controllers.activities.PrayerOptionsActivity;
import com.teldatec.controllers.activities.PrayerTimesOptionsActivity;
import com.teldatec.controllers.activities.QiblahActivity;
import com.teldatec.controllers.activities.QuranActivity;
import com.teldatec.controllers.activities.VideoListActivity;
import com.teldatec.controllers.gift.PrayerOptionsFragment;
import com.teldatec.controllers.gift.PrayerTimesFragment;
import com.teldatec.core.app.BayanQuranApplication;
import com.teldatec.core.app.StoragePaths;
import com.teldatec.core.images.BitmapLoader;
import com.teldatec.core.notifications.NotificationHelper;
import com.teldatec.quran.R;
import com.teldatec.ui.dialogs.AlertDialogs;
import com.teldatec.views.AudioPlayerHandsetView;
import com.teldatec.views.AudioPlayerTabletView;
import com.teldatec.views.AudioPlayerControls;
import com.teldatec.views.CustomTypefaceSpan;

import io.bayan.android.app.BayanApplication;
import io.bayan.android.util.BitmapHolder;
import io.bayan.android.util.DimenUtils;
import io.bayan.android.util.NetworkUtils;
import io.bayan.common.geometry.Size;
import io.bayan.common.range.LongRange;
import io.bayan.common.service.player.PlaybackState;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.callback.ValueCallback;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.controller.activity.VideoActivity;
import io.bayan.quran.entity.Ihda;
import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.ShareStatus;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.UserIhda;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.Video;
import io.bayan.quran.ihda.IhdaPurchaser;
import io.bayan.quran.prayer.PrayerSlot;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.service.mediaplayer.Recitation;
import io.bayan.quran.service.mediaplayer.RecitationPlayer;
import io.bayan.quran.user.AccessLimits;
import io.bayan.quran.user.User;
import io.bayan.quran.user.UserSettings;
import io.bayan.quran.view.PlayerView;
import io.bayan.quran.view.navigation.QuranViewFactory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public final class UiUtils
{
	/**
	 * Guards the lazy creation of all five cached typefaces below, so concurrent first calls
	 * create each one only once.
	 */
	private static final Object	fontLock				= new Object();

	private static Typeface customFontTypeface = null;
	private static Typeface altFontTypeface		= null;

	private static Typeface nefelTypeface			= null;
	private static Typeface droidSerifTypeface	= null;

	private static Typeface adobeNaskhTypeface	= null;

	public static void showExitNote(Activity activity) {
		String text = Strings.App.EXIT_NOTE.value();
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shared player controls read by the player helpers here; setupTabletPlayer and playVerse use
	 * it without a null check.
	 */
	public static AudioPlayerControls audioPlayerView;

	private static int playerMode;

	/**
	 * Narrows the page number to int and assumes a current page exists; setupTabletPlayer shows
	 * that the page can be null.
	 */
	public static int getCurrentPageNumber() {
		return (int) QuranViewFactory.getInstance().getCurrentPage().getNumber();
	}

	public static int getPlayerMode() {
		return playerMode;
	}

	public static AudioPlayerControls getPlayerView() {
		return audioPlayerView;
	}

	/**
	 * The cast throws ClassCastException unless audioPlayerView is a tablet view;
	 * getHandsetPlayerView is the checked counterpart.
	 */
	public static AudioPlayerTabletView getTabletPlayerView() {
		return (AudioPlayerTabletView)audioPlayerView;
	}

	public static AudioPlayerHandsetView getHandsetPlayerView() {
		// Compares the exact class, so any view other than AudioPlayerTabletView itself is
		// returned as a handset view; returns null when no player exists.
		if (audioPlayerView == null ||
			audioPlayerView.getClass() == AudioPlayerTabletView.class) return null;
		return (AudioPlayerHandsetView)audioPlayerView;
	}

	/**
	 * Resets the player to the surah starting the current page, or to Baqarah when no page is
	 * shown, and covers the whole surah. The seek bar range is set to the verse count, its end
	 * verse is read back, and RecitationPlayer gets the range 1 to that end. Requires
	 * audioPlayerView to be an AudioPlayerTabletView; a null saved recitation keeps the view's
	 * current selection.
	 */
	@SuppressLint("SetTextI18n")
	public static void setupTabletPlayer() {
		AudioPlayerControls playerView = audioPlayerView;

		Recitation recitation = UserSettings.getInstance().getAudioPlayerSelectedRecitation();
		if (recitation != null)
			playerView.setSelectedRecitation(recitation);

		Page currentPage = QuranViewFactory.getInstance().getCurrentPage();
		Surah surah = (currentPage == null)
			? Surah.getBaqarah() : currentPage.getStartSurah();

		RecitationPlayer.getInstance().setSurah(surah);

		((AudioPlayerTabletView)audioPlayerView).setInitScrollX(0);
		((AudioPlayerTabletView)audioPlayerView).setInitScrollY(0);

		int surahVerseCount = (int) surah.getVerseCount();

		playerView.setVisibility(View.VISIBLE);

		playerView.setSurah(surah);
		playerView.getRangeSeekBar().setRange(surahVerseCount);

		// Read after setRange, so the value comes from the range that was just set for this surah.
		int endVerseNumber = playerView.getRangeSeekBar().getEndVerse();
		playerView.getRangeSeekBar().setCurrentVerse(1, true, false);
		String title = surah.getLocalizedName();

		if (isTablet())
			((AudioPlayerTabletView) audioPlayerView).getTextViewState()
				.setText(Strings.Quran.SURAH.value() + " " + title);

		RecitationPlayer.getInstance().setSurah(surah);
		RecitationPlayer.getInstance().setVerseRange(1, endVerseNumber);
	}

	/**
	 * Jumps playback to a verse. It selects the saved recitation, moves the seek bar to the verse,
	 * pauses, gives RecitationPlayer the range from the verse to the end of its surah, rewinds,
	 * and resumes if playback was active. Example: verse 5 of a 7-verse surah plays the range 5 to
	 * 7. It returns early, changing nothing, when the factory has no player or no recitation is
	 * saved. The playerMode parameter is the one applied.
	 */
	public static void playVerse(Verse verse, boolean wasPlaying, int playerMode) {
		PlayerView playerView = QuranViewFactory.getInstance().getAudioPlayer();
		if (playerView == null) return ;

		Recitation recitation = UserSettings.getInstance().getAudioPlayerSelectedRecitation();
		if (recitation == null) {
			Logger.error("There is no default recitation!");
			return ;
		}
		playerView.setSelectedRecitation(recitation);

		Surah surah = verse.getSurah();
		int surahVerseCount = (int) surah.getVerseCount();

		AudioPlayerControls playerView2 = UiUtils.audioPlayerView;

		playerView2.setVisibility(View.VISIBLE);
		playerView2.getRangeSeekBar().setRange(surahVerseCount);

		int verseNumber = (int) verse.getNumber();
		playerView2.getRangeSeekBar().setCurrentVerse(verseNumber, true, false);

		String title = surah.getLocalizedName();

		if (isTablet())
			((AudioPlayerTabletView) UiUtils.audioPlayerView).getTextViewState()
				.setText(Strings.Quran.SURAH.value() + " " + title);

		// Captured before the pause below, since the state would no longer read PLAYING
		// afterwards; playback resumes if either the caller or the player reports it was playing.
		boolean orgWasPlaying = RecitationPlayer.getInstance()
			.state == PlaybackState.PLAYING;

		RecitationPlayer.getInstance().pause();

		RecitationPlayer.getInstance().setSurahRange(surah, new LongRange(verseNumber, surahVerseCount));
		RecitationPlayer.getInstance().player2.rewind();
		playerView.setMode(playerMode);
		if (wasPlaying || orgWasPlaying)
			playerView2.play();

		playerView2.updatePhonicsPanel();
		QuranViewFactory.getInstance().updateNavigation();

		// Analytics depend on the mode: audio player visibility in one case, the phonics player's
		// visible state in the other.
		if (playerMode == PlayerView.PlayerMode.AUDIO_PLAYER) {
			AnalyticsLogger.logAudioPlayerVisibility(QuranViewFactory.getInstance().isAudioPanelShown());
		} else {
			AnalyticsLogger.logVisibleState("PhonicsPlayer"
					, QuranViewFactory.getInstance().isAudioPanelShown(), AnalyticsListSource.QURAN_PAGE);
		}
	}

	/**
	 * Mirrors an index: 1 becomes 604 and 604 becomes 1, and applying it twice gives back the
	 * original index.
	 */
	public static int reversePageIndex(int pageIndex) {
		return 605 - pageIndex;
	}

	/**
	 * Read from the is_handset boolean resource, so the answer follows the resource qualifiers of
	 * the current configuration.
	 */
	public static boolean isHandset() {
		return BayanQuranApplication.getInstance().getResources().getBoolean(R.bool.is_handset);
	}

	public static boolean isTablet() {
		return !isHandset();
	}

	public static int getDimensionPixels(int dimenID) {
		return (int) (BayanQuranApplication.getInstance().getResources().getDimension(dimenID));
	}

	/**
	 * Starts from the max-width dimension. On handsets it scales that by screen width over min
	 * width and by 1.15, never going above the max. Example: max 300px, min 360px and a 180px
	 * screen give 300 × 0.5 × 1.15 = 172.5, so 172; a 720px screen gives 690, clamped to 300.
	 * Tablets always get the max unchanged.
	 */
	public static int getAdjustedWidth(int minWidthId, int maxWidthId) {
		float width = getDimensionPixels(maxWidthId);
		if (UiUtils.isHandset()) {
			float minWidth = getDimensionPixels(minWidthId);
			float density2 = DimenUtils.getScreenWidth() / minWidth;
			width = width * density2 * 1.15f;

			if (width > getDimensionPixels(maxWidthId))
				width = getDimensionPixels(maxWidthId);
		}
		return (int) width;
	}

	public static void destroy() {
		BitmapLoader.destroy();
		ContentBookPanel.destroy();
		NotificationHelper.cancelNotification();
		NotificationHelper.clearNotifications();
	}

	/**
	 * Loaded under fontLock and cached for the process. When the directory is null it returns null
	 * without caching, so a later call tries again.
	 */
	public static Typeface getCustomFont() {
		synchronized (fontLock) {
			if (customFontTypeface != null) return customFontTypeface;
			String directory = StoragePaths.getDataDirectory();
			if (directory == null) return null;
			customFontTypeface = Typeface.createFromAsset(BayanQuranApplication.getInstance().getAssets(), directory);
		}
		return customFontTypeface;
	}

	/**
	 * Same caching as getCustomFont, with StoragePaths.PREMIUM_DIR as the asset path.
	 */
	public static Typeface getAltFont() {
		synchronized (fontLock) {
			if (altFontTypeface != null) return altFontTypeface;
			String directory = StoragePaths.PREMIUM_DIR;
			if (directory == null) return null;
			altFontTypeface = Typeface.createFromAsset(BayanQuranApplication.getInstance().getAssets(), directory);
		}
		return altFontTypeface;
	}

	/**
	 * Loaded from a fixed asset on the first call and cached afterwards; the two getters below
	 * follow the same pattern.
	 */
	public static Typeface getNefelTypeface() {
		synchronized (fontLock) {
			if (nefelTypeface == null)
				nefelTypeface = Typeface.createFromAsset(BayanQuranApplication.getInstance()
						.getAssets(), "fonts/A_Nefel_Adeti_Qelew.ttf");
		}
		return nefelTypeface;
	}

	public static Typeface getDroidSerifTypeface() {
		synchronized (fontLock) {
			if (droidSerifTypeface == null)
				droidSerifTypeface = Typeface.createFromAsset(BayanQuranApplication
						.getInstance().getAssets(), "fonts/DroidSerif-Regular.ttf");
		}
		return droidSerifTypeface;
	}

	public static Typeface getAdobeNaskhTypeface() {
		synchronized (fontLock) {
			if (adobeNaskhTypeface == null)
				adobeNaskhTypeface = Typeface.createFromAsset(BayanQuranApplication.getInstance()
						.getAssets(), "fonts/AdobeNaskh.otf");
		}
		return adobeNaskhTypeface;
	}

	/**
	 * The span covers the whole string, from 0 to its length, and SPAN_EXCLUSIVE_EXCLUSIVE keeps
	 * text inserted at either edge outside it.
	 */
	public static SpannableString withCustomFont(String source) {
		SpannableString spanString = new SpannableString(source);
		spanString.setSpan(new CustomTypefaceSpan(UiUtils.getCustomFont()), 0, spanString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanString;
	}

	/**
	 * The notice icon keeps its own colours, so it is never tinted; each call gives a fresh
	 * drawable of the launcher art.
	 */
	public static Drawable getNoticeIconDrawable() {
		return BayanQuranApplication.getAppDrawable(R.drawable.launcher);
	}

	public static SpannableString withAltFont(String source) {
		SpannableString spanString = new SpannableString(source);
		spanString.setSpan(new CustomTypefaceSpan(UiUtils.getAltFont()), 0, spanString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanString;
	}

	/**
	 * Prefers the system status_bar_height dimen. Without it, the result is 25 dp rounded up, e.g.
	 * density 1.5 gives ceil(37.5) = 38. With no application instance it returns 37 pixels.
	 */
	public static int getStatusBarHeight() {
		Context context = BayanQuranApplication.getInstance();
		if (context == null)
			return 37;
		Resources res = context.getResources();
		int result = 0;
		int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = res.getDimensionPixelSize(resourceId);
		} else {
			float density = res.getDisplayMetrics().density;
			result = (int) Math.ceil(density * 25.0f);
		}
		return result;
	}

	/**
	 * FLAG_FULLSCREEN hides the status bar; the framework action bar is hidden only when the
	 * activity has one.
	 */
	public static void hideActionBarFullscreen(Activity activity) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		ActionBar actionBar = activity.getActionBar();
		if (actionBar != null)
			actionBar.hide();
	}

	/**
	 * Sets layout flags on the view and always clears FLAG_FULLSCREEN, so the status bar stays
	 * visible in both modes. The view's context must be an Activity or the cast throws; a null
	 * view does nothing.
	 */
	public static void setFullscreenMode(View dummyContentView, boolean fullscreen) {
		if (dummyContentView != null) {
			if (fullscreen)
				dummyContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			else
				dummyContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			((Activity) dummyContentView.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Has no effect below Lollipop; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for
	 * setStatusBarColor to take effect.
	 */
	public static void setStatusBarColor(Activity activity, int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
		}
	}
	/**
	 * Height of the system navigation bar from the system dimen, or 0 when there is none.
	 */
	public static int getNavigationBarHeight() {
		Resources res = BayanQuranApplication.getInstance().getResources();
		int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
		return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
	}


	/**
	 * Below Lollipop the window color can't be read, so colorPrimaryDark is returned instead.
	 */
	public static int getStatusBarColor(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			return window.getStatusBarColor();
		}
		return BayanApplication.getColorById(R.color.colorPrimaryDark);
	}

	/**
	 * On API 21 and up it clears translucency and makes the bar transparent. On 19 and 20 it makes
	 * the bar translucent instead, and older versions are left untouched.
	 */
	public static void resetStatusBarColor(Activity activity) {
		if (Build.VERSION.SDK_INT >= 21) {
			activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT >= 19) {
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/**
	 * Turns the activity's window into a dimmed floating dialog sized by the tablet ratio
	 * fractions of the screen, and does nothing on handsets. requestWindowFeature must run before
	 * the activity sets its content view.
	 */
	public static void setupTabletDialog(Activity activity) {
		if (!UiUtils.isTablet()) return ;

		activity.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		// With TOP|LEFT gravity, x and y are offsets from the top-left corner, which is why the
		// centre is computed by hand below.
		params.gravity = Gravity.TOP | Gravity.LEFT;

		Resources res = BayanQuranApplication.getInstance().getResources();
		float widthRatio = res.getFraction(R.fraction.tutoria_tablet_width_ratio, 1, 1);
		float heightRatio = res.getFraction(R.fraction.tutoria_tablet_height_ratio, 1, 1);

		Size size = new Size(widthRatio * DimenUtils.getScreenWidth()
				, heightRatio * DimenUtils.getScreenHeight());

		params.width = (int)size.getWidth();
		params.height = (int)size.getHeight();

		// Center the dialog on screen
		params.x = (int) ((DimenUtils.getScreenWidth() - params.width) * 0.5f);
		// Example: a 1000×800 screen with ratios 0.8 and 0.75 gives an 800×600 window at x = 100,
		// y = 100.
		params.y = (int) ((DimenUtils.getScreenHeight() - params.height) * 0.5f);

		params.alpha = 1.0f;
		params.dimAmount = 0.6f;
		activity.getWindow().setAttributes(params);
	}

	public static boolean isRightToLeft() {
		return AppBootstrap.getAppLanguage().mRTL;
	}

	public static void tintByMode(ImageView icon, boolean selected) {
		if (selected) {
			BitmapLoader.tintImage(icon, BayanApplication.getColorById(R.color.colorPrimary));
		} else {
			BitmapLoader.tintImage(icon, BayanApplication.getColorById(R.color.colorPrimaryDark));
		}
	}

	public static void tintInactive(ImageView icon) {
		BitmapLoader.tintImage(icon, BayanApplication.getColorById(R.color.headerViewColorInactive));
	}

	public static void tintPrimary(ImageView icon) {
		BitmapLoader.tintImage(icon, BayanApplication.getColorById(R.color.colorPrimary));
	}

	/**
	 * Elapsed-realtime of the last tap accepted by isRapidTap; 0 until the first call.
	 */
	private static long lastRapidTapTime = 0;

	private static String defaultTag = "";

	/**
	 * Runs on the UI thread and looks up the handset view only when it runs, so on tablets or with
	 * no player it does nothing.
	 */
	public static void postHandsetShowBox(final long durationMillis) {
		TaskScheduler.runOnUi(new Runnable() {

			@Override
			public void run() {
				AudioPlayerHandsetView playerView = getHandsetPlayerView();
				if (playerView == null) return;
				playerView.showBox(durationMillis);
			}
		});
	}

	/**
	 * Same lookup as postHandsetShowBox, so on tablets or with no player the hide is skipped.
	 */
	public static void postHandsetHideBox(final long durationMillis) {
		TaskScheduler.runOnUi(new Runnable() {

			@Override
			public void run() {
				AudioPlayerHandsetView playerView = getHandsetPlayerView();
				if (playerView == null) return;
				playerView.hideBox(durationMillis);
			}
		});
	}

	/**
	 * Builds a stretchable drawable from ihda_background scaled by density × scale × 0.06 and
	 * records ninePatchHeight as 175 times that factor. Example: density 2 and scale 5 give a
	 * factor of 0.6, so a 200×100 bitmap becomes 120×60 and ninePatchHeight becomes 105. Each call
	 * decodes the resource again and overwrites ninePatchHeight.
	 */
	public static NinePatchDrawable createNinePatch(double scale) {
		Resources resources = BayanApplication.getAppResources();
		Bitmap bm  = BitmapFactory.decodeResource(resources, R.drawable.ihda_background);
		double width = bm.getWidth() * DimenUtils.getDensity() * scale * 0.06;

		double height = bm.getHeight() * DimenUtils.getDensity() * scale * 0.06;
		ninePatchHeight = (int)((width / bm.getWidth()) * 175.0);
		bm = Bitmap.createScaledBitmap(bm, (int) width, (int) height, true);
		BitmapHolder bitmapHolder = new BitmapHolder(resources, bm);

		// Stretchable regions: the center column and the center row
		int centerX = (bitmapHolder.width - 1) / 2;
		bitmapHolder.indexList.add(centerX);
		bitmapHolder.indexList.add(centerX + 1);

		int centerY = (bitmapHolder.height - 1) / 2;
		bitmapHolder.positionList.add(centerY);
		bitmapHolder.positionList.add(centerY + 1);

		if (bitmapHolder.indexList.isEmpty()) {
			bitmapHolder.indexList.add(0);
			bitmapHolder.indexList.add(bitmapHolder.width);
		}

		if (bitmapHolder.positionList.isEmpty()) {
			bitmapHolder.positionList.add(0);
			bitmapHolder.positionList.add(bitmapHolder.height);
		}

		// Serialized nine-patch chunk: header, padding, x divs, y divs, colors
		int i = 4 * (8 + bitmapHolder.indexList.size() + bitmapHolder.positionList.size() + 9);
		ByteBuffer buffer = ByteBuffer.allocate(i).order(ByteOrder.nativeOrder());
		buffer.put((byte) 1);
		buffer.put((byte) bitmapHolder.indexList.size());
		buffer.put((byte) bitmapHolder.positionList.size());
		buffer.put((byte) 9);
		buffer.putInt(0);
		buffer.putInt(0);
		buffer.putInt(0);
		buffer.putInt(0);
		buffer.putInt(0);
		buffer.putInt(0);
		buffer.putInt(0);

		for (Integer index : bitmapHolder.indexList) {
			buffer.putInt(index);
		}

		for (Integer position : bitmapHolder.positionList) {
			buffer.putInt(position);
		}

		for (int _i = 0 ; _i < 9; _i++) {
			buffer.putInt(1);
		}

		byte[] array = buffer.array();

		NinePatch ninePatch = (bitmapHolder.mBitmap != null) ? new NinePatch(
				bitmapHolder.mBitmap, array, null) : null;

		return (ninePatch != null) ? new NinePatchDrawable(bitmapHolder.resources, ninePatch) : null;
	}

	public static NinePatchDrawable createDefaultNinePatch() {
		return createNinePatch(DimenUtils.getScreenDiagonalInches());
	}

	private static int ninePatchHeight = -1;

	/**
	 * On first use it builds a throwaway nine-patch just to set ninePatchHeight; later calls
	 * return whatever the most recent createNinePatch stored.
	 */
	public static int getNinePatchHeight() {
		if (ninePatchHeight == -1)
			createNinePatch(DimenUtils.getScreenDiagonalInches());

		return ninePatchHeight;
	}

	public static void tintDownloadIcon(ImageView icon, boolean active) {
		BitmapLoader.setImageTinted(icon, "vector_download", BayanApplication.getColorById(R.color.colorPrimary));
	}

	/**
	 * AppCompat activities resolve the support library's actionBarSize attribute and others the
	 * framework one. If the theme lacks it, the foregroundActionBarDefaultHeight dimen is used,
	 * rounded down.
	 */
	public static int getActionBarHeight(Activity activity) {
		int result;
		TypedValue tv = new TypedValue();
		int actionbarSize = (activity instanceof AppCompatActivity) ? R.attr.actionBarSize :
			android.R.attr.actionBarSize;
		if (activity.getTheme().resolveAttribute(actionbarSize, tv, true)) {
			result = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
		} else {
			result = (int)Math.floor(activity.getResources().getDimension(R.dimen.foregroundActionBarDefaultHeight));
		}
		return result;
	}

	/**
	 * Plays when the video is owned and downloaded, when AccessLimits still allows streaming, or
	 * when playFirstVideo asks for the sample. Otherwise a QuranActivity caller is sent to its
	 * video list and a VideoListActivity caller only logs. Being offline with no local copy shows
	 * an error and stops before the purchase check.
	 */
	public static void openVideo(Activity activity, Video video, boolean playFirstVideo) {
		User user = User.getCurrentUser();
		if (activity == null || video == null || user == null) {
			Logger.error("Some of required params are null!");
			return ;
		}

		boolean downloaded = video.isDownloaded(video.getPreferredQuality());

		if (!downloaded && !NetworkUtils.isNetworkConnected(activity)) {
			AlertDialogs.showInfoDialog(activity, Strings.Player.STREAMING_ERROR_TITLE.value()
					, Strings.System.INTERNET_OFF_MESSAGE.value());
			return ;
		}

		boolean purchased = user.hasProduct(video.getProduct());
		boolean validNumbers = AccessLimits.getInstance().canStreamVideo();

		if ((purchased && downloaded) || validNumbers || playFirstVideo) {
			Intent intent = new Intent(activity, VideoActivity.class);
			intent.putExtra("video_id", video.getId());
			intent.putExtra("playSample", playFirstVideo);
			activity.startActivity(intent);
		} else {
			if (activity instanceof VideoListActivity) {
				Logger.error("Video can't be played!");

			} else if (activity instanceof QuranActivity) {
				QuranActivity.getInstance().openVideoList();
			}
		}
	}

	/**
	 * Only the first video found for the verse is opened.
	 */
	public static void openVideoForVerse(Activity activity, Verse verse) {
		List<Video> videos = Video.findByVerse(verse);
		Video video = ListUtils.first(videos);
		openVideo(activity, video, false);
	}

	/**
	 * Reports a tap within 1000 ms of the last accepted one, and rapid taps don't move that
	 * reference. Example: for taps at 5000, 5600 and 6100 ms, 5000 is accepted, 5600 is rapid, and
	 * 6100 is 1100 ms later, so it is accepted and becomes the new reference.
	 */
	public static boolean isRapidTap() {
		long curTime = SystemClock.elapsedRealtime();
		boolean rapidTap = curTime - lastRapidTapTime < 1000;
		if (!rapidTap)
			lastRapidTapTime = SystemClock.elapsedRealtime();
		return rapidTap;
	}

	public static void openIhdaBox(Activity activity) {
		openIhdaBoxWith(activity, null);
	}

	/**
	 * A null ihda skips setPendingIhda. The box starts with IhdaBoxActivity.requestCode, so its
	 * result returns to the caller.
	 */
	public static void openIhdaBoxWith(Activity activity, UserIhda ihda) {
		if (ihda != null)
			IhdaBoxActivity.setPendingIhda(ihda);

		Intent intent = new Intent(activity, IhdaBoxActivity.class);
		activity.startActivityForResult(intent, IhdaBoxActivity.requestCode);
	}

	/**
	 * Entry point for sending a gift. If any outbox gift is still SENDING, the user is offered the
	 * gift box instead of a new gift. Otherwise, after the connection check, a progress dialog
	 * opens and the purchases query continues in GiftSendCallback. Taps within a second of the
	 * previous accepted one, and a missing user, are ignored.
	 */
	public static void startIhdaMaker(final Activity activity, final IhdaMakerActivity.IhdaType ihdaType) {
		if (isRapidTap()) return;
		final User user = User.getCurrentUser();

		if (user == null) {
			Logger.error("Current user is null!");
			return;
		}

		boolean pendingGift = false;
		{
			IhdaPurchaser.getInstance();
			List<Ihda> outbox = IhdaPurchaser.getOutbox();

			if (!ListUtils.isEmpty(outbox))
				for (Ihda ihda : outbox) {
					if (ihda.getState() == ShareStatus.SENDING) {
						pendingGift = true;
						break;
					}
				}
		}

		if (pendingGift) {
			String title = Strings.Gift.SEND.value();
			String message = Strings.Gift.LAST_GIFT_NOT_SENT_MESSAGE.value();
			String positiveButton = Strings.Gift.SEND.value();
			String negativeButton = Strings.Common.CANCEL.value();

			// The negative button does nothing, so cancelling just closes the dialog.
			AlertDialogs.showDialogWithCallbacks(activity, title, message, positiveButton, negativeButton
					, new AlertDialogs.ButtonCallback() {

						@Override
						public void onPositive(DialogInterface dialog) {

							UiUtils.openIhdaBox(activity);
						}

						@Override
						public void onNegative(DialogInterface dialog) {

						}
					});
		} else {
			if (!AlertDialogs.checkInternetConnection(activity)) return ;

			// Shown before the query starts; both GiftSendCallback paths dismiss it.
			AlertDialogs.showProgressDialog(activity, Strings.Common.LOADING.value());
			AppBootstrap.getAppComponent().getSyncService().queryPurchases(
					new GiftSendCallback(user, activity, ihdaType));
		}
	}

	public static void openQiblah(Activity activity) {
		Intent intent = new Intent(activity, QiblahActivity.class);
		activity.startActivityForResult(intent, QiblahActivity.requestCode);
	}

	/**
	 * Needs the prayer times fragment to be showing; otherwise the callback, if given, gets
	 * onError and nothing opens. The callback is stored on the fragment and the activity is
	 * started from the fragment, so the result is delivered to that fragment.
	 */
	public static void openPrayerTimesOptions(ValueCallback<Boolean> callback) {
		PrayerTimesFragment prayerTimesFragment = PrayerTimesFragment.getInstance();
		if (prayerTimesFragment == null) {
			if (callback != null) {
				callback.onError(new Exception("Prayer times fragment not visible!"));
			}
			return;
		}

		prayerTimesFragment.timesOptionsCallback = callback;
		Intent intent = new Intent(prayerTimesFragment.activity, PrayerTimesOptionsActivity.class);
		prayerTimesFragment.startActivityForResult(intent, PrayerTimesOptionsActivity.requestCode);
	}

	/**
	 * Same flow as openPrayerTimesOptions, but it uses the optionsCallback field and passes the
	 * slot under PrayerOptionsFragment.ARG_PRAYER.
	 */
	public static void openPrayerOptions(PrayerSlot slot, ValueCallback<Boolean> callback) {
		PrayerTimesFragment prayerTimesFragment = PrayerTimesFragment.getInstance();
		if (prayerTimesFragment == null) {
			if (callback != null) {
				callback.onError(new Exception("Prayer times fragment not visible!"));
			}
			return;
		}

		prayerTimesFragment.optionsCallback = callback;
		Intent intent = new Intent(prayerTimesFragment.activity, PrayerOptionsActivity.class);
		intent.putExtra(PrayerOptionsFragment.ARG_PRAYER, slot);
		prayerTimesFragment.startActivityForResult(intent, PrayerOptionsActivity.requestCode);
	}
}
