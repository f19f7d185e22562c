package com.tordeza.mika.driver.app;

import android.app.Application;

import androidx.multidex.MultiDex;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // Loads the secondary dex files so classes outside the primary dex resolve.
        MultiDex.install(this);
    }
}
