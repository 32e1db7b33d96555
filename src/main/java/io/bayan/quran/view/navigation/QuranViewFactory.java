/*
 * Android implementation of QuranNavigator. create wraps an AndroidQuranNavigatorView in a
 * NavigatorViewAdapter and builds the factory on it. The constructor attaches a GestureHandler to
 * that view, wired to the inherited gestureListener. Each create method builds a new Android view,
 * wraps it in a presenter component, and returns the navigator-facing object around it. Sizes come
 * from app resources. The navigator's callbacks for scrolling, snapping, the bottom bar and word
 * or verse popovers are posted to the main thread through MainThreadExecutor and act on the
 * current QuranActivity.
 */
package io.bayan.quran.view.navigation;

import android.content.res.Resources;
import android.support.v4.view.ViewCompat;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.teldatec.controllers.activities.QuranActivity;
import com.teldatec.controllers.activities.QuranActivity.BottomBarCollapseListener;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.quran.R;

import io.bayan.android.app.BayanApplication;
import io.bayan.android.util.mainthread.MainThreadExecutor;
import io.bayan.common.layout.Scene;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Size;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.Word;
import io.bayan.quran.popover.PopoverLauncher;
import io.bayan.quran.view.AndroidBookContentView;
import io.bayan.quran.view.AndroidContainerView;
import io.bayan.quran.view.AndroidInstantContentView;
import io.bayan.quran.view.AndroidPageSliderView;
import io.bayan.quran.view.AndroidQuranContentView;
import io.bayan.quran.view.AndroidQuranNavigatorView;
import io.bayan.quran.view.AndroidWordsContentView;
import io.bayan.quran.view.NoticeContainer;
import io.bayan.quran.view.PlayerView;
import io.bayan.quran.view.component.AndroidQuranContentViewAdapter;
import io.bayan.quran.view.component.AudioPlayerPresenter;
import io.bayan.quran.view.component.BasePresenter;
import io.bayan.quran.view.component.BookContentPresenter;
import io.bayan.quran.view.component.ImageComponent;
import io.bayan.quran.view.component.NavigatorViewAdapter;
import io.bayan.quran.view.component.PageSliderComponent;
import io.bayan.quran.view.content.ContentLayoutPresenter;
import io.bayan.quran.view.content.ContentType;
import io.bayan.quran.view.content.QuranContentView;
import io.bayan.quran.view.content.WordsContentPresenter;
import io.bayan.quran.view.image.InstantContentDecorator;
import io.bayan.quran.view.k.NavigationFrame;

public final class QuranViewFactory extends QuranNavigator {
  /**
   * Quran view factory instance.
   */
  public static QuranViewFactory instance;
  /**
   * To get resources.
   */
  private static Resources resources = BayanApplication.getInstance().getResources();

  /**
   * To get instance of quran view factory.
   */
  public static QuranViewFactory getInstance() {
    // Before create has run there is no factory; this logs an error and returns null, so callers
    // must check.
    if (instance == null) {
      Logger.error("initialize(..) method should be called before!");
      return null;
    }
    return instance;
  }

  /**
   * The Quran Navigator view.
   */
  public AndroidQuranNavigatorView navigatorView;
  /**
   * To handle gestures.
   */
  public io.bayan.quran.view.navigation.GestureHandler gestureHandler;

  /**
   * To create quran view factory.
   */
  public static QuranViewFactory create(AndroidQuranNavigatorView view) {
    // Children of the navigator view may draw outside its bounds.
    view.setClipChildren(false);
    NavigatorViewAdapter component = new NavigatorViewAdapter(view);
    // The adapter is bound to whichever QuranActivity is current at the moment of creation.
    component.setHostActivity(QuranActivity.getInstance());
    // The private constructor also assigns instance, so create is the only way to make a factory,
    // and the latest one created replaces the previous one.
    return instance = new QuranViewFactory(component);
  }

  private QuranViewFactory(Scene scene) {
    super(scene);

    // The cast holds because create always passes a NavigatorViewAdapter.
    navigatorView = ((NavigatorViewAdapter) scene).getNavigatorView();
    gestureHandler = new io.bayan.quran.view.navigation.GestureHandler(navigatorView);
    // gestureListener is inherited from QuranNavigator and is read here, after super(scene) has
    // run.
    gestureHandler.listener = gestureListener;
    instance = this;
  }

