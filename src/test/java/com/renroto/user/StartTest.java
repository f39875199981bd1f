/*
 * Robolectric tests of the launcher activity: a first launch shows the mobile-number panel with
 * the OTP panel hidden and asks for permissions, while a signed-in user with permissions and a
 * stored location is sent straight to HomeActivity, whose drawer header shows that user.
 */
package com.renroto.user;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renroto.user.Activity.HomeActivity;
import com.renroto.user.Activity.LoginCheckActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void launcherShowsLoginAndAsksForPermissions() {
        LoginCheckActivity activity = Robolectric.buildActivity(LoginCheckActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlsendotp).getVisibility());
        assertTrue(activity.findViewById(R.id.rlotplayout).getVisibility() != View.VISIBLE);
        // A first launch with nothing granted asks for seven permissions in one request.
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void signedInUserGoesStraightHome() {
        grantPermissions();
        signIn();
        fixLocation(PUNE_LAT, PUNE_LNG);
        LoginCheckActivity login = Robolectric.buildActivity(LoginCheckActivity.class).setup().get();
        // No click is needed: setup alone makes the launcher start HomeActivity.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = launchHome();
        View header = ((android.support.design.widget.NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Asha Kulkarni", ((TextView) header.findViewById(R.id.tvusername)).getText().toString());
        assertEquals("9876543210", ((TextView) header.findViewById(R.id.tvusermobileno)).getText().toString());
        assertNotNull(home.findViewById(R.id.map));
    }
}
