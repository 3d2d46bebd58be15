// A plain stand-in for the Facebook SDK's com.facebook.SessionState (sign-in is not rebuilt).
package com.facebook;

public enum SessionState {
	OPENED, CLOSED_LOGIN_FAILED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}
}
