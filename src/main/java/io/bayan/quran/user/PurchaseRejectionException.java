package io.bayan.quran.user;

/**
 * Thrown if purchase was rejected.
 */
public class PurchaseRejectionException extends Exception {
}
