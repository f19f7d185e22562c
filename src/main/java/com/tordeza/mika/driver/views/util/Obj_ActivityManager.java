/*
 * Finishes every listed app screen that is open by reading the static activity field of each
 * screen class. A null entry is skipped. SearchActivity uses this for a full reset before it
 * starts MainActivity again.
 */
package com.tordeza.mika.driver.views.util;

import android.app.Activity;

import com.tordeza.mika.driver.views.EnlargeImageActivity;
import com.tordeza.mika.driver.views.EnlargeListImageActivity;
import com.tordeza.mika.driver.views.filter.FilterActivity;
import com.tordeza.mika.driver.views.history.HistoryActivity;
import com.tordeza.mika.driver.views.home.HomeActivity;
import com.tordeza.mika.driver.views.home.OrderDetailActivity;
import com.tordeza.mika.driver.views.login.LoginActivity;
import com.tordeza.mika.driver.views.offlineData.OffLineDataActivity;
import com.tordeza.mika.driver.views.qrScanner.QrScannerActivity;
import com.tordeza.mika.driver.views.search.SearchActivity;

public class Obj_ActivityManager {

    public static void closeAllActivity(){
        // Read the current instances on every call so that activities opened later are closed too
        Activity[] activities={
                HomeActivity.activity,
                FilterActivity.activity,
                HistoryActivity.activity,
                OrderDetailActivity.activity,
                LoginActivity.activity,
                OffLineDataActivity.activity,
                QrScannerActivity.activity,
                SearchActivity.activity,
                EnlargeImageActivity.activity,
                EnlargeListImageActivity.activity
        };
        for (int i=0;i<activities.length ; i++) {
            try {
                // A null field means that screen is not open; each finish has its own try, so one
                // exception does not stop the rest of the loop.
                if (activities[i] != null) {
                    activities[i].finish();
                }
            }catch (Exception e){}
        }

    }
}
