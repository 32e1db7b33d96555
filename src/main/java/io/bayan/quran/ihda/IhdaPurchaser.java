/*
 * Keeps the device's ihda data in step with the server and registers paid ihdas against native
 * store purchases through one shared instance. sync pulls ihdas, user ihdas, campaigns and images,
 * saves each locally, then refreshes the activity stream. getOutbox and getInbox only filter what
 * is already stored for the signed-in user. sendIhda settles which purchase pays for an ihda (the
 * one given, none for a free product, or one found by findNativePurchase) and hands it to
 * registerIhda. registerIhda posts the ihda with its items, recipients, campaigns and images,
 * consumes the native purchase, and only then saves the server's copy as SENT. checkAcceptsIhda
 * asks the server whether a recipient can take a given product.
 */
package io.bayan.quran.ihda;

import io.bayan.common.api.ApiException;
import io.bayan.common.api.ApiResponse;
import io.bayan.common.api.callback.EntityCallback;
import io.bayan.common.entity.Entity;
import io.bayan.common.service.location.GeoLocation;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.callback.ListCallback;
import io.bayan.common.callback.ValueCallback;
import io.bayan.common.callback.VoidCallback;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.card.ActivityStream;
import io.bayan.quran.entity.Ihda;
import io.bayan.quran.entity.IhdaCampaign;
import io.bayan.quran.entity.IhdaImage;
import io.bayan.quran.entity.IhdaItem;
import io.bayan.quran.entity.InvitationResponse;
import io.bayan.quran.entity.ShareStatus;
import io.bayan.quran.entity.UserIhda;
import io.bayan.quran.service.billing.Purchase2;
import io.bayan.quran.user.Product;
import io.bayan.quran.user.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends and receives ihda data from the server and registers the native purchases of sent ihdas.
 */
public final class IhdaPurchaser {

  /**
   * Built eagerly when the class loads; with the private constructor this is the only instance.
   */
  private static IhdaPurchaser instance = new IhdaPurchaser();

  public static IhdaPurchaser getInstance() {
    return instance;
  }

  private IhdaPurchaser() {
  }

  public final void sync(GeoLocation location, final VoidCallback callback) {
    User user = User.getCurrentUser();
    if (user != null) {
      // fetch the ihdas from the server and store them locally.
      IhdaApi.getInstance().fetchIhdas(null, new EntityCallback() {
        // Each entity list is read by its response key and saved in the order ihdas, user ihdas,
        // campaigns, images; a missing or empty list is skipped.
        @Override
        public final void onSuccess(ApiResponse object) {
          ApiResponse response = (ApiResponse) object;
          List<Ihda> ihdas = response.getEntityList(Ihda.class, "ihdas");
          if (ListUtils.isNotEmpty(ihdas)) {
            for (Entity entity : ihdas) {
              entity.save(Entity.EMPTY);
            }
          }

          List<UserIhda> userIhdas = response.getEntityList(UserIhda.class, "userIhdas");
          if (ListUtils.isNotEmpty(userIhdas)) {
            for (Entity entity : userIhdas) {
              entity.save(Entity.EMPTY);
            }
          }

          List<IhdaCampaign> campaigns =
              response.getEntityList(IhdaCampaign.class, "ihdaCampaigns");
          if (ListUtils.isNotEmpty(campaigns)) {
            for (Entity entity : campaigns) {
              entity.save(Entity.EMPTY);
            }
          }

          List<IhdaImage> images = response.getEntityList(IhdaImage.class, "ihdaImages");
          if (ListUtils.isNotEmpty(images)) {
            for (Entity entity : images) {
              entity.save(Entity.EMPTY);
            }
          }

          // Runs after all four lists are saved, so the refreshed stream sees the new rows.
          ActivityStream.getInstance().update();

          if (callback != null) {
            callback.onSuccess();
          }
        }

        @Override
        public final void onError(ApiException error) {
          // Nothing is saved on failure; the error is logged and passed on.
          ApiException exception = (ApiException) error;
          Logger.errorException(exception);
          if (callback != null) {
            callback.onError(exception);
          }
        }
      });
    } else {
      // With no signed-in user no request is made and the caller gets a client error at once.
      callback.onError(
          ApiException.clientError("There isn't active user on this device."));
    }
  }

  /**
   * Returns the signed-in user's own ihdas whose state is SENT or SENDING, in stored order; for
   * states DRAFT, SENT, SENDING it returns the last two. The result is null when no user is signed
   * in or the user has created none, and an empty list when none match.
   */
  public static List<Ihda> getOutbox() {
    List<Ihda> inbox = null;
    User activeUser = User.getCurrentUser();
    if (activeUser == null) {
      Logger.errorException(
          ApiException.clientError("You must be signed in to get outbox."));
    } else {
      List<Ihda> ihdas = Ihda.findByCreator(activeUser);
      if (!ListUtils.isEmpty(ihdas)) {
        inbox = new ArrayList<>();
        for (Ihda ihda : ihdas) {
          if (ihda.getState() == ShareStatus.SENT || ihda.getState() == ShareStatus.SENDING) {
            inbox.add(ihda);
          }
        }
      }
    }
    return inbox;
  }

