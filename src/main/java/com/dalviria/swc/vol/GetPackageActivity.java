/*
 * Fragment listing the packages available to the logged-in volunteer. onCreateView reads the
 * volunteer's ids from the saved user JSON, sets up a single-column list and calls getPackages
 * once. getPackages sends a GET with the volunteer id in the query string, and when "status" is
 * true it parses "results" into packages and attaches a new PackagesAdapter. Errors are only
 * logged, with no dialog or retry prompt, so the list stays empty until the view is created again.
 */
package com.dalviria.swc.vol;

import android.app.Fragment;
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

public class GetPackageActivity extends Fragment {

    PackagesAdapter fav_adp;
    private UserDataDTO userDataDTO;
    int vol_id;
    String vol_myid;

    RecyclerView recList;

    private PackagesDTO[] packages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.act_packages, container, false);

        userDataDTO = new Gson().fromJson(SavedData.getUserData(), UserDataDTO.class);
        vol_id = userDataDTO.getId();
        // The request identifies the volunteer by this value, not by vol_id.
        vol_myid = userDataDTO.getMyID();

        recList = (RecyclerView) v.findViewById(R.id.act_packages_rv);
        recList.setHasFixedSize(true);
        GridLayoutManager gm = new GridLayoutManager(getActivity(), 1);
        recList.setLayoutManager(gm);

        getPackages();
        return v;

    }

    public void getPackages() {
        // The id is appended as-is to the query string, and the body is null, so no parameter map
        // is sent.
        MyRequest getPackagesRequest = new MyRequest
                (Request.Method.GET, Urls.GET_PACKAGES+ "?volunteer_id="+vol_myid, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Test.err(getClass().getName(), Urls.GET_PACKAGES+ "?volunteer_id="+vol_myid + " " + response.toString());
                            // A false status leaves packages and the adapter untouched, so no list
                            // appears.
                            if (response.getBoolean("status")) {
                                packages = new Gson().fromJson
                                        (response.getJSONObject("response").getString("results"), PackagesDTO[].class);
                                // The adapter is created only after packages is assigned, so
                                // getItemCount never sees the field unset.
                                fav_adp = new PackagesAdapter();
                                recList.setAdapter(fav_adp);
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
        getPackagesRequest.setShouldCache(false);
        // Up to three attempts. With the default multiplier of 1, each attempt doubles the
        // previous timeout.
        getPackagesRequest.setRetryPolicy(new DefaultRetryPolicy(
                AppVariables.MY_SOCKET_TIMEOUT_MS,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(getPackagesRequest);

    }

    /**
     * Builds the same volunteer_id pair that getPackages places in the URL.
     */
    private Map<String, String> getPackagesRequestParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("volunteer_id", vol_myid);
        Test.print_params(getClass().getName(), params);
        return params;
    }

    /**
     * Holds the name, total price, kit and stock text views of one package row.
     */
    class PackagesViewHolder extends RecyclerView.ViewHolder {
        protected TextView packName;
        protected TextView price;
        protected TextView kit;
        protected TextView stock;

        public PackagesViewHolder(View v) {
            super(v);
            packName = (TextView) v.findViewById(R.id.adp_pack_name);
            price = (TextView) v.findViewById(R.id.adp_pack_totprice);
            kit = (TextView) v.findViewById(R.id.adp_pack_kits);
            stock = (TextView) v.findViewById(R.id.adp_pack_stock);
        }
    }

    /**
     * Reads the outer packages array on every call, so it reflects whatever array was assigned
     * before it was attached.
     */
    class PackagesAdapter extends RecyclerView.Adapter<PackagesViewHolder> {
        public PackagesAdapter() {
        }

        @Override
        public int getItemCount() {
            return packages.length;
        }

        public PackagesDTO getItem(int i) {
            return packages[i];
        }

        @Override
        public void onBindViewHolder(final PackagesViewHolder favViewHolder, final int i) {
            favViewHolder.packName.setText(getItem(i).getName());
            // Kits and total price go straight to setText.
            favViewHolder.kit.setText(getItem(i).getKits());
            favViewHolder.price.setText(getItem(i).getTotal_price());
            // The empty-string prefix turns the stock value into text. A numeric value is
            // therefore shown as digits and not passed to setText(int), which expects a resource
            // id.
            favViewHolder.stock.setText(""+getItem(i).getMy_stock());
        }

        @Override
        public PackagesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // attachToRoot is false because the RecyclerView adds the row itself.
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.adp_packages_list, viewGroup, false);

            return new PackagesViewHolder(itemView);
        }


    }
}
