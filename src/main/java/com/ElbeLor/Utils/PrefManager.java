/*
 * Wraps one private SharedPreferences file. Company details and user details are each written in a
 * single apply, and createUserDetails also sets the logged-in flag. getUserDetails reads every
 * USER_KEYS entry back into a map keyed by those names.
 */
package com.ElbeLor.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Stores the company details and the logged-in user.
 */
public class PrefManager {

    private static final String PREF_NAME = "ElbeLorPrefs";
    private static final String IS_LOGGED_IN = "isLoggedIn";
    private static final String KEY_COM_NAME = "companyName";
    private static final String KEY_COM_LOGO = "companyLogo";
    private static final String KEY_COPY_RIGHT = "copyRight";
    /** The user's values, in the order createUserDetails takes them. */
    private static final String[] USER_KEYS = {"firstName", "mobile", "packageId", "memberId", "email",
            "lastName", "address", "userId", "password", "dateOfBirth", "ipAddress", "imei"};

    private final SharedPreferences pref;

    public PrefManager(Context context) {
        // With MODE_PRIVATE, only this app can read the file.
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createCompanyDetails(String name, String logo, String copyRight) {
        // apply writes to disk asynchronously, but reads through the same SharedPreferences see
        // the new values at once.
        pref.edit()
                .putString(KEY_COM_NAME, name)
                .putString(KEY_COM_LOGO, logo)
                .putString(KEY_COPY_RIGHT, copyRight)
                .apply();
    }

    public String getKeyComLogo() {
        // Returns an empty string when no logo was stored.
        return pref.getString(KEY_COM_LOGO, "");
    }

    public void createUserDetails(String firstName, String mobile, String packageId, String memberId, String email,
                                  String lastName, String address, String userId, String password,
                                  String dateOfBirth, String ipAddress, String imei) {
        // The values are listed in USER_KEYS order, so index i pairs each argument with its key;
        // reordering either array alone would store values under the wrong names.
        String[] values = {firstName, mobile, packageId, memberId, email, lastName, address, userId, password,
                dateOfBirth, ipAddress, imei};
        SharedPreferences.Editor editor = pref.edit().putBoolean(IS_LOGGED_IN, true);
        for (int i = 0; i < USER_KEYS.length; i++) {
            // A null value, such as the tests' imei, removes the key instead of storing it, so it
            // reads back as null.
            editor.putString(USER_KEYS[i], values[i]);
        }
        editor.apply();
    }

    public boolean isLoggedIn() {
        // Reads false until createUserDetails has run.
        return pref.getBoolean(IS_LOGGED_IN, false);
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        for (String key : USER_KEYS) {
            // A missing key gives null in the map, not an empty string.
            user.put(key, pref.getString(key, null));
        }
        return user;
    }
}
