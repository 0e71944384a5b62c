/*
 * A Fragment that lists the donor's notifications in a single-column RecyclerView with
 * pull-to-refresh. onCreateView parses the saved user JSON into a UserDataDTO and requests
 * notifications for its MyID at once; each refresh gesture repeats the same request. A successful
 * Volley response replaces the shared notifications array and installs a fresh DashboardAdapter,
 * which reads that array for both count and items. The success path and the error callback each
 * call setRefreshing(false) to stop the spinner.
 */
package com.dalviria.swc.donor;

import android.app.Fragment;
import android.app.ProgressDialog;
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
import com.dalviria.swc.Test;
import com.dalviria.swc.Urls;
import com.dalviria.swc.bean.NotificationDTO;
import com.dalviria.swc.bean.UserDataDTO;
import com.dalviria.swc.data.SavedData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends Fragment {
    private RecyclerRefreshLayout actdashboardrrl;
    private RecyclerView actdashboardrv;
    private ProgressDialog pd;
    /**
     * Starts as an empty array rather than null, so the adapter reports zero items before any
     * response arrives.
     */
    private NotificationDTO[] notifications = new NotificationDTO[0];
    private UserDataDTO userDataDTO;

    public static DashboardActivity newInstance() {
        DashboardActivity fragment = new DashboardActivity();
        return fragment;
    }

    public DashboardActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    DashboardAdapter dashboardAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        actdashboardrrl = (RecyclerRefreshLayout) view.findViewById(R.id.act_dashboard_rrl);
        actdashboardrv = (RecyclerView) view.findViewById(R.id.act_dashboard_rv);

        // Parses the user JSON stored by SavedData.saveUserData; its MyID is the donor id used by
        // every fetch below.
        userDataDTO = new Gson().fromJson(SavedData.getUserData(), UserDataDTO.class);
        actdashboardrv.setHasFixedSize(true);
        // A grid with a span count of 1 lays items out as a plain vertical list.
        GridLayoutManager gm = new GridLayoutManager(getActivity(), 1);
        actdashboardrv.setLayoutManager(gm);
        pd = new ProgressDialog(getActivity());
        pd.setMessage("Loading");
        pd.setCancelable(false);
        // Passes -1 for offset and limit, the value fetchNotificationRequestParams treats as
        // absent.
        fetchNotification(userDataDTO.getMyID(), -1, -1);
        actdashboardrrl.setOnRefreshListener(new RecyclerRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchNotification(userDataDTO.getMyID(), -1, -1);
            }
        });

        return view;
    }


    public void fetchNotification(String donerMyId, final int offset, final int limit) {
        // The donor id goes into the query string of a GET, with null passed as the request body
        // argument.
        MyRequest fetchNotificationRequest = new MyRequest(Request.Method.GET, Urls.GET_NOTIFICATIONS + "?donor_id=" + donerMyId, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Inside the anonymous listener getClass() is that listener's class, so that
                    // is the name the log line carries.
                    Test.err(getClass().getName(), Urls.GET_NOTIFICATIONS + " " + response.toString());
                    // Stops the spinner before any JSON is read, so it ends even when status is
                    // false or a key is missing.
                    actdashboardrrl.setRefreshing(false);

                    if (response.getBoolean("status")) {
                        // With total_rows 0 nothing is replaced, so whatever list is on screen
                        // stays.
                        if (response.getJSONObject("response").getInt("total_rows") > 0) {
                            notifications = new Gson().fromJson(response.getJSONObject("response").getString("results"), NotificationDTO[].class);
                            // A new adapter is set instead of notifying the old one; it reads the
                            // notifications field just assigned.
                            dashboardAdapter = new DashboardAdapter();
                            actdashboardrv.setAdapter(dashboardAdapter);
                        }

                    }

                } catch (JSONException e) {
                    Test.err(getClass().getName(), e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Test.err(getClass().getName(), error.toString());
                actdashboardrrl.setRefreshing(false);

            }
        });

        // Caching is off, so every refresh goes to the server.
        fetchNotificationRequest.setShouldCache(false);
        // Volley tries up to three times (two retries); with the default multiplier of 1 the
        // timeout doubles on each retry.
        fetchNotificationRequest.setRetryPolicy(new DefaultRetryPolicy(AppVariables.MY_SOCKET_TIMEOUT_MS,
                2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(fetchNotificationRequest);
    }

    /*Fetch Notification Param*/
    private Map<String, String> fetchNotificationRequestParams(String donorMyID, int offset, int limit) {
        // Builds the donor_id parameter as a map, adding offset and limit only when they are not
        // -1; for example offset 0 and limit 10 give donor_id, offset "0" and limit "10", while -1
        // and -1 give donor_id alone.
        Map<String, String> params = new HashMap<>();
        params.put("donor_id", donorMyID);
        if (offset != -1) {
            params.put("offset", offset + "");
        }
        if (limit != -1) {
            params.put("limit", limit + "");
        }
        Test.print_params(getClass().getName(), params);
        return params;
    }


    //Dashboard ViewHolder
    public static class DashboardViewHolder extends RecyclerView.ViewHolder {
        protected TextView adpdashboardnotification;

        public DashboardViewHolder(View v) {
            super(v);
            adpdashboardnotification = (TextView) v.findViewById(R.id.adp_dashboard_notification);
        }
    }

    //Notification Adapter
    class DashboardAdapter extends RecyclerView.Adapter<DashboardViewHolder> {


        public DashboardAdapter() {
        }

        @Override
        public int getItemCount() {
            // Reads the outer fragment's array on each call, so the count follows whichever array
            // was last assigned.
            return notifications.length;
        }

        public NotificationDTO getItem(int position) {
            return notifications[position];
        }

        @Override
        public void onBindViewHolder(final DashboardViewHolder favViewHolder, final int i) {
            favViewHolder.adpdashboardnotification.setText(getItem(i).getNotification());

        }

        @Override
        public DashboardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // attachToRoot is false because RecyclerView adds the item view itself.
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adp_dashboard, viewGroup, false);
            return new DashboardViewHolder(itemView);
        }

    }


}
