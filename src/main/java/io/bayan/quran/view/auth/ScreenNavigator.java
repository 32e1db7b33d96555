package io.bayan.quran.view.auth;

import android.app.ActivityManager;
import android.content.Context;

import io.bayan.android.app.BayanApplication;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.device.Platform;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.layout.linear.FlexLayout;
import io.bayan.common.layout.linear.Painter;
import io.bayan.common.layout.linear.SwipeBehavior;
import io.bayan.common.util.Logger;
import io.bayan.common.util.Units;
import io.bayan.common.callback.FinishCallback;
import io.bayan.common.callback.VoidCallback;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.navigation.Navigator;
import io.bayan.quran.device.Device;
import io.bayan.quran.entity.Hizb;
import io.bayan.quran.entity.IhdaImage;
import io.bayan.quran.entity.Juz;
import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.Sajdah;
import io.bayan.quran.entity.Session;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.service.mediaplayer.Recitation;
import io.bayan.quran.resource.ResourceLocator;
import io.bayan.quran.user.AccessLimits;
import io.bayan.quran.user.User;
import io.bayan.quran.user.UserManager;
import io.bayan.quran.user.UserSettings;
import io.bayan.quran.view.page.ImageDownloadView;
import io.bayan.quran.view.color.ColorPalette;

import java.util.EnumMap;
import java.util.Map;

/** Manages switching between different authentication screens. */
public final class ScreenNavigator extends Frame {
  public enum Screen { INTRODUCTION,
    JOIN_WITH_EMAIL,
    SUBSCRIPTION_DESCRIPTION,
    USER_IHDA,
    SUBSCRIPTION,
    CREATE_SESSION,
    SESSION_SWITCHER,
    IHDA }

  public static final double cornerRadius = Platform.isAndroid()? Units.scale(3) :  Units.scale(13);

  private Map<Screen, BaseScreen> views = new EnumMap<>(Screen.class);
  private BaseScreen currentView;
  private SignOutScreen ihdaView;

  private Painter rootLayout;
  private SwipeBehavior cardFrame;


  public ScreenNavigator() {
    setCursor(ColorPalette.primaryColor);

    rootLayout = ThemeFactory.createPainter();
    rootLayout.setCursor(ColorPalette.BLACK.withAlpha(200));
    addChild(rootLayout);

    cardFrame = new SwipeBehavior();
    cardFrame.setCursor(ColorPalette.primaryColor);
    cardFrame.setTouchable(true);
    rootLayout.addChild(cardFrame);
    if (Device.isTablet()) cardFrame.setCornerRadius(cornerRadius);

    // Select the initial screen for the current user.
    selectScreenForUser();
  }

  @Override public void bringToFront2() {
    super.bringToFront2();

    rootLayout.setFrame(getBoundsRect());

    rootLayout.setFillType(getSize());
    if(Device.isTablet()){
      cardFrame.setSize(Math.min(getWidth(), ThemeFactory.defaultSize.getWidth()), Math.min(getHeight(), ThemeFactory.defaultSize.getHeight()));
      cardFrame.setAnchorPoint( toRelativeOrigin(rootLayout, getAnchorPoint()) );
    }else{
      cardFrame.setFrame(getBoundsRect());
    }


    if (ihdaView != null) {
      // Keep the ihda view sized to the root layout.
      ihdaView.setFrame(rootLayout.getBoundsRect());
    }
  }


  public void selectScreenForUser(){
    Screen screen;

    User currentUser = User.getCurrentUser();

    // Rule order matters: with no user, the introduction is always shown. A signed-in, non-guest
    // user without a subscription sees the subscription screen once, before any session checks.
    if (currentUser == null) {
      screen = Screen.INTRODUCTION;
    } else if (!currentUser.isGuest()
        && !currentUser.hasActiveSubscription()
        && !UserSettings.getInstance().isOnboardingSubscriptionScreenShown()) {
      screen = Screen.SUBSCRIPTION;
    } else if(!User.hasSessionData()) {
            screen = AccessLimits.getSessionLimit() != 0?
                Screen.CREATE_SESSION : Screen.INTRODUCTION;
    } else if (!UserSettings.getInstance().hasCurrentSession()) {
      screen = AccessLimits.getSessionLimit() != 0?
          Screen.SESSION_SWITCHER : Screen.INTRODUCTION;
    } else {
      // The current session is refreshed before the ihda screen is built, so that screen reads
      // up-to-date session state.
      Session.refreshCurrent();
      screen = Screen.IHDA;
    }

    showScreen(screen);
  }
  /**
   * Shorthand used by the constructor's initial selection, so the first screen appears with the
   * default transition.
   */
  private void showScreen(Screen s){
    showScreen(s, SwipeBehavior.Direction.REMOVE);
  }
  /** Shows the given screen with the given transition and no callback. */
  public BaseScreen showScreen(Screen screen, int transition) {
    return showScreen(screen, transition, null);
  }

