/*
 * A checked exception that adds no fields, message or constructors.
 */
package io.bayan.common.errors;

public final class FailureException extends Exception {
}
