/*
 * Drives HomeActivity and the screens its buttons open (filter, search, QR scanner) against the
 * seeded backend: paging, pull-to-refresh and the offline cache of the Pending tab, session
 * expiry, filtering by driver, answers that are not JSON, and order lookup. Each test logs in
 * through LoginActivity and starts every next screen from the intent the previous one recorded,
 * because Robolectric records started activities instead of launching them. Requests answer on
 * another thread, so assertions first wait through waitFor or waitForLoading.
 */
package com.tordeza.mika.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.tordeza.mika.driver.http.HttpApi;
import com.tordeza.mika.driver.sp.UserProfile;
import com.tordeza.mika.driver.views.filter.FilterActivity;
import com.tordeza.mika.driver.views.home.HomeActivity;
import com.tordeza.mika.driver.views.home.OrderDetailActivity;
import com.tordeza.mika.driver.views.home.fragments.FragmentHome_Status;
import com.tordeza.mika.driver.views.qrScanner.QrScannerActivity;
import com.tordeza.mika.driver.views.search.SearchActivity;
import com.zhouyou.recyclerview.XRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class HomeTest extends AppTestBase {

    /**
     * Takes the first FragmentHome_Status among Home's fragments as the Pending tab; its view must
     * already exist, so call this only after Home is set up.
     */
    private static XRecyclerView pendingTab(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentHome_Status) {
                return f.getView().findViewById(R.id.rv);
            }
        }
        // Reached only when no fragment of that type is attached, which fails the test at once.
        throw new AssertionError("no Pending tab");
    }

    @Test
    public void pendingTabListsTheDriversOrdersAndAppendsTheNextPage() throws Exception {
        HomeActivity home = start(HomeActivity.class, logIn("ali", "ali123"));
        XRecyclerView rv = pendingTab(home);
        // A first page holds 10 rows, with the newest SO number first.
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        assertTrue(rows(rv, R.id.tv_do).startsWith("SO1012,SO1011,SO1010"));
        assertEquals("assign", rows(rv, R.id.tv_status).split(",")[0]);
        // a scroll that rests on the last row loads page 2: orders 1 and 2
        rv.scrollToPosition(9);
        // Reporting IDLE by hand ends a scroll without a real gesture; with row 9 shown, it asks
        // for the next page.
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // Page 2 adds the two remaining orders: 10 + 2 = 12 rows.
        waitFor(() -> rv.getAdapter().getItemCount() == 12);
        assertTrue(rows(rv, R.id.tv_do).endsWith("SO1003,SO1002,SO1001"));
        // pulling down at the top reloads page 1 alone
        rv.scrollToPosition(0);
        // Idling lets the scroll back to row 0 take effect before the touch events arrive.
        shadowOf(Looper.getMainLooper()).idle();
        // A drag from y 10 to y 400 over 100 ms pulls the list down from its top.
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 400, 0));
        // The refresh replaces all 12 rows with page 1 alone, back to 10.
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        // the end reached offline shows the cache and skips no page
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline step.
        NetworkInfo network = cm.getActiveNetworkInfo();
        rv.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        goOffline();
        // This end of scroll comes while offline; the rows shown must stay and the page count must
        // not move on.
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        shadowOf(cm).setActiveNetworkInfo(network);
        // Back online, the same scroll end must fetch page 2, not page 3, which the count of 12
        // proves.
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitFor(() -> rv.getAdapter().getItemCount() == 12);
    }

    @Test
    public void offlineTheTabShowsItsCachedRows() throws Exception {
        // One login intent opens Home twice: online to fill the cache, then offline to read it.
        Intent intent = logIn("ali", "ali123");
        XRecyclerView online = pendingTab(start(HomeActivity.class, intent));
        waitFor(() -> online.getAdapter().getItemCount() == 10);
        goOffline();
        XRecyclerView offline = pendingTab(start(HomeActivity.class, intent));
        // The offline Home must show exactly the online rows in the same order, and tell the user
        // by toast.
        assertEquals(rows(online, R.id.tv_do), rows(offline, R.id.tv_do));
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sessionExpiredAnswerLogsOut() throws Exception {
        Intent intent = logIn("ali", "ali123");
        // The test expects the backend to refuse this token as an expired session.
        new UserProfile(app).setToken("stale");
        // a Home left before the answer comes has no window to show it on
        CountDownLatch release = holdBackend();
        // Home is created and fully destroyed while its request still waits on the held backend.
        Robolectric.buildActivity(HomeActivity.class, intent).setup().pause().stop().destroy();
        // Released after destroy, the answer reaches a Home with no window, so only loading
        // dialogs may have been shown.
        release.countDown();
        waitForLoading();
        assertTrue(ShadowDialog.getShownDialogs().stream().allMatch(d -> d instanceof ProgressDialog));
        // A live Home repeats the request with the stale token, and this time the message must
        // appear.
        HomeActivity home = start(HomeActivity.class, intent);
        assertEquals("Session expired, please login again.", dialogMessage());
        // Confirming the message must finish Home, clear the token to an empty string and start
        // MainActivity.
        clickPositive();
        assertTrue(home.isFinishing());
        assertEquals("", new UserProfile(app).getToken());
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void filterReturnsThePickedDriverAndTheTabsReloadWithIt() throws Exception {
        // admin is used because the filter button shows for this login; the controller is kept so
        // Home can be paused and resumed later.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, logIn("admin", "admin123")).setup();
        HomeActivity home = controller.get();
        XRecyclerView rv = pendingTab(home);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        View filter = home.findViewById(R.id.btn_filter);
        assertEquals(View.VISIBLE, filter.getVisibility());
        filter.performClick();
        // Home asks for a result, so its intent comes from the for-result record, and
        // FilterActivity is started from it by hand.
        Intent forResult = shadowOf(home).getNextStartedActivityForResult().intent;
        FilterActivity filterActivity = start(FilterActivity.class, forResult);
        RecyclerView drivers = filterActivity.findViewById(R.id.rv);
        waitFor(() -> drivers.getAdapter().getItemCount() == 2);
        // The driver list order is not fixed, so Ben Lim's row is found by name; his id is
        // expected to be D002.
        int ben = rows(drivers, R.id.tv_driverName).split(",")[0].equals("Ben Lim") ? 0 : 1;
        drivers.findViewHolderForAdapterPosition(ben).itemView.performClick();
        assertTrue(filterActivity.isFinishing());
        Intent result = shadowOf(filterActivity).getResultIntent();
        assertEquals("D002", result.getStringExtra("filterdriverid"));
        // The result is handed back to Home by hand, and after a pause and resume the tabs must
        // reload with one order, SO1025.
        shadowOf(home).receiveResult(forResult, Activity.RESULT_OK, result);
        controller.pause().resume();
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("SO1025", rows(rv, R.id.tv_do));
    }

    @Test
    public void answersThatAreNotJsonFailTheTabsAndTheFilter() throws Exception {
        Intent intent = logIn("admin", "admin123");
        // From here each request gets status 200 with an HTML body, so parsing it as JSON fails.
        answerAll(200, "<html>Gateway</html>");
        XRecyclerView rv = pendingTab(start(HomeActivity.class, intent));
        waitForLoading();
        // The dialog text starts with Gson's exception class name, so the raw parse error is what
        // the user sees.
        assertTrue(dialogMessage().startsWith("com.google.gson.JsonSyntaxException"));
        assertEquals(0, rv.getAdapter().getItemCount());
        // FilterActivity starts with an empty intent and must end its loading with an empty driver
        // list.
        FilterActivity filter = start(FilterActivity.class, new Intent());
        waitForLoading();
        assertEquals(0, ((RecyclerView) filter.findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    /** Logs in as ali and opens the screen of one of Home's toolbar buttons. */
    private static Intent fromHome(int button) throws Exception {
        HomeActivity home = start(HomeActivity.class, logIn("ali", "ali123"));
        home.findViewById(button).performClick();
        // The button starts its screen without asking for a result, so the next started intent is
        // that screen's.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void searchFindsAnOrderBySoNumberAndOpensIt() throws Exception {
        SearchActivity search = start(SearchActivity.class, fromHome(R.id.btn_search));
        ((EditText) search.findViewById(R.id.et_search)).setText("SO1015");
        // The search screen has its own view with the id btn_search; here it runs the search.
        search.findViewById(R.id.btn_search).performClick();
        // a caller with another context while the request is out leaves its answer to the search
        HttpApi.getInstance(app);
        RecyclerView rv = search.findViewById(R.id.rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        // SO1015 must come back as one row in status driver-dropoff, whose detail gets id 15.
        assertEquals("driver-dropoff", rows(rv, R.id.tv_status));
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("15", detail.getStringExtra("orderId"));
    }

    @Test
    public void aNewSearchStartsAtTheFirstPageAndAPageRefusedKeepsTheRows() throws Exception {
        SearchActivity search = start(SearchActivity.class, fromHome(R.id.btn_search));
        EditText text = search.findViewById(R.id.et_search);
        XRecyclerView rv = search.findViewById(R.id.rv);
        text.setText("SO10");
        search.findViewById(R.id.btn_search).performClick();
        // SO10 matches more than a page: 10 rows first, then 8 more from page 2, 18 in all.
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        rv.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitFor(() -> rv.getAdapter().getItemCount() == 18);
        text.setText("SO1015");
        search.findViewById(R.id.btn_search).performClick();
        // A narrower search must replace the list, not append to it, leaving one row.
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        text.setText("SO10");
        search.findViewById(R.id.btn_search).performClick();
        // Searching SO10 again starts from page 1, so the count is 10 again rather than a
        // continuation.
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        // From here each request is answered with a JSON status of 404 and a message, which the
        // test expects as a dialog.
        answerAll(200, "{\"status\":\"404\",\"message\":\"No more orders\"}");
        rv.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals("No more orders", dialogMessage());
        // The refused page leaves the 10 rows already shown.
        assertEquals(10, rv.getAdapter().getItemCount());
    }

    /**
     * Feeds decoded text to the scanner screen as if the camera had read a QR code, by calling the
     * handler kept in ZXingScannerView's private field through reflection.
     */
    private static void scan(QrScannerActivity scanner, String text) throws Exception {
        // The scanner view is taken as the first child of the preview frame.
        ZXingScannerView view = (ZXingScannerView) ((FrameLayout) scanner.findViewById(R.id.camera_preview)).getChildAt(0);
        Field handler = ZXingScannerView.class.getDeclaredField("mResultHandler");
        handler.setAccessible(true);
        // as the view does, it drops its handler with a result until the preview resumes
        ZXingScannerView.ResultHandler resultHandler = (ZXingScannerView.ResultHandler) handler.get(view);
        handler.set(view, null);
        resultHandler.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
    }

    @Test
    public void scanOpensTheOrderOnAHitAndOffersScanAgainOnAMiss() throws Exception {
        // Camera permission is granted before the start, so the scanner screen can set up its
        // preview.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        QrScannerActivity scanner = start(QrScannerActivity.class, fromHome(R.id.btn_scan));
        scan(scanner, "SO9999");
        // A miss shows Order not found with a Scan Again button; tapping it must let the next scan
        // through.
        assertEquals("Order not found", dialogMessage());
        assertEquals("Scan Again", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        clickPositive();
        scan(scanner, "SO1019");
        // A hit finishes the scanner and opens the order's detail, here id 19.
        waitFor(scanner::isFinishing);
        Intent detail = shadowOf(scanner).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("19", detail.getStringExtra("orderId"));
    }

    @Test
    public void aLookupThatFailsLeavesTheScannerReadyForAnother() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        QrScannerActivity scanner = start(QrScannerActivity.class, fromHome(R.id.btn_scan));
        // Every lookup now gets HTTP 500 with a plain text body.
        answerAll(500, "Server error");
        scan(scanner, "SO1019");
        waitForLoading();
        // A second scan after the failure must be taken too and must end its loading dialog as
        // well.
        scan(scanner, "SO1019");
        waitForLoading();
    }
}