  /** Shows the given screen with a transition. */
  public BaseScreen showScreen(Screen screen, int transition,
      final VoidCallback onFinish) {
    // Views are cached per screen, so returning to a screen reuses its view unless getOrCreateView
    // rebuilds it.
    BaseScreen view = getOrCreateView(screen);

    if (view == null) {
      Logger.error("No view is found for the given screen!");
      return view;
    }

    // This runs before the same-view check, so asking for the introduction signs the user out even
    // when it is already showing.
    if (screen == Screen.INTRODUCTION) {
      // Showing the introduction signs the current user out.
      UserManager.getInstance().signOut();
    }

    // Don't switch screens with the same view object.
    if (view == currentView) return view;

    if (currentView instanceof SignOutScreen && currentView != null) {
      // The outgoing sign-out screen fades over 250 ms and is hidden only when the fade finishes.
      // The callback hides the outgoing view captured here, not the new view.
      final BaseScreen outgoing = currentView;
      currentView.animateAlphaWith(0, 250, new FinishCallback() {
        @Override public void onFinish() {
          outgoing.setHidden(true);
        }
      });
    }

    // Switch to the next view.
    currentView = view;

    // The sign-out screen is not placed in the card frame. It is added to the root layout as a
    // full-size overlay, faded in from alpha 0 and brought to the front.
    if (currentView instanceof SignOutScreen) {
      final User user = User.getCurrentUser();
      // The ihda view is only built for a non-null user, so a null here means the user was lost in
      // between. The flow falls back to the introduction.
      if (user == null) {
        // Unexpected.
        showScreen(Screen.INTRODUCTION);
      } else {
        if (AppBootstrap.getAppComponent().getSubscriptionSync()
            .isSyncNeeded()) {
          // The download info stays visible while the subscription sync runs.
          ihdaView.signOutPanel.setDownloadInfoHidden(false);

          // Sync first, then return to the Quran view without delay.
          AppBootstrap.getAppComponent().getSubscriptionSync().sync(
              new VoidCallback() {
                @Override public void onSuccess() {
                  // The sync callback may arrive off the UI thread, so sign-in and navigation are
                  // posted to the UI thread.
                  TaskScheduler.runOnUi(new Runnable() {
                    @Override public void run() {
                      AppBootstrap.onUserSignedIn(user);
                      returnToQuranAfterReset(false);
                    }
                  });
                }
                // On a sync error the flow logs it and still signs in and returns to the Quran view.
                @Override public void onError(Exception e) {
                  Logger.errorException(e);
                  TaskScheduler.runOnUi(new Runnable() {
                    @Override public void run() {
                      AppBootstrap.onUserSignedIn(user);
                      returnToQuranAfterReset(false);
                    }
                  });
                }
              });
        } else {
          // With no sync needed, sign-in happens at once and the return to the Quran view is
          // delayed so the ihda screen stays visible briefly. The download info shows the
          // first-run download, and its failure with Retry and Sign Out.
          ihdaView.signOutPanel.setDownloadInfoHidden(false);
          AppBootstrap.onUserSignedIn(user);
          // Return to the Quran view after a delay.
          returnToQuranAfterReset(true);
        }

        rootLayout.addChild(ihdaView);
        // Laying out again sizes the newly added ihda view to the root layout.
        bringToFront2();

        ihdaView.setHidden(false);
        ihdaView.animateAlpha(1, 250);
        ihdaView.bringToFront();
      }
    } else {
      // Every other screen is swapped inside the card frame with the requested transition.
      cardFrame.switchItem((Item) view, transition, (VoidCallback)null);
    }

    return view;
  }

