// A plain stand-in for GCM's com.google.android.gcm.GCMRegistrar (push is not rebuilt): the device is
// never registered, so the registration id stays empty.
package com.google.android.gcm;

import android.content.Context;
import android.util.Log;

public final class GCMRegistrar {

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static boolean isRegistered(Context context) {
		return false;
	}

	public static String getRegistrationId(Context context) {
		return "";
	}

	public static void register(Context context, String... senderIds) {
		Log.i("GCMRegistrar", "push registration is not available");
	}
}
