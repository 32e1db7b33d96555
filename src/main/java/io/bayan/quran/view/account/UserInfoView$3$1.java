package io.bayan.quran.view.account;

import io.bayan.common.api.ApiException;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.util.Logger;
import io.bayan.quran.network.ApiBase;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.user.User;
import io.bayan.quran.user.UserCallback;

/**
 * Final step of linking: records the linked provider and refreshes the screen so the button state
 * follows the user.
 */
final class UserInfoView$3$1 implements UserCallback {
  final UserInfoView$3 parent;

  UserInfoView$3$1(UserInfoView$3 parent) {
    this.parent = parent;
  }

  public final void onSuccess(User result) {
    AnalyticsLogger.logLinkAccount((User) result, this.parent.provider);
    this.parent.userInfoView.refresh();
    ThemeFactory.hideProgress();
  }

  public final void onError(Exception error) {
    Logger.errorException(error);
    // Runs the provider's login again on failure; only the phone provider does anything.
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
