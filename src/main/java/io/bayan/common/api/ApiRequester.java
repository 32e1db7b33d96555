package io.bayan.common.api;

import io.bayan.common.api.callback.CallbackAdapter;
import io.bayan.common.api.callback.MapCallback;

import java.util.Map;

/**
 * Performs the API requests.
 */
public interface ApiRequester {

    /**
     * Sends the given request body to the given URL
     *
     * @param url The URL to send the request to
     * @param body The body of the request
     * @param callback The callback for network and response.
     */
    void requestRaw(String url, String body, CallbackAdapter<String> callback);

    /**
     * Sends an HTTP request to the given URL, with the given HTTP method,
     * headers and parameters.
     *
     * @param url The URL to send the request to
     * @param params The request parameters
     * @param method The HTTP method of the request
     * @param headers The headers of the request
     * @param callback The callback for network and response.
     */
    void request(String url, Map<String, Object> params, HttpMethod method,
                 Map<String, String> headers, MapCallback callback);
}
