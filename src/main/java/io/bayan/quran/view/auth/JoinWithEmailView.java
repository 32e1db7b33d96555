/*
 * Email-first sign-up and sign-in screen. It starts with a back button, a title, an email field
 * and a continue button; continue asks the server whether the email is registered. The answer
 * swaps continue for either a sign-in form (password, sign in, reset password) or a sign-up form
 * (password, first and last name, sign up). One ItemTapFilter handles every tap, choosing the
 * action by source identity. Each network action builds a User, shows progress, checks its
 * arguments with Validator.requireNonNull, calls UserService, and either advances the navigator or
 * hands the failure to handleError.
 */
package io.bayan.quran.view.auth;

import io.bayan.common.api.ApiException;
import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus.EventKey;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.geometry.Point2;
import io.bayan.common.geometry.Size;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.graphics.Insets;
import io.bayan.common.layout.linear.FormView;
import io.bayan.common.layout.linear.TextField;
import io.bayan.common.layout.linear.BoundedView;
import io.bayan.common.layout.linear.TextView2;
import io.bayan.common.layout.Frame;
import io.bayan.quran.resource.Icons.NoticeIcon;
import io.bayan.common.service.auth.AuthProvider;
import io.bayan.common.util.MapUtils;
import io.bayan.common.util.Units;
import io.bayan.common.util.Validator;
import io.bayan.common.callback.ValueCallback;
import io.bayan.common.callback.VoidCallback;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.analytics.ActionKey;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.user.UserExistsCallback;
import io.bayan.quran.user.ResetPasswordCallback;
import io.bayan.quran.user.User;
import io.bayan.quran.user.UserCallback;
import io.bayan.quran.user.UserManager;
import io.bayan.quran.user.UserService;
import io.bayan.quran.view.color.ColorPalette;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

public final class JoinWithEmailView extends BaseScreen {
  /**
   * Passed to createUser and the sign-up LoginCallback; sign-in always passes false instead.
   */
  boolean migrateFromGuest;
  protected BoundedView titleLabel;

  /**
   * One shared instance serves all five buttons and tells them apart by the source argument.
   */
  private ItemTapFilter tapFilter;

  protected FormView backButton;
  protected TextField emailField;
  protected TextField passwordField;
  protected TextField firstNameField;
  protected TextField lastNameField;
  protected FormView continueButton;
  protected FormView signUpButton;
  protected FormView signInButton;
  protected FormView resetPasswordButton;

  public JoinWithEmailView(ScreenNavigator navigator, ScreenNavigator.Screen screen) {
    super(navigator, screen);
  }

  @Override
  protected final void onInit() {
    super.onInit();
    // Replaces the insets set by super: zero top and a fixed scaled bottom of 30.
    rootLayout.setContentInsets(new Insets(
        ThemeFactory.defaultPadding.left / 2.0,
        0.0,
        ThemeFactory.defaultPadding.right / 2.0,
        Units.scale(30.0)));

    // The back button and title are children of the screen, not of rootLayout, so bringToFront2
    // positions them by hand.
    backButton = ThemeFactory.createFormView();
    backButton.setTextSize(Units.scale(13.0));
    backButton.setAlignment(ModeFlags.MODE_ONE);
    backButton.setStyle(ColorPalette.PINE_GREEN);
    backButton.setTextStyle(NoticeIcon.BACK);
    backButton.debounceEnabled = true;
    addChild(backButton);

    titleLabel = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_1);
    titleLabel.setAlignment(ModeFlags.MODE_TWO);
    titleLabel.setText(Strings.User.SIGN_UP_IN.value());
    titleLabel.setAlignment(ModeFlags.MODE_TWO);
    titleLabel.setTextSize(Units.scale(36.0));
    addChild(titleLabel);

    emailField = ThemeFactory.createTabStyle(TextField.Alignment.DEFAULT);
    emailField.setMaxLength(TextField.InputMode.SECOND);
    emailField.setHint(Strings.User.EMAIL_ADDRESS.value());
    emailField.setMargins(new Insets(0.0, Units.scale(70.0), 0.0, 0.0));
    rootLayout.addChild(emailField);

