package io.bayan.common.entity.annotations;

import io.bayan.common.entity.Entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * No Target is declared, so this is meant to be used as an element inside PrefetchRelations.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Relation {

    /**
     * Name of the relation. Can be any string that
     * later be bound to the Entity.
     *
     */
    String name();

    /**
     * Type of child elements.
     *
     */
    Class<? extends Entity> type();

}
