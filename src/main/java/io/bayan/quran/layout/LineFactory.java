/*
 * Declares one method that builds a PageBlock from a Content, an int and a double.
 */
package io.bayan.quran.layout;

import io.bayan.quran.book.Content;

public interface LineFactory {
    PageBlock measureContent(Content content, int i, double d);
}
