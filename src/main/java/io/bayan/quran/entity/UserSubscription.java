package io.bayan.quran.entity;

import io.bayan.common.entity.Entity;
import io.bayan.common.event.Event;
import io.bayan.common.event.weak.WeakEventRegistry;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.quran.app.AppFacade;
import io.bayan.quran.entity.base.UserSubscriptionEntity;
import io.bayan.quran.user.User;

import java.util.List;

public class UserSubscription extends UserSubscriptionEntity {

  /**
   * Enumeration of subscription actions.
   */
  public enum SubscriptionAction implements WeakEventRegistry.Target2 {
    /**
     * when the active subscription changes.
     */
    CHANGE,
    /**
     * when the a subscription is saved to db.
     */
    SAVE
  }

  /**
   * SAVE is dispatched only when the underlying save reports success.
   */
  @Override
  public final synchronized boolean saveInternal(boolean async, Entity... entities) {
    boolean result = super.saveInternal(async, entities);
    if (result) {
      AppFacade.eventRegistry.dispatch(this, SubscriptionAction.SAVE, new Entity.EntityHolder(this));
    }
    return result;
  }

  /**
   * Check if this subscription was purchased natively.
   *
   * @return true if the purchase origin is native, false otherwise.
   */
  public final boolean isNativePurchase() {
    boolean result = false;
    Purchase purchase = getPurchase();
    if (purchase == null) {
      Logger.error("Subscription.purchase is null!");
      return false;
    }
    result = purchase.getPurchaseOrigin().isNative();
    return result;
  }

  /**
   * Persists every given subscription and reports whether all succeeded; an empty or null list
   * persists nothing and returns true.
   */
  public static boolean notifyChangedSubscriptions(final List<UserSubscription> subs) {
    boolean notify = true;
    if (!ListUtils.isEmpty(subs)) {
      User user = User.getCurrentUser();
      // The active subscription is captured before persisting so it can be compared with the one
      // afterwards.
      UserSubscription sub = user.getActiveSubscription();
      long subscriptionId = (sub != null) ? sub.getId() : 0;
      notify = true;
      for (UserSubscription s : subs) {
        // Using &= keeps persisting the remaining subscriptions after one fails, while still
        // reporting the failure.
        notify &= s.save(Entity.EMPTY);
      }

      UserSubscription newSub = user.getActiveSubscription();
      // CHANGE fires when the active subscription appears, disappears or changes id; the event
      // carries the subscription active before the change.
      if ((sub != null && (newSub == null || newSub.getId() != subscriptionId)) || (sub == null && newSub != null)) {
        AppFacade.eventRegistry.dispatch(UserSubscription.class, SubscriptionAction.CHANGE,
            new SubscriptionChangeEvent(sub));
      }
    }
    return notify;
  }

  /**
   * When the a subscription is changed.
   */
  public static final class SubscriptionChangeEvent extends Event {
    private UserSubscription subscription;

    /**
     * Constructs a new subscription change event.
     *
     * @param newSubscription the subscription carried by the event
     */
    public SubscriptionChangeEvent(final UserSubscription newSubscription) {
      subscription = newSubscription;
    }
  }

  /**
   * Returns the UserIhda this subscription was purchased from.
   *
   * @return the UserIhda if exists, null otherwise.
   */
  public final UserIhda getUserIhda() {
    UserIhda ihda = null;
    Purchase purchase = this.getPurchase();
    if (purchase == null) {
      Logger.error("Subscription.purchase is null!");
    } else {
      // Only Ihda-origin purchases store a UserIhda id in the origin id; other origins return
      // null.
      if (purchase.getPurchaseOrigin().isIhda()) {
        ihda = UserIhda.findById(purchase.getPurchaseOriginId());
      }
    }
    return ihda;
  }
}
