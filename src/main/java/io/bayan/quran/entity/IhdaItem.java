/*
 * Gift item entity whose only added behaviour is building its ids from a user's id.
 */
package io.bayan.quran.entity;

import io.bayan.common.entity.Entity;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.base.IhdaItemEntity;
import io.bayan.quran.user.User;

public class IhdaItem extends IhdaItemEntity {

    @Override
    public final long assignId(Entity[] entities) {
        // Takes the last User passed in, else the current user; with neither, it logs an error and
        // returns 0.
        User user = null;

        if (entities != null && entities.length > 0) {
            for (final Entity entity : entities) {
                user = entity instanceof User ? (User) entity : user;
            }
        }

        if (user == null) {
            user = User.getCurrentUser();
        }

        long result = 0;
        if (user == null) {
            Logger.error("Current user is null!");
        } else {
            result = createId(user.getId());
        }

        return result;
    }

}
