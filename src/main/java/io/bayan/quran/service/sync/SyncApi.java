/*
 * Client for the sync endpoints, reached through the inherited send. Each method wraps the
 * caller's typed callback in an EntityCallback that logs errors, validates and parses the response
 * data map into sync entities, and forwards the result. App scopes come from /syncScopes and user
 * scopes from /user/syncScopes. Changes are fetched per scope type with the scope's version as a
 * query parameter, and user changes are pushed back, with the server replying with the updated
 * user scope. Any outer callback may be null, in which case the result is dropped.
 */
package io.bayan.quran.service.sync;

import io.bayan.common.api.ApiException;
import io.bayan.common.api.ApiResponse;
import io.bayan.common.api.HttpMethod;
import io.bayan.common.api.callback.EntityCallback;
import io.bayan.common.entity.Entity;
import io.bayan.common.service.sync.AppSyncScope;
import io.bayan.common.service.sync.SyncBatch;
import io.bayan.common.service.sync.UserSyncScope;
import io.bayan.common.storage.sqlite.ContentValues;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.MapUtils;
import io.bayan.common.callback.ListCallback;
import io.bayan.common.callback.ValueCallback;
import io.bayan.quran.network.ApiBase;
import io.bayan.quran.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncApi extends ApiBase {
	private static SyncApi instance = new SyncApi();
	
	public static SyncApi getInstance() {
		return instance;
	}
	
	/**
	 * Protected rather than private so that subclasses such as UserSyncContext can be created per
	 * user while the shared instance stays available.
	 */
	protected SyncApi() {}
	
	public final void getAppSyncScopes(final ListCallback<AppSyncScope> callback) {
		String uri = "/syncScopes";
		Map<String, Object> params = new HashMap<String, Object>();
		send(uri, params, HttpMethod.GET, new EntityCallback() {
			@Override
			public void onError(ApiException ex) {
				ApiException apiEx = ex;
				// Every error is logged before it is passed on to the caller.
				Logger.errorException(apiEx);
				if(callback != null)
					callback.onError(apiEx);
			}

			@Override
			public void onSuccess(ApiResponse response) {
				ApiResponse apiResponse = response;

				Map<String, Object> dataMap = apiResponse.getData();
				// A data map without a syncScopes key is reported as a client error, not as an
				// empty list.
				if(!dataMap.containsKey("syncScopes")) {
					if(callback != null)
						callback.onError(ApiException.clientError("Invalid resposne, response must contain object for key 'syncScopes'"));
				}
				else{
					// The value is expected to be an ArrayList whose elements are maps of column
					// values.
					List<Object> rawScopes = (ArrayList<Object>) dataMap.get("syncScopes");
//					validate data
					if(ListUtils.isEmpty(rawScopes)){
						// A null or empty list is treated as an invalid response, so onSuccess is
						// never given an empty scope list.
						if (callback != null)
							callback.onError(ApiException.clientError("Invalid resposne for method '/user/syncScopes', response can't be null or empty"));
					}
					else{
						List<AppSyncScope> scopes = new ArrayList<AppSyncScope>();
						// Each raw element is cast to Map, wrapped in ContentValues and loaded as
						// an AppSyncScope.
						for(Object rawScope : rawScopes)
							scopes.add(Entity.load(AppSyncScope.class, new ContentValues((Map)rawScope)));
						if(callback != null)
							callback.onSuccess(scopes);
					}
				}
			}
		});
	}

	/**
	 * Follows the same flow as getAppSyncScopes, except that the given user is passed to
	 * Entity.load for each scope.
	 */
	public final void getUserSyncScopes(final User user, final ListCallback<UserSyncScope> callback) {
		String uri = "/user/syncScopes";
		Map<String, Object> params = new HashMap<String, Object>();
		send(uri, params, HttpMethod.GET, new EntityCallback() {
			@Override
			public void onError(ApiException ex) {
				ApiException apiEx = ex;
				Logger.errorException(apiEx);
				if(callback != null)
					callback.onError(apiEx);
			}

			@Override
			public void onSuccess(ApiResponse response) {
				ApiResponse apiResponse = response;

				Map<String, Object> dataMap = apiResponse.getData();
				if(!dataMap.containsKey("syncScopes")) {
					if(callback != null)
						callback.onError(ApiException.clientError("Invalid resposne, response must contain object for key 'syncScopes'"));
				}
				else{
					List<Object> rawScopes = (ArrayList<Object>) dataMap.get("syncScopes");
//					validate data
					if(ListUtils.isEmpty(rawScopes)){
						if (callback != null)
							callback.onError(ApiException.clientError("Invalid resposne for method '/user/syncScopes', response can't be null or empty"));
					}
					else{
						List<UserSyncScope> scopes = new ArrayList<UserSyncScope>();
						for(Object rawScope : rawScopes)
							scopes.add(Entity.load(UserSyncScope.class, new ContentValues((Map)rawScope), user));
						if(callback != null)
							callback.onSuccess(scopes);
					}
				}
			}
		});
	}

	/**
	 * Sends a GET for the scope's type with its version as a query parameter, and wraps the
	 * syncScopeChanges map in a single SyncBatch. Unlike the scope listings, no key or emptiness
	 * check is made on the response.
	 */
	public final void getAppSyncChanges(AppSyncScope scope, final ValueCallback<SyncBatch> callback) {
		String type = scope.getType();
		String uri = String.format("/syncScopes/%s/changes", type);
		Map<String, Object> queryParams = MapUtils.buildMap(false, "version", scope.getVersion());
		send(uri, queryParams, HttpMethod.GET, new EntityCallback() {
			@Override
			public void onError(ApiException ex) {
				ApiException apiEx = ex;
				Logger.errorException(apiEx);
				if(callback != null)
					callback.onError(apiEx);
			}

			@Override
			public void onSuccess(ApiResponse response) {
				ApiResponse apiResponse = response;

				Map<String, Object> dataMap = apiResponse.getData();
				// For example, a scope of type notes at version 12 requests
				// /syncScopes/notes/changes with version=12, and the batch is built from the map
				// under syncScopeChanges.
				Map<String, Object> scopeChangesMap = (Map<String, Object>) dataMap.get("syncScopeChanges");
				SyncBatch change = new SyncBatch(new ContentValues(scopeChangesMap));
				if(callback != null)
					callback.onSuccess(change);
			}
		});
	}
	
	/**
	 * User counterpart of getAppSyncChanges using the /user/syncScopes path; no user object is
	 * involved in building the batch.
	 */
	public final void getUserSyncChanges(UserSyncScope scope, final ValueCallback<SyncBatch> callback) {
		String type = scope.getType();
		String uri = String.format("/user/syncScopes/%s/changes", type);
		Map<String, Object> queryParams = MapUtils.buildMap(false, "version", scope.getVersion());
		send(uri, queryParams, HttpMethod.GET, new EntityCallback() {
			@Override
			public void onError(ApiException ex) {
				ApiException apiEx = ex;
				Logger.errorException(apiEx);
				if(callback != null)
					callback.onError(apiEx);
			}

			@Override
			public void onSuccess(ApiResponse response) {
				ApiResponse apiResponse = response;

				Map<String, Object> dataMap = apiResponse.getData();
				Map<String, Object> scopeChangesMap = (Map<String, Object>) dataMap.get("syncScopeChanges");
				SyncBatch change = new SyncBatch(new ContentValues(scopeChangesMap));
				if(callback != null)
					callback.onSuccess(change);
			}
		});
	}

	/**
	 * Serializes the batch with toMap under the syncScopeChanges key and POSTs it to the user
	 * scope path for the batch's type. On success, the server's syncScope object is loaded as a
	 * UserSyncScope and returned.
	 */
	public final void pushUserChanges(SyncBatch change, final ValueCallback<UserSyncScope> callback) {
		String type = change.type;
		String uri = String.format("/user/syncScopes/%s/changes", type);
		Map<String, Object> body = MapUtils.buildMap(false, "syncScopeChanges", change.toMap());

		send(uri, body, HttpMethod.POST, new EntityCallback() {
			@Override
			public void onError(ApiException ex) {
				ApiException apiEx = ex;
				Logger.errorException(apiEx);
				if(callback != null)
					callback.onError(apiEx);
			}

			@Override
			public void onSuccess(ApiResponse response) {
				ApiResponse apiResponse = response;

				Map<String, Object> dataMap = apiResponse.getData();
				Map<String, Object> scopeMap = (Map<String, Object>) dataMap.get("syncScope");

				// validate response
				if(MapUtils.isEmpty(scopeMap)){
					if(callback != null)
						callback.onError(ApiException.clientError("Server response must contain object for key 'syncScope'"));
				}
				else{
					// Unlike getUserSyncScopes, no user is passed to Entity.load here.
					final UserSyncScope scope = Entity.load(UserSyncScope.class, new ContentValues(scopeMap));
					if(callback != null)
						callback.onSuccess(scope);
				}
			}
		});
	}
}
