package com.tordeza.mika.driver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;
import com.tordeza.mika.driver.views.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Starts a freshly seeded backend stand-in for each test, on the port that api.host names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    private HttpServer backend;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = Backend.start(URI.create(System.getProperty("api.host")).getPort(), "stubs/server/seed.txt");
    }

    /** Puts a server that gives every request the same answer in the backend's place. */
    protected void answerAll(int code, String body) throws Exception {
        backend.stop(0);
        backend = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(System.getProperty("api.host")).getPort()), 0);
        backend.createContext("/", exchange -> {
            exchange.sendResponseHeaders(code, body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        backend.start();
    }

    /** Holds every request to the backend, which answers one at a time, until the latch is released. */
    protected CountDownLatch holdBackend() throws InterruptedException {
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        backend.createContext("/hold", exchange -> {
            held.countDown();
            try {
                release.await();
            } catch (InterruptedException e) {
            }
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        new Thread(() -> {
            try {
                new URL(System.getProperty("api.host") + "/hold").openStream().close();
            } catch (IOException e) {
            }
        }).start();
        held.await();
        return release;
    }

    /** Waits until no loading dialog shows. */
    protected static void waitForLoading() throws InterruptedException {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @After
    public void stopBackend() {
        // Lets requests still under way finish, so no failure reaches the next test.
        backend.stop(1);
    }

    protected void goOffline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until condition holds: HttpApi answers from its own thread. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits for a message dialog, not the loading one, and returns its text. */
    protected static String dialogMessage() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps the positive button of the latest dialog. */
    protected static void clickPositive() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of view id in each row of a list, in order, once it is laid out. */
    protected static String rows(RecyclerView rv, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            rows.append(rows.length() == 0 ? "" : ",").append(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText());
        }
        return rows.toString();
    }

    /** Logs in through LoginActivity and returns the intent it starts (Home's). */
    protected static Intent logIn(String username, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(username);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
