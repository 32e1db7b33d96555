package io.bayan.common.api;

import io.bayan.common.Language;
import io.bayan.common.api.callback.EntityCallback;
import io.bayan.common.api.callback.MapCallback;
import io.bayan.common.device.DeviceInfo;
import io.bayan.common.util.Logger;
import io.bayan.common.util.MapUtils;
import io.bayan.common.util.StringUtils;
import io.bayan.common.util.Validator;
import io.bayan.common.registry.ServiceRegistry;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Base API client implementation.
 */

public abstract class BaseApiClient {

    /**
     * Error codes treated as the server being unreachable; the array is public and its contents
     * can be changed by any caller.
     */
    public static final String[] unavailableErrorCodes = {"ERROR_SERVER_UNAVAILABLE"};

    /**
     * @return the authorization header text, it starts with the word 'Token' and ends with the access token.
     */
    public final String buildAuthorization() {
        return "Token " + getAccessToken();
    }

    /**
     * Returns the user agent for this application, built from the device info and the language.
     *
     * @return the user agent
     */
    public final String buildUserAgent() {
        DeviceInfo deviceInfo = ServiceRegistry.services.getDeviceInfo();
        // Nine placeholders match the nine arguments after the format; keep them in step when
        // adding fields.
        return String.format("%s/%s (%s; %s; %s %s; %s; %s; %s; %s;)",
                "Bayan Quran Pro", deviceInfo.getBuildNumber(),
                deviceInfo.getAppName(), deviceInfo.getModel(),
                deviceInfo.getPlatform().mDisplayName, deviceInfo.getAppVersion(), deviceInfo.getDeviceId(),
                getLanguage().mISOCode2, deviceInfo.getType().name()
                        .toLowerCase(Locale.ENGLISH), deviceInfo.getOsVersion());
    }

    /**
     * Sends the given data to the given path
     *
     * @param path     the path to send the data to
     * @param data     the data to send
     * @param method   GET, PUT, POST, DELETE
     * @param callback the callback
     */
    protected final void send(String path, Map<String, Object> data,
                              HttpMethod method, EntityCallback callback) {
        // A null data map never reaches the network; the callback alone gets the validation error,
        // and only when one was given.
        ApiException error = Validator.requireNonNull(data);
        if (error != null) {
            if (callback != null) {
                callback.onError(error);
            }
            return;
        }
        // Headers are rebuilt for each request, so a token or user id that changes between calls
        // is picked up.
        Map<String, String> headers = buildHeaders();
        String url = getBaseUrl() + path;
        Logger.debug(String.format("[API] %s %s", method.name(), url));
        ServiceRegistry.services.getApiRequester().request(
                url, data, method, headers, new MapCallback()
                {
                    // Every path through this callback tolerates a null caller callback, so
                    // fire-and-forget sends are allowed.
                    @Override
                    public void onSuccess(Map<String, Object> response) {
                        Map<String, Object> responseItem;
                        try {
                            // Server-side errors wrapped in a successful transport response turn
                            // into onError here, not onSuccess.
                            responseItem = unwrapResponse(response);
                        } catch (ApiException e) {
                            if (callback != null) {
                                callback.onError(e);
                            }
                            return;
                        }
                        ApiResponse apiResponse = new ApiResponse(responseItem);
                        if (callback != null) {
                            callback.onSuccess(apiResponse);
                        }
                    }

                    @Override
                    public void onError(ApiException error) {
                        Logger.errorException(error);
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });
    }

    /**
     * Expects the envelope {"error": {...}} or {"response": {...}}; an "error" key wins even when
     * "response" is also present.
     */
    protected static Map<String, Object> unwrapResponse(Map<String, Object> response)
        throws ApiException {
        if (MapUtils.isEmpty(response)) {
            throw ApiException.createServerError("Unexpected empty response!", "ERROR_SERVER_GENERIC");
        }

        // Presence of the key is enough: an "error" key holding null still fails, as a generic
        // server error.
        if (response.containsKey("error")) {
            Object errorValue = response.get("error");
            if (!(errorValue instanceof Map)) {
                throw ApiException.createServerError(String.format("Unexpected error response: %s", errorValue),
                    "ERROR_SERVER_GENERIC");
            }
            throw ApiException.fromResponse((Map<String, Object>) errorValue);
        }

        // Anything but a map under "response", including a missing key or a list, is rejected with
        // a generic code.
        Object dataObject = response.get("response");
        if (!(dataObject instanceof Map)) {
            throw ApiException.createServerError(String.format("Unexpected non-error response: %s", dataObject),
                    "ERROR_SERVER_GENERIC");
        }
        return (Map<String, Object>) response.get("response");
    }

    /**
     * Builds the default headers that would be used in all HTTP requests by this client.
     *
     * @return a map of header names to header values.
     */
    public final Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>();
        String userId = getUserId();
        // The user id and authorization headers are left out, not sent empty, when there is no
        // value.
        if (!StringUtils.isNullOrEmpty(userId)) {
            headers.put("X-User-Id", userId);
        }
        if (!StringUtils.isNullOrEmpty(getAccessToken())) {
            headers.put("Authorization", buildAuthorization());
        }
        // Client id and user agent are always put, even when the returned value is null.
        headers.put("X-Client-Id", getClientId());
        headers.put("User-Agent", buildUserAgent());
        return headers;
    }

    /**
     * @return Base URL for the API requests.
     */
    protected abstract String getBaseUrl();

    public abstract String getAccessToken();

    public abstract String getUserId();

    protected abstract String getClientId();

    protected abstract Language getLanguage();

}
