package com.tordeza.mika.driver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The app's start, not part of the test suite: the backend stand-in and the manifest's LAUNCHER
 * activity under Robolectric, printing the screen it reaches. Run by mvn -B -ntp test -Dtest=Launch.
 */
public class Launch extends AppTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity launcher = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("Started " + type.getName() + " against " + System.getProperty("api.host"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        System.out.println("Reached " + next.getComponent().getClassName());
    }
}
