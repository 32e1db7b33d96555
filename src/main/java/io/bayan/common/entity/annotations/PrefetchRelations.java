/*
 * Runtime-kept class annotation listing Relation entries, each pairing a relation name with a
 * child entity type.
 */
package io.bayan.common.entity.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface PrefetchRelations {

    /**
     * @see Relation
     * */
    Relation[] value();

}
