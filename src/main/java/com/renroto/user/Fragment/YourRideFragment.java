/*
 * Shows the signed-in user's rides as a list. On view creation it posts the stored user id to the
 * server's order endpoint and turns each entry of the returned orderinfo array into a
 * ListPojoOrders in mAppListorders, which the inner AppAdapter then binds. An empty array shows
 * the no-orders card instead, and a parse or network failure hides the progress bar and shows a
 * toast. Tapping a row copies that order's fields into the default shared preferences through
 * editor, then swaps RideDetailsFragement into the completeLay container on the back stack.
 */
package com.renroto.user.Fragment;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.renroto.user.Classes.ListPojoOrders;
import com.renroto.user.Classes.MyApplication;
import com.renroto.user.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YourRideFragment extends Fragment {
    CardView cv_no_liveorder;
    ListView ordersListView;
    ProgressBar progressbar;
    List<ListPojoOrders> listitem;
    List<String> name;
    String profileuri;
    private ArrayAdapter<String> adapter;
    String first_name,last_name;
    int topicid;
    ProgressDialog progressDialog;
    /**
     * Filled only by the response callback in getmyrides and read by AppAdapter for its count,
     * items and row binding. It is created in onCreateView before the request is queued, so the
     * callback never finds it null.
     */
    private List<ListPojoOrders> mAppListorders;
    /**
     * Created only when the response holds at least one order, so it is never attached to an empty
     * list.
     */
    private AppAdapter mAdapter;
    ProgressDialog pd;
    /**
     * Set in intialise. It supplies the user id sent with the request, and editor writes the
     * tapped order's fields into it.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_your_ride, container, false);
        // Must run before getmyrides, because the request's getParams reads preferences and the
        // callbacks use progressbar and cv_no_liveorder, which are looked up here.
        intialise(v);
        name = new ArrayList<>();
        mAppListorders = new ArrayList<>();
        ordersListView=(ListView)v.findViewById(R.id.lvorders);
       // The request runs asynchronously, so the view is returned at once and the list is filled
       // later by the response callback.
       getmyrides();
        return  v;
    }

    public void intialise(View v){
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();
        progressbar = (ProgressBar)v.findViewById(R.id.progressbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("My rides");
        cv_no_liveorder = (CardView)v.findViewById(R.id.cv_no_liveorder);
        // Stays hidden until a response arrives with an empty orderinfo array.
        cv_no_liveorder.setVisibility(View.GONE);
    }

     //Get users rides

    public void getmyrides() {

        // Volley calls both listeners on the main thread, so they can touch the views directly.
        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, MyApplication.server() + "/android_webservice/getuserorders.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String stringResponse) {

                        try {

                            JSONObject response = new JSONObject(stringResponse);
                            // Hidden as soon as the body parses as JSON, whether or not any orders
                            // follow.
                            progressbar.setVisibility(View.INVISIBLE);
                            // A missing orderinfo key throws JSONException, which lands in the
                            // catch block below and shows the same toast as a network failure.
                            JSONArray jsonArray = response.getJSONArray("orderinfo");
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    // getString throws when a key is absent, so one incomplete
                                    // entry stops the loop. Entries added before it stay in
                                    // mAppListorders, but the adapter is never set.
                                    String orderid = jsonArray.getJSONObject(i).getString("orderid");
                                    String userid = jsonArray.getJSONObject(i).getString("userid");
                                    String pickupaddress = jsonArray.getJSONObject(i).getString("pickupaddress");
                                    String dropaddress = jsonArray.getJSONObject(i).getString("dropaddress");
                                    String startlatitude = jsonArray.getJSONObject(i).getString("startlatitude");
                                    String startlongitude = jsonArray.getJSONObject(i).getString("startlongitude");
                                    String endlatitude = jsonArray.getJSONObject(i).getString("endlatitude");
                                    String endlongitude = jsonArray.getJSONObject(i).getString("endlongitude");
                                    String distance = jsonArray.getJSONObject(i).getString("distance");
                                    String minute = jsonArray.getJSONObject(i).getString("minute");
                                    String amount = jsonArray.getJSONObject(i).getString("amount");
                                    String orderdatetime = jsonArray.getJSONObject(i).getString("orderdatetime");
                                    String username = jsonArray.getJSONObject(i).getString("username");
                                    String usermobileno = jsonArray.getJSONObject(i).getString("usermobileno");
                                    String useremail = jsonArray.getJSONObject(i).getString("useremail");
                                    String userfirebasetoken = jsonArray.getJSONObject(i).getString("firebasetoken");
                                    String packageid = jsonArray.getJSONObject(i).getString("packageid");
                                    String driverid = jsonArray.getJSONObject(i).getString("driverid");
                                    String drivername = jsonArray.getJSONObject(i).getString("drivername");
                                    String driverimage = jsonArray.getJSONObject(i).getString("driverimage");
                                    String drivermobileno = jsonArray.getJSONObject(i).getString("drivermobileno");
                                    String driverfirebasetoken = jsonArray.getJSONObject(i).getString("driverfirebasetoken");
                                    String driveremail = jsonArray.getJSONObject(i).getString("driveremail");
                                    String status = jsonArray.getJSONObject(i).getString("status");
                                    String carimagename = jsonArray.getJSONObject(i).getString("carimagename");
                                    String category = jsonArray.getJSONObject(i).getString("category");
                                    String subcategory = jsonArray.getJSONObject(i).getString("subcategory");
                                    String carname = jsonArray.getJSONObject(i).getString("carname1");
                                    String carcolor = jsonArray.getJSONObject(i).getString("carcolor");
                                    String carno  = jsonArray.getJSONObject(i).getString("carno");
                                    String carid  = jsonArray.getJSONObject(i).getString("carid");
                                    String departtime = jsonArray.getJSONObject(i).getString("departtime");
                                    String otp = jsonArray.getJSONObject(i).getString("otp");
                                    String startstatus = jsonArray.getJSONObject(i).getString("startstatus");
                                    String canceltype = jsonArray.getJSONObject(i).getString("canceltype");
                                    String cash = jsonArray.getJSONObject(i).getString("cash");
                                    String promocode = jsonArray.getJSONObject(i).getString("promocode");
                                    String wallet = jsonArray.getJSONObject(i).getString("wallet");

                                    // getString returns the text "null" for a JSON null, so both
                                    // that and an empty value become "0". For example, a null
                                    // amount is stored as "0" and later shown as ₹ 0 instead of
                                    // failing Double.parseDouble.
                                    if(cash.equals("") || cash.equals("null")){
                                        cash="0";
                                    }
                                    if(wallet.equals("") || wallet.equals("null")){
                                        wallet="0";
                                    }
                                    if(promocode.equals("") || promocode.equals("null")){
                                        promocode="0";
                                    }
                                    if(amount.equals("") || amount.equals("null")){
                                        amount="0";
                                    }

                                    // Arguments are positional and must match the ListPojoOrders
                                    // constructor. minute is passed after departtime rather than
                                    // where it was read, and cash comes before wallet and
                                    // promocode.
                                    mAppListorders.add(new ListPojoOrders(orderid, userid, pickupaddress, dropaddress, startlatitude, startlongitude, endlatitude, endlongitude,distance,
                                            amount, orderdatetime, username, usermobileno, useremail, userfirebasetoken, packageid, driverid, drivername, driverimage,drivermobileno,driverfirebasetoken,driveremail,status,
                                            carimagename,category,subcategory,carname,carcolor,carno,carid,departtime,minute,otp,startstatus,canceltype,cash,wallet,promocode));
                                }

                                // Set once per response, after the whole array has been added, so
                                // the list view sees every order at once.
                                mAdapter = new AppAdapter();
                                ordersListView.setAdapter(mAdapter);
                            }
                            else{
                                // With no orders the list view keeps no adapter and only the card
                                // is shown.
                                cv_no_liveorder.setVisibility(View.VISIBLE);
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            // The progress bar must be hidden here too, because a body that fails
                            // to parse as JSON throws before the earlier hide runs.
                            progressbar.setVisibility(View.INVISIBLE);
                            Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers timeouts and HTTP errors. Nothing is added to the list, so the screen
                // stays empty apart from the toast.
                progressbar.setVisibility(View.INVISIBLE);
                Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // Sends an empty user id when none has been stored.
                params.put("userid", ""+preferences.getString("userid",""));
                return params;
            }
        };

        // A 30000 ms timeout with 0 retries, so the request is tried exactly once.
        RetryPolicy policy = new DefaultRetryPolicy(30000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringPostRequest.setRetryPolicy(policy);
        // Switching off caching keeps a cached copy from standing in for the current ride list.
        stringPostRequest.setShouldCache(false);
        // Goes through the application-wide request queue held by MyApplication.
        MyApplication.getInstance().addToReqQueue(stringPostRequest);

    }

    //Adapter to show users ride

    class AppAdapter extends BaseAdapter {

        public int getCount() {
            // At least 1 whenever this adapter is attached, since it is created only after a
            // non-empty response.
            return mAppListorders.size();
        }

        public ListPojoOrders getItem(int position) {
            return mAppListorders.get(position);
        }

        public int getViewTypeCount() {
            // Combined with getItemViewType returning the position, every row is its own view
            // type. The list view then only hands back a recycled view that was built for the same
            // position.
            return getCount();
        }

        public int getItemViewType(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent; the list view lays it out itself.
                convertView = View.inflate(getActivity(), R.layout.myordersrow, null);
                // The ViewHolder constructor stores itself as the view's tag, so the getTag below
                // works for new and recycled views alike.
                holder = new ViewHolder(convertView);
            }

            holder = (ViewHolder) convertView.getTag();
            final ListPojoOrders item = getItem(position);
            // The car image name from the order is appended to the server's car image folder.
            String imagename =  MyApplication.server() + "/vkg1/taxi_admin/assets/image/carimage/"+item.getcarimagename();
            // A signature built from the current time gives each bind a new cache key, so Glide
            // fetches the image again rather than reusing a cached copy.
            Glide.with(getActivity()).load(imagename).signature(new StringSignature(String.valueOf(System.currentTimeMillis()))).into(holder.ivcarimage);
            // With subcategory "Mini", category "Sedan" and order id "42", this shows "Mini Sedan
            // . C42".
            holder.tvcartypenorderid.setText(item.getsubcategory() +" "+item.getcategory()+" . C" +item.getorderid());
            // The amount is rounded up to a whole number. For example, "149.2" gives Math.ceil
            // 150.0 and shows "₹ 150".
            holder.totalFare.setText("\u20B9 " + (int) Math.ceil(Double.parseDouble(item.getamount())));

            DateFormat readFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
            // Turns a year-month-day server timestamp into day-month-year order, keeping the time
            // part.
            DateFormat writeFormat = new SimpleDateFormat(  "dd-MM-yyyy HH:mm:ss");
            readFormat.setLenient(false); // a row drawn again holds the date already written

            Date date = null;
            try {
                // Newlines become commas before parsing. Any failure is only logged, leaving date
                // null.
                date = readFormat.parse(""+item.getorderdatetime().replace("\n",","));
            } catch ( ParseException e ) {
                e.printStackTrace();
            }

            // Falls back to the stored text unchanged when parsing failed.
            String formattedDate=item.getorderdatetime();
            if( date != null ) {
               formattedDate = writeFormat.format( date );
            }
            holder.tvordertime.setText(""+formattedDate);
            // The displayed form is written back to the item, and that is the value the click
            // handler saves as orderdatetime.
            item.setorderdatetime(formattedDate);
            // Newlines become commas and ",null" pieces are dropped. For example, "12 Main
            // St\nnull" becomes "12 Main St,null" and then "12 Main St".
            holder.tvpickaddress.setText(""+item.getpickupaddress().replace("\n",",").replace(",null",""));



          // An empty drop address hides the text while keeping its space in the row.
          if(item.getdropaddress().equals("")){
              holder.tvdropaddress.setVisibility(View.INVISIBLE);
          }
            else{
              holder.tvdropaddress.setText(""+item.getdropaddress().replace("\n",",").replace(",null",""));
          }

            // Cancelled and declined orders get an icon chosen by who cancelled (user, driver or
            // system). Any other canceltype leaves the background as it was. A status outside the
            // listed ones sets no icon.
            if(item.getstatus().equals("cancel") || item.getstatus().equals("decline")){
                if(item.getCanceltype().equals("user")) {
                    holder.ivcancelorder.setBackground(getResources().getDrawable(R.drawable.cancelledbyuser));
                }
                if(item.getCanceltype().equals("driver")){
                    holder.ivcancelorder.setBackground(getResources().getDrawable(R.drawable.cancelledbydriver));
                }
                if(item.getCanceltype().equals("system")){
                    holder.ivcancelorder.setBackground(getResources().getDrawable(R.drawable.cancelledbysystem));
                }
            }
           else if(item.getstatus().equals("pending")){
                holder.ivcancelorder.setBackground(getResources().getDrawable(R.drawable.schedule));
            }
            else if(item.getstatus().equals("accept")){
                holder.ivcancelorder.setBackground(getResources().getDrawable(R.drawable.accepted));
            }
            else if(item.getstatus().equals("confirm") || item.getstatus().equals("completed")){
                holder.ivcancelorder.setBackground(getResources().getDrawable(R.drawable.cpmpleted));
            }

            // The listener closes over this position's item, so a tap always saves the order shown
            // in that row.
            holder.llorder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Each value is committed synchronously as it is put, so all keys are on disk
                    // before the details fragment is created.
                    editor.putString("orderid", item.getorderid()).commit();
                    editor.putString("catname", item.getsubcategory()+" "+item.getcategory()).commit();
                    editor.putString("catii", item.getcategory()).commit();
                    editor.putString("startlatitude", item.getstartlatitude()).commit();
                    editor.putString("startlongitude", item.getstartlongitude()).commit();
                    editor.putString("endlatitude", item.getendlatitude()).commit();
                    editor.putString("endlongitude", item.getendlongitude()).commit();
                    editor.putString("driverimage", item.getdriverimage()).commit();
                    editor.putString("drivername", item.getdrivername()).commit();
                    editor.putString("orderstatus", item.getstatus()).commit();
                    editor.putString("carimagename", item.getcarimagename()).commit();
                    editor.putString("pickupaddress", item.getpickupaddress()).commit();
                    editor.putString("dropaddress", item.getdropaddress()).commit();
                    editor.putString("distance", item.getdistance()).commit();
                    editor.putString("amount", item.getamount()).commit();
                    editor.putString("carname", item.getcarname()).commit();
                    editor.putString("carno", item.getcarno()).commit();
                    editor.putString("carcolor", item.getcarcolor()).commit();
                    editor.putString("orderid", item.getorderid()).commit();
                    editor.putString("carid", item.getcarid()).commit();
                    editor.putString("firebasetoken", item.getdriverfirebasetoken()).commit();
                    editor.putString("orderdatetime", item.getorderdatetime()).commit();
                    editor.putString("picktime",item.getdeparttime()).commit();
                    editor.putString("time",item.getminute()).commit();
                    editor.putString("driverid", item.getdriverid()).commit();
                    editor.putString("otp", item.getotp()).commit();
                    editor.putString("startstatus", item.getStartstatus()).commit();
                    editor.putString("canceltype", item.getCanceltype()).commit();

                    // The cash, wallet and promo code values are saved as "0" where the server
                    // sent an empty or null value, because of the defaults applied while parsing.
                    editor.putString("cashi", item.getCash()).commit();
                    editor.putString("walleti", item.getWallet()).commit();
                    editor.putString("promocodei", item.getPromocode()).commit();
                    // Replaces the content of completeLay and adds the step to the back stack, so
                    // pressing back returns to this list.
                    getFragmentManager().beginTransaction().addToBackStack("").replace(R.id.completeLay, new RideDetailsFragement()).commit();
                }
            });


            return convertView;
        }

        class ViewHolder {

            /**
             * Looked up once per inflated row view and reused each time getView binds that view.
             */
            TextView totalFare,tvordertime,tvcartypenorderid,tvpickaddress,tvdropaddress;
            LinearLayout llorder;
            ImageView ivcancelorder, ivcarimage;

            public ViewHolder(View view) {

               totalFare= (TextView) view.findViewById(R.id.totalFare);
                tvordertime = (TextView) view.findViewById(R.id.tvordertime);
                tvcartypenorderid = (TextView) view.findViewById(R.id.tvcartypenorderid);
                tvpickaddress = (TextView) view.findViewById(R.id.tvpickaddress);
                tvdropaddress = (TextView) view.findViewById(R.id.tvdropaddress);
                llorder = (LinearLayout) view.findViewById(R.id.llorder);
                ivcancelorder = (ImageView) view.findViewById(R.id.ivcancelorder);
                ivcarimage = (ImageView)view.findViewById(R.id.ivcarimage);
                // Storing the holder as the tag lets getView fetch it again without repeating the
                // findViewById lookups.
                view.setTag(this);
            }
        }
    }
}
