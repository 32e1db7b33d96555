package io.bayan.common.api.callback;

import java.util.Map;

/**
 * A variant of {@link ApiCallback} which receives a map response on success.
 */
public interface MapCallback extends ApiCallback<Map<String, Object>> {}
