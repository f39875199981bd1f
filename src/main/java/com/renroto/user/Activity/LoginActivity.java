/*
 * Runs the login screen. If the default shared preferences already hold a mobile number, onCreate
 * jumps straight to the home screen. Otherwise the login button runs annotation-based checks on
 * the two fields, and only when they pass does userlogin POST the credentials, a stored firebase
 * token and an optional device id to the server. Each userinfo record in a success response is
 * copied into shared preferences, the SessionManager and a local user table, and the home screen
 * opens two seconds later. initialise must run first, because it creates the preferences, editor,
 * database handles and validator that the rest of the class reads.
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
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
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
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Registers itself as the validation listener in initialise, so results from validate() arrive
 * through onValidationSucceeded or onValidationFailed.
 */
public class LoginActivity extends AppCompatActivity implements Validator.ValidationListener {

    /**
     * Saripaar rules: the field must be non-empty and exactly 10 characters long; a failure
     * surfaces as an inline error through onValidationFailed.
     */
    @NotEmpty(message = "Please enter mobile number !", sequence = 2)
    @Length(min = 10, max = 10)
    EditText etmobile;
    /**
     * Checked against Saripaar's default password rule whenever validate() runs.
     */
    @Password
    EditText etpassword;
    TextView btnregister;
    Button btnlogin;
    private Validator mValidator;
    /**
     * Both preference fields point at the default shared preferences and are assigned in
     * initialise, not at construction.
     */
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    SessionManager sessionManager;
    RelativeLayout rlforgotpassword;
    SQLiteDB sqLiteDB;
    /**
     * Both handles come from the same SQLiteDB helper opened in initialise.
     */
    SQLiteDatabase sqLiteDatabaseWrite,sqLiteDatabaseRead;
    SQLiteStatement sqLiteStatement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must come before the preferences check below, since preferences is still null until
        // initialise assigns it.
        initialise();
        // Created here because userlogin later reads the firebase id from it and writes the user's
        // fields into it.
        sessionManager = new SessionManager(getApplicationContext());

