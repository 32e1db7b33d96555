package io.bayan.common.api.callback;

import io.bayan.common.api.ApiResponse;

/**
 * A variant of {@link ApiCallback} interface which deals with
 * {@link ApiResponse} type objects for success callbacks
 */
public interface EntityCallback extends ApiCallback<ApiResponse> {}
