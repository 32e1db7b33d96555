/*
 * Maps a stored user subscription that links a subscription, a status and a purchase by id, and
 * exposes its end date. Each linked object is resolved from its id column when asked. It is kept
 * in a field only when its static cache flag is on, or when setRelation fills the subscription or
 * purchase, and onEvicted clears all three. Static helpers list every user subscription or only
 * those belonging to one purchase.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.util.Logger;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.quran.entity.Purchase;
import io.bayan.quran.entity.Subscription;
import io.bayan.quran.entity.UserSubscription;
import io.bayan.quran.service.billing.SubscriptionStatus;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class UserSubscriptionEntity extends Entity implements Evictable {

    private static final Map<String, ColumnType> memberTypes;
    protected static boolean cacheSubscription = false;
    /**
     * Static and false by default, so unless a flag is switched on, every getter call resolves its
     * object again.
     */
    protected static boolean cacheStatus = false;
    protected static boolean cachePurchase = false;

    static {
        // Column names and storage types, built once and returned by getColumnTypes to every
        // instance.
        memberTypes = new HashMap<String, ColumnType>();
        memberTypes.put("id", ColumnType.LONG);
        memberTypes.put("subscriptionId", ColumnType.LONG);
        memberTypes.put("subscriptionStatusId", ColumnType.LONG);
        memberTypes.put("purchaseId", ColumnType.LONG);
        memberTypes.put("duration", ColumnType.LONG);
        memberTypes.put("startDate", ColumnType.DATE);
        memberTypes.put("endDate", ColumnType.DATE);
        memberTypes.put("createdDate", ColumnType.DATE);
        memberTypes.put("modifiedDate", ColumnType.DATE);
    }

    private Subscription subscription;
    private SubscriptionStatus status;
    private Purchase purchase;
    /**
     * A held subscription wins even with caching off; otherwise a null subscriptionId gives null,
     * and Subscription.findSubscriptionById resolves the id.
     */
    public final Subscription getSubscription() {
        Subscription value = null;

        if (this.subscription != null) {
            /**
             * retrieve the cached lazy entity
             */
            value = this.subscription;
        } else {
            Long id = this.getLong("subscriptionId", (Long) null);

            if (id != null) {
                if (cacheSubscription) {
                    // cache the object for future use

                    if (this.subscription == null) {
                        this.subscription = Subscription.findSubscriptionById(id);
                    }

                    value = this.subscription;
                } else {
                    // just return the object with out caching it
                    value = Subscription.findSubscriptionById(id);
                }
            }
        }

        return value;
    }
    /**
     * The status comes from SubscriptionStatus.fromId on subscriptionStatusId; setRelation never
     * fills it, so it is held only through this getter with cacheStatus on.
     */
    public final SubscriptionStatus getStatus() {
        SubscriptionStatus value = null;

        if (this.status != null) {
            /**
             * retrieve the cached lazy entity
             */
            value = this.status;
        } else {
            Long id = this.getLong("subscriptionStatusId", (Long) null);

            if (id != null) {
                if (cacheStatus) {
                    // cache the object for future use

                    if (this.status == null) {
                        this.status = SubscriptionStatus.fromId(id);
                    }

                    value = this.status;
                } else {
                    // just return the object with out caching it
                    value = SubscriptionStatus.fromId(id);
                }
            }
        }

        return value;
    }
    /**
     * Resolves purchaseId through Purchase.getPurchaseById unless a purchase is already held.
     */
    public final Purchase getPurchase() {
        Purchase value = null;

        if (this.purchase != null) {
            /**
             * retrieve the cached lazy entity
             */
            value = this.purchase;
        } else {
            Long id = this.getLong("purchaseId", (Long) null);

            if (id != null) {
                if (cachePurchase) {
                    // cache the object for future use

                    if (this.purchase == null) {
                        this.purchase = Purchase.getPurchaseById(id);
                    }

                    value = this.purchase;
                } else {
                    // just return the object with out caching it
                    value = Purchase.getPurchaseById(id);
                }
            }
        }

        return value;
    }
    /**
     * The null default passed here means a record with no stored end date yields null.
     */
    public final Date getEndDate() {
        return this.getDateOrDefault("endDate", (Date) null);
    }
    @Override
    protected final Map<String, ColumnType> getColumnTypes() {
        return memberTypes;
    }

    @Override
    protected final void setRelation(String memberName, Entity item) {
        // Only subscriptionId and purchaseId are accepted; a preloaded status or any other name is
        // logged and dropped.
        switch(memberName) {
            case "subscriptionId":
                this.subscription = (Subscription)item;
                break;
            case "purchaseId":
                this.purchase = (Purchase)item;
                break;
            default:
                Logger.warn("No cached member for the given member name!");
        }
    }

    @Override
    public final void onEvicted() {
        // Clears all three held relations so the next getter resolves them from the stored ids.
        this.subscription = null;
        this.status = null;
        this.purchase = null;
    }
    /**
     * Returns every stored user subscription.
     */
    public static List<UserSubscription> listAll() {
        return EntityStore.getInstance().findAll(UserSubscription.class);
    }
    /**
     * Finds user subscriptions whose purchaseId equals the purchase's id; a null purchase throws
     * on getId before the query.
     */
    public static List<UserSubscription> listByPurchase(Purchase purchase) {
        Long id = purchase.getId();
        return EntityStore.getInstance().findByField(UserSubscription.class, "purchaseId", id);
    }

        /**
         * Protected, so only subclasses create instances.
         */
        protected UserSubscriptionEntity() {
        }
    
}
