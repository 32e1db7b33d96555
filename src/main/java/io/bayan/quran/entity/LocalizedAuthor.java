/*
 * Declares LocalizedAuthor with no members, cached with the maximum size option.
 */
package io.bayan.quran.entity;

import io.bayan.common.entity.annotations.CacheOptions;
import io.bayan.quran.entity.base.LocalizedAuthorEntity;

@CacheOptions(size = Integer.MAX_VALUE)
public class LocalizedAuthor extends LocalizedAuthorEntity {

}
