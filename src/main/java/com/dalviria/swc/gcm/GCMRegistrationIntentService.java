/*
 * Fetches a GCM registration token on the IntentService worker thread and reports the result as a
 * local broadcast. The broadcast action is REGISTRATION_SUCCESS, with the token in the "token"
 * extra, or REGISTRATION_ERROR if anything throws. A caller must register a LocalBroadcastManager
 * receiver for these action strings to learn the outcome.
 */
package com.dalviria.swc.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.dalviria.swc.AppController;
import com.dalviria.swc.R;

public class GCMRegistrationIntentService extends IntentService {

    /**
     * These two strings are the intent actions of the result broadcast, and receivers filter on
     * them.
     */
    public static final String REGISTRATION_SUCCESS = "RegistrationSuccess";
    public static final String REGISTRATION_ERROR = "RegistrationError";

    public GCMRegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e("TOKEN1", "1");
        registerGCM();
    }

    private void registerGCM() {
        Intent registrationComplete = null;
        Log.e("TOKEN1", "2");
        try {
            // getToken blocks on the network, so it has to run here on the worker thread that
            // onHandleIntent uses and not on the main thread.
            InstanceID instanceID = InstanceID.getInstance(AppController.getInstance());
            Log.e("TOKEN1", "3");
            // The sender id comes from a string resource and is used with the "GCM" scope.
            String token = instanceID.getToken(getString(R.string.senderId), "GCM", null);
            Log.e("TOKEN", "token received");
            registrationComplete = new Intent(REGISTRATION_SUCCESS);
            registrationComplete.putExtra("token", token);
        } catch (Exception e) {
            Log.e("TOKEN", e.toString());
            registrationComplete = new Intent(REGISTRATION_ERROR);
            Log.e("TOKEN", "error");
        }

        // Both the try and the catch assign an intent, so exactly one of the two actions is always
        // broadcast.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
