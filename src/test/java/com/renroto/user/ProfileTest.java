/*
 * Robolectric tests cover the profile screen reached from the home drawer: the stored user's
 * fields, saving changes, validation of the fields on save, and the change-password dialog.
 * openProfile opens the screen as the drawer does, by taking the intent that HomeActivity started
 * and building ProfileActivity from it. A password changed in the dialog is written into the
 * profile's password field. After the profile is saved, the new values are checked in the backend,
 * in the default preferences and in SessionManager.
 */
package com.renroto.user;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.NavUtils;
import android.widget.EditText;

import com.renroto.user.Activity.HomeActivity;
import com.renroto.user.Activity.ProfileActivity;
import com.renroto.user.Classes.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "My profile" from the drawer, save with Saripaar's rules, the change-password dialog. */
public class ProfileTest extends AppTestBase {

    private ProfileActivity openProfile() {
        HomeActivity home = launchHome();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        // Robolectric records started activities instead of launching them, so the test takes the
        // intent and builds the profile from it with setup.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
    }

    private static EditText field(Object root, int id) {
        // Accepts either a Dialog or a ProfileActivity; any other root fails the cast.
        return root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((ProfileActivity) root).findViewById(id);
    }

    /** Opens the change-password dialog from the password field. */
    private static Dialog passwordDialog(ProfileActivity profile) {
        // Tapping the password field opens the dialog instead of editing the text.
        field(profile, R.id.etppassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Returns the latest toast after the tap, which is an older toast if this tap raised none.
     */
    private static String change(Dialog dialog, String existing, String created, String confirmed) {
        field(dialog, R.id.etexistingPassword).setText(existing);
        field(dialog, R.id.etnewPassword).setText(created);
        field(dialog, R.id.etconfirmPassword).setText(confirmed);
        dialog.findViewById(R.id.btnChangePassword).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private void save(ProfileActivity profile, String toast) {
        // Reset first so that a toast with the same text from an earlier save cannot satisfy the
        // wait.
        ShadowToast.reset();
        profile.findViewById(R.id.btnpsave).performClick();
        waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private Map<String, String> user1() {
        // The first backend user is the signed-in one.
        return backend.users().get(0);
    }

    @Test
    public void profileShowsTheStoredUserAndSavesChangesOrNone() {
        ProfileActivity profile = openProfile();
        assertEquals("Asha Kulkarni", field(profile, R.id.etpname).getText().toString());
        assertEquals("9876543210", field(profile, R.id.etpmobileno).getText().toString());
        assertEquals("asha.kulkarni@example.com", field(profile, R.id.etpemail).getText().toString());
        assertEquals("Asha@1234", field(profile, R.id.etppassword).getText().toString());
        // The mobile number is shown but cannot be edited.
        assertFalse(field(profile, R.id.etpmobileno).isEnabled());

        // Saving with nothing edited is answered with this toast.
        save(profile, "No change in profile");

        field(profile, R.id.etpname).setText("Asha Joshi");
        Dialog dialog = passwordDialog(profile);
        change(dialog, "Asha@1234", "Asha@5678", "Asha@5678");
        // A valid change closes the dialog and copies the new password into the profile field.
        assertFalse(dialog.isShowing());
        assertEquals("Asha@5678", field(profile, R.id.etppassword).getText().toString());
        save(profile, "Update profile successfully");
        // The save reaches the backend record, the default preferences and the session, while the
        // mobile number stays the same.
        assertEquals("Asha Joshi", user1().get("username"));
        assertEquals("Asha@5678", user1().get("userpassword"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("Asha Joshi", prefs.getString("username", ""));
        assertEquals("Asha@5678", prefs.getString("userpassword", ""));
        SessionManager session = new SessionManager(app);
        assertEquals("Asha Joshi", session.getusername());
        assertEquals("Asha@5678", session.getuserpassword());
        assertEquals("9876543210", session.getusermobileno());
    }

    @Test
    public void upArrowGoesHome() {
        ProfileActivity profile = openProfile();
        // handled as Up to the declared parent; the system (not the host) then brings that activity back
        assertTrue(shadowOf(profile).clickMenuItem(android.R.id.home));
        // The parent declared for ProfileActivity is HomeActivity.
        assertEquals(HomeActivity.class.getName(), NavUtils.getParentActivityIntent(profile).getComponent().getClassName());
    }

    @Test
    public void saveRefusesAnEmptyNameAnInvalidEmailAndAShortPassword() {
        ProfileActivity profile = openProfile();
        field(profile, R.id.etpname).setText("");
        field(profile, R.id.etpemail).setText("asha.kulkarni@");
        Dialog dialog = passwordDialog(profile);
        // A short new password is tried in the dialog; the error is then expected on the profile's
        // password field when saving.
        change(dialog, "Asha@1234", "abc", "abc");
        profile.findViewById(R.id.btnpsave).performClick();
        assertNotNull(field(profile, R.id.etpname).getError());
        assertNotNull(field(profile, R.id.etpemail).getError());
        assertNotNull(field(profile, R.id.etppassword).getError());
        // The password dialog is still the latest dialog, so saving opened no other dialog, which
        // is how the test tells that no request was made.
        assertSame("no request", dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void passwordDialogRefusesEmptyFieldsADifferentConfirmationAndAWrongExistingPassword() {
        ProfileActivity profile = openProfile();
        Dialog dialog = passwordDialog(profile);
        // The checks run in this order: each empty field, then the confirmation, then the existing
        // password.
        assertEquals("Please Enter Existing Password", change(dialog, "", "Asha@5678", "Asha@5678"));
        assertEquals("Please Enter New Password", change(dialog, "Asha@1234", "", "Asha@5678"));
        assertEquals("Please Enter Confirm Password", change(dialog, "Asha@1234", "Asha@5678", ""));
        assertEquals("password and confirm password does not match", change(dialog, "Asha@1234", "Asha@5678", "Asha@5679"));
        assertEquals("Existing password does not match..Please try again", change(dialog, "Asha@9999", "Asha@5678", "Asha@5678"));
        // A wrong existing password empties that field and keeps the dialog open, and the
        // profile's password stays as it was.
        assertEquals("", field(dialog, R.id.etexistingPassword).getText().toString());
        assertTrue(dialog.isShowing());
        assertEquals("Asha@1234", field(profile, R.id.etppassword).getText().toString());
        dialog.findViewById(R.id.btncancel).performClick();
        // Cancel closes the dialog without changing anything.
        assertFalse(dialog.isShowing());
    }
}
