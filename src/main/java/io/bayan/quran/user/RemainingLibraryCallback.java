/*
 * Adapts a VoidCallback into a ValueCallback. When the awaited operation succeeds, it reads the
 * remaining library count from the given AccessLimits at that moment and passes it on; errors are
 * forwarded unchanged. A null handler makes both outcomes silent.
 */
package io.bayan.quran.user;

import io.bayan.common.callback.ValueCallback;
import io.bayan.common.callback.VoidCallback;

public final class RemainingLibraryCallback implements VoidCallback {

    final AccessLimits accessLimits;

    final ValueCallback callback;

    public RemainingLibraryCallback(final AccessLimits instance, final ValueCallback handler) {
        super();
        this.accessLimits = instance;
        this.callback = handler;
    }

    @Override
    public final void onSuccess() {
        if (this.callback != null) {
            // The count is computed here, after success, so it reflects whatever state the
            // finished operation left behind.
            this.callback.onSuccess(this.accessLimits.getRemainingLibrary());
        }
    }

    @Override
    public final void onError(final Exception e) {
        if (this.callback != null) {
            this.callback.onError(e);
        }
    }
}
