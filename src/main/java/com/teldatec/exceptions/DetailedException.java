/*
 * Adds a details text to the message and records its own runtime class in exceptionClass.
 */
package com.teldatec.exceptions;

public class DetailedException extends QuranException {
	public String details;

	public DetailedException(String cause, String details) {
		super(cause);
		this.details = details;
		this.exceptionClass = this.getClass();
	}
}
