/*
 * Message-only exception that stores its runtime class, or a subclass's, in exceptionClass.
 */
package com.teldatec.exceptions;

public class NetworkException extends QuranException {

	public NetworkException(String message) {
		super(message);
		this.exceptionClass = this.getClass();
	}
}
