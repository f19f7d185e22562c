/*
 * Exercises the offline queue kept by OfflineData: listing and deleting entries in
 * OffLineDataActivity, replacing an order's earlier entry, Sync All, the detail and photo screens,
 * and the upload Home runs at start. Entries go straight into OfflineData through queue, which
 * builds each entry's DO number and remark from the order id. What reached the server is checked
 * by opening OrderDetailActivity and reading its status.
 */
package com.tordeza.mika.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordeza.mika.driver.http.Api;
import com.tordeza.mika.driver.views.EnlargeImageActivity;
import com.tordeza.mika.driver.views.home.HomeActivity;
import com.tordeza.mika.driver.views.home.OrderDetailActivity;
import com.tordeza.mika.driver.views.offlineData.OffLineDataActivity;
import com.tordeza.mika.driver.views.offlineData.OfflineDataDetailActivity;
import com.tordeza.mika.driver.views.offlineData.sharedPreference.OfflineData;

import org.json.JSONArray;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

public class OfflineQueueTest extends AppTestBase {

    /** Queues an order the way UploadService does when offline. */
    private void queue(String orderId, String api, String... photos) {
        // Each photo argument is stored as a Uri in a JSON array; no argument gives an empty
        // array.
        JSONArray photoArray = new JSONArray();
        for (String photo : photos) {
            photoArray.put(Uri.parse(photo));
        }
        // For id 3 this stores DO SO1003 and remark Remark 3, with the same coordinates for every
        // entry.
        new OfflineData(app).addOffLineData("1", orderId, "3.139", "101.687", photoArray, api,
                "Remark " + orderId, "SO100" + orderId, "2026-12-17 10:0" + orderId + ":00");
    }

