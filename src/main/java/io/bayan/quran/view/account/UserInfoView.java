/*
 * Edits the signed-in user's profile and links it to external sign-in providers. refresh copies
 * the current user's name, email and phone into the fields, adds or removes each link button, then
 * re-lays out the view; any text edit enables the save button. Saving validates the email, sends
 * an edited copy of the user, and applies the server's answer to the original through
 * SaveUserCallback. Linking runs through three callbacks in turn: ProviderLoginCallback starts the
 * provider login, ProviderTokenCallback receives the token and calls linkAccount, and
 * LinkResultCallback refreshes the view or reports the error.
 */
package io.bayan.quran.view.account;

import io.bayan.common.api.ApiException;
import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.geometry.Size;
import io.bayan.common.graphics.Insets;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.layout.linear.FormView;
import io.bayan.common.layout.linear.SimpleLinearView;
import io.bayan.common.layout.linear.TextField;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.service.auth.AuthProvider;
import io.bayan.common.service.auth.AuthService;
import io.bayan.common.service.auth.UserKey;
import io.bayan.common.util.Logger;
import io.bayan.common.util.StringUtils;
import io.bayan.common.util.Units;
import io.bayan.common.util.Validator;
import io.bayan.common.callback.ValueCallback;
import io.bayan.common.callback.VoidCallback;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.navigation.Navigator;
import io.bayan.quran.network.ApiBase;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.analytics.ActionKey;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.user.LinkAccountCallback;
import io.bayan.quran.user.User;
import io.bayan.quran.user.UserCallback;
import io.bayan.quran.user.UserManager;
import io.bayan.quran.user.UserService;
import io.bayan.quran.user.UserUpdateCallback;
import io.bayan.quran.view.color.ColorPalette;

import java.util.Locale;

public final class UserInfoView extends AccountBaseView {

  private TextField firstNameField;
  private TextField lastNameField;
  private TextField emailField;
  FormView saveButton;
  private FormView signOutButton;
  FormView facebookButton;
  FormView googleButton;
  TextField phoneField;
  private SimpleLinearView separator;

  private TextChangeHandler textChangeHandler;
  private SaveHandler saveHandler;
  private SignOutHandler signOutHandler;
  private LinkAccountHandler linkAccountHandler;

  public UserInfoView(AccountContainer container, AccountContainer.Screen screen) {
    super(container, screen);
  }

  @Override
  public final void bringToFront2() {
    super.bringToFront2();

    // Every row gets the same width: the content width capped at the theme's maximum. With 900 of
    // content and a maxWidth of 500, each row is 500 wide.
    double width = Math.min(contentLayout.getContentFrame().getWidth(), ThemeFactory.maxWidth);
    firstNameField.setWidth(width);
    lastNameField.setWidth(width);
    emailField.setWidth(width);
    phoneField.setWidth(width);
    saveButton.setWidth(width);
    facebookButton.setWidth(width);
    googleButton.setWidth(width);
    separator.setWidth(width);
    signOutButton.setWidth(width);

    // The layout runs again after the widths change. Its height is then shrunk to what its
    // children need, and the painter's fill size is reset from that size, replacing the one set by
    // the base class.
    contentLayout.bringToFront2();
    double contentHeight = contentLayout.getContentSize().getHeight();
    contentLayout.setHeight(contentHeight);

    rootPanel.setFillType(new Size(contentLayout.getWidth(), contentLayout.getHeight()));
  }

  @Override
  public final void refresh() {
    // With no current user the container falls back to its default screen, which is the guest
    // screen when the user is null; the fields are left as they are.
    User user = User.getCurrentUser();
    if (user == null) {
      container.showDefaultScreen();
    } else {
      String firstName = user.getFirstName();
      // Null or empty values become an empty string, so each field is always set and text left
      // from an earlier user is cleared.
      if (StringUtils.isNullOrEmpty(firstName)) {
        firstNameField.setText("");
      } else {
        firstNameField.setText(firstName);
      }

      String lastName = user.getLastName();
      if (StringUtils.isNullOrEmpty(lastName)) {
        lastNameField.setText("");
      } else {
        lastNameField.setText(lastName);
      }

      String email = user.getEmailAddress();
      if (StringUtils.isNullOrEmpty(email)) {
        emailField.setText("");
      } else {
        emailField.setText(email);
      }

      String phone = user.getPhoneNumber();
      if (StringUtils.isNullOrEmpty(phone)) {
        phoneField.setText("");
      } else {
        // A phone number that UserKey parses is shown in its serialized form; when parsing returns
        // null, the stored string is shown unchanged.
        UserKey userKey = UserKey.parse(phone);
        phone = (userKey != null) ? userKey.serialize() : phone;
        phoneField.setText(phone);
      }

      // A non-empty provider id (the provider is linked) takes the matching link button out of the
      // layout, otherwise the button is added to it.
      if (!StringUtils.isNullOrEmpty(user.getFacebookId())) {
        contentLayout.removeChild(facebookButton);
      } else {
        contentLayout.addChild(facebookButton);
      }
      if (!StringUtils.isNullOrEmpty(user.getGoogleId())) {
        contentLayout.removeChild(googleButton);
      } else {
        contentLayout.addChild(googleButton);
      }

      // Layout is redone because a link button may have just been added or removed.
      bringToFront2();
    }
  }

