/*
 * Screen that fetches one receiver by the id in its intent and shows the name and address.
 * onCreate reads the vol flag first, then calls fetchReceiver. fetchReceiver shows a progress
 * dialog and posts the id; its response listener fills the views, adding the mobile number only
 * when vol is true. The dialog is dismissed on every path: success, status false, JSON error or
 * network error.
 */
package com.dalviria.swc;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dalviria.swc.bean.ReceiverDTO;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiverDetailActivity extends AppCompatActivity {

    /**
     * Set from the "vol" extra, which defaults to false when absent; it gates the mobile number.
     */
    private boolean vol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_receiver_detail);
        vol = getIntent().getBooleanExtra("vol", false);
        fetchReceiver(getIntent().getStringExtra("id"));
    }

    public void fetchReceiver(String receiver_id) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Please Wait");
        pd.show();
        MyRequest fetchReceiverRequest = new MyRequest(Request.Method.POST, Urls.RECEIVER_DETAIL, fetchReceiverParams(receiver_id), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Logged as the url, a space, then the reply; ServerTest finds the server's
                    // answers by this url prefix.
                    Test.err(getClass().getName(), Urls.RECEIVER_DETAIL + " " + response.toString());
                    // When status is false the dialog still closes, and the fields keep whatever
                    // the layout gave them.
                    if (response.getBoolean("status")) {
                        // Gson parses the text of the "response" member into a ReceiverDTO; the
                        // name shown is first and last name joined by one space.
                        ReceiverDTO receiver = new Gson().fromJson(response.getString("response"), ReceiverDTO.class);
                        ((TextView) findViewById(R.id.act_receiver_detail_name)).setText(receiver.getFirstname() + " " + receiver.getLastname());
                        ((TextView) findViewById(R.id.act_receiver_detail_address)).setText(receiver.getAddress());
                        if (vol) {
                            TextView mobile = (TextView) findViewById(R.id.act_receiver_detail_mobile);
                            mobile.setText(receiver.getMobile());
                            mobile.setVisibility(View.VISIBLE);
                        }
                    }
                    pd.dismiss();
                } catch (JSONException e) {
                    pd.dismiss();
                    Test.err(getClass().getName(), e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Test.err(getClass().getName(), error.toString());
                pd.dismiss();
            }
        });
        fetchReceiverRequest.setShouldCache(false);
        // A first timeout of 30 s and up to two retries; with the default multiplier of 1 each
        // retry doubles the timeout, giving 30, 60, then 120 s.
        fetchReceiverRequest.setRetryPolicy(new DefaultRetryPolicy(AppVariables.MY_SOCKET_TIMEOUT_MS, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(fetchReceiverRequest);
    }

    private Map<String, String> fetchReceiverParams(String receiver_id) {
        Map<String, String> params = new HashMap<>();
        params.put("receiver_id", receiver_id);
        Test.print_params(getClass().getName(), params);
        return params;
    }
}
