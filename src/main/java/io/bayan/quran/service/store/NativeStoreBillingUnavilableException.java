/*
 * NativeStoreException subtype whose protected constructor always leaves the message null.
 */
package io.bayan.quran.service.store;

public class NativeStoreBillingUnavilableException extends NativeStoreException {
    protected NativeStoreBillingUnavilableException() {
        super(null);
    }
}
