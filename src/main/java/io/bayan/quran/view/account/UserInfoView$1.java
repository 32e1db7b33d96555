package io.bayan.quran.view.account;

import io.bayan.common.api.ApiException;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.util.Logger;
import io.bayan.quran.network.ApiBase;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.User;
import io.bayan.quran.user.UserCallback;

/**
 * Update callback: on success, copies the server's name and email back onto the original user
 * object.
 */
final class UserInfoView$1 implements UserCallback {
  final UserInfoView userInfoView;
  final User user;

  UserInfoView$1(UserInfoView userInfoView, User user) {
    this.userInfoView = userInfoView;
    this.user = user;
  }

  public final void onSuccess(User result) {
    User updated = (User) result;
    this.user.setFirstName(updated.getFirstName());
    this.user.setLastName(updated.getLastName());
    this.user.setEmailAddress(updated.getEmailAddress());
    ThemeFactory.hideProgress();
    // Disabling save marks the form as matching the saved data until the next edit.
    this.userInfoView.saveButton.setEnabled(false);
  }

  public final void onError(Exception error) {
    Logger.errorException(error);
    ThemeFactory.hideProgress();
    Logger.errorException(error);
    // Only API errors marked user-facing show the server's message; all other errors get generic
    // text.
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