  /**
   * Returns the signed-in user's received ihdas minus those declined or flagged; any other
   * decision, including none, keeps the entry. The result is null when no user is signed in.
   */
  public static List<UserIhda> getInbox() {
    List<UserIhda> inbox = null;
    User activeUser = User.getCurrentUser();
    if (activeUser == null) {
      Logger.errorException(
          ApiException.clientError("you must be signed in to get inbox."));
    } else {
      List<UserIhda> userIhdas = activeUser.getUserIhdas();
      inbox = new ArrayList<>();
      for (UserIhda userIhda : userIhdas) {
        if (userIhda.getDecision() != InvitationResponse.DECLINE
            && userIhda.getDecision() != InvitationResponse.FLAG) {
          inbox.add(userIhda);
        }
      }
    }
    return inbox;
  }

  /**
   * Sends an ihda, looking up its native purchase first when none is given and the product
   * isn't free.
   *
   * @param activeUser     logged in system user.
   * @param ihda           ihda item to send.
   * @param purchase       nullable native purchase.
   * @param callback       notified when sending finishes or fails.
   */
  public final void sendIhda(final User activeUser, final Ihda ihda,
                             final Purchase2 purchase,
                             final VoidCallback callback) {
    // The product is checked before any purchase lookup, so an ihda without a product fails with a
    // client error.
    if (activeUser != null) {
      Product product = ihda.getProduct();
      if (product == null) {
        callback.onError(ApiException.clientError("ihda.getProduct() is null!"));
      } else {
        // A given purchase or a free product goes straight to registration; for a free product
        // with no purchase, registerIhda gets null and skips consumption.
        if (purchase != null || product.isFree()) {
          registerIhda(activeUser, ihda, purchase, callback);
        } else {
          // A paid ihda without a purchase is matched against the store's purchases; if none
          // matches, sending fails instead of registering unpaid.
          findNativePurchase(ihda, new ValueCallback<Purchase2>() {
            @Override
            public final void onSuccess(Purchase2 nativePurchase) {
              if (nativePurchase == null) {
                callback.onError(
                    new Exception("There is no native purchase for ihda to send it!"));
              } else {
                registerIhda(activeUser, ihda, nativePurchase, callback);
              }
            }

            @Override
            public final void onError(Exception e) {
              Logger.errorException(e);
              if (callback != null) {
                callback.onError(e);
              }
            }
          });
        }
      }
    } else {
      callback.onError(
          ApiException.clientError("There isn't active user on this device."));
    }
  }

  /**
   * Reports the server's acceptsIhda flag for the recipient and product; a response without that
   * key is turned into a server error with code ERROR_SERVER_GENERIC.
   */
  public final void checkAcceptsIhda(String appId, String ihdaIdentifier, String toEmail,
                                     Product product, final ValueCallback<Boolean> callback) {
    IhdaApi.getInstance().acceptIhda(appId, ihdaIdentifier, toEmail,
        product, new EntityCallback() {
          @Override
          public final void onSuccess(ApiResponse object) {
            ApiResponse response = (ApiResponse) object;
            Map<String, Object> data = response.getData();
            if (!data.containsKey("acceptsIhda")) {
              if (callback != null) {
                callback.onError(
                    ApiException.createServerError(
                        "Unexpected response, 'acceptsIhda' is null!",
                        "ERROR_SERVER_GENERIC"));
              }
            } else {
              boolean acceptsIhda = (Boolean) data.get("acceptsIhda");
              if (callback != null) {
                callback.onSuccess(acceptsIhda);
              }
            }
          }

          @Override
          public final void onError(ApiException e) {
            ApiException exception = (ApiException) e;
            Logger.errorException(exception);
            if (callback != null) {
              callback.onError(exception);
            }
          }
        });
  }