  /**
   * On low-power devices the hold time is 1500 ms instead of 3000 ms.
   */
  private static final int transitionDelayMs =
      ((ActivityManager) BayanApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice() ?
          1500 : 3000;


  /**
   * Warms the Quran entity lists in the background and clears the session from the app component.
   * It then navigates to the Quran stage after transitionDelayMs, or immediately when delayed is
   * false.
   */
  private void returnToQuranAfterReset(final boolean delayed) {
    // The first-run content (the mushaf database) is set up before the Quran entities load from it.
    ResourceLocator.getInstance().prepare(new VoidCallback() {
      @Override public void onSuccess() {
        TaskScheduler.runOnUi(new Runnable() {
          @Override public void run() {
            returnToQuran(delayed);
          }
        });
      }
      @Override public void onError(Exception e) {
        Logger.errorException(e);
      }
    });
  }

  private void returnToQuran(boolean delayed) {
    // Load the Quran entities in the background.
    TaskScheduler.runOnBackground(new Runnable() {
      @Override public void run() {
        Page.getAll();
        Hizb.getAllHizbs();
        Juz.getAllJuzs();
        Recitation.getAllRecitations();
        Surah.getAllSurahs();
        Sajdah.getAllSajdahs();
      }
    });

    // This runs right after the background load is queued, so the clear does not wait for the
    // loads to finish.
    AppBootstrap.getAppComponent().clearSession();

    // Return to the Quran view, optionally after a delay.
    TaskScheduler.runUiAfter(delayed? transitionDelayMs : 0, new Runnable() {
      @Override public void run() {
        Navigator.navigateTo(Navigator.Stage.QURAN);
      }
    });
  }

  /** Switches to the next view based on the current view and user state. */
  public boolean advanceToNextScreen() {
    Screen nextScreen;
    // Requires a current view; calling this before any screen is shown would throw.
    final Screen currentScreen = currentView.getScreen();
    final User currentUser = User.getCurrentUser();

    // A missing user always restarts the flow at the introduction, whatever screen is current.
    if (currentUser == null) {
      nextScreen = Screen.INTRODUCTION;
    } else {
      switch (currentScreen) {
        case INTRODUCTION:
        case USER_IHDA:
        case JOIN_WITH_EMAIL:
          if (needsSubscription()) {
            nextScreen = Screen.SUBSCRIPTION;
          } else {
            nextScreen = getDefaultScreen();
          }
          break;
        case SUBSCRIPTION_DESCRIPTION:
          if (needsSubscription()) {
            nextScreen = Screen.SUBSCRIPTION;
          } else {
            nextScreen = getDefaultScreen();
          }
          break;

        case SUBSCRIPTION:
          nextScreen = getDefaultScreen();
          break;

        case CREATE_SESSION:
          // After creating a session, an active session goes straight to ihda. Otherwise the user
          // picks one in the switcher.
          if (User.isSessionActive()) {
            nextScreen = Screen.IHDA;
          } else {
            nextScreen = Screen.SESSION_SWITCHER;
          }
          break;
        case SESSION_SWITCHER:
        case IHDA:
          nextScreen = Screen.IHDA;
          break;
        default:
          // Every Screen value is handled above, so this branch is reached only if a new value is
          // added without a case here.
          throw new InternalError();
      }
    }

    if (nextScreen == null) return false;

    final Screen next = nextScreen;
    // Posted to the UI thread so callers on any thread, including event filters, can advance
    // safely.
    TaskScheduler.runOnUi(new Runnable() {
      @Override public void run() {
        showScreen(next, SwipeBehavior.Direction.FORWARD);
      }
    });

    return true;
  }

  /** Switches to the previous view based on the current view and user state. */
  public boolean returnToPreviousScreen() {
    // Requires a current view, like advanceToNextScreen.
    Screen previous = getPreviousScreen(currentView.getScreen());

    // A null previous screen means this screen has no way back, so nothing is scheduled.
    if (previous == null) return false;

    final Screen p = previous;
    TaskScheduler.runOnUi(new Runnable() {
      @Override public void run() {
        showScreen(p, SwipeBehavior.Direction.BACKWARD);
      }
    });

    return true;
  }


  private BaseScreen getOrCreateView(Screen screen) {
    BaseScreen view = views.get(screen);

    // JOIN_WITH_EMAIL is rebuilt on every request and replaces its cached entry. The other screens
    // reuse their cached view.
    if (view != null && screen != Screen.JOIN_WITH_EMAIL) {
      return view;
    }

    switch (screen) {
      case USER_IHDA:
        view = new UserIhdaView(this, Screen.USER_IHDA);
        break;
      case SUBSCRIPTION_DESCRIPTION:
        view = new SubscriptionDescriptionView(this,
            Screen.SUBSCRIPTION_DESCRIPTION);
        break;

      case SUBSCRIPTION:
        view = new SubscriptionView(this, Screen.SUBSCRIPTION);
        break;
      case INTRODUCTION:
        view = new SignUpView(this, Screen.INTRODUCTION);
        break;
      case JOIN_WITH_EMAIL:
        view = new JoinWithEmailView(this, Screen.JOIN_WITH_EMAIL);
        break;
      case CREATE_SESSION:
        view = new CreationScreen(this, Screen.CREATE_SESSION);
        break;
      case SESSION_SWITCHER:
        view = new SessionSwitcherView(this, Screen.SESSION_SWITCHER);
        break;
      case IHDA:
        User user = User.getCurrentUser();
        if (user == null) {
          Logger.error("Can't initialized ihda screen view because there is " +
              "no current user!");
          // With no user, ihda cannot be built, so the introduction view is returned and cached
          // under INTRODUCTION only.
          return getOrCreateView(Screen.INTRODUCTION);
        }

        // The ihda view is also kept in its own field, because layout and showScreen address it
        // directly.
        ihdaView = new SignOutScreen(this, Screen.IHDA);
        int badgeState;


        // Flagged users always get the not-downloaded badge, without looking up an image.
        if (user.flagged) {
          badgeState = ImageDownloadView.DownloadMode.MODE_ONE;
        } else {
          IhdaImage ihdaImage = IhdaImage.findUserImage();
          // The badge counts as downloaded only when an image record exists and its resource file
          // is on disk.
          boolean notDownloaded =
              ihdaImage == null || !ihdaImage.getResource().exists();
          if (notDownloaded) {
            badgeState = ImageDownloadView.DownloadMode.MODE_ONE;
          } else {
            badgeState = ImageDownloadView.DownloadMode.MODE_TWO;
          }
        }
        ihdaView.signOutPanel.setMode(badgeState);
        // The view starts transparent because showScreen fades it in to alpha 1.
        ihdaView.setAlpha(0);

        view = ihdaView;
        break;
    }

    if (view != null) views.put(screen, view);
    return view;
  }

  /** Returns true if the user needs to subscribe to use the app. */
  private static boolean needsSubscription() {
    User currentUser = User.getCurrentUser();
    // A guest, a subscriber, or a user who has already seen the onboarding subscription screen
    // never needs it. So this holds at most until that screen's onInit runs.
    return currentUser != null
        && !currentUser.isGuest()
        && !currentUser.hasActiveSubscription()
        && !UserSettings.getInstance().isOnboardingSubscriptionScreenShown();
  }

  /** Returns the default next screen for the current user. */
  private static Screen getDefaultScreen() {
    // With no current user the session limit is 0, so the introduction is chosen.
    User currentUser = User.getCurrentUser();
    Screen next;

    // The session is refreshed first so hasCurrentSession reflects the latest stored session.
    Session.refreshCurrent();
    if (UserSettings.getInstance().hasCurrentSession()) {
      next = Screen.IHDA;
    } else if (AccessLimits.getSessionLimit() != 0) {
      if (User.hasSessionData()) {
        // Users with existing sessions but no current one pick a session.
        next = Screen.SESSION_SWITCHER;
      } else {
        // Users without sessions create a new one.
        next = Screen.CREATE_SESSION;
      }
    } else {
      // Users that can't create sessions return to the introduction.
      next = Screen.INTRODUCTION;
    }
    return next;
  }

  /** Returns the previous screen in the flow for the given screen. */
  public static Screen getPreviousScreen(Screen screen) {
    Screen previous;

    switch (screen) {
      case JOIN_WITH_EMAIL:
        previous = Screen.INTRODUCTION;
        break;
      case INTRODUCTION:
        previous = null;
        break;
      case CREATE_SESSION:
        // Go to the session switcher if the user has sessions, otherwise to
        // the introduction.
        User currentUser = User.getCurrentUser();
        if (currentUser != null && User.hasSessionData()) {
          previous = Screen.SESSION_SWITCHER;
        } else {
          previous = Screen.INTRODUCTION;
        }
        break;
      case IHDA:
        // Ihda maps to itself, so returnToPreviousScreen reshows it and the same-view check in
        // showScreen ignores the call.
        previous = Screen.IHDA;
        break;
      case SUBSCRIPTION:
      // Both subscription screens lead back to the introduction, which signs the user out in
      // showScreen.
      case SUBSCRIPTION_DESCRIPTION:
        previous = Screen.INTRODUCTION;
      case SESSION_SWITCHER:
        previous = Screen.INTRODUCTION;
        break;
      case USER_IHDA:
        previous = null;
        break;
      default:
        throw new InternalError();
    }
    return previous;
  }

}
