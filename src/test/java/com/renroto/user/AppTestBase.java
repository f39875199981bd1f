/*
 * Base class for Robolectric tests of the user app. Before each test it starts a backend with port
 * 0 and reads back its real port. It then points the server and maps base URLs at that port
 * through the system properties MyApplication reads, and sets a device id. After each test it
 * stops the backend. Helpers grant permissions, store a signed-in user, simulate a GPS fix and
 * launch HomeActivity, then poll the main looper until asynchronous results appear. The nested
 * Geocoder shadow returns a synthetic address, so the city lookup works without a network.
 */
package com.renroto.user;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import com.renroto.backend.Backend;
import com.renroto.user.Activity.HomeActivity;
import com.renroto.user.Fragment.HomeFragment;
import com.renroto.user.Classes.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The host's part: the stand-in backend on loopback, the device's permissions, IMEI, location and geocoder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.DeviceGeocoder.class)
public abstract class AppTestBase {
    /**
     * This is the fix launchHome simulates. Its longitude of 73.8553 is not below 73.3, so
     * DeviceGeocoder names the city Pune, which HomeActivity stores and posts for rates.
     */
    public static final double PUNE_LAT = 18.5195, PUNE_LNG = 73.8553;
    /** Orders in stubs/backend/seed/orders.tsv. */
    protected static final int SEEDED_ORDERS = 6;
    /**
     * Replaced before each test by startBackend and stopped after it.
     */
    protected Backend backend;
    protected Application app;
    /** The last home screen that launchHome started. */
    protected ActivityController<HomeActivity> homeController;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(0);
        // Set before any activity starts, because MyApplication.server() reads the property each
        // time a request URL is built.
        System.setProperty("renroto.server", "http://127.0.0.1:" + backend.port());
        System.setProperty("renroto.mapsapi", "http://127.0.0.1:" + backend.port());
        app = RuntimeEnvironment.getApplication();
        // The flag is static, so a test that switched it on would otherwise leave it on for the
        // following tests.
        DeviceGeocoder.noAddress = false;
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected void grantPermissions() {
        // Grants location, phone, contacts and SMS permissions through the shadow application, so
        // runtime permission checks succeed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
    }

    /** Signs in the seeded user 1 the way the sign-in screens store it. */
    protected void signIn() {
        // The user is written both to the default preferences and to SessionManager's session
        // file, since screens read from either. The wallet amount goes only to the default file.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
        editor.putString("userid", "1").putString("username", "Asha Kulkarni").putString("usermobileno", "9876543210")
                .putString("useremail", "asha.kulkarni@example.com").putString("userpassword", "Asha@1234").putString("walletamount", "150").commit();
        SessionManager sessionManager = new SessionManager(app);
        sessionManager.setuserid("1");
        sessionManager.setusername("Asha Kulkarni");
        sessionManager.setusermobileno("9876543210");
        sessionManager.setuseremail("asha.kulkarni@example.com");
        sessionManager.setuserpassword("Asha@1234");
    }

    /** Signed in, permissions granted, a fix in Pune: HomeActivity with HomeFragment's view shown. */
    protected HomeActivity launchHome() {
        // Permissions and the fix come before setup, because onCreate's setcity reads the last
        // known location straight away.
        grantPermissions();
        signIn();
        fixLocation(PUNE_LAT, PUNE_LNG);
        // setup drives the activity through create, start and resume.
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        final HomeActivity home = homeController.get();
        // HomeFragment is attached only after the rate-estimate reply or error reaches showhome,
        // so this polls until its view exists.
        waitFor("HomeFragment", () -> {
            Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.content_home);
            return f instanceof HomeFragment && f.getView() != null;
        });
        return home;
    }

    /** The home screen's category strip row of that category, once the strip shows it. */
    protected static View categoryRow(Activity home, String name) {
        ViewGroup strip = home.findViewById(R.id.hlistview);
        // A one-element array lets the lambda record the match; if several rows carry the name,
        // the last one is kept.
        View[] row = new View[1];
        waitFor("category " + name, () -> {
            for (int i = 0; i < strip.getChildCount(); i++) {
                if (name.equals(((TextView) strip.getChildAt(i).findViewById(R.id.tvcategory)).getText().toString())) {
                    row[0] = strip.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** Waits until the image view shows the picture that the backend served. */
    protected static void waitForPicture(View root, int id) {
        ImageView image = root.findViewById(id);
        // The resource entry name turns the id into readable text for the timeout message.
        waitFor("picture " + root.getResources().getResourceEntryName(id), () -> image.getDrawable() != null);
    }

    /** Types a place into one of the home screen's place search fields and submits it. */
    protected static void searchPlace(Activity home, int fragmentId, String text) {
        // Looks up the place fragment in the framework fragment manager rather than the support
        // one, then submits the text through the search editor action.
        EditText input = home.getFragmentManager().findFragmentById(fragmentId).getView().findViewById(R.id.place_autocomplete_search_input);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The order the backend stored beyond its seeded ones. */
    protected Map<String, String> newOrder() {
        // Waits until more than six orders are stored and returns the one at index 6, the first
        // entry after the seeded ones.
        waitFor("order", () -> backend.orders().size() > SEEDED_ORDERS);
        return backend.orders().get(SEEDED_ORDERS);
    }

    /** A location fix from GPS. */
    protected void fixLocation(double lat, double lng) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The current time keeps this fix the newest one, which is the fix HomeActivity's setcity
        // picks when it compares provider timestamps.
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(location);
    }

    /** Runs the main looper until the condition holds: answers of the backend arrive on other threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Fifteen-second deadline; the condition is checked after each pass, and the loop sleeps
        // 20 ms between passes.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling runs pending main-thread work, including Volley's response delivery, before
            // the condition is tested.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop.
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The device's geocoder: the address of a point in the nearer of the two seeded cities. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /** The geocoder finds no address at all. */
        static boolean noAddress;

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present, so code that checks for one goes ahead.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // With noAddress set, the empty list makes HomeActivity keep its stored city.
            if (noAddress) {
                return Collections.emptyList();
            }
            Address address = new Address(Locale.getDefault());
            // Below longitude 73.3 the city is Mumbai, and otherwise Pune; max is ignored and
            // exactly one address comes back.
            String city = lng < 73.3 ? "Mumbai" : "Pune";
            address.setLocality(city);
            // Locale.US keeps a dot as the decimal separator, so the Pune fix gives "18.5195,
            // 73.8553, Pune".
            address.setAddressLine(0, String.format(Locale.US, "%.4f, %.4f, %s", lat, lng, city));
            return Collections.singletonList(address);
        }
    }
}
