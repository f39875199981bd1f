/*
 * Robolectric tests drive the signed-in rider's home screen: the category strip and cab markers,
 * choosing pick and drop places, the fare estimate dialog and booking a ride. Each check reads the
 * views, the map, shared preferences or the orders, pushes and SMS that backend records. Each test
 * reaches the home screen through homeAt or launchHome. Most then call row or places so the
 * five-row strip is filled before anything is tapped. Taps and searches go through the real views,
 * and waitFor holds the test until the named state is reached. placeWithoutPromo checks the order,
 * push and SMS that a booking must produce.
 */
package com.renroto.user;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.renroto.user.Activity.HomeActivity;
import com.renroto.user.Fragment.ConfirmRideMapFragment;
import com.renroto.user.Fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home screen, pick and drop places, fare estimate, ride now. */
public class BookingTest extends AppTestBase {
    /** West of Pune's cabs: only the Mini (car 1) and a Rental cab are within the 10 km the app asks for. */
    private static final double EDGE_LAT = 18.5195, EDGE_LNG = 73.77;
    /**
     * The addresses the app shows and stores for the two places most tests search for; they are
     * compared with the labels and with the placed order.
     */
    private static final String WADA = "Shaniwar Wada, Shaniwar Peth, Pune", PHOENIX = "Phoenix Marketcity, Viman Nagar, Pune";
    /**
     * The home activity of the running test. The helpers below (map, row, tap, input, clear) all
     * read from it, so each test assigns it before calling them.
     */
    private HomeActivity home;

