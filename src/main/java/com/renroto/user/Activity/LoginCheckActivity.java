/*
 * Logs a user in by phone number and a one-time code. A 10-digit number and a four-digit code
 * generated on the device are posted to the server, which replies with the user's record, and the
 * code the user types back is compared with the one generated here. On a match, the record held in
 * the activity's fields is written to default shared preferences, to the session manager and to
 * the local user table, then the home screen opens. The fields that the login button stores are
 * only filled by a successful send response, so sending has to come before login. If a mobile
 * number is already stored at startup, the flow is skipped and the home screen opens directly.
 */
package com.renroto.user.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renroto.user.Classes.MyApplication;
import com.renroto.user.Classes.SQLiteDB;
import com.renroto.user.Classes.SessionManager;
import com.renroto.user.R;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginCheckActivity extends AppCompatActivity {
    EditText etmobileno, et_otp;
    TextView tvloginwithpass, tvregister;
    RelativeLayout rlsendotp, rlotplayout;
    Button btnnext, btn_login;
    /**
     * Hold the last generated code and the user record from the most recent successful send
     * response; as instance fields they stay null until that response arrives.
     */
    String otp, userid, username, usermobileno, useremail, userpassword, walletamount;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    SQLiteDB sqLiteDB;
    SessionManager sessionManager;
    /**
     * Both handles are opened once in onCreate; the write handle is reused by every insert into
     * the user table.
     */
    SQLiteDatabase sqLiteDatabaseRead, sqLiteDatabaseWrite;
    SQLiteStatement sqLiteStatement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_check);
        sqLiteDB = new SQLiteDB(this);
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();
        sessionManager = new SessionManager(getApplicationContext());
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        // Asks for any missing runtime permissions on every launch, before the already-logged-in
        // check below.
        checkIsPermission();
        // A non-empty stored mobile number counts as an existing login.
        if (!preferences.getString("usermobileno", "").equals("")) {
            startActivity(new Intent(LoginCheckActivity.this, HomeActivity.class));
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            // finish() does not return from onCreate, so the view setup below still runs on the
            // closing activity.
            finish();
        }
        etmobileno = (EditText) findViewById(R.id.etmobileno);
        et_otp = (EditText) findViewById(R.id.et_otp);
        tvloginwithpass = (TextView) findViewById(R.id.tvloginwithpass);
        tvregister = (TextView) findViewById(R.id.tvregister);
        rlotplayout = (RelativeLayout) findViewById(R.id.rlotplayout);
        rlsendotp = (RelativeLayout) findViewById(R.id.rlsendotp);
        btnnext = (Button) findViewById(R.id.btnnext);
        btn_login = (Button) findViewById(R.id.btn_login);
        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the length is checked: exactly 10 characters passes, while a 9- or
                // 11-character entry shows the warning.
                if (etmobileno.getText().toString().length() == 10) {
                    // four-digit OTP in the range 1000..9999
                    otp = "" + (new SecureRandom().nextInt(9000) + 1000);
                    // A new code is made on every tap and replaces the one from any earlier send;
                    // the same value stays in otp for comparison at login.
                    sendotp(otp);
                } else {
                    final SweetAlertDialog sw = new SweetAlertDialog(LoginCheckActivity.this, SweetAlertDialog.WARNING_TYPE);
                    sw.setTitleText("Ooops..");
                    sw.setContentText("Please Check Mobile number..!");
                    sw.show();
                    // The Handler is created on the main thread, so the warning closes itself on
                    // that thread after 2000 ms.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            sw.dismiss();
                        }
                    }, 2000);
                }
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed text must equal the stored code exactly, e.g. "4821" matches only
                // "4821"; codes are never shorter than four digits, so leading zeros cannot occur.
                if (otp.equals(et_otp.getText().toString())) {
                    // Each value comes from the last send response and is written with apply(),
                    // which saves in the background without blocking the click.
                    editor.putString("userid", userid).apply();
                    editor.putString("username", username).apply();
                    editor.putString("usermobileno", usermobileno).apply();
                    editor.putString("useremail", useremail).apply();
                    editor.putString("userpassword", userpassword).apply();
                    editor.putString("walletamount", walletamount).apply();
                    sessionManager.setuserid(userid);
                    sessionManager.setusername(username);
                    sessionManager.setusermobileno(usermobileno);
                    sessionManager.setuseremail(useremail);
                    sessionManager.setuserpassword(userpassword);
                    sessionManager.setwalletamount(walletamount);
                    // The local table insert runs after both preference stores are updated, so all
                    // three hold the same record.
                    inserdatatousertable(userid, username, usermobileno, useremail, userpassword, walletamount);
                    final SweetAlertDialog sw = new SweetAlertDialog(LoginCheckActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                    sw.setTitleText("Done..");
                    sw.setContentText("Login Successfully..!");
                    sw.show();
                    // Home opens only after 2000 ms so the success dialog stays visible; finish()
                    // then removes this screen from the back stack.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            sw.dismiss();
                            startActivity(new Intent(LoginCheckActivity.this, HomeActivity.class));
                            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                            finish();
                        }
                    }, 2000);
                } else {
                    // Unlike the warnings, this error dialog is not closed on a timer and stays
                    // until the user dismisses it.
                    new SweetAlertDialog(LoginCheckActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Ooops..")
                            .setContentText("Enter Correct Otp..!")
                            .show();
                }
            }
        });
        // Switches to password login and closes this screen.
        tvloginwithpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginCheckActivity.this, LoginActivity.class));
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                finish();
            }
        });
        // Switches to registration and closes this screen.
        tvregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginCheckActivity.this, RegisterActivity.class));
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                finish();
            }
        });
    }

    /**
     * Inserts one row with six positional values, so the bind order must match the user table's
     * column order because no column names are given. The fifth value is bound as an empty string,
     * so the password parameter is not written to this table. bindString rejects null, so every
     * other value must have been filled by a send response.
     */
    private void inserdatatousertable(String userid, String username, String usermobileno, String useremail, String userpassword, String walletamount) {
        sqLiteStatement = sqLiteDatabaseWrite.compileStatement("insert into user values(?,?,?,?,?,?)");
        sqLiteStatement.bindString(1, userid);
        sqLiteStatement.bindString(2, username);
        sqLiteStatement.bindString(3, usermobileno);
        sqLiteStatement.bindString(4, useremail);
        sqLiteStatement.bindString(5, "");
        sqLiteStatement.bindString(6, walletamount);
        // A new statement is compiled for each call and closed right after its single insert.
        sqLiteStatement.executeInsert();
        sqLiteStatement.close();
    }

    /**
     * Posts the mobile number and code, and keeps a non-cancellable progress dialog open until the
     * success listener or the error listener dismisses it.
     */
    private void sendotp(final String otp) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(LoginCheckActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
        // Volley delivers both listeners on the main thread, which is why they can touch dialogs
        // and views directly.
        StringRequest postRequest1 = new StringRequest(Request.Method.POST, MyApplication.server() + "/android_webservice/smsloginotp.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String stringResponse) {
                pDialog.dismiss();
                try {
                    JSONObject response = new JSONObject(stringResponse);
                    // A missing or non-numeric "success" throws JSONException and ends in the
                    // catch below.
                    int success = response.getInt("success");
                    if (success == 1) {
                        final SweetAlertDialog sw = new SweetAlertDialog(LoginCheckActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                        sw.setTitleText("Done..");
                        sw.setContentText("OTP sent Successfully..!");
                        sw.show();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                sw.dismiss();
                            }
                        }, 2000);
                        // The code entry layout slides in and becomes visible only after a
                        // successful send.
                        Animation MyAnim = AnimationUtils.loadAnimation(LoginCheckActivity.this, R.anim.bottom_up);
                        rlotplayout.startAnimation(MyAnim);
                        rlotplayout.setVisibility(View.VISIBLE);
                        JSONArray jsonArray = response.getJSONArray("userinfo");
                        if (jsonArray.length() > 0) {
                            // Every entry overwrites the same fields, so with several entries the
                            // last one wins; an empty array leaves the values from any earlier
                            // response in place.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                userid = jsonArray.getJSONObject(i).getString("userid");
                                username = jsonArray.getJSONObject(i).getString("username");
                                usermobileno = jsonArray.getJSONObject(i).getString("usermobileno");
                                useremail = jsonArray.getJSONObject(i).getString("useremail");
                                userpassword = jsonArray.getJSONObject(i).getString("userpassword");
                                walletamount = jsonArray.getJSONObject(i).getString("walletamount");
                            }
                        }
                    } else {
                        final SweetAlertDialog sw = new SweetAlertDialog(LoginCheckActivity.this, SweetAlertDialog.WARNING_TYPE);
                        sw.setTitleText("Ooops..");
                        sw.setContentText("Please Check Mobile number..!");
                        sw.show();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                sw.dismiss();
                            }
                        }, 2000);
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed is reported with the same connection message
                    // as a network error.
                    e.printStackTrace();
                    Toast.makeText(LoginCheckActivity.this, " Check Internet Connection First then try again ", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Toast.makeText(LoginCheckActivity.this, " Check Internet Connection First then try again ", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("usermobileno", etmobileno.getText().toString());
                params.put("otp", otp);
                return params;
            }
        };
        // A 60-second timeout with zero retries means Volley posts each code only once; with no
        // retries the backoff multiplier has no effect.
        int socketTimeout = 60000;//60 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest1.setRetryPolicy(policy);
        // Caching is off, so every send reaches the server.
        postRequest1.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(postRequest1);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font settings apply to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Collects every permission among the seven that is not yet granted into one request with
     * request code 1. Returns true only when all seven are already granted. The request is
     * asynchronous, so false only means a prompt was shown, not that anything was denied.
     */
    public boolean checkIsPermission() {
        int ACCESS_FINE_LOCATION = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int ACCESS_COARSE_LOCATION = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int READ_PHONE_STATE = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int Call = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        int READCONTACT = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        int READ_SMS = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);
        int RECEIVE_SMS = ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS);
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (ACCESS_FINE_LOCATION != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ACCESS_COARSE_LOCATION != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (READ_PHONE_STATE != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (Call != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }
        if (READCONTACT != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
        }
        if (READ_SMS != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_SMS);
        }
        if (RECEIVE_SMS != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECEIVE_SMS);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
            return false;
        }
        return true;
    }
}