    /**
     * Opens the order's detail with only the id extra, waits until the status field is filled from
     * the backend, and returns that text.
     */
    private String statusOf(String orderId) throws Exception {
        OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent().putExtra("orderId", orderId));
        TextView status = detail.findViewById(R.id.tv_status);
        waitFor(() -> status.length() > 0);
        return status.getText().toString();
    }

    @Test
    public void queuedEntriesAreListedAndALongPressDeletesTheOneUnderIt() throws Exception {
        queue("1", Api.ApiUrl.ORDER_CHECKED);
        queue("3", Api.ApiUrl.ORDER_INCOMPLETE);
        queue("5", Api.ApiUrl.ORDER_CHECKED);
        OffLineDataActivity offline = start(OffLineDataActivity.class, new Intent());
        RecyclerView rv = offline.findViewById(R.id.rv);
        // Entries are listed in the order they were queued, each DO number prefixed.
        assertEquals("DO: SO1001,DO: SO1003,DO: SO1005", rows(rv, R.id.tv_doNumber));
        // Row 1 is the entry for order 3.
        rv.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        assertEquals("Are you sure want to delete this data?", dialogMessage());
        clickPositive();
        // After the delete, the rows are numbered again from 1, and the remarks show that order 3
        // is gone.
        assertEquals("1.,2.", rows(rv, R.id.tv_index));
        assertEquals("Remark 1,Remark 5", rows(rv, R.id.tv_remark));
        // The stored queue shrinks as well, not only the list.
        assertEquals(2, new OfflineData(app).getAllOffLineDataData().length());
    }

    @Test
    public void queueingAnOrderAgainReplacesItsEarlierEntry() throws Exception {
        queue("1", Api.ApiUrl.ORDER_CHECKED);
        queue("3", Api.ApiUrl.ORDER_CHECKED);
        // Queueing order 1 again drops its first entry and adds the new one at the end, so order 3
        // moves to index 0 and index 1 holds the incomplete call.
        queue("1", Api.ApiUrl.ORDER_INCOMPLETE);
        JSONArray queued = new OfflineData(app).getAllOffLineDataData();
        assertEquals(2, queued.length());
        assertEquals("3", queued.getJSONObject(0).getString(OfflineData.KEY_ORDER_ID));
        assertEquals(Api.ApiUrl.ORDER_INCOMPLETE, queued.getJSONObject(1).getString(OfflineData.KEY_API_TO_HIT));
    }

    @Test
    public void syncAllSendsEachEntryToItsEndpointAndEmptiesTheQueue() throws Exception {
        // Only the login's side effects are needed here; the intent it returns is dropped.
        logIn("ali", "ali123");
        queue("1", Api.ApiUrl.ORDER_CHECKED);
        queue("3", Api.ApiUrl.ORDER_INCOMPLETE);
        // refused: order 21 is delivered already
        queue("21", Api.ApiUrl.ORDER_CHECKED);
        OffLineDataActivity offline = start(OffLineDataActivity.class, new Intent());
        RecyclerView rv = offline.findViewById(R.id.rv);
        // rows is called for its layout pass, so the list is bound before the taps.
        rows(rv, R.id.tv_index);
        // a second tap while the run is out starts no second run
        offline.findViewById(R.id.btn_syncAll).performClick();
        offline.findViewById(R.id.btn_syncAll).performClick();
        // Two entries are accepted and removed; the refused one for order 21 stays, leaving 1.
        waitFor(() -> new OfflineData(app).getAllOffLineDataData().length() == 1);
        waitForLoading();
        // the entry left is numbered anew, and its number opens it
        assertEquals("1.", rows(rv, R.id.tv_index));
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The entry's position in the queue, 0, goes to its detail as a string extra.
        assertEquals("0", shadowOf(offline).getNextStartedActivity().getStringExtra("position"));
        // Order 1 went to the checked endpoint and must read driver-pickup; order 3 went to
        // incomplete.
        assertEquals("driver-pickup", statusOf("1"));
        assertEquals("incomplete", statusOf("3"));
    }

    @Test
    public void detailShowsTheEntryAndOpensItsPhoto() throws Exception {
        // A real 40x30 JPEG in the cache dir gives the detail and enlarge screens a file to
        // decode.
        File file = new File(app.getCacheDir(), "photo7.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri photo = Uri.fromFile(file);
        queue("7", Api.ApiUrl.ORDER_CHECKED, photo.toString());
        OffLineDataActivity offline = start(OffLineDataActivity.class, new Intent());
        RecyclerView rv = offline.findViewById(R.id.rv);
        rows(rv, R.id.tv_index);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        OfflineDataDetailActivity detail = start(OfflineDataDetailActivity.class, shadowOf(offline).getNextStartedActivity());
        assertEquals("DO: SO1007", ((TextView) detail.findViewById(R.id.tv_doNumber)).getText().toString());
        assertEquals("Remark 7", ((TextView) detail.findViewById(R.id.tv_remark)).getText().toString());
        assertEquals("Latitude: 3.139", ((TextView) detail.findViewById(R.id.tv_latitude)).getText().toString());
        ((LinearLayout) detail.findViewById(R.id.ll_photos)).getChildAt(0).performClick();
        Intent enlarge = shadowOf(detail).getNextStartedActivity();
        assertEquals(EnlargeImageActivity.class.getName(), enlarge.getComponent().getClassName());
        assertEquals(photo, enlarge.getParcelableExtra("imageUri"));
        EnlargeImageActivity enlarged = start(EnlargeImageActivity.class, enlarge);
        // A drawable on the enlarged view shows the photo file was decoded.
        assertNotNull(((ImageView) enlarged.findViewById(R.id.iv)).getDrawable());
    }

    @Test
    public void homeUploadThatFailsOrIsNotJsonEndsItsLoadingAndKeepsTheEntry() throws Exception {
        Intent intent = logIn("ali", "ali123");
        queue("1", Api.ApiUrl.ORDER_CHECKED);
        // Each start of Home tries to upload the queue, first against HTTP 500 and then against an
        // HTML body; each try must end its loading dialog.
        answerAll(500, "Server error");
        start(HomeActivity.class, intent);
        waitForLoading();
        answerAll(200, "<html>Gateway</html>");
        start(HomeActivity.class, intent);
        waitForLoading();
        // Queueing order 1 again replaces its entry, so after a third failed start exactly one
        // entry remains.
        queue("1", Api.ApiUrl.ORDER_INCOMPLETE);
        start(HomeActivity.class, intent);
        waitForLoading();
        assertEquals(1, new OfflineData(app).getAllOffLineDataData().length());
    }

    @Test
    public void homeCountsTheQueueOnItsBadgeAndUploadsItAtStart() throws Exception {
        Intent intent = logIn("ali", "ali123");
        queue("1", Api.ApiUrl.ORDER_CHECKED);
        HomeActivity home = start(HomeActivity.class, intent);
        // The badge is taken as the second child of the offline button's parent.
        TextView badge = (TextView) ((ViewGroup) home.findViewById(R.id.btn_offline).getParent()).getChildAt(1);
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Home's upload at start empties the queue, and order 1 must then read driver-pickup.
        waitFor(() -> new OfflineData(app).getAllOffLineDataData().length() == 0);
        assertEquals("driver-pickup", statusOf("1"));
    }
}
