package com.tordeza.mika.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.tordeza.mika.driver.sp.UserProfile;
import com.tordeza.mika.driver.views.home.HomeActivity;
import com.tordeza.mika.driver.views.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class StartLoginTest extends AppTestBase {

    private String screenAfterSplash() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertTrue(main.isFinishing());
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startOpensLoginWithoutAStoredLoginAndHomeWithOne() {
        assertEquals(LoginActivity.class.getName(), screenAfterSplash());
        new UserProfile(app).setToken("stored");
        assertEquals(HomeActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void aPartialGrantOpensTheNextScreenOnce() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // coarse granted and fine denied: EasyPermissions calls both callbacks
        main.onRequestPermissionsResult(123, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // before it, only the permission request
        assertNull(shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void goodPasswordStoresTheProfileAndOpensHome() throws Exception {
        Intent home = logIn("ali", "ali123");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        UserProfile up = new UserProfile(app);
        assertTrue(up.isLogin());
        assertEquals("1", up.getUserid());
        assertEquals("driver", up.getPermission());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("ali");
        ((EditText) login.findViewById(R.id.et_password)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Invalid username or password", dialogMessage());
        assertFalse(login.isFinishing());
        assertFalse(new UserProfile(app).isLogin());
    }

    @Test
    public void anAnswerThatIsNotJsonShowsTheParseError() throws Exception {
        answerAll(200, "<html>Gateway</html>");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("ali");
        ((EditText) login.findViewById(R.id.et_password)).setText("ali123");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(dialogMessage().startsWith("com.google.gson.JsonSyntaxException"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyRequest() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("ali");
        login.findViewById(R.id.btn_login).performClick();
        // A request would show the loading dialog after this one.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals("Please enter username and password", dialogMessage());
    }

    @Test
    public void logoutClearsTheProfileAndReturnsToMain() throws Exception {
        HomeActivity home = start(HomeActivity.class, logIn("ali", "ali123"));
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Are you sure want to logout?", dialogMessage());
        clickPositive();
        assertFalse(new UserProfile(app).isLogin());
        assertTrue(home.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
