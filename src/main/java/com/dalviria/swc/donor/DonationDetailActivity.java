/*
 * Shows the delivery schedule of one donation, whose donation_myID arrives as an intent extra.
 * onCreate sets up the toolbar with an up arrow and a single-column list, then
 * fetch_donation_detail posts that id and shows a progress dialog until the reply. A successful
 * reply replaces donation_detailDTO, installs a DonationDetailAdapter when results exist, and
 * fills the package price and donor balance labels. The adapter reads rows straight from
 * donation_detailDTO, and tapping a receiver name opens ReceiverDetailActivity.
 */
package com.dalviria.swc.donor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.dalviria.swc.ReceiverDetailActivity;
import com.dalviria.swc.Test;
import com.dalviria.swc.Urls;
import com.dalviria.swc.bean.DonationDetailDTO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DonationDetailActivity extends AppCompatActivity {

    private RecyclerView recList;
    /**
     * Starts as an empty object rather than null, so it can be read before any response arrives.
     */
    private DonationDetailDTO donation_detailDTO = new DonationDetailDTO();
    String response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_donation_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.act_fav_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);
        setTitle(getResources().getString(R.string.app_name));

        // Null if the launching intent did not add this extra; the value is handed on unchanged to
        // the request.
        String donation_myID = getIntent().getStringExtra("donation_myID");


        recList = (RecyclerView) findViewById(R.id.act_donation_detail_rv);
        recList.setHasFixedSize(true);
        GridLayoutManager gm = new GridLayoutManager(this, 1);
        recList.setLayoutManager(gm);

        //Fetch Donation Detail work
        fetch_donation_detail(donation_myID);

    }

    //Fetch Donation Detail
    public void fetch_donation_detail(String donation_myID) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Please Wait");
        // The dialog is dismissed in each of the four outcomes below: status true, status false, a
        // JSONException and a Volley error.
        pd.show();
        // The id travels in the parameter map given to MyRequest, built by
        // fetchMyDonationDetailParams.
        MyRequest fetchMyDonationDetailRequest = new MyRequest(Request.Method.POST, Urls.GET_MY_DONATION_DETAIL, fetchMyDonationDetailParams(donation_myID), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Test.err(getClass().getName(), Urls.GET_MY_DONATION_DETAIL + " " + response.toString());

                    if (response.getBoolean("status")) {
                        // The nested response object is read as a string and mapped by Gson onto
                        // the whole DonationDetailDTO.
                        donation_detailDTO = new Gson().fromJson(response.getString("response"), DonationDetailDTO.class);

                        // Without results no adapter is set, but the two price labels below are
                        // still filled.
                        if (donation_detailDTO.getResults() != null) {
                            DonationDetailAdapter donation_detail_adp =
                                    new DonationDetailAdapter();
                            recList.setAdapter(donation_detail_adp);
                        }
                        ((TextView) findViewById(R.id.act_donation_detail_pack_price)).setText("Package Price:   Rs. " + donation_detailDTO.getPackage_price());
                        ((TextView) findViewById(R.id.act_donation_detail_donor_remaining_price)).setText("Donor Remaining Amount:   Rs. " + donation_detailDTO.getBalance());
                        pd.dismiss();
                    } else {
                        pd.dismiss();
                    }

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

        // Caching is off and the retry policy matches the dashboard's: two retries after the first
        // attempt, the timeout doubling each time under the default multiplier.
        fetchMyDonationDetailRequest.setShouldCache(false);
        fetchMyDonationDetailRequest.setRetryPolicy(new DefaultRetryPolicy(AppVariables.MY_SOCKET_TIMEOUT_MS,
                2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(fetchMyDonationDetailRequest);
    }

    /*Fetch Donation Detail Param*/
    private Map<String, String> fetchMyDonationDetailParams(String donation_myID) {
        // Only donation_myID is sent; the map is logged through Test.print_params before it is
        // returned.
        Map<String, String> params = new HashMap<>();
        params.put("donation_myID", donation_myID);
        Test.print_params(getClass().getName(), params);
        return params;
    }


    //On OptionMenu Click
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // This id is the up arrow enabled in onCreate; finishing returns to the previous
            // screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //Donation Detail View Holder
    public static class DonationDetailViewHolder extends RecyclerView.ViewHolder {
        protected TextView month, del_date, status, price, receiver;

        public DonationDetailViewHolder(View v) {
            super(v);
            month = (TextView) v.findViewById(R.id.adp_donation_detail_month);
            del_date = (TextView) v.findViewById(R.id.adp_donation_detail_del_date);
            price = (TextView) v.findViewById(R.id.adp_donation_detail_price);
            status = (TextView) v.findViewById(R.id.adp_donation_detail_status);
            receiver = (TextView) v.findViewById(R.id.adp_donation_detail_receiver);

        }
    }

    //Donation Detail Adapter
    class DonationDetailAdapter extends RecyclerView.Adapter<DonationDetailViewHolder> {

        public DonationDetailAdapter() {

        }

        @Override
        public int getItemCount() {

            // Only reached once the adapter is set, which happens only when getResults() was
            // non-null.
            return donation_detailDTO.getResults().size();
        }


        @Override
        public void onBindViewHolder(final DonationDetailViewHolder favViewHolder, final int i) {

            // Each row reads the i-th entry of the results list held by the activity field.
            favViewHolder.month.setText(donation_detailDTO.getResults().get(i).getMonth());
            // First and last names are joined with a single space.
            favViewHolder.receiver.setText(donation_detailDTO.getResults().get(i).getReceiver_firstname() + " " + donation_detailDTO.getResults().get(i).getReceiver_lastname());
            favViewHolder.receiver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(DonationDetailActivity.this, ReceiverDetailActivity.class);
                    // Uses the i captured at bind time to pick the receiver id, and vol false goes
                    // with it.
                    in.putExtra("id", donation_detailDTO.getResults().get(i).getReceiver_id());
                    in.putExtra("vol", false);
                    startActivity(in);
                }
            });
            try {
                // Delivery dates come in as month-day-year and are shown as day, abbreviated month
                // name in the default locale, and year; any failure, a missing date included,
                // shows "-" instead.
                SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy");
                SimpleDateFormat formatter2 = new SimpleDateFormat("dd-MMM-yyyy");

                Date date = formatter.parse(donation_detailDTO.getResults().get(i).getDelivery_date());
                favViewHolder.del_date.setText(formatter2.format(date));
            } catch (Exception e) {
                favViewHolder.del_date.setText("-");
            }

            favViewHolder.price.setText(donation_detailDTO.getResults().get(i).getPrice());

            // Only the status string "2" counts as delivered and shows in green; every other value
            // shows NOT DELIVERED in red.
            if (!donation_detailDTO.getResults().get(i).getStatus().equals("2")) {
                favViewHolder.status.setText("NOT DELIVERED");
                favViewHolder.status.setTextColor(Color.RED);
            } else {
                favViewHolder.status.setText("DELIVERED");
                favViewHolder.status.setTextColor(getResources().getColor(R.color.green_1));
            }

        }

        @Override
        public DonationDetailViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated without attaching, since RecyclerView adds the row itself.
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adp_donation_detail, viewGroup, false);
            return new DonationDetailViewHolder(itemView);
        }

    }

}
