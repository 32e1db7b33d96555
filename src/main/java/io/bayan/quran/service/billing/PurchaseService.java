/*
 * Singleton that moves purchases between the native store, the purchase API and the local entity
 * store, with every result delivered asynchronously through callbacks. purchase and subscribe run
 * the store flow through the sync service, then register the resulting Purchase2 with the server.
 * registerPurchase and registerSubscription save the returned Purchase and UserSubscription
 * locally. syncPurchases aligns the user's local purchases with the server's list, and
 * registerPurchase calls it to recover after a failure. restoreProducts sends several products in
 * one request and saves the purchases that come back.
 */
package io.bayan.quran.service.billing;

import io.bayan.common.api.ApiException;
import io.bayan.common.api.ApiResponse;
import io.bayan.common.api.callback.EntityCallback;
import io.bayan.common.callback.ValueCallback;
import io.bayan.common.callback.VoidCallback;
import io.bayan.common.entity.Entity;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.service.identity.Identity;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.book.Book;
import io.bayan.quran.entity.Purchase;
import io.bayan.quran.entity.UserSubscription;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.user.Product;
import io.bayan.quran.user.User;

import java.util.ArrayList;
import java.util.List;

public final class PurchaseService extends Identity {
    /**
     * Created when the class loads, so getInstance always returns this one instance.
     */
    private static PurchaseService instance = new PurchaseService();

    public static PurchaseService getInstance() {
        return instance;
    }

    protected PurchaseService() {
    }

