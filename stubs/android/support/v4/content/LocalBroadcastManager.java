// A small replacement for the support library's android.support.v4.content.LocalBroadcastManager,
// written from the app's calls: it keeps its own receivers, and sendBroadcast delivers only to those
// (on the main thread), so nothing outside the app sends or receives these broadcasts.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class LocalBroadcastManager {
	private static LocalBroadcastManager instance;
	private final Context context;
	private final List<Pair<BroadcastReceiver, IntentFilter>> receivers = new ArrayList<>();

	private LocalBroadcastManager(Context context) {
		this.context = context;
	}

	public static synchronized LocalBroadcastManager getInstance(Context context) {
		if (instance == null)
			instance = new LocalBroadcastManager(context.getApplicationContext());
		return instance;
	}

	public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		receivers.add(Pair.create(receiver, filter));
	}

	public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
		receivers.removeIf(r -> r.first == receiver);
	}

	/** Posts the intent to each receiver registered here whose filter matches it; false when none does. */
	public synchronized boolean sendBroadcast(Intent intent) {
		boolean sent = false;
		for (Pair<BroadcastReceiver, IntentFilter> r : receivers)
			if (r.second.match(context.getContentResolver(), intent, false, "LocalBroadcastManager") >= 0) {
				new Handler(Looper.getMainLooper()).post(() -> r.first.onReceive(context, intent));
				sent = true;
			}
		return sent;
	}
}
