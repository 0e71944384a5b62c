/*
 * Lets the signed-in user change their password. The submit button's click handler checks the
 * three fields, and only when every check passes does it POST the user id, old password and new
 * password through the app's shared request queue. Every outcome, whether from local checks or
 * from the server, ends in reset_btn. After three seconds reset_btn returns the progress button to
 * idle, and on success it also closes the screen. The user id is read once in onCreate from the
 * saved user JSON and kept in a field for the click handler.
 */
package com.dalviria.swc;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dd.processbutton.iml.ActionProcessButton;
import com.google.gson.Gson;
import com.dalviria.swc.bean.UserDataDTO;
import com.dalviria.swc.data.SavedData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {
    /**
     * Holds the most recently shown Snackbar so its OK action can dismiss it; each validation
     * failure replaces it.
     */
    Snackbar sn;
    /**
     * Filled in onCreate from the saved user record and later sent as text, so 42 is sent as "42".
     */
    int user_id;
    ActionProcessButton btnChange;
    private RelativeLayout change_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_change_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.apps_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);
        setTitle(getResources().getString(R.string.app_name));

        Gson gson=new Gson();
        // This screen expects the stored user JSON to be present, because the id is read from it
        // straight away.
        UserDataDTO userDataDTO=gson.fromJson(SavedData.getUserData(),UserDataDTO.class);
        user_id=userDataDTO.getId();
        final EditText et_old = (EditText) findViewById(R.id.act_change_old);
        final EditText et_new = (EditText) findViewById(R.id.act_change_new);
        final EditText et_confirm = (EditText) findViewById(R.id.act_change_confirm);
        btnChange = (ActionProcessButton) findViewById(R.id.act_change_submit_btn);
        change_layout=(RelativeLayout)findViewById(R.id.act_change_layout);
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are trimmed, so a field holding only spaces counts as empty and
                // surrounding spaces are never sent.
                String old = et_old.getText().toString().trim();
                String newpass = et_new.getText().toString().trim();
                String confirm = et_confirm.getText().toString().trim();
                // Checks run in the order old, new, then match, and only the first failure is
                // reported. For example, old "abc", new "x1" and confirm "x2" gives "Password not
                // matched", and an empty confirm with a non-empty new password also ends there.
                if (old.length() > 0) {
                    if (newpass.length() > 0) {
                        if (newpass.equals(confirm)) {
                            initializeChangeRequest(user_id+"", old, newpass);
                        } else {
                            // -1 puts the button in its error look; reset_btn(false) brings it
                            // back to idle after three seconds without closing the screen.
                            btnChange.setProgress(-1);
                            reset_btn(false);
                            sn = Snackbar.make(change_layout, "Password not matched", Snackbar.LENGTH_LONG).setAction("OK", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sn.dismiss();
                                }
                            });
                            sn.show();
                        }

                    } else {
                        btnChange.setProgress(-1);
                        reset_btn(false);
                        sn = Snackbar.make(change_layout, "Enter new password", Snackbar.LENGTH_LONG).setAction("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sn.dismiss();
                            }
                        });
                        sn.show();
                    }
                } else {
                    btnChange.setProgress(-1);
                    reset_btn(false);
                    sn = Snackbar.make(change_layout, "Enter old password", Snackbar.LENGTH_LONG).setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sn.dismiss();
                        }
                    });
                    sn.show();

                }
            }
        });
    }

    /**
     * Shows half-way progress and disables the button so the same request cannot be sent again
     * while one is in flight; the callbacks below re-enable it through reset_btn.
     */
    public void initializeChangeRequest(String user_id,String old_password,String new_password) {
        btnChange.setProgress(50);
        btnChange.setEnabled(false);
        MyRequest changePasswordRequest = new MyRequest(Request.Method.POST, Urls.CHANGE_PASSWORD,
                initializeChangePasswordRequestParams(user_id,old_password,new_password),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Test.err(getClass().getName(), Urls.CHANGE_PASSWORD + " " + response.toString());
                            // Only a true "status" counts as success; the button then reads
                            // "Changed", shows complete, and reset_btn(true) closes the screen
                            // after the delay.
                            if (response.getBoolean("status")) {
                                btnChange.setText("Changed");
                                btnChange.setProgress(100);
                                reset_btn(true);
                            } else {
                                btnChange.setProgress(-1);
                                reset_btn(false);
                            }
                        } catch (JSONException e) {
                            Test.err(getClass().getName(), e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network or server failure reported by Volley gets the same error
                        // look and idle reset as a rejected change.
                        Test.err(getClass().getName(), error.toString());
                        btnChange.setProgress(-1);
                        reset_btn(false);
                    }
                });

        // Caching is off so every submission reaches the server; the policy uses the app timeout
        // with up to two retries and Volley's default backoff multiplier.
        changePasswordRequest.setShouldCache(false);
        changePasswordRequest.setRetryPolicy(new DefaultRetryPolicy(AppVariables.MY_SOCKET_TIMEOUT_MS, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(changePasswordRequest);
    }

    private Map<String, String> initializeChangePasswordRequestParams(String user_id,String old_password,String new_password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", user_id);
        params.put("old_password", old_password);
        params.put("new_password", new_password);
        return params;
    }

    /**
     * Waits 3000 ms on a Handler tied to the calling thread, here the main thread since both the
     * click and the Volley callbacks run there. It then sets progress to 0 and re-enables the
     * button; with finish_it true the activity is finished first.
     */
    public void reset_btn(final boolean finish_it){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(finish_it){
                    finish();
                }
                btnChange.setProgress(0);
                btnChange.setEnabled(true);
            }
        }, 3000);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in onCreate, simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