  /**
   * Every call builds a new view, component and wrapper; nothing here is cached.
   */
  @Override
  public final NavigationFrame createContentLayer() {
    AndroidContainerView view = new AndroidContainerView(BayanApplication.getInstance());
    view.setClipChildren(false);
    BasePresenter component = new BasePresenter(view);
    return new NavigationFrame(component);
  }

  @Override
  public final QuranContentView createQuranContentView() {
    AndroidQuranContentView view = new AndroidQuranContentView(BayanApplication.getInstance());
    AndroidQuranContentViewAdapter component = new AndroidQuranContentViewAdapter(view);
    return new QuranContentView(component);
  }

  @Override
  public final WordsContentPresenter createOverlayView() {
    AndroidWordsContentView view = new AndroidWordsContentView(BayanApplication.getInstance());
    io.bayan.quran.view.component.WordsContentPresenter component = new io.bayan.quran.view.component.WordsContentPresenter(view);
    return new WordsContentPresenter(component);
  }

  @Override
  public final ContentLayoutPresenter createTextContentView() {
    AndroidBookContentView view = new AndroidBookContentView(BayanApplication.getInstance());
    BookContentPresenter component = new BookContentPresenter(view);
    return new ContentLayoutPresenter(component);
  }

  @Override
  protected final NoticeContainer createTopBar() {
    // Inflated with no parent, so the XML root's layout attributes produce no layout params until
    // the view is added somewhere.
    LinearLayout view = (LinearLayout) BayanApplication.getLayoutInflater().inflate(R.layout.status_bar_view, null);
    BasePresenter component = new BasePresenter(view);
    return new NoticeContainer(component);
  }

  @Override
  public final PageSliderView createPageIndicator() {
    AndroidPageSliderView view = new AndroidPageSliderView(BayanApplication.getInstance());
    PageSliderComponent component = new PageSliderComponent(view);
    return new PageSliderView(component);
  }

  @Override
  public final ContentDecorator createWordFrame() {
    AndroidInstantContentView view = (AndroidInstantContentView) BayanApplication.getLayoutInflater().inflate(R.layout.instant_content_view, null);
    ImageComponent component = new ImageComponent(view);
    return new InstantContentDecorator(component);
  }

  @Override
  protected final PlayerView createAudioPlayer() {
    // Unlike the other create methods, this one inflates through the current QuranActivity's
    // inflater, so an activity must exist when the player is created.
    FrameLayout view = (FrameLayout) QuranActivity.getInstance().getLayoutInflater().inflate(R.layout.audio_player_view, null);
    AudioPlayerPresenter component = new AudioPlayerPresenter(view);
    return new PlayerView(component);
  }

  /**
   * To compute max zoom value.
   */
  @Override
  protected final double computeMaxZoomValue() {
    // Uses the resources captured once when the class loaded, whereas createRect fetches them on
    // each call.
    return QuranViewFactory.resources.getDimension(R.dimen.quran_max_font_size);
  }

  @Override
  protected final Size createRect(int variant, long pageNumber) {
    Resources resources = BayanApplication.getInstance().getResources();
    // VARIANT_3 uses the full-thickness border sizes and every other variant uses the light ones.
    // Pages 1 and 2 take first-page values, except the light width, which is the same for every
    // page. Each dimension is truncated to whole pixels; for example, 12.7 becomes 12.
    if (variant == ContentType.VARIANT_3) {
      int deltaWidth, deltaHeight;
      // the first two pages use their own border sizes
      if (pageNumber == 1 || pageNumber == 2) {
        deltaWidth = (int) resources
                .getDimension(R.dimen.quran_content_view_first_page_border_full_thickness_width);
        deltaHeight = (int) resources
                .getDimension(R.dimen.quran_content_view_first_page_border_full_thickness_height);
      } else {
        deltaWidth = (int) resources
                .getDimension(R.dimen.quran_content_view_border_full_thickness_width);
        deltaHeight = (int) resources
                .getDimension(R.dimen.quran_content_view_border_full_thickness_height);
      }
      return new Size(deltaWidth, deltaHeight);
    } else {
      int deltaWidth, deltaHeight;
      // the first two pages use their own border height
      if (pageNumber == 1 || pageNumber == 2) {
        deltaWidth = (int) resources
                .getDimension(R.dimen.quran_content_view_border_light_thickness_width);
        deltaHeight = (int) resources
                .getDimension(R.dimen.quran_content_view_first_page_border_light_thickness_height);
      } else {
        deltaWidth = (int) resources
                .getDimension(R.dimen.quran_content_view_border_light_thickness_width);
        deltaHeight = (int) resources
                .getDimension(R.dimen.quran_content_view_border_light_thickness_height);
      }
      return new Size(deltaWidth, deltaHeight);
    }
  }

