/*
 * A TooltipView over a RemoteLoader that adds the API's headers to the params of every request
 * before the inherited show runs.
 */
package io.bayan.quran.view.request;

import io.bayan.common.layout.linear.RemoteLoader;
import io.bayan.common.layout.linear.TooltipView;
import io.bayan.common.util.MapUtils;
import io.bayan.common.callback.VoidCallback;
import io.bayan.quran.network.ApiBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Supports params for every request.
 */
public final class ParamRequestView extends TooltipView {
    public ParamRequestView(RemoteLoader requestView) {
        super(requestView);
    }

    @Override
    public final void show(String url, Map<String, String> params, VoidCallback callback) {
        // When MapUtils.isEmpty holds, a new HashMap is used. Otherwise the caller's own map
        // receives the headers, and header values replace any params with the same keys.
        if (MapUtils.isEmpty(params)) {
            params = new HashMap<>();
        }
        params.putAll(ApiBase.getInstance().buildHeaders());
        super.show(url, params, callback);
    }
}
