/*
 * Checked exception type for the library, with an optional detail message.
 */
package io.bayan.common;

public final class BayanException extends Exception {
	public BayanException() {}

	public BayanException(String detailMessage) {  super(detailMessage); }

}