  @Override
  protected final double getBottomInset() {
    // The bottom inset is the system navigation bar's height.
    return UiUtils.getNavigationBarHeight();
  }

  /**
   * To get bottom height.
   */
  @Override
  public final double getBottomBarHeight() {
    return BayanApplication.getDimensionById(R.dimen.bottom_navigation_height);
  }


  /**
   * Posted to the UI thread; if no activity exists when it runs, the bottom bar is left as it is.
   */
  @Override
  public final void onScrollStarted() {
    MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
      @Override
      public void run() {
        QuranActivity activity = QuranActivity.getInstance();
        if (activity != null) {
          activity.setBottomBarExpanded(true);
        }
      }
    });
  }

  /**
   * Forwards the snap to the activity on the UI thread and skips it when there is no activity.
   */
  @Override
  public final void onSnapComplete() {
    MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
      @Override
      public void run() {
        QuranActivity activity = QuranActivity.getInstance();
        if (activity != null) {
          activity.onSnapComplete();
        }
      }
    });
  }

  @Override
  protected final boolean canSelectWord() {
    // A word can be selected only while PopoverLauncher reports that it can be dismissed.
    return PopoverLauncher.isDismissable();
  }

  @Override
  protected final void showVerseMenu(final Verse verse, final Bounds bounds) {
    // The activity is looked up when the task runs on the UI thread, not when the menu was
    // requested.
    MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
      @Override
      public void run() {
        QuranActivity activity = QuranActivity.getInstance();
        PopoverLauncher.showVerseMenu(activity, verse, bounds);
      }
    });
  }

  @Override
  protected final void onBeforeGesture() {
    // close Popover
    MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
      @Override
      public void run() {
        PopoverLauncher.closeVerseMenu();
      }
    });
  }

  @Override
  protected final void collapseBottomBarDelayed(long delayMillis) {
    // run on android native ui thread!
    MainThreadExecutor mainThreadExecutor = MainThreadExecutor.getInstance();

    mainThreadExecutor.executeOnUi(new Runnable() {
      @Override
      public void run() {
        QuranActivity activity = QuranActivity.getInstance();
        if (activity != null) {
          long duration = 500L;
          // Cancels any running bar animation, then animates translationY back to 0 over 500 ms
          // with strong deceleration. BottomBarCollapseListener receives the animation's
          // callbacks.
          activity.bottomBar.clearAnimation();
          ViewCompat.animate(activity.bottomBar).translationY(0.0F).setInterpolator(new DecelerateInterpolator(4.0F))
                  .setDuration(duration).setListener(new BottomBarCollapseListener(activity)).start();
        }
      }
    });
  }

  @Override
  protected final void scheduleHideDelayed(final long delayMillis) {
    MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
      @Override
      public void run() {
        QuranActivity activity = QuranActivity.getInstance();
        if (activity != null) {
          // The delay is passed unchanged to the activity, which does the scheduling.
          activity.scheduleHide(delayMillis);
        }
      }
    });
  }

  @Override
  protected final void showQuranWord(final Word word, final Bounds bounds) {
    // Shows the word popover on the UI thread, using the activity that is current when the task
    // runs.
    MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
      @Override
      public void run() {
        QuranActivity activity = QuranActivity.getInstance();
        PopoverLauncher.showQuranWord(activity, word, bounds);
      }
    });
  }

  @Override
  protected final void closeQuranWord() {
    // Closing is also posted, so it is ordered after any show already queued on the UI thread.
    MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
      @Override
      public void run() {
        PopoverLauncher.closeQuranWord();
      }
    });
  }

}
