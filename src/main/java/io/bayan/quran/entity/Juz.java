/*
 * Juz entity with a last-part check and a number-based cache key, such as "Juz-7" for number 7.
 */
package io.bayan.quran.entity;

import io.bayan.common.cache.CacheKeyed;
import io.bayan.common.entity.annotations.CacheOptions;
import io.bayan.quran.entity.base.JuzEntity;

import java.util.Locale;

@CacheOptions(size = Integer.MAX_VALUE)
public class Juz extends JuzEntity implements CacheKeyed {

    public final boolean isLastJuz() {
        // True for number 30 only.
        return getNumber() == 30;
    }

    @Override
    public final String getCacheKey() {
        return String.format(Locale.US, "Juz-%d", getNumber());
    }

}
