/*
 * Signs a user in and routes them by role. onCreate first reads any saved user record and, for
 * role 3 or 4, goes straight to the volunteer dashboard or the donor screen and finishes.
 * Otherwise the sign-in button posts the email and password. On a true status, the response's
 * "response" object is parsed, saved in the background, and only then used to open the matching
 * screen. Roles other than 3 and 4 stay on this screen in both paths.
 */
package com.dalviria.swc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dd.processbutton.iml.ActionProcessButton;
import com.google.gson.Gson;
import com.dalviria.swc.bean.UserDataDTO;
import com.dalviria.swc.data.SavedData;
import com.dalviria.swc.donor.DonorActivity;
import com.dalviria.swc.vol.VolenteerDashboardActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    ActionProcessButton btnSignIn;
    EditText email_et,pass_et;
    Handler handler,handler_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler=new Handler();
        handler_login=new Handler();
        Gson gson=new Gson();
        UserDataDTO userDataDTO=gson.fromJson(SavedData.getUserData(),UserDataDTO.class);
        // A null result means no saved user, so the login form is shown.
        if(userDataDTO!=null)
        {
            if(userDataDTO.getRole()==3){
                Intent in=new Intent(getApplicationContext(),VolenteerDashboardActivity.class);
                // The id is passed as a String under vol_id, and MyID under vol_myid; the donor
                // branch uses doner_id and doner_myid the same way.
                in.putExtra("vol_id",""+userDataDTO.getId());
                in.putExtra("vol_myid",userDataDTO.getMyID());
                startActivity(in);
                finish();
            }
            else if(userDataDTO.getRole()==4){
                Intent in=new Intent(getApplicationContext(),DonorActivity.class);
                in.putExtra("doner_id",""+userDataDTO.getId());
                in.putExtra("doner_myid",userDataDTO.getMyID());
                startActivity(in);
                finish();
            }
        }
        setContentView(R.layout.act_login);
        btnSignIn = (ActionProcessButton) findViewById(R.id.act_login_submit_btn);
        // ENDLESS mode shows an indeterminate animation rather than a fixed percentage.
        btnSignIn.setMode(ActionProcessButton.Mode.ENDLESS);
        email_et=(EditText)findViewById(R.id.act_login_email);
        pass_et=(EditText)findViewById(R.id.act_login_pass);
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are sent exactly as typed, without trimming.
                String email=email_et.getText().toString();
                String password=pass_et.getText().toString();
                initializeLoginRequest(email,password);
            }
        });

    }

    /**
     * The first argument goes out under the "email" key; a true "status" in the reply triggers the
     * save-and-route steps below.
     */
    public void initializeLoginRequest(String mobile,String password) {
        MyRequest loginRequest = new MyRequest(Request.Method.POST, Urls.LOGIN,
                initializeLoginRequestParams(mobile, password),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        try {
                            Test.err(getClass().getName(), Urls.LOGIN + " " + response.toString());
                            if (response.getBoolean("status")) {
                                // Parsed on the main thread so the role and ids are ready when
                                // onPostExecute routes.
                                final UserDataDTO userDataDTO=new Gson().fromJson(response.getString("response"),UserDataDTO.class);
                                // The raw JSON is written in doInBackground and routing waits for
                                // onPostExecute. That order means the record is saved before the
                                // next screen opens, so a later launch can skip this login through
                                // the check in onCreate.
                                new AsyncTask<Void,Void,Void>()
                                {
                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                    }

                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        try {
                                            SavedData.saveUserData(response.getString("response"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        super.onPostExecute(aVoid);
                                        if(userDataDTO.getRole()==3){
                                            Intent in=new Intent(getApplicationContext(),VolenteerDashboardActivity.class);
                                            in.putExtra("vol_id",""+userDataDTO.getId());
                                            in.putExtra("vol_myid",userDataDTO.getMyID());
                                            startActivity(in);
                                            finish();
                                        }
                                        else if(userDataDTO.getRole()==4){
                                            Intent in=new Intent(getApplicationContext(),DonorActivity.class);
                                            in.putExtra("doner_id",""+userDataDTO.getId());
                                            in.putExtra("doner_myid",userDataDTO.getMyID());
                                            startActivity(in);
                                            finish();
                                        }
                                    }
                                }.execute();
                            }
                        } catch (JSONException e) {
                            Test.err(getClass().getName(), e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Test.err(getClass().getName(), error.toString());
                        // Volley calls this once the retries set below are used up or the server
                        // returns an error; the Snackbar is anchored to the sign-in button.
                        Snackbar.make(btnSignIn, "Login failed, please try again", Snackbar.LENGTH_LONG).show();

                    }
                });

        // No caching, so each tap makes a fresh request; the timeout comes from AppVariables, with
        // up to two retries.
        loginRequest.setShouldCache(false);
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(AppVariables.MY_SOCKET_TIMEOUT_MS, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(loginRequest);
    }

    private Map<String, String> initializeLoginRequestParams(String mobile,String password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", mobile);
        params.put("password", password);
        return params;
    }
    /**
     * Its single View parameter fits a layout onClick attribute; it opens SplashActivity and
     * closes this screen.
     */
    public void finish_it(View v){
        Intent in=new Intent(this,SplashActivity.class);
        startActivity(in);
        finish();
    }
}
