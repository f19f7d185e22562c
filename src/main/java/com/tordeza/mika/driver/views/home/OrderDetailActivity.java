/*
 * Shows one order and collects what the driver submits for it. onCreate reads the order id.
 * requestApi then fetches the order through HttpApi.orderSelect or, offline, from the cache in
 * OfflineData, and showOrder fills in the DO number, remark and status. The camera button adds
 * photo Uris to list_imageUri, and the photo count opens a list screen that can change them. The
 * done and incomplete buttons pass the remark, DO number, order id and photos to UploadService and
 * close the screen. A refresh event on EventBus that carries this order's id loads the order
 * again.
 */
package com.tordeza.mika.driver.views.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.tordeza.mika.driver.R;
import com.tordeza.mika.driver.entity.OrderSelectBean;
import com.tordeza.mika.driver.eventBus.MsgEvent;
import com.tordeza.mika.driver.http.HttpApi;
import com.tordeza.mika.driver.service.UploadService;
import com.tordeza.mika.driver.sp.UserProfile;
import com.tordeza.mika.driver.views.EnlargeListImageActivity;
import com.tordeza.mika.driver.views.globalDataList.GlobalData;
import com.tordeza.mika.driver.views.offlineData.sharedPreference.OfflineData;
import com.tordeza.mika.driver.views.util.Obj_InternetConnection;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Shows one order (from the "orderId" extra), takes its photos and remark, and hands them to
 * UploadService as done or incomplete.
 */
public class OrderDetailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes that let onActivityResult tell a camera result from the photo list screen's
     * result.
     */
    private static final int REQUEST_CODE_CAMERA = 2121;
    private static final int REQUEST_CODE_PHOTOS = 2122;
    public static OrderDetailActivity activity;
    private Context context;
    private UserProfile up;
    private String orderId, soNumber;
    /**
     * Uris of the photos for this submission, in the order they were added; its size is the count
     * shown on tv_photos.
     */
    private ArrayList<Uri> list_imageUri = new ArrayList<>();
    /**
     * File Uri handed to the camera for the photo being taken; it joins the list only once the
     * camera returns RESULT_OK.
     */
    private Uri photoUri;
    private TextView tv_do, tv_status, tv_remark, tv_photos;
    private EditText et_remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        activity = this;
        context = this;
        up = new UserProfile(context);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("");
        // Lets the camera app write the photo to a file:// Uri.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        orderId = getIntent().getStringExtra("orderId");
        tv_do = findViewById(R.id.tv_do);
        tv_status = findViewById(R.id.tv_status);
        tv_remark = findViewById(R.id.tv_remark);
        tv_photos = findViewById(R.id.tv_photos);
        et_remark = findViewById(R.id.et_remark);
        findViewById(R.id.btn_camera).setOnClickListener(this);
        tv_photos.setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
        findViewById(R.id.btn_incomplete).setOnClickListener(this);
        // Shows "0 photo(s)" before any photo is taken.
        showPhotos();

        // Registered here and unregistered in onDestroy, so refresh events reach this screen for
        // as long as it lives.
        EventBus.getDefault().register(this);
        requestApi();
    }

    private void requestApi() {
        // Offline, the answer cached by the last orderSelect of this order is shown.
        if (!Obj_InternetConnection.isConneting(context)) {
            String cached = new OfflineData(context).getOffLineData_SelectApi(orderId);
            if (cached.isEmpty()) {
                tv_status.setText("No offline data for this order");
            } else {
                showOrder(new Gson().fromJson(cached, OrderSelectBean.class));
            }
            return;
        }
        RequestParams params = new RequestParams();
        params.put("platform", "android");
        params.put("userid", up.getUserid());
        params.put("token", up.getToken());
        params.put("orderid", orderId);
        HttpApi.getInstance(context).orderSelect(params, new HttpApi.ApiCallBack() {
            @Override
            public void onSuccess(Object o) {
                showOrder((OrderSelectBean) o);
            }

            @Override
            public void onFail(Throwable e) {
            }
        });
    }

    private void showOrder(OrderSelectBean bean) {
        // Kept for upload, which sends it as the "do" extra.
        soNumber = bean.getData().getSonumber();
        tv_do.setText(soNumber);
        tv_remark.setText(bean.getData().getRemark());
        // While UploadService sends this order, it can't be submitted again.
        if (GlobalData.getInstance().getArrayList_processing().contains(orderId)) {
            tv_status.setText("Processing...");
            findViewById(R.id.ll_action).setVisibility(View.GONE);
        } else {
            tv_status.setText(bean.getData().getDetails().get(0).getStatus());
            // Set visible again here, so a reload after the order has left the processing list
            // brings the buttons back.
            findViewById(R.id.ll_action).setVisibility(View.VISIBLE);
        }
    }

    private void showPhotos() {
        tv_photos.setText(list_imageUri.size() + " photo(s)");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_camera:
                if (!EasyPermissions.hasPermissions(context, Manifest.permission.CAMERA)) {
                    // Without the camera permission, this tap only asks for it under request code
                    // 123 and opens no camera.
                    EasyPermissions.requestPermissions(this, "Camera Permission Required.", 123, Manifest.permission.CAMERA);
                    break;
                }
                // Each photo gets a new file under the app's pictures folder, named by the current
                // time in milliseconds, so photos taken one after another do not overwrite each
                // other.
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
                photoUri = Uri.fromFile(file);
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                camera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(camera, REQUEST_CODE_CAMERA);
                break;

            case R.id.tv_photos:
                Intent photos = new Intent(context, EnlargeListImageActivity.class);
                // The list goes out here and comes back under REQUEST_CODE_PHOTOS.
                photos.putParcelableArrayListExtra("list", list_imageUri);
                startActivityForResult(photos, REQUEST_CODE_PHOTOS);
                break;

            case R.id.btn_done:
                // Done and incomplete differ only in the flag passed to upload: false here, true
                // for incomplete.
                upload(false);
                break;

            case R.id.btn_incomplete:
                upload(true);
                break;
        }
    }

    private void upload(boolean incomplete) {
        Intent intent = new Intent(context, UploadService.class);
        intent.putExtra("remark", et_remark.getText().toString());
        intent.putExtra("do", soNumber);
        intent.putExtra("orderId", orderId);
        intent.putParcelableArrayListExtra("list", list_imageUri);
        // Tells UploadService whether to send the order as incomplete rather than done.
        intent.putExtra(UploadService.KEY_INCOMPLETED_ORDER, incomplete);
        startService(intent);
        // The screen closes right away and leaves the sending to the service.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or list screen leaves the photos as they were.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_CAMERA) {
            list_imageUri.add(photoUri);
        } else if (requestCode == REQUEST_CODE_PHOTOS) {
            // The enlarge screen returns the list with its deletions.
            list_imageUri = data.getParcelableArrayListExtra("list");
        }
        // Updates the count; for example, two photos plus one new shot shows "3 photo(s)".
        showPhotos();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgEvent event) {
        // Only refresh events whose message is this order's id trigger a reload; events for other
        // orders are ignored.
        if (event.getAction().equals(MsgEvent.ACTION_REFRESH) && event.getMsg().equals(orderId)) {
            requestApi();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        activity = null;
    }
}
