/*
 * Stores the signed-in user's details and the current city as strings in the private preferences
 * file named session, which is separate from the default preferences. Each setter writes through
 * one shared editor and commits synchronously before returning. Each getter returns an empty
 * string for a key that was never written.
 */
package com.renroto.user.Classes;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences("session", Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public void setuserid(String userid) {
        // commit blocks until the value is written, and its boolean result is ignored.
        editor.putString("userid", userid).commit();
    }

    public String getuserid() {
        return pref.getString("userid", "");
    }

    public void setusername(String username) {
        editor.putString("username", username).commit();
    }

    public String getusername() {
        return pref.getString("username", "");
    }

    public void setusermobileno(String usermobileno) {
        editor.putString("usermobileno", usermobileno).commit();
    }

    public String getusermobileno() {
        return pref.getString("usermobileno", "");
    }

    public void setuseremail(String useremail) {
        editor.putString("useremail", useremail).commit();
    }

    public String getuseremail() {
        return pref.getString("useremail", "");
    }

    public void setuserpassword(String userpassword) {
        editor.putString("userpassword", userpassword).commit();
    }

    public String getuserpassword() {
        return pref.getString("userpassword", "");
    }

    /**
     * Write-only here: this class has no getter for the wallet amount.
     */
    public void setwalletamount(String walletamount) {
        editor.putString("walletamount", walletamount).commit();
    }

    /**
     * Nothing in this class writes firebaseid, so it stays empty unless that key is written
     * through another editor of the session file.
     */
    public String getfirebaseid() {
        return pref.getString("firebaseid", "");
    }

    public void setcity(String city) {
        editor.putString("city", city).commit();
    }

    public String getcity() {
        return pref.getString("city", "");
    }
}
