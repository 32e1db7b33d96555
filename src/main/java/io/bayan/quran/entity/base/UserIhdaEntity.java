/*
 * Maps a stored user ihda record that links an ihda, an ihda image, a user, a device and a
 * decision by their stored ids, and gives typed access to its contact columns. Each linked object
 * is resolved from its id column when asked, through that type's own lookup. A static per-relation
 * flag decides whether the result is kept in a field, and setRelation can fill the ihda, image,
 * user and device fields directly. onEvicted clears all five fields so the next getter resolves
 * them again, and the static list helpers query user ihdas by ihda or by user through EntityStore.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.util.Logger;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.quran.device.Device;
import io.bayan.quran.entity.Ihda;
import io.bayan.quran.entity.IhdaImage;
import io.bayan.quran.entity.InvitationResponse;
import io.bayan.quran.entity.UserIhda;
import io.bayan.quran.user.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class UserIhdaEntity extends Entity implements Evictable {

    private static final Map<String, ColumnType> memberTypes;
    /**
     * Static and false by default, and shared by every instance: with a flag off, each getter call
     * resolves the object again unless setRelation already filled its field.
     */
    protected static boolean cacheIhda = false;
    protected static boolean cacheIhdaImage = false;
    protected static boolean cacheUser = false;
    protected static boolean cacheDevice = false;
    protected static boolean cacheDecision = false;

    static {
        // Column names and storage types for this record, built once and returned by
        // getColumnTypes to every instance; the decision is stored under userDecisionId.
        memberTypes = new HashMap<String, ColumnType>();
        memberTypes.put("id", ColumnType.LONG);
        memberTypes.put("ihdaId", ColumnType.LONG);
        memberTypes.put("ihdaImageId", ColumnType.LONG);
        memberTypes.put("userId", ColumnType.LONG);
        memberTypes.put("deviceId", ColumnType.LONG);
        memberTypes.put("userDecisionId", ColumnType.LONG);
        memberTypes.put("facebookId", ColumnType.STRING);
        memberTypes.put("emailAddress", ColumnType.STRING);
        memberTypes.put("phoneNumber", ColumnType.STRING);
        memberTypes.put("createdDate", ColumnType.DATE);
        memberTypes.put("modifiedDate", ColumnType.DATE);
    }

    private Ihda ihda;
    private Device device;
    private IhdaImage ihdaImage;
    private User user;
    private InvitationResponse decision;

    /**
     * Used by both list helpers: finds UserIhda rows whose given column equals id, and passes any
     * related entities straight through to findByField.
     */
    private static List<UserIhda> queryUserIhdas(String field, Long id, Entity... relatedEntities) {
        return EntityStore.getInstance().findByField(UserIhda.class, field, id, relatedEntities);
    }

    public static UserIhda findById(long id) {
        return EntityStore.getInstance().findById(UserIhda.class, id);
    }

    /**
     * Lists rows whose ihdaId matches the given ihda; a null ihda throws on getId before any
     * query.
     */
    public static List<UserIhda> listByIhda(Ihda ihda) {
        return queryUserIhdas("ihdaId", ihda.getId());
    }

    /**
     * Lists rows whose userId matches the user; UserEntity.getUserIhdas calls this for its own
     * user.
     */
    public static List<UserIhda> listByUser(User user) {
        return queryUserIhdas("userId", user.getId());
    }

    /**
     * A held Ihda is returned first, even with caching off; a missing ihdaId gives null; otherwise
     * Ihda.getIhda resolves it, and the result is kept only while cacheIhda is on.
     */
    public final Ihda getIhda() {
        Ihda value = null;

        if (this.ihda != null) {
            /**
             * retrieve the cached lazy entity
             */
            value = this.ihda;
        } else {
            Long id = this.getLong("ihdaId", (Long) null);

            if (id != null) {
                if (cacheIhda) {
                    // cache the object for future use

                    if (this.ihda == null) {
                        this.ihda = Ihda.getIhda(id);
                    }

                    value = this.ihda;
                } else {
                    // just return the object with out caching it
                    value = Ihda.getIhda(id);
                }
            }
        }

        return value;
    }

    /**
     * The id column is written first, so a null value throws before anything changes; with caching
     * off the field is left as it was.
     */
    public final void setIhda(Ihda value) {
        setLong("ihdaId", value.getId());

        if (cacheIhda) {
            // cache the object for future use
            this.ihda = value;
        }
    }

    /**
     * Uses the same lookup order as getIhda, keyed by ihdaImageId and cacheIhdaImage; unlike the
     * other accessors it is not final, so a subclass may override it.
     */
    public IhdaImage getIhdaImage() {
        IhdaImage value = null;

        if (this.ihdaImage != null) {
            /**
             * retrieve the cached lazy entity
             */
            value = this.ihdaImage;
        } else {
            Long id = this.getLong("ihdaImageId", (Long) null);

            if (id != null) {
                if (cacheIhdaImage) {
                    // cache the object for future use

                    if (this.ihdaImage == null) {
                        this.ihdaImage = IhdaImage.getIhdaImage(id);
                    }

                    value = this.ihdaImage;
                } else {
                    // just return the object with out caching it
                    value = IhdaImage.getIhdaImage(id);
                }
            }
        }

        return value;
    }

    public void setIhdaImage(IhdaImage value) {
        setLong("ihdaImageId", value.getId());

        if (cacheIhdaImage) {
            // cache the object for future use
            this.ihdaImage = value;
        }
    }

    /**
     * Resolves the user through User.findById on userId; a user filled in by setRelation is
     * returned without a lookup.
     */
    public final User getUser() {
        User value = null;

        if (this.user != null) {
            /**
             * retrieve the cached lazy entity
             */
            value = this.user;
        } else {
            Long id = this.getLong("userId", (Long) null);

            if (id != null) {
                if (cacheUser) {
                    // cache the object for future use

                    if (this.user == null) {
                        this.user = User.findById(id);
                    }

                    value = this.user;
                } else {
                    // just return the object with out caching it
                    value = User.findById(id);
                }
            }
        }

        return value;
    }

    /**
     * Resolves the device through Device.getDevice on deviceId, checking the held field first in
     * the same way.
     */
    public final Device getDevice() {
        Device value = null;

        if (this.device != null) {
            /**
             * retrieve the cached lazy entity
             */
            value = this.device;
        } else {
            Long id = this.getLong("deviceId", (Long) null);

            if (id != null) {
                if (cacheDevice) {
                    // cache the object for future use

                    if (this.device == null) {
                        this.device = Device.getDevice(id);
                    }

                    value = this.device;
                } else {
                    // just return the object with out caching it
                    value = Device.getDevice(id);
                }
            }
        }

        return value;
    }

    /**
     * The decision comes from InvitationResponse.fromId on userDecisionId; setRelation never fills
     * this field, so it is held only through setDecision or this getter while cacheDecision is on.
     */
    public final InvitationResponse getDecision() {
        InvitationResponse value = null;

        if (this.decision != null) {
            /**
             * retrieve the cached lazy entity
             */
            value = this.decision;
        } else {
            Long id = this.getLong("userDecisionId", (Long) null);

            if (id != null) {
                if (cacheDecision) {
                    // cache the object for future use

                    if (this.decision == null) {
                        this.decision = InvitationResponse.fromId(id);
                    }

                    value = this.decision;
                } else {
                    // just return the object with out caching it
                    value = InvitationResponse.fromId(id);
                }
            }
        }

        return value;
    }

    /**
     * Stores the response's id in userDecisionId; a null response throws on getId before the
     * column changes.
     */
    public final void setDecision(InvitationResponse value) {
        setLong("userDecisionId", value.getId());

        if (cacheDecision) {
            // cache the object for future use
            this.decision = value;
        }
    }

    public final String getFacebookId() {
        return this.getString("facebookId", null);
    }

    public final void setFacebookId(String value) {
        setString("facebookId", value);
    }

    public final String getEmailAddress() {
        return this.getString("emailAddress", null);
    }

    public final void setEmailAddress(String value) {
        setString("emailAddress", value);
    }

    public final String getPhoneNumber() {
        return this.getString("phoneNumber", null);
    }

    public final void setPhoneNumber(String value) {
        setString("phoneNumber", value);
    }

    @Override
    protected final Map<String, ColumnType> getColumnTypes() {
        return memberTypes;
    }

    @Override
    protected final void setRelation(String memberName, Entity item) {
        // The keys are the id column names; userDecisionId is not among them, so a preloaded
        // decision is only logged as a warning and dropped.
        switch (memberName) {
            case "ihdaId":
                this.ihda = (Ihda) item;
                break;
            case "ihdaImageId":
                this.ihdaImage = (IhdaImage) item;
                break;
            case "userId":
                this.user = (User) item;
                break;
            case "deviceId":
                this.device = (Device) item;
                break;
            default:
                Logger.warn("No cached member for the given member name!");
                break;
        }
    }

    @Override
    public final void onEvicted() {
        // Nulls every held relation, the decision included, so later getters resolve them from the
        // stored ids again.
        this.ihda = null;
        this.ihdaImage = null;
        this.user = null;
        this.device = null;
        this.decision = null;
    }
}
