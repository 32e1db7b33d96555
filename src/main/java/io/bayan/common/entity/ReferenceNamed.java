/*
 * Anything that exposes a numeric id, such as Entity.
 */
package io.bayan.common.entity;

public interface ReferenceNamed {
    long getId();
}
