package com.tordeza.mika.driver.app;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

public class MyApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Loads the secondary dex files before any class outside the primary dex is needed.
        MultiDex.install(this);
    }
}
