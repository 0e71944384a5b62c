/*
 * Drives the login, change-password and logout screens against the test server that ServerTest
 * starts. Each test logs in through the real login screen and waits for the server's logged
 * answer. It then checks which screen opened, what the snackbar says and what SavedData holds.
 */
package com.dalviria.swc;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.widget.EditText;

import com.dalviria.swc.data.SavedData;
import com.dalviria.swc.donor.DonorActivity;
import com.dalviria.swc.vol.VolenteerDashboardActivity;
import com.dd.processbutton.iml.ActionProcessButton;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends ServerTest {

    @Test
    public void logInOpensEachRolesDashboardAndWrongPasswordStays() throws Exception {
        // A wrong password returns no next screen and saves no user.
        assertNull(login("vikram@swc.org", "wrong"));
        assertNull(SavedData.getUserData());
        assertEquals(VolenteerDashboardActivity.class, login("vikram@swc.org", "vol123"));
        assertEquals(DonorActivity.class, login("anita@swc.org", "don123"));
        // The saved user is the server's JSON for the donor account, so its myID is DON1.
        assertTrue(SavedData.getUserData().contains("\"myID\":\"DON1\""));
    }

    @Test
    public void changePasswordChecksInputThenServerStoresNewPassword() throws Exception {
        login("anita@swc.org", "don123");
        Activity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        final ActionProcessButton button = change.findViewById(R.id.act_change_submit_btn);
        // Each case holds the old, new and confirm fields, then the expected snackbar text: an
        // empty old password, an empty new one, and a confirm that does not match.
        String[][] cases = {{"", "new1", "new1", "Enter old password"}, {"don123", "", "", "Enter new password"},
                {"don123", "new1", "new2", "Password not matched"}};
        for (String[] c : cases) {
            ((EditText) change.findViewById(R.id.act_change_old)).setText(c[0]);
            ((EditText) change.findViewById(R.id.act_change_new)).setText(c[1]);
            ((EditText) change.findViewById(R.id.act_change_confirm)).setText(c[2]);
            button.performClick();
            idle(0);
            assertEquals(c[3], snackbar(change));
            // Runs four seconds of main-looper time, so delayed work from this case is done before
            // the next one starts.
            idle(4);
        }
        ((EditText) change.findViewById(R.id.act_change_old)).setText("wrong");
        ((EditText) change.findViewById(R.id.act_change_new)).setText("new1");
        ((EditText) change.findViewById(R.id.act_change_confirm)).setText("new1");
        button.performClick();
        waitForAnswer(Urls.CHANGE_PASSWORD);
        // A wrong old password leaves the button at progress -1, its error state, and the screen
        // stays open.
        assertEquals(-1, button.getProgress());
        idle(4);
        assertFalse(change.isFinishing());

        ((EditText) change.findViewById(R.id.act_change_old)).setText("don123");
        button.performClick();
        waitForAnswer(Urls.CHANGE_PASSWORD);
        assertEquals("Changed", button.getText().toString());
        idle(4);
        // Four seconds after success the screen has finished. The old password then fails and the
        // new one logs in, which shows the server stored it.
        assertTrue(change.isFinishing());
        assertNull(login("anita@swc.org", "don123"));
        assertEquals(DonorActivity.class, login("anita@swc.org", "new1"));
    }

    @Test
    public void logOutFromEachDashboardClearsUserAndOpensLogin() throws Exception {
        // Runs once for the volunteer account and once for the donor account; each login returns
        // that role's dashboard class.
        for (String[] user : new String[][]{{"vikram@swc.org", "vol123"}, {"anita@swc.org", "don123"}}) {
            Class<?> dashboard = login(user[0], user[1]);
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) dashboard).setup().get();
            NavigationView nav = activity.findViewById(R.id.nav_view);
            nav.getMenu().performIdentifierAction(R.id.action_logout, 0);
            idle(0);
            assertEquals("Do you want to logout?", snackbar(activity));
            // Pressing the snackbar's action confirms the logout: it clears the user, finishes the
            // dashboard and starts login.
            activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
            idle(2);
            assertNull(SavedData.getUserData());
            assertTrue(activity.isFinishing());
            assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
