/*
 * Runs the signed-in home screen, made of a navigation drawer and a content area that receives
 * HomeFragment. The drawer header shows the stored user name and mobile number. On create, the
 * newest last-known location is geocoded into the session city, and that city is then posted to
 * the rate-estimate service. The reply replaces every row of the local rateestimate table, and
 * only then is HomeFragment shown; a network error also falls through to showing it. Drawer items
 * switch between the booking view, a ride list laid over it in completeLay, and the profile
 * screen.
 */
package com.renroto.user.Activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renroto.user.Classes.MyApplication;
import com.renroto.user.Classes.SQLiteDB;
import com.renroto.user.Classes.SessionManager;
import com.renroto.user.Fragment.HomeFragment;
import com.renroto.user.Fragment.YourRideFragment;
import com.renroto.user.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    DrawerLayout drawer;
    ActionBarDrawerToggle toggle;
    FrameLayout completeLay;
    SessionManager sessionManager;
    /**
     * Opened once in onCreate and shared with the response callback, which Volley runs on the main
     * thread.
     */
    SQLiteDatabase sqLiteDatabaseWrite;
    /**
     * Reassigned for every statement compiled in the rate-estimate callback, so it carries no
     * state between calls.
     */
    SQLiteStatement sqLiteStatement;
    // one instance: fragment_home holds <fragment> tags, so it must not be inflated twice
    HomeFragment homeFragment = new HomeFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // after a rotation the fragment manager has already restored the HomeFragment it showed
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content_home);
        if (shown instanceof HomeFragment) {
            homeFragment = (HomeFragment) shown;
        }
        sessionManager = new SessionManager(getApplicationContext());
        // SQLiteDB creates its four tables the first time the database file is opened for writing.
        sqLiteDatabaseWrite = new SQLiteDB(this).getWritableDatabase();
        completeLay = (FrameLayout) findViewById(R.id.completeLay);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The two zeros are the open and close content-description resource ids passed to the
        // toggle.
        toggle = new ActionBarDrawerToggle(this, drawer, 0, 0);
        drawer.addDrawerListener(toggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Aligns the drawer indicator with the drawer's current open state once the listener is
        // attached.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View header = navigationView.getHeaderView(0);
        ((TextView) header.findViewById(R.id.tvusername)).setText(sessionManager.getusername());
        ((TextView) header.findViewById(R.id.tvusermobileno)).setText(sessionManager.getusermobileno());

        // The city must be stored before the request below is queued, because that request's
        // getParams reads the city from the session.
        setcity();
        getrateestimate();
    }

    // The locality of the last known location; the stored city stays when none is known
    private void setcity() {
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Location location = null;
            // Keeps the newest fix across all providers by timestamp: a GPS fix at time 2000 beats
            // a network fix at 1000.
            for (String provider : locationManager.getAllProviders()) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
            if (location != null) {
                // Asks for at most one address; a result with no locality leaves the stored city
                // unchanged.
                List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && addresses.size() > 0 && addresses.get(0).getLocality() != null) {
                    sessionManager.setcity(addresses.get(0).getLocality());
                }
            }
        } catch (Exception e) {
            // A missing location permission or a geocoder I/O failure ends up here and is only
            // logged, so the previous city is kept.
            e.printStackTrace();
        }
    }

    // Loads the city's rates into rateestimate, then shows HomeFragment
    public void getrateestimate() {
        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, MyApplication.server() + "/android_webservice/getrateestimate.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String stringResponse) {
                        try {
                            JSONObject jsonObject = new JSONObject(stringResponse);
                            // Read before the delete, so a reply without a rateinfo array throws
                            // first and leaves the old rows in place.
                            JSONArray jsonArray = jsonObject.getJSONArray("rateinfo");
                            sqLiteStatement = sqLiteDatabaseWrite.compileStatement("delete from rateestimate");
                            sqLiteStatement.executeUpdateDelete();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Positional insert: the five values must follow the rateestimate
                                // column order category, basefair, rateperkm, ridetimerate, image.
                                sqLiteStatement = sqLiteDatabaseWrite.compileStatement("insert into rateestimate values(?,?,?,?,?)");
                                sqLiteStatement.bindString(1, jsonArray.getJSONObject(i).getString("category"));
                                sqLiteStatement.bindString(2, jsonArray.getJSONObject(i).getString("basefair"));
                                sqLiteStatement.bindString(3, jsonArray.getJSONObject(i).getString("rateperkm"));
                                sqLiteStatement.bindString(4, jsonArray.getJSONObject(i).getString("ridetimerate"));
                                sqLiteStatement.bindString(5, jsonArray.getJSONObject(i).getString("image"));
                                sqLiteStatement.executeInsert();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached after a parsed reply and after a JSONException alike, so the
                        // home screen appears either way.
                        showhome();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Volley", error.toString());
                        // A failed or timed-out request still shows HomeFragment, with whatever
                        // rates the table already held.
                        showhome();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // An empty string is sent when no city has been stored, since SessionManager
                // returns that by default.
                params.put("city", sessionManager.getcity());
                return params;
            }
        };
        // A thirty-second timeout with zero retries, so the POST is sent once; the backoff
        // multiplier has no effect without retries.
        RetryPolicy policy = new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringPostRequest.setRetryPolicy(policy);
        stringPostRequest.setShouldCache(false);
        // MyApplication builds the shared queue on its first use.
        MyApplication.getInstance().addToReqQueue(stringPostRequest);
    }

    private void showhome() {
        // The reply can arrive after the activity started finishing, and in that case the fragment
        // swap is skipped.
        if (!isFinishing()) {
            // commitAllowingStateLoss avoids the IllegalStateException that commit throws when the
            // reply lands after onSaveInstanceState.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_home, homeFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_bookride) {
            // Popping with a null name and the inclusive flag empties the whole back stack before
            // the view is switched.
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // The ride list sits in completeLay on top of the home content, so booking removes
            // that fragment and hides the overlay.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.completeLay);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
            completeLay.setVisibility(View.GONE);
            getSupportActionBar().setTitle("Book your ride");
            showhome();
        } else if (id == R.id.nav_myrides) {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            completeLay.setVisibility(View.VISIBLE);
            // A new YourRideFragment is created on every selection and replaces whatever
            // completeLay held.
            getSupportFragmentManager().beginTransaction().replace(R.id.completeLay, new YourRideFragment()).commit();
        } else if (id == R.id.nav_profile) {
            startActivity(new Intent(HomeActivity.this, ProfileActivity.class));
            // Slides the profile screen in from the right while this one moves out to the left.
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as selected in the drawer.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer; other items get the
        // default handling.
        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only otherwise gets the usual back behaviour.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
