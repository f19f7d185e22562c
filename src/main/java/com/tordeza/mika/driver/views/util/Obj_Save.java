package com.tordeza.mika.driver.views.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept in the app's SharedPreferences. A key never saved loads as "".
 */
public class Obj_Save {
    private SharedPreferences sp;

    public Obj_Save(Context context) {
        sp = context.getSharedPreferences("Obj_Save", Context.MODE_PRIVATE);
    }

    public void saveString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public String loadString(String key) {
        return sp.getString(key, "");
    }
}
