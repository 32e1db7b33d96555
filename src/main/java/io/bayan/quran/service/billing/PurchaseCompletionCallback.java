/*
 * Finishes store purchases that were left incomplete, routing each Purchase2 by product kind.
 * Subscriptions are registered with the server, packs resume the matching pending Ihda send, and
 * word or verse books the user lacks are registered as purchases. Each handler returns whether it
 * accepted the purchase, and a purchase nobody accepted that meets the consume check is consumed
 * through the sync service. Afterwards each pending Ihda created by the user is checked against
 * its native store purchase through IhdaPurchaser with an IhdaRevertCallback.
 */
package io.bayan.quran.service.billing;

import io.bayan.common.callback.ListCallback;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.entity.Entity;
import io.bayan.quran.entity.Ihda;
import io.bayan.quran.entity.Purchase;
import io.bayan.quran.entity.ShareStatus;
import io.bayan.quran.entity.UserSubscription;
import io.bayan.quran.ihda.IhdaPurchaser;
import io.bayan.quran.ihda.IhdaRevertCallback;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.user.Product;
import io.bayan.quran.user.User;

import java.util.Iterator;
import java.util.List;

public final class PurchaseCompletionCallback implements ListCallback {
    final PurchaseService service;
    final User user;

    public PurchaseCompletionCallback(PurchaseService service, User user) {
        this.service = service;
        this.user = user;
    }

    @Override
    public final void onSuccess(Object object) {
        List<Purchase2> purchases = (List<Purchase2>) object;
        for (Purchase2 purchase : purchases) {
            boolean handled = false;
            // The subscription test comes first, so a product that is also a pack or app takes the
            // subscription path. getProduct must be non-null for every purchase.
            if (purchase.getProduct().isSubscription()) {
                handled = this.trySubscription(this.service, this.user, purchase);
            } else if (purchase.getProduct().isPackOrApp()) {
                handled = this.tryPackOrApp(this.service, this.user, purchase);
            } else {
                handled = this.tryOthers(this.service, this.user, purchase);
            }

            // Only purchases that no handler accepted reach this check. The consume call gets a
            // null callback, so its outcome is not observed.
            if (!handled && purchase.getPurchaseTime() == this.user.getId()) {
                PurchaseService2 billingManager = AppBootstrap.getAppComponent().getSyncService();
                billingManager.consumePurchase(purchase, null);
            }
        }

        IhdaPurchaser ihdaPurchaser = IhdaPurchaser.getInstance();
        // This runs after the loop, so any Ihda state saved by tryPackOrApp is already stored when
        // pending ones are queried.
        List<Ihda> ihdas = Ihda.findPendingByCreator(this.user);
        if (!ListUtils.isEmpty(ihdas)) {
            for (Ihda ihda : ihdas) {
                IhdaRevertCallback callback = new IhdaRevertCallback(ihdaPurchaser, ihda);
                ihdaPurchaser.findNativePurchase(ihda, callback);
            }
        }

    }

    @Override
    public final void onError(Exception exception) {
        Logger.errorException(exception);
    }

    /**
     * Returns true on every path. If the user owns the product and some purchase of it has an
     * active subscription, it stops there. Otherwise it registers the subscription with the
     * server, and InterruptedSubscriptionCallback logs the result.
     */
    boolean trySubscription(PurchaseService purchaseService, User user, Purchase2 purchase) {
        Product product = purchase.getProduct();
        boolean hasUser = false;
        if (user.hasProduct(product)) {
            boolean hasActive = false;

            // The nested loops stop at the first active status. A product with no purchases or no
            // subscriptions counts as not active.
            for (Purchase purchase1 : product.getPurchases()) {
                for (UserSubscription userSubscription : (List<UserSubscription>) purchase1.getSubscriptions()) {
                    if (userSubscription.getStatus().isActive()) {
                        hasActive = true;
                        break;
                    }
                }

                if (hasActive) {
                    break;
                }
            }

            if (hasActive) {
                hasUser = true;
                AppBootstrap.getAppComponent().getSyncService();
                return hasUser;
            }
        }

        purchaseService.registerSubscription(user, product, purchase, new InterruptedSubscriptionCallback(purchaseService, product));
        hasUser = true;
        return hasUser;
    }

    /**
     * Only PRODUCT_PACK can return true: it resumes the first pending Ihda by this user whose
     * product id equals this product's. Every other item type logs or just returns false, which
     * leaves the purchase open to the caller's consume step.
     */
    boolean tryPackOrApp(PurchaseService purchaseService, User user, Purchase2 purchase) {
        Product product = purchase.getProduct();
        boolean hasUser = false;
        switch (product.getItemType()) {
            case PRODUCT_PACK:
                List<Ihda> ihdas = Ihda.findPendingByCreator(user);
                if (ListUtils.isEmpty(ihdas)) {
                    Logger.debug("There are no uncompleted ihdas");
                    return hasUser;
                } else {
                    Iterator iterator = ihdas.iterator();
                    Ihda ihda;

                    // Advances until a product id matches. Running out of pending Ihdas without a
                    // match returns false.
                    do {
                        if (!iterator.hasNext()) {
                            return hasUser;
                        }

                        ihda = (Ihda) iterator.next();
                    } while (product.getId() != ihda.getProduct().getId());

                    // An Ihda still in PURCHASING is moved to SENDING and saved before the send
                    // restarts. Any other state is sent as it is.
                    if (ihda.getState() == ShareStatus.PURCHASING) {
                        ihda.setState(ShareStatus.SENDING);
                        ihda.save(Entity.EMPTY);
                    }

                    IhdaPurchaser ihdaPurchaser = IhdaPurchaser.getInstance();
                    ihdaPurchaser.sendIhda(user, ihda, purchase, new InterruptedIhdaCallback(purchaseService, product));
                    hasUser = true;
                    return hasUser;
                }
            case WORD_BOOK:
            case VERSE_BOOK:
            case RECIATION:
            case APP:
            case SUBSCRIPTION:
            case VIDEO:
                Logger.debug("Complete purchasing nonconsumable product %d not supported yet!", product.getId());
                return hasUser;
            default:
                return hasUser;
        }
    }

    /**
     * Returns true when the user already owns the product, or when a WORD_BOOK or VERSE_BOOK
     * purchase is handed to the server. The other listed types log that completion is not
     * supported, and like unlisted types they return false.
     */
    boolean tryOthers(PurchaseService purchaseService, User user, Purchase2 purchase) {
        Product product = purchase.getProduct();
        boolean hasUser = false;
        if (user.hasProduct(product)) {
            AppBootstrap.getAppComponent().getSyncService();
            hasUser = true;
        } else {
            switch (product.getItemType()) {
                case PRODUCT_PACK:
                case RECIATION:
                case APP:
                case SUBSCRIPTION:
                case VIDEO:
                    Logger.debug("Complete purchasing consumable product %d not supported yet!", product.getId());
                    return hasUser;
                case WORD_BOOK:
                case VERSE_BOOK:
                    // The outcome goes to InterruptedBookCallback, which only logs it.
                    purchaseService.registerPurchase(user, product, purchase, new InterruptedBookCallback(purchaseService, product));
                    hasUser = true;
                    return hasUser;
                default:
                    return hasUser;
            }
        }

        return hasUser;
    }
}
