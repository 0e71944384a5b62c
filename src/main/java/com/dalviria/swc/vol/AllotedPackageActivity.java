/*
 * Fragment that lists the packages allotted to the logged-in volunteer and lets the volunteer mark
 * one as delivered. onCreateView parses the saved user JSON, shows a progress dialog and calls
 * fetchAllotedPackagesNew. A successful response fills allocatePackageDTOs and attaches a new
 * PackagesAdapter, and pull-to-refresh repeats the same fetch. Tapping a not-delivered status icon
 * opens a date picker through open_calender. The picked date goes out via changePackageStatus, and
 * on success the entry at that array index is set to status "2" and the list is redrawn. The
 * adapter reads allocatePackageDTOs directly, so the array is always assigned before an adapter is
 * attached.
 */
package com.dalviria.swc.vol;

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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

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
import com.dalviria.swc.bean.AllocatePackageDTO;
import com.dalviria.swc.bean.UserDataDTO;
import com.dalviria.swc.data.SavedData;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AllotedPackageActivity extends Fragment {

    private PackagesAdapter fav_adp;
    private UserDataDTO userData;
    /**
     * Locale used to upper-case the status labels, captured once per view creation.
     */
    private Locale l;
    private RecyclerView recList;
    private ProgressDialog pd;
    /**
     * Last fetched results. Adapter positions index this array, and those positions are the id
     * values passed to changePackageStatus.
     */
    private AllocatePackageDTO[] allocatePackageDTOs;

    /**
     * Taken when the view is created and later used as the picker's max date, so days after that
     * moment cannot be chosen.
     */
    private Calendar now;
    /**
     * Supplies the date the picker initially shows.
     */
    private Date today_date;
    /**
     * Last picked date as a "yyyy-MM-dd" string.
     */
    private String selected_date;
    private int receiver_i = 0;

    private RecyclerRefreshLayout actallotedpackagesrrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        l = Locale.getDefault();
        View v = inflater.inflate(R.layout.act_alloted_packages, container, false);

        actallotedpackagesrrl = (RecyclerRefreshLayout) v.findViewById(R.id.act_alloted_packages_rrl);

        now = Calendar.getInstance();
        today_date = new Date(System.currentTimeMillis());

        // Its getMyID value identifies the volunteer in both the fetch request and the status
        // request.
        userData = new Gson().fromJson(SavedData.getUserData(), UserDataDTO.class);

        pd = new ProgressDialog(getActivity());
        pd.setMessage("Loading");
        // Dismissed only by the fetch callbacks: on success, on a false status, on a
        // JSONException, or on a network error.
        pd.show();

        recList = (RecyclerView) v.findViewById(R.id.act_alloted_packages_rv);
        recList.setHasFixedSize(true);
        // A span count of 1 makes the grid a single-column list.
        GridLayoutManager gm = new GridLayoutManager(getActivity(), 1);
        recList.setLayoutManager(gm);

        // Passing -1 for offset and limit leaves both out of the request, so it carries only the
        // volunteer id.
        fetchAllotedPackagesNew(userData.getMyID(), -1, -1);
        actallotedpackagesrrl.setOnRefreshListener(new RecyclerRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchAllotedPackagesNew(userData.getMyID(), -1, -1);
            }
        });
        return v;
    }

    /**
     * Posts to ALLOTTED_PACKAGES. When "status" is true, "results" under "response" is parsed into
     * the array and a new adapter is attached. A false status, a JSONException or a network error
     * only stops the spinner and dismisses the dialog, so any list already shown stays in place.
     */
    public void fetchAllotedPackagesNew(final String volunteer_myID, final int offset, final int limit) {

        MyRequest fetchAllotedPackageRequest = new MyRequest
                (Request.Method.POST, Urls.ALLOTTED_PACKAGES, fetchAllotedPackageRequestParams(volunteer_myID, offset, limit), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Test.err(getClass().getName(), Urls.ALLOTTED_PACKAGES + " " + response.toString());
                            // Done before anything is parsed, so the spinner also stops when the
                            // JSON turns out to be malformed.
                            actallotedpackagesrrl.setRefreshing(false);
                            if (response.getBoolean("status")) {
                                // "results" is read as a string and parsed by Gson into an array.
                                // A new adapter replaces the old one instead of the old one being
                                // notified.
                                allocatePackageDTOs = new Gson().fromJson
                                        (response.getJSONObject("response").getString("results"), AllocatePackageDTO[].class);
                                fav_adp = new PackagesAdapter();
                                recList.setAdapter(fav_adp);
                                pd.dismiss();
                            } else {
                                pd.dismiss();
                            }
                        } catch (JSONException e) {
                            Test.err(getClass().getName(), e.toString());
                            pd.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Test.err(getClass().getName(), error.toString());
                        actallotedpackagesrrl.setRefreshing(false);
                        pd.dismiss();
                    }
                }
                );
        // With caching off, every refresh goes to the network rather than returning a cached
        // response.
        fetchAllotedPackageRequest.setShouldCache(false);
        // With two retries, Volley makes up to three attempts. Each attempt's timeout grows by
        // itself times the multiplier, so with the default multiplier of 1 and a timeout T the
        // attempts wait T, 2T and 4T.
        fetchAllotedPackageRequest.setRetryPolicy(new DefaultRetryPolicy(
                AppVariables.MY_SOCKET_TIMEOUT_MS,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(fetchAllotedPackageRequest);
    }

    /**
     * -1 works as "not set" for both numbers. For example, offset 20 with limit -1 gives
     * {volunteer_myID, offset="20"}.
     */
    private Map<String, String> fetchAllotedPackageRequestParams(String volunteer_myID, int offset, int limit) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("volunteer_myID", volunteer_myID);
        if (offset != -1) {
            params.put("offset", ""+offset);
        }
        if (limit != -1) {
            params.put("limit", ""+limit);
        }
        Test.print_params(getClass().getName(), params);
        return params;
    }

    /**
     * id is the adapter position captured when the icon was tapped, so it indexes whatever array
     * is current when the response arrives. A failed or false response leaves the local entry
     * unchanged.
     */
    public void changePackageStatus(final String vol_myid, final String allotted_myid, final String date, final int status, final int id) {

        MyRequest changePackageStatusRequest = new MyRequest
                (Request.Method.POST, Urls.CHANGE_STATUS, changePackageStatusRequestParams(vol_myid, allotted_myid, date, status), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Test.err(getClass().getName(), Urls.CHANGE_STATUS + " " + response.toString());
                            if (response.getBoolean("status")) {
                                // Only the local copy is updated to "2", the value the adapter
                                // treats as delivered. notifyDataSetChanged then rebinds the row
                                // with the green label and no click listener.
                                allocatePackageDTOs[id].setStatus("2");
                                fav_adp.notifyDataSetChanged();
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
                }
                );
        changePackageStatusRequest.setShouldCache(false);
        changePackageStatusRequest.setRetryPolicy(new DefaultRetryPolicy(
                AppVariables.MY_SOCKET_TIMEOUT_MS,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(changePackageStatusRequest);
    }


    /**
     * Only the volunteer id, the allotted id and the date are put in the map.
     */
    private Map<String, String> changePackageStatusRequestParams(String vol_myid, String allotted_myid, String date, final int status) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("volunteer_myID", vol_myid);
        params.put("allotted_myID", allotted_myid);
        // "time" carries the picked date in "yyyy-MM-dd" form.
        params.put("time", "" + date);
        Test.print_params(getClass().getName(), params);
        return params;
    }


    /**
     * Shows a date picker that opens on today and allows no later day. The chosen date is sent as
     * the delivery time for the allotment at adapter position id.
     */
    public void open_calender(final String allotted_myid, final int id) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

                        // The Date(int,int,int) constructor takes years since 1900 and a 0-based
                        // month, and the picker's monthOfYear is also 0-based. Year Y with
                        // monthOfYear 0 therefore becomes Date(Y-1900, 0, d) and is formatted with
                        // month "01".
                        selected_date = (sdf.format(new Date(year - 1900, monthOfYear, dayOfMonth)));
                        try {
                            changePackageStatus(userData.getMyID(), allotted_myid, selected_date, 0, id);
                        } catch (Exception e) {
                            // If building or queuing the request throws, the list is rebound so
                            // the row keeps showing its unchanged status.
                            fav_adp.notifyDataSetChanged();
                        }
                    }
                },
                today_date.getYear() + 1900,
                today_date.getMonth(),
                today_date.getDate()
        );
        dpd.setThemeDark(false);
        dpd.vibrate(false);
        dpd.dismissOnPause(false);
        dpd.setMaxDate(now);
        dpd.setAccentColor(getResources().getColor(R.color.green_1));
        // The dialog is shown through the host activity's fragment manager under the tag
        // "Datepickerdialog".
        dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    public void openBottomSheet(int id) {
    }

    /**
     * Holds the views of one allotted-package row. The flipper shows child 0 when the package has
     * stock and child 1 when it does not.
     */
    public static class PackagesViewHolder extends RecyclerView.ViewHolder {
        protected TextView pack_name;
        protected TextView month;
        protected TextView receiver;
        protected TextView status;
        protected ImageView status_iv;
        protected ViewFlipper adp_alloted_pack_vf;

        public PackagesViewHolder(View v) {
            super(v);
            pack_name = (TextView) v.findViewById(R.id.adp_alloted_pack_pack_name);
            month = (TextView) v.findViewById(R.id.adp_alloted_pack_month);
            receiver = (TextView) v.findViewById(R.id.adp_alloted_pack_receiver);
            status = (TextView) v.findViewById(R.id.adp_alloted_pack_status);
            status_iv = (ImageView) v.findViewById(R.id.adp_alloted_pack_iv);
            adp_alloted_pack_vf = (ViewFlipper) v.findViewById(R.id.adp_alloted_pack_vf);
        }
    }

    /**
     * Every call reads the outer allocatePackageDTOs, so status changes made in place appear after
     * notifyDataSetChanged.
     */
    class PackagesAdapter extends RecyclerView.Adapter<PackagesViewHolder> {
        public PackagesAdapter() {
        }

        @Override
        public int getItemCount() {
            return allocatePackageDTOs.length;
        }

        public AllocatePackageDTO getItem(int position) {
            return allocatePackageDTOs[position];
        }

        @Override
        public void onBindViewHolder(final PackagesViewHolder favViewHolder, final int i) {
            favViewHolder.month.setText(getItem(i).getMonth());
            favViewHolder.receiver.setText(getItem(i).getReceiver_firstname() + " " + getItem(i).getReceiver_lastname());
            favViewHolder.pack_name.setText(getItem(i).getPackage_name());

            // The listener is reattached on every bind with the current position, then opens
            // ReceiverDetailActivity with "vol" set to true and the receiver id.
            favViewHolder.receiver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(getActivity(), ReceiverDetailActivity.class);
                    in.putExtra("vol", true);
                    in.putExtra("id", getItem(i).getReceiver_id());
                    startActivity(in);
                }
            });

            // "2" means delivered throughout this class. The click listener is cleared because
            // holders are recycled, and a row that last showed an undelivered item would otherwise
            // keep its calendar listener.
            if (getItem(i).getStatus().equals("2")) {
                favViewHolder.status.setText("Delivered".toUpperCase(l));
                favViewHolder.status.setTextColor(getResources().getColor(R.color.green_1));
                favViewHolder.status_iv.setImageResource(R.drawable.delivered);
                favViewHolder.status_iv.setOnClickListener(null);
            } else if (!getItem(i).getStatus().equals("2")) {
                favViewHolder.status.setText("Not Delivered".toUpperCase(l));
                favViewHolder.status.setTextColor(Color.RED);
                favViewHolder.status_iv.setImageResource(R.drawable.not_delivered);

                favViewHolder.status_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the allotment id and this row's position, which later becomes the
                        // array index updated on success.
                        open_calender(getItem(i).getAllotted_myID(), i);
                    }
                });
            }

            // The two conditions together cover every stock value. For example, stock 3 shows
            // child 0, while 0 or -1 shows child 1.
            if (getItem(i).getStock() > 0) {
                favViewHolder.adp_alloted_pack_vf.setDisplayedChild(0);
            } else if (getItem(i).getStock() <= 0) {
                favViewHolder.adp_alloted_pack_vf.setDisplayedChild(1);
            }
        }

        @Override
        public PackagesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // attachToRoot is false because the RecyclerView adds the row itself.
            View itemView = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.adp_alloted_packages_list, viewGroup, false);

            return new PackagesViewHolder(itemView);
        }


    }
}
