/*
 * Describes a downloadable book of content: its id, name, language, the store product it is sold
 * as, whether it is present locally, and where it is downloaded from.
 */
package io.bayan.quran.book;

import io.bayan.common.Language;
import io.bayan.common.cache.CacheKeyed;
import io.bayan.quran.user.Product;

/**
 * A downloadable book of contents (VerseBook, WordBook).
 */
public interface Book extends CacheKeyed {

    long getId();

    String getName();

    Language getLanguage();

    /**
     * @return the store product this book is sold as.
     */
    Product getProduct();

    /**
     * @return true when the book's file is present in local storage.
     */
    boolean isActive();

    String getDownloadUrl();
}
