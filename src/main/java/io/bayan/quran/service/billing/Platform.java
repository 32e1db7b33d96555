/*
 * Enum of client platforms, each with a fixed numeric id that getId reports as a long.
 */
package io.bayan.quran.service.billing;

import io.bayan.common.entity.ReferenceNamed;

public enum Platform implements ReferenceNamed{
	APP(1);
	
	private final int mValue;
	
	Platform(int value){
		mValue = value;
	}
	
	@Override
	public final long getId() {
		return mValue;
	}
}
