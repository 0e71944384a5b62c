/*
 * Background service that sends the push token from its intent to the server, together with the
 * saved user's myID. Each intent builds a POST with user_myID and gcm_id, logs the parameters and
 * queues the request on AppController. The reply or error is only logged. IntentService handles
 * intents one at a time on a worker thread, while the request itself completes later through
 * Volley.
 */
package com.dalviria.swc;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dalviria.swc.bean.UserDataDTO;
import com.dalviria.swc.data.SavedData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateGCMService extends IntentService {

    public UpdateGCMService() {
        super("UpdateGCMService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Expects a user saved by login; that stored JSON is parsed into a UserDataDTO.
        UserDataDTO user = new Gson().fromJson(SavedData.getUserData(), UserDataDTO.class);
        Map<String, String> params = new HashMap<>();
        params.put("user_myID", user.getMyID());
        params.put("gcm_id", intent.getStringExtra("gcm_id"));
        Test.print_params(getClass().getName(), params);
        MyRequest updateGCMRequest = new MyRequest(Request.Method.POST, Urls.UPDATE_GCM, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Test.err(getClass().getName(), Urls.UPDATE_GCM + " " + response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Test.err(getClass().getName(), error.toString());
            }
        });
        updateGCMRequest.setShouldCache(false);
        // Same retry schedule as the receiver screen, allowing up to three attempts.
        updateGCMRequest.setRetryPolicy(new DefaultRetryPolicy(AppVariables.MY_SOCKET_TIMEOUT_MS, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(updateGCMRequest);
    }
}
