package io.bayan.common.entity.annotations;

import io.bayan.common.cache.CacheImportance;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime and placed on entity types so the cache settings can be read by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface CacheOptions {

    /**
     * Set to false to disable caching for a particular entity
     * type.
     *
     */
    boolean enabled() default true;

    CacheImportance importance() default CacheImportance.NORMAL;

    int size() default 10;

}
