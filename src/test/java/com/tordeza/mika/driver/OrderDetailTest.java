package com.tordeza.mika.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordeza.mika.driver.http.Api;
import com.tordeza.mika.driver.service.UploadService;
import com.tordeza.mika.driver.views.EnlargeListImageActivity;
import com.tordeza.mika.driver.views.home.HomeActivity;
import com.tordeza.mika.driver.views.home.OrderDetailActivity;
import com.tordeza.mika.driver.views.offlineData.sharedPreference.OfflineData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class OrderDetailTest extends AppTestBase {
    /** The one UploadService that every start reaches, as on a device. */
    private ServiceController<UploadService> upload;

    private OrderDetailActivity detail(String orderId) {
        return start(OrderDetailActivity.class, new Intent().putExtra("orderId", orderId));
    }

    private static String text(OrderDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /** Submits the order from its detail screen, which starts UploadService. */
    private Intent submit(OrderDetailActivity detail, int button) throws Exception {
        waitFor(() -> !text(detail, R.id.tv_do).isEmpty());
        ((EditText) detail.findViewById(R.id.et_remark)).setText("Handed over");
        detail.findViewById(button).performClick();
        assertTrue(detail.isFinishing());
        Intent intent = shadowOf(app).getNextStartedService();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        if (upload == null) {
            upload = Robolectric.buildService(UploadService.class, intent).create();
        }
        upload.get().onStartCommand(intent, 0, 1);
        return intent;
    }

    /** The first location fix, on which UploadService sends the order. */
    private void giveFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(3.139);
        fix.setLongitude(101.687);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void detailShowsTheOrderAndOfflineTheCachedAnswer() throws Exception {
        logIn("ali", "ali123");
        OrderDetailActivity online = detail("21");
        waitFor(() -> text(online, R.id.tv_do).equals("SO1021"));
        assertEquals("delivered", text(online, R.id.tv_status));
        assertEquals("Left at the door", text(online, R.id.tv_remark));
        goOffline();
        OrderDetailActivity offline = detail("21");
        assertEquals("SO1021", text(offline, R.id.tv_do));
        assertEquals("delivered", text(offline, R.id.tv_status));
        assertEquals("No offline data for this order", text(detail("22"), R.id.tv_status));
    }

    @Test
    public void photoTakenJoinsTheListAndADeletionSticks() throws Exception {
        logIn("ali", "ali123");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        OrderDetailActivity detail = detail("1");
        detail.findViewById(R.id.btn_camera).performClick();
        Intent camera = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(detail).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        assertEquals("1 photo(s)", text(detail, R.id.tv_photos));

        detail.findViewById(R.id.tv_photos).performClick();
        Intent enlarge = shadowOf(detail).getNextStartedActivityForResult().intent;
        EnlargeListImageActivity images = start(EnlargeListImageActivity.class, enlarge);
        RecyclerView rv = images.findViewById(R.id.rv);
        shadowOf(Looper.getMainLooper()).idle();
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_delete).performClick();
        assertEquals("Delete this image?", dialogMessage());
        clickPositive();
        images.onBackPressed();
        shadowOf(detail).receiveResult(enlarge, shadowOf(images).getResultCode(), shadowOf(images).getResultIntent());
        assertEquals("0 photo(s)", text(detail, R.id.tv_photos));
    }

    @Test
    public void doneStartsTheUploadThatMovesTheOrderOnAndRefreshesTheDetail() throws Exception {
        logIn("ali", "ali123");
        Intent upload = submit(detail("1"), R.id.btn_done);
        assertEquals("SO1001", upload.getStringExtra("do"));
        assertEquals("Handed over", upload.getStringExtra("remark"));
        assertEquals(new ArrayList<Uri>(), upload.getParcelableArrayListExtra("list"));
        // An open detail of the order reloads on the service's REFRESH.
        OrderDetailActivity watching = detail("1");
        waitFor(() -> text(watching, R.id.tv_status).equals("assign"));
        giveFix();
        waitFor(() -> text(watching, R.id.tv_status).equals("driver-pickup"));
        assertEquals("Handed over", text(watching, R.id.tv_remark));
        // the ongoing notification went with the "Success" answer
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        submit(detail("3"), R.id.btn_incomplete);
        OrderDetailActivity incomplete = detail("3");
        waitFor(() -> text(incomplete, R.id.tv_status).equals("assign"));
        giveFix();
        waitFor(() -> text(incomplete, R.id.tv_status).equals("incomplete"));
    }

    @Test
    public void twoOrdersStartedBeforeTheFixAreBothSent() throws Exception {
        logIn("ali", "ali123");
        submit(detail("1"), R.id.btn_done);
        submit(detail("3"), R.id.btn_incomplete);
        OrderDetailActivity first = detail("1");
        OrderDetailActivity second = detail("3");
        giveFix();
        waitFor(() -> text(first, R.id.tv_status).equals("driver-pickup") && text(second, R.id.tv_status).equals("incomplete"));
    }

    @Test
    public void queuedEntriesGoOnceWithTheirOwnPhotosBesideTwoUploads() throws Exception {
        logIn("ali", "ali123");
        File file = new File(app.getCacheDir(), "queued.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        OfflineData offlineData = new OfflineData(app);
        offlineData.addOffLineData("1", "5", "3.139", "101.687", new JSONArray().put(Uri.fromFile(file)), Api.ApiUrl.ORDER_CHECKED, "", "SO1005", "");
        offlineData.addOffLineData("1", "6", "3.139", "101.687", new JSONArray(), Api.ApiUrl.ORDER_CHECKED, "", "SO1006", "");
        OrderDetailActivity next = detail("3");
        waitFor(() -> !text(next, R.id.tv_do).isEmpty());
        submit(detail("1"), R.id.btn_done);
        CountDownLatch release = holdBackend();
        giveFix();
        // the second upload comes while the replay that the first started is still under way
        submit(next, R.id.btn_done);
        giveFix();
        release.countDown();
        OrderDetailActivity three = detail("3");
        waitFor(() -> offlineData.getAllOffLineDataData().length() == 0 && text(three, R.id.tv_status).equals("driver-pickup"));
        for (String orderId : new String[]{"5", "6"}) {
            OrderDetailActivity queued = detail(orderId);
            waitFor(() -> !text(queued, R.id.tv_status).isEmpty());
            assertEquals("driver-pickup", text(queued, R.id.tv_status));
        }
        assertTrue(offlineData.getOffLineData_SelectApi("5").contains("\"photos\":\"1\""));
    }

    @Test
    public void aFailedUploadQueuesTheOrderAndEndsItsNotification() throws Exception {
        logIn("ali", "ali123");
        submit(detail("1"), R.id.btn_done);
        answerAll(500, "Server error");
        giveFix();
        waitFor(() -> new OfflineData(app).getAllOffLineDataData() != null);
        assertEquals("1", new OfflineData(app).getAllOffLineDataData().getJSONObject(0).getString(OfflineData.KEY_ORDER_ID));
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void offlineYesQueuesTheOrderOnTheDevice() throws Exception {
        // Home is the screen that asks.
        start(HomeActivity.class, logIn("ali", "ali123"));
        OrderDetailActivity detail = detail("1");
        waitFor(() -> !text(detail, R.id.tv_do).isEmpty());
        goOffline();
        submit(detail, R.id.btn_done);
        giveFix();
        assertEquals("No Internet. Save the data to device?", dialogMessage());
        clickPositive();
        JSONObject queued = new OfflineData(app).getAllOffLineDataData().getJSONObject(0);
        assertEquals("1", queued.getString(OfflineData.KEY_ORDER_ID));
        assertEquals(Api.ApiUrl.ORDER_CHECKED, queued.getString(OfflineData.KEY_API_TO_HIT));
        assertEquals("Handed over", queued.getString(OfflineData.KEY_REMARK));
        assertEquals("3.139", queued.getString(OfflineData.KEY_LATITUDE));
    }
}
