/*
 * Checked base exception whose message is the given store error string.
 */
package io.bayan.quran.service.store;

public class NativeStoreException extends Exception {
    public NativeStoreException(String errorString) {
        super(errorString);
    }
}
