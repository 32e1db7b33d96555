/*
 * Message-only exception that stores its runtime class in exceptionClass.
 */
package com.teldatec.exceptions;

public class ValidationException extends QuranException {
	public ValidationException(String message) {
		super(message);
		exceptionClass = this.getClass();
	}
}
