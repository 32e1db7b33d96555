package io.bayan.quran.view.account;

import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.service.auth.AuthProvider;
import io.bayan.common.util.Logger;
import io.bayan.common.callback.VoidCallback;
import io.bayan.quran.app.AppBootstrap;

/**
 * First step of linking: once the provider login finishes, it requests a token through
 * authenticate.
 */
final class UserInfoView$2 implements VoidCallback {
  final UserInfoView userInfoView;
  final AuthProvider provider;

  UserInfoView$2(UserInfoView userInfoView, AuthProvider provider) {
    this.userInfoView = userInfoView;
    this.provider = provider;
  }

  public final void onSuccess() {
    // Unlocks the form, then locks it again if authenticate is called; with no connection it stays
    // unlocked.
    this.userInfoView.setFormEnabled(true);
    UserInfoView view = this.userInfoView;
    AuthProvider authProvider = this.provider;
    if (AppBootstrap.checkInternetConnection()) {
      view.setFormEnabled(false);
      ServiceRegistry.services.getAuthService().loginWithCallback(authProvider, new UserInfoView$3(view, authProvider));
    }
  }

  public final void onError(Exception exception) {
    this.userInfoView.setFormEnabled(true);
    Logger.error("User can't link with %s because initializeAuthenticate(..) has faild!", this.provider);
  }
}