    continueButton = ThemeFactory.createButtonStyle(FormView.FirstMode.FIRST_MODE);
    continueButton.setText(Strings.Common.CONTINUE.value());
    continueButton.setMargins(new Insets(0.0, Units.scale(10.0), 0.0, Units.scale(10.0)));
    // Starts disabled; setItems links it to the email field.
    continueButton.setEnabled(false);
    continueButton.setItems(Collections.singletonList(emailField));
    continueButton.debounceEnabled = true;
    rootLayout.addChild(continueButton);

    // passwordField
    passwordField = ThemeFactory.createTabStyle(TextField.Alignment.DEFAULT);
    passwordField.setHint(Strings.User.PASSWORD.value());
    passwordField.setMaxLength(TextField.InputMode.THIRD);

    firstNameField = ThemeFactory.createTabStyle(TextField.Alignment.DEFAULT);
    firstNameField.setHint(Strings.User.FIRST_NAME.value());
    lastNameField = ThemeFactory.createTabStyle(TextField.Alignment.DEFAULT);
    lastNameField.setHint(Strings.User.LAST_NAME.value());

    signUpButton = ThemeFactory.createButtonStyle(FormView.FirstMode.FIRST_MODE);
    signUpButton.setText(Strings.User.SIGN_UP.value());
    signUpButton.setMargins(new Insets(0.0, Units.scale(10.0), 0.0, Units.scale(10.0)));
    signUpButton.setEnabled(false);
    signUpButton.setItems(Arrays.asList(emailField, passwordField));
    signUpButton.debounceEnabled = true;

    signInButton = ThemeFactory.createButtonStyle(FormView.FirstMode.FIRST_MODE);
    signInButton.setText(Strings.User.SIGN_IN.value());
    signInButton.setMargins(new Insets(0.0, Units.scale(10.0), 0.0, Units.scale(10.0)));
    signInButton.setEnabled(false);
    signInButton.setItems(Arrays.asList(emailField, passwordField));
    signInButton.debounceEnabled = true;

