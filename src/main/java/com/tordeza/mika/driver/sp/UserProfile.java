/*
 * Reads and writes the login fields under fixed keys in a private preferences file named
 * "UserProfile". Each getter returns an empty string for a key never written. Each setter saves
 * one field with apply(), which writes to disk in the background while later reads already see the
 * new value.
 */
package com.tordeza.mika.driver.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user, as the login answer gave it, kept in SharedPreferences so that it
 * survives a restart.
 */
public class UserProfile {
    private static final String KEY_USERID = "userid";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_NAME = "name";
    private static final String KEY_PERMISSION = "permission";
    private static final String KEY_LEVEL = "level";

    private SharedPreferences sp;

    public UserProfile(Context context) {
        sp = context.getSharedPreferences("UserProfile", Context.MODE_PRIVATE);
    }

    /**
     * Logged in while a token is stored.
     */
    public boolean isLogin() {
        // Before any login, or after clearAllMemory, the token is the empty default, so this
        // returns false.
        return !getToken().isEmpty();
    }

    public void clearAllMemory() {
        // Removes every stored field at once, which also makes isLogin return false.
        sp.edit().clear().apply();
    }

    public String getUserid() {
        return sp.getString(KEY_USERID, "");
    }

    public void setUserid(String userid) {
        sp.edit().putString(KEY_USERID, userid).apply();
    }

    public String getToken() {
        return sp.getString(KEY_TOKEN, "");
    }

    public void setToken(String token) {
        sp.edit().putString(KEY_TOKEN, token).apply();
    }

    public void setName(String name) {
        sp.edit().putString(KEY_NAME, name).apply();
    }

    public String getPermission() {
        return sp.getString(KEY_PERMISSION, "");
    }

    public void setPermission(String permission) {
        sp.edit().putString(KEY_PERMISSION, permission).apply();
    }

    public String getLevel() {
        return sp.getString(KEY_LEVEL, "");
    }

    public void setLevel(String level) {
        sp.edit().putString(KEY_LEVEL, level).apply();
    }
}
