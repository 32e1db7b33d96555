package io.bayan.quran.entity;

import io.bayan.common.entity.annotations.CacheOptions;
import io.bayan.quran.entity.base.AuthorEntity;

/**
 * Model class for {@link AuthorEntity}
 */
@CacheOptions (size = Integer.MAX_VALUE)
public class Author extends AuthorEntity {
}
