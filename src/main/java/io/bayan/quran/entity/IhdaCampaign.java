/*
 * Campaign entity that returns a shared empty image when the stored image id is 0, and builds its
 * own ids from a user's id.
 */
package io.bayan.quran.entity;

import io.bayan.common.entity.Entity;
import io.bayan.quran.entity.base.IhdaCampaignEntity;
import io.bayan.quran.user.User;
import io.bayan.common.util.Logger;

public class IhdaCampaign extends IhdaCampaignEntity {

    @Override
    public final IhdaImage getIhdaImage() {
        IhdaImage ihdaImage = super.getIhdaImage();

        // Only an explicit stored id of 0 yields the empty placeholder image. A null id, or an id
        // that does not resolve, still returns null.
        if (ihdaImage == null && Long.valueOf(0L).equals(getLong("ihdaImageId", null))) {
            ihdaImage = IhdaImage.getEmpty();
        }

        return ihdaImage;
    }

    @Override
    public final void setIhdaImage(IhdaImage ihdaImage) {
        super.setIhdaImage(ihdaImage);
    }

    @Override
    public final long assignId(Entity[] entities) {
        // Same id rule as the other gift entities: the last User argument, else the current user,
        // else 0 with an error logged.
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
