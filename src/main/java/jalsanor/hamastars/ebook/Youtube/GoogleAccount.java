package jalsanor.hamastars.ebook.Youtube;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.youtube.YouTubeScopes;

import java.util.Arrays;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.GlobalSetting;

/**
 * The Google account used for YouTube uploads: chosen once through the system account picker
 * (result to Main with request code 204), kept in the shared preferences and reused.
 */
public class GoogleAccount {
    public static final String[] SCOPES = {YouTubeScopes.YOUTUBE_UPLOAD};
    /** request code Main's onActivityResult handles for the picker */
    private static final int REQUEST_ACCOUNT_PICKER = 204;
    private static final String PREF_ACCOUNT_NAME = "googleAccountName";

    public static String googleAccountName = null;
    public static GoogleAccountCredential googleCredential = null;

    private static GoogleAccount googleAccount = null;

    private final Context context;

    /**
     * Built on first use with the current activity; loads the saved account name.
     */
    private GoogleAccount(Context context) {
        this.context = context;
        googleCredential = GoogleAccountCredential.usingOAuth2(context, Arrays.asList(SCOPES));
        googleAccountName = context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE)
                .getString(PREF_ACCOUNT_NAME, null);
    }

    public static GoogleAccount getSelf() {
        if (googleAccount == null) {
            googleAccount = new GoogleAccount(GlobalSetting.currentActivity);
        }
        return googleAccount;
    }

    /**
     * True when an account name is known and that Google account is still on the device.
     */
    public boolean checkGoogleAccountExsitence() {
        if (googleAccountName == null) {
            return false;
        }
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (account.name.equals(googleAccountName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the system picker for Google accounts; Main receives the chosen name.
     */
    public void chooseGoogleAccount() {
        Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, null, null, null, null);
        GlobalSetting.currentActivity.startActivityForResult(intent, REQUEST_ACCOUNT_PICKER);
    }

    public void saveGoogleAccount() {
        SharedPreferences.Editor editor = context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE).edit();
        editor.putString(PREF_ACCOUNT_NAME, googleAccountName);
        editor.commit();
    }
}
