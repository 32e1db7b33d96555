// Stand-in for com.google.android.gms.common.api.Api (Google Play services base, not served): the
// handle of an API a GoogleApiClient is built with, here only its name; O is the API's options type.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
