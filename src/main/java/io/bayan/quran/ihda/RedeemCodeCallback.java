/*
 * Handles the server's reply to a redeemed code: it saves the ihda, its items, the user's ihda,
 * its image and the subscription locally, then pulls the user's subscriptions before reporting.
 * The caller hears of success only after that pull succeeds. A failed request is logged and
 * forwarded with nothing saved.
 */
package io.bayan.quran.ihda;

import io.bayan.common.api.ApiException;
import io.bayan.common.api.ApiResponse;
import io.bayan.common.api.callback.EntityCallback;
import io.bayan.common.entity.Entity;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.callback.VoidCallback;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.entity.Ihda;
import io.bayan.quran.entity.IhdaImage;
import io.bayan.quran.entity.IhdaItem;
import io.bayan.quran.entity.UserIhda;
import io.bayan.quran.entity.UserSubscription;
import io.bayan.quran.user.User;

import java.util.List;

public final class RedeemCodeCallback implements EntityCallback {
  final IhdaPurchaser purchaser;
  final User user;
  final VoidCallback callback;

  public RedeemCodeCallback(IhdaPurchaser purchaser, User user, VoidCallback callback) {
    this.purchaser = purchaser;
    this.user = user;
    this.callback = callback;
  }

  @Override
  public final void onSuccess(ApiResponse object) {
    ApiResponse response = (ApiResponse) object;
    // The reply is expected to hold an Ihda; it is saved first, before the rows that refer to it.
    Ihda ihda = (Ihda) response.getEntity(Ihda.class);
    ihda.save(Entity.EMPTY);

    // Items come from the ihdaItems list, and an empty or missing list is skipped.
    List<IhdaItem> items = response.getEntityList(IhdaItem.class, "ihdaItems");
    if (ListUtils.isNotEmpty(items)) {
      for (Entity item : items) {
        item.save(Entity.EMPTY);
      }
    }

    // The user ihda and image are optional and saved only when present.
    UserIhda userIhda = (UserIhda) response.getEntity(UserIhda.class);
    if (userIhda != null) {
      userIhda.save(Entity.EMPTY);
    }
    IhdaImage ihdaImage = (IhdaImage) response.getEntity(IhdaImage.class);
    if (ihdaImage != null) {
      ihdaImage.save(Entity.EMPTY);
    }

    // A missing subscription is logged as an invalid reply but the flow still goes on to pull
    // subscriptions.
    UserSubscription subscription = (UserSubscription) response.getEntity(UserSubscription.class);
    if (subscription != null) {
      subscription.save(Entity.EMPTY);
    } else {
      Logger.error("Invalid redeem response, userSubscription entity can't be null");
    }

    // The caller's result follows this pull, so a pull failure reports an error even though the
    // redeemed entities are already saved; that error is forwarded without logging.
    AppBootstrap.pullSubscriptions(user, new VoidCallback() {
      @Override
      public final void onSuccess() {
        if (callback != null) {
          callback.onSuccess();
        }
      }

      @Override
      public final void onError(Exception error) {
        if (callback != null) {
          callback.onError(error);
        }
      }
    });
  }

  @Override
  public final void onError(ApiException error) {
    ApiException exception = (ApiException) error;
    Logger.errorException(exception);
    if (callback != null) {
      callback.onError(exception);
    }
  }
}
