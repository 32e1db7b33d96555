/*
 * Exception carrying only a message; exceptionClass stays null here.
 */
package com.teldatec.exceptions;

public final class MissingResourceException2 extends QuranException {
	public MissingResourceException2(String message) {
		super(message);
	}
}
