/*
 * Checked exception with no fields and no constructor beyond the default one.
 */
package io.bayan.common.service.social;

public class AccountAuthenticator$UserCancelledException extends Exception { }
