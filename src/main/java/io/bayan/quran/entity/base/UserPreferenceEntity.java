/*
 * Maps a stored key and value preference tied to a session and a device, and resolves each of
 * those from its stored id when asked. Session and device are held in fields only when their
 * static cache flags are on, or when setRelation fills them; onEvicted clears both. setSession and
 * setDevice also clear the held object when caching is off, so right after a setter the getter
 * never returns an object for an id that was just replaced.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.util.Logger;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.quran.device.Device;
import io.bayan.quran.entity.Session;
import io.bayan.quran.user.UserPreference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class UserPreferenceEntity extends Entity implements Evictable {

    /**
     * Column names and types returned by getColumnTypes; key and value hold the preference pair
     * itself.
     */
    private static final Map<String, ColumnType> memberTypes;
    protected static boolean cacheSession = false;
    protected static boolean cacheDevice = false;

    static {
        memberTypes = new HashMap<String, ColumnType>();
        memberTypes.put("id", ColumnType.LONG);
        memberTypes.put("sessionId", ColumnType.LONG);
        memberTypes.put("deviceId", ColumnType.LONG);
        memberTypes.put("key", ColumnType.STRING);
        memberTypes.put("value", ColumnType.STRING);
        memberTypes.put("createdDate", ColumnType.DATE);
        memberTypes.put("modifiedDate", ColumnType.DATE);
    }

    private Session session;

    private Device device;

    /**
     * Returns every stored preference across all sessions.
     */
    public static List<UserPreference> listAll() {
        return EntityStore.getInstance().findAll(UserPreference.class);
    }

    /**
     * Finds preferences whose sessionId equals the session's id; a null session throws on getId
     * before the query.
     */
    public static List<UserPreference> listBySession(Session session) {
        Long id = session.getId();
        return EntityStore.getInstance().findByField(UserPreference.class, "sessionId", id);
    }

    /**
     * A held session is returned first even with cacheSession off; otherwise a missing sessionId
     * yields null, and Session.findSessionById is called, with its result kept only when caching
     * is on.
     */
    public final Session getSession() {
        Session value = null;

        if (this.session != null) {
            /**
             * retrieve the cached lazy entity
             */
            value = this.session;
        } else {
            Long id = this.getLong("sessionId", (Long) null);

            if (id != null) {
                if (cacheSession) {
                    // cache the object for future use

                    if (this.session == null) {
                        this.session = Session.findSessionById(id);
                    }

                    value = this.session;
                } else {
                    // just return the object with out caching it
                    value = Session.findSessionById(id);
                }
            }
        }

        return value;
    }

    /**
     * The id column is written before the field, so a null session throws with nothing changed.
     * Clearing the field when caching is off stops getSession from returning an object held
     * earlier, for instance one set by setRelation, for a different id.
     */
    public final void setSession(Session value) {
        setLong("sessionId", value.getId());

        if (cacheSession) {
            // cache the object for future use
            this.session = value;
        } else {
            this.session = null;
        }
    }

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
     * Follows the same rule as setSession: the field either holds the new device or is cleared, so
     * getDevice resolves by the new deviceId.
     */
    public final void setDevice(Device value) {
        setLong("deviceId", value.getId());

        if (cacheDevice) {
            // cache the object for future use
            this.device = value;
        } else {
            this.device = null;
        }
    }

    public final String getKey() {
        return this.getString("key", null);
    }

    public final void setKey(String value) {
        setString("key", value);
    }

    public final String getValue() {
        return this.getString("value", null);
    }

    public final void setValue(String value) {
        setString("value", value);
    }

    @Override
    protected final Map<String, ColumnType> getColumnTypes() {
        return memberTypes;
    }

    @Override
    protected final void setRelation(String memberName, Entity item) {
        // Accepts only sessionId and deviceId; any other name is logged and ignored.
        switch (memberName) {
            case "sessionId":
                this.session = (Session) item;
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
        this.session = null;
        this.device = null;
    }
}
