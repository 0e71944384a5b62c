/*
 * Robolectric tests that log in as a volunteer, build the volunteer dashboard and check its
 * screens against the data served by CharityServer. Each test reaches a list either on the screen
 * the dashboard starts with or through a navigation drawer item, waits for its adapter, then reads
 * rows, clicks views and waits for the server's answer. Some tests change the server's tables,
 * either through the app's requests or by editing CharityServer.table directly, and then check
 * both the app's screens and the recorded rows.
 */
package com.dalviria.swc;

import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dalviria.swc.donor.DonationDetailActivity;
import com.dalviria.swc.server.CharityServer;
import com.dalviria.swc.vol.VolenteerDashboardActivity;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class VolunteerTest extends ServerTest {

    /**
     * Built anew in openVolunteer before every test, so a test never sees another test's screen.
     */
    private VolenteerDashboardActivity vol;

    @Before
    public void openVolunteer() throws Exception {
        // The login runs before the activity is built, so the dashboard is created after the
        // session exists.
        login("vikram@swc.org", "vol123");
        vol = Robolectric.buildActivity(VolenteerDashboardActivity.class).setup().get();
    }

    /**
     * A drawerItem of 0 skips the drawer and stays on the screen the dashboard opens with, as the
     * allotted-packages test does. The wait lasts until the list is in the layout and has an
     * adapter, so callers can read counts and rows at once.
     */
    private RecyclerView open(int drawerItem, int listId) throws Exception {
        if (drawerItem != 0) {
            ((NavigationView) vol.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerItem, 0);
        }
        waitFor(() -> vol.findViewById(listId) != null && ((RecyclerView) vol.findViewById(listId)).getAdapter() != null);
        return vol.findViewById(listId);
    }

    @Test
    public void allottedPackagesMarkDeliveredOnChosenDateAndRefresh() throws Exception {
        RecyclerView list = open(0, R.id.act_alloted_packages_rv);
        assertEquals(3, list.getAdapter().getItemCount());
        View delivered = row(list, 0);
        assertEquals("January 2026", text(delivered, R.id.adp_alloted_pack_month));
        assertEquals("Sunita Devi", text(delivered, R.id.adp_alloted_pack_receiver));
        assertEquals("Grocery", text(delivered, R.id.adp_alloted_pack_pack_name));
        assertEquals("DELIVERED", text(delivered, R.id.adp_alloted_pack_status));
        assertEquals(vol.getResources().getColor(R.color.green_1), ((TextView) delivered.findViewById(R.id.adp_alloted_pack_status)).getCurrentTextColor());
        // The flipper shows child 0 on a delivered row and child 1 on a not-delivered row, as row
        // 2 checks below.
        assertEquals(0, ((ViewFlipper) delivered.findViewById(R.id.adp_alloted_pack_vf)).getDisplayedChild());
        View noStock = row(list, 2);
        assertEquals("NOT DELIVERED", text(noStock, R.id.adp_alloted_pack_status));
        assertEquals(Color.RED, ((TextView) noStock.findViewById(R.id.adp_alloted_pack_status)).getCurrentTextColor());
        assertEquals(1, ((ViewFlipper) noStock.findViewById(R.id.adp_alloted_pack_vf)).getDisplayedChild());
        noStock.findViewById(R.id.adp_alloted_pack_receiver).performClick();
        // Clicking the receiver's name opens ReceiverDetailActivity with the receiver's id passed
        // as a String extra, here "2".
        assertEquals("2", opened(vol, ReceiverDetailActivity.class).getStringExtra("id"));
        // After the view is reused, clicking its icon must add no "Datepickerdialog" fragment, so
        // no picker listener from the not-delivered binding may carry over.
        recycled(list, 2, 0).findViewById(R.id.adp_alloted_pack_iv).performClick();
        idle(0);
        assertNull(vol.getFragmentManager().findFragmentByTag("Datepickerdialog"));

        row(list, 1).findViewById(R.id.adp_alloted_pack_iv).performClick();
        idle(0);
        DatePickerDialog picker = (DatePickerDialog) vol.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // The picker's month is zero-based, as in Calendar, so (2026, 1, 10) is 10 February 2026,
        // which the donor screen shows as "10-Feb-2026".
        picker.onDayOfMonthSelected(2026, 1, 10);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        waitForAnswer(Urls.CHANGE_STATUS);
        assertEquals("DELIVERED", text(row(list, 1), R.id.adp_alloted_pack_status));
        // The delivery must also show on the donor's side: row 1 of donation DN1's months gets the
        // chosen date and the DELIVERED status.
        Intent in = new Intent(vol, DonationDetailActivity.class).putExtra("donation_myID", "DN1");
        DonationDetailActivity detail = Robolectric.buildActivity(DonationDetailActivity.class, in).setup().get();
        RecyclerView months = detail.findViewById(R.id.act_donation_detail_rv);
        waitFor(() -> months.getAdapter() != null);
        assertEquals("10-Feb-2026", text(row(months, 1), R.id.adp_donation_detail_del_date));
        assertEquals("DELIVERED", text(row(months, 1), R.id.adp_donation_detail_status));

        // Status "2" is the value the server writes when it marks an allotment delivered. The row
        // is changed without any request, so only the pull to refresh can bring it into the list.
        CharityServer.table("allotments").get(2).getAsJsonObject().addProperty("status", "2");
        pull(vol.findViewById(R.id.act_alloted_packages_rrl));
        waitFor(() -> text(row(list, 2), R.id.adp_alloted_pack_status).equals("DELIVERED"));
    }

    @Test
    public void allottedPackagesStopLoadingWhenServerIsDown() throws Exception {
        CharityServer.stop();
        VolenteerDashboardActivity offline = Robolectric.buildActivity(VolenteerDashboardActivity.class).setup().get();
        // The server is stopped before the activity is built, so its first load fails. The test
        // then waits for the latest dialog to close and for a pull to end its refreshing state, so
        // neither stays up after a failed request.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        SwipeRefreshLayout refresh = offline.findViewById(R.id.act_alloted_packages_rrl);
        pull(refresh);
        waitFor(() -> !refresh.isRefreshing());
    }

    @Test
    public void packageListShowsKitsPriceAndOwnStock() throws Exception {
        RecyclerView list = open(R.id.action_pack_list, R.id.act_packages_rv);
        View grocery = row(list, 0);
        assertEquals("Grocery", text(grocery, R.id.adp_pack_name));
        assertEquals("12", text(grocery, R.id.adp_pack_kits));
        assertEquals("1200", text(grocery, R.id.adp_pack_totprice));
        assertEquals("3", text(grocery, R.id.adp_pack_stock));
        // A package for which the volunteer has no stock row shows 0.
        assertEquals("0", text(row(list, 1), R.id.adp_pack_stock));
    }

    @Test
    public void stockRequestIsSentAndRecorded() throws Exception {
        RecyclerView list = open(R.id.action_stock, R.id.act_stock_request_rv);
        View grocery = row(list, 0);
        assertEquals("Grocery", text(grocery, R.id.adp_req_stock_name));
        assertEquals("3", text(grocery, R.id.adp_req_stock_stock));
        grocery.findViewById(R.id.adp_req_stock_request).performClick();
        waitForAnswer(Urls.STOCK_REQUEST);
        assertEquals("Requested", text(grocery, R.id.adp_req_stock_request));
        idle(0);
        // The snackbar joins the app's own line and the server's reply. The reply reads "Request
        // #1" because the server numbers a request as the table's size plus one, so stock_requests
        // held no rows before this request.
        assertEquals("Stock request send successfully\nRequest #1 for Grocery recorded", snackbar(vol));
        JsonObject recorded = CharityServer.table("stock_requests").get(0).getAsJsonObject();
        assertEquals("VOL1", recorded.get("volunteer_myID").getAsString());
        assertEquals("PKG1", recorded.get("package_myID").getAsString());
        // Binding the same holder to position 1 must reset the button to "Request", so the
        // "Requested" state set for Grocery does not carry over to another package's row.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(grocery), 1);
        assertEquals("Request", text(grocery, R.id.adp_req_stock_request));
    }
}
