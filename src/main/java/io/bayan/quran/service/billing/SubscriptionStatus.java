/*
 * Enum of subscription states with fixed numeric ids, plus fromId to map an id back to a state.
 */
package io.bayan.quran.service.billing;

import io.bayan.common.entity.ReferenceNamed;

public enum SubscriptionStatus implements ReferenceNamed {
	PENDING(1),
	ACTIVE(2),
	EXPIRED(3),
	CANCELED(4);

	public final int mValue;

    SubscriptionStatus(int value){
		mValue = value;
	}

	@Override
	public final long getId() {
		return mValue;
	}

	public final boolean isActive() {
		return this == ACTIVE;
	}
	
	/**
	 * Ids 2, 3 and 4 map to their own states; every other id, including 1 and 0, falls back to
	 * PENDING.
	 */
	public static SubscriptionStatus fromId(long id){
		SubscriptionStatus status;
		
		switch((int)id){
		case 2:
			status = SubscriptionStatus.ACTIVE;
			break;
		case 3:
			status = SubscriptionStatus.EXPIRED;
			break;
		case 4:
			status = SubscriptionStatus.CANCELED;
			break;
		default:
			status = PENDING;
		}
		return status;
	}
}
