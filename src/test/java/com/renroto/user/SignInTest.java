/*
 * Robolectric tests of signing in from LoginCheckActivity: by an OTP sent over SMS, by password on
 * LoginActivity, the refusals for bad input and wrong details, and the links to registration and
 * password reset. messageAfterClick clicks a button and waits for a new SweetAlert dialog with
 * text, which is how each answer is read. A successful sign-in is checked by assertSignedIn, which
 * expects user 1 in the preferences, the session and SQLite, and HomeActivity started only after
 * two seconds of main-looper time.
 */
package com.renroto.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renroto.user.Activity.ForgotPasswordActivity;
import com.renroto.user.Activity.HomeActivity;
import com.renroto.user.Activity.LoginActivity;
import com.renroto.user.Activity.LoginCheckActivity;
import com.renroto.user.Activity.RegisterActivity;
import com.renroto.user.Activity.VerifyPhoneActivity;
import com.renroto.user.Classes.SQLiteDB;
import com.renroto.user.Classes.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTestBase {

    private LoginCheckActivity start() {
        // Permissions are granted before setup takes the activity through to resumed.
        grantPermissions();
        return Robolectric.buildActivity(LoginCheckActivity.class).setup().get();
    }

    private LoginActivity passwordScreen() {
        LoginCheckActivity check = start();
        check.findViewById(R.id.tvloginwithpass).performClick();
        // The password link starts LoginActivity, and the test builds that activity from the same
        // intent.
        Intent next = shadowOf(check).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    private static String text(Dialog d) {
        // SweetAlert dialogs hold their message in the content_text view.
        return ((TextView) d.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString();
    }

    /** Clicks the view and returns the text of the next message dialog (past any progress dialog). */
    private static String messageAfterClick(View view) {
        // The dialog that was latest before the click is never taken as the answer, and a progress
        // dialog is passed over because its text is empty.
        Dialog before = ShadowDialog.getLatestDialog();
        view.performClick();
        waitFor("a message", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != before && d.isShowing() && !text(d).isEmpty();
        });
        return text(ShadowDialog.getLatestDialog());
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** User 1 stored in the preferences, the session and SQLite; HomeActivity two seconds after the message. */
    private void assertSignedIn(Activity a, String message) {
        assertEquals("Login Successfully..!", message);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("1", prefs.getString("userid", ""));
        assertEquals("9876543210", prefs.getString("usermobileno", ""));
        assertEquals("150", prefs.getString("walletamount", ""));
        SessionManager session = new SessionManager(app);
        assertEquals("Asha Kulkarni", session.getusername());
        assertEquals("asha.kulkarni@example.com", session.getuseremail());
        try (Cursor c = new SQLiteDB(app).getReadableDatabase().rawQuery("select userid, usermobileno, userpassword from user", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // The local row holds the id and mobile with an empty password column, so the joined
            // string reads "1|9876543210|".
            assertEquals("1|9876543210|", c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
        }
        // Nothing starts at once; moving the main looper on two seconds runs the delayed start of
        // HomeActivity, and the sign-in screen finishes.
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /** Types the mobile, Next: returns the OTP the stand-in SMS gateway sent once the OTP panel shows. */
    private String requestOtp(LoginCheckActivity a, String mobile) {
        type(a, R.id.etmobileno, mobile);
        assertEquals("OTP sent Successfully..!", messageAfterClick(a.findViewById(R.id.btnnext)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlotplayout).getVisibility());
        // Exactly one SMS is recorded, to the typed mobile; its OTP is four digits with no leading
        // 0, so "0000" can never match.
        assertEquals(1, backend.sms.size());
        Map<String, String> sms = backend.sms.get(0);
        assertEquals(mobile, sms.get("mobile"));
        assertTrue(sms.get("otp").matches("[1-9][0-9]{3}"));
        assertTrue(sms.get("message").contains(sms.get("otp")));
        return sms.get("otp");
    }

    @Test
    public void signInByOtp() {
        LoginCheckActivity a = start();
        type(a, R.id.et_otp, requestOtp(a, "9876543210"));
        assertSignedIn(a, messageAfterClick(a.findViewById(R.id.btn_login)));
    }

    @Test
    public void otpRefusesShortMobileUnknownMobileAndWrongOtp() {
        LoginCheckActivity a = start();
        // Nine digits are refused, and so is an unknown ten-digit number; neither sends an SMS or
        // opens the OTP panel.
        type(a, R.id.etmobileno, "987654321");
        assertEquals("Please Check Mobile number..!", messageAfterClick(a.findViewById(R.id.btnnext)));
        type(a, R.id.etmobileno, "9000000000");
        assertEquals("Please Check Mobile number..!", messageAfterClick(a.findViewById(R.id.btnnext)));
        assertTrue(backend.sms.isEmpty());
        assertEquals(View.GONE, a.findViewById(R.id.rlotplayout).getVisibility());

        // 9123456780 is another known mobile; a wrong OTP then signs nobody in: after two seconds
        // no activity has started and no mobile is stored.
        requestOtp(a, "9123456780");
        type(a, R.id.et_otp, "0000");
        assertEquals("Enter Correct Otp..!", messageAfterClick(a.findViewById(R.id.btn_login)));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("usermobileno", ""));

        // no answer: the progress closes and a message shows
        backend.stop();
        a.findViewById(R.id.btnnext).performClick();
        // The progress dialog is taken right after the click, so the test can check it closes once
        // the request fails.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("no answer", () -> ShadowToast.showedToast(" Check Internet Connection First then try again "));
        assertFalse(progress.isShowing());
    }

    @Test
    public void signInByPassword() {
        LoginActivity a = passwordScreen();
        type(a, R.id.etmobileno, "9876543210");
        type(a, R.id.etpassword, "Asha@1234");
        assertSignedIn(a, messageAfterClick(a.findViewById(R.id.btnlogin)));
        // Password sign-in also leaves an imeinumber on the backend's first user record.
        assertEquals("356938035643809", backend.users().get(0).get("imeinumber"));
    }

    @Test
    public void passwordRulesAndWrongDetails() {
        LoginActivity a = passwordScreen();
        EditText mobile = a.findViewById(R.id.etmobileno), password = a.findViewById(R.id.etpassword);
        Dialog none = ShadowDialog.getLatestDialog();
        mobile.setText("987654321");
        password.setText("Asha@1234");
        // Local checks run first: a nine-digit mobile flags only the mobile field, an empty
        // password only the password field.
        a.findViewById(R.id.btnlogin).performClick();
        assertNotNull(mobile.getError());
        assertNull(password.getError());
        mobile.setText("9876543210");
        password.setText("");
        a.findViewById(R.id.btnlogin).performClick();
        assertNull(mobile.getError());
        assertNotNull(password.getError());
        shadowOf(getMainLooper()).idle();
        // After the looper runs, the latest dialog is still the one from before, so neither
        // refused click opened any dialog.
        assertSame(none, ShadowDialog.getLatestDialog());

        password.setText("Asha@12345");
        // phone state refused: the device answers no IMEI
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // Both the app permission and TelephonyManager's own check are turned off.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // A wrong password gets the login-details message, and the screen neither moves on nor
        // finishes.
        assertEquals("Please check login details..!", messageAfterClick(a.findViewById(R.id.btnlogin)));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void registerAndForgotPasswordLinks() {
        // checkActivities(true) makes Robolectric throw when a started intent matches no activity
        // in the manifest, so each link must name a declared activity.
        shadowOf(app).checkActivities(true);
        LoginCheckActivity check = start();
        check.findViewById(R.id.tvregister).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
        // Built without an intent, LoginActivity still offers its register and forgot-password
        // links.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnregister).performClick();
        assertEquals(VerifyPhoneActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.rlforgotpassword).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
