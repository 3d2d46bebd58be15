// A plain stand-in for GCM's com.google.android.gcm.GCMBaseIntentService (push is not rebuilt): an
// IntentService that hands each C2DM intent it is given to onMessage, onRegistered, onUnregistered or onError.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		String action = intent.getAction();
		if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			onMessage(this, intent);
		} else if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			if (intent.getStringExtra("error") != null)
				onError(this, intent.getStringExtra("error"));
			else if (intent.getStringExtra("unregistered") != null)
				onUnregistered(this, intent.getStringExtra("unregistered"));
			else if (intent.getStringExtra("registration_id") != null)
				onRegistered(this, intent.getStringExtra("registration_id"));
		}
	}
}
