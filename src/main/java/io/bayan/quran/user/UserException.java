/*
 * A checked exception that adds no fields or constructors of its own.
 */
package io.bayan.quran.user;

public final class UserException extends Exception {
}
