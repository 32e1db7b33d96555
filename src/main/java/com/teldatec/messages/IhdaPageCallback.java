/*
 * Supplies the message text for a page.
 */
package com.teldatec.messages;

public interface IhdaPageCallback {
    String getMessage();
}
