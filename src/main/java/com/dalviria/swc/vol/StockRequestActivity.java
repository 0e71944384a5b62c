/*
 * Shows the logged-in volunteer's packages with their stock and lets the volunteer send a stock
 * request for any of them. onCreateView reads the saved user, shows a loading dialog, sets up a
 * one-column list and calls getPackages. The package response fills the shared packages array, and
 * updateUI attaches an adapter that reads that array; the dialog is dismissed on every outcome.
 * Each row's button calls initializeStockRequest with the package id and the button, and the
 * button is relabelled only when the server reports success.
 */
package com.dalviria.swc.vol;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dalviria.swc.AppController;
import com.dalviria.swc.AppVariables;
import com.dalviria.swc.MyRequest;
import com.dalviria.swc.R;
import com.dalviria.swc.Test;
import com.dalviria.swc.Urls;
import com.dalviria.swc.bean.PackagesDTO;
import com.dalviria.swc.bean.UserDataDTO;
import com.dalviria.swc.data.SavedData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StockRequestActivity extends Fragment {

    RecyclerView recList;
    PackagesAdapter fav_adp;
    private UserDataDTO user;
    private ProgressDialog pd;

    /**
     * Starts empty so any adapter built before the response reports zero rows; the adapter reads
     * this field directly, so replacing it and then calling updateUI is how the list refreshes.
     */
    private PackagesDTO[] packages = new PackagesDTO[0];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.act_stock_request, container, false);

        // The volunteer is rebuilt from the JSON string held in SavedData; its myID is used both
        // to load packages and as volunteer_myID in every stock request.
        user = new Gson().fromJson(SavedData.getUserData(), UserDataDTO.class);
        pd = new ProgressDialog(getActivity());
        pd.setMessage("Loading");
        // The dialog stays up until a getPackages response or error handler dismisses it.
        pd.show();

        recList = (RecyclerView) v.findViewById(R.id.act_stock_request_rv);
        recList.setHasFixedSize(true);
        // A span count of 1 makes the grid a single-column list.
        GridLayoutManager gm = new GridLayoutManager(getActivity(), 1);
        recList.setLayoutManager(gm);

        // The request is asynchronous, so the view is returned at once and rows appear only when
        // the response arrives.
        getPackages(user.getMyID());

        return v;
    }

    /**
     * Builds a new adapter instead of notifying an existing one; it takes its rows from the
     * packages field as it stands now.
     */
    public void updateUI() {
        fav_adp = new PackagesAdapter();
        recList.setAdapter(fav_adp);

    }


     /**
      * v is the clicked row button, kept so the success handler can relabel it. When status is
      * false nothing visible changes, and JSON or network errors are only logged.
      */
     public void initializeStockRequest(String package_myID,final View v) {

        MyRequest stockRequest = new MyRequest(Request.Method.POST, Urls.STOCK_REQUEST, initializeStockRequestParams(package_myID), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Test.err(getClass().getName(), Urls.STOCK_REQUEST + " " + response.toString());
                    if (response.getBoolean("status")) {
                        Snackbar.make(recList, "Stock request send successfully\n" + response.getString("response"), Snackbar.LENGTH_LONG).show();
                        Button b = (Button) v;
                        b.setText("Requested");
                    }
                } catch (JSONException e) {
                    Test.err(getClass().getName(), e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Test.err(getClass().getName(), error.toString());
            }
        });
        stockRequest.setShouldCache(false);
        // The timeout comes from AppVariables, with up to 2 retries, so at most three attempts are
        // made.
        stockRequest.setRetryPolicy(new DefaultRetryPolicy(AppVariables.MY_SOCKET_TIMEOUT_MS, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(stockRequest);

     }

    private Map<String, String> initializeStockRequestParams(String package_myID) {
        Map<String, String> params = new HashMap<>();

        params.put("volunteer_myID", user.getMyID());
        params.put("package_myID",package_myID);

        Test.print_params(getClass().getName(), params);

         return params;
    }

    public void getPackages(String volunteer_myId) {
        // The volunteer id goes into the query string and also into the params map.
        MyRequest getPackagesRequest = new MyRequest(Request.Method.GET, Urls.GET_PACKAGES+"?volunteer_id="+volunteer_myId, getPackagesRequestParams(""+volunteer_myId), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Test.err(getClass().getName(), Urls.GET_PACKAGES + " " + response.toString());
                    if (response.getBoolean("status")) {

                        // The results value is read as a string inside the response object and
                        // decoded by Gson. For example, a JSON array of two package objects gives
                        // a two-element array and two rows.
                        packages = new Gson().fromJson(response.getJSONObject("response").getString("results"), PackagesDTO[].class);
                        updateUI();
                        pd.dismiss();
                    }
                    else {
                        // A false status keeps the previous array and list and only hides the
                        // dialog.
                        pd.dismiss();
                    }
                }catch (JSONException e) {
                    Test.err(getClass().getName(), e.toString());
                    // Missing or mistyped keys land here, and dismissing the dialog stops it from
                    // staying on screen.
                    pd.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Test.err(getClass().getName(), error.toString());
                pd.dismiss();
            }
        });
        getPackagesRequest.setShouldCache(false);
        getPackagesRequest.setRetryPolicy(new DefaultRetryPolicy(AppVariables.MY_SOCKET_TIMEOUT_MS, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(getPackagesRequest);
    }

    private Map<String, String> getPackagesRequestParams(String volunteer_id) {
        Map<String, String> params = new HashMap<>();

        params.put("volunteer_id", volunteer_id);

        Test.print_params(getClass().getName(), params);

        return params;
    }

    /**
     * Looks up the three row views once per inflated row so binding only sets text and a listener.
     */
    class PackagesViewHolder extends RecyclerView.ViewHolder {

        protected TextView pack_name;
        protected Button stock_request;
        protected TextView stock;

        public PackagesViewHolder(View v) {
            super(v);
            pack_name = (TextView) v.findViewById(R.id.adp_req_stock_name);
            stock_request = (Button) v.findViewById(R.id.adp_req_stock_request);
            stock = (TextView) v.findViewById(R.id.adp_req_stock_stock);
        }
    }

    class PackagesAdapter extends RecyclerView.Adapter<PackagesViewHolder> {

        public PackagesAdapter() {
        }

        @Override
        public int getItemCount() {
            return packages.length;
        }

        @Override
        public void onBindViewHolder(final PackagesViewHolder favViewHolder, final int position) {
            favViewHolder.pack_name.setText(packages[position].getName());
            // Prepending "" turns the stock value into a String before it is shown.
            favViewHolder.stock.setText(""+packages[position].getMy_stock());
            // The label is reset on every bind, so a recycled row shows "Request" even if an
            // earlier package in that row was relabelled "Requested".
            favViewHolder.stock_request.setText("Request");
            favViewHolder.stock_request.setOnClickListener(new View.OnClickListener() {
                @Override
                    public void onClick(View v) {
                    // Uses the position captured when this row was bound to pick the package id.
                    initializeStockRequest(packages[position].getPackage_myID(),v);
                }
            });
        }

        @Override
        public PackagesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.adp_req_stock, viewGroup, false);
            return new PackagesViewHolder(itemView);
        }
    }



}
