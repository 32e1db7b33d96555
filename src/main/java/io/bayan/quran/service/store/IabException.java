/*
 * Checked exception adding no members; callers tell it apart by type alone.
 */
package io.bayan.quran.service.store;

public class IabException extends Exception {
}
