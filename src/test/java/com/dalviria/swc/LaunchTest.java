/*
 * Checks app start without the test server. The splash hands over to login, the login screen's
 * first control returns to the splash, and a user already saved sends login straight to that
 * role's dashboard. Only what SavedData holds decides the route.
 */
package com.dalviria.swc;

import android.content.Intent;
import android.view.ViewGroup;

import com.dalviria.swc.data.SavedData;
import com.dalviria.swc.donor.DonorActivity;
import com.dalviria.swc.vol.VolenteerDashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashOpensLoginWhichGoesBackOrToSavedUsersDashboard() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Three seconds of main-looper time pass the splash's two-second delay.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The first child of the login layout's root view; clicking it starts the splash and
        // finishes login.
        ViewGroup screen = (ViewGroup) ((ViewGroup) first.findViewById(android.R.id.content)).getChildAt(0);
        screen.getChildAt(0).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // With role 3 saved, login forwards at once to the volunteer dashboard; the role 4 case
        // below goes to the donor screen.
        SavedData.saveUserData("{\"id\":2,\"myID\":\"VOL1\",\"role\":3,\"fullname\":\"Vera\"}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(VolenteerDashboardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        SavedData.saveUserData("{\"id\":3,\"myID\":\"DON1\",\"role\":4,\"fullname\":\"Dora\"}");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(DonorActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