    @Test
    public void homeShowsHeaderCabsCategoriesAndWallet() {
        // Starts at the western edge point, where only two cabs are in reach, so only Mini and
        // Rental get minutes and the other city rows read "No Cab".
        home = homeAt(EDGE_LAT, EDGE_LNG);
        View header = ((android.support.design.widget.NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Asha Kulkarni", text(header, R.id.tvusername));
        assertEquals("9876543210", text(header, R.id.tvusermobileno));
        // The map camera is centred on the location fix handed to homeAt.
        assertEquals(EDGE_LNG, map().getCameraTarget().longitude, 1e-9);
        // minutes from the directions stand-in: 1817 s to car 1, 1776 s to the Rental cab
        assertEquals("30 Min", text(row("Mini"), R.id.tvmin));
        // 1817 / 60 = 30.28 and 1776 / 60 = 29.6 are shown as 30 and 29, so the strip drops the
        // fraction of a minute rather than rounding it.
        assertEquals("29 Min", text(row("Rental"), R.id.tvmin));
        // The category picture must have been loaded into the row before the test goes on.
        waitForPicture(row("Mini"), R.id.ivcategoryimage);
        List<String> cabs = new ArrayList<>();
        for (Marker m : map().getMarkers()) cabs.add(m.getPosition().latitude + "," + m.getPosition().longitude);
        // Exactly the two cabs in range get markers, in this order, and no pick or drop marker
        // exists yet because no place was chosen.
        assertEquals(List.of("18.521,73.86", "18.523,73.862"), cabs);
        assertEquals("No Cab", text(row("Micro"), R.id.tvmin));
        assertEquals("No Cab", text(row("Sedan"), R.id.tvmin));
        // The Outstation row uses its own minutes label, tvoutstationmin, rather than tvmin.
        assertEquals(View.VISIBLE, row("Outstation").findViewById(R.id.tvoutstationmin).getVisibility());
        // The wallet balance is kept in the "session" preferences file (mode 0, private), not in
        // the default preferences that other checks read.
        assertEquals("150", app.getSharedPreferences("session", 0).getString("walletamount", ""));
    }

    @Test
    public void homeSurvivesARotation() {
        launchHome();
        // Adding the landscape qualifier and then calling configurationChange recreates the
        // activity as a rotation would, and home then points at the new instance.
        RuntimeEnvironment.setQualifiers("+land");
        home = homeController.configurationChange().get();
        // The new activity must attach a fresh HomeFragment to content_home before its views can
        // be read.
        waitFor("HomeFragment", () -> home.getSupportFragmentManager().findFragmentById(R.id.content_home) instanceof HomeFragment);
        android.support.design.widget.NavigationView drawer = home.findViewById(R.id.nav_view);
        assertEquals("Asha Kulkarni", text(drawer.getHeaderView(0), R.id.tvusername));
        // The strip is filled again in the new instance, here with 2 minutes for Mini.
        assertEquals("2 Min", text(row("Mini"), R.id.tvmin));
        // the home screen left behind listens to the location no more
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // One GPS request means only the new screen's request remains; a second one would show
        // that the destroyed screen is still registered.
        assertEquals(1, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        // Opening My rides from the recreated drawer and then running the queued main-thread work
        // shows that the drawer still works after the rotation.
        drawer.getMenu().performIdentifierAction(R.id.nav_myrides, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.completeLay).getVisibility());
    }

    @Test
    public void homeShowsBeforeLocationIsAllowed() {
        // Signs in without the grantPermissions and fixLocation steps that homeAt takes, so the
        // home screen is built while location is not yet allowed.
        signIn();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment's view and the category strip must exist even without a location.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_home).getView() != null);
        assertTrue(home.findViewById(R.id.hlistview) != null);
    }

    @Test
    public void cabsArePolledAgainAfterAFailedPoll() {
        home = launchHome();
        // Waits for the strip, by which time the first cab poll has finished and armed the next
        // one.
        row("Mini");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // driverloc holds "1" while the next poll is armed and "0" during the countdown to it.
        assertEquals("1", prefs.getString("driverloc", ""));
        // With the backend stopped, the next poll fails.
        backend.stop();
        fixLocation(PUNE_LAT, PUNE_LNG); // the next fix starts the 7 s countdown to the next poll
        waitFor("countdown", () -> "0".equals(prefs.getString("driverloc", "")));
        // idleFor moves the main looper's clock 7 seconds ahead, which runs out the countdown
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // After the failed poll the flag must come back to "1", so polling goes on.
        waitFor("armed again", () -> "1".equals(prefs.getString("driverloc", "")));
    }

    @Test
    public void pickAndDropPlaces() {
        home = launchHome();
        row("Mini"); // the strip is filled: a drop in another city selects its Outstation row
        searchPlace(home, R.id.place_autocomplete_fragment_pick, "Bandra Kurla Complex");
        // A pick in Mumbai while the current fix is in Pune is refused with this toast.
        waitFor("refusal", () -> "Sorry,Please select location from same city".equals(ShadowToast.getTextOfLatestToast()));
        // A refused pick leaves the search field empty and shows no pick label.
        assertEquals("", input(R.id.place_autocomplete_fragment_pick).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.tvpickadd).getVisibility());
        // a place the geocoder finds no address for is in no known city
        DeviceGeocoder.noAddress = true;
        // Clears the earlier refusal so that the wait below can only match a toast raised by this
        // search.
        ShadowToast.reset();
        searchPlace(home, R.id.place_autocomplete_fragment_pick, "Shaniwar Wada");
        waitFor("refusal", () -> "Sorry,Please select location from same city".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, home.findViewById(R.id.tvpickadd).getVisibility());
        // The flag is static, so it is set back before the same place is searched again with its
        // address available.
        DeviceGeocoder.noAddress = false;

        searchPlace(home, R.id.place_autocomplete_fragment_pick, "Shaniwar Wada");
        waitFor("pick", () -> home.findViewById(R.id.tvpickadd).getVisibility() == View.VISIBLE);
        assertEquals(WADA, text(home, R.id.tvpickadd));
        // The pick marker is the green one, placed at the searched place's latitude.
        assertEquals(18.5195, marker(BitmapDescriptorFactory.HUE_GREEN).getPosition().latitude, 1e-9);

        searchPlace(home, R.id.place_autocomplete_fragment_drop, "Bandra Kurla Complex");
        waitFor("drop", () -> home.findViewById(R.id.tvdropadd).getVisibility() == View.VISIBLE);
        assertEquals("Bandra Kurla Complex, Bandra East, Mumbai", text(home, R.id.tvdropadd));
        assertEquals("Drop Location", marker(BitmapDescriptorFactory.HUE_RED).getTitle());
        // A drop in another city shows llout and hides llother.
        assertEquals(View.VISIBLE, home.findViewById(R.id.llout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.llother).getVisibility());

        // Clearing the drop removes its label and its red marker; clearing the pick does the same
        // for the green marker and also empties the field.
        clear(R.id.place_autocomplete_fragment_drop);
        assertEquals(View.GONE, home.findViewById(R.id.tvdropadd).getVisibility());
        assertNull(marker(BitmapDescriptorFactory.HUE_RED));
        clear(R.id.place_autocomplete_fragment_pick);
        assertEquals(View.GONE, home.findViewById(R.id.tvpickadd).getVisibility());
        assertNull(marker(BitmapDescriptorFactory.HUE_GREEN));
        assertEquals("", input(R.id.place_autocomplete_fragment_pick).getText().toString());

        // The my-location button sets the pick back to the current fix, labelled with its
        // coordinates and city; trim ignores whitespace around the label.
        home.findViewById(R.id.iv_myloc).performClick();
        assertEquals("18.5195, 73.8553, Pune", text(home, R.id.tvpickadd).trim());
        assertEquals(PUNE_LNG, marker(BitmapDescriptorFactory.HUE_GREEN).getPosition().longitude, 1e-9);
    }

    @Test
    public void categoryTappedTwiceEstimatesTheRide() {
        home = launchHome();
        places("Shaniwar Wada", "Phoenix Marketcity");
        // The dialog lists the category's base fare and its per-km and per-minute rates.
        Dialog estimate = estimateDialog("Mini");
        View content = estimate.findViewById(android.R.id.content);
        assertEquals("Mini", text(content, R.id.tvcategory));
        assertEquals("₹50", text(content, R.id.tvbasefair));
        assertEquals("₹10/km", text(content, R.id.tvrateperkm));
        // Minutes are rounded up for the estimate: 1503 s / 60 = 25.05 becomes 26, which gives the
        // 26 min in the total below.
        assertEquals("₹1/min", text(content, R.id.tvridetimerate));
        // directions: 10436 m, 1503 s -> 10.436 km, of which 7.436, so 8 charged, past the first 3, at 10, + 50 + 26 min at 1
        assertEquals("₹156.0", getRide(estimate));
    }

    @Test
    public void estimateRulesAndMissingPlaces() {
        home = launchHome();
        // With no pick chosen, Get ride refuses with a toast, and the same happens next for a
        // missing drop.
        estimateDialog("Sedan").findViewById(R.id.tvgetride).performClick();
        assertEquals("Please select pickup location", ShadowToast.getTextOfLatestToast());
        places("Shaniwar Wada", null);
        estimateDialog("Sedan").findViewById(R.id.tvgetride).performClick();
        assertEquals("Please select drop location", ShadowToast.getTextOfLatestToast());
        // The Wada pick remains from the earlier call, so only the drop is searched now.
        places(null, "Pune Railway Station");
        // directions: 2950 m, 425 s -> within the first 3 km: base 80 + 8 min at 1.5
        assertEquals("₹92.0", getRide(estimateDialog("Sedan")));
    }

    @Test
    public void rideNowWithPickAndDrop() {
        home = launchHome();
        places("Shaniwar Wada", "Phoenix Marketcity");
        tap("Mini");
        // With a category tapped once and both places set, Ride now opens the confirm dialog
        // directly, with no alert first.
        home.findViewById(R.id.tvridenow).performClick();
        View confirm = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // The amount is filled in after the dialog opens, so the test waits for the rupee sign.
        waitFor("amount", () -> text(confirm, R.id.tvrideestimate).startsWith("₹"));
        // 10 km, 25 min: (10 - 3) * 10 + 50 + 25 * 1
        assertEquals("₹145.0", text(confirm, R.id.tvrideestimate));
        // Minutes show as a decimal here, unlike the whole minutes shown in the strip.
        assertEquals("25.0 Min", text(confirm, R.id.tvriderequiredtime));
        confirm.findViewById(R.id.tvconfirmride).performClick();
        // Car 1 serves the Mini category, so its driver receives the order.
        Map<String, String> order = placeWithoutPromo("1");
        assertEquals(WADA, order.get("pickaddress"));
        assertEquals(PHOENIX, order.get("dropaddress"));
        // Distance and minutes are stored as whole numbers, while the amount keeps its decimal.
        assertEquals("145.0", order.get("amount"));
        assertEquals("10", order.get("distance"));
        assertEquals("25", order.get("minute"));
        assertEquals("Mini", order.get("category"));
    }

    @Test
    public void rideNowWithoutDrop() {
        home = launchHome();
        places("Phoenix Marketcity", null);
        tap("Mini");
        home.findViewById(R.id.tvridenow).performClick();
        // Without a drop, Ride now asks for this confirmation before the promo dialog.
        confirmAlert("Want to confirm ride without drop location...");
        Map<String, String> order = placeWithoutPromo("1");
        assertEquals(PHOENIX, order.get("pickaddress"));
        assertEquals("18.5622", order.get("startlatitude"));
        // A null value would add "null" to the joined string, so all three fields must be present
        // and empty.
        assertEquals("", order.get("dropaddress") + order.get("endlatitude") + order.get("amount"));
    }

    @Test
    public void rideNowWithoutPickStartsAtCurrentPlace() {
        home = launchHome();
        // Micro is tapped with no places set, so the pick comes from the current fix.
        tap("Micro");
        home.findViewById(R.id.tvridenow).performClick();
        confirmAlert("Your current location will be your pick location want to confirm ride...");
        // Car 3 serves the Micro category.
        Map<String, String> order = placeWithoutPromo("3");
        assertEquals("18.5195, 73.8553, Pune", order.get("pickaddress").trim());
        assertEquals("18.5195", order.get("startlatitude"));
        assertEquals("Micro", order.get("category"));
    }

    @Test
    public void rideNowRefusedWithoutCategoryOrCab() {
        home = homeAt(EDGE_LAT, EDGE_LNG);
        places("Shaniwar Wada", "Phoenix Marketcity");
        // Places are set but no category was tapped, so Ride now stops at a toast.
        home.findViewById(R.id.tvridenow).performClick();
        assertEquals("Please select category first", ShadowToast.getTextOfLatestToast());
        // With the drop cleared, the without-drop alert comes first, and the missing cab is
        // reported only after it is confirmed.
        clear(R.id.place_autocomplete_fragment_drop);
        tap("Sedan");
        home.findViewById(R.id.tvridenow).performClick();
        confirmAlert("Want to confirm ride without drop location...");
        assertEquals("No cab available..try after sometime", ShadowToast.getTextOfLatestToast());
        // The unchanged order count and the empty push and SMS lists show that nothing was booked.
        assertEquals(SEEDED_ORDERS, backend.orders().size());
        assertTrue(backend.pushes.isEmpty() && backend.sms.isEmpty());
    }

    // ---- helpers ----

    private HomeActivity homeAt(double lat, double lng) {
        // The location fix is set before the activity is built, and the wait then holds until the
        // category strip view exists.
        grantPermissions();
        signIn();
        fixLocation(lat, lng);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("home", () -> activity.findViewById(R.id.hlistview) != null);
        return activity;
    }

    private GoogleMap map() {
        return map(home.findViewById(R.id.content_home));
    }

    private GoogleMap map(View root) {
        // One-element array: the callback lambda cannot assign a local variable, so it writes into
        // the array, and waitFor holds until the map arrives.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) root.findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor("map", () -> map[0] != null);
        return map[0];
    }

    /**
     * Returns the first titled marker with that icon hue, or null when there is none, which the
     * clearing checks rely on.
     */
    private Marker marker(float hue) {
        for (Marker m : map().getMarkers()) {
            if (m.getTitle() != null && m.getOptions().getIcon().hue == hue) return m;
        }
        return null;
    }

    /** The category strip's row of that category, once the strip is filled. */
    private View row(String category) {
        ViewGroup strip = (ViewGroup) home.findViewById(R.id.hlistview);
        // All five rows are expected; looking up a row earlier could find the strip only partly
        // filled.
        waitFor("category strip", () -> strip.getChildCount() == 5);
        return categoryRow(home, category);
    }

    private void tap(String category) {
        row(category).findViewById(R.id.llcategory).performClick();
    }

    private Dialog estimateDialog(String category) {
        // Remembers the latest dialog so a new one can be told apart. The first tap selects the
        // category and the second opens its estimate.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(category);
        tap(category);
        Dialog estimate = ShadowDialog.getLatestDialog();
        assertTrue(estimate != before && estimate.isShowing());
        return estimate;
    }

    private String getRide(Dialog estimate) {
        View content = estimate.findViewById(android.R.id.content);
        content.findViewById(R.id.tvgetride).performClick();
        // The estimate section becomes visible only once the fare has been computed.
        waitFor("estimate", () -> content.findViewById(R.id.llestimate).getVisibility() == View.VISIBLE);
        return text(content, R.id.tvestimatedcost);
    }

    private EditText input(int fragmentId) {
        // The place search fragments are found through the platform fragment manager, not through
        // the support one that the other lookups use.
        return (EditText) home.getFragmentManager().findFragmentById(fragmentId).getView().findViewById(R.id.place_autocomplete_search_input);
    }

    private void clear(int fragmentId) {
        home.getFragmentManager().findFragmentById(fragmentId).getView().findViewById(R.id.place_autocomplete_clear_button).performClick();
    }

    /** Chooses pick and drop places (null: leave as is) in the search fields. */
    private void places(String pick, String drop) {
        row("Mini"); // waits for the strip
        if (pick != null) {
            searchPlace(home, R.id.place_autocomplete_fragment_pick, pick);
            // Each search waits for its label, so the drop search never starts before the pick has
            // been applied.
            waitFor("pick", () -> home.findViewById(R.id.tvpickadd).getVisibility() == View.VISIBLE);
        }
        if (drop != null) {
            searchPlace(home, R.id.place_autocomplete_fragment_drop, drop);
            waitFor("drop", () -> home.findViewById(R.id.tvdropadd).getVisibility() == View.VISIBLE);
        }
    }

    private void confirmAlert(String message) {
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the positive button before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Continues the promo dialog without a code; checks the order placed with that car, its driver told, the SMS and the ride shown. */
    private Map<String, String> placeWithoutPromo(String carid) {
        // The promo dialog must be the latest dialog when this is called.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnpromocontinue).performClick();
        // The booking counts as done once the confirmed-ride map replaces the home fragment and
        // exactly one SMS has gone out.
        waitFor("ride shown", () -> home.getSupportFragmentManager().findFragmentById(R.id.content_home) instanceof ConfirmRideMapFragment);
        waitFor("order SMS", () -> backend.sms.size() == 1);
        Map<String, String> order = newOrder();
        // The first marker on the ride map is the pick, placed at the order's start latitude.
        Marker pick = map(home.getSupportFragmentManager().findFragmentById(R.id.content_home).getView()).getMarkers().get(0);
        assertEquals(order.get("startlatitude"), String.valueOf(pick.getPosition().latitude));
        // userid 1 is the signed-in user. The car id also serves as the driver id, and the order
        // is assigned and accepted at once.
        assertEquals(List.of("1", carid, carid, "1", "accept"),
                List.of(order.get("userid"), order.get("carid"), order.get("driverid"), order.get("assignstatus"), order.get("status")));
        assertEquals(1, backend.pushes.size());
        // Only the chosen driver is notified, through that car's token.
        assertEquals("driver-token-" + carid, backend.pushes.get(0).get("firebaseid"));
        Map<String, String> sms = backend.sms.get(0);
        assertEquals("9876543210", sms.get("mobile"));
        // The SMS goes to the rider's number and names the driver and car for the chosen id: car
        // 1, or otherwise car 3.
        assertTrue(sms.get("message"), sms.get("message").contains(carid.equals("1") ? "Sunil Pawar (9822000001), White Maruti Swift Mini MH12AB1234"
                : "Vijay Shinde (9822000003), Yellow Tata Nano Micro MH12EF2345"));
        return order;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * An overload for the activity, which is not a View.
     */
    private static String text(HomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
