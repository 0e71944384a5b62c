/*
 * Static helpers keep the signed-in user's data string and a notification counter in the app's
 * default SharedPreferences, using AppController's instance as the context. Each write goes
 * through an editor and commit, which saves synchronously before returning.
 */
package com.dalviria.swc.data;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalviria.swc.AppController;

public class SavedData {
    public static final String MY_INTEREST = "my_interest";
    public static final String USER_DATA = "user_data";
    private static final String PREF_NAME = "swc";
    private static final String NOTIFICATION_COUNT = "notification_count";

    public static String getUserData() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance());
        // Returns null when no user data has been saved, or after clear has run.
        return pref.getString(USER_DATA, null);
    }

    public static void saveUserData(String data) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance());
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(USER_DATA, data);
        editor.commit();
    }


    public static void clear() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance());
        SharedPreferences.Editor editor = pref.edit();
        // Wipes every key in the default preferences, so the stored user data and the notification
        // count both reset.
        editor.clear();
        editor.commit();
    }

    public static int getNotificationCount() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance());
        return pref.getInt(NOTIFICATION_COUNT, 0);
    }

    public static void setNotificationCount() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance());
        SharedPreferences.Editor editor = pref.edit();
        // Read, add one, write: with nothing stored the read gives 0, so the first call stores 1
        // and the next stores 2.
        editor.putInt(NOTIFICATION_COUNT, pref.getInt(NOTIFICATION_COUNT, 0) + 1);
        editor.commit();
    }
}
