/*
 * Base checked exception; exceptionClass holds a wrapped throwable's class, or whatever subclasses
 * assign.
 */
package com.teldatec.exceptions;

public class QuranException extends Exception {

	public Class exceptionClass;

	public QuranException(String message) {
		super(message);
	}

	public QuranException(Throwable e) {
		super(e);
		this.exceptionClass = e.getClass();
	}

}