  @Override
  protected final void createViews() {
    // The base call must come first because it creates contentLayout, which every row below is
    // added to.
    super.createViews();

    firstNameField = ThemeFactory.createTabStyle(TextField.Alignment.DEFAULT);
    firstNameField.setMaxLength(TextField.InputMode.FIRST);
    firstNameField.setHint(Strings.User.FIRST_NAME.value());
    firstNameField.setHorizontalSizing(ModeFlags.MODE_TWO);
    contentLayout.addChild(firstNameField);

    lastNameField = ThemeFactory.createTabStyle(TextField.Alignment.DEFAULT);
    lastNameField.setMaxLength(TextField.InputMode.FIRST);
    lastNameField.setHint(Strings.User.LAST_NAME.value());
    lastNameField.setHorizontalSizing(ModeFlags.MODE_TWO);
    contentLayout.addChild(lastNameField);

    emailField = ThemeFactory.createTabStyle(TextField.Alignment.DEFAULT);
    emailField.setMaxLength(TextField.InputMode.SECOND);
    emailField.setHint(Strings.User.EMAIL_ADDRESS.value());
    emailField.setHorizontalSizing(ModeFlags.MODE_TWO);
    contentLayout.addChild(emailField);

    phoneField = ThemeFactory.createTabStyle(TextField.Alignment.DEFAULT);
    phoneField.setMaxLength(TextField.InputMode.FIRST);
    phoneField.setHint(Strings.User.PHONE_NUMBER.value());
    phoneField.setHorizontalSizing(ModeFlags.MODE_TWO);
    contentLayout.addChild(phoneField);

    saveButton = ThemeFactory.createButtonStyle(FormView.FirstMode.FIRST_MODE);
    saveButton.setText(Strings.Common.SAVE.value());
    // Save starts disabled. TextChangeHandler enables it on the first edit, and SaveUserCallback
    // disables it again after a successful update.
    saveButton.setEnabled(false);
    saveButton.setMargins(new Insets(0.0, Units.scale(10.0), 0.0, 0.0));
    contentLayout.addChild(saveButton);

    facebookButton = ThemeFactory.createButtonStyle(FormView.FirstMode.FIRST_MODE);
    facebookButton.setText(Strings.User.LINK_WITH_FACEBOOK.value());
    facebookButton.setCursor(ColorPalette.darkBlue);
    contentLayout.addChild(facebookButton);

    googleButton = ThemeFactory.createButtonStyle(FormView.FirstMode.FIRST_MODE);
    googleButton.setText(Strings.User.LINK_WITH_GOOGLE.value());
    googleButton.setCursor(ColorPalette.brightBlue);
    contentLayout.addChild(googleButton);

    separator = ThemeFactory.createSimpleLinearView();
    separator.setHorizontalSizing(ModeFlags.MODE_TWO);
    // The separator is a full-width light gray view one scaled unit high.
    separator.setHeight(Units.scale(1.0));
    separator.setCursor(ColorPalette.lightGray);
    contentLayout.addChild(separator);

    signOutButton = ThemeFactory.createButtonStyle(FormView.FirstMode.SECOND_MODE);
    signOutButton.setText(Strings.User.SIGN_OUT.value());
    contentLayout.addChild(signOutButton);

    // refresh runs here, after every field and button exists, since it sets their text and lays
    // them out. The constructor binds listeners only after this returns, so text set here reaches
    // no handler.
    refresh();
  }

