/*
 * Stores, reads and removes string values in the application's default SharedPreferences. It gets
 * the context from TapMainApplication on every call.
 */
package rensavio.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import rensavio.TapMainApplication;

public class SharedPreferencesHelper {

    /**
     * Save a String into shared preferences
     */
    public static boolean put(String key, String value) {
        LogHelper.debug(key + " = " + value);

        Context context = TapMainApplication.getContextOfApplication();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    /**
     * Get a String from shared preferences
     */
    public static String get(String key, String defValue) {
        // Returns null rather than defValue if the lookup throws, for example when the stored
        // value is not a String.
        String result = null;
        try {
            Context context = TapMainApplication.getContextOfApplication();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            result = sharedPreferences.getString(key, defValue);
        } catch (Exception e) {
            LogHelper.wtf(e);
        }
        return result;
    }

    /**
     * Remove a value from shared preferences
     */
    public static boolean remove(String key) {
        LogHelper.debug(key);

        Context context = TapMainApplication.getContextOfApplication();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        // Removing a key that is not stored is still a successful commit.
        return editor.commit();
    }
}
