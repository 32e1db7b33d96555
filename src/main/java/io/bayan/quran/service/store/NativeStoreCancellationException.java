/*
 * NativeStoreException subtype that carries the given error string as its message.
 */
package io.bayan.quran.service.store;

public class NativeStoreCancellationException extends NativeStoreException {
    public NativeStoreCancellationException(String errorString) {
        super(errorString);
    }
}
