/*
 * Turns each incoming GCM push message into a system notification and, when the message carries a
 * badge count, into a launcher badge. onMessage hands the intent to generateNotification, which
 * reads the Title, Message and Badge extras, builds a notification that opens MainActivity when
 * tapped, and posts it. onError, onRegistered and onUnregistered only log the string they receive.
 */
package daltaria.gtgroup;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

import me.leolin.shortcutbadger.ShortcutBadger;

import jalsanor.hamastars.ebook.B2B.MainActivity;
import jalsanor.hamastars.ebook.utility.DebugMessage;

public class GCMIntentService extends GCMBaseIntentService {

	@SuppressWarnings("hiding")
	private static final String TAG = "GCMIntentService";
	
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}
	private void generateNotification(Context context, Intent intent) {
		String title = intent.getStringExtra("Title");
		String message = intent.getStringExtra("Message");
		String badges = intent.getStringExtra("Badge");
		Notification.Builder mBuilder = new Notification.Builder(this); 
		mBuilder.setSmallIcon(R.drawable.icon) 
		.setWhen(System.currentTimeMillis()) 
		.setContentTitle(title) 
		.setContentText(message)
		.setAutoCancel(true);
		// Vibration and sound defaults are OR-ed together as bit flags into one int, so a single
		// setDefaults call enables both.
		int defaults = 0; 
		defaults |= Notification.DEFAULT_VIBRATE; 
		defaults |= Notification.DEFAULT_SOUND; 
		mBuilder.setDefaults(defaults); 
		Intent notificationIntent = new Intent(this, MainActivity.class); 
		// Request code 0 with FLAG_UPDATE_CURRENT makes every message reuse the same
		// PendingIntent, updating it rather than creating a new one each time.
		mBuilder.setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT)); 
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
		// The notification ID is always 0, so each new message replaces the previous notification
		// instead of stacking beside it.
		mNotificationManager.notify(0, mBuilder.build());
		//將總共未讀取數字顯示在Launcher上
		if(badges!=null)  
		{
			// A Badge extra that is not an integer, e.g. "abc", makes parseInt throw; the
			// exception is caught and logged, and the notification already posted stays.
			try 
			{
				ShortcutBadger.applyCount(context, Integer.parseInt(badges));
			}
			catch (Exception e) 
			{
				DebugMessage.errorLog(TAG, "generateNotification", "Exception: "+e.toString());
			} 
		}
	}

	@Override
	protected void onError(Context arg0, String arg1) {
		DebugMessage.informationLog(TAG, "onError", arg1);
	}

	// Called when a cloud message has been received
	@Override
	protected void onMessage(Context context, Intent intent) {
		// The Context argument is used only for the badge call; the notification itself is built
		// with the service as its context.
		generateNotification(context, intent);
	}

	// Called when the device has been registered for GCM
	@Override
	protected void onRegistered(Context arg0, String arg1) {
		DebugMessage.informationLog(TAG, "onRegistered", arg1);
	}

	// Called when the device has been unregistered from GCM
	@Override
	protected void onUnregistered(Context arg0, String arg1) {
		DebugMessage.informationLog(TAG, "onUnregistered", arg1);
	}
}
