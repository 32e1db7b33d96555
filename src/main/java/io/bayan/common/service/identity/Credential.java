/*
 * Base for credentials: it stores the user id and verified flag given at construction, plus a
 * token that stays null until setToken is called.
 */
package io.bayan.common.service.identity;

public abstract class Credential {
    protected String token;
    protected String userId;
    protected boolean verified;

    public Credential(String userId, boolean verified) {
        this.userId = userId;
        this.verified = verified;
    }

    public final String getId() {
        return this.userId;
    }

    public final String getToken() {
        return this.token;
    }

    public final void setToken(String token) {
        this.token = token;
    }
}
