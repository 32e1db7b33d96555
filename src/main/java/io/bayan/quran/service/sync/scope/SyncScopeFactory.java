/*
 * Maps an entity, or an owner-type name, to a new sync-key object for that type through one shared
 * factory instance. Matching ignores case and accepts singular and plural forms, so "Note",
 * "notes" and "NOTES" all give a NoteSyncScope. Catalogue types such as products, videos and
 * authors share the owner-less default scope, and any other name gives null.
 */
package io.bayan.quran.service.sync.scope;

import io.bayan.common.entity.Entity;
import io.bayan.common.service.sync.keys.AbstractSyncKeys;
import io.bayan.common.service.sync.keys.SyncKeyFactory;
import io.bayan.common.service.sync.keys.SyncKeys;

import java.util.Locale;

public final class SyncScopeFactory implements SyncKeyFactory {

    /**
     * Built eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static SyncScopeFactory instance = new SyncScopeFactory();

    public static SyncScopeFactory getInstance() {
        return instance;
    }

    private SyncScopeFactory() {
    }

    @Override
    public final SyncKeys forEntity(Entity entity) {
        // Resolves through the runtime class's simple name, so a Bookmark entity reaches the
        // "bookmark" case; a null entity throws here.
        return forOwnerType(entity.getClass().getSimpleName());
    }

    @Override
    public final SyncKeys forOwnerType(String entityType) {
        AbstractSyncKeys syncScope;
        // Locale.ROOT keeps lower-casing independent of the device locale. Each call builds a new
        // scope object, so lookups share no state.
        switch (entityType.toLowerCase(Locale.ROOT)) {
            case "note":
            case "notes":
                syncScope = new NoteSyncScope();
                break;
            case "bookmark":
            case "bookmarks":
                syncScope = new BookmarkSyncScope();
                break;
            case "userpreference":
            case "userpreferences":
                syncScope = new UserPreferenceSyncScope();
                break;
            case "ihda":
            case "ihdas":
                syncScope = new IhdaSyncScope();
                break;
            case "ihdacampaign":
            case "ihdacampaigns":
                syncScope = new IhdaCampaignSyncScope();
                break;
            case "userihda":
            case "userihdas":
                syncScope = new UserIhdaSyncScope();
                break;
            case "user":
            case "users":
                // Both user names map to UserSyncScope2.
                syncScope = new UserSyncScope2();
                break;
            case "session":
            case "sessions":
                syncScope = new SessionSyncScope();
                break;
            case "device":
            case "devices":
                syncScope = new DeviceSyncScope();
                break;
            case "product":
            case "products":
            case "author":
            case "authors":
            case "localizedauthor":
            case "localizedauthors":
            case "video":
            case "videos":
            case "accesslevellimit":
            case "accesslevellimits":
            case "versebook":
            case "versebooks":
            case "videomediaquality":
            case "videomediaqualities":
                syncScope = new DefaultSyncScope();
                break;
            // Unrecognised names give null, which callers must check before use.
            default:
                syncScope = null;
        }
        return syncScope;
    }
}
