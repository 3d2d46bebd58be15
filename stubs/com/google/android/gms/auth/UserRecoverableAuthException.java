// A plain stand-in for Google Play services' com.google.android.gms.auth.UserRecoverableAuthException
// (a refused sign-in the user could mend through the intent); GoogleAccountCredential names it.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
	private final Intent intent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent == null ? null : new Intent(intent);
	}
}
