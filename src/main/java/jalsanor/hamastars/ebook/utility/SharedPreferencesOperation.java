package jalsanor.hamastars.ebook.utility;

import android.content.Context;
import android.content.SharedPreferences;

import jalsanor.hamastars.ebook.Loader.Config;

public class SharedPreferencesOperation {
    final String DEV = "SharedPreferencesOperation";

    /**
     * Stores the string exactly as given, in private mode (0); loadValidationDate returns "" until
     * something has been saved.
     */
    public static void saveValidationDate(Context context, String date) {
        SharedPreferences settings = context.getSharedPreferences(Config.sharedPreferenceName, 0);
        SharedPreferences.Editor PE = settings.edit();
        PE.putString("ValidationDate", date);
        // commit writes before returning; its success flag is ignored.
        PE.commit(); // save the date from input
    }

    public static String loadValidationDate(Context context) {
        SharedPreferences settings = context.getSharedPreferences(Config.sharedPreferenceName, 0);
        String ValidationDate = settings.getString("ValidationDate", "");
        return ValidationDate;

    }
}
