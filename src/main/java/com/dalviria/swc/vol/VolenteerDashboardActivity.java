/*
 * Hosts the volunteer dashboard: a toolbar, a navigation drawer and a frame whose fragment is
 * swapped as menu items are chosen. onCreate reads the saved user, wires the drawer toggle so the
 * header shows the user's full name each time the drawer opens, and installs a menu listener. That
 * listener either replaces the fragment in R.id.act_test_frag, starts the change-password screen
 * or offers logout, and then closes the drawer. On creation the allotted-packages fragment is
 * opened with the volunteer's ids as arguments.
 */
package com.dalviria.swc.vol;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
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
import com.dalviria.swc.bean.UserDataDTO;
import com.dalviria.swc.data.SavedData;

public class VolenteerDashboardActivity extends AppCompatActivity {

    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private UserDataDTO userDataDTO;
    /**
     * Shared by every fragment switch; each switch begins a new transaction before replace and
     * commit, because a transaction can be committed only once.
     */
    private FragmentTransaction transaction;
    private Bundle args;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_test);
        // The saved user supplies the full name for the drawer header and the id and myID passed
        // to the default fragment.
        userDataDTO = new Gson().fromJson(SavedData.getUserData(), UserDataDTO.class);

        Toolbar toolbar = (Toolbar) findViewById(R.id.apps_toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's own home button is turned off; the drawer toggle below supplies the drawer
        // indicator instead.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        toolbar.setTitleTextColor(Color.WHITE);

        setTitle(getResources().getString(R.string.app_name));

        final String username = userDataDTO.getFullname();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.act_test_drawer);
        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        // Both description string resources are passed as 0.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, 0, 0) {
            @Override
            public void onDrawerOpened(View drawerView) {
                // The header name is set on every opening, after the superclass updates the toggle
                // state.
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
        // Registering the toggle lets its indicator follow the drawer, and syncState matches the
        // icon to the drawer's current state.
        mDrawerToggle.syncState();

        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                switch (menuItem.getItemId()) {
                    // These menu entries create fragments with no arguments, unlike
                    // openAllocatedPackages, which passes the volunteer ids.
                    case R.id.action_pack_list:
                        GetPackageActivity get = new GetPackageActivity();
                        transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.act_test_frag, get);
                        transaction.commit();
                        break;

                    case R.id.action_alloted_pack:
                        AllotedPackageActivity al = new AllotedPackageActivity();
                        transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.act_test_frag, al);
                        transaction.commit();
                        break;


                    case R.id.action_stock:
                        StockRequestActivity st = new StockRequestActivity();
                        transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.act_test_frag, st);
                        transaction.commit();
                        break;

                    case R.id.action_password:
                        // Change password opens as a separate activity, so the dashboard stays
                        // underneath.
                        Intent in = new Intent(VolenteerDashboardActivity.this, ChangePasswordActivity.class);
                        startActivity(in);
                        break;

                    case R.id.action_logout:
                        // Logout happens only if YES is tapped while the snackbar is showing;
                        // otherwise nothing changes.
                        Snackbar.make(mDrawerLayout, "Do you want to logout?", Snackbar.LENGTH_LONG).setAction("YES", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Saved data is cleared at once; after a 1000 ms delay the
                                // dashboard finishes and the login screen starts.
                                SavedData.clear();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                        Intent in = new Intent(getApplicationContext(), LoginActivity.class);
                                        startActivity(in);
                                    }
                                }, 1000);
                            }
                        }).show();
                        break;
                }
                // Runs for every item, including logout, so the drawer closes while the snackbar
                // shows; returning true marks the item as selected.
                mDrawerLayout.closeDrawers();
                return true;
            }
        });

        openAllocatedPackages();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home item opens the drawer from the start edge; other items get the default
                // handling.
                mDrawerLayout.openDrawer(Gravity.START);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sets the default screen. vol_id is the numeric id turned into a string with "" +, and
     * vol_myid is the user's myID.
     */
    public void openAllocatedPackages() {

        AllotedPackageActivity al = new AllotedPackageActivity();
        args = new Bundle();
        args.putString("vol_id", "" + userDataDTO.getId());
        args.putString("vol_myid", userDataDTO.getMyID());
        al.setArguments(args);
        transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.act_test_frag, al);
        transaction.commit();

    }

}
