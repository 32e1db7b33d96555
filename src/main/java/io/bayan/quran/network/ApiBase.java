/*
 * Supplies shared API client settings. These are one process-wide instance and a base URL read
 * from the api.base.url system property, falling back to a built-in default. They also include the
 * current user's id and access token (empty strings when no user is signed in), a client id and
 * the app language.
 */
package io.bayan.quran.network;

import io.bayan.common.Language;
import io.bayan.common.api.ApiException;
import io.bayan.common.api.BaseApiClient;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.ihda.IhdaApi;
import io.bayan.quran.user.User;
import io.bayan.quran.user.UserService;

import java.util.Arrays;
import java.util.Date;

public class ApiBase extends BaseApiClient {
	private static ApiBase INSTANCE = new ApiBase();

	public static ApiBase getInstance() {
		return INSTANCE;
	}

	/**
	 * True when the exception's error code appears in the unavailable codes list or in the code
	 * lists of UserService or IhdaApi.
	 */
	public static boolean isKnownErrorCode(ApiException e) {
		return Arrays.asList(unavailableErrorCodes).contains(e.getErrorCode()) || Arrays.asList(UserService.errorCodes).contains(e.getErrorCode()) || Arrays.asList(IhdaApi.errorCodes).contains(e.getErrorCode());
	}

	protected ApiBase() {
	}

	@Override
	protected final String getBaseUrl() {
		return System.getProperty("api.base.url", "https://api.app.example");
	}

	@Override
	public String getUserId() {
		User user = User.getCurrentUser();

		return (user == null) ? "" : String.valueOf(user.getId());
	}

	@Override
	public String getAccessToken() {
		User user = User.getCurrentUser();

		return (user == null) ? "" : user.getAccessToken();
	}

	protected String nonce;

	@Override
	protected final String getClientId() {
		// Computed once per instance from the hash of the current time, then returned unchanged on
		// every later call.
		if (nonce == null) {
			nonce = String.valueOf(new Date().hashCode());
		}

		return nonce;
	}

	@Override
	protected final Language getLanguage() {
		return AppBootstrap.getAppLanguage();
	}

}
