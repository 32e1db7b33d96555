package io.bayan.quran.view.request;

import io.bayan.common.layout.view.NativeWebView;
import io.bayan.common.layout.view.WebView;
import io.bayan.common.util.MapUtils;
import io.bayan.common.callback.VoidCallback;
import io.bayan.quran.network.ApiBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Supports params for every request.
 */
public final class ParamRequestView extends WebView {
    public ParamRequestView(NativeWebView requestView) {
        super(requestView);
    }

    @Override
    public final void loadUrl(String url, Map<String, String> params, VoidCallback callback) {
        // A null or empty map is swapped for a fresh one so the default params can always be
        // added; a non-empty caller map is changed in place.
        if (MapUtils.isEmpty(params)) {
            params = new HashMap<>();
        }
        // Defaults are put last, so on a duplicate key they replace the value the caller passed.
        params.putAll(ApiBase.getInstance().getDefaultParams());
        super.loadUrl(url, params, callback);
    }
}