  /**
   * Ihdas already SENT only have their purchase consumed; any other state builds the full server
   * request from stored rows, consumes the purchase on success and marks the returned ihda SENT.
   */
  private void registerIhda(final User user,
                            final Ihda ihda,
                            final Purchase2 purchase,
                            final VoidCallback callback) {
    if (ihda.getState() == ShareStatus.SENT) {
      // the server already has this ihda, so only the native purchase is consumed.
      Logger.debug(
          "send ihda processed ihda with state SENT and call consume for native purchase");
      // Consumption here gets a null callback, so it runs without reporting back.
      if (purchase != null) {
        AppBootstrap.getAppComponent().getSyncService().consumePurchase(purchase, null);
      }
    } else {
      // The request content is read from local storage, so the ihda's items, recipients and
      // campaigns must be saved before sending.
      List<IhdaItem> ihdaItems = IhdaItem.findByIhda(ihda);
      List<UserIhda> userIhdas = UserIhda.listByIhda(ihda);
      List<IhdaCampaign> campaigns = IhdaCampaign.findByIhda(ihda);

      // At least one recipient or campaign is needed; with neither the ihda fails with a client
      // error.
      if (ListUtils.isEmpty(userIhdas) && ListUtils.isEmpty(campaigns)) {
        callback.onError(ApiException.clientError(
            "Ihda doesn't have any IhdaCampaign or User Ihda"));
      } else {
        // A null list is replaced with an empty one so the request always gets both lists.
        if (userIhdas == null) {
          userIhdas = new ArrayList<>();
        }

        if (campaigns == null) {
          campaigns = new ArrayList<>();
        }

        // Images are collected without duplicates, recipients' images first, using contains; two
        // recipients sharing image A plus a campaign with image B give [A, B].
        List<IhdaImage> ihdaImages = new ArrayList<>();
        if (!ListUtils.isEmpty(userIhdas)) {
          for (UserIhda userIhda : userIhdas) {
            if (!ihdaImages.contains(userIhda.getIhdaImage())) {
              ihdaImages.add(userIhda.getIhdaImage());
            }
          }
        }

        if (!ListUtils.isEmpty(campaigns)) {
          for (IhdaCampaign campaign : campaigns) {
            if (!ihdaImages.contains(campaign.getIhdaImage())) {
              ihdaImages.add(campaign.getIhdaImage());
            }
          }
        }

        // The purchase goes in as null for free products.
        IhdaApi.getInstance().purchaseIhda(purchase, ihda,
            ihdaItems, userIhdas, campaigns, ihdaImages,
            new EntityCallback() {
              @Override
              public final void onSuccess(ApiResponse object) {
                ApiResponse response = (ApiResponse) object;
                // The server's copy of the ihda, not the caller's object, is the one marked SENT
                // and saved.
                Ihda savedIhda = response.getEntity(Ihda.class);

                // Shared finish for free and paid paths, so SENT is saved only after a successful
                // consume or when nothing needs consuming.
                VoidCallback registerCallback = new VoidCallback() {
                  @Override
                  public final void onSuccess() {
                    // purchase success, set ihda state to SENT
                    savedIhda.setState(ShareStatus.SENT);
                    savedIhda.save(Entity.EMPTY);

                    Logger.debug("ihda registered in server and saved with state SENT");
                    if (callback != null) {
                      callback.onSuccess();
                    }
                  }

                  @Override
                  public final void onError(Exception error) {
                    // If consuming fails the ihda stays in its old local state and the error
                    // reaches the caller.
                    Logger.errorException(error);
                    if (callback != null) {
                      callback.onError(error);
                    }
                  }
                };

                // No native purchase means nothing to consume, so the finish runs at once.
                if (purchase == null) {
                  // not a native purchase (Product is free)
                  registerCallback.onSuccess();
                } else {
                  AppBootstrap.getAppComponent().getSyncService()
                      .consumePurchase(purchase, registerCallback);
                }
              }

              @Override
              public final void onError(ApiException error) {
                ApiException exception = (ApiException) error;
                Logger.errorException(exception);
                if (callback != null) {
                  callback.onError(exception);
                }
              }
            });
      }
    }
  }

  /**
   * Asks the sync service for the store's purchases and reports the first whose product id equals
   * the ihda's product id, or null if none match; for purchases of products 3 and 7 and an ihda
   * for 7, the second is returned.
   */
  public final void findNativePurchase(final Ihda ihda,
                                       final ValueCallback<Purchase2> callback) {
    AppBootstrap.getAppComponent().getSyncService().queryPurchases(new ListCallback() {
      @Override
      public final void onSuccess(Object object) {
        for (Purchase2 item : (List<Purchase2>) object) {
          Product entityProduct = item.getProduct();
          Product ihdaProduct = ihda.getProduct();
          if (entityProduct.getId() == ihdaProduct.getId()) {
            if (callback != null) {
              callback.onSuccess(item);
            }
            // Returning after the first match makes sure the callback is called only once.
            return;
          }
        }

        if (callback != null) {
          callback.onSuccess(null);
        }
      }

      @Override
      public final void onError(Exception e) {
        // A failed query is logged and forwarded, with no null result sent.
        Logger.errorException(e);
        if (callback != null) {
          callback.onError(e);
        }
      }
    });
  }
}
