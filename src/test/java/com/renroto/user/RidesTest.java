/*
 * Robolectric tests cover My rides from the home drawer for the seeded orders, listed newest first
 * so that order 6 is row 0 and order 1 is row 5. Both the list and the details are checked,
 * including the status icon, fare, dates, addresses and which buttons each state enables.
 * openMyRides waits until the list shows the expected count or the empty card. openOrder taps a
 * row and returns the details view shown in completeLay. The cancel test follows the request
 * through to the backend record and the driver push, then to a fresh HomeActivity.
 */
package com.renroto.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.renroto.user.Activity.HomeActivity;
import com.renroto.user.Fragment.ConfirmRideMapFragment;
import com.renroto.user.Fragment.RideDetailsFragement;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My rides from the drawer, ride details, cancel and track. Seeded orders of user 1, newest first: 6..1. */
public class RidesTest extends AppTestBase {

    /**
     * With rows 0 the wait is for the no-live-order card. Otherwise it waits for the adapter to
     * hold that many orders with at least one row drawn.
     */
    private ListView openMyRides(HomeActivity home, int rows) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_myrides, 0);
        waitFor("my rides", () -> {
            ListView list = home.findViewById(R.id.lvorders);
            return list != null && (rows == 0 ? home.findViewById(R.id.cv_no_liveorder).getVisibility() == View.VISIBLE
                    : list.getAdapter() != null && list.getCount() == rows && list.getChildCount() > 0);
        });
        return home.findViewById(R.id.lvorders);
    }

    /** Scrolls the list to the row and returns it. */
    private static View row(ListView list, int position) {
        // setSelection plus idle lays the list out around the row. getChildAt takes an index among
        // the visible children, so position 5 with first visible 3 is child 2.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int icon(View root, int id) {
        // The drawable resource the background was created from, which identifies the status icon.
        return shadowOf(root.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Taps the row of the order and returns the details' view. */
    private View openOrder(HomeActivity home, int orderid) {
        ListView list = openMyRides(home, 6);
        // Orders 6 to 1 sit at positions 0 to 5, so order 4 is row 2 and order 1 is row 5.
        row(list, 6 - orderid).findViewById(R.id.llorder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The details replace the list in completeLay.
        Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.completeLay);
        assertTrue(f instanceof RideDetailsFragement);
        return f.getView();
    }

    @Test
    public void myRidesListsEachStateWithFareAndDateOrNoLiveOrderCard() {
        HomeActivity home = launchHome();
        ListView list = openMyRides(home, 6);
        assertEquals(View.VISIBLE, home.findViewById(R.id.completeLay).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.cv_no_liveorder).getVisibility());
        // The expected icons by row, that is, for orders 6 down to 1.
        int[] icons = {R.drawable.cancelledbyuser, R.drawable.schedule, R.drawable.accepted, R.drawable.cancelledbysystem,
                R.drawable.cancelledbydriver, R.drawable.cpmpleted};
        for (int i = 0; i < icons.length; i++) {
            assertEquals("row " + i, icons[i], icon(row(list, i), R.id.ivcancelorder));
        }
        assertEquals("02-11-2026 09:15:00", text(row(list, 5), R.id.tvordertime));
        // Row 3, order 3, was cancelled by the system and hides its drop address.
        assertEquals(View.INVISIBLE, row(list, 3).findViewById(R.id.tvdropaddress).getVisibility());
        assertEquals("\u20B9 0", text(row(list, 3), R.id.totalFare)); // no amount: no cab came
        // scrolled back: the row drawn anew keeps its date
        View cancelledByUser = row(list, 0);
        assertEquals("\u20B9 113", text(cancelledByUser, R.id.totalFare));
        assertEquals("01-12-2026 19:20:00", text(cancelledByUser, R.id.tvordertime));
        // The car type and order id C6 share one label, which starts with a space.
        assertEquals(" Mini . C6", text(cancelledByUser, R.id.tvcartypenorderid));
        assertEquals("Phoenix Marketcity, Viman Nagar, Pune", text(cancelledByUser, R.id.tvpickaddress));
        waitForPicture(cancelledByUser, R.id.ivcarimage);

        // user 2 has no order
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("userid", "2").commit();
        list = openMyRides(home, 0);
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void rideDetailsShowTheOrderWithButtonsByStateAndTrackShowsItsMarkers() {
        HomeActivity home = launchHome();
        // pending Outstation order, no driver yet
        View v = openOrder(home, 5);
        assertEquals("Order Id : C5", text(v, R.id.tvorderid));
        assertEquals("Pune Railway Station, Agarkar Nagar, Pune", text(v, R.id.tvpickaddress));
        assertEquals("Bandra Kurla Complex, Bandra East, Mumbai", text(v, R.id.tvdropaddress));
        assertEquals("314 Km", text(v, R.id.tvorderdistance));
        assertEquals("\u20B9 2500", text(v, R.id.tvorderamount));
        assertEquals("Sedan Outstation - ", text(v, R.id.tvcardetails));
        assertEquals("Ride is scheduled.", text(v, R.id.tvdrivername));
        assertEquals("Booking Time : 16-12-2026 08:30:00", text(v, R.id.tvorderdatetime));
        assertEquals("Pick up date: 05-01-2027 06:00:00", text(v, R.id.tvpicktime));
        // The payment lines split the amount: all of it in cash, nothing from the wallet or a
        // promo code.
        assertEquals("Cash \n\u20B9 2500", text(v, R.id.tvcashi));
        assertEquals("Wallet \n\u20B9 0", text(v, R.id.tvwalleti));
        assertEquals("Promocode \n\u20B9 0", text(v, R.id.tvpromocodei));
        assertEquals(R.drawable.schedule, icon(v, R.id.ivorderstatus));
        // A scheduled order can be cancelled or tracked.
        assertTrue(v.findViewById(R.id.btncancelorder).isEnabled() && v.findViewById(R.id.btntrackride).isEnabled());

        // cancelled by the system, by the driver and completed: neither cancel nor track
        v = openOrder(home, 3);
        // With no driver, the driver label shows the cancel message instead.
        assertEquals("Ride is Cancelled.", text(v, R.id.tvdrivername));
        assertEquals("Pick up date: 15-11-2026 07:00:00", text(v, R.id.tvpicktime));
        assertFalse(v.findViewById(R.id.btncancelorder).isEnabled() || v.findViewById(R.id.btntrackride).isEnabled());
        v = openOrder(home, 2);
        // An order cancelled by its driver still names that driver.
        assertEquals("Prakash More", text(v, R.id.tvdrivername));
        assertEquals(R.drawable.cancelledbydriver, icon(v, R.id.ivorderstatus));
        assertFalse(v.findViewById(R.id.btncancelorder).isEnabled() || v.findViewById(R.id.btntrackride).isEnabled());
        v = openOrder(home, 1);
        assertEquals(R.drawable.cpmpleted, icon(v, R.id.ivorderstatus));
        assertFalse(v.findViewById(R.id.btncancelorder).isEnabled() || v.findViewById(R.id.btntrackride).isEnabled());

        // accepted city ride: its one-way distance, the driver, both buttons; track shows pick and drop
        v = openOrder(home, 4);
        assertEquals("3 Km", text(v, R.id.tvorderdistance));
        assertEquals("6 Min", text(v, R.id.tvordertime));
        assertEquals("Vijay Shinde", text(v, R.id.tvdrivername));
        // The map, driver and car pictures must each load.
        for (int picture : new int[]{R.id.ivstamap, R.id.ivdriverimg, R.id.ivcarimage}) waitForPicture(v, picture);
        assertEquals("Pick up date: 16-12-2026 10:05:00", text(v, R.id.tvpicktime));
        assertTrue(v.findViewById(R.id.btncancelorder).isEnabled() && v.findViewById(R.id.btntrackride).isEnabled());
        // Track opens the ride map in completeLay.
        v.findViewById(R.id.btntrackride).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment track = home.getSupportFragmentManager().findFragmentById(R.id.completeLay);
        assertTrue(track instanceof ConfirmRideMapFragment);
        // One-element array: the callback lambda writes the map here because it cannot assign a
        // local variable.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) track.getView().findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor("map", () -> map[0] != null);
        List<Marker> markers = map[0].getMarkers();
        // Exactly two markers: first the pick, in green at the order's pick coordinates, then the
        // drop in red. Hue is compared exactly.
        assertEquals(2, markers.size());
        assertEquals(18.5195, markers.get(0).getPosition().latitude, 1e-6);
        assertEquals(73.8553, markers.get(0).getPosition().longitude, 1e-6);
        assertEquals(BitmapDescriptorFactory.HUE_GREEN, markers.get(0).getOptions().getIcon().hue, 0);
        assertEquals(18.5289, markers.get(1).getPosition().latitude, 1e-6);
        assertEquals(BitmapDescriptorFactory.HUE_RED, markers.get(1).getOptions().getIcon().hue, 0);
    }

    @Test
    public void cancelRefusesSelectReasonThenCancelsNotifiesTheDriverAndGoesHome() {
        HomeActivity home = launchHome();
        View v = openOrder(home, 4);
        v.findViewById(R.id.btncancelorder).performClick();
        // The reasons dialog is recognised by its spinner, since another dialog may be the latest
        // one before it appears.
        waitFor("reasons", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.spreason) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner reasons = dialog.findViewById(R.id.spreason);
        // Five entries: the Select Reason placeholder first, then the reasons.
        assertEquals(5, reasons.getCount());
        assertEquals("Select Reason", reasons.getSelectedItem().toString());
        assertEquals("Driver is late", reasons.getItemAtPosition(1).toString());

        // Cancelling with the placeholder selected is refused, and the order stays accepted.
        dialog.findViewById(R.id.btncancelride).performClick();
        assertEquals("Please Select Valid Reason", ShadowToast.getTextOfLatestToast());
        assertEquals("accept", order("4").get("status"));

        // Position 2 is "Changed my mind".
        reasons.setSelection(2);
        dialog.findViewById(R.id.btncancelride).performClick();
        // The push to the driver marks the end of the cancel request.
        waitFor("driver notified", () -> backend.pushes.size() == 1);
        Map<String, String> cancelled = order("4");
        assertEquals("cancel", cancelled.get("status"));
        assertEquals("user", cancelled.get("canceltype"));
        assertEquals("Changed my mind", cancelled.get("reason"));
        // The push goes to the token of driver 3, who serves order 4.
        assertEquals("driver-token-3", backend.pushes.get(0).get("firebaseid"));
        assertEquals("Taxi order cancelled", backend.pushes.get(0).get("body"));
        assertEquals("Order cancelled successfully", ShadowToast.getTextOfLatestToast());
        // After a cancel the home activity finishes and starts a new HomeActivity.
        waitFor("home", () -> home.isFinishing());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    private Map<String, String> order(String id) {
        // Searches the backend orders by id one by one and throws AssertionError, so a missing id
        // fails the test with that id named.
        for (Map<String, String> o : backend.orders()) {
            if (o.get("orderid").equals(id)) return o;
        }
        throw new AssertionError("no order " + id);
    }
}
