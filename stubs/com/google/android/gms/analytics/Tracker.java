// A plain stand-in for Google Analytics' com.google.android.gms.analytics.Tracker (analytics is not
// rebuilt): each hit, with the current screen name, is written to the device log; nothing is sent.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

import android.util.Log;

public class Tracker {
	private String screenName;

	Tracker() {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Map<String, String> record = new HashMap<String, String>(hit);
		if (screenName != null)
			record.put("screenName", screenName);
		Log.i("Tracker", record.toString());
	}
}
