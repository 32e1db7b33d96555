package io.bayan.quran.entity;

import io.bayan.common.cache.CacheKeyed;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.annotations.OrderBy;
import io.bayan.common.event.weak.WeakEventRegistry;
import io.bayan.common.storage.sqlite.ContentValues;
import io.bayan.common.util.Logger;
import io.bayan.common.util.MapUtils;
import io.bayan.quran.app.AppFacade;
import io.bayan.quran.device.Device;
import io.bayan.quran.entity.base.UserIhdaEntity;
import io.bayan.quran.user.User;

import java.util.Locale;

@OrderBy(value = "createdDate", direction = OrderBy.Direction.DESCENDING)
public class UserIhda extends UserIhdaEntity implements CacheKeyed {

    /**
     * Enumeration of user Ihda actions.
     */
    public enum UserIhdaAction implements WeakEventRegistry.Target2 {
        /**
         * When Ihda is saved.
         */
        SAVE(0);

        UserIhdaAction(int value) {
        }
    }

    /**
     * Uses the last User among the given entities; with none, falls back to the current user, and
     * with neither, logs an error and returns 0 without assigning an id.
     */
    @Override
    public final long assignId(Entity[] entities) {
        User user = null;
        if (entities != null && entities.length > 0) {
            for (Entity entity : entities) {
                if (entity instanceof User) {
                    user = (User) entity;
                }
            }
        }
        if (user == null) {
            user = User.getCurrentUser();
        }
        if (user == null) {
            Logger.error("Current user is null!");
            return 0;
        }
        return createId(user.getId());
    }

    /**
     * The SAVE event is dispatched only after a successful save, so listeners never see an Ihda
     * that failed to persist.
     */
    @Override
    public final synchronized boolean saveInternal(boolean async, Entity... entities) {
        boolean result = super.saveInternal(async, entities);
        if (result) {
            AppFacade.eventRegistry.dispatch(this, UserIhdaAction.SAVE, new Entity.EntityHolder(this));
        }
        return result;
    }

    /**
     * Gets the ihda image.
     *
     * @return an ihda image.
     */
    @Override
    public final IhdaImage getIhdaImage() {
        IhdaImage ihdaImage = super.getIhdaImage();
        if (ihdaImage == null) {
            // An unset image id is read as null, not 0; a null id is handled like id 0 below.
            Long ihda_img_id = getLong("ihdaImageId", (Long) null);
            // Id 0 maps to the shared empty image rather than a database lookup.
            if (ihda_img_id == null || ihda_img_id == 0) {
                ihdaImage = IhdaImage.getEmpty();
            } else {
                // Fetch the IhdaImage by its id
                ihdaImage = IhdaImage.getIhdaImage(ihda_img_id);
            }
        }
        return ihdaImage;
    }

    @Override
    public final void setIhdaImage(IhdaImage ihdaImage) {
        super.setIhdaImage(ihdaImage);
    }


    /**
     * Check if this Ihda was created on the current device
     *
     * @return true if the current device is the one that was used to create this Ihda.
     */
    public final boolean isCurrentDevice() {
        boolean result = false;
        Device device = getDevice();
        if (device != null) {
            Device current = Device.getCurrent();
            if (current != null) {
                // Two devices match by identifier, not by object identity; a missing stored or
                // current device yields false.
                result = current.getUniqueIdentifier().equals(device.getUniqueIdentifier());
            }
        }
        return result;
    }

    @Override
    public final String getCacheKey() {
        // Locale.ENGLISH keeps the digits ASCII whatever the default locale, e.g. id 42 gives
        // "UserIhda_42".
        return String.format(Locale.ENGLISH, "UserIhda_%d", getId());
    }
}
