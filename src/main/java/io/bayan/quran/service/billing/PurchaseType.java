/*
 * Enum of purchase kinds keyed by fixed numeric ids. fromId maps a stored or received id back to a
 * constant, and isIhda and isNative group the kinds.
 */
package io.bayan.quran.service.billing;

import io.bayan.common.entity.ReferenceNamed;

public enum PurchaseType implements ReferenceNamed {
	UNKNOWN(0),
	IAP(1),
	FREE(2),
	LEGACY_IAP(3),
	PAID_IHDA(4),
	CAMPAIGN_IHDA(5),
	FREE_IHDA(6),
	SENDING_FREE_IHDA(7),
	INVITATION(8),
	SUBSCRIPTION(9);
	
	private final int mValue;
	
	PurchaseType(int value){
		mValue = value;
	}
	
	@Override
	public final long getId() {
		return mValue;
	}

	/**
	 * True for exactly the four ihda kinds, ids 4 through 7.
	 */
	public final boolean isIhda() {
		return this == PAID_IHDA
			|| this == CAMPAIGN_IHDA
			|| this == FREE_IHDA
			|| this == SENDING_FREE_IHDA;
	}

	/**
	 * Only IAP counts as native; LEGACY_IAP does not.
	 */
	public final boolean isNative() {
		return this == IAP;
	}
	
	/**
	 * Any id outside 1..9, including 0, maps to UNKNOWN. The id is cast to int before the switch,
	 * so a long whose low 32 bits match a case, such as 4294967297, yields IAP.
	 */
	public static PurchaseType fromId(long id){
		PurchaseType purchaseType;
		
		switch((int)id){
		case 1:
			purchaseType = PurchaseType.IAP;
			break;
		case 2:
			purchaseType = PurchaseType.FREE;
			break;
		case 3:
			purchaseType = PurchaseType.LEGACY_IAP;
			break;
		case 4:
			purchaseType = PurchaseType.PAID_IHDA;
			break;
		case 5:
			purchaseType = PurchaseType.CAMPAIGN_IHDA;
			break;
		case 6:
			purchaseType = PurchaseType.FREE_IHDA;
			break;
		case 7:
			purchaseType = PurchaseType.SENDING_FREE_IHDA;
			break;
		case 8:
			purchaseType = PurchaseType.INVITATION;
			break;
		case 9:
			purchaseType = PurchaseType.SUBSCRIPTION;
			break;
		default:
			purchaseType = PurchaseType.UNKNOWN;
		}
		return purchaseType;
	}
}
