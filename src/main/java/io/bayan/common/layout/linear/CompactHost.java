/*
 * Marker interface: a LayoutHost with no members of its own.
 */
package io.bayan.common.layout.linear;

public interface CompactHost extends LayoutHost {
}
