package io.bayan.common.entity.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime on entity types; value names the field to order by and direction defaults to
 * ascending.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface OrderBy {

    /**
     * Order direction, ascending or descending
     * 
     */
    enum Direction {
        ASCENDING,
        DESCENDING
    }

    /**
     * Name of the field to use for ordering!
     *
     */
    String value();

    /**
     *  Order direction
     * 
     */
    Direction direction() default Direction.ASCENDING;

}
