/*
 * Sends Google Analytics screen-view and event hits through one tracker kept in a static field and
 * built lazily from the R.xml.global_tracker configuration. Each record call does nothing until
 * isGAEnabled is set to true. On first use it gets the tracker through initial, which casts the
 * given Context to an Activity and its Application to AnalyticsApplication, so callers must pass
 * an Activity and the app must run with this class as its Application. login and loginCancel are
 * fixed account events whose text comes from Utility.getString with built-in fallback text.
 */
package jalsanor.hamastars.ebook.utility;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import jalsanor.hamastars.R;

public class AnalyticsApplication extends Application {
    /**
     * Static so the static record methods can reach the tracker that getDefaultTracker creates on
     * the application instance.
     */
    private static Tracker tracker;
    
    public static boolean isGAEnabled = false;

    /**
     * Synchronized on the application instance so two threads calling it at once cannot both see
     * null and build two trackers.
     */
    synchronized public Tracker getDefaultTracker() {
        if(tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }
    
    public static void initial(Context ctx) {
        // Throws ClassCastException if ctx is not an Activity or the application is not an
        // AnalyticsApplication.
        AnalyticsApplication application = (AnalyticsApplication)((Activity) ctx).getApplication();
        
        tracker = application.getDefaultTracker();
    }
    
    public static void activityRecord(Context ctx, String activityName) {
        if(isGAEnabled) {
            if(tracker == null) { initial(ctx); }

            tracker.setScreenName(activityName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
    
    public static void eventRecord(Context ctx, String category, String action, String label, long value) {
        if(isGAEnabled) {
            if(tracker == null) { initial(ctx); }
            
            tracker.send(new HitBuilders.EventBuilder()
                            .setCategory(category)
                            .setAction(action)
                            .setLabel(label)
                            .setValue(value)
                            .build());
        }
    }
    
    public static void login(Context ctx, String account) {
        // The account is sent as the event label, and the value is always 0.
        eventRecord(ctx, Utility.getString("account", "帳號"), Utility.getString("login", "登入"), account, 0);
    }
    
    public static void loginCancel(Context ctx) {
        eventRecord(ctx, Utility.getString("account", "帳號"), Utility.getString("cancelMsg", "取消"), "", 0);
    }
}
