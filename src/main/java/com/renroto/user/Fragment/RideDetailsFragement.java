/*
 * Shows one ride's details from values held in the default SharedPreferences and lets the user
 * cancel that ride or open a tracking map. onCreateView binds the views, fills them through
 * setdata and wires the two buttons. The cancel button starts a chain: getreasons fetches
 * cancellation reasons, showreasons opens a dialog with a spinner of them, cancelride posts the
 * chosen reason, and sendnotification posts a message and then restarts the app at HomeActivity.
 * These methods share the preferences and editor, the dialog, the spinner and the cancellation
 * timestamp through fields. Every request is a Volley POST queued through MyApplication with a
 * 30-second timeout, no retries and caching off.
 */
package com.renroto.user.Fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.renroto.user.Activity.HomeActivity;
import com.renroto.user.Classes.MyApplication;
import com.renroto.user.Classes.StringsSpinnerAdapter;
import com.renroto.user.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RideDetailsFragement extends Fragment {
    TextView tvpickaddress,tvdropaddress,tvordertime,tvorderamount,tvorderdistance,tvcardetails,tvdrivername,tvpicktime,
            tvorderdatetime,tvorderid,tvcashi,tvwalleti,tvpromocodei;
    ImageView ivcarimage,ivstatmap,ivorderstatus;
    CircleImageView ivdriverimg;
    Button btncancelorder,btntrackride,btncancelride,btncancelridedialog;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Cancellation dialog built by showreasons; cancelride's success path dismisses it, so it must
     * already exist when a cancellation reply arrives.
     */
    Dialog dialog;
    AlertDialog.Builder alertDialogBuilder;
    StringsSpinnerAdapter reasonsadaptor;
    /**
     * Spinner items for the dialog; after each successful fetch the first entry is the "Select
     * Reason" placeholder, which the confirm button rejects.
     */
    List<String> reasons;
    /**
     * Cancellation time in yyyy-MM-dd HH:mm:ss, set by cancelride before the request is queued so
     * that getParams can read it when Volley builds the body.
     */
    String strDate;
    /**
     * Spinner inside the dialog, looked up again on each showreasons call; it stays null until the
     * first dialog is built.
     */
    Spinner spreason;
    /**
     * Order matters here: initialiseview must run first because setdata and both listeners use the
     * preferences, the editor and the bound views, and reasons must exist before any click so
     * getreasons can clear it.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_ride_details_fragement, container, false);
        initialiseview(v);
        reasons=new ArrayList<>();
        reasons.toArray();
        setdata();
        btncancelorder.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                getreasons();
            }
        });
        btntrackride.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Puts ConfirmRideMapFragment into the completeLay container of the fragment
                // manager this fragment belongs to; the back stack entry lets Back return to these
                // details.
                getFragmentManager().beginTransaction().
                        addToBackStack("").replace(R.id.completeLay,new ConfirmRideMapFragment()).commit();
            }
        });

        return v;
    }

    /**
     * Fetches the cancellation reasons with an empty request body. The progress dialog cannot be
     * cancelled by the user, so it stays up until one of the two listeners dismisses it.
     */
    public void getreasons(){
        final ProgressDialog progressDialog=new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        reasons.clear();
        StringRequest stringPostRequest=new StringRequest(Request.Method.POST,MyApplication.server() + "/android_webservice/getuserreasons.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String stringResponse) {
                progressDialog.dismiss();
                try {
                    JSONObject result = new JSONObject(stringResponse);
                    JSONArray ridearray=result.getJSONArray("reasons");
                    // The list is rebuilt on every reply so repeated taps do not pile up entries;
                    // a reply with reasons "A" and "B" gives ["Select Reason", "A", "B"].
                    reasons.clear();
                    reasons.add("Select Reason");
                    // An empty array opens no dialog and shows no message; a missing "reasons" key
                    // or a body that is not JSON lands in the catch and shows "Could not connect"
                    // instead.
                    if (ridearray.length()>0){
                        for(int i=0;i<ridearray.length();i++)
                        {
                            String res=ridearray.getJSONObject(i).getString("reason");
                            reasons.add(res);
                        }
                        // showreasons must come before the adapter is set, because it is what
                        // points spreason at the new dialog's spinner; setting the adapter first
                        // would target the previous dialog's spinner, or null on the first tap.
                        showreasons();
                        reasonsadaptor = new StringsSpinnerAdapter(getActivity(), reasons);
                        spreason.setAdapter(reasonsadaptor);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Toast.makeText(getActivity(),"Could not connect",Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(),"Could not connect",Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

        };
        // 30000 ms for the single attempt and zero retries, so a slow server fails once after 30
        // seconds instead of the POST being sent again; with no retries the backoff multiplier has
        // no effect.
        int socketTimeout =30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringPostRequest.setRetryPolicy(policy);
        stringPostRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringPostRequest);
    }

    /**
     * Builds and shows the reason dialog from the spinnerdialog layout with no title bar and a
     * transparent background. The buttons and spinner are looked up in the Dialog's own content,
     * not in promptsView, which goes only to the AlertDialog builder.
     */
    private void showreasons() {

        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.spinnerdialog, null);

        alertDialogBuilder = new AlertDialog.Builder(getActivity());
         dialog = new Dialog(getActivity());
        // The window feature has to be requested before setContentView; Android throws if a
        // feature is requested after content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

         dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(li.inflate(R.layout.spinnerdialog, null));

        // set spinnerdialog to be the layout file of the alertdialog builder
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.create();
        // btncancelride holds the view with id btncancel, which only closes the dialog, while
        // btncancelridedialog holds the view with id btncancelride, which confirms the
        // cancellation.
        btncancelride = (Button) dialog.findViewById(R.id.btncancel);
        btncancelridedialog = (Button) dialog.findViewById(R.id.btncancelride);
        spreason = (Spinner) dialog.findViewById(R.id.spreason);

        btncancelride.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btncancelridedialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The placeholder is recognised by its text, so a server reason spelled exactly
                // "Select Reason" would be refused as well.
                if (spreason.getSelectedItem().toString().equals("Select Reason")) {
                    Toast.makeText(getActivity(), "Please Select Valid Reason", Toast.LENGTH_SHORT).show();
                }
                else {
                    cancelride();
                }
            }
        });

        spreason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        dialog.show();

    }

    /**
     * Sends the cancellation; the datetime value comes from the device clock at tap time,
     * formatted in the default time zone.
     */
    public void cancelride(){
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        strDate =  ""+mdformat.format(cal.getTime());
        final ProgressDialog progressDialog=new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest stringPostRequest=new StringRequest(Request.Method.POST,MyApplication.server() + "/android_webservice/cancelrideuser.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String stringResponse) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(stringResponse);
                    String success=jsonObject.getString("success");
                    // Only the string "1" counts as success. Any other value shows "Order not
                    // cancelled" and leaves the dialog open so the user can try again. On success
                    // the stored "status" is removed, and the move to HomeActivity happens later,
                    // in sendnotification's reply, not here.
                    if (success.equals("1")){
                        editor.remove("status").commit();
                        sendnotification(preferences.getString("firebasetoken",""),"Taxi order cancelled");
                        Toast.makeText(getActivity(),"Order cancelled successfully",Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                    else {
                        Toast.makeText(getActivity(),"Order not cancelled",Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Toast.makeText(getActivity(),"Could not connect",Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(),"Could not connect",Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // getParams runs when Volley builds the body, so the selected reason and stored
                // ids are read after the user confirms; missing preference keys are sent as empty
                // strings.
                Map<String, String> params = new HashMap<>();
                params.put("userid",preferences.getString("userid",""));
                params.put("orderid",preferences.getString("orderid",""));
                params.put("reason",spreason.getSelectedItem().toString());
                params.put("carid",preferences.getString("carid",""));
                params.put("datetime",strDate);
                return params;
            }
        };
        int socketTimeout=30000;
        RetryPolicy policy=new DefaultRetryPolicy(socketTimeout,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringPostRequest.setRetryPolicy(policy);
        stringPostRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringPostRequest);
    }

    /**
     * Posts a message body and a target id to the notification endpoint. Any JSON reply that has a
     * "success" key, whatever its value, sets "fromdetails" and starts HomeActivity, and
     * finishAffinity then closes this activity and those below it in the task so Back cannot
     * return to the cancelled ride.
     */
    public void sendnotification(final String firebaseid, final String msg){
        StringRequest stringPostRequest = new StringRequest(Request.Method.POST,MyApplication.server() + "/android_webservice/SendNotificationtodriver.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String stringResponse) {
                try {
                    JSONObject result = new JSONObject(stringResponse);
                    String success = result.getString("success");
                        editor.putBoolean("fromdetails",true).commit();
                        startActivity(new Intent(getActivity(), HomeActivity.class));
                        getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        getActivity().finishAffinity();
                }  catch (JSONException e1) {
                    // A reply that is not JSON or lacks "success" ends here and is only logged, so
                    // the user stays on this screen with the dialog already dismissed.
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // By the time this runs the cancellation itself has already succeeded; only the
                // notification step and the navigation are skipped.
                Toast.makeText(getActivity(),"Could not connect",Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("body",msg);
                params.put("firebaseid",firebaseid);

                return params;
            }

        };
        int socketTimeout =30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringPostRequest.setRetryPolicy(policy);
        stringPostRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringPostRequest);
    }

    /**
     * Turns yyyy-MM-dd HH:mm:ss into dd-MM-yyyy HH:mm:ss, moving the day to the front and the year
     * to the end with the time unchanged; input that does not parse gives an empty string rather
     * than an exception.
     */
    public String updatedateformat(String ordertime){
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat writeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Date date = null;
        try {
            date = sdf1.parse(ordertime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String formattedDate ="";
        if(date != null){
            formattedDate = writeFormat.format(date);
        }
        return formattedDate;
    }

    /**
     * Fills every view from stored preference values; apart from the image loads it makes no
     * network call.
     */
    public void setdata(){

        // An empty picktime falls back to the booking time, which is shown exactly as stored.
        if (preferences.getString("picktime","").equals("")){
            String orderdatetime=preferences.getString("orderdatetime","");
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            DateFormat writeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            Date date = null;
            try {
                date = sdf1.parse(orderdatetime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String formattedDate ="";
            if(date != null){
                formattedDate = writeFormat.format(date);
            }
            tvpicktime.setText("Pick up date: "+orderdatetime);
            editor.putString("picktime","").commit();
        }
        else {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            DateFormat writeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            Date date = null;
            try {
                // A stored picktime that fails to parse leaves the label as "Pick up date: " with
                // nothing after it.
                date = sdf1.parse(preferences.getString("picktime", ""));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String formattedDate ="";
            if(date != null){
                formattedDate = writeFormat.format(date);
            }
            tvpicktime.setText("Pick up date: "+formattedDate);
        }
        // Without a drop point the static map shows only the green pickup marker; otherwise a red
        // drop marker is added. Size 350x150 at scale 2 asks for a 700x300 pixel image.
        if (preferences.getString("endlatitude", "").equals("")) {
            Picasso.with(getActivity()).load(MyApplication.mapsApi() + "/maps/api/staticmap?markers=color:green|" + preferences.getString("startlatitude", "") + "," + preferences.getString("startlongitude", "")
                    + "&size=350x150&scale=2").into(ivstatmap);
        } else {
            Picasso.with(getActivity()).load(MyApplication.mapsApi() + "/maps/api/staticmap?markers=color:green|" + preferences.getString("startlatitude", "") + "," + preferences.getString("startlongitude", "")
                    + "&markers=color:red|" + preferences.getString("endlatitude", "") + "," + preferences.getString("endlongitude", "")
                    + "&size=350x150&scale=2").into(ivstatmap);
        }
        String driverimageurl=MyApplication.server() + "/vkg1/taxi_admin/assets/image/driverimages/"+preferences.getString("driverimage","");
        // Both the empty string and the literal text "null" mean no image, and ivdriverimg then
        // keeps whatever the layout gives it.
        if (!preferences.getString("driverimage","").equals("null") && !preferences.getString("driverimage","").equals("")){
            // The signature is the current time in milliseconds, so each load gets a new cache key
            // and Glide fetches the image again instead of reusing a cached copy.
            Glide.with(getActivity()).load(driverimageurl).signature(new StringSignature(String.valueOf(System.currentTimeMillis()))).into(ivdriverimg);
        }
        if (!preferences.getString("drivername","").equals("null") && !preferences.getString("drivername","").equals("")){

            tvdrivername.setText(preferences.getString("drivername",""));
        }
        else {
            tvdrivername.setText("Ride is scheduled.");
        }
        // The status sets the buttons and the badge. cancel and decline disable both buttons,
        // canceltype picks the badge, and a "system" cancel also replaces the driver line. pending
        // enables both; confirm and completed disable both; accept allows tracking and allows
        // cancelling only until startstatus is "start". Any other status, empty included, leaves
        // buttons and badge as the layout sets them.
        if (preferences.getString("orderstatus","").equals("cancel") || preferences.getString("orderstatus","").equals("decline")){
            btntrackride.setEnabled(false);
            btncancelorder.setEnabled(false);
            if (preferences.getString("canceltype","").equals("user")) {
                ivorderstatus.setBackground(getResources().getDrawable(R.drawable.cancelledbyuser));
            }
            if (preferences.getString("canceltype","").equals("driver")) {
                ivorderstatus.setBackground(getResources().getDrawable(R.drawable.cancelledbydriver));
            }
            if (preferences.getString("canceltype","").equals("system")) {
                ivorderstatus.setBackground(getResources().getDrawable(R.drawable.cancelledbysystem));
                tvdrivername.setText("Ride is Cancelled.");
            }
        }
        else if (preferences.getString("orderstatus","").equals("pending")){
            btntrackride.setEnabled(true);
            btncancelorder.setEnabled(true);
            ivorderstatus.setBackground(getResources().getDrawable(R.drawable.schedule));
        }
        else if (preferences.getString("orderstatus","").equals("confirm") || preferences.getString("orderstatus","").equals("completed")){
            btntrackride.setEnabled(false);
            btncancelorder.setEnabled(false);
            ivorderstatus.setBackground(getResources().getDrawable(R.drawable.cpmpleted));
        }
        else if (preferences.getString("orderstatus","").equals("accept")){
            btntrackride.setEnabled(true);
            ivorderstatus.setBackground(getResources().getDrawable(R.drawable.accepted));
            if (preferences.getString("startstatus","").equals("start")) {
                btncancelorder.setEnabled(false);
            } else {
                btncancelorder.setEnabled(true);
            }
        }
        String carimageurl=MyApplication.server() + "/vkg1/taxi_admin/assets/image/carimage/"+preferences.getString("carimagename","");
        // Same cache-key trick as the driver image, so the car picture is fetched fresh on every
        // call.
        Glide.with(getActivity()).load(carimageurl).signature(new StringSignature(String.valueOf(System.currentTimeMillis()))).into(ivcarimage);
        // Only an empty stored amount shows 0, since the default "0" applies just when the key is
        // missing. Other values are parsed and rounded up: "149.2" shows "₹ 150". A value that is
        // not numeric makes parseDouble throw NumberFormatException.
        if (preferences.getString("amount","0").equals("")) {
            tvorderamount.setText("₹ " + "0");
        }
        else {
            tvorderamount.setText("₹ " + String.valueOf((int) Math.ceil(Double.parseDouble(preferences.getString("amount", "0")))));
        }
        tvordertime.setText(preferences.getString("time","0") + " Min");
        tvorderid.setText("Order Id : C"+preferences.getString("orderid","0"));
        tvorderdatetime.setText("Booking Time : " + preferences.getString("orderdatetime",
                "0"));
        if (!preferences.getString("distance","0").equals("")) {
            // An Outstation category, matched ignoring case, shows twice the stored distance: "12"
            // shows "24 Km". That path uses Integer.parseInt, so a decimal such as "12.5" throws;
            // other categories show the text unchanged.
            if (preferences.getString("catii", "0").equalsIgnoreCase("Outstation")) {
                int distance = Integer.parseInt(preferences.getString("distance", "0"));
                tvorderdistance.setText(2 * distance + " Km");
            }else{
                tvorderdistance.setText(preferences.getString("distance", "0") + " Km");
            }
        }else{
            tvorderdistance.setText("0" + " Km");
        }
        // Lines of the stored address are joined with commas and ",null" pieces dropped: "A\nnull"
        // becomes "A,null" and then "A".
        tvpickaddress.setText(preferences.getString("pickupaddress","").replace("\n", ",").replace(",null", ""));
        if (preferences.getString("dropaddress","").equals("")){
            // INVISIBLE keeps the view's space in the layout, so the rows below do not move up
            // when there is no drop address.
            tvdropaddress.setVisibility(View.INVISIBLE);
        }else {
            tvdropaddress.setText(preferences.getString("dropaddress","").replace("\n", ",").replace(",null", ""));
        }
        // A carcolor of the literal text "null" shows the category only; an empty color still
        // gives "name - " with nothing after the dash.
        if (!preferences.getString("carcolor","").equals("null")) {
            tvcardetails.setText(preferences.getString("catname","") +" - "+preferences.getString("carcolor",""));
        }else {
            tvcardetails.setText(preferences.getString("catname", ""));
        }
        // The payment split is shown as stored, without the rounding applied to the total above.
        tvcashi.setText("Cash \n"+"₹ " + preferences.getString("cashi","") );
        tvwalleti.setText("Wallet \n"+"₹ " + preferences.getString("walleti",""));
        tvpromocodei.setText("Promocode \n"+"₹ " + preferences.getString("promocodei",""));

    }


    /**
     * Must run before setdata and before any listener fires. The host must be an AppCompatActivity
     * with a support action bar; otherwise the cast or the setTitle call fails.
     */
    public void initialiseview(View v) {

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Ride details");
        tvpickaddress = (TextView) v.findViewById(R.id.tvpickaddress);
        tvdropaddress = (TextView) v.findViewById(R.id.tvdropaddress);
        tvordertime = (TextView) v.findViewById(R.id.tvordertime);
        tvorderdistance = (TextView) v.findViewById(R.id.tvorderdistance);
        tvorderamount = (TextView) v.findViewById(R.id.tvorderamount);
        tvcardetails = (TextView) v.findViewById(R.id.tvcardetails);
        ivcarimage = (ImageView) v.findViewById(R.id.ivcarimage);
        ivstatmap = (ImageView) v.findViewById(R.id.ivstamap);
        ivdriverimg = (CircleImageView) v.findViewById(R.id.ivdriverimg);
        tvdrivername = (TextView) v.findViewById(R.id.tvdrivername);
        ivorderstatus = (ImageView) v.findViewById(R.id.ivorderstatus);
        btncancelorder = (Button) v.findViewById(R.id.btncancelorder);
        btntrackride = (Button) v.findViewById(R.id.btntrackride);
        tvpicktime = (TextView) v.findViewById(R.id.tvpicktime);
        tvorderdatetime = (TextView) v.findViewById(R.id.tvorderdatetime);
        tvorderid = (TextView) v.findViewById(R.id.tvorderid);
        tvcashi=(TextView)v.findViewById(R.id.tvcashi);
        tvwalleti=(TextView)v.findViewById(R.id.tvwalleti);
        tvpromocodei=(TextView)v.findViewById(R.id.tvpromocodei);
    }
}
