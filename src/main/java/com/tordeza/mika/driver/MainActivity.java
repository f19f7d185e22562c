/*
 * Launch screen that asks for fine and coarse location access, then after a short delay opens
 * either the home screen or the login screen. When both permissions are already held, onCreate
 * goes straight to showLanding. Otherwise EasyPermissions shows its request, and the result
 * returns through onRequestPermissionsResult to the granted or denied callback, each of which
 * calls showLanding. showLanding schedules openActivity on a Handler, and onDestroy cancels
 * anything still pending.
 */
package com.tordeza.mika.driver;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.tordeza.mika.driver.sp.UserProfile;
import com.tordeza.mika.driver.views.home.HomeActivity;
import com.tordeza.mika.driver.views.login.LoginActivity;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Stays null until showLanding schedules the landing, so it also serves as the run-once flag.
     */
    private Handler handler;
    private Runnable runnable;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "GPS Location Permission Required.", 123, perms);
            // Landing waits for the permission callback, and grant, denial or both go on to
            // showLanding.
            return;
        }
        showLanding();
    }

    private void showLanding() {
        // A partial grant calls both permission callbacks; the landing starts once.
        if (handler != null) {
            return;
        }
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                openActivity();
            }

        };
        // If the activity is destroyed before the 1200 ms wait ends, onDestroy cancels it.
        handler.postDelayed(runnable, 1200);


    }

    private void openActivity() {

        // A stored login goes to HomeActivity and anything else to LoginActivity; finish drops
        // this screen so Back does not return to it.
        if(new UserProfile(this).isLogin()){
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
        else{
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding the EasyPermissions callbacks would not fire, and the landing
        // would not start after a request.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // handler is only created once the landing delay has started
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        Log.v("ppll","ppll==>>");
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        showLanding();
        Log.v("ppll","ppll==here>>");
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Denial still moves on, so the app continues without location access.
        showLanding();
    }
}
