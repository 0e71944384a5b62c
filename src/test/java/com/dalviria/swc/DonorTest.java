/*
 * Checks the donor's screens end to end against the test server. It covers notifications with
 * pull-to-refresh, the donations list, a donation's monthly detail, the receiver screen,
 * push-token registration and the handling of a push message. openDonor runs before each test,
 * logging in as the donor and opening DonorActivity, so every test starts from that dashboard and
 * the services it has started. Most steps trigger a request, then wait on the main looper until
 * the reply has reached the views.
 */
package com.dalviria.swc;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalviria.swc.data.SavedData;
import com.dalviria.swc.donor.DonationDetailActivity;
import com.dalviria.swc.donor.DonorActivity;
import com.dalviria.swc.gcm.GCMPushReceiverService;
import com.dalviria.swc.gcm.GCMRegistrationIntentService;
import com.dalviria.swc.server.CharityServer;
import com.google.gson.JsonObject;
import com.nispok.snackbar.SnackbarManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class DonorTest extends ServerTest {

    private DonorActivity donor;

    @Before
    public void openDonor() throws Exception {
        // login clears SavedData first, so the donor account is the only saved user.
        login("anita@swc.org", "don123");
        donor = Robolectric.buildActivity(DonorActivity.class).setup().get();
    }

    @Test
    public void dashboardListsNotificationsAndPullRefreshes() throws Exception {
        RecyclerView list = donor.findViewById(R.id.act_dashboard_rv);
        waitFor(() -> list.getAdapter() != null);
        // The server's seed data gives this donor two notifications.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Thank you for your donation D-002", text(row(list, 1), R.id.adp_dashboard_notification));

        // A third notification for DON1 goes straight into the server's table, so only a refresh
        // can bring it into the list.
        JsonObject added = new JsonObject();
        added.addProperty("donor_myID", "DON1");
        added.addProperty("notification", "February kit on its way");
        CharityServer.table("notifications").add(added);
        pull(donor.findViewById(R.id.act_dashboard_rrl));
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        // With the server stopped the refresh request fails, and the wait checks that the spinner
        // still stops.
        CharityServer.stop();
        SwipeRefreshLayout refresh = donor.findViewById(R.id.act_dashboard_rrl);
        pull(refresh);
        waitFor(() -> !refresh.isRefreshing());
    }

    @Test
    public void myDonationsShowFiguresAndOpenDetailOnlyWithReceiver() throws Exception {
        ((NavigationView) donor.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.action_donations, 0);
        // The list view may not exist yet, so the wait checks for it before counting rows.
        waitFor(() -> donor.findViewById(R.id.act_my_donation_rv) != null
                && ((RecyclerView) donor.findViewById(R.id.act_my_donation_rv)).getAdapter().getItemCount() == 2);
        RecyclerView list = donor.findViewById(R.id.act_my_donation_rv);
        View allotted = row(list, 0);
        // Row 0 is an allotted donation: its amounts carry the "Rs. " prefix and its receiver
        // shows first and last name.
        assertEquals("Rs. 1500", text(allotted, R.id.adp_donation_package_amount));
        assertEquals("Rs. 1100", text(allotted, R.id.adp_donation_remain_amount));
        assertEquals("Rs. 100", text(allotted, R.id.adp_donation_package_paid));
        assertEquals("Rs. 1400", text(allotted, R.id.adp_donation_balance));
        assertEquals("Grocery", text(allotted, R.id.adp_donation_package));
        assertEquals("Sunita Devi", text(allotted, R.id.adp_donation_receiver));
        // Clicking the remaining amount opens the donation's detail with its donation_myID;
        // clicking the receiver opens the receiver screen with the receiver id.
        allotted.findViewById(R.id.adp_donation_remain_amount).performClick();
        assertEquals("DN1", opened(donor, DonationDetailActivity.class).getStringExtra("donation_myID"));
        allotted.findViewById(R.id.adp_donation_receiver).performClick();
        assertEquals("1", opened(donor, ReceiverDetailActivity.class).getStringExtra("id"));

        // Row 1 has no receiver, so its receiver text reads NOT ALLOTED in red and the detail
        // click gives a snackbar instead.
        View notAllotted = row(list, 1);
        assertEquals("NOT ALLOTED", text(notAllotted, R.id.adp_donation_receiver));
        assertEquals(Color.RED, ((TextView) notAllotted.findViewById(R.id.adp_donation_receiver)).getCurrentTextColor());
        notAllotted.findViewById(R.id.adp_donation_remain_amount).performClick();
        idle(0);
        assertEquals("DETAIL NOT AVAILABLE", SnackbarManager.getCurrentSnackbar().getText());

        // One holder bound first to the unallotted row and then to the allotted one must turn
        // black again, so binding must reset the colour.
        assertEquals(Color.BLACK, ((TextView) recycled(list, 1, 0).findViewById(R.id.adp_donation_receiver)).getCurrentTextColor());
        // Bound the other way round, the receiver click must start nothing, so the click handler
        // must also follow the latest binding.
        recycled(list, 0, 1).findViewById(R.id.adp_donation_receiver).performClick();
        assertNull(shadowOf(donor).getNextStartedActivity());
    }

    @Test
    public void donationDetailShowsEachMonthAndFigures() throws Exception {
        // Opens the detail screen directly, with the same extra the donations list passes.
        Intent in = new Intent(donor, DonationDetailActivity.class).putExtra("donation_myID", "DN1");
        DonationDetailActivity detail = Robolectric.buildActivity(DonationDetailActivity.class, in).setup().get();
        RecyclerView list = detail.findViewById(R.id.act_donation_detail_rv);
        waitFor(() -> list.getAdapter() != null);
        View delivered = row(list, 0);
        // Row 0 is a delivered month and row 1 a pending one, whose missing delivery date shows as
        // "-".
        assertEquals("January 2026", text(delivered, R.id.adp_donation_detail_month));
        assertEquals("Sunita Devi", text(delivered, R.id.adp_donation_detail_receiver));
        assertEquals("15-Jan-2026", text(delivered, R.id.adp_donation_detail_del_date));
        assertEquals("100", text(delivered, R.id.adp_donation_detail_price));
        assertEquals("DELIVERED", text(delivered, R.id.adp_donation_detail_status));
        View pending = row(list, 1);
        assertEquals("-", text(pending, R.id.adp_donation_detail_del_date));
        assertEquals("NOT DELIVERED", text(pending, R.id.adp_donation_detail_status));
        // The two summary lines are looked up from the window, since they sit outside the list.
        assertEquals("Package Price:   Rs. 1200", text(detail.getWindow().getDecorView(), R.id.act_donation_detail_pack_price));
        assertEquals("Donor Remaining Amount:   Rs. 1400", text(detail.getWindow().getDecorView(), R.id.act_donation_detail_donor_remaining_price));
        pending.findViewById(R.id.adp_donation_detail_receiver).performClick();
        // The default here is true, so the check passes only if the detail sends vol explicitly as
        // false.
        assertFalse(opened(detail, ReceiverDetailActivity.class).getBooleanExtra("vol", true));
        // Rebinding the pending row's holder to the delivered row must give the status the green_1
        // colour.
        assertEquals(detail.getResources().getColor(R.color.green_1),
                ((TextView) recycled(list, 1, 0).findViewById(R.id.adp_donation_detail_status)).getCurrentTextColor());
    }

    @Test
    public void receiverDetailShowsMobileOnlyToVolunteer() throws Exception {
        // Both values of vol are tried. For true the mobile view must be visible and show the
        // number; for false it must be gone and empty.
        for (boolean vol : new boolean[]{false, true}) {
            Intent in = new Intent(donor, ReceiverDetailActivity.class).putExtra("id", "1").putExtra("vol", vol);
            ReceiverDetailActivity receiver = Robolectric.buildActivity(ReceiverDetailActivity.class, in).setup().get();
            View screen = receiver.getWindow().getDecorView();
            // The name stays empty until the reply is shown, so its text is the sign that the
            // request has finished.
            waitFor(() -> !text(screen, R.id.act_receiver_detail_name).isEmpty());
            assertEquals("Sunita Devi", text(screen, R.id.act_receiver_detail_name));
            assertEquals("12 Gandhi Road, Pune", text(screen, R.id.act_receiver_detail_address));
            assertEquals(vol ? View.VISIBLE : View.GONE, screen.findViewById(R.id.act_receiver_detail_mobile).getVisibility());
            assertEquals(vol ? "9800000001" : "", text(screen, R.id.act_receiver_detail_mobile));
        }
    }

    @Test
    public void pushRegistrationSendsTokenToServer() throws Exception {
        // Opening DonorActivity started the registration service; Robolectric only records started
        // services, so the test runs it by hand.
        Intent registration = shadowOf(donor).getNextStartedService();
        assertEquals(GCMRegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildIntentService(GCMRegistrationIntentService.class, registration).create().handleIntent();
        idle(0);
        // Registration then starts UpdateGCMService with the token as gcm_id, and the test runs
        // that service in turn.
        Intent update = shadowOf(donor).getNextStartedService();
        assertEquals(UpdateGCMService.class.getName(), update.getComponent().getClassName());
        Robolectric.buildIntentService(UpdateGCMService.class, update).create().handleIntent();
        // Row 2 of the server's users table belongs to the donor; its gcm_id stays null until the
        // update request arrives.
        waitFor(() -> !CharityServer.table("users").get(2).getAsJsonObject().get("gcm_id").isJsonNull());
        JsonObject user = CharityServer.table("users").get(2).getAsJsonObject();
        assertEquals("DON1", user.get("myID").getAsString());
        assertEquals(update.getStringExtra("gcm_id"), user.get("gcm_id").getAsString());
    }

    @Test
    public void pushMessageIsCountedAndNotifiesOpeningDonorScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Throws if the push service is not declared in the manifest, so the test also covers that
        // declaration.
        app.getPackageManager().getServiceInfo(new ComponentName(app, GCMPushReceiverService.class), 0);
        Intent push = new Intent().putExtra("from", "swc-sender").putExtra("message", "Your kit was delivered");
        // The extras are those of a push message. Starting the service once must count one
        // notification and post notification 100.
        Robolectric.buildService(GCMPushReceiverService.class, push).create().startCommand(0, 1);
        assertEquals(1, SavedData.getNotificationCount());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
        assertEquals("Your kit was delivered", shadowOf(notification).getContentTitle());
        // Tapping the notification must reopen the donor dashboard.
        assertEquals(DonorActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