    public final void syncPurchases(final User user, final VoidCallback callback) {
        Purchase.getAllPurchases();
        PurchaseApi.getInstance().getPurchases(new EntityCallback() {
            @Override
            public final void onSuccess(ApiResponse object) {
                ApiResponse apiResponse = (ApiResponse) object;
                List<Purchase> purchases = apiResponse.getEntityList(Purchase.class, "purchases");
                // Server purchases are saved before the user's local list is read.
                if (ListUtils.isNotEmpty(purchases)) {
                    for (Purchase purchase : purchases) {
                        purchase.save(Entity.EMPTY);
                    }
                }
                List<Purchase> localPurchases = user.getPurchases();
                if (!ListUtils.isEmpty(localPurchases)) {
                    for (Purchase pur : localPurchases) {
                        // A local purchase missing from the server list is deleted, which relies
                        // on Purchase.equals. When the server list is null nothing is deleted.
                        if (purchases != null && !purchases.contains(pur)) {
                            pur.delete();
                        }
                    }
                }

                // Success is reported even when the server returned no purchases.
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public final void onError(ApiException exception) {
                ApiException errorId = (ApiException) exception;
                Logger.errorException(errorId);
                if (callback != null) {
                    // The ApiException is logged, and callers get only a generic exception with a
                    // fixed message.
                    callback.onError((Exception) (new Exception("Error while update purchases from the server!")));
                }
            }
        });
    }

    /**
     * Sends all products and payloads to the server in one request, then saves the returned
     * purchases and notifies subscription changes before calling the callback.
     */
    public void restoreProducts(List<Product> products, List<String> developerPayloads, final User user, final VoidCallback callback) {
        PurchaseApi.getInstance().purchaseProducts(products, developerPayloads, (EntityCallback) (new EntityCallback() {
            @Override
            public final void onError(ApiException exception) {
                Logger.errorException((ApiException) exception);
                if (callback != null) {
                    // Here the ApiException itself is forwarded, unlike in syncPurchases.
                    callback.onError((Exception) exception);
                }

            }

            @Override
            public final void onSuccess(ApiResponse object) {
                ApiResponse response = (ApiResponse) object;
                List<Purchase> purchases = response.getEntityList(Purchase.class, "purchases");
                List<UserSubscription> userSubscriptions = response.getEntityList(UserSubscription.class, "userSubscriptions");
                List<Purchase> failedPurchases = new ArrayList<>();
                // A purchase whose save returns true is added to failedPurchases. The first save
                // returning false ends the loop: subscriptions tied to purchases collected so far
                // are notified and the callback gets an error. For example, saves returning true,
                // true, false notify only subscriptions of the first two purchases and never reach
                // a fourth.
                if (ListUtils.isNotEmpty(purchases)) {
                    for (Purchase purchase : purchases) {
                        if (purchase.save(Entity.EMPTY)) {
                            failedPurchases.add(purchase);
                        } else {
                            List<UserSubscription> failedUserSubscriptions = new ArrayList<>();

                            if (ListUtils.isNotEmpty(userSubscriptions)) {

                                for (UserSubscription us : userSubscriptions) {
                                    Purchase p = us.getPurchase();
                                    if (p != null && failedPurchases.contains(p)) {
                                        failedUserSubscriptions.add(us);
                                    }
                                }
                            }

                            UserSubscription.notifyChangedSubscriptions(failedUserSubscriptions);
                            if (callback != null) {
                                callback.onError(new Exception("purchase has not saved to database."));
                            }
                            return;
                        }
                    }
                }
                // Reached when there are no purchases or every save returned true, and then all
                // parsed subscriptions are notified.
                UserSubscription.notifyChangedSubscriptions(userSubscriptions);
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }));
    }

    /**
     * A null user or product is reported through the callback, which must then be non-null because
     * it is called without a check. Free products skip the store and are registered with a null
     * store purchase, while paid ones go through launchPurchaseFlow first.
     */
    public final void purchase(final User user, final Product product, final VoidCallback callback) {
        if (user == null) {
            callback.onError((Exception) (new Exception("user is null!")));
        } else if (product == null) {
            callback.onError((Exception) (new Exception("product is null!")));
        } else if (product.isFree()) {
            this.registerPurchase(user, product, null, callback);
        } else {
            PurchaseService2 billingManager = AppBootstrap.getAppComponent().getSyncService();
            billingManager.launchPurchaseFlow(product, new ValueCallback() {
                @Override
                public final void onSuccess(Object object) {
                    Purchase2 purchase = (Purchase2) object;
                    // Registration is only started here. The analytics event is logged whenever
                    // the product has a book, whatever the registration later returns.
                    registerPurchase(user, product, purchase, callback);
                    Book book = product.getBook();
                    if (book != null) {
                        AnalyticsLogger.logPurchase(book);
                    }
                }

                @Override
                public final void onError(Exception exception) {
                    Logger.errorException(exception);
                    if (callback != null) {
                        callback.onError(exception);
                    }
                }
            });
        }
    }

    /**
     * Registers the product with the server, passing the store purchase, or null for free items.
     * It saves the returned Purchase, and the UserSubscription if one is present. A server error
     * or a failed save goes through rollbackAndFail.
     */
    void registerPurchase(final User user, final Product product, final Purchase2 purchase, final VoidCallback callback) {
        PurchaseApi.getInstance().purchaseProduct(product, purchase, new EntityCallback() {
            @Override
            public final void onError(ApiException exception) {
                ApiException ex = (ApiException) exception;
                Logger.errorException((ApiException) ex);
                this.rollbackAndFail((Exception) ex);
            }

            @Override
            public final void onSuccess(ApiResponse object) {
                ApiResponse response = (ApiResponse) object;
                // The response must hold a Purchase, because it is used below without a null
                // check.
                Purchase purchase1 = response.getEntity(Purchase.class);
                UserSubscription userSubscription = response.getEntity(UserSubscription.class);
                if (!purchase1.save(Entity.EMPTY)) {
                    this.rollbackAndFail(new Exception("purchase has not saved to database."));
                } else {
                    if (userSubscription != null) {
                        // The subscription's save result is not checked, so success depends only
                        // on the purchase save.
                        userSubscription.save(Entity.EMPTY);
                    }

                    if (purchase != null) {
                        AppBootstrap.getAppComponent().getSyncService();
                    }

                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            }

            // Resyncs the user's purchases with the server, then reports the original exception
            // whether the resync worked or not. The resync's own error is dropped.
            private void rollbackAndFail(final Exception exception) {
                syncPurchases(user, new VoidCallback() {
                    @Override
                    public final void onSuccess() {
                        if (callback != null) {
                            callback.onError(exception);
                        }
                    }

                    @Override
                    public final void onError(Exception e) {
                        if (callback != null) {
                            callback.onError(exception);
                        }
                    }
                });
            }
        });
    }

    /**
     * Applies the same null checks as purchase and also rejects products that are not
     * subscriptions. After the store flow it registers the subscription, then pulls subscriptions
     * through AppBootstrap.updateSubscriptions. Once registration succeeds the callback gets
     * success even if the pull fails.
     */
    public final void subscribe(final User user, final Product product, final VoidCallback callback) {
        if (user == null) {
            callback.onError((Exception) (new Exception("user is null!")));
        } else if (product == null) {
            callback.onError((Exception) (new Exception("product is null!")));
        } else if (!product.isSubscription()) {
            callback.onError(new Exception("Product is not subscription!"));
        } else {
            PurchaseService2 billingManager = AppBootstrap.getAppComponent().getSyncService();
            billingManager.launchPurchaseFlow(product, new ValueCallback() {
                @Override
                public final void onSuccess(Object object) {
                    Purchase2 purchase = (Purchase2) object;
                    Logger.debug("Subscription has been purchased successfully!");
                    registerSubscription(user, product, purchase, new VoidCallback() {
                        @Override
                        public final void onSuccess() {
                            AppBootstrap.updateSubscriptions(user, new VoidCallback() {
                                @Override
                                public final void onSuccess() {
                                    Logger.debug("Subscriptions has been pulled successfully!");
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                }

                                @Override
                                public final void onError(Exception e) {
                                    Logger.errorException(e);
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                }
                            });
                        }

                        @Override
                        public final void onError(Exception exception) {
                            if (callback != null) {
                                callback.onError(exception);
                            }
                        }
                    });
                }

                @Override
                public final void onError(Exception exception) {
                    Logger.debug("Subscription hasn\'t been purchased becuase of an error occurred in the native store!");
                    Logger.errorException(exception);
                    if (callback != null) {
                        callback.onError(exception);
                    }
                }
            });
        }
    }

    /**
     * Works like registerPurchase but skips the resync on failure: a server error or a failed
     * local save goes straight to the callback. The Purchase2 comes from a fresh store flow, or
     * from PurchaseCompletionCallback for an interrupted one.
     */
    void registerSubscription(User user, Product product, Purchase2 purchase, final VoidCallback callback) {
        PurchaseApi.getInstance().purchaseProduct(product, purchase, new EntityCallback() {
            @Override
            public final void onError(ApiException exception) {
                ApiException error = (ApiException) exception;
                Logger.debug("Subscription purchase hasn\'t been registered in northwind server becuase of an error!");
                Logger.errorException(error);
                if (callback != null) {
                    callback.onError(error);
                }
            }

            @Override
            public final void onSuccess(ApiResponse object) {
                ApiResponse response = (ApiResponse) object;
                // The response must hold a Purchase, because it is dereferenced without a null
                // check.
                Purchase purchase = response.getEntity(Purchase.class);
                UserSubscription subscription = response.getEntity(UserSubscription.class);
                Logger.debug("Subscription purchase has been registered successfully in northwind server!");
                if (!purchase.save(Entity.EMPTY)) {
                    if (callback != null) {
                        callback.onError(new Exception("subscription purchase has not saved to database."));
                    }
                } else {
                    if (subscription != null) {
                        // The subscription's save result is not checked.
                        subscription.save(Entity.EMPTY);
                    }

                    AppBootstrap.getAppComponent().getSyncService();
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            }
        });
    }
}
