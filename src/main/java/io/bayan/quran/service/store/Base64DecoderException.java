/*
 * Checked exception that adds only a serial version, no state or constructors.
 */
package io.bayan.quran.service.store;

public class Base64DecoderException extends Exception {
    private static final long serialVersionUID = 1L;
}