  @Override
  protected final void bindListeners() {
    // The phone field is left out of the text-change handler; activating it starts phone sign-in
    // through LinkAccountHandler instead.
    textChangeHandler = new TextChangeHandler();
    firstNameField.addListener(TextField.TextType.TEXT_CHANGE, textChangeHandler);
    lastNameField.addListener(TextField.TextType.TEXT_CHANGE, textChangeHandler);
    emailField.addListener(TextField.TextType.TEXT_CHANGE, textChangeHandler);

    saveHandler = new SaveHandler();
    saveButton.addListener(Frame.EventType.TAP, saveHandler);

    signOutHandler = new SignOutHandler();
    signOutButton.addListener(Frame.EventType.TAP, signOutHandler);

    linkAccountHandler = new LinkAccountHandler();
    phoneField.addListener(TextField.TextType.ACTIVATE, linkAccountHandler);
    // One LinkAccountHandler serves all three link sources and tells them apart by which item sent
    // the event.
    facebookButton.addListener(Frame.EventType.TAP, linkAccountHandler);
    googleButton.addListener(Frame.EventType.TAP, linkAccountHandler);
  }

  /**
   * The first and last name fields are not toggled. Passing true also enables the save button,
   * whether or not anything was edited. Each link button is toggled only when its textStyle is
   * non-null.
   */
  void setFormEnabled(boolean enabled) {
    emailField.setEnabled(enabled);
    phoneField.setEnabled(enabled);
    saveButton.setEnabled(enabled);
    if (facebookButton.textStyle != null) {
      facebookButton.setEnabled(enabled);
    }
    if (googleButton.textStyle != null) {
      googleButton.setEnabled(enabled);
    }
    signOutButton.setEnabled(enabled);
  }

  /**
   * Only the phone provider causes work here: it calls login on the auth service right away, while
   * other providers pass through untouched. It runs before each link attempt and again after a
   * failed link.
   */
  static void prepareProvider(AuthProvider provider) {
    if (provider == AuthProvider.ACCOUNT_KIT_PHONE) {
      ServiceRegistry.services.getAuthService().login(AuthProvider.ACCOUNT_KIT_PHONE);
    }
  }

  private final class TextChangeHandler implements Item.ItemFilter {
    public boolean accept(final Item target, final EventBus.EventKey name, final int source, final Event event) {
      // Any text change in the first name, last name or email field enables saving.
      UserInfoView.this.saveButton.setEnabled(true);
      return true;
    }
  }

  private final class SaveHandler implements Item.ItemFilter {
    @Override
    public boolean accept(Item target, EventBus.EventKey name, int source, Event event) {
      // The tap is logged before the connectivity check, so it is recorded even when nothing is
      // sent.
      AnalyticsLogger.logTapItem(ActionKey.SAVE, AnalyticsListSource.USER_INFO);
      if (AppBootstrap.checkInternetConnection()) {
        User currentUser = User.getCurrentUser();
        if (currentUser == null) {
          container.showDefaultScreen();
        } else {
          emailField.setText(emailField.getText().toLowerCase(Locale.ROOT));
          final String firstName = firstNameField.getText();
          final String lastName = lastNameField.getText();
          final String email = emailField.getText();

          // An invalid email only shows an alert; nothing is sent and the save button stays
          // enabled.
          if (!Validator.isValidEmail(email)) {
            ThemeFactory.showAlert(Strings.User.INVALID_EMAIL_TITLE.value(), Strings.User.INVALID_EMAIL_MESSAGE.value());
          } else {
            // Edits go onto a copy, so the current user object keeps its old values until
            // SaveUserCallback copies the server's answer onto it.
            final User clone = currentUser.copy();
            clone.setFirstName(firstName);
            clone.setLastName(lastName);
            clone.setEmailAddress(email);

            // SaveUserCallback hides the progress indicator shown here on both success and error.
            ThemeFactory.showProgress(Strings.User.UPDATING_INFO.value());
            UserService.getInstance().updateUser(clone, new UserUpdateCallback(UserManager.getInstance(), new SaveUserCallback(UserInfoView.this, currentUser)));
          }
        }
      }
      return true;
    }
  }

  private final class SignOutHandler implements Item.ItemFilter {
    public final boolean accept(final Item item, final EventBus.EventKey eventKey, final int key, final Event event) {
      AnalyticsLogger.logTapItem(ActionKey.SIGNOUT, AnalyticsListSource.USER_INFO);
      // Sign-out waits for the confirm dialog. A true result signs out and moves to onboarding, a
      // false result does nothing, and an error is only logged.
      ThemeFactory.showConfirm(Strings.User.SIGN_OUT.value(), Strings.User.SIGN_OUT_MESSAGE.value(),
          Strings.User.SIGN_OUT.value(), Strings.Common.CANCEL.value(), new ValueCallback() {
            @Override
            public final void onSuccess(final Object result) {
              if ((Boolean) result) {
                UserManager.getInstance().signOut();
                Navigator.navigateTo(Navigator.Stage.ON_BOARDING);
              }
            }

            @Override
            public final void onError(final Exception e) {
              Logger.errorException(e);
            }
          });
      return true;
    }
  }

