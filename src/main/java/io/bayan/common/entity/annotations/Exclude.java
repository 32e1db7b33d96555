package io.bayan.common.entity.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime so the listed ids can be read by reflection from the annotated entity type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Exclude {

    /**
     * Ids of Items to be excluded when fetching such entity type!
     *
     */
    long[] ids();

}
