/*
 * Runs the ride-booking home screen: a map with pickup and drop search fields, a horizontal strip
 * of car categories, and buttons for ride now, ride later and outstation trips. On a location fix
 * it asks the server for nearby cars, refills the local SQLite tables cardistance and
 * listcategoryitems, then walks rateestimate one row per call to time the nearest car of each
 * category through a directions request before filling the strip. Booking details pile up in
 * default SharedPreferences keys (pickaddress, driverid, category, departtime, assignsta and more)
 * that confirmorder reads and posts. The "dialog" key tells ParserTask which estimate dialog to
 * fill, and setcategoryselect must run before order or showestimate so the category and rates are
 * loaded.
 */
package com.renroto.user.Fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.devsmart.android.ui.HorizontalListView;
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renroto.user.Classes.DirectionsJSONParser;
import com.renroto.user.Classes.ListPojoCategory;
import com.renroto.user.Classes.MyApplication;
import com.renroto.user.Classes.SQLiteDB;
import com.renroto.user.Classes.SessionManager;
import com.renroto.user.Classes.StringsSpinnerAdapter;
import com.renroto.user.Classes.Utils;
import com.renroto.user.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements OnMapReadyCallback {
    /**
     * Assigned only in onMapReady; the marker and camera code in this class calls it directly, so
     * those paths assume the map callback has already fired.
     */
    private GoogleMap mMap;
    MapView mMapView;
    SupportMapFragment mapFragment;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String cursorval1, cursorval2;
    TextView tvpickadd, tvdropadd, tvmini, tvmini1, tvmicro, tvmicro1, tvsedan, tvsedan1, tvrental, tvrental1, tvoutstation, tvoutstation1;
    TextView tvminimin, tvmicromin, tvsedanmin, tvrentalmin, tvoutstationmin;
    LinearLayout llmicro, llmini, llsedan, llrental, lloutstation, llestimate, llout, llother;
    /**
     * Chosen pickup point; null means none is set, and order, getDateDifference and the confirm
     * dialogs branch on that null to fall back to the stored current location.
     */
    LatLng PICK = null;
    /**
     * Chosen drop point; null means no destination, which order treats as a ride without drop and
     * the outstation continue button refuses.
     */
    LatLng DROP = null;
    /**
     * Last known fix picked up by fn_getlocation; setmycurrentlocation copies it into PICK, so the
     * my-location button does nothing until a fix has been read.
     */
    LatLng coordinate;
    PlaceAutocompleteFragment autocompleteFragment_pick, autocompleteFragment_pick1, autocompleteFragment_drop;
    /**
     * Text for the chosen pickup, written by the place picker or setmycurrentlocation and copied
     * into the "pickaddress" preference when an order is prepared.
     */
    String pickAddress = "";
    /**
     * Text for the chosen drop, copied into the "dropaddress" preference; the no-drop order paths
     * store an empty string instead.
     */
    String dropAddress = "";
    /**
     * Distance and duration strings from the last parsed directions route; later code divides them
     * by 1000 and 60, so they are handled as metres and seconds.
     */
    String DIST = "";
    String DURATION = "";
    /**
     * True until the first fix has centred the map and started the first driver fetch; both
     * fn_getlocation and MyLocationListener clear it so that happens once.
     */
    boolean isfirsttime11 = true;
    boolean isfirsttime;
    SessionManager sessionmanager;

    private ArrayAdapter<String> adapter;
    List<String> name;
    List<String> packages, packagecategory, outstationpackagecategory, outstationpackegeslist;
    Spinner sppackages, spcategory, spoutstationpackages, spoutstationcategory;
    StringsSpinnerAdapter packagesadaptor, categoryadaptor, outstationpackegesspinneradator, outstationcategoryadapotor;
    String[] strfrnds;

    TextView tvcancelride, tvconfirmride;
    ArrayList<String> categorynames;
    /**
     * Root view kept across calls so onCreateView inflates the layout only the first time.
     */
    View v = null;
    /**
     * Category row currently painted orange; the next selection repaints it back to hint text on
     * white before highlighting the new one.
     */
    View recentview = null;
    TextView tvcontinue;
    List<ListPojoCategory> listitem;
    private List<ListPojoCategory> mAppList;
    private AppAdapter mAdapter;
    /**
     * Rate card of the selected category, filled by setcategoryselect from rateestimate and read
     * by showestimate and ParserTask when they compute a fare.
     */
    String image = "", basefair, rateperkm, ridetimerate;
    HorizontalListView mListview;
    /**
     * Row count of rateestimate, the stop bound for the one-row-per-call walk in
     * setmintimetoreach.
     */
    int cursorcount = 0;
    SQLiteDatabase sqLiteDatabaseWrite, sqLiteDatabaseRead;
    SQLiteStatement sqLiteStatement;
    SQLiteDB sqLiteDB;
    Cursor cursor, cursor1, cursor2, cursor3, cursor4, ratecursor;
    /**
     * Markers kept so the clear buttons can remove just the pickup or drop pin without clearing
     * the car markers.
     */
    Marker pickmarker = null, dropmarker = null;

    TextView tvgetride, tvcategory, tvbasefair, tvrateperkm, tvridetimerate, tvestimatedcost;
    EditText etpromocode;
    int currentposition = 0;
    Dialog dialog, dialog1;
    CardView cvcurrentlocation, cd_pickloc;
    RelativeLayout rloption;
    TextView tvrideestimate, tvriderequiredtime;
    AlertDialog.Builder alertDialogBuilder, alertDialogBuilder1;
    ImageView ivclose, ivcategory, ivpoint, iv_myloc;
    LinearLayout lldrop;
    /**
     * Selected category name; empty means none picked, which ride later and order reject. subcati
     * holds the rental subcategory sent with a promo check.
     */
    String category = "", subcati = "";
    /**
     * Category name AppAdapter compares against to paint a row as selected when it binds it.
     */
    String selectedcateg;
    /**
     * Date chosen in a picker; ride later formats it yyyy-MM-dd HH:mm:ss, while the outstation
     * flow uses dd-MM-yyyy HH:mm:ss, and each reader parses the matching pattern.
     */
    String stringDate;
    SweetAlertDialog pDialog;
    List<Address> addresses;
    JSONArray jsonArray;
    String latitude, longitude;

    Location currentLocation;

    TextView tvridelater, tvridenow;
    /**
     * Time the booking action began, stored as "orderdatetime"; isHourAhead and getDateDifference
     * also overwrite it with the current time.
     */
    String strDate;
    ProgressBar pbar, pbpromocode;
    CountDownTimer countdowntimer;
    private LocationRequest mLocationRequest;
    Geocoder geocoder = null;
    LocationManager mlocManager;
    LocationListener ll;
    /**
     * Track whether the last place chosen was pickup or drop, switching the centre pin image
     * between the start and end icons.
     */
    boolean pickup = false, drop = false;
    /**
     * Set to 1 only for ordinary categories in AppAdapter; setcategoryselect opens the rate card
     * only when it is 1, so Rental and Outstation never show it.
     */
    int canestimate = 0;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Wires the whole screen: place search, view lookups, session, wallet fetch, map, the three
     * booking buttons and location updates. The booking buttons lead to order (ride now and later)
     * or getDateDifference (outstation), while location fixes start the nearby-car refresh.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the inflation is skipped on a repeat call; listeners and the map below are set up
        // again on the cached view.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_home, container, false);
        }
        // Any exception in this block is only logged, and the method still goes on to wire the
        // list and my-location listeners after the catch.
        try {
            initPlaceSearch();
            initialise(v);
            sessionmanager = new SessionManager(getActivity());

            getwalletamount();
            mMapView = (MapView) v.findViewById(R.id.map);
            // The MapView must receive the fragment lifecycle by hand: onCreate passes the saved
            // state, getMapAsync later calls onMapReady, and onResume makes the map draw at once.
            mMapView.onCreate(savedInstanceState);
            mMapView.getMapAsync(this); //this is important
            mMapView.onResume();// needed to get the map to display immediately


            try {
                MapsInitializer.initialize(getActivity().getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }


            preferences.getString("status", "");
            ivpoint = (ImageView) v.findViewById(R.id.imagepoint);
            mlocManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            name = new ArrayList<String>();
            packages = new ArrayList<String>();
            packages.toArray();
            packagecategory = new ArrayList<String>();
            packagecategory.toArray();
            outstationpackagecategory = new ArrayList<String>();
            outstationpackagecategory.toArray();
            mAppList = new ArrayList<ListPojoCategory>();
            mListview = (HorizontalListView) v.findViewById(R.id.hlistview);
            strfrnds = new String[0];

            categorynames = new ArrayList<String>();
            mAdapter = new AppAdapter();

            // Ride now marks "ridelater" as "0" so the confirm paths assign the nearest car
            // immediately. Rental first goes through subcategory and package selection
            // (selectcategory to showcategory to selectpackages to showpackage to getfairamount to
            // showrentalestimates), which ends in order with a real package id; other categories
            // call order directly with package "0".
            tvridenow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editor.putString("ridelater", "0").commit();
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    strDate = mdformat.format(calendar.getTime()) + "";
                    if (preferences.getString("category", "").equals("Rental")) {
                        selectcategory();
                    } else {
                        order("0", "");
                    }

                }
            });
            // Ride later needs a category first; the picker defaults to one hour ahead and only
            // allows future times, and isHourAhead then rejects anything under an hour away before
            // "ridelater" is set to "1".
            tvridelater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!category.equals("")) {
                        Calendar now = Calendar.getInstance();
                        now.add(Calendar.HOUR, 1);


                        new SingleDateAndTimePickerDialog.Builder(getActivity())
                                .title("Select Date")
                                .titleTextColor(getResources().getColor(R.color.white))
                                .minutesStep(1)
                                .backgroundColor(getResources().getColor(R.color.smokewhite))
                                .mainColor(getResources().getColor(R.color.colorAccent))
                                .mustBeOnFuture()
                                .defaultDate(now.getTime())
                                .listener(new SingleDateAndTimePickerDialog.Listener() {
                                    @Override
                                    public void onDateSelected(Date date) {

                                        // This pattern must match the one isHourAhead parses, and
                                        // the result becomes "departtime" for scheduled rides.
                                        String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
                                        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
                                        stringDate = sdf.format(date);
                                        if (isHourAhead(stringDate)) {
                                            editor.putString("ridelater", "1").commit();
                                            Calendar calendar = Calendar.getInstance();
                                            SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            strDate = mdformat.format(calendar.getTime()) + "";
                                            if (preferences.getString("category", "").equals("Rental")) {
                                                selectcategory();
                                            } else {
                                                order("0", "");
                                            }
                                        }

                                    }
                                }).display();
                    } else {
                        Toast.makeText(getActivity(), "Please select category first...", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Outstation continue: if no pickup was searched, the stored current fix fills the
            // pickup field, then a drop is required and the picked departure time goes to
            // getDateDifference, which checks the lead time and starts the route fetch.
            tvcontinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Calendar calendar = Calendar.getInstance();

                    SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    strDate = mdformat.format(calendar.getTime()) + "";

                    // PICK itself stays null here; only the visible text is filled, so
                    // getDateDifference later takes its branch that reads the stored coordinates.
                    if (PICK == null && !preferences.getString("latitude1", "0").equals("0")) {
                        Toast.makeText(getActivity(), "Your Current location is your pick location", Toast.LENGTH_SHORT).show();
                        String address = Utils.getCompleteAddressString(getActivity(), Double.parseDouble(preferences.getString("latitude1", "")), Double.parseDouble(preferences.getString("longitude1", "")));
                        if (!address.equals("")) {
                            ((TextView) (autocompleteFragment_pick.getView().findViewById(R.id.place_autocomplete_search_input))).setText(address);
                        } else {
                            // The device geocoder returned nothing, so mode 1 of
                            // getlocationfromapi fills the pickup text from the web geocoder once
                            // its response arrives.
                            getlocationfromapi(1, Double.parseDouble(preferences.getString("latitude1", "")), Double.parseDouble(preferences.getString("longitude1", "")));
                        }
                    }
                    if (DROP == null) {
                        Toast.makeText(getActivity(), "Please select destination city", Toast.LENGTH_SHORT).show();
                    } else {
                        Calendar dt = Calendar.getInstance();
                        dt.add(Calendar.HOUR, 1);

                        new SingleDateAndTimePickerDialog.Builder(getActivity())
                                .title("Select Date")
                                .titleTextColor(getResources().getColor(R.color.white))
                                .minutesStep(1)
                                .mustBeOnFuture()
                                .backgroundColor(getResources().getColor(R.color.smokewhite))
                                .mainColor(getResources().getColor(R.color.colorAccent))
                                .defaultDate(dt.getTime())
                                .listener(new SingleDateAndTimePickerDialog.Listener() {
                                    @Override
                                    public void onDateSelected(Date date) {
                                        // Outstation dates use dd-MM-yyyy HH:mm:ss, the pattern
                                        // getDateDifference, showoutstationestimates and
                                        // confirmorder all parse; showoutstationestimates also
                                        // reads the hour at character positions 11 and 12 of this
                                        // layout.
                                        String DATE_FORMAT_NOW = "dd-MM-yyyy HH:mm:ss";
                                        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
                                        stringDate = sdf.format(date);
                                        getDateDifference(stringDate);
                                    }
                                }).display();
                    }
                }
            });

            // The screen starts in pickup mode.
            pickup = true;
            drop = false;


            mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(100);
            // Start our own location listener
            mlocManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            // With neither location permission granted no listener is registered; onMapReady is
            // where the permission request is made.
            if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // without the permission the screen shows, with no location listener
            } else {
                ll = new MyLocationListener();
                // Both providers feed the same listener every 100 ms with no minimum distance, so
                // nearly every fix reaches onLocationChanged, which throttles the driver refresh
                // itself.
                mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 0, ll);
                mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100, 0, ll);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only swaps the orange highlight between rows; the category selection itself happens in
        // the row click listener set in AppAdapter.
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (recentview != null) {
                    TextView tvrecentview = (TextView) recentview.findViewById(R.id.tvcategory);
                    tvrecentview.setTextColor(getResources().getColor(R.color.colorhint));
                    tvrecentview.setBackgroundColor(getResources().getColor(R.color.white));
                }
                recentview = view;
                TextView tvrecentview = (TextView) recentview.findViewById(R.id.tvcategory);
                tvrecentview.setBackgroundColor(getResources().getColor(R.color.colororange));
                tvrecentview.setTextColor(getResources().getColor(R.color.white));
            }
        });

        // Makes the current fix the pickup point through setmycurrentlocation.
        iv_myloc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setmycurrentlocation();
            }
        });

        return v;
    }

    /**
     * Copies the last fix into PICK and, when there is one, redraws the map around it and fills
     * the pickup field with its address. The geocoder lookup result is discarded; only an
     * IOException matters, which shows a toast and returns before the map and fields change, with
     * PICK already set.
     */
    private void setmycurrentlocation() {
        PICK = coordinate;
        if (PICK != null) {
            String address = getCompleteAddressString(PICK.latitude, PICK.longitude);
            Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());

            try {
                geocoder.getFromLocation(PICK.latitude, PICK.longitude, 1);
            } catch (IOException e) {
                Toast.makeText(getActivity(), "Check internet connectivity..", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                return;
            }

            // clear removes every marker, car markers included, so the pickup pin and any drop pin
            // are added back right after.
            mMap.clear();
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(PICK, 18.0f));
            pickmarker = mMap.addMarker(new MarkerOptions()
                    .position(PICK)
                    .title("Pickup Location")
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                    .draggable(true));

            if (DROP != null) {
                dropmarker = mMap.addMarker(new MarkerOptions()
                        .position(DROP)
                        .title("Drop Location")
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                        .draggable(true));
            }
            // Switching back to pickup mode swaps the centre pin to the start icon.
            drop = false;
            pickup = true;
            tvpickadd.setVisibility(View.VISIBLE);
            tvpickadd.setText(address);
            ivpoint.setImageDrawable(getResources().getDrawable(R.drawable.sloc));
            // The current-location card is hidden while a pickup is set; the pickup clear button
            // shows it again.
            cd_pickloc.setVisibility(View.GONE);
            pickAddress = "" + address;


            ((TextView) (autocompleteFragment_pick.getView().findViewById(R.id.place_autocomplete_search_input)))
                    .setText(address);
            // The clear button is made visible by hand because the search text was set from code
            // rather than typed.
            View v = autocompleteFragment_pick.getView().findViewById(R.id.place_autocomplete_clear_button);
            v.setVisibility(View.VISIBLE);


        }
    }

    /**
     * Thin wrapper so local code can reverse-geocode without passing the activity.
     */
    private String getCompleteAddressString(double LATITUDE, double LONGITUDE) {
        return Utils.getCompleteAddressString(getActivity(), LATITUDE, LONGITUDE);
    }

    /**
     * Reads a last known fix, GPS first and network only if GPS gave none, and for the first fix
     * found stores it in "latitude1" and "longitude1", zooms to it at level 17 and starts
     * getdriverloc. It also registers the listener on each enabled provider at a 1 s interval.
     */
    private void fn_getlocation() {
        Location location = null;
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

        }
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // With both providers disabled nothing happens here; the map stays where it is until a
        // later fix arrives.
        if (!(isGPSEnable || isNetworkEnable)) {

        } else {
            if (isGPSEnable) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, ll);
                if (locationManager != null) {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location != null) {
                        editor.putString("latitude1", "" + location.getLatitude()).apply();
                        editor.putString("longitude1", "" + location.getLongitude()).apply();
                        coordinate = new LatLng(location.getLatitude(), location.getLongitude());

                        CameraUpdate location1 = CameraUpdateFactory.newLatLngZoom(coordinate, 17f);
                        mMap.animateCamera(location1);

                        // Cleared so MyLocationListener does not centre the camera and fetch
                        // drivers a second time for its first fix.
                        isfirsttime11 = false;
                        getdriverloc();
                    }
                }
            }


            // The network provider is consulted only when GPS is off or had no last known
            // location.
            if (isNetworkEnable && location == null) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, ll);
                if (locationManager != null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {
                        editor.putString("latitude1", "" + location.getLatitude()).apply();
                        editor.putString("latitude1", "" + location.getLatitude()).apply();
                        editor.putString("longitude1", "" + location.getLongitude()).apply();


                        coordinate = new LatLng(location.getLatitude(), location.getLongitude());

                        CameraUpdate location1 = CameraUpdateFactory.newLatLngZoom(coordinate, 17f);
                        mMap.animateCamera(location1);

                        isfirsttime11 = false;
                        getdriverloc();
                    }
                }
            }
        }
    }

    /**
     * Stores the map and, with location permission, disables the built-in my-location layer, then
     * runs fn_getlocation and wires the current-location card when mMapView contains a view whose
     * id is 1. Without permission it only requests the permissions, so no location setup happens
     * on this callback.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            checkIsPermission();
        } else {
            mMap.setMyLocationEnabled(false);
            if (mMapView != null && mMapView.findViewById(Integer.parseInt("1")) != null) {

                fn_getlocation();

                cvcurrentlocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // "0" is the default when no fix was stored, and the card then does
                        // nothing.
                        if (!preferences.getString("latitude1", "0").equals("0")) {
                            LatLng latLng = new LatLng(Double.parseDouble(preferences.getString("latitude1", "0")), Double.parseDouble(preferences.getString("longitude1", "0")));
                            CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(latLng, 17);
                            mMap.animateCamera(yourLocation);
                        }
                    }
                });

            }
        }
    }

    /**
     * Returns true when FutureDate (yyyy-MM-dd HH:mm:ss) is at least one whole hour or one whole
     * day after now, and shows a toast otherwise. The difference is split into whole days and the
     * leftover whole hours: at 13:45, a choice of 14:30 gives 45 min, so days 0 and hours 0 and it
     * returns false; 15:00 gives 75 min, hours 1, true. A parse failure is logged and returns
     * false.
     */
    public boolean isHourAhead(String FutureDate) {
        boolean hourahead = false;
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Side effect: strDate is reset to the current time, which ride later then stores as
        // "orderdatetime".
        strDate = "" + mdformat.format(calendar.getTime());

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date currentDate = dateFormat.parse(FutureDate);
            Date oldDate = new Date();

            long diff = currentDate.getTime() - oldDate.getTime();
            long days = diff / DateUtils.DAY_IN_MILLIS;
            diff -= DateUtils.DAY_IN_MILLIS * days;
            long hours = diff / DateUtils.HOUR_IN_MILLIS;


            if (days >= 1 || hours >= 1) {
                hourahead = true;
            } else {
                Toast.makeText(getActivity(), "Please choose a pickup time thats 1 hour from now..", Toast.LENGTH_SHORT).show();
                hourahead = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hourahead;
    }


    /**
     * Checks that the outstation departure (dd-MM-yyyy HH:mm:ss) is at least "outstationtime"
     * minutes away, default 10, then stores the trip endpoints in preferences and starts
     * DownloadTask1, whose parser opens the package sheet. Minutes are truncated, so 9 min 59 s
     * ahead counts as 9 and is rejected against 10. Any exception, including a failed parse, is
     * only logged.
     */
    public void getDateDifference(String FutureDate) {

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        strDate = "" + mdformat.format(calendar.getTime());

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        try {
            Date currentDate = dateFormat.parse(FutureDate);
            Date oldDate = new Date();

            long diff = currentDate.getTime() - oldDate.getTime();
            long diffInMin = TimeUnit.MILLISECONDS.toMinutes(diff);
            if (diffInMin < Integer.parseInt(preferences.getString("outstationtime", "10"))) {
                Toast.makeText(getActivity(), "Please choose a pickup time after " + preferences.getString("outstationtime", "10") + " min from now..", Toast.LENGTH_SHORT).show();
            } else {
                // Both points chosen: addresses and coordinates are saved first so
                // showoutstationestimates can read them after the route request returns.
                if (PICK != null && DROP != null) {
                    editor.putString("pickaddress", "" + pickAddress).commit();
                    editor.putString("dropaddress", "" + dropAddress).commit();
                    editor.putString("startlatitude", "" + PICK.latitude).commit();
                    editor.putString("startlongitude", "" + PICK.longitude).commit();
                    editor.putString("endlatitude", "" + DROP.latitude).commit();
                    editor.putString("endlongitude", "" + DROP.longitude).commit();
                    editor.putString("orderdatetime", strDate).commit();
                    String url = getDirectionsUrl(PICK, DROP);
                    DownloadTask1 downloadTask1 = new DownloadTask1();
                    downloadTask1.execute(url);
                }


                // No pickup searched: a local PICK from the stored fix shadows the field, so the
                // field stays null. DROP is non-null because the continue button only reaches here
                // with a drop set; if no fix was stored, parsing the empty default throws into the
                // outer catch.
                if (PICK == null) {
                    LatLng PICK = new LatLng(Double.parseDouble(preferences.getString("latitude1", "")), Double.parseDouble(preferences.getString("longitude1", "")));
                    String url = getDirectionsUrl(PICK, DROP);
                    DownloadTask1 downloadTask1 = new DownloadTask1();
                    downloadTask1.execute(url);

                    editor.putString("userid", preferences.getString("userid", "")).commit();
                    String locationadd = Utils.getCompleteAddressString(getActivity(), Double.parseDouble(preferences.getString("latitude1", "")), Double.parseDouble(preferences.getString("longitude1", "")));
                    if (!locationadd.equals("")) {
                        editor.putString("pickaddress", "" + locationadd).commit();
                    } else {
                        // Mode 2 writes "pickaddress" from the web geocoder when its response
                        // arrives, which may be after the route request finishes.
                        getlocationfromapi(2, Double.parseDouble(preferences.getString("latitude1", "")), Double.parseDouble(preferences.getString("longitude1", "")));
                    }


                    editor.putString("dropaddress", "" + dropAddress).commit();
                    editor.putString("startlatitude", "" + preferences.getString("latitude1", "")).commit();
                    editor.putString("startlongitude", "" + preferences.getString("longitude1", "")).commit();
                    editor.putString("endlatitude", "" + DROP.latitude).commit();
                    editor.putString("endlongitude", "" + DROP.longitude).commit();
                    editor.putString("orderdatetime", strDate).commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Prepares a ride-now or ride-later order for non-outstation categories. With both points set
     * it opens the confirmation dialog and fetches the route, whose parser fills distance, minute
     * and amount; otherwise it asks whether to book from the current location or without a drop,
     * and the confirm button writes the order fields into preferences and opens the promo dialog,
     * which leads to confirmorder.
     */
    public void order(final String packageid, final String subcategory) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        strDate = "" + mdformat.format(calendar.getTime());
        // The empty-category check only guards this branch; the single-point branches below build
        // their queries from category as it stands.
        if (PICK != null && DROP != null) {
            if (category.equals("")) {
                Toast.makeText(getActivity(), "Please select category first", Toast.LENGTH_SHORT).show();
            } else {
                showconfirmestimate();
                // "dialog" must be "2" before the route task runs so ParserTask takes the branch
                // that fills the confirmation dialog and stores the fare.
                editor.putString("dialog", "2").commit();
                String url = getDirectionsUrl(PICK, DROP);
                DownloadTask downloadTask = new DownloadTask();

                downloadTask.execute(url);
            }
        } else {
            // No pickup: the stored current fix becomes the start, and drop fields are left empty
            // whether or not DROP is set.
            if (PICK == null) {
                AlertDialog.Builder callConfirmationDialog = new AlertDialog.Builder(getActivity());
                callConfirmationDialog.setTitle("");
                callConfirmationDialog.setMessage("Your current location will be your pick location want to confirm ride...");
                callConfirmationDialog.setPositiveButton(
                        "Confirm Ride",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                if (preferences.getString("category", "").equals("Rental")){
                                    // The nearest car of the category is the row whose distance
                                    // equals the minimum for that cartype; for Rental the row must
                                    // also match the subcategory, so a row is found only when the
                                    // nearest car of that type has that subcategory.
                                    cursor = sqLiteDatabaseRead.rawQuery("SELECT * FROM cardistance WHERE distance=(SELECT MIN(distance) FROM cardistance where cartype=?) and cartype=? and subcategory=? LIMIT 1", new String[]{String.valueOf(category), String.valueOf(category), String.valueOf(subcategory)});
                                    editor.putString("category", "Rental").commit();
                                }else {
                                    cursor = sqLiteDatabaseRead.rawQuery("SELECT * FROM cardistance WHERE distance=(SELECT MIN(distance) FROM cardistance where cartype=?) and cartype=? LIMIT 1", new String[]{String.valueOf(category), String.valueOf(category)});
                                    editor.putString("category", "").commit();

                                }


                                // "0" (ride now) assigns the found car immediately with assignsta
                                // "1"; any other value schedules the ride with no driver,
                                // assignsta "0" and departtime set to the picked date.
                                if (preferences.getString("ridelater", "2").equals("0")) {

                                    // The query ends in LIMIT 1, so this loop runs at most once
                                    // and the promo dialog opens once; no row means no car of this
                                    // category is stored.
                                    if (cursor.moveToFirst()) {
                                        do {
                                            editor.putString("userid", preferences.getString("userid", "")).commit();
                                            String locationadd = Utils.getCompleteAddressString(getActivity(), Double.parseDouble(preferences.getString("latitude1", "")), Double.parseDouble(preferences.getString("longitude1", "")));
                                            if (!locationadd.equals("")) {
                                                editor.putString("pickaddress", "" + locationadd).commit();
                                            } else {
                                                getlocationfromapi(3, Double.parseDouble(preferences.getString("latitude1", "")), Double.parseDouble(preferences.getString("longitude1", "")));
                                            }

                                            // This path has no drop location, so drop, distance,
                                            // minute and amount are blanked and the server
                                            // receives empty values for them.
                                            editor.putString("dropaddress", "").commit();
                                            editor.putString("startlatitude", "" + preferences.getString("latitude1", "")).commit();
                                            editor.putString("startlongitude", "" + preferences.getString("longitude1", "")).commit();
                                            editor.putString("endlatitude", "").commit();
                                            editor.putString("endlongitude", "").commit();
                                            editor.putString("distance", "").commit();
                                            editor.putString("minute", "").commit();
                                            editor.putString("amount", "").commit();
                                            editor.putString("orderdatetime", strDate).commit();
                                            // cardistance columns follow the insert order in
                                            // Insert_Passengerlist: 0 carid, 1 carname, 2 cartype,
                                            // 3 carcolor, 4 carno, 5 and 6 car position, 7
                                            // distance, 8 driverid, 9 drivername, 11
                                            // drivermobileno, 12 firebasetoken.
                                            editor.putString("driverid", cursor.getString(8)).commit();
                                            editor.putString("drivernamemsg", cursor.getString(9)).commit();
                                            editor.putString("drivermobilemsg", cursor.getString(11)).commit();
                                            editor.putString("carid", cursor.getString(0)).commit();
                                            editor.putString("carnamemsg", cursor.getString(1)).commit();
                                            editor.putString("cartypemsg", cursor.getString(2)).commit();
                                            editor.putString("carcolormsg", cursor.getString(3)).commit();
                                            editor.putString("carnomsg", cursor.getString(4)).commit();
                                            editor.putString("firebasetoken", cursor.getString(12)).commit();
                                            // packageid is "0" for plain ride now and a rental
                                            // package id when reached through showrentalestimates.
                                            editor.putString("packageid", "" + packageid).commit();
                                            editor.putString("outstationpackage", "").commit();
                                            editor.putString("category", "" + category).commit();
                                            editor.putString("trip", "").commit();

                                            editor.putString("departtime", "").commit();
                                            // assignsta "1" tells the server a driver is already
                                            // chosen; confirmorder then notifies that driver by
                                            // the stored "firebasetoken".
                                            editor.putString("assignsta", "1").commit();
                                            promocodedialog("");
                                        } while (cursor.moveToNext());
                                    } else {
                                        Toast.makeText(getActivity(), "No cab available..try after sometime", Toast.LENGTH_SHORT).show();
                                    }
                                } else {

                                    // Scheduled branch: no car is looked up, so driver and car
                                    // fields are blank and departtime carries the picked time.
                                    editor.putString("userid", preferences.getString("userid", "")).commit();
                                    String locationadd = Utils.getCompleteAddressString(getActivity(), Double.parseDouble(preferences.getString("latitude1", "")), Double.parseDouble(preferences.getString("longitude1", "")));
                                    if (!locationadd.equals("")) {
                                        editor.putString("pickaddress", "" + locationadd).commit();
                                    } else {
                                        getlocationfromapi(4, Double.parseDouble(preferences.getString("latitude1", "")), Double.parseDouble(preferences.getString("longitude1", "")));
                                    }


                                    editor.putString("dropaddress", "").commit();
                                    editor.putString("startlatitude", "" + preferences.getString("latitude1", "")).commit();
                                    editor.putString("startlongitude", "" + preferences.getString("longitude1", "")).commit();
                                    editor.putString("endlatitude", "").commit();
                                    editor.putString("endlongitude", "").commit();
                                    editor.putString("distance", "").commit();
                                    editor.putString("minute", "").commit();
                                    editor.putString("amount", "").commit();
                                    editor.putString("orderdatetime", strDate).commit();
                                    editor.putString("driverid", "").commit();
                                    editor.putString("carid", "").commit();
                                    editor.putString("firebasetoken", "").commit();
                                    editor.putString("packageid", "" + packageid).commit();
                                    editor.putString("outstationpackage", "").commit();
                                    editor.putString("category", "" + category).commit();
                                    editor.putString("trip", "").commit();
                                    // stringDate here is in yyyy-MM-dd HH:mm:ss form, which
                                    // confirmorder sends unchanged for non-outstation categories.
                                    editor.putString("departtime", stringDate).commit();
                                    editor.putString("assignsta", "0").commit();

                                    promocodedialog("");

                                }
                            }
                        });

                callConfirmationDialog.setNegativeButton(
                        "Cancel",
                        null);
                callConfirmationDialog.show();

            } else {
                // Pickup set but no drop: the same two branches as above, but the start comes from
                // PICK and pickAddress instead of the stored fix.
                AlertDialog.Builder callConfirmationDialog = new AlertDialog.Builder(getActivity());
                callConfirmationDialog.setTitle("");
                if (preferences.getString("category", "").equals("Rental")) {
                    callConfirmationDialog.setMessage("Want to confirm ride...");
                } else {
                    callConfirmationDialog.setMessage("Want to confirm ride without drop location...");
                }

                callConfirmationDialog.setPositiveButton(
                        "Confirm Ride",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // Unlike the no-pickup path, the category preference is not
                                // cleared here before the ride-now check.
                                if (preferences.getString("ridelater", "2").equals("0")) {

                                    if (preferences.getString("category", "").equals("Rental")){
                                        cursor = sqLiteDatabaseRead.rawQuery("SELECT * FROM cardistance WHERE distance=(SELECT MIN(distance) FROM cardistance where cartype=?) and cartype=? and subcategory=? LIMIT 1", new String[]{String.valueOf(category), String.valueOf(category), String.valueOf(subcategory)});
                                    }else {
                                        cursor = sqLiteDatabaseRead.rawQuery("SELECT * FROM cardistance WHERE distance=(SELECT MIN(distance) FROM cardistance where cartype=?) and cartype=? LIMIT 1", new String[]{String.valueOf(category), String.valueOf(category)});
                                    }

                                    if (cursor.moveToFirst()) {
                                        do {
                                            editor.putString("userid", preferences.getString("userid", "")).commit();
                                            editor.putString("pickaddress", pickAddress).commit();
                                            editor.putString("dropaddress", "").commit();
                                            editor.putString("startlatitude", "" + PICK.latitude).commit();
                                            editor.putString("startlongitude", "" + PICK.longitude).commit();
                                            editor.putString("endlatitude", "").commit();
                                            editor.putString("endlongitude", "").commit();
                                            editor.putString("distance", "").commit();
                                            editor.putString("minute", "").commit();
                                            editor.putString("amount", "").commit();
                                            editor.putString("orderdatetime", strDate).commit();
                                            editor.putString("driverid", cursor.getString(8)).commit();
                                            editor.putString("drivernamemsg", cursor.getString(9)).commit();
                                            editor.putString("drivermobilemsg", cursor.getString(11)).commit();
                                            editor.putString("carid", cursor.getString(0)).commit();
                                            editor.putString("carnamemsg", cursor.getString(1)).commit();
                                            editor.putString("cartypemsg", cursor.getString(2)).commit();
                                            editor.putString("carcolormsg", cursor.getString(3)).commit();
                                            editor.putString("carnomsg", cursor.getString(4)).commit();
                                            editor.putString("firebasetoken", cursor.getString(12)).commit();
                                            editor.putString("packageid", packageid).commit();
                                            editor.putString("category", "" + category).commit();
                                            editor.putString("outstationpackage", "").commit();
                                            editor.putString("departtime", "").commit();
                                            editor.putString("trip", "").commit();
                                            editor.putString("assignsta", "1").commit();
                                            promocodedialog("");
                                        } while (cursor.moveToNext());
                                    } else {
                                        Toast.makeText(getActivity(), "No cab available..try after sometime", Toast.LENGTH_SHORT).show();
                                    }
                                } else {

                                    editor.putString("userid", preferences.getString("userid", "")).commit();
                                    editor.putString("pickaddress", pickAddress).commit();
                                    editor.putString("dropaddress", "").commit();
                                    editor.putString("startlatitude", "" + PICK.latitude).commit();
                                    editor.putString("startlongitude", "" + PICK.longitude).commit();
                                    editor.putString("endlatitude", "").commit();
                                    editor.putString("endlongitude", "").commit();
                                    editor.putString("distance", "").commit();
                                    editor.putString("minute", "").commit();
                                    editor.putString("amount", "").commit();
                                    editor.putString("orderdatetime", strDate).commit();
                                    editor.putString("driverid", "").commit();
                                    editor.putString("carid", "").commit();
                                    editor.putString("firebasetoken", "").commit();
                                    editor.putString("packageid", packageid).commit();
                                    editor.putString("category", "" + category).commit();
                                    editor.putString("outstationpackage", "").commit();

                                    editor.putString("departtime", stringDate).commit();

                                    editor.putString("trip", "").commit();
                                    editor.putString("assignsta", "0").commit();

                                    promocodedialog("");
                                }
                            }
                        });

                callConfirmationDialog.setNegativeButton(
                        "Cancel",
                        null);
                callConfirmationDialog.show();
            }

        }
    }

    /**
     * Shows the promo code dialog for a prepared order. Continue goes straight to confirmorder;
     * submit sends the code to checkpromocodeavailable, which calls confirmorder only when the
     * code is accepted. cat is the outstation category sent with that check.
     */
    private void promocodedialog(final String cat) {
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.promocodedialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        final Dialog dialog = new Dialog(getActivity());

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(li.inflate(R.layout.promocodedialog, null));

        alertDialogBuilder.setView(promptsView);


        AlertDialog alertDialog = alertDialogBuilder.create();
        // The buttons and code field are looked up in the plain Dialog, which is the one shown.
        final Button btnpromocontinue = (Button) dialog.findViewById(R.id.btnpromocontinue);
        final Button btnpromosubmit = (Button) dialog.findViewById(R.id.btnpromosubmit);
        etpromocode = (EditText) dialog.findViewById(R.id.etpromocode);
        pbpromocode = (ProgressBar) dialog.findViewById(R.id.pbpromocode);

        // Skipping the code confirms the order with whatever "promoused" value is stored, default
        // "0".
        btnpromocontinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                confirmorder();
            }
        });

        btnpromosubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty code only shows a toast and leaves the dialog open.
                if (!etpromocode.getText().toString().equals("")) {
                    dialog.dismiss();
                    checkpromocodeavailable(etpromocode.getText().toString(), cat);
                } else {
                    Toast.makeText(getActivity(), "Please enter promocode here...", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    /**
     * Posts the code with user, category and city, then acts on "success": 1 with entries applies
     * the code and places the order, 0 means already used, and any other value means not
     * available. Network errors show a toast and place no order.
     */
    private void checkpromocodeavailable(final String promo, final String cat) {
        pbpromocode.setVisibility(View.VISIBLE);
        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, MyApplication.server() + "/android_webservice/checkpromocodeavailability.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String stringResponse) {
                        pbpromocode.setVisibility(View.INVISIBLE);
                        try {
                            JSONObject response = new JSONObject(stringResponse);
                            int success = response.getInt("success");
                            if (success == 1) {
                                JSONArray jsonArray = response.getJSONArray("promoinfo");
                                if (jsonArray.length() > 0) {
                                    // Every entry in "promoinfo" runs the apply-and-confirm steps,
                                    // so confirmorder runs once per entry.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        String promocodeid = jsonArray.getJSONObject(i).getString("promocodeid");
                                        String promocodename = jsonArray.getJSONObject(i).getString("promocodename");
                                        String promocode = jsonArray.getJSONObject(i).getString("promocode");
                                        String promocoders = jsonArray.getJSONObject(i).getString("promocoders");
                                        Toast.makeText(getActivity(), "Promocode successfully applied..", Toast.LENGTH_LONG).show();
                                        sendpromocode(promocodeid, promocodename, promocode, promocoders);
                                        // Stored before confirmorder because its request sends
                                        // "promoused" as promocodeid; confirmorder removes the key
                                        // after a successful order.
                                        editor.putString("promoused", promocodeid).commit();
                                        confirmorder();
                                    }
                                }
                            } else if (success == 0) {
                                Toast.makeText(getActivity(), "This promocode already used..", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), "This promocode not available right now...", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                        Log.e("Volley", error.toString());
                    }
                })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", "" + sessionmanager.getuserid());
                params.put("promocode", promo);
                // The category sent depends on the stored category: Outstation uses the category
                // chosen in the outstation sheet, Rental uses the rental subcategory, and others
                // send the stored name.
                if (preferences.getString("category", "").equalsIgnoreCase("Outstation")) {
                    params.put("category", cat);
                } else if (preferences.getString("category", "").equalsIgnoreCase("Rental")) {
                    params.put("category", subcati);
                } else {
                    params.put("category", preferences.getString("category", ""));
                }

                params.put("city", preferences.getString("selectedcity", ""));
                return params;
            }
        };
        // 30 s socket timeout with zero retries, so a slow reply fails once instead of being
        // resent; responses are not cached.
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        stringPostRequest.setRetryPolicy(policy);
        stringPostRequest.setShouldCache(false);

        MyApplication.getInstance().addToReqQueue(stringPostRequest);
    }

    /**
     * Records the applied code on the server; the "success" flag is parsed but nothing depends on
     * it. The progress dialog is dismissed when a response arrives.
     */
    private void sendpromocode(final String promocodeid, final String promocodename, final String promocode, final String promocoders) {
        pDialog.show();
        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, MyApplication.server() + "/android_webservice/sendpromocodedetails.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String stringResponse) {
                        pDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(stringResponse);
                            boolean resp = jsonObject.getString("success").equals("1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Volley", error.toString());
                    }
                })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("promocodeid", promocodeid);
                params.put("userid", sessionmanager.getuserid());
                params.put("promocode", promocode);
                return params;
            }
        };
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        stringPostRequest.setRetryPolicy(policy);
        stringPostRequest.setShouldCache(false);

        MyApplication.getInstance().addToReqQueue(stringPostRequest);
    }

    /**
     * Bottom sheet for the outstation car category. spoutstationcategory is assigned here, which
     * is why selectoutstationcategory sets its adapter only after calling this method.
     */
    private void showoutstationcategory(final String departdate, final String packagename, final String triptype) {
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.categorypackages, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(li.inflate(R.layout.categorypackages, null));

        alertDialogBuilder.setView(promptsView);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        Button btncancel = (Button) dialog.findViewById(R.id.btncancel);
        Button btnselect = (Button) dialog.findViewById(R.id.btnviewpackage);

        spoutstationcategory = (Spinner) dialog.findViewById(R.id.spcategory);
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first spinner item is the "Select Category" placeholder added by
                // selectoutstationcategory, so choosing it is refused.
                if (spoutstationcategory.getSelectedItem().toString().equals("Select Category")) {
                    Toast.makeText(getActivity(), "Please select Category:", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    // The chosen category is passed twice: once as the label shown in the estimate
                    // and once as the value sent to the fare request.
                    getoutstationfairamount(spoutstationcategory.getSelectedItem().toString(), departdate, packagename, spoutstationcategory.getSelectedItem().toString(), triptype);
                }
            }
        });
        dialog.show();
    }

    /**
     * Bottom sheet for the rental subcategory; spcategory is assigned here, so selectcategory sets
     * its adapter only after this call.
     */
    private void showcategory() {
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.categorypackages, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(li.inflate(R.layout.categorypackages, null));

        alertDialogBuilder.setView(promptsView);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        Button btncancel = (Button) dialog.findViewById(R.id.btncancel);
        Button btnselect = (Button) dialog.findViewById(R.id.btnviewpackage);

        spcategory = (Spinner) dialog.findViewById(R.id.spcategory);
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first item is the "Select Category" placeholder added by selectcategory.
                if (spcategory.getSelectedItem().toString().equals("Select Category")) {
                    Toast.makeText(getActivity(), "Please select Category:", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    selectpackages(spcategory.getSelectedItem().toString());
                }
            }
        });
        dialog.show();
    }

    /**
     * Fetches outstation rates for the chosen category and city, and opens one estimate dialog per
     * entry in "details" with the per-day charge, minimum km per day, extra km charge and driver
     * charge per day.
     */
    public void getoutstationfairamount(final String outcat, final String departdate, final String pac, final String cat, final String triptype) {
        pDialog.show();
        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, MyApplication.server() + "/android_webservice/getbasefairofoutstation.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String stringResponse) {
                        pDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(stringResponse);
                            JSONArray jsonArray = jsonObject.getJSONArray("details");
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String packageid = jsonArray.getJSONObject(i).getString("packageid");
                                    String perdaycharge = jsonArray.getJSONObject(i).getString("perdaycharge");
                                    String minkmperday = jsonArray.getJSONObject(i).getString("minkmperday");
                                    String extrakmcharge = jsonArray.getJSONObject(i).getString("extrakmcharge");
                                    String driverchargeperday = jsonArray.getJSONObject(i).getString("driverchargeperday");
                                    showoutstationestimates(outcat, departdate, pac, packageid, perdaycharge, minkmperday, extrakmcharge, driverchargeperday, triptype);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        Log.e("Volley", error.toString());
                    }
                })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("category", cat + "");
                params.put("city", preferences.getString("selectedcity", ""));

                return params;
            }
        };
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        stringPostRequest.setRetryPolicy(policy);
        stringPostRequest.setShouldCache(false);

        MyApplication.getInstance().addToReqQueue(stringPostRequest);
    }

    /**
     * Fetches the rental rate for a package and subcategory, and opens one estimate dialog per
     * entry in "details".
     */
    public void getfairamount(final String pac, final String cat) {
        pDialog.show();

        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, MyApplication.server() + "/android_webservice/getbasefairofrental.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String stringResponse) {
                        pDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(stringResponse);
                            JSONArray jsonArray = jsonObject.getJSONArray("details");
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String packageid = jsonArray.getJSONObject(i).getString("packageid");
                                    String packagename = jsonArray.getJSONObject(i).getString("package");
                                    String basefair = jsonArray.getJSONObject(i).getString("packagecost");
                                    String extrakmcharge = jsonArray.getJSONObject(i).getString("extrakmcharge");
                                    String extrahrcharge = jsonArray.getJSONObject(i).getString("extrahrcharge");
                                    String nightcharge = jsonArray.getJSONObject(i).getString("nightcharge");
                                    String category = jsonArray.getJSONObject(i).getString("category");
                                    String subcategory = jsonArray.getJSONObject(i).getString("subcategory");
                                    showrentalestimates(packageid, packagename, basefair, extrakmcharge, extrahrcharge, nightcharge, category, subcategory);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        Log.e("Volley", error.toString());
                    }
                })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("category", cat + "");
                params.put("package", pac + "");
                params.put("city", preferences.getString("selectedcity", ""));
                return params;
            }
        };
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        stringPostRequest.setRetryPolicy(policy);
        stringPostRequest.setShouldCache(false);

        MyApplication.getInstance().addToReqQueue(stringPostRequest);
    }

    /**
     * Shows a rental rate card and on accept orders that package. The package name is split on
     * whitespace: words from index 2 on become the km part and the first two words the hour part,
     * so "4 Hr 40 Km" gives hour text "4 Hr " and km text "40 Km ". The hour loop always reads two
     * words, so the name needs at least two.
     */
    private void showrentalestimates(final String packageid, final String packagename, final String basefair, final String extrakmcharge, final String extrahrcharge, final String nightcharge, final String category, final String subcategory) {
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.estimaterentalpackages, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        final Dialog dialog = new Dialog(getActivity());

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(li.inflate(R.layout.estimaterentalpackages, null));
        alertDialogBuilder.setView(promptsView);

        AlertDialog alertDialog = alertDialogBuilder.create();

        TextView tvpackage = (TextView) dialog.findViewById(R.id.tvpackage);
        TextView tvpackagebasefair = (TextView) dialog.findViewById(R.id.tvpackagebasefair);
        TextView tvextrakmfair = (TextView) dialog.findViewById(R.id.tvextrakmfair);
        TextView tvextrahourfair = (TextView) dialog.findViewById(R.id.tvextrahourfair);
        TextView tvbasefairleft = (TextView) dialog.findViewById(R.id.tvbasefairleft);
        TextView tvadditionalbykmleft = (TextView) dialog.findViewById(R.id.tvadditionalbykmleft);
        TextView tvadditionalbyhrleft = (TextView) dialog.findViewById(R.id.tvadditionalbyhrleft);
        Button btnacceptandconfirm = (Button) dialog.findViewById(R.id.btnacceptandconfirm);

        String[] splitted = packagename.trim().split("\\s+");
        String km = "";
        if (splitted.length >= 2) {
            for (int i = 2; i < splitted.length; i++) {
                km += splitted[i] + " ";
            }
        }

        String[] splitted1 = packagename.trim().split("\\s+");
        String hr = "";
        if (splitted1.length >= 1) {
            for (int i = 0; i < 2; i++) {
                hr += splitted1[i] + " ";
            }
        }


        tvpackage.setText("" + packagename);
        tvpackagebasefair.setText("₹ " + basefair);
        tvextrakmfair.setText("₹ " + extrakmcharge);
        tvextrahourfair.setText("₹ " + extrahrcharge);

        tvbasefairleft.setText("Includes " + packagename);
        tvadditionalbykmleft.setText("After first " + km);
        tvadditionalbyhrleft.setText("After first " + hr);

        // Accept stores the subcategory for the promo check, then calls order with the package id;
        // order's Rental branch uses the subcategory to pick the nearest matching car.
        btnacceptandconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                subcati = subcategory;
                order(packageid, subcategory);
            }
        });
        dialog.show();
    }

    /**
     * Builds the outstation fare and timing card from the route distance stored in "distance"
     * (metres) and the fetched rates, then writes the order fields for a scheduled outstation
     * ride. Accepting opens the promo dialog with the chosen category.
     */
    private void showoutstationestimates(final String outcat, final String departdate, final String pac, final String packageid, final String perdaycharge, final String minkmperday, final String extrakmcharge, final String driverchargeperday, final String triptype) {
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.estimateoutstationpackages, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        final Dialog dialog = new Dialog(getActivity());

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(li.inflate(R.layout.estimateoutstationpackages, null));
        alertDialogBuilder.setView(promptsView);
        AlertDialog alertDialog = alertDialogBuilder.create();

        final TextView tvstartlocation = (TextView) dialog.findViewById(R.id.tvstartlocation);
        final TextView tvendlocation = (TextView) dialog.findViewById(R.id.tvendlocation);
        final TextView tvoutcategory = (TextView) dialog.findViewById(R.id.tvoutcategory);
        final TextView tvpackage = (TextView) dialog.findViewById(R.id.tvpackage);
        final TextView tvtripduration = (TextView) dialog.findViewById(R.id.tvtripduration);
        final TextView tvdepartat = (TextView) dialog.findViewById(R.id.tvdepartat);
        final TextView tvreturnat = (TextView) dialog.findViewById(R.id.tvreturnat);
        final TextView tvestimateddistance = (TextView) dialog.findViewById(R.id.tvestimateddistance);
        final TextView tvestimatedcost = (TextView) dialog.findViewById(R.id.tvestimatedcost);
        final TextView tvbasefair = (TextView) dialog.findViewById(R.id.tvpackagebasefair);
        final TextView tvdayallowance = (TextView) dialog.findViewById(R.id.tvdayallowance);
        final TextView tvperdayallowance = (TextView) dialog.findViewById(R.id.tvperdayallowance);
        final TextView tvbasefairperday = (TextView) dialog.findViewById(R.id.tvbasefairperday);
        final TextView tvperkmcharge = (TextView) dialog.findViewById(R.id.tvperkmcharge);
        final TextView tvtotalkmcharge = (TextView) dialog.findViewById(R.id.tvtotalkmcharge);
        final LinearLayout llextrakmcharge = (LinearLayout) dialog.findViewById(R.id.llextrakmcharge);
        Button btnacceptandconfirm = (Button) dialog.findViewById(R.id.btnacceptandconfirm);


        // pac has the form "<days> Day <trip type>" built in showoutstationpackage, so the first
        // word is the day count.
        String[] splitted1 = pac.trim().split("\\s+");
        String day = "";
        if (splitted1.length >= 1) {
            for (int i = 0; i < 1; i++) {
                day += splitted1[i] + " ";
            }
        }

        tvstartlocation.setText("" + preferences.getString("pickaddress", "").replace("\n", ",").replace(",null", ""));
        tvendlocation.setText("" + preferences.getString("dropaddress", "").replace("\n", ",").replace(",null", ""));
        tvoutcategory.setText("" + outcat);
        tvpackage.setText("" + pac);
        // The duration is 24 hours per day: "2 Day Round Trip" gives days 2 and "48 Hours".
        int daysnew = Integer.parseInt(day.trim());

        tvtripduration.setText((24 * daysnew) + " Hours");
        // In dd-MM-yyyy HH:mm:ss, characters 11 and 12 are the hour, so HH 09 shows AM and 14
        // shows PM; the time itself stays in 24-hour form.
        String fir = Character.toString(departdate.charAt(11));
        String sec = Character.toString(departdate.charAt(12));
        int departhour = Integer.parseInt(fir + sec);
        if (departhour < 12) {
            tvdepartat.setText("" + departdate + " AM");
        } else {
            tvdepartat.setText("" + departdate + " PM");
        }

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(sdf.parse(departdate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Return time is the departure plus the day count; if the parse failed, the calendar still
        // holds the current time and the days are added to that.
        c.add(Calendar.DATE, Integer.parseInt(day.trim()));  // number of days to add
        String output = sdf.format(c.getTime());
        int amount;
        // A round trip doubles the distance; metres become km by integer division, so 123456 m
        // each way gives 246 km. With 250 min km per day over 1 day, 246 is below and the fare is
        // per-day charge plus driver charge, for example 2000 + 300 = 2300.
        if (triptype.equals("Round Trip")) {
            if (((Integer.parseInt(preferences.getString("distance", "")) * 2) / 1000) < (Double.parseDouble(minkmperday) * Integer.parseInt(day.trim()))) {
                llextrakmcharge.setVisibility(View.GONE);
                tvestimateddistance.setText(((Integer.parseInt(preferences.getString("distance", "")) * 2) / 1000) + " km");
                amount = (int) ((Double.parseDouble(perdaycharge) * Integer.parseInt(day.trim())) + (Double.parseDouble(driverchargeperday) * Integer.parseInt(day.trim())));
                tvestimatedcost.setText("₹ " + amount);
            } else {

                llextrakmcharge.setVisibility(View.VISIBLE);
                // Km beyond the allowance are charged extra: 300 km against 250 gives 50, and at
                // 12 per km adds 600, for 2000 + 300 + 600 = 2900 after truncation to int.
                int distancediff = (int) (((Integer.parseInt(preferences.getString("distance", "")) * 2) / 1000) - (Double.parseDouble(minkmperday) * Integer.parseInt(day.trim())));
                tvestimateddistance.setText(((Integer.parseInt(preferences.getString("distance", "")) * 2) / 1000) + " km");
                tvperkmcharge.setText("(" + distancediff + " Km * " + extrakmcharge + ")");
                tvtotalkmcharge.setText("₹ " + distancediff * Double.parseDouble(extrakmcharge.trim()));
                amount = (int) ((Double.parseDouble(perdaycharge) * Integer.parseInt(day.trim())) + (Double.parseDouble(driverchargeperday) * Integer.parseInt(day.trim())) + (distancediff * Double.parseDouble(extrakmcharge.trim())));
                tvestimatedcost.setText("₹ " + amount);
            }
        } else {
            // One way uses the distance once, with the same allowance and extra-km rules.
            if ((Integer.parseInt(preferences.getString("distance", "")) / 1000) < (Double.parseDouble(minkmperday) * Integer.parseInt(day.trim()))) {
                llextrakmcharge.setVisibility(View.GONE);
                tvestimateddistance.setText((Integer.parseInt(preferences.getString("distance", "")) / 1000) + " km");
                amount = (int) ((Double.parseDouble(perdaycharge) * Integer.parseInt(day.trim())) + (Double.parseDouble(driverchargeperday) * Integer.parseInt(day.trim())));
                tvestimatedcost.setText("₹ " + amount);
            } else {
                llextrakmcharge.setVisibility(View.VISIBLE);
                int distancediff = (int) ((Integer.parseInt(preferences.getString("distance", "")) / 1000) - (Double.parseDouble(minkmperday) * Integer.parseInt(day.trim())));
                tvestimateddistance.setText((Integer.parseInt(preferences.getString("distance", "")) / 1000) + " km");
                tvperkmcharge.setText("(" + distancediff + " Km * " + extrakmcharge + ")");
                tvtotalkmcharge.setText("₹ " + distancediff * Double.parseDouble(extrakmcharge.trim()));
                amount = (int) ((Double.parseDouble(perdaycharge) * Integer.parseInt(day.trim())) + (Double.parseDouble(driverchargeperday) * Integer.parseInt(day.trim())) + (distancediff * Double.parseDouble(extrakmcharge.trim())));
                tvestimatedcost.setText("₹ " + amount);
            }
        }


        // These lines show the base and driver parts as rate times days, truncated to whole
        // rupees.
        tvbasefair.setText("₹ " + (int) (Double.parseDouble(perdaycharge) * Integer.parseInt(day.trim())));
        tvdayallowance.setText("₹ " + (int) (Double.parseDouble(driverchargeperday) * Integer.parseInt(day.trim())));
        tvbasefairperday.setText("( ₹ " + perdaycharge + " * " + day.trim() + ")");
        tvperdayallowance.setText("( ₹ " + driverchargeperday + " * " + day.trim() + ")");


        // Characters 11 and 12 are the hour of the formatted return time; this check shows AM for
        // hours up to 12 and PM from 13.
        String firr = Character.toString(output.charAt(11));
        String secr = Character.toString(output.charAt(12));
        int returnhour = Integer.parseInt(firr + secr);
        if (returnhour < 13) {
            tvreturnat.setText("" + output + " AM");
        } else {
            tvreturnat.setText("" + output + " PM");
        }
        // After this the "distance" key holds whole km instead of metres, the value confirmorder
        // sends.
        editor.putString("distance", "" + Integer.parseInt(preferences.getString("distance", "")) / 1000).commit();
        editor.putString("amount", "" + amount).commit();
        editor.putString("packageid", "" + packageid).commit();
        // Outstation orders are always scheduled: no driver or car, assignsta "0", and departtime
        // kept in dd-MM-yyyy form for confirmorder to convert.
        editor.putString("category", "Outstation").commit();
        editor.putString("driverid", "").commit();
        editor.putString("carid", "").commit();
        editor.putString("outstationpackage", "" + pac).commit();
        editor.putString("departtime", departdate).commit();
        editor.putString("assignsta", "0").commit();

        btnacceptandconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                promocodedialog(outcat);

            }
        });

        dialog.show();

    }

    /**
     * Bottom sheet for the number of days and the trip type; select builds the package name and
     * fetches the outstation categories.
     */
    private void showoutstationpackage(final String departdate) {
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.outstationpackagesnew, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(li.inflate(R.layout.outstationpackagesnew, null));

        alertDialogBuilder.setView(promptsView);

        AlertDialog alertDialog = alertDialogBuilder.create();
        final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.rg_trip);

        Button btncancel = (Button) dialog.findViewById(R.id.btncancel);
        Button btnselect = (Button) dialog.findViewById(R.id.btnselect);
        final TextView tvsignplus = (TextView) dialog.findViewById(R.id.tvsignplus);
        final TextView tvsignminus = (TextView) dialog.findViewById(R.id.tvsignminus);
        final TextView tvcount = (TextView) dialog.findViewById(R.id.tvcount);
        tvsignminus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Minus stops at 1, so the count never goes below one day; plus has no upper
                // limit.
                if (!tvcount.getText().equals("1")) {
                    tvcount.setText("" + (Integer.parseInt(tvcount.getText().toString()) - 1));
                }
            }
        });

        tvsignplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvcount.setText("" + (Integer.parseInt(tvcount.getText().toString()) + 1));
            }
        });

        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reads the checked trip-type radio button; its label becomes both part of the
                // package name and the trip type that decides round-trip pricing.
                RadioButton rb = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());

                dialog.dismiss();
                // For example 2 days and "Round Trip" give "2 Day Round Trip", whose first word
                // showoutstationestimates reads as the day count.
                String packageout = tvcount.getText().toString() + " Day " + rb.getText();
                selectoutstationcategory(departdate, packageout, rb.getText() + "");
            }
        });
        dialog.show();
    }

    /**
     * Bottom sheet for the rental package; sppackages is assigned here, so selectpackages sets its
     * adapter only after calling this.
     */
    private void showpackage(final String subcat) {
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.rentalpackages, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(li.inflate(R.layout.rentalpackages, null));

        alertDialogBuilder.setView(promptsView);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        Button btncancel = (Button) dialog.findViewById(R.id.btncancel);
        Button btnselect = (Button) dialog.findViewById(R.id.btnselect);

        sppackages = (Spinner) dialog.findViewById(R.id.sppackages);
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "Select Package" is the placeholder selectpackages puts first.
                if (sppackages.getSelectedItem().toString().equals("Select Package")) {
                    Toast.makeText(getActivity(), "Please select Package:", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    getfairamount(sppackages.getSelectedItem().toString(), subcat);
                }
            }
        });
        dialog.show();
    }


    /**
     * Sets up the pickup and drop search fields, limited to places in India, plus their clear
     * buttons. A pickup outside the stored "selectedcity" is rejected; a drop outside it switches
     * the screen to the Outstation category. Each accepted place redraws the map with both pins.
     */
    public void initPlaceSearch() {
        AutocompleteFilter autocompleteFilter = new AutocompleteFilter.Builder()
                .setCountry("IN")
                .build();

        // Both search fragments are found through the activity's fragment manager, so they must be
        // in the host activity's layout, not this fragment's view.
        autocompleteFragment_pick = (PlaceAutocompleteFragment) getActivity().getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment_pick);
        ((TextView) (autocompleteFragment_pick.getView().findViewById(R.id.place_autocomplete_search_input))).setTextSize(16);
        ((TextView) (autocompleteFragment_pick.getView().findViewById(R.id.place_autocomplete_search_input))).setTextColor(getResources().getColor(R.color.colorblue));
        ((TextView) (autocompleteFragment_pick.getView().findViewById(R.id.place_autocomplete_search_input))).setHint("Select Pickup Location");
        autocompleteFragment_pick.setFilter(autocompleteFilter);
        autocompleteFragment_pick.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {

                try {
                    PICK = place.getLatLng();

                    Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
                    // Reverse-geocodes the picked point to read its city; with no result the city
                    // is null, which never equals the stored city, so the pickup is refused.
                    List<Address> addresses = geocoder.getFromLocation(PICK.latitude, PICK.longitude, 1);
                    String cityName = addresses.isEmpty() ? null : addresses.get(0).getLocality();


                    // Pickups must lie in the city stored in initialise from the session; a
                    // mismatch clears the field, PICK and the address label and shows the
                    // current-location card again.
                    if (!preferences.getString("selectedcity", "").equals(cityName)) {
                        Toast.makeText(getActivity(), "Sorry,Please select location from same city", Toast.LENGTH_SHORT).show();
                        ((TextView) (autocompleteFragment_pick.getView().findViewById(R.id.place_autocomplete_search_input))).setText("");
                        PICK = null;
                        tvpickadd.setVisibility(View.GONE);
                        cd_pickloc.setVisibility(View.VISIBLE);


                    } else {
                        // Clearing the map also removes the car markers; only the pickup and drop
                        // pins are drawn back.
                        mMap.clear();
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(PICK, 18.0f));
                        pickmarker = mMap.addMarker(new MarkerOptions()
                                .position(PICK)
                                .title("Pickup Location")
                                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                                .draggable(true));

                        if (DROP != null) {
                            dropmarker = mMap.addMarker(new MarkerOptions()
                                    .position(DROP)
                                    .title("Drop Location")
                                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                                    .draggable(true));
                        }
                        // Back to pickup mode, with the start icon on the centre pin.
                        drop = false;
                        pickup = true;
                        tvpickadd.setVisibility(View.VISIBLE);
                        tvpickadd.setText(place.getAddress());
                        ivpoint.setImageDrawable(getResources().getDrawable(R.drawable.sloc));
                        Log.i("Place", "Place: " + place.getName());
                        pickAddress = "" + place.getAddress();

                        ((TextView) (autocompleteFragment_pick.getView().findViewById(R.id.place_autocomplete_search_input))).setText(place.getAddress());
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Status error) {
            }
        });

        autocompleteFragment_drop = (PlaceAutocompleteFragment) getActivity().getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment_drop);
        ((TextView) (autocompleteFragment_drop.getView().findViewById(R.id.place_autocomplete_search_input))).setTextSize(16);
        ((TextView) (autocompleteFragment_drop.getView().findViewById(R.id.place_autocomplete_search_input))).setTextColor(getResources().getColor(R.color.colorblue));
        ((TextView) (autocompleteFragment_drop.getView().findViewById(R.id.place_autocomplete_search_input))).setHint("Select Drop Location");
        autocompleteFragment_drop.setFilter(autocompleteFilter);
        autocompleteFragment_drop.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {


                // DROP is set before the geocoder call, so if that call or get(0) on an empty
                // result throws, the catch below skips the map update while DROP stays set.
                DROP = place.getLatLng();
                final Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
                try {
                    List<Address> addresses = geocoder.getFromLocation(DROP.latitude, DROP.longitude, 1);
                    String cityName = addresses.get(0).getLocality();

                    // A drop in another city turns the choice into an outstation trip by selecting
                    // the Outstation row.
                    if (!cityName.equals(preferences.getString("selectedcity", ""))) {
                        setoutstationcat();
                    }


                    mMap.clear();
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(DROP, 18.0f));

                    if (PICK != null) {
                        pickmarker = mMap.addMarker(new MarkerOptions()
                                .position(PICK)
                                .title("Pickup Location")
                                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                                .draggable(true));
                    }
                    dropmarker = mMap.addMarker(new MarkerOptions()
                            .position(DROP)
                            .title("Drop Location")
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                            .draggable(true));

                    // Drop mode swaps the centre pin to the end icon.
                    drop = true;
                    ivpoint.setImageDrawable(getResources().getDrawable(R.drawable.eloc));
                    pickup = false;
                    Log.i("Place", "Place: " + place.getName());
                    dropAddress = "" + place.getAddress();
                    tvdropadd.setVisibility(View.VISIBLE);
                    tvdropadd.setText(place.getAddress());

                    // With both ends known the camera fits both points with 70 px padding, unless
                    // "secondtime" holds something other than "0".
                    if (PICK != null && DROP != null) {

                        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                        boundsBuilder.include(PICK);
                        boundsBuilder.include(DROP);
                        LatLngBounds bounds = boundsBuilder.build();

                        if (preferences.getString("secondtime", "0").equals("0")) {
                            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 70));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Status error) {
            }
        });

        // Clearing the pickup resets PICK, removes only the pickup pin, hides the address label
        // and shows the current-location card so the user can fall back to their fix.
        autocompleteFragment_pick.getView().findViewById(R.id.place_autocomplete_clear_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TextView) (autocompleteFragment_pick.getView().findViewById(R.id.place_autocomplete_search_input))).setText("");
                PICK = null;
                tvpickadd.setVisibility(View.GONE);
                if (pickmarker != null) {
                    pickmarker.remove();
                }
                pickmarker = null;
                view.setVisibility(View.GONE);
                cd_pickloc.setVisibility(View.VISIBLE);
            }
        });

        // Clearing the drop resets DROP and removes only the drop pin.
        autocompleteFragment_drop.getView().findViewById(R.id.place_autocomplete_clear_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TextView) (autocompleteFragment_drop.getView().findViewById(R.id.place_autocomplete_search_input))).setText("");
                DROP = null;
                tvdropadd.setVisibility(View.GONE);
                if (dropmarker != null) {
                    dropmarker.remove();
                }
                dropmarker = null;
                view.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Selects the Outstation category from code, with the same highlight, panel visibility and
     * canestimate 0 as a tap on that row. It expects "Outstation" in categorynames, which
     * setmintimetoreach fills from listcategoryitems.
     */
    private void setoutstationcat() {
        View view = getViewByPosition(categorynames.indexOf("Outstation"), mListview);
        if (recentview != null) {
            TextView tvrecentview = (TextView) recentview.findViewById(R.id.tvcategory);
            tvrecentview.setTextColor(getResources().getColor(R.color.colorhint));
            tvrecentview.setBackgroundColor(getResources().getColor(R.color.white));
        }
        recentview = view;
        TextView tvrecentview = (TextView) recentview.findViewById(R.id.tvcategory);
        tvrecentview.setBackgroundColor(getResources().getColor(R.color.colororange));
        tvrecentview.setTextColor(getResources().getColor(R.color.white));
        canestimate=0;
            llout.setVisibility(View.VISIBLE);
            llother.setVisibility(View.GONE);
        setcategoryselect("Outstation");
        selectedcateg = "Outstation";
    }

    /**
     * Returns the row view for a list position: the on-screen child when the position is visible,
     * otherwise a fresh view from the adapter that is not attached to the list, so colour changes
     * on it do not show. With first visible position 3 and 4 children, positions 3 to 6 are
     * visible and position 5 is child 2; an exception is logged and returns null.
     */
    public View getViewByPosition(int pos, HorizontalListView listView) {
        View view = null;
        try {
            final int firstListItemPosition = listView.getFirstVisiblePosition();
            final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
            if (pos < firstListItemPosition || pos > lastListItemPosition) {
                view = listView.getAdapter().getView(pos, null, listView);
            } else {
                final int childIndex = pos - firstListItemPosition;
                view = listView.getChildAt(childIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Looks up the screen's views and sets up preferences, the SQLite handles, the navigation
     * header and the shared progress dialog. It must run before any code that uses preferences,
     * editor or the databases.
     */
    public void initialise(View v) {
        cvcurrentlocation = (CardView) v.findViewById(R.id.cvcurrentlocation);
        rloption = (RelativeLayout) v.findViewById(R.id.rloption);
        llmicro = (LinearLayout) v.findViewById(R.id.llmicro);
        llmini = (LinearLayout) v.findViewById(R.id.llmini);
        llsedan = (LinearLayout) v.findViewById(R.id.llsedan);
        llrental = (LinearLayout) v.findViewById(R.id.llrental);
        lloutstation = (LinearLayout) v.findViewById(R.id.lloutstation);
        tvmini = (TextView) v.findViewById(R.id.tvmini);
        tvmini1 = (TextView) v.findViewById(R.id.tvmini1);
        tvmicro = (TextView) v.findViewById(R.id.tvmicro);
        tvmicro1 = (TextView) v.findViewById(R.id.tvmicro1);
        tvsedan = (TextView) v.findViewById(R.id.tvsedan);

        tvsedan1 = (TextView) v.findViewById(R.id.tvsedan1);
        tvrental = (TextView) v.findViewById(R.id.tvrental);
        tvrental1 = (TextView) v.findViewById(R.id.tvrental1);
        tvoutstation = (TextView) v.findViewById(R.id.tvoutstation);
        tvoutstation1 = (TextView) v.findViewById(R.id.tvoutstation1);
        tvridelater = (TextView) v.findViewById(R.id.tvridelater);
        tvridenow = (TextView) v.findViewById(R.id.tvridenow);
        tvminimin = (TextView) v.findViewById(R.id.tvminimin);
        tvmicromin = (TextView) v.findViewById(R.id.tvmicromin);
        tvsedanmin = (TextView) v.findViewById(R.id.tvsedanmin);
        tvrentalmin = (TextView) v.findViewById(R.id.tvrentalmin);
        tvcontinue = (TextView) v.findViewById(R.id.tvcontinue);
        tvoutstationmin = (TextView) v.findViewById(R.id.tvoutstationmin);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Book your ride");


        lldrop = (LinearLayout) v.findViewById(R.id.lldrop);
        // One default SharedPreferences file serves as the order scratchpad for this whole screen
        // and is read later by confirmorder.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();
        // Separate read and write handles of the same helper: writes go to cardistance and
        // listcategoryitems, reads come from them and from rateestimate.
        sqLiteDB = new SQLiteDB(getActivity());
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();
        llout = (LinearLayout) v.findViewById(R.id.llout);
        llother = (LinearLayout) v.findViewById(R.id.llother);
        NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
        View header = navigationView.getHeaderView(0);

        TextView tvusername = (TextView) header.findViewById(R.id.tvusername);
        tvusername.setText(preferences.getString("username", ""));
        TextView tvusermobileno = (TextView) header.findViewById(R.id.tvusermobileno);
        tvusermobileno.setText(preferences.getString("usermobileno", ""));

        tvpickadd = (TextView) v.findViewById(R.id.tvpickadd);
        tvpickadd.setVisibility(View.GONE);

        tvdropadd = (TextView) v.findViewById(R.id.tvdropadd);
        tvdropadd.setVisibility(View.GONE);

        // One shared progress dialog; each request method shows it and dismisses it in its
        // response or error handler.
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);


        // The session's city becomes "selectedcity", the reference for the pickup city check, the
        // drop outstation switch and every server request below.
        SessionManager sessionManager = new SessionManager(getActivity());
        editor.putString("selectedcity", "" + sessionManager.getcity()).commit();

        iv_myloc = (ImageView) v.findViewById(R.id.iv_myloc);
        cd_pickloc = (CardView) v.findViewById(R.id.cd_pickloc);
    }

    /**
     * Loads rental packages for a subcategory into the spinner list behind a "Select Package"
     * placeholder. showpackage runs before the adapter is set because it assigns sppackages; an
     * empty response opens no sheet.
     */
    public void selectpackages(final String subcategory) {
        pDialog.show();
        packages.clear();

        packages.add("Select Package");
        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, MyApplication.server() + "/android_webservice/getpackages.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String stringResponse) {
                        pDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(stringResponse);
                            JSONArray jsonArray = jsonObject.getJSONArray("packages");
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String packagename = jsonArray.getJSONObject(i).getString("package");

                                    packages.add(packagename);
                                }

                                showpackage(subcategory);

                                packagesadaptor = new StringsSpinnerAdapter(getActivity(), packages);
                                sppackages.setAdapter(packagesadaptor);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        Log.e("Volley", error.toString());
                    }
                })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("category", "Rental");
                params.put("subcategory", "" + subcategory);
                params.put("city", preferences.getString("selectedcity", ""));
                return params;
            }
        };
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        stringPostRequest.setRetryPolicy(policy);
        stringPostRequest.setShouldCache(false);

        MyApplication.getInstance().addToReqQueue(stringPostRequest);
    }

    /**
     * Loads outstation categories for the city behind a "Select Category" placeholder, then opens
     * the category sheet and only afterwards sets its spinner adapter. The day and trip arguments
     * are passed through to the estimate.
     */
    public void selectoutstationcategory(final String departdate, final String packagename, final String triptype) {
        pDialog.show();
        outstationpackagecategory.clear();
        outstationpackagecategory.add("Select Category");
        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, MyApplication.server() + "/android_webservice/getoutstationcategroy.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String stringResponse) {
                        pDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(stringResponse);
                            JSONArray jsonArray = jsonObject.getJSONArray("categories");
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String subcategory = jsonArray.getJSONObject(i).getString("subcategory");
                                    outstationpackagecategory.add(subcategory);
                                }

                                showoutstationcategory(departdate, packagename, triptype);

                                outstationcategoryadapotor = new StringsSpinnerAdapter(getActivity(), outstationpackagecategory);
                                spoutstationcategory.setAdapter(outstationcategoryadapotor);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        Log.e("Volley", error.toString());
                    }
                })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("city", preferences.getString("selectedcity", ""));
                return params;
            }
        };
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        stringPostRequest.setRetryPolicy(policy);
        stringPostRequest.setShouldCache(false);

        MyApplication.getInstance().addToReqQueue(stringPostRequest);
    }

    /**
     * Loads rental subcategories for the city behind a "Select Category" placeholder, then opens
     * the subcategory sheet before setting its adapter. An empty list opens nothing.
     */
    public void selectcategory() {
        pDialog.show();
        packagecategory.clear();
        packagecategory.add("Select Category");
        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, MyApplication.server() + "/android_webservice/getcategorybypackages.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String stringResponse) {
                        pDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(stringResponse);
                            JSONArray jsonArray = jsonObject.getJSONArray("categories");
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String subcategory = jsonArray.getJSONObject(i).getString("subcategory");
                                    packagecategory.add(subcategory);
                                }

                                showcategory();

                                categoryadaptor = new StringsSpinnerAdapter(getActivity(), packagecategory);
                                spcategory.setAdapter(categoryadaptor);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        Log.e("Volley", error.toString());
                    }
                })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("city", preferences.getString("selectedcity", ""));
                return params;
            }
        };
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        stringPostRequest.setRetryPolicy(policy);
        stringPostRequest.setShouldCache(false);

        MyApplication.getInstance().addToReqQueue(stringPostRequest);
    }

    /**
     * Opens the ride confirmation dialog with its progress bar running; the estimate and time
     * fields it assigns are filled later by ParserTask's "dialog" 2 branch, which also stores
     * distance, minute and amount. Confirm writes the remaining order fields and opens the promo
     * dialog.
     */
    private void showconfirmestimate() {
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.rideconfirmation, null);
        alertDialogBuilder1 = new AlertDialog.Builder(getActivity());

        dialog1 = new Dialog(getActivity());

        dialog1.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog1.setContentView(li.inflate(R.layout.rideconfirmation, null));

        alertDialogBuilder1.setView(promptsView);

        AlertDialog alertDialog = alertDialogBuilder1.create();
        ivclose = (ImageView) dialog1.findViewById(R.id.ivclose);
        ivcategory = (ImageView) dialog1.findViewById(R.id.ivcategory);
        tvcategory = (TextView) dialog1.findViewById(R.id.tvcategory);
        tvgetride = (TextView) dialog1.findViewById(R.id.tvgetride);
        tvrideestimate = (TextView) dialog1.findViewById(R.id.tvrideestimate);
        pbar = (ProgressBar) dialog1.findViewById(R.id.progressbar);
        pbar.setVisibility(View.VISIBLE);
        tvriderequiredtime = (TextView) dialog1.findViewById(R.id.tvriderequiredtime);
        tvcategory.setText(category);

        tvcancelride = (TextView) dialog1.findViewById(R.id.tvcancelride);
        tvconfirmride = (TextView) dialog1.findViewById(R.id.tvconfirmride);

        Log.v("category", category);

        tvcancelride.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pbar.setVisibility(View.GONE);
                dialog1.cancel();
            }
        });
        tvconfirmride.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Ride now picks the nearest car of the category without a subcategory filter; if
                // none is stored, nothing happens and the dialog stays open.
                if (preferences.getString("ridelater", "2").equals("0")) {

                    cursor = sqLiteDatabaseRead.rawQuery("SELECT * FROM cardistance WHERE distance=(SELECT MIN(distance) FROM cardistance where cartype=?) and cartype=? LIMIT 1", new String[]{String.valueOf(category), String.valueOf(category)});
                    if (cursor.moveToFirst()) {
                        do {
                            editor.putString("userid", preferences.getString("userid", "")).commit();
                            editor.putString("pickaddress", "" + pickAddress).commit();
                            editor.putString("dropaddress", "" + dropAddress).commit();
                            editor.putString("startlatitude", "" + PICK.latitude).commit();
                            editor.putString("startlongitude", "" + PICK.longitude).commit();
                            editor.putString("endlatitude", "" + DROP.latitude).commit();
                            editor.putString("endlongitude", "" + DROP.longitude).commit();
                            editor.putString("orderdatetime", strDate).commit();
                            editor.putString("driverid", cursor.getString(8)).commit();
                            editor.putString("drivernamemsg", cursor.getString(9)).commit();
                            editor.putString("drivermobilemsg", cursor.getString(11)).commit();
                            editor.putString("carid", cursor.getString(0)).commit();
                            editor.putString("carnamemsg", cursor.getString(1)).commit();
                            editor.putString("cartypemsg", cursor.getString(2)).commit();
                            editor.putString("carcolormsg", cursor.getString(3)).commit();
                            editor.putString("carnomsg", cursor.getString(4)).commit();
                            editor.putString("firebasetoken", cursor.getString(12)).commit();
                            // This dialog serves ordinary categories only, so package and
                            // outstation fields are cleared; distance, minute and amount keep the
                            // values ParserTask stored.
                            editor.putString("packageid", "").commit();
                            editor.putString("outstationpackage", "").commit();
                            editor.putString("category", "" + category).commit();
                            editor.putString("trip", "").commit();
                            editor.putString("departtime", "").commit();
                            editor.putString("assignsta", "1").commit();
                            dialog1.cancel();
                            promocodedialog("");
                        } while (cursor.moveToNext());
                    }
                } else {

                    // Scheduled ride: no driver is chosen, assignsta is "0" and departtime carries
                    // the picked time.
                    editor.putString("userid", preferences.getString("userid", "")).commit();
                    editor.putString("pickaddress", "" + pickAddress).commit();
                    editor.putString("dropaddress", "" + dropAddress).commit();
                    editor.putString("startlatitude", "" + PICK.latitude).commit();
                    editor.putString("startlongitude", "" + PICK.longitude).commit();
                    editor.putString("endlatitude", "" + DROP.latitude).commit();
                    editor.putString("endlongitude", "" + DROP.longitude).commit();
                    editor.putString("orderdatetime", strDate).commit();
                    editor.putString("driverid", "").commit();
                    editor.putString("carid", "").commit();
                    editor.putString("firebasetoken", "").commit();
                    editor.putString("packageid", "").commit();
                    editor.putString("outstationpackage", "").commit();
                    editor.putString("category", "" + category).commit();
                    editor.putString("trip", "").commit();
                    editor.putString("departtime", stringDate).commit();
                    editor.putString("assignsta", "0").commit();

                    dialog1.cancel();
                    promocodedialog("");


                }
            }
        });


        ivclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pbar.setVisibility(View.GONE);
                dialog1.cancel();
            }
        });

        dialog1.show();
    }

    /**
     * Places the order by posting every booking field from preferences, with a four-digit code
     * stored under "otp". On success the order id is saved and the applied promo cleared; a
     * ride-now non-outstation order then notifies the chosen driver and sends the order SMS, while
     * scheduled and outstation orders only show a toast.
     */
    public void confirmorder() {

        pDialog.show();
        final Random r = new SecureRandom();
        // nextFloat is below 1, so the value runs from 1000 (for 0.0) to 9998 (8998.99 truncated,
        // plus 1000), always four digits.
        final int randomnumber = (int) (r.nextFloat() * 8999) + 1000;
        editor.putString("otp", "" + randomnumber).commit();
        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, MyApplication.server() + "/android_webservice/usercomfirmride.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String stringResponse) {
                        pDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(stringResponse);
                            String success = jsonObject.getString("success");
                            if (success.equals("1")) {
                                String orderid = jsonObject.getString("orderid");


                                editor.remove("promoused").commit();
                                editor.putString("orderid", orderid).commit();
                                // Only ride-now orders outside Outstation have an assigned driver,
                                // so only they trigger the driver notification and SMS.
                                if (!preferences.getString("category", "").equals("Outstation") && !preferences.getString("ridelater", "2").equals("1")) {

                                    /*SENDNOTIFICATION*/
                                    sendnotification(preferences.getString("firebasetoken", ""));
                                    confirm(preferences.getString("usermobileno", ""), preferences.getString("drivernamemsg", ""), preferences.getString("drivermobilemsg", ""), preferences.getString("carnamemsg", ""), preferences.getString("cartypemsg", ""), preferences.getString("carcolormsg", ""), preferences.getString("carnomsg", ""));
                                } else {
                                    if (preferences.getString("category", "").equals("Outstation")) {
                                        Toast.makeText(getActivity(), "Your order is scheduled..We will intimate you before " + preferences.getString("timeinmin", "20") + " minutes", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getActivity(), "Your order is scheduled..We will intimate you soon", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                Toast.makeText(getActivity(), "Order successfully placed..", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        Log.e("Volley", error.toString());
                    }
                })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", preferences.getString("userid", ""));
                params.put("pickaddress", preferences.getString("pickaddress", ""));
                params.put("dropaddress", preferences.getString("dropaddress", ""));
                params.put("startlatitude", preferences.getString("startlatitude", ""));
                params.put("startlongitude", preferences.getString("startlongitude", ""));
                params.put("endlatitude", preferences.getString("endlatitude", ""));
                params.put("endlongitude", preferences.getString("endlongitude", ""));
                params.put("distance", preferences.getString("distance", ""));
                params.put("minute", preferences.getString("minute", ""));
                params.put("amount", preferences.getString("amount", ""));
                params.put("orderdatetime", preferences.getString("orderdatetime", ""));
                params.put("driverid", preferences.getString("driverid", ""));
                params.put("carid", preferences.getString("carid", ""));
                params.put("firebasetoken", preferences.getString("firebasetoken", ""));
                params.put("packageid", preferences.getString("packageid", ""));
                params.put("category", preferences.getString("category", ""));

                params.put("outstationpackage", preferences.getString("outstationpackage", ""));
                // "0" is sent when no promo was applied.
                params.put("promocodeid", preferences.getString("promoused", "0"));
                // Outstation stores departtime as dd-MM-yyyy HH:mm:ss, and it is rewritten to
                // yyyy-MM-dd HH:mm:ss here; an unparsable value is sent as an empty string.
                if (preferences.getString("category", "").equals("Outstation")) {
                    DateFormat readFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                    DateFormat writeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = null;
                    try {
                        date = readFormat.parse(preferences.getString("departtime", ""));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    String formattedDate = "";
                    if (date != null) {
                        formattedDate = writeFormat.format(date);
                    }
                    params.put("departtime", "" + formattedDate);

                } else {
                    // Other categories already store departtime as yyyy-MM-dd HH:mm:ss for
                    // scheduled rides, or empty for ride now.
                    params.put("departtime", preferences.getString("departtime", ""));
                }

                params.put("assignstatus", preferences.getString("assignsta", ""));
                // randomnumber is captured by this request, so the posted code matches the one
                // stored in "otp".
                params.put("otp", "" + randomnumber);
                params.put("city", "" + preferences.getString("selectedcity", ""));

                return params;
            }
        };
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        stringPostRequest.setRetryPolicy(policy);
        stringPostRequest.setShouldCache(false);

        MyApplication.getInstance().addToReqQueue(stringPostRequest);
    }

    /**
     * Asks the server to push a new-order message to the driver's token. On a response it stops
     * location updates and replaces this screen with ConfirmRideMapFragment; on error it only
     * shows a toast.
     */
    public void sendnotification(final String firebaseid) {
        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, MyApplication.server() + "/android_webservice/SendNotificationtodriver.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String stringResponse) {
                        try {
                            JSONObject respObj = new JSONObject(stringResponse);
                            String success = respObj.getString("success");
                            Log.i("Notification Sent", success);
                            // mlocManager is nulled after removing updates, so onDestroy's check
                            // skips a second removal.
                            mlocManager.removeUpdates(ll);
                            mlocManager = null;
                            editor.remove("fromdetails").commit();

                            getFragmentManager().beginTransaction().replace(R.id.content_home, new ConfirmRideMapFragment()).commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getActivity(), "Notification not sent", Toast.LENGTH_LONG).show();
                        Log.e("Volley", error.toString());
                        Log.i("cou", "innot");
                    }
                })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("body", "You have a new order");
                params.put("firebaseid", firebaseid);
                return params;
            }
        };
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        stringPostRequest.setRetryPolicy(policy);
        stringPostRequest.setShouldCache(false);

        MyApplication.getInstance().addToReqQueue(stringPostRequest);
    }

    /**
     * Shows the category's rate card with its car image; get ride fetches the route, and
     * ParserTask's "dialog" 1 branch, set by setcategoryselect, fills the estimated cost. It needs
     * both points, otherwise it closes with a toast.
     */
    private void showestimate(String image) {
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.dialogrideinstimate, null);
        alertDialogBuilder = new AlertDialog.Builder(getActivity());

        dialog = new Dialog(getActivity());

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(li.inflate(R.layout.dialogrideinstimate, null));

        alertDialogBuilder.setView(promptsView);

        AlertDialog alertDialog = alertDialogBuilder.create();

        tvbasefair = (TextView) dialog.findViewById(R.id.tvbasefair);
        tvrateperkm = (TextView) dialog.findViewById(R.id.tvrateperkm);
        tvridetimerate = (TextView) dialog.findViewById(R.id.tvridetimerate);
        tvbasefair.setText("₹" + basefair);
        tvrateperkm.setText("₹" + rateperkm + "/km");
        tvridetimerate.setText("₹" + ridetimerate + "/min");
        ivclose = (ImageView) dialog.findViewById(R.id.ivclose);
        ivcategory = (ImageView) dialog.findViewById(R.id.ivcategory);
        tvcategory = (TextView) dialog.findViewById(R.id.tvcategory);
        tvgetride = (TextView) dialog.findViewById(R.id.tvgetride);
        llestimate = (LinearLayout) dialog.findViewById(R.id.llestimate);
        tvestimatedcost = (TextView) dialog.findViewById(R.id.tvestimatedcost);
        pbar = (ProgressBar) dialog.findViewById(R.id.progressbar);

        tvcategory.setText(category);
        // A signature from the current time makes Glide treat each load as new, so the car image
        // is fetched again each time.
        Glide.with(getActivity()).load(MyApplication.server() + "/vkg1/taxi_admin/assets/image/carimage/" + image).signature(new StringSignature(String.valueOf(System.currentTimeMillis()))).into(ivcategory);

        tvgetride.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PICK != null && DROP != null) {
                    String url = getDirectionsUrl(PICK, DROP);
                    pbar.setVisibility(View.VISIBLE);
                    DownloadTask downloadTask = new DownloadTask();

                    downloadTask.execute(url);

                } else {
                    if (PICK == null) {
                        pbar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), "Please select pickup location", Toast.LENGTH_SHORT).show();
                        dialog.cancel();
                    } else {
                        pbar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), "Please select drop location", Toast.LENGTH_SHORT).show();
                        dialog.cancel();
                    }
                }
            }
        });
        ivclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pbar.setVisibility(View.GONE);
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Refreshes nearby cars: empties cardistance and listcategoryitems, posts city, radius and the
     * stored fix, stores each car that has a position, then starts setmintimetoreach to rebuild
     * the category strip. Setting "driverloc" to "1" on completion or error lets the next location
     * fix schedule another refresh.
     */
    private void getdriverloc() {


        mListview.setVisibility(View.VISIBLE);

        // Both tables are emptied before the request, so the strip and nearest-car lookups see no
        // cars until the response is stored.
        sqLiteStatement = sqLiteDatabaseWrite.compileStatement("delete from cardistance");
        sqLiteStatement.executeUpdateDelete();
        sqLiteStatement = sqLiteDatabaseWrite.compileStatement("delete from listcategoryitems");
        sqLiteStatement.executeUpdateDelete();

        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, MyApplication.server() + "/android_webservice/getcarlocation1.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String stringResponse) {

                        Log.i("Response", stringResponse);
                        try {
                            rloption.setVisibility(View.VISIBLE);

                            mAppList.clear();
                            categorynames.clear();
                            JSONObject jsonObject = new JSONObject(stringResponse);
                            // Removing "a" restarts setmintimetoreach's row counter at 0 for this
                            // pass.
                            editor.remove("a").commit();
                            cursorcount = 0;
                            JSONArray jsonArray = jsonObject.getJSONArray("carinfo");
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String carid = jsonArray.getJSONObject(i).getString("carid");
                                    String carname = jsonArray.getJSONObject(i).getString("carname");
                                    String cartype = jsonArray.getJSONObject(i).getString("cartype");
                                    String carcolor = jsonArray.getJSONObject(i).getString("carcolor");
                                    String carno = jsonArray.getJSONObject(i).getString("carno");
                                    String currentlatitude = jsonArray.getJSONObject(i).getString("currentlatitude");
                                    String currentlongitude = jsonArray.getJSONObject(i).getString("currentlongitude");
                                    String driverid = jsonArray.getJSONObject(i).getString("driverid");
                                    String drivername = jsonArray.getJSONObject(i).getString("drivername");
                                    String driverimage = jsonArray.getJSONObject(i).getString("driverimage");
                                    String drivermobileno = jsonArray.getJSONObject(i).getString("drivermobileno");
                                    String firebasetoken = jsonArray.getJSONObject(i).getString("firebasetoken");
                                    String subcategory = jsonArray.getJSONObject(i).getString("subcategory");
                                    int distance = jsonArray.getJSONObject(i).getInt("distance");

                                    // Cars with an empty or "null" latitude are skipped, so they
                                    // never appear on the map or in nearest-car queries.
                                    if (!currentlatitude.equals("") && !currentlatitude.equals("null") && !currentlatitude.equals(null)) {
                                        calculatedistance(Double.parseDouble(currentlatitude), Double.parseDouble(currentlongitude), carid, carname, cartype, carcolor, carno, driverid, drivername, driverimage, drivermobileno, firebasetoken, subcategory, distance);
                                    }
                                }
                                // The category walk starts once all cars are stored; an exception
                                // from it is ignored.
                                try {
                                    setmintimetoreach();
                                } catch (Exception e) {

                                }
                            } else {

                                // No cars: the walk still runs so every category gets a "No Cab"
                                // row, and "driverloc" allows the next refresh.
                                editor.putString("driverloc", "1").commit();
                                setmintimetoreach();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        editor.putString("driverloc", "1").commit();
                    }
                })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("city", preferences.getString("selectedcity", ""));
                // The radius is read as an int preference with default 10 and sent as text.
                params.put("mindistance", "" + preferences.getInt("mindistance", 10));
                params.put("latitude", "" + preferences.getString("latitude1", ""));
                params.put("longitude", "" + preferences.getString("longitude1", ""));
                return params;
            }
        };
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        stringPostRequest.setRetryPolicy(policy);
        stringPostRequest.setShouldCache(false);

        MyApplication.getInstance().addToReqQueue(stringPostRequest);
    }

    /**
     * Handles one rateestimate row per call, chosen by the counter "a", and leads to the next row
     * through a callback. If a car of that category is stored, it fetches the route from the user
     * to the nearest one and ParserTask5 adds a "<n> Min" row and calls back; if not, it adds "No
     * Cab" and recurses. With 3 rows, calls with a at 0, 1 and 2 handle rows, and the call with a
     * at 3 finds no row and, with a now 4 > 3, builds the strip.
     */
    public void setmintimetoreach() {


        ratecursor = sqLiteDatabaseRead.rawQuery("select * from rateestimate", null);
        cursorcount = ratecursor.getCount();
        ratecursor.close();
        // LIMIT a,1 selects exactly the row at offset a.
        cursor = sqLiteDatabaseRead.rawQuery("select * from rateestimate limit '" + preferences.getString("a", "0") + "','1'", null);
        // The counter advances before the async route request, so the callback's next call handles
        // the following row.
        editor.putString("a", String.valueOf(Integer.parseInt(preferences.getString("a", "0")) + 1)).commit();
        if (cursor.moveToFirst()) {
            String category = cursor.getString(0);
            cursor1 = sqLiteDatabaseRead.rawQuery("SELECT * FROM cardistance WHERE distance=(SELECT MIN(distance) FROM cardistance where cartype=?) and cartype=? group by cartype LIMIT 1", new String[]{String.valueOf(category), String.valueOf(category)});
            if (cursor1.moveToFirst()) {
                // Kept in fields because ParserTask5 needs the category name and image (column 4)
                // after the async route request returns.
                cursorval1 = cursor.getString(0);
                cursorval2 = cursor.getString(4);
                // Local PICK and DROP shadow the fields, so timing a car does not change the
                // user's chosen points; columns 5 and 6 are the car's position.
                LatLng DROP = new LatLng(Double.parseDouble(cursor1.getString(5)), Double.parseDouble(cursor1.getString(6)));
                cursor1.close();
                LatLng PICK = new LatLng(Double.parseDouble(preferences.getString("latitude1", "")), Double.parseDouble(preferences.getString("longitude1", "")));

                String url = getDirectionsUrl(PICK, DROP);
                DownloadTask5 downloadTask5 = new DownloadTask5();

                downloadTask5.execute(url);
            } else {
                cursor1.close();
                // A category with no stored car still gets a row, shown with "No Cab".
                addtocarcategorylist(cursor.getString(0), cursor.getString(4), "0", "No Cab");
                try {
                    setmintimetoreach();
                } catch (Exception e) {
                }
            }
        } else if (Integer.parseInt(preferences.getString("a", "0")) > cursorcount) {
            // Grouping by category keeps one row per category even if a pass inserted duplicates.
            Cursor cursorcategory = sqLiteDatabaseRead.rawQuery("select distinct * from listcategoryitems group by category", null);
            if (cursorcategory.moveToFirst()) {
                do {
                    mAppList.add(new ListPojoCategory(cursorcategory.getString(0), cursorcategory.getString(1), cursorcategory.getString(2), cursorcategory.getString(3)));
                    categorynames.add(cursorcategory.getString(0));
                } while (cursorcategory.moveToNext());
            }
            cursorcategory.close();
            // The adapter is set only when there is at least one category; "driverloc" then allows
            // the next scheduled refresh.
            if (mAppList.size() > 0) {
                mListview.setAdapter(mAdapter);
                editor.putString("driverloc", "1").commit();
            }
        }
    }

    /**
     * Adds one strip row: category, image name, value and the label shown as the time to reach.
     */
    private void addtocarcategorylist(String category, String categoryimage, String value, String min) {
        sqLiteStatement = sqLiteDatabaseWrite.compileStatement("insert into listcategoryitems values(?,?,?,?)");
        sqLiteStatement.bindString(1, category);
        sqLiteStatement.bindString(2, categoryimage);
        sqLiteStatement.bindString(3, value);
        sqLiteStatement.bindString(4, min);
        sqLiteStatement.executeInsert();
    }

    /**
     * Binds category rows for the horizontal strip from mAppList; tapping a row selects that
     * category and sets which booking panel is shown.
     */
    class AppAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return mAppList.size();
        }

        @Override
        public ListPojoCategory getItem(int position) {
            return mAppList.get(position);
        }

        /**
         * One view type per position means a view is only reused for the same position, so a row's
         * colours stay with it.
         */
        @Override
        public int getViewTypeCount() {
            return getCount();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            try {
                final ListPojoCategory item = mAppList.get(position);
                ViewHolder holder;
                // The holder keeps the row's views so a reused row skips the lookups.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = View.inflate(getActivity(),
                            R.layout.category_row, null);

                    holder.tvcategory = (TextView) convertView
                            .findViewById(R.id.tvcategory);
                    holder.tvmin = (TextView) convertView
                            .findViewById(R.id.tvmin);
                    holder.tvoutstationmin = (TextView) convertView
                            .findViewById(R.id.tvoutstationmin);
                    holder.ivcategoryimage = (ImageView) convertView
                            .findViewById(R.id.ivcategoryimage);
                    holder.llcategory = (LinearLayout) convertView.findViewById(R.id.llcategory);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // Visibility is reset first because a reused row may have been bound as
                // Outstation.
                holder.tvmin.setVisibility(View.VISIBLE);
                holder.tvoutstationmin.setVisibility(View.GONE);
                // Outstation rows show the configured "outstationtime" minutes instead of a route
                // time.
                if (item.getcategory().equals("Outstation")) {
                    holder.tvoutstationmin.setVisibility(View.VISIBLE);
                    holder.tvoutstationmin.setText(preferences.getString("outstationtime", "") + " Min");
                    holder.tvmin.setVisibility(View.GONE);
                }

                holder.tvcategory.setText("" + item.getcategory());
                holder.tvmin.setText("" + item.getmin());

                // Rental hides the drop field, Outstation shows the outstation panel, and only
                // other categories set canestimate to 1 so a second tap opens the rate card.
                holder.llcategory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        llout.setVisibility(View.GONE);
                        llother.setVisibility(View.VISIBLE);
                        lldrop.setVisibility(View.VISIBLE);
                        if (item.getcategory().equals("Rental")) {
                            lldrop.setVisibility(View.GONE);
                            canestimate=0;
                        } else if (item.getcategory().equals("Outstation")) {
                            canestimate=0;
                            llout.setVisibility(View.VISIBLE);
                            llother.setVisibility(View.GONE);
                        }else {
                            canestimate=1;
                        }
                        setcategoryselect(item.getcategory());
                        selectedcateg = item.getcategory();
                    }
                });


                // Only the selected row is painted orange; other rows keep whatever colours their
                // view already has.
                if (item.getcategory().equals(selectedcateg)) {
                    holder.tvcategory.setBackgroundColor(getResources().getColor(R.color.colororange));
                    holder.tvcategory.setTextColor(getResources().getColor(R.color.white));
                }
                Glide.with(getActivity())
                        .load(MyApplication.server() + "/vkg1/taxi_admin/assets/image/carimage/" + item.getcategoryimage())
                        .dontAnimate()
                        .into(holder.ivcategoryimage);

            } catch (ClassCastException e) {
            }
            return convertView;
        }

        class ViewHolder {
            TextView tvcategory, tvmin, tvscategory, tvoutstationmin;
            ImageView ivcategoryimage;
            LinearLayout llcategory;

        }
    }

    /**
     * Stores the car with the distance the server supplied; nothing is computed from the
     * coordinates here.
     */
    public void calculatedistance(double lat2, double lon2, String carid, String carname, String cartype, String carcolor, String carno, String driverid, String drivername, String driverimage, String drivermobileno, String firebasetoken, String subcategory, int distance) {

        Insert_Passengerlist(carid, carname, cartype, carcolor, carno, String.valueOf(lat2), String.valueOf(lon2), distance, driverid, drivername, driverimage, drivermobileno, firebasetoken, subcategory);
    }

    /**
     * Inserts one car and redraws every stored car on a cleared map. The bind order fixes the
     * column indices that the nearest-car queries and marker code read, so reordering it breaks
     * them.
     */
    private void Insert_Passengerlist(String carid, String carname, String cartype, String carcolor, String carno, String latitude, String longitude, int distanceinkm, String driverid, String drivername, String driverimage, String drivermobileno, String firebasetoken, String subcategory) {
        sqLiteStatement = sqLiteDatabaseWrite.compileStatement("insert into cardistance values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        sqLiteStatement.bindString(1, carid);
        sqLiteStatement.bindString(2, carname);
        sqLiteStatement.bindString(3, cartype);
        sqLiteStatement.bindString(4, carcolor);
        sqLiteStatement.bindString(5, carno);
        sqLiteStatement.bindString(6, latitude);
        sqLiteStatement.bindString(7, longitude);

        sqLiteStatement.bindLong(8, distanceinkm);
        sqLiteStatement.bindString(9, driverid);
        sqLiteStatement.bindString(10, drivername);
        sqLiteStatement.bindString(11, driverimage);
        sqLiteStatement.bindString(12, drivermobileno);
        sqLiteStatement.bindString(13, firebasetoken);
        sqLiteStatement.bindString(14, subcategory);
        sqLiteStatement.executeInsert();

        // The map is cleared and every car redrawn on each insert, so n cars give n redraws, and
        // pickup and drop pins are removed.
        mMap.clear();
        cursor = sqLiteDatabaseRead.rawQuery("select * from cardistance", null);
        if (cursor.moveToFirst()) {
            do {
                String carlatitude = cursor.getString(5);
                String carlongitude = cursor.getString(6);

                mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(Double.parseDouble(carlatitude), Double.parseDouble(carlongitude)))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.caricon)));
            } while (cursor.moveToNext());
        }
    }

    /**
     * Downloads the response body as one string with line breaks dropped; any failure is logged
     * and returns an empty string, which the parser tasks then fail to read as JSON.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);

            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.connect();

            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";

            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();

            br.close();

        } catch (Exception e) {
            Log.d("Error", e.toString());
        } finally {
            if (iStream != null) iStream.close();
            if (urlConnection != null) urlConnection.disconnect();
        }
        return data;
    }

    /**
     * Builds a directions request for origin and destination with JSON output, under the base
     * address MyApplication supplies.
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest) {
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        String sensor = "sensor=false";
        String parameters = str_origin + "&" + str_dest + "&" + sensor;
        String output = "json";
        String url = MyApplication.mapsApi() + "/maps/api/directions/" + output + "?" + parameters;
        return url;
    }

    /**
     * Parses a directions response for the estimate dialogs; which dialog it fills depends on the
     * "dialog" key set beforehand.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        /**
         * Parsing runs off the UI thread; a parse failure returns null, which onPostExecute treats
         * as no route.
         */
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }


        /**
         * Takes the distance (item 0) and duration (item 1) from each parsed path, so with several
         * routes the last one wins, then prices the ride by the "dialog" key: 1 fills the rate
         * card, 2 fills the confirmation dialog and stores the fare. Both use pbar, so
         * showestimate or showconfirmestimate must have run first.
         */
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {


            String distance = "";
            String duration = "";
            // No route: stop the spinner and ask the user to retry; no fare is stored.
            if (result == null || result.size() < 1) {
                pbar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Retry !", Toast.LENGTH_SHORT).show();
                return;
            }

            // Traversing through all the routes
            for (int i = 0; i < result.size(); i++) {

                // Fetching i-th route
                List<HashMap<String, String>> path = result.get(i);

                // Fetching all the points in i-th route
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);

                    if (j == 0) {    // Get distance from the list
                        distance = point.get("distance");

                    } else if (j == 1) { // Get duration from the list
                        duration = point.get("duration");

                    }

                }

            }
            DIST = distance;
            DURATION = duration;
            Log.i("Value_Cost", "Dist " + distance + "Duration  " + duration);
            // Rate card estimate with fractional km: DIST 7400, DURATION 900, base 50, 10 per km
            // and 1 per min give 7.4 km, so the 4.4 km beyond the first 3 round up to 5 for 50,
            // plus 15 min for 15, and ceil(50 + 50 + 15) shows "₹115.0".
            if (preferences.getString("dialog", "0").equals("1")) {

                llestimate.setVisibility(View.VISIBLE);
                tvgetride.setVisibility(View.GONE);
                // The key is removed so a later route result cannot refill this dialog.
                editor.remove("dialog").commit();

                double basefairint = Double.parseDouble(basefair);
                double rateperkmint = Double.parseDouble(rateperkm);
                double ridetimerateint = Double.parseDouble(ridetimerate);
                double durationint = (Double.parseDouble(DURATION) / 60);
                double dist = Integer.parseInt(DIST) / (double) 1000;

                pbar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Dist " + dist + "Duration  " + durationint, Toast.LENGTH_LONG).show();

                if (dist > 3.00) {
                    dist = dist - 3.0;
                    tvestimatedcost.setText("₹" + Math.ceil((Math.ceil(dist) * (rateperkmint)) + basefairint + (Math.ceil(durationint) * ridetimerateint)));
                } else {
                    tvestimatedcost.setText("₹" + Math.ceil(Math.ceil(durationint) * ridetimerateint + basefairint));
                }
            } else if (preferences.getString("dialog", "0").equals("2")) {
                editor.remove("dialog").commit();

                double basefairint = Double.parseDouble(basefair);
                double rateperkmint = Double.parseDouble(rateperkm);
                double ridetimerateint = Double.parseDouble(ridetimerate);
                int durationint = (Integer.parseInt(DURATION) / 60);
                int dist = Integer.parseInt(DIST) / 1000;

                pbar.setVisibility(View.GONE);

                // Distance and minutes are stored before the first 3 km are subtracted, so the
                // server receives the full trip.
                editor.putString("distance", "" + dist).commit();
                editor.putString("minute", "" + durationint).commit();

                Toast.makeText(getActivity(), dist + " " + durationint, Toast.LENGTH_SHORT).show();

                if (dist > 3) {
                    dist = dist - 3;
                    editor.putString("amount", "" + Math.ceil((dist * rateperkmint) + basefairint + (durationint * ridetimerateint))).commit();
                    tvrideestimate.setText("₹" + Math.ceil((dist * rateperkmint) + basefairint + (durationint * ridetimerateint)));
                } else {
                    editor.putString("amount", "" + Math.ceil((durationint * ridetimerateint + basefairint))).commit();
                    tvrideestimate.setText("₹" + Math.ceil(durationint * ridetimerateint + basefairint));
                }
                tvriderequiredtime.setText("" + Math.ceil(durationint) + " Min");
            }
        }
    }

    /**
     * Fetches the directions JSON off the UI thread, then hands it to ParserTask for the estimate
     * dialogs.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {
            // For storing data from web service
            String data = "";

            try {
                // Fetching the data from web service
                data = downloadUrl(url[0]);
                Log.d("responce Task", data);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ParserTask parserTask = new ParserTask();

            parserTask.execute(result);
        }
    }

    /**
     * Parses the outstation route, stores its distance in metres and duration in minutes, then
     * opens the day and trip-type sheet with the picked departure date.
     */
    private class ParserTask1 extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }


        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {


            String distance = "";
            String duration = "";
            // With no route nothing is stored and no sheet opens, without a message.
            if (result != null && result.size() >= 1) {
                // Traversing through all the routes
                for (int i = 0; i < result.size(); i++) {

                    // Fetching i-th route
                    List<HashMap<String, String>> path = result.get(i);

                    // Fetching all the points in i-th route
                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);

                        if (j == 0) {    // Get distance from the list
                            distance = point.get("distance");

                        } else if (j == 1) { // Get duration from the list
                            duration = point.get("duration");

                        }

                    }

                }
                DIST = distance;
                DURATION = duration;
                // Seconds become whole minutes, so 3599 s is stored as 59.
                int durationinmin = (Integer.parseInt(DURATION) / 60);
                editor.putString("distance", "" + DIST).commit();
                editor.putString("duration", "" + durationinmin).commit();
                showoutstationpackage(stringDate);
            }
        }
    }



    /**
     * Fetches the outstation route off the UI thread, then parses it with ParserTask1.
     */
    private class DownloadTask1 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {
            // For storing data from web service
            String data = "";

            try {
                // Fetching the data from web service
                data = downloadUrl(url[0]);
                Log.d("responce Task", data);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ParserTask1 parserTask1 = new ParserTask1();

            parserTask1.execute(result);
        }
    }

    /**
     * Parses the route from the user to the nearest car of one category, adds that category's
     * strip row with the minutes, and continues setmintimetoreach.
     */
    private class ParserTask5 extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {


            String distance = "";
            String duration = "";
            if (result != null) {
                try {
                    // An empty route list returns here without calling setmintimetoreach, so the
                    // walk ends at this category for this pass.
                    if (result.size() < 1) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (result != null) {
                // Traversing through all the routes
                for (int i = 0; i < result.size(); i++) {

                    // Fetching i-th route
                    List<HashMap<String, String>> path = result.get(i);

                    // Fetching all the points in i-th route
                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);

                        if (j == 0) {    // Get distance from the list
                            distance = point.get("distance");

                        } else if (j == 1) { // Get duration from the list
                            duration = point.get("duration");

                        }

                    }

                }
                // If the duration cannot be parsed, no row is added for this category and the walk
                // still continues to the next one.
                try {
                    DIST = distance;
                    DURATION = duration;
                    int durationinmin = (Integer.parseInt(DURATION) / 60);

                    addtocarcategorylist(cursorval1, cursorval2, "0", durationinmin + " Min");
                    setmintimetoreach();

                } catch (Exception e) {
                    try {
                        setmintimetoreach();
                    } catch (Exception e1) {
                    }
                }
            }
        }
    }

    /**
     * Fetches the user-to-car route off the UI thread, then parses it with ParserTask5.
     */
    private class DownloadTask5 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {
            // For storing data from web service
            String data = "";

            try {
                // Fetching the data from web service
                data = downloadUrl(url[0]);
                Log.d("responce Task", data);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ParserTask5 parserTask5 = new ParserTask5();
            parserTask5.execute(result);
        }
    }

    /**
     * Stores each fix and drives the nearby-car refresh: the first fix centres the map and fetches
     * cars, and later fixes schedule another fetch only when "driverloc" shows the previous one is
     * done.
     */
    class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location loc) {
            editor.putString("latitude1", "" + loc.getLatitude()).apply();

            editor.putString("longitude1", "" + loc.getLongitude()).apply();
            // Skipped when fn_getlocation already handled a first fix.
            if (isfirsttime11) {
                CameraUpdate location1 = CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 17f);
                mMap.animateCamera(location1);
                isfirsttime11 = false;
                getdriverloc();
            }
            // "driverloc" is set back to "0" at once, so only one 7 s timer is pending until
            // getdriverloc's pass ends and sets it to "1" again.
            if (preferences.getString("driverloc", "0").equals("1")) {

                editor.putString("driverloc", "0").commit();
                countdowntimer = new CountDownTimer(7000, 1000) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        getdriverloc();
                    }
                };
                countdowntimer.start();
            }
            // The latest fix is also kept on the fragment.
            currentLocation = loc;
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Fetches the user's wallet balance into the session; with several entries the last one is
     * kept.
     */
    public void getwalletamount() {
        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, MyApplication.server() + "/android_webservice/getwalletamount.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String stringResponse) {
                        try {
                            JSONObject jsonObject = new JSONObject(stringResponse);
                            JSONArray jsonArray = jsonObject.getJSONArray("walletamount");
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String amount = jsonArray.getJSONObject(i).getString("amount");
                                    sessionmanager.setwalletamount(amount);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Volley", error.toString());
                        Log.i("cou", "inwallet");
                    }
                })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", sessionmanager.getuserid());
                return params;
            }
        };
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        stringPostRequest.setRetryPolicy(policy);
        stringPostRequest.setShouldCache(false);

        MyApplication.getInstance().addToReqQueue(stringPostRequest);
    }

    /**
     * Asks the server to send the order SMS with the driver and car details; the error fields are
     * read but not acted on, and only a JSON failure is shown, as a toast.
     */
    public void confirm(final String usermobileno, final String drivernamemsg, final String drivermobilemsg, final String carnamemsg, final String cartypemsg, final String carcolormsg, final String carnomsg) {


        StringRequest postRequest1 = new StringRequest(Request.Method.POST, MyApplication.server() + "/android_webservice/smssendorder.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String errorcode = jsonObject.getString("ErrorCode");
                            String errormsg = jsonObject.getString("ErrorMessage");

                        } catch (JSONException e) {
                            Toast.makeText(getActivity(), " " + e, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }

                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", sessionmanager.getuserid());
                params.put("usermobileno", usermobileno);
                params.put("drivername", drivernamemsg);
                params.put("drivermobileno", drivermobilemsg);
                params.put("carname", carnamemsg);
                params.put("cartype", cartypemsg);
                params.put("carcolor", carcolormsg);
                params.put("carno", carnomsg);


                return params;
            }
        };
        // 60 s timeout with no retries, twice the other requests here.
        int socketTimeout = 60000;//60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest1.setRetryPolicy(policy);
        postRequest1.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(postRequest1);
    }

    /**
     * Requests any missing permission among fine and coarse location, phone state, calling and
     * contacts in one prompt with request code 1. Returns true only when all five are already
     * granted; after a prompt it returns false.
     */
    public boolean checkIsPermission() {
        boolean ischeckfine = false;
        int ACCESS_FINE_LOCATION = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        int ACCESS_COARSE_LOCATION = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION);

        int READ_PHONE_STATE = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_PHONE_STATE);
        int Call = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
        int READCONTACT = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (ACCESS_FINE_LOCATION != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (ACCESS_COARSE_LOCATION != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (READ_PHONE_STATE != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.READ_PHONE_STATE);
        }

        if (Call != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }

        if (READCONTACT != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
        }


        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
            ischeckfine = false;

        } else {
            ischeckfine = true;
        }
        return ischeckfine;
    }

    /**
     * Reverse-geocodes a point through the web geocode endpoint and puts the first result's
     * formatted address where mode value says: 1 into the pickup search text, 2 to 4 into the
     * "pickaddress" preference. An empty result list throws a JSONException at index 0, which is
     * logged with nothing written.
     */
    public void getlocationfromapi(final int value, final double LATITUDE, final double LONGITUDE) {

        // A local progress dialog shadows the shared one, so this lookup can show while another
        // request uses pDialog.
        final SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Getting Location");
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, MyApplication.mapsApi() + "/maps/api/geocode/json?latlng=" + LATITUDE + "," + LONGITUDE + "&sensor=false&api=YOUR_API_KEY",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String stringResponse) {
                        try {
                            pDialog.dismiss();
                            JSONObject jsonObject = new JSONObject(stringResponse);
                            JSONArray jsonArray = jsonObject.getJSONArray("results");
                            // The loop runs once, reading only the first result.
                            for (int i = 0; i < 1; i++) {

                                String formatted_string = jsonArray.getJSONObject(i).getString("formatted_address");
                                if (value == 1) {
                                    ((TextView) (autocompleteFragment_pick.getView().findViewById(R.id.place_autocomplete_search_input))).setText(formatted_string);
                                } else if (value == 2) {
                                    editor.putString("pickaddress", "" + formatted_string).commit();
                                } else if (value == 3) {
                                    editor.putString("pickaddress", "" + formatted_string).commit();
                                } else if (value == 4) {
                                    editor.putString("pickaddress", "" + formatted_string).commit();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                    }

                })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        stringPostRequest.setRetryPolicy(policy);
        stringPostRequest.setShouldCache(false);

        MyApplication.getInstance().addToReqQueue(stringPostRequest);
    }


    /**
     * Selects a category: marks its stored cars and fits the camera to them and the user, loads
     * its rate card from rateestimate, and stores it as "category". Selecting the category already
     * stored sets "dialog" to 1 and, when canestimate is 1, opens the rate card, so the first tap
     * selects and a second tap shows the estimate.
     */
    public void setcategoryselect(final String cate) {
        category = cate;

        mMap.clear();
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

        // Used only as an extra point in the camera bounds when this category has cars.
        LatLng currentlatlng = new LatLng(Double.parseDouble(preferences.getString("latitude1", "0.0")), Double.parseDouble(preferences.getString("longitude1", "")));

        cursor = sqLiteDatabaseRead.rawQuery("select * from cardistance where cartype=?", new String[]{String.valueOf(cate)});
        if (cursor.moveToFirst()) {
            boundsBuilder.include(currentlatlng);
            do {
                String carlatitude = cursor.getString(5);
                String carlongitude = cursor.getString(6);

                LatLng carlatlng = new LatLng(Double.parseDouble(carlatitude), Double.parseDouble(carlongitude));
                boundsBuilder.include(carlatlng);

                mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(Double.parseDouble(carlatitude), Double.parseDouble(carlongitude)))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.caricon)));
            } while (cursor.moveToNext());

            LatLngBounds bounds = boundsBuilder.build();
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            // Padding is 10% of the screen width, so a 1080 px wide screen leaves 108 px around
            // the cars.
            int padding = (int) (width * 0.10);

            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
            mMap.animateCamera(cu);
        }

        // rateestimate columns 1 to 4 hold base fare, per-km rate, per-minute rate and image; with
        // several rows for a category the last one wins.
        cursor = sqLiteDatabaseRead.rawQuery("select * from rateestimate where category=?", new String[]{String.valueOf(cate)});
        if (cursor.moveToFirst()) {
            do {
                basefair = cursor.getString(1);
                rateperkm = cursor.getString(2);
                ridetimerate = cursor.getString(3);
                image = cursor.getString(4);
            } while (cursor.moveToNext());
        }


        // Compared before the update below, so this is true only when the same category is chosen
        // again.
        if (preferences.getString("category", "").equals("" + cate)) {
            editor.putString("dialog", "1").commit();

            if(canestimate==1){
                showestimate(image);
            }

        }
        editor.putString("category", "" + cate).commit();
    }

    /**
     * Stops location updates if sendnotification has not already done so, so no fix arrives after
     * the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mlocManager != null && ll != null) {
            mlocManager.removeUpdates(ll);
        }
    }
}
