package io.bayan.common.api;

import com.google.common.base.CaseFormat;

import io.bayan.common.entity.Entity;
import io.bayan.common.util.MapUtils;
import io.bayan.common.storage.sqlite.ContentValues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A container object that has a parsed response from the API
 * It will remember if there is any error.
 */

public final class ApiResponse {

    private ApiException lastError;
    private Map<String, Object> data;
    private Map<String, Object> entityCache;

    public ApiResponse(Map<String, Object> data) {
        this.data = data;
    }

    /**
     * @param clazz    the class of the entity; its simple name in lower camel case is the response key.
     * @param entities extra entity objects used to build the entity.
     * @param <T>      the type of your Entity object
     * @return the entity
     */
    @SuppressWarnings("unchecked")
    public <T extends Entity> T getEntity(Class<T> clazz, Entity... entities) {
        // Each accessor resets lastError first, so it reflects only the most recent call.
        lastError = null;
        if (MapUtils.isEmpty(data)) {
            lastError = ApiException.createServerError("Invalid server response, response is null or empty",
                    "ERROR_SERVER_GENERIC");
            return null;
        } else {
            // The response key is the class's simple name in lower camel case, e.g. UserProfile is
            // read from "userProfile".
            String key = CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_CAMEL, clazz.getSimpleName());

            if (!data.containsKey(key)) {
                lastError = ApiException.createServerError("Server response doesn't contain key [" + key + "]",
                        "ERROR_SERVER_GENERIC");
                return null;
            }
            T entity = null;
            // A cached key returns the earlier result, so the extra entities passed to a later
            // call are ignored.
            if (isCached(key)) {
                entity = (T) entityCache.get(key);
            } else {
                Object responseObject = data.get(key);
                entity = parseEntity(clazz, responseObject, entities);
                // The parsed entity is cached here, so a second call returns the same object.
                if (entity != null) {
                    cacheEntity(entity, key);
                }
            }
            return entity;
        }
    }

    /**
     * @param key      the name of the list in the response
     * @param entities extra entity objects used to build the entities.
     * @param <T>      the type of your Entity object
     * @return a list of objects from the response
     */
    @SuppressWarnings("unchecked")
    public <T extends Entity> List<T> getEntityList(Class<T> clazz, String key, Entity... entities) {
        lastError = null;
        List<T> response;
        if (MapUtils.isEmpty(data)) {
            lastError = ApiException.createServerError("Invalid server response, response is null or empty",
                    "ERROR_SERVER_GENERIC");
            response = null;
        } else if (!data.containsKey(key)) {
            lastError = ApiException.createServerError("Server response doesn't contain key [" + key + "]",
                "ERROR_SERVER_GENERIC");
            response = null;
        } else if (isCached(key)) {
            response = (List<T>) entityCache.get(key);
        } else {
            Object responseObject = data.get(key);
            // A key present but not a list sets lastError and caches nothing, so later calls fail
            // the same way.
            if (!(responseObject instanceof List)) {
                lastError = ApiException.createServerError(String.format("The expected entity list ('%s') not found!",
                        key), "ERROR_SERVER_GENERIC");
                response = null;
            } else {
                response = new ArrayList<T>();
                // Invalid entries are skipped; lastError then holds only the last entry's failure
                // while the partial list is still returned.
                for (Object entry : (List<Object>) responseObject) {
                    T entityValue = parseEntity(clazz, entry, entities);
                    if (entityValue != null) {
                        response.add(entityValue);
                    }
                }
                cacheEntity(response, key);
            }
        }
        return response;
    }

    /**
     * @return the raw, non-parsed data that is stored in the response.
     */
    public Map<String, Object> getData() {
        lastError = null;
        // Read-only view over the same map; throws NullPointerException when data is null.
        return Collections.unmodifiableMap(data);
    }

    /**
     * Takes the given container and creates an entity object from it,
     * If it fails for any case, it will set {@link #lastError} to a non-null value
     *
     * @param clazz    the class of your object that extends Entity
     * @param holder   the object that we want to make an entity object from it (a map)
     * @param entities all extra entity objects
     * @param <T>      the type of your entity object
     * @return a parsed entity
     * @see Entity#create(Class, ContentValues, Entity...)
     */
    private <T extends Entity> T parseEntity(Class<T> clazz, Object holder, Entity... entities) {
        T entity = null;
        // An entity needs a map with an "id" key before Entity.load is tried.
        if (!(holder instanceof Map)) {
            lastError = ApiException.createServerError(String.format("The expected entity isn't valid: %s", holder),
                "ERROR_SERVER_GENERIC");
        } else if (!((Map<String, Object>) holder).containsKey("id")) {
            lastError = ApiException.createServerError("The field 'id' wasn't found in the entity response!",
                "ERROR_SERVER_GENERIC");
        } else if ((entity = Entity.load(clazz, new ContentValues((Map<String, Object>) holder),
                entities)) == null) {
            lastError = ApiException.createServerError(String.format("Can't create entity object from the response: %s", holder),
                "ERROR_CLIENT_GENERIC");
        }
        return entity;
    }

    /**
     * Remembers the given object for no need of parsing for the second time
     *
     * @param entity the object to cache
     * @param key    a key to remember it by
     */
    private void cacheEntity(Object entity, String key) {
        if (entityCache == null) {
            entityCache = new HashMap<>();
        }
        entityCache.put(key, entity);
    }

    /**
     * @param key the key to remember the cache by
     * @return True if the given key was cached. otherwise false.
     */
    private boolean isCached(String key) {
        // A missing or empty cache counts as not cached.
        return MapUtils.isEmpty(entityCache) ? false : entityCache.containsKey(key);
    }

}
