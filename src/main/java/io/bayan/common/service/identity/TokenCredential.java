/*
 * Concrete Credential adding nothing; it only passes the id and verified flag up.
 */
package io.bayan.common.service.identity;

public final class TokenCredential extends Credential {
    public TokenCredential(String id, boolean verified) {
        super(id, verified);
    }
}
