/*
 * Routes each incoming sync change to an applier for one entity, choosing by scope class and by
 * the type name of the change's first item. One shared instance serves as the SyncClient. User
 * scopes get appliers for per-user data such as notes or sessions, and app scopes get appliers for
 * app-wide data such as authors or videos. Every unmatched combination yields null.
 */
package io.bayan.quran.service.sync.handler;

import io.bayan.common.service.sync.AppSyncScope;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.SyncScope;
import io.bayan.common.service.sync.UserSyncScope;
import io.bayan.common.service.sync.apply.SyncClient;
import io.bayan.common.service.sync.apply.ChangeApplier;
import io.bayan.common.util.ListUtils;

/**
 * Create correct sync handlers for given item types.
 */
public final class SyncHandlerFactory implements SyncClient {

	/**
	 * Created eagerly when the class loads, and the private constructor keeps it the only
	 * instance.
	 */
	private static SyncHandlerFactory instance = new SyncHandlerFactory();

	public static SyncHandlerFactory getInstance() {
		return instance;
	}

	private SyncHandlerFactory() {
	}

	/**
	 * Factory for creating sync handlers for given item type.
	 */
	@Override
	public final ChangeApplier createApplier(SyncScope syncScope, SyncItemChange itemChange) {

		// A null change or one without items returns null, and this check also keeps items.get(0)
		// below from failing on an empty list.
		if (itemChange != null && !ListUtils.isEmpty(itemChange.items)) {
			// Change must have items

			if (syncScope instanceof UserSyncScope) {
				// User related!

				UserSyncScope userSyncScope = (UserSyncScope) syncScope;
				// Only "Database" changes are dispatched, and a type of any other value falls
				// through to null. Calling equals on a null type throws.
				if (itemChange.type.equals("Database")) {
					// Handlers work per entity!

					String entityName = itemChange.items.get(0).type;
					// Only the first item's type is read, so every item of one change goes to a
					// single handler. For example, items starting with a "Note" go to NoteSync.
					switch (entityName) {
						case "Note":
							return new NoteSync(userSyncScope, itemChange);
						case "Bookmark":
							return new BookmarkSync(userSyncScope, itemChange);
						case "UserPreference":
							return new UserPreferenceSync(userSyncScope, itemChange);
						case "Ihda":
							return new IhdaSync(userSyncScope, itemChange);
						case "IhdaCampaign":
							return new IhdaCampaignSync(userSyncScope, itemChange);
						case "UserIhda":
							return new UserIhdaSync(userSyncScope, itemChange);
						case "User":
							return new UserSync(userSyncScope, itemChange);
						case "Session":
							return new SessionSync(userSyncScope, itemChange);
						case "Device":
							return new DeviceSync(userSyncScope, itemChange);
						default:
							return null;
					}

				}

			}

			else if (syncScope instanceof AppSyncScope) {
				// App related!

				AppSyncScope appSyncScope = (AppSyncScope) syncScope;
				if (itemChange.type.equals("Database")) {
					// Handlers work per entity!

					String entityName = itemChange.items.get(0).type;
					switch (entityName) {
						case "Author":
							return new AuthorSync(appSyncScope, itemChange);
						case "LocalizedAuthor":
							return new LocalizedAuthorSync(appSyncScope, itemChange);
						case "VerseBook":
							return new VerseBookSync(appSyncScope, itemChange);
						case "Product":
							return new ProductSync(appSyncScope, itemChange);
						case "Video":
							return new VideoSync(appSyncScope, itemChange);
						case "VideoMediaQuality":
							return new VideoMediaQualitySync(appSyncScope, itemChange);
						// Matches the plural item type "AccessLevelLimits", not the singular
						// entity class name.
						case "AccessLevelLimits":
							return new AccessLevelLimitSync(appSyncScope, itemChange);
						default:
							return null;
					}

				}

			}

		}
		// Reached for null or empty changes and for scopes that are neither UserSyncScope nor
		// AppSyncScope.
		return null;
	}

}