  private final class LinkAccountHandler implements Item.ItemFilter {
    public boolean accept(Item item, EventBus.EventKey eventKey, int key, Event event) {
      if (item == UserInfoView.this.facebookButton) {
        AnalyticsLogger.logTapItem(ActionKey.LINK_WITH_FACEBOOK, AnalyticsListSource.USER_INFO);
        prepareProvider(AuthProvider.FACEBOOK);
        // The form is disabled before the provider login starts; ProviderLoginCallback re-enables
        // it on both outcomes.
        setFormEnabled(false);

        ServiceRegistry.services.getAuthService().loginWithListener(AuthProvider.FACEBOOK, new ProviderLoginCallback(UserInfoView.this, AuthProvider.FACEBOOK));
      } else if (item == UserInfoView.this.googleButton) {
        AnalyticsLogger.logTapItem(ActionKey.LINK_WITH_GOOGLE, AnalyticsListSource.USER_INFO);
        prepareProvider(AuthProvider.GOOGLE);
        setFormEnabled(false);

        ServiceRegistry.services.getAuthService().loginWithListener(AuthProvider.GOOGLE, new ProviderLoginCallback(UserInfoView.this, AuthProvider.GOOGLE));
      } else if (item == UserInfoView.this.phoneField) {
        AnalyticsLogger.logTapItem(ActionKey.PHONE_NUMBER, AnalyticsListSource.USER_INFO);
        prepareProvider(AuthProvider.ACCOUNT_KIT_PHONE);
        setFormEnabled(false);

        ServiceRegistry.services.getAuthService().loginWithListener(AuthProvider.ACCOUNT_KIT_PHONE, new ProviderLoginCallback(UserInfoView.this, AuthProvider.ACCOUNT_KIT_PHONE));
        phoneField.setFocused(false);
      }
      return true;
    }
  }

  /**
   * Carries the user object that was current when saving began, so the server's answer is written
   * into that object rather than into the edited copy.
   */
  static final class SaveUserCallback implements UserCallback {
    final UserInfoView userInfoView;
    final User user;

    SaveUserCallback(UserInfoView userInfoView, User user) {
      this.userInfoView = userInfoView;
      this.user = user;
    }

    /**
     * Only the first name, last name and email are taken from the result. The progress indicator
     * then closes, and saving stays disabled until the next edit.
     */
    public final void onSuccess(User result) {
      User updated = result;
      this.user.setFirstName(updated.getFirstName());
      this.user.setLastName(updated.getLastName());
      this.user.setEmailAddress(updated.getEmailAddress());
      ThemeFactory.hideProgress();
      this.userInfoView.saveButton.setEnabled(false);
    }

    public final void onError(Exception error) {
      Logger.errorException(error);
      ThemeFactory.hideProgress();
      Logger.errorException(error);
      // Errors map to alerts: an ApiException whose code ApiBase knows shows its own message, one
      // with any other code shows a generic server error, and any other exception shows an
      // unknown-error alert.
      if (error instanceof ApiException) {
        ApiException e = (ApiException) error;
        if (ApiBase.isKnownErrorCode(e)) {
          ThemeFactory.showAlert(Strings.Common.ERROR_TITLE.value(), e.getMessage());
        } else {
          ThemeFactory.showAlert(Strings.Common.SERVER_ERROR_TITLE.value(), Strings.Common.UNKNOWN_ERROR_MESSAGE.value());
        }
      } else {
        ThemeFactory.showAlert(Strings.Common.UNKNOWN_ERROR_TITLE.value(), Strings.Common.UNKNOWN_ERROR_MESSAGE.value());
      }
    }
  }

  /**
   * First step of linking, run when the provider login finishes. The form is enabled, then, if the
   * connection check passes, disabled again while loginWithCallback fetches the token. When the
   * check fails, the form stays enabled and linking stops.
   */
  static final class ProviderLoginCallback implements VoidCallback {
    final UserInfoView userInfoView;
    final AuthProvider provider;

    ProviderLoginCallback(UserInfoView userInfoView, AuthProvider provider) {
      this.userInfoView = userInfoView;
      this.provider = provider;
    }

