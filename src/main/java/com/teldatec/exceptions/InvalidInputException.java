/*
 * Exception carrying only a message; exceptionClass stays null here.
 */
package com.teldatec.exceptions;

public final class InvalidInputException extends QuranException {
	public InvalidInputException(String message) {
		super(message);
	}
}
