/*
 * Hosts the donor's main screen: a toolbar with a navigation drawer and one fragment container,
 * first filled with the dashboard fragment. onCreate also starts GCMRegistrationIntentService and
 * listens on the local broadcast bus; when it reports success, the token is handed to
 * UpdateGCMService. Drawer items either swap the fragment in the container, open the password
 * screen, or ask to confirm logout. The signed-in user's data is read from SavedData as JSON, and
 * the full name is shown in the drawer header. The broadcast receiver is registered in onCreate
 * and removed in onDestroy, so the two must stay paired.
 */
package com.dalviria.swc.donor;

import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalviria.swc.ChangePasswordActivity;
import com.dalviria.swc.LoginActivity;
import com.dalviria.swc.R;
import com.dalviria.swc.UpdateGCMService;
import com.dalviria.swc.bean.UserDataDTO;
import com.dalviria.swc.data.SavedData;
import com.dalviria.swc.gcm.GCMRegistrationIntentService;

public class DonorActivity extends AppCompatActivity {

    DrawerLayout mDrawerLayout;
    NavigationView mNavigationView;
    Bundle args;
    FragmentTransaction transaction;
    private UserDataDTO userDataDTO;
    String donor_myID;
    String doner_id;

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // One unregister call drops this receiver for both action filters it was registered with
        // in onCreate, so no broadcast reaches a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_doner);
        // The same receiver is registered once per action, so it gets both the success and the
        // error broadcast and tells them apart by action in onReceive.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter(GCMRegistrationIntentService.REGISTRATION_SUCCESS));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter(GCMRegistrationIntentService.REGISTRATION_ERROR));
        // The service runs in the background; its result comes back only through the broadcasts
        // registered above, which is why the receiver is registered first.
        Intent intent = new Intent(this, GCMRegistrationIntentService.class);
        startService(intent);
        doner_id = getIntent().getStringExtra("doner_id");
        donor_myID = getIntent().getStringExtra("doner_myid");
        // SavedData holds the user as a JSON string; if it held no user, userDataDTO would be null
        // and getFullname below would throw.
        userDataDTO = new Gson().fromJson(SavedData.getUserData(), UserDataDTO.class);

        Toolbar toolbar = (Toolbar) findViewById(R.id.apps_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        toolbar.setTitleTextColor(Color.WHITE);
        setTitle(getResources().getString(R.string.app_name));
        mDrawerLayout = (DrawerLayout) findViewById(R.id.act_test_drawer);
        String username = userDataDTO.getFullname();
        DashboardActivity d = new DashboardActivity();

        // Fills the container at startup, so the dashboard shows before any drawer item is picked;
        // later choices replace this fragment in the same container.
        transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.act_test_frag, d);
        transaction.commit();

        mNavigationView = (NavigationView) findViewById(R.id.nav_view);

        // Zero is passed for both accessibility string resources; the overridden open callback
        // writes the captured full name into the header view each time the drawer opens.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, 0, 0) {
            @Override
            public void onDrawerOpened(View drawerView) {

                super.onDrawerOpened(drawerView);
                ((TextView) mNavigationView.findViewById(R.id.nav_header_name)).setText(username);
            }

            @Override
            public void onDrawerClosed(View drawerView) {

                super.onDrawerClosed(drawerView);
            }
        };

        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Aligns the toolbar indicator with the drawer's current open or closed state, which
        // matters after a restore with the drawer open.
        mDrawerToggle.syncState();

        mNavigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {

                        switch (menuItem.getItemId()) {
                            case R.id.action_dashboard:

                                DashboardActivity d = new DashboardActivity();

                                transaction = getFragmentManager().beginTransaction();
                                transaction.replace(R.id.act_test_frag, d);
                                transaction.commit();
                                break;
                            case R.id.action_donations:
                                MyDonationActivity my_d = new MyDonationActivity();
                                transaction = getFragmentManager().beginTransaction();
                                transaction.replace(R.id.act_test_frag, my_d);
                                transaction.commit();
                                break;
                            // Opens a separate activity and leaves the current fragment in place,
                            // so going back returns to the same screen.
                            case R.id.action_password:
                                Intent in = new Intent(DonorActivity.this, ChangePasswordActivity.class);
                                startActivity(in);
                                break;
                            case R.id.action_logout:

                                // Logout takes effect only if YES is tapped before the long
                                // snackbar times out; otherwise nothing changes.
                                Snackbar.make(mDrawerLayout, "Do you want to logout?", Snackbar.LENGTH_LONG).setAction("YES", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Stored user data is wiped before the login screen
                                        // starts, so that screen does not find the old session;
                                        // finish removes this activity from the back stack.
                                        SavedData.clear();
                                        finish();
                                        Intent logout = new Intent(getApplicationContext(), LoginActivity.class);
                                        startActivity(logout);

                                    }
                                }).show();
                                break;
                            default:
                                break;
                        }
                        // Runs for every item, including logout, so the drawer closes before the
                        // snackbar is answered; returning true marks the item as handled.
                        mDrawerLayout.closeDrawers();
                        return true;
                    }
                }
        );

    }

    /**
     * On success, the token extra is forwarded as "gcm_id" to UpdateGCMService; an error broadcast
     * triggers nothing.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(GCMRegistrationIntentService.REGISTRATION_SUCCESS)) {
                String token = intent.getStringExtra("token");
                Intent in = new Intent(DonorActivity.this, UpdateGCMService.class);
                in.putExtra("gcm_id", token);
                startService(in);
            } else if (intent.getAction().equals(GCMRegistrationIntentService.REGISTRATION_ERROR)) {

            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Opens the drawer from the start edge, which is the left in left-to-right
                // layouts, when the home/up item is pressed.
                mDrawerLayout.openDrawer(Gravity.START);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
