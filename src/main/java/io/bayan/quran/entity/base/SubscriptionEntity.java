/*
 * Base class for a named subscription row with keys for a subscription type and a duration, plus a
 * static finder by id through EntityStore. Only the duration is resolved here, through
 * SubscriptionDuration.fromId, lazily and with an optional per-instance cache controlled by
 * cacheSubscriptionDuration. setRelation has no cases and logs a warning on every call. onEvicted
 * clears the duration field and the other two related fields.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.util.Logger;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.quran.entity.Subscription;
import io.bayan.quran.entity.SubscriptionDuration;
import io.bayan.quran.entity.UserSubscription;
import io.bayan.quran.service.billing.Platform;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SubscriptionEntity extends Entity implements Evictable {

	private static final Map<String, ColumnType> fieldTypes = new HashMap<>();
	protected static boolean cacheUserSubscriptions = false;
	protected static boolean cacheSubscriptionState = false;
	protected static boolean cacheSubscriptionDuration = false;
	static {
		fieldTypes.put("id", ColumnType.LONG);
		fieldTypes.put("subscriptionTypeId", ColumnType.LONG);
		fieldTypes.put("name", ColumnType.STRING);
		fieldTypes.put("subscriptionDurationId", ColumnType.LONG);
		fieldTypes.put("createdDate", ColumnType.DATE);
		fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

	/**
	 * Each call goes to EntityStore; this class keeps no static cache of subscriptions.
	 */
	public static Subscription findSubscriptionById(long subscriptionId) {
		return EntityStore.getInstance().findById(Subscription.class, subscriptionId);
	}

	private List<UserSubscription> userSubscriptions;
	private Platform subscriptionState;
	private SubscriptionDuration subscriptionDuration;

	protected SubscriptionEntity() {
	}

	public final SubscriptionDuration getSubscriptionDuration() {
		if (subscriptionDuration != null) {
			return subscriptionDuration;
		}
		// A missing subscriptionDurationId gives null instead of calling fromId.
		Long subscriptionDurationId = getLong("subscriptionDurationId", (Long)null);
		if (subscriptionDurationId == null) {
			return null;
		}
		// When caching is off the field stays null, so every call repeats the fromId lookup.
		if (cacheSubscriptionDuration) {
			if (subscriptionDuration == null) {
				subscriptionDuration = SubscriptionDuration.fromId(subscriptionDurationId);
			}
			return subscriptionDuration;
		}
		return SubscriptionDuration.fromId(subscriptionDurationId);
	}

	@Override protected final Map<String, ColumnType> getColumnTypes() { return fieldTypes; }

	@Override
	final protected void setRelation(String memberName, io.bayan.common.entity.Entity entity) {
		switch (memberName) {
		default:
			Logger.warn("No cached member for the given member name!");
			break;
		}
	}

	@Override
	public final void onEvicted() {
		this.userSubscriptions = null;
		this.subscriptionState = null;
		this.subscriptionDuration = null;
	}
}
