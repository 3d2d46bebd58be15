// A plain stand-in for the Facebook SDK's com.facebook.Session (sign-in is not rebuilt): no session
// ever opens; opening one reports CLOSED_LOGIN_FAILED to the callback.
package com.facebook;

import java.util.Collections;
import java.util.List;

import android.app.Activity;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		public NewPermissionsRequest(Activity activity, String... permissions) {
		}
	}

	private static Session active;

	private Session() {
	}

	public static Session getActiveSession() {
		return active;
	}

	public static void setActiveSession(Session session) {
		active = session;
	}

	/** Sign-in is not available: the callback hears of the failure and no session is returned. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		if (callback != null)
			callback.call(null, SessionState.CLOSED_LOGIN_FAILED, new UnsupportedOperationException("Facebook sign-in is not available"));
		return null;
	}

	public boolean isOpened() {
		return false;
	}

	public List<String> getPermissions() {
		return Collections.emptyList();
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
	}

	public void closeAndClearTokenInformation() {
	}
}