        // A stored mobile number counts as an existing login, so the form is skipped; a missing
        // key falls back to the empty default and keeps this screen open.
        if (!preferences.getString("usermobileno", "").equals("")) {
            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            // Finishing here keeps Back on the home screen from returning to the login form.
            finish();
        }

        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs the annotation rules on the fields; the outcome is delivered to the
                // listener callbacks rather than returned.
                mValidator.validate();


            }
        });

        rlforgotpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

            }
        });
    }

    @Override
    public void onValidationSucceeded() {
        // Reached only when every field rule has passed.
        userlogin();

    }

    public void userlogin() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The device id is read only when READ_PHONE_STATE is granted; otherwise an empty string
        // is sent as the imeinumber parameter.
        final String device_id = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED ? tm.getDeviceId() : "";
        // Non-cancelable progress dialog that stays up until the response or error listener
        // dismisses it.
        final SweetAlertDialog pDialog = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
        // Volley builds the POST body from getParams below when it sends the request.
        StringRequest stringPostRequest = new StringRequest(Request.Method.POST,
                MyApplication.server() + "/android_webservice/userlogin.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String stringResponse) {
                        pDialog.dismiss();
                        try {
                            JSONObject response = new JSONObject(stringResponse);
                            // Only success 1 is treated as accepted; any other value shows the
                            // error dialog. A missing key or a non-JSON body throws JSONException
                            // and ends in the Could not connect toast.
                            int success = response.getInt("success");
                            if (success == 1) {
                                JSONArray jsonArray = response.getJSONArray("userinfo");
                                // With success 1 but an empty userinfo array, nothing further
                                // happens: no message and no navigation.
                                if (jsonArray.length() > 0) {

                                    // Each record overwrites the same preference and session keys,
                                    // so with several records the last one's values remain. Each
                                    // record also inserts its own row and schedules its own dialog
                                    // and navigation.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        //getting the json object of the particular index inside the array
                                        String userid = jsonArray.getJSONObject(i).getString("userid");
                                        String username = jsonArray.getJSONObject(i).getString("username");
                                        String usermobileno = jsonArray.getJSONObject(i).getString("usermobileno");
                                        String useremail = jsonArray.getJSONObject(i).getString("useremail");
                                        String userpassword = jsonArray.getJSONObject(i).getString("userpassword");
                                        String walletamount = jsonArray.getJSONObject(i).getString("walletamount");

                                        // Every put is committed on its own, and commit writes
                                        // synchronously before the next line runs.
                                        editor.putString("userid", userid).commit();
                                        editor.putString("username", username).commit();
                                        editor.putString("usermobileno", usermobileno).commit();
                                        editor.putString("useremail", useremail).commit();
                                        editor.putString("userpassword", userpassword).commit();
                                        editor.putString("walletamount", walletamount).commit();
                                        sessionManager.setuserid(userid);
                                        sessionManager.setusername(username);
                                        sessionManager.setusermobileno(usermobileno);
                                        sessionManager.setuseremail(useremail);
                                        sessionManager.setuserpassword(userpassword);
                                        sessionManager.setwalletamount(walletamount);
                                        // Mirrors the same fields into the local user table.
                                        inserdatatousertable(userid,username,usermobileno,useremail,userpassword,walletamount);



                                        final SweetAlertDialog sw = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                                        sw.setTitleText("Done..")
                                                .setContentText("Login Successfully..!");

                                        sw.show();

                                        // After 2000 ms the dialog closes, the home screen opens
                                        // and this activity finishes; the Handler binds to the
                                        // main thread, where Volley delivers responses by default.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                sw.dismissWithAnimation();
                                                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                                                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                                LoginActivity.this.finish();
                                            }
                                        }, 2000);

                                    }

                                }
                            }
                            else {
                                pDialog.dismiss();

                                new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("Ooops..")
                                        .setContentText("Please check login details..!")
                                        .show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(LoginActivity.this, "Could not connect", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Reached on network failure, an HTTP error or the 30 s timeout set below.
                        pDialog.dismiss();
                        Toast.makeText(LoginActivity.this, "Could not connect", Toast.LENGTH_LONG).show();
                        Log.e("Volley", error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("usermobileno", "" + etmobile.getText().toString());
                params.put("userpassword", "" + etpassword.getText().toString());
                params.put("firebasetoken", sessionManager.getfirebaseid());
                // Captured from userlogin, so it is empty when the phone-state permission is
                // missing.
                params.put("imeinumber", device_id);


                return params;
            }

        };
        // 30000 ms timeout with 0 retries, so a slow login is not resent; it goes straight to the
        // error listener.
        RetryPolicy policy = new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringPostRequest.setRetryPolicy(policy);
        // The response is not stored in Volley's cache, so every login reaches the server.
        stringPostRequest.setShouldCache(false);
        // Queued on the application-wide request queue; the callbacks above fire later.
        MyApplication.getInstance().addToReqQueue(stringPostRequest);

    }

    /**
     * Binds six values by position, with indexes starting at 1, so their order must match the user
     * table's column order. Column 5 is bound to an empty string instead of the userpassword
     * argument.
     */
    private void inserdatatousertable(String userid, String username, String usermobileno, String useremail, String userpassword, String walletamount) {
        sqLiteStatement=sqLiteDatabaseWrite.compileStatement("insert into user values(?,?,?,?,?,?)");
        sqLiteStatement.bindString(1,userid);
        sqLiteStatement.bindString(2,username);
        sqLiteStatement.bindString(3,usermobileno);
        sqLiteStatement.bindString(4,useremail);
        sqLiteStatement.bindString(5,"");
        sqLiteStatement.bindString(6,walletamount);
        sqLiteStatement.executeInsert();
        // The statement is compiled on each call and closed straight after the insert.
        sqLiteStatement.close();


    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failing view gets its messages either as an inline EditText error or as a toast for
        // any other view type.
        for (ValidationError error : errors) {
            View view = error.getView();
            // Joins the messages of all rules that failed for this view into one string.
            String message = error.getCollatedErrorMessage(this);

            if (view instanceof EditText) {
                ((EditText) view).setError(message);

            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void initialise() {
        // Opens the helper before anything else, because inserdatatousertable relies on the write
        // handle.
        sqLiteDB=new SQLiteDB(this);
        sqLiteDatabaseWrite=sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead=sqLiteDB.getReadableDatabase();
        etmobile = (EditText) findViewById(R.id.etmobileno);
        etpassword = (EditText) findViewById(R.id.etpassword);
        btnregister = (TextView) findViewById(R.id.btnregister);
        btnlogin = (Button) findViewById(R.id.btnlogin);
        rlforgotpassword = (RelativeLayout) findViewById(R.id.rlforgotpassword);
        // The Validator reads the rule annotations on this activity's fields, which must already
        // point at views bound above.
        mValidator = new Validator(this);
        mValidator.setValidationListener(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        // The register link opens VerifyPhoneActivity without finishing this screen, so Back
        // returns here.
        btnregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, VerifyPhoneActivity.class));
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets its font handling apply to the views
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));

    }
}
