/*
 * Platform-supplied text checks: equality, emptiness, number, email and phone tests, and a
 * substring search with an ignoreCase flag.
 */
package io.bayan.common.text;

public interface StringMatcher {
    boolean equalsText(String text1, String text2);

    boolean isEmpty(String text);

    boolean isNumber(String text);

    boolean isEmail(String text);

    boolean isPhone(String text);

    boolean contains(String text, String search, boolean ignoreCase);
}
