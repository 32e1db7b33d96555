/*
 * A purchase record that announces each successful save and tells whether it belongs to the
 * signed-in user. A save goes through the base entity and, only on success, dispatches a SAVE
 * event carrying this purchase on the app's event registry.
 */
package io.bayan.quran.entity;

import io.bayan.common.entity.Entity;
import io.bayan.common.entity.annotations.CacheOptions;
import io.bayan.common.event.weak.WeakEventRegistry;
import io.bayan.quran.app.AppFacade;
import io.bayan.quran.entity.base.PurchaseEntity;
import io.bayan.quran.user.User;

import java.util.Objects;

@CacheOptions(size = Integer.MAX_VALUE)
public class Purchase extends PurchaseEntity
{
    public final Long getProductId()
    {
        // Reads productId and returns 0 when it is unset.
        return getLong("productId", 0L);
    }

    @Override
    public final synchronized boolean saveInternal(boolean useTrans, Entity... notUsedButKeptForSupersClass)
    {
        // The event fires only after the base save reports success; a failed save returns false
        // with no dispatch.
        boolean ok = super.saveInternal(useTrans, notUsedButKeptForSupersClass);
        if(ok) {
            AppFacade.eventRegistry.dispatch(this, PurchaseAction.SAVE, new Entity.EntityHolder(this));
        }
        return ok;
    }

    public final int getOwnershipState()
    {
        User currentUser = User.getCurrentUser();
        // The purchase belongs to the current user when its origin id equals that user's referrer
        // id; with no user the result is OTHER_USER.
        return currentUser != null && Objects.equals(getPurchaseOriginId(), currentUser.getReferrerUserId()) ? OwnershipState.CURRENT_USER : OwnershipState.OTHER_USER;
    }

    /**
     * Plain int constants rather than an enum; getOwnershipState returns one of them.
     */
    public static final class OwnershipState
    {
        public static final int OTHER_USER = 1;
        public static final int CURRENT_USER = 2;

        private static final int[] VALUES = { OTHER_USER, CURRENT_USER };
    }

    public static enum PurchaseAction implements WeakEventRegistry.Target2
    {
        SAVE(0);

        private PurchaseAction(int value)
        {
        }
    }
}
