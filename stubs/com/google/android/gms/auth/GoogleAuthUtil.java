// A plain stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthUtil (the Google sign-in
// that GoogleAccountCredential asks for an OAuth token; Play services are not served): it signs no one in,
// so every token request is refused.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
		throw new GoogleAuthException("Google sign-in is not available (plain stand-in): no token for " + accountName);
	}

	public static void clearToken(Context context, String token) throws IOException, GoogleAuthException {
	}
}
