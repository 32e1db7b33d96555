/*
 * SyncApi variant bound to one user, which supplies that user's id as a string and the user's
 * access token to ApiBase.
 */
package io.bayan.quran.service.sync;

import io.bayan.quran.user.User;

public final class UserSyncContext extends SyncApi {
	private User user;
	
	public UserSyncContext(User user) {
		this.user = user;
	}
	
	@Override
	public final String getUserId() {
		return String.valueOf(user.getId());
	}

	@Override
	public final String getAccessToken() {
		return user.getAccessToken();
	}
}
