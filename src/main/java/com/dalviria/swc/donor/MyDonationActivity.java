/*
 * Shows the signed-in donor's donations as a one-column list with pull-to-refresh. onCreateView
 * reads the user from SavedData, then fetchMyDonations sends a GET request through Volley using
 * the user's ID. When the request succeeds, the donation array is replaced and a new
 * DonationAdapter is attached. DonationAdapter and its view holder read the shared donationDTOs
 * field on every bind. Taps on a row's receiver or remaining-amount field open the receiver or
 * donation detail screens. parse_detail is a separate helper that turns a balance JSON object into
 * a remaining amount.
 */
package com.dalviria.swc.donor;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.google.gson.Gson;
import com.dalviria.swc.AppController;
import com.dalviria.swc.AppVariables;
import com.dalviria.swc.MyRequest;
import com.dalviria.swc.R;
import com.dalviria.swc.ReceiverDetailActivity;
import com.dalviria.swc.Test;
import com.dalviria.swc.Urls;
import com.dalviria.swc.bean.DonationDTO;
import com.dalviria.swc.bean.UserDataDTO;
import com.dalviria.swc.data.SavedData;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDonationActivity extends Fragment {

    private RecyclerView recyclerView;
    private UserDataDTO userDataDTO;
    DonationAdapter donationAdapter;
    /**
     * Starts as an empty array, not null, so getItemCount returns 0 and the list draws nothing
     * until the first response arrives.
     */
    private DonationDTO[] donationDTOs = new DonationDTO[]{};
    ProgressDialog progressDialog;
    private RecyclerRefreshLayout recyclerRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.act_my_donations, container, false);
        userDataDTO = new Gson().fromJson(SavedData.getUserData(), UserDataDTO.class);
        recyclerView = (RecyclerView) v.findViewById(R.id.act_my_donation_rv);
        recyclerRefreshLayout = (RecyclerRefreshLayout) v.findViewById(R.id.act_my_donation_rrl);
        // A pull re-runs the same full fetch, with -1 for offset and limit so neither is sent; the
        // response handlers stop the spinner.
        recyclerRefreshLayout.setOnRefreshListener(new RecyclerRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchMyDonations(userDataDTO.getMyID(), -1, -1);
            }
        });
        recyclerView.setHasFixedSize(true);
        GridLayoutManager gm = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(gm);

        donationAdapter = new DonationAdapter();
        recyclerView.setAdapter(donationAdapter);

        // The request is queued before the dialog is created, but Volley delivers results on the
        // main thread only after onCreateView returns, so the dialog already exists by then.
        fetchMyDonations(userDataDTO.getMyID(), -1, -1);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading");
        progressDialog.setCancelable(false);
        progressDialog.show();

        return v;
    }

    /**
     * Builds the request with the ID both in the query string and in the params map, then queues
     * it on the app-wide queue. Both handlers stop the refresh spinner and dismiss the loading
     * dialog, so a failed or refused load never leaves the screen blocked.
     */
    public void fetchMyDonations(final String donor_myID, int offset, int limit) {

        MyRequest fetchMyDonationsRequest = new MyRequest(Request.Method.GET,
                Urls.GET_MY_DONATIONS + "?donor_myID=" + donor_myID,
                fetchMyDonationParams(donor_myID, offset, limit),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            Test.err(this.getClass().getName(), Urls.GET_MY_DONATIONS + " " + response.toString());
                            recyclerRefreshLayout.setRefreshing(false);
                            if (response.getBoolean("status")) {
                                // results is read as a JSON string under response, then parsed by
                                // Gson into the array that the adapter indexes.
                                donationDTOs = new Gson().fromJson(response.getJSONObject("response").getString("results"), DonationDTO[].class);
                                // A fresh adapter is attached so the RecyclerView rebinds every
                                // row against the new array.
                                donationAdapter = new DonationAdapter();
                                recyclerView.setAdapter(donationAdapter);
                                progressDialog.dismiss();
                            } else {

                                // When status is false, the list keeps its previous contents; only
                                // the dialog is closed.
                                progressDialog.dismiss();
                            }


                        } catch (JSONException e) {

                            Test.err(this.getClass().getName(), e.toString());
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Test.err(this.getClass().getName(), error.toString());
                recyclerRefreshLayout.setRefreshing(false);
                // After the first load, a refresh failure dismisses a dialog that is already
                // closed, which has no effect.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
        // Caching is off so every pull-to-refresh hits the server instead of showing a stored
        // reply.
        fetchMyDonationsRequest.setShouldCache(false);
        // Uses the app's socket timeout with 2 retries, each stretched by Volley's default backoff
        // multiplier.
        fetchMyDonationsRequest.setRetryPolicy(new DefaultRetryPolicy(AppVariables.MY_SOCKET_TIMEOUT_MS,
                2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(fetchMyDonationsRequest);
    }

    /**
     * -1 means the value is left out. offset 0 and limit 10 give {donor_myID, offset "0", limit
     * "10"}; -1 and -1 give only donor_myID.
     */
    private Map<String, String> fetchMyDonationParams(String donor_myID, int offset, int limit) {

        Map<String, String> params = new HashMap<>();
        params.put("donor_myID", donor_myID);
        if (offset != -1)
            params.put("offset", "" + offset);
        if (limit != -1)
            params.put("limit", "" + limit);
        Test.print_params(this.getClass().getName(), params);
        return params;
    }

    /**
     * Starts from package_price and subtracts the price of each result whose status is "2".
     * Example: package_price "1000" with results [{status "2", price "300"}, {status "1", price
     * "200"}] gives 700. Non-numeric prices throw NumberFormatException, and missing keys throw
     * JSONException.
     */
    public int parse_detail(JSONObject balance_detail) throws NumberFormatException, JSONException {

        int remaining_pack;
        JSONObject job;
        JSONArray result;
        remaining_pack = Integer.parseInt(balance_detail.getString("package_price"));
        result = balance_detail.getJSONArray("results");
        for (int i = 0; i < result.length(); i++) {
            job = (JSONObject) result.get(i);
            if (job.getString("status").equals("2"))
                remaining_pack = remaining_pack - Integer.parseInt(job.getString("price"));

        }
        return remaining_pack;
    }

    /**
     * Looks up the six text views of one row once, so binding does not search the row layout
     * again.
     */
    public static class DonationViewHolder extends RecyclerView.ViewHolder {

        protected TextView package_amount;
        protected TextView package_remaining;
        protected TextView package_paid;
        protected TextView package_balance;
        protected TextView pack_name;
        protected TextView receiver;

        public DonationViewHolder(final View v) {
            super(v);
            package_amount= (TextView) v.findViewById(R.id.adp_donation_package_amount);
            package_remaining = (TextView) v.findViewById(R.id.adp_donation_remain_amount);
            package_paid = (TextView) v.findViewById(R.id.adp_donation_package_paid);
            package_balance = (TextView) v.findViewById(R.id.adp_donation_balance);
            pack_name = (TextView) v.findViewById(R.id.adp_donation_package);
            receiver = (TextView) v.findViewById(R.id.adp_donation_receiver);

        }
    }

    /**
     * Reads the outer donationDTOs field directly, so the count and row contents always follow
     * whatever array was last assigned.
     */
    class DonationAdapter extends RecyclerView.Adapter<DonationViewHolder> {

        @Override
        public int getItemCount() {
            return donationDTOs.length;
        }

        @Override
        public void onBindViewHolder(final DonationViewHolder favViewHolder, final int position) {
            favViewHolder.package_amount.setText("Rs. "+donationDTOs[position].getAmount());
            favViewHolder.package_remaining.setText("Rs. "+donationDTOs[position].getRemaining_amount());
            favViewHolder.package_paid.setText("Rs. "+donationDTOs[position].getPaid_amount());
            favViewHolder.package_balance.setText("Rs. "+donationDTOs[position].getBalance_amount());
            favViewHolder.pack_name.setText(donationDTOs[position].getPackage_name());
            favViewHolder.receiver.setText(donationDTOs[position].getReceiver_name());
            // Rows are reused, so the colour and click listener are set on every bind; otherwise a
            // red NOT ALLOTED style would carry over to a row that has a receiver.
            favViewHolder.receiver.setTextColor(Color.BLACK);
            if (donationDTOs[position].getReceiver_name()==null){
                favViewHolder.receiver.setOnClickListener(null);
                favViewHolder.receiver.setText("NOT ALLOTED");
                favViewHolder.receiver.setTextColor(Color.RED);
            }
            else favViewHolder.receiver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // vol is passed as false; the receiver ID comes from the bound donation.
                    Intent in=new Intent(getActivity(), ReceiverDetailActivity.class);
                    in.putExtra("id",donationDTOs[position].getReceiver_id());
                    in.putExtra("vol",false);
                    startActivity(in);
                }
            });

            // Detail opens only when a receiver is assigned; otherwise a snackbar shows for 2000
            // ms and can be swiped away or closed with OK.
            favViewHolder.package_remaining.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (donationDTOs[position].getReceiver_name()!=null) {
                        Intent in = new Intent(getActivity(), DonationDetailActivity.class);
                        in.putExtra("donation_myID", donationDTOs[position].getDonation_myID());
                        startActivity(in);
                    }
                    else SnackbarManager.show(
                            Snackbar.with(getActivity()) // context
                                    .text("Detail not available".toUpperCase()).actionLabel("OK").actionColorResource(R.color.green_3).swipeToDismiss(true).dismissOnActionClicked(true).duration(2000));
                }
            });
}
    /**
     * Inflates one adp_donation_list row without attaching it, since the RecyclerView adds it
     * itself.
     */
    @Override
    public DonationViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adp_donation_list, viewGroup, false);
        return new DonationViewHolder(itemView);
    }
}




}