    resetPasswordButton = ThemeFactory.createButtonStyle(FormView.FirstMode.SECOND_MODE);
    resetPasswordButton.setText(Strings.User.RESET_PASSWORD.value());
    resetPasswordButton.setContentInsets(Insets.ZERO);
    resetPasswordButton.setTextSize(Units.scale(13.0));
    resetPasswordButton.debounceEnabled = true;
  }

  @Override
  protected final void bindListeners() {
    // Called from the base constructor after onInit, so every button is already built.
    tapFilter = new ItemTapFilter();
    backButton.addListener(Frame.EventType.TAP, tapFilter);
    continueButton.addListener(Frame.EventType.TAP, tapFilter);
    signUpButton.addListener(Frame.EventType.TAP, tapFilter);
    signInButton.addListener(Frame.EventType.TAP, tapFilter);
    resetPasswordButton.addListener(Frame.EventType.TAP, tapFilter);
  }

  @Override
  public final void bringToFront2() {
    super.bringToFront2();
    // Read after super.bringToFront2 has set rootLayout's frame to the current content frame.
    double contentWidth = rootLayout.getContentFrame().getWidth();

    backButton.setOrigin(new Point2(Units.scale(20.0), Units.scale(10.0)));
    Size size = backButton.getContentSize();
    // The back button is sized to its own content.
    backButton.setSizeValue(size);

    titleLabel.measure(contentWidth);
    // Centres the title on rootLayout's width and aligns it vertically with the back button's
    // anchor, so the back button must be placed first.
    titleLabel.setAnchorPoint(new Point2(
        rootLayout.getWidth() / 2.0,
        backButton.getAnchorPoint().getY()));

    // Usable width is the content width minus horizontal insets, capped at maxWidth; for example
    // 400 minus 20 gives 380, and a maxWidth of 320 would lower that to 320.
    double w = Math.min(contentWidth - rootLayout.getContentInsets().getHorizontalSpan(), ThemeFactory.maxWidth);
    emailField.setWidth(w);
    // Controls not yet in the layout are sized too, so they already have the right width when the
    // email check adds them.
    passwordField.setWidth(w);
    firstNameField.setWidth(w);
    lastNameField.setWidth(w);
    continueButton.setWidth(w);
    signUpButton.setWidth(w);
    signInButton.setWidth(w);
    resetPasswordButton.setWidth(w);

    // Lays out rootLayout last, after every child width is set.
    rootLayout.bringToFront2();
  }

  /**
   * Called before each network action so no field keeps focus while progress is shown.
   */
  private void clearFocus() {
    emailField.setFocused(false);
    passwordField.setFocused(false);
    firstNameField.setFocused(false);
    lastNameField.setFocused(false);
  }

  private final class ItemTapFilter implements Item.ItemFilter {
    @Override
    public final boolean accept(Item source, EventKey key, int pointerId, Event event) {
      // Back only navigates when nobody is signed in; otherwise the tap is consumed and nothing
      // happens.
      if (source == backButton) {
        if (User.getCurrentUser() == null) {
          navigator.returnToPreviousScreen();
        }
      } else if (!AppBootstrap.checkInternetConnection()) {
        // stop processing.
      } else {
        // The field text itself is lowercased with Locale.ROOT, so the check and every request use
        // that form and locale case rules do not apply.
        emailField.setText(emailField.getText().toLowerCase(Locale.ROOT));
        final String email = emailField.getText();
        // An invalid email blocks every action, reset password included.
        if (!Validator.isValidEmail(email)) {
          ThemeFactory.showAlert(Strings.User.INVALID_EMAIL_TITLE.value(), Strings.User.INVALID_EMAIL_MESSAGE.value());
        } else if (source == continueButton) {
          AnalyticsLogger.logTapItem(ActionKey.CONTINUE, AnalyticsListSource.JOIN_WITH_BAYAN_EMAIL);

          clearFocus();
          // Each action runs only while no user is signed in.
          if (User.getCurrentUser() == null) {
            ThemeFactory.showProgress(Strings.User.CHECKING_EMAIL_ADDRESS.value());
            final User user = new User();
            user.setEmailAddress(email);

            final UserManager userManager = UserManager.getInstance();
            ValueCallback<Boolean> emailCallback = new ValueCallback<Boolean>() {
              @Override
              public final void onSuccess(Boolean registered) {
                ThemeFactory.hideProgress();
                // True means the email is already registered, so the sign-in form is shown.
                if (registered) {
                  // existing user, show sign in form.
                  titleLabel.setText(Strings.User.SIGN_IN.value());
                  // Removing continue stops a second email check.
                  continueButton.removeFromParent();

                  rootLayout.addChild(passwordField);
                  emailField.resetHost(passwordField);

                  rootLayout.addChild(signInButton);
                  rootLayout.addChild(resetPasswordButton);
                } else {
                  // new user, show sign up form.
                  titleLabel.setText(Strings.User.SIGN_UP.value());
                  continueButton.removeFromParent();

                  rootLayout.addChild(passwordField);
                  emailField.resetHost(passwordField);

                  rootLayout.addChild(firstNameField);
                  passwordField.resetHost(firstNameField);

                  rootLayout.addChild(lastNameField);
                  firstNameField.resetHost(lastNameField);

                  rootLayout.addChild(signUpButton);
                }
                // Lays the new controls out, then disables the email field so the checked address
                // can't be edited, and moves focus to the password.
                bringToFront2();
                emailField.setEnabled(false);
                passwordField.setFocused(true);
              }

              @Override
              public final void onError(Exception e) {
                ThemeFactory.hideProgress();
                handleError(e);
              }
            };
            // A non-null result goes straight to the callback's onError, which hides the progress
            // shown above and raises an alert.
            ApiException exception = Validator.requireNonNull(MapUtils.buildMap(
                false,
                "user", user,
                "callback", emailCallback));
            if (exception != null) {
              emailCallback.onError(exception);
            } else {
              UserService.getInstance().checkEmailExists(
                  user,
                  new UserExistsCallback(userManager, emailCallback));
            }
          }
        } else if (source == signUpButton) {
          AnalyticsLogger.logTapItem(ActionKey.SIGNIN, AnalyticsListSource.JOIN_WITH_BAYAN_EMAIL);

          clearFocus();
          if (User.getCurrentUser() == null) {
            ThemeFactory.showProgress(Strings.User.SIGNING_UP.value());
            final User user = new User();
            user.setEmailAddress(emailField.getText());
            // The password travels in user.cloneTag for both sign-up and sign-in.
            user.cloneTag = passwordField.getText();
            user.setFirstName(firstNameField.getText());
            user.setLastName(lastNameField.getText());

            final UserManager userManager = UserManager.getInstance();
            // createUser gets this copy taken at tap time, while the LoginCallback below reads the
            // field again when it is built.
            final boolean migrateFromGuest = JoinWithEmailView.this.migrateFromGuest;
            UserCallback signUpCallback = new UserCallback() {
              @Override
              public final void onSuccess(User user) {
                ThemeFactory.hideProgress();
                // Success moves on to the next screen; failure leaves the form as it is.
                navigator.advanceToNextScreen();
              }

              @Override
              public final void onError(Exception e) {
                ThemeFactory.hideProgress();
                handleError(e);
              }
            };

            // Local user data is cleared before the argument check and the request, so it is
            // cleared even when either fails.
            AppBootstrap.clearUserData();
            ApiException exception = Validator.requireNonNull(MapUtils.buildMap(
                false,
                "user", user,
                "callback", signUpCallback));
            if (exception != null) {
              signUpCallback.onError(exception);
            } else {
              UserService.getInstance().createUser(
                  user,
                  migrateFromGuest,
                  userManager.new LoginCallback(
                      AuthProvider.BAYAN_EMAIL,
                      JoinWithEmailView.this.migrateFromGuest,
                      signUpCallback));
            }
          }
        } else if (source == signInButton) {
          AnalyticsLogger.logTapItem(ActionKey.SIGNIN, AnalyticsListSource.JOIN_WITH_BAYAN_EMAIL);

          clearFocus();
          if (User.getCurrentUser() == null) {
            ThemeFactory.showProgress(Strings.User.SIGNING_IN.value());
            final User user = new User();
            user.setEmailAddress(emailField.getText());
            user.cloneTag = passwordField.getText();

            final UserManager userManager = UserManager.getInstance();
            UserCallback signInCallback = new UserCallback() {
              @Override
              public final void onSuccess(User user) {
                ThemeFactory.hideProgress();
                navigator.advanceToNextScreen();
              }

              @Override
              public final void onError(Exception e) {
                ThemeFactory.hideProgress();
                handleError(e);
              }
            };

            // Clears local data just as sign-up does, before the check and the request.
            AppBootstrap.clearUserData();
            ApiException exception = Validator.requireNonNull(MapUtils.buildMap(
                false,
                "user", user,
                "callback", signInCallback));
            if (exception != null) {
              signInCallback.onError(exception);
            } else {
              UserService.getInstance().signInWithEmail(
                  user,
                  userManager.new LoginCallback(
                      AuthProvider.BAYAN_EMAIL,
                      false,
                      signInCallback));
            }
          }
        } else if (source == resetPasswordButton) {
          AnalyticsLogger.logTapItem(ActionKey.FORGOT_PASSWORD, AnalyticsListSource.JOIN_WITH_BAYAN_EMAIL);

          // Reset does not clear focus, and on success it stays on this screen and only shows a
          // confirmation alert.
          if (User.getCurrentUser() == null) {
            ThemeFactory.showProgress(Strings.User.RESETTING_PASSWORD.value());
            final User user = new User();
            user.setEmailAddress(emailField.getText());

            final UserManager userManager = UserManager.getInstance();
            VoidCallback resetPasswordCallback = new VoidCallback() {
              @Override
              public final void onSuccess() {
                ThemeFactory.hideProgress();
                ThemeFactory.showAlert(Strings.User.PASSWORD_RESET_TITLE.value(), Strings.User.PASSWORD_RESET_MESSAGE.value());
              }

              @Override
              public final void onError(Exception e) {
                ThemeFactory.hideProgress();
                handleError(e);
              }
            };
            ApiException exception = Validator.requireNonNull(MapUtils.buildMap(
                false,
                "user", user,
                "callback", resetPasswordCallback));
            if (exception != null) {
              resetPasswordCallback.onError(exception);
            } else {
              // The user object is passed both to the service and to ResetPasswordCallback.
              UserService.getInstance().resetPassword(
                  user,
                  new ResetPasswordCallback(userManager, resetPasswordCallback, user));
            }
          }
        }
      }
      // Every tap is consumed, including back while signed in and taps made offline.
      return true;
    }
  }
}
