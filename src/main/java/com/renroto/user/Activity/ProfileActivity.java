/*
 * Shows the logged-in user's profile, loaded from the session manager, and lets name and email be
 * edited and a new password be chosen through a dialog. Saving runs the Saripaar validator over
 * the annotated fields; the update request is sent only when every rule passes, and otherwise each
 * error is shown on its field. A success reply copies the new values into both default shared
 * preferences and the session manager, keeping the two stores in step. The mobile number field is
 * disabled, so the user cannot change it and it is sent as loaded.
 */
package com.renroto.user.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renroto.user.Classes.MyApplication;
import com.renroto.user.Classes.SessionManager;
import com.renroto.user.R;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity implements Validator.ValidationListener {


    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * These annotations are read by the Validator when Save is tapped; it checks the current field
     * contents, not the values loaded at startup.
     */
    @NotEmpty
    EditText etpname;
    @Length(max = 10, min = 10)
    @NotEmpty(message = "Please enter mobile number !")
    EditText etpmobileno;
    @Email
    EditText etpemail;
    @Password
    EditText etppassword;
    Button btnpsave;
    SessionManager sessionManager;
    ProgressDialog progressDialog;
    private Validator mValidator;
    AlertDialog.Builder alertDialogBuilder;
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        intialise();
        setdata();
        btnpsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leads to exactly one of onValidationSucceeded or onValidationFailed.
                mValidator.validate();
            }
        });
        // Tapping the password field opens the change dialog, whose result is written back into
        // this field.
        etppassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changepassworddialog();
            }
        });
    }

    @Override
    public void onValidationSucceeded() {
        updateprofile();
    }

    /**
     * The views are looked up on the Dialog, whose content comes from its own inflation of the
     * layout, so only that Dialog's buttons and fields are wired.
     */
    private void changepassworddialog() {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.passwordchangedialog, null);
        alertDialogBuilder = new AlertDialog.Builder(this);
        dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(li.inflate(R.layout.passwordchangedialog, null));
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.create();
        Button btncancel = (Button) dialog.findViewById(R.id.btncancel);
        Button btnchangepassword = (Button) dialog.findViewById(R.id.btnChangePassword);
        final EditText etexistingpassword = (EditText) dialog.findViewById(R.id.etexistingPassword);
        final EditText etnewPassword = (EditText) dialog.findViewById(R.id.etnewPassword);
        final EditText etconfirmPassword = (EditText) dialog.findViewById(R.id.etconfirmPassword);
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        btnchangepassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and only the first failing one shows its toast, e.g. an
                // empty new-password field is reported before any mismatch check.
                if (etexistingpassword.getText().toString().equals("")) {
                    Toast.makeText(ProfileActivity.this, "Please Enter Existing Password", Toast.LENGTH_SHORT).show();

                } else if (etnewPassword.getText().toString().equals("")) {
                    Toast.makeText(ProfileActivity.this, "Please Enter New Password", Toast.LENGTH_SHORT).show();

                } else if (etconfirmPassword.getText().toString().equals("")) {
                    Toast.makeText(ProfileActivity.this, "Please Enter Confirm Password", Toast.LENGTH_SHORT).show();
                } else if (!etconfirmPassword.getText().toString().equals(etnewPassword.getText().toString())) {
                    Toast.makeText(ProfileActivity.this, "password and confirm password does not match", Toast.LENGTH_SHORT).show();

                } else if (!etexistingpassword.getText().toString().equals(preferences.getString("userpassword", ""))) {
                    // The wrong existing password is cleared so it can be typed again.
                    etexistingpassword.setText("");
                    Toast.makeText(ProfileActivity.this, "Existing password does not match..Please try again", Toast.LENGTH_SHORT).show();

                } else {
                    // The new password only goes into the profile field; nothing is stored until
                    // Save passes validation and the server reports success.
                    etppassword.setText(etconfirmPassword.getText().toString());
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Sends all four fields; the progress dialog ignores outside touches and is dismissed in both
     * listeners.
     */
    private void updateprofile() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Contacting Server");
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        //request the server
        StringRequest stringPostRequest = new StringRequest(Request.Method.POST, MyApplication.server() + "/android_webservice/updateprofile.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String stringResponse) {
                        progressDialog.dismiss();
                        try {
                            JSONObject object = new JSONObject(stringResponse);
                            // Read as text and compared with "1"; Android's getString also returns
                            // a numeric 1 as "1".
                            String success = object.getString("success");
                            if (success.equals("1")) {
                                // commit() writes synchronously, and each key is committed on its
                                // own.
                                editor.putString("username", "" + etpname.getText().toString()).commit();
                                editor.putString("usermobileno", "" + etpmobileno.getText().toString()).commit();
                                editor.putString("useremail", "" + etpemail.getText().toString()).commit();
                                editor.putString("userpassword", "" + etppassword.getText().toString()).commit();
                                sessionManager.setusername(etpname.getText().toString());
                                sessionManager.setusermobileno(etpmobileno.getText().toString());
                                sessionManager.setuseremail(etpemail.getText().toString());
                                sessionManager.setuserpassword(etppassword.getText().toString());
                                Toast.makeText(ProfileActivity.this, "Update profile successfully", Toast.LENGTH_LONG).show();
                            } else {
                                // Any value other than "1" is reported as no change, and both
                                // stores keep their old values.
                                Toast.makeText(ProfileActivity.this, "No change in profile", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ProfileActivity.this, "Could not connect", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(ProfileActivity.this, "Could not connect", Toast.LENGTH_LONG).show();
                // Logs the Volley error under the "Volley" tag after the user-facing toast.
                Log.e("Volley", error.toString());
            }
        }) {


            @Override
            protected Map<String, String> getParams() {
                // The values are read when Volley builds the body, so they match what the success
                // handler later stores unless the fields change while the request is in flight.
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", "" + etpemail.getText().toString());
                params.put("name", "" + etpname.getText().toString());
                params.put("mobile", "" + etpmobileno.getText().toString());
                params.put("password", "" + etppassword.getText().toString());
                return params;
            }
        };
        // A 30-second timeout with zero retries, so one tap sends at most one update.
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringPostRequest.setRetryPolicy(policy);
        stringPostRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringPostRequest);
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failed rule carries its view; EditText fields show the message inline, and any
        // other view falls back to a toast.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            // Display error messages
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void setdata() {
        // Fills the fields from the session manager rather than from default preferences.
        etpemail.setText(sessionManager.getuseremail());
        etpmobileno.setText(sessionManager.getusermobileno());
        etppassword.setText(sessionManager.getuserpassword());
        etpname.setText(sessionManager.getusername());
    }

    /**
     * Must run before setdata and before any Save tap: it creates the validator with this activity
     * as its listener and assigns the fields that the validator and setdata use.
     */
    private void intialise() {

        mValidator = new Validator(this);
        mValidator.setValidationListener(this);
        sessionManager = new SessionManager(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        getSupportActionBar().setTitle("My Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        etpemail = (EditText) findViewById(R.id.etpemail);
        etpmobileno = (EditText) findViewById(R.id.etpmobileno);
        // Disabled so the user cannot edit the number, which stays as loaded from the session.
        etpmobileno.setEnabled(false);
        etppassword = (EditText) findViewById(R.id.etppassword);
        etpname = (EditText) findViewById(R.id.etpname);
        btnpsave = (Button) findViewById(R.id.btnpsave);
    }
}