    public final void onSuccess() {
      this.userInfoView.setFormEnabled(true);
      UserInfoView view = this.userInfoView;
      AuthProvider authProvider = this.provider;
      if (AppBootstrap.checkInternetConnection()) {
        view.setFormEnabled(false);
        ServiceRegistry.services.getAuthService().loginWithCallback(authProvider, new ProviderTokenCallback(view, authProvider));
      }
    }

    public final void onError(Exception exception) {
      this.userInfoView.setFormEnabled(true);
      // A failure here only re-enables the form and logs a line; no alert is shown.
      Logger.error("User can't link with %s because initializeAuthenticate(..) has faild!", this.provider);
    }
  }

  /**
   * Second step of linking: it receives the token as a String result and sends it to linkAccount
   * with the provider. LinkResultCallback, wrapped in LinkAccountCallback, handles the answer.
   */
  static final class ProviderTokenCallback implements ValueCallback {
    final UserInfoView userInfoView;
    final AuthProvider provider;

    ProviderTokenCallback(UserInfoView userInfoView, AuthProvider provider) {
      this.userInfoView = userInfoView;
      this.provider = provider;
    }

    public void onSuccess(Object result) {
      final String token = (String) result;

      this.userInfoView.setFormEnabled(true);
      // The form is enabled again here; the progress indicator stays until LinkResultCallback
      // hides it.
      ThemeFactory.showProgress(Strings.User.UPDATING_INFO.value());
      UserService.getInstance().linkAccount(token, this.provider,
          new LinkAccountCallback(UserManager.getInstance(), new LinkResultCallback(this)));
    }

    public void onError(Exception error) {
      this.userInfoView.setFormEnabled(true);
      // A cancelled login only re-enables the form, with no alert. Any other AuthException shows a
      // generic update error, and remaining errors go through the same ApiException mapping as
      // SaveUserCallback.
      if (!(error instanceof AuthService.AuthCancelledException)) {
        if (error instanceof AuthService.AuthException) {
          Logger.errorException(error);
          ThemeFactory.showAlert(Strings.Common.ERROR_TITLE.value(), Strings.User.UPDATING_USER_INFO_ERROR_MESSAGE.value());
        } else {
          Logger.errorException(error);
          if (error instanceof ApiException) {
            ApiException e = (ApiException) error;
            if (ApiBase.isKnownErrorCode(e)) {
              ThemeFactory.showAlert(Strings.Common.ERROR_TITLE.value(), e.getMessage());
            } else {
              ThemeFactory.showAlert(Strings.Common.SERVER_ERROR_TITLE.value(), Strings.Common.UNKNOWN_ERROR_MESSAGE.value());
            }
          } else {
            ThemeFactory.showAlert(Strings.Common.UNKNOWN_ERROR_TITLE.value(), Strings.Common.UNKNOWN_ERROR_MESSAGE.value());
          }
        }

      }
    }
  }

  /**
   * Last step of linking; it reaches the provider and the view through the token callback that
   * created it.
   */
  static final class LinkResultCallback implements UserCallback {
    final ProviderTokenCallback parent;

    LinkResultCallback(ProviderTokenCallback parent) {
      this.parent = parent;
    }

    public final void onSuccess(User result) {
      AnalyticsLogger.logLinkAccount(result, this.parent.provider);
      // refresh reloads the fields and drops the button of the provider that now has an id; then
      // the progress indicator closes.
      this.parent.userInfoView.refresh();
      ThemeFactory.hideProgress();
    }

    public final void onError(Exception error) {
      Logger.errorException(error);
      // After a failed link, prepareProvider runs again, which for the phone provider calls login
      // on the auth service once more. The same error alerts as a failed save are then shown.
      UserInfoView.prepareProvider(this.parent.provider);
      ThemeFactory.hideProgress();
      Logger.errorException(error);
      if (error instanceof ApiException) {
        ApiException e = (ApiException) error;
        if (ApiBase.isKnownErrorCode(e)) {
          ThemeFactory.showAlert(Strings.Common.ERROR_TITLE.value(), e.getMessage());
        } else {
          ThemeFactory.showAlert(Strings.Common.SERVER_ERROR_TITLE.value(), Strings.Common.UNKNOWN_ERROR_MESSAGE.value());
        }
      } else {
        ThemeFactory.showAlert(Strings.Common.UNKNOWN_ERROR_TITLE.value(), Strings.Common.UNKNOWN_ERROR_MESSAGE.value());
      }
    }
  }
}
