/*
 * Empty abstract type with no fields or methods of its own.
 */
package io.bayan.common.service.identity;

public abstract class Identity {
}
