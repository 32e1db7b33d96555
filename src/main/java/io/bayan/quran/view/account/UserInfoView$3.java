package io.bayan.quran.view.account;

import io.bayan.common.api.ApiException;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.service.auth.AuthProvider;
import io.bayan.common.service.auth.AuthService;
import io.bayan.common.util.Logger;
import io.bayan.common.callback.ValueCallback;
import io.bayan.quran.network.ApiBase;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.UserManager;
import io.bayan.quran.user.UserService;
import io.bayan.quran.user.LinkAccountCallback;

/**
 * Receives the provider token from authenticate and sends it to UserManager.linkAccount.
 */
final class UserInfoView$3 implements ValueCallback {
  final UserInfoView userInfoView;
  final AuthProvider provider;

  UserInfoView$3(UserInfoView userInfoView, AuthProvider provider) {
    this.userInfoView = userInfoView;
    this.provider = provider;
  }

  public void onSuccess(Object result) {
    // The success result is taken as the token string.
    final String token = (String) result;

    this.userInfoView.setFormEnabled(true);
    ThemeFactory.showProgress(Strings.User.UPDATING_INFO.value());
    UserService.getInstance().linkAccount(token, this.provider,
        new LinkAccountCallback(UserManager.getInstance(), new UserInfoView$3$1(this)));
  }

  public void onError(Exception error) {
    this.userInfoView.setFormEnabled(true);
    // A cancelled login is quiet: the form is unlocked and no message is shown.
    if (!(error instanceof AuthService.AuthCancelledException)) {
      // Auth errors get one fixed message; others go through the same API error handling as
      // saving.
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
