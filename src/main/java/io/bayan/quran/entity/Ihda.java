/*
 * Models a gift record tied to a creator and a product pack, with lookups over the store, a save
 * path that fills in a missing state and then announces the write, and ids built from a user's id.
 * save gives a stored row with no state the SENT state before delegating. saveInternal sends a
 * SAVE event on the shared event registry only after the base write succeeds, so listeners see the
 * stored row. findSubscription links a gift back to the current user's subscriptions through each
 * subscription's UserIhda.
 */
package io.bayan.quran.entity;

import io.bayan.common.cache.CacheKeyed;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.entity.annotations.OrderBy;
import io.bayan.common.event.weak.WeakEventRegistry;
import io.bayan.common.util.Logger;
import io.bayan.common.sql.QueryBuilder;
import io.bayan.quran.app.AppFacade;
import io.bayan.quran.entity.base.IhdaEntity;
import io.bayan.quran.user.Product;
import io.bayan.quran.user.User;

import java.util.List;
import java.util.Locale;

/**
 * Queries that use the default ordering get the newest gifts first, by createdDate descending.
 */
@OrderBy(
        value = "createdDate",
        direction = OrderBy.Direction.DESCENDING
)
public class Ihda extends IhdaEntity implements CacheKeyed {

    public static List<Ihda> findByCreator(User creator) {
        // creator must be non-null, because its id is read before the lookup runs.
        return EntityStore.getInstance().findByField(Ihda.class, "creatorId", creator.getId());
    }

    public static List<Ihda> findPendingByCreator(User creator) {
        QueryBuilder query = QueryBuilder.select()
                .from(Ihda.class.getSimpleName())
                .where()
                .greaterThanOrEqual("ihdaStateId", ShareStatus.PURCHASING.mValue)
                .or()
                .lessThanOrEqual("ihdaStateId", ShareStatus.SENDING.mValue)
                .or()
                .equal("creatorId", creator.getId())
                .orderBy()
                .appendOrder("DESC", "modifiedDate");

        // Matching rows come back ordered by modifiedDate, newest first.
        return EntityStore.getInstance().query(Ihda.class, query);
    }

    public final Product getProduct() {
        ProductPack productPack = getProductPack();
        // Returns null instead of throwing when the gift has no product pack.
        return productPack == null ? null : productPack.getProduct();
    }

    @Override
    public final boolean save(Entity... entities) {
        // A null state id marks a gift that has never had a status, so it is stored as SENT before
        // the write. This was the update hook: it applies to stored (bound) rows only.
        Long ihdaStateId = getLong("ihdaStateId", null);
        if (bound && ihdaStateId == null) {
            setState(ShareStatus.SENT);
        }

        return super.save(entities);
    }

    public enum Action implements WeakEventRegistry.Target2 {
        /**
         * The target that saveInternal passes with the event when a write succeeds.
         */
        SAVE(0);

        Action(int value) {
        }
    }

    @Override
    public synchronized final boolean saveInternal(boolean matchId, Entity... entities) {
        boolean result = super.saveInternal(matchId, entities);

        // The event is sent only after a successful write. The method is synchronized on this
        // gift, so two saves of the same object cannot interleave their write and dispatch.
        if (result) {
            AppFacade.eventRegistry.dispatch(this, Action.SAVE, new Entity.EntityHolder(this));
        }

        return result;
    }

    @Override
    public final long assignId(Entity[] entities) {
        User user = null;

        if (entities != null && entities.length > 0) {
            // The last User among the entities wins: for [userA, note, userB] the id is built from
            // userB's id.
            for (final Entity entity : entities) {
                user = entity instanceof User ? (User) entity : user;
            }
        }

        if (user == null) {
            user = User.getCurrentUser();
        }

        long result = 0;
        // With no user passed in and no current user, the id stays 0 and an error is logged.
        if (user == null) {
            Logger.error("Current user is null!");
        } else {
            result = createId(user.getId());
        }

        return result;
    }

    public final UserSubscription findSubscription() {
        User user = User.getCurrentUser();
        if (user != null) {
            Iterable<UserSubscription> subscriptions = user.getSubscriptions();
            // Returns the first subscription whose UserIhda points at a gift equal to this one.
            // Returns null when none match or there is no current user.
            for (UserSubscription subscription : subscriptions) {
                UserIhda userIhda = subscription.getUserIhda();
                if (userIhda != null && this.equals(userIhda.getIhda())) {
                    return subscription;
                }
            }
        } else {
            Logger.error("Current user is null!");
        }

        return null;
    }

    public final boolean hasSubscription() {
        return findSubscription() != null;
    }

    @Override
    public final String getCacheKey() {
        // For id 42 this gives "Ihda_42"; the fixed locale keeps the digits ASCII whatever the
        // device locale.
        return String.format(Locale.ENGLISH, "Ihda_%d", getId());
    }

}
