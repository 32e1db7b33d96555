// Stand-in for com.amplitude.api.Amplitude (Amplitude Android SDK, not served): the entry point to the
// one client.
package com.amplitude.api;

public final class Amplitude {
    private static final AmplitudeClient instance = new AmplitudeClient();

    private Amplitude() {}

    public static AmplitudeClient getInstance() {
        return instance;
    }
}
