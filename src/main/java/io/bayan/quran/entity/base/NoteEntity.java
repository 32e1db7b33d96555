/*
 * Maps note rows, each tied by id to a session, a verse and a device, and holding text. The static
 * finders query EntityStore directly each time, for all notes, one note by id, or all notes with a
 * given sessionId. Each related object is resolved lazily from its id column. Setters write the id
 * column and keep the object only when its Cached flag is true. setRelation attaches kept objects
 * and onEvicted drops them.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.util.Logger;
import io.bayan.quran.device.Device;
import io.bayan.quran.entity.Note;
import io.bayan.quran.entity.Session;
import io.bayan.quran.entity.Verse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class NoteEntity extends Entity implements Evictable  {
    private static final Map<String, ColumnType> fieldTypes;
    static {
        fieldTypes = new HashMap<>();
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("sessionId", ColumnType.LONG);
        fieldTypes.put("verseId", ColumnType.LONG);
        fieldTypes.put("deviceId", ColumnType.LONG);
        fieldTypes.put("text", ColumnType.STRING);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    public static List<Note> getAll(){
        return EntityStore.getInstance().findAll(Note.class);
    }
    
    public static Note findById(long id) {
        return EntityStore.getInstance().findById(Note.class, id);
    }
    
    public static List<Note> findBySession(Session session) {
        // Matches on the sessionId column, with an empty array as the last argument; session must
        // be non-null because its id is read.
        return EntityStore.getInstance().findByField(Note.class, "sessionId", session.getId(), new Entity[0]);
    }


    /**
     * Prefers the attached session. Otherwise a null sessionId gives null, and
     * Session.findSessionById runs on each call unless sessionCached keeps its result.
     */
    public final Session getSession() {
        Session result = null;
        if(session != null){
            result = session;
        } else {
            Long data = getLong("sessionId", (Long) null);
            if(data != null) {
                if(sessionCached) {
                    if(session == null)
                        session = Session.findSessionById(data);
                    result = session;
               } else {
                    result = Session.findSessionById(data);
               }
            }
        }
        return result;
    }

    /**
     * The id column is written first, so the row points at the new session even when the object is
     * not kept; a null argument fails at getId before anything changes.
     */
    public final void setSession(Session session) {
        setLong("sessionId", session.getId());
        if(sessionCached) {
            this.session = session;
        }
    }

    public final Verse getVerse() {
        Verse result = null;
        if(verse != null){
            result = verse;
        } else {
            Long data = getLong("verseId", (Long) null);
            if(data != null) {
                if(verseCached) {
                    if(verse == null)
                        verse = Verse.findById(data);
                    result = verse;
               } else {
                    result = Verse.findById(data);
               }
            }
        }
        return result;
    }

    /**
     * Follows the same pattern as setSession, using the verseId column and verseCached.
     */
    public final void setVerse(Verse verse) {
        setLong("verseId", verse.getId());
        if(verseCached) {
            this.verse = verse;
        }
    }

    /**
     * Resolves through Device.getDevice, in the same order as getSession.
     */
    public final Device getDevice() {
        Device result = null;
        if(device != null){
            result = device;
        } else {
            Long data = getLong("deviceId", (Long) null);
            if(data != null) {
                if(deviceCached) {
                    if(device == null)
                        device = Device.getDevice(data);
                    result = device;
               } else {
                    result = Device.getDevice(data);
               }
            }
        }
        return result;
    }

    public final void setDevice(Device device) {
        setLong("deviceId", device.getId());
        if(deviceCached) {
            this.device = device;
        }
    }

    public final String getText() {
        return getString("text", null);
    }

    /**
     * Stores the text exactly as given, passing it straight to setString.
     */
    public final void setText(String text) {
        setString("text", text);
    }

    @Override protected final Map<String, ColumnType> getColumnTypes() {
        return fieldTypes;
    }
    /**
     * Objects attached by setRelation or kept by the getters and setters; onEvicted clears them.
     */
    private Verse verse;
    private Session session;
    private Device device;

    @SuppressWarnings("ConstantConditions")
    @Override protected final void setRelation(String memberName, Entity member) {
        // Each id column maps to its own field; an unknown name is only logged.
        switch(memberName) {

            case "sessionId":
                session = (Session) member;
                break;
            case "verseId":
                verse = (Verse) member;
                break;
            case "deviceId":
                device = (Device) member;
                break;

            default:
                Logger.warn("No cached member for the given member name!");
                break;

        }
    }
    /**
     * All are false here, so by default the getters resolve on each call and the setters keep no
     * object.
     */
    protected static boolean sessionCached = false;
    protected static boolean verseCached = false;
    protected static boolean deviceCached = false;
    /**
     * Drops the cached related entities.
     */
    @Override public final void onEvicted() {
        session = null;
        verse = null;
        device = null;
    }
    

}
