/*
 * Shows a camera barcode scanner once camera permission is held, treats the decoded text as an SO
 * number and searches the order list API with it. On a result it opens the first matching order's
 * details and closes itself; otherwise it shows the server message and lets the driver scan again
 * or leave. init runs twice on first use: the first call only asks for permission, and the grant
 * callback calls it again to build the scanner. A static reference to the running instance is set
 * in onCreate and cleared in onDestroy.
 */
package com.tordeza.mika.driver.views.qrScanner;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.Result;
import com.tordeza.mika.driver.MainActivity;
import com.tordeza.mika.driver.R;
import com.tordeza.mika.driver.entity.EmptyBean;
import com.tordeza.mika.driver.entity.OrderListBean;
import com.tordeza.mika.driver.http.HttpApi;
import com.tordeza.mika.driver.sp.UserProfile;
import com.tordeza.mika.driver.views.home.OrderDetailActivity;
import com.tordeza.mika.driver.views.util.Obj_ActivityManager;
import com.tordeza.mika.driver.views.util.Obj_Dialog;
import com.loopj.android.http.RequestParams;

import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import pub.devrel.easypermissions.EasyPermissions;

public class QrScannerActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Points at the live instance for code outside this class; it is null before onCreate and
     * after onDestroy.
     */
    public static QrScannerActivity activity;
    private Context context;
    private FrameLayout camera_preview;
    private ZXingScannerView zXingScannerView;
    private UserProfile userProfile;

    /**
     * Each decode is delivered here; later scans depend on resumeCameraPreview, which only the
     * failure paths below call.
     */
    private ZXingScannerView.ResultHandler resultHandler = new ZXingScannerView.ResultHandler() {
        @Override
        public void handleResult(Result rawResult) {
            // The scanned text is the SO number to look up
            String so_number = rawResult.getText();

            requestApi(so_number);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scanner);
        activity = this;
        context = this;
        userProfile = new UserProfile(context);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("");

        init();
    }

    private void init() {
        // Request code 123 used here is the one onPermissionsDenied checks.
        String[] perms = {Manifest.permission.CAMERA};

        if (!EasyPermissions.hasPermissions(context, perms)) {
            EasyPermissions.requestPermissions(this,
                    "Camera Permission Required.",
                    123,
                    perms);
            // Stops before building the preview; onPermissionsGranted calls init again once the
            // user allows the camera.
            return;
        } else {
            camera_preview = findViewById(R.id.camera_preview);
            zXingScannerView = new ZXingScannerView(context);
            zXingScannerView.setResultHandler(resultHandler);
            // A startCamera failure is swallowed, and the view is still added to the container.
            try {
                zXingScannerView.startCamera();
                zXingScannerView.setAutoFocus(true);
            } catch (Exception e) {
            }

            // Programmatically add the scanner view to the preview container
            camera_preview.removeAllViews();
            camera_preview.addView(zXingScannerView);
        }
    }

    private void requestApi(String so_number) {
        // Asks for page 1 with an empty status filter and the scan flag set, searching by the
        // scanned SO number.
        RequestParams p = new RequestParams();
        p.put("platform", "android");
        p.put("userid", userProfile.getUserid());
        p.put("token", userProfile.getToken());
        p.put("current", "1");
        p.put("sonumber", so_number);
        p.put("status", "");
        p.put("scan", "yes");
        HttpApi.getInstance(context).orderLists(p, new HttpApi.ApiCallBack() {
            @Override
            public void onSuccess(Object object) {
                try {
                    // If the response is not an OrderListBean, or its list is empty so get(0)
                    // throws, control moves to the catch, which reads it as an EmptyBean.
                    OrderListBean bean = (OrderListBean) object;

                    Intent intent = new Intent(context, OrderDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // Only the first match is opened even if the search returns several orders.
                    bundle.putString("orderId", bean.getData().getList().get(0).getOrderid());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Closing the scanner means back from the detail screen does not return here.
                    finish();

                } catch (Exception e) {
                    EmptyBean bean = (EmptyBean) object;
                    Log.v("wwqq", "wwqqwwqq==>>" + bean.getMessage());
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.app_name);
                    builder.setMessage("" + bean.getMessage());
                    // The dialog cannot be dismissed by tapping outside, so the driver must pick
                    // Back or Scan Again.
                    builder.setCancelable(false);
                    builder.setNegativeButton("Back", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.setPositiveButton("Scan Again", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Restarts decoding, since the preview stays paused after the last
                            // result.
                            zXingScannerView.resumeCameraPreview(resultHandler);

                            // When the status matches HttpApi.STATUS_500, the saved user profile
                            // is wiped, all tracked activities close and MainActivity starts
                            // fresh, even though the button reads Scan Again.
                            if (bean.getStatus().equalsIgnoreCase(HttpApi.STATUS_500)) {
                                userProfile.clearAllMemory();
                                Obj_ActivityManager.closeAllActivity();
                                startActivity(new Intent(context, MainActivity.class));
                            }
                        }
                    });
                    builder.show();
                }
                Log.v("wwqq", "wwqqwwqq==>>");
            }

            // HttpApi shows the error; the preview goes on for another scan.
            @Override
            public void onFail(Throwable throwable) {
                zXingScannerView.resumeCameraPreview(resultHandler);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        init();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only shows a message; the preview container stays empty until permission is granted and
        // init runs again.
        if (requestCode == 123) {
            Obj_Dialog.showCustomMessageDialog(context, getString(R.string.app_name), "Please Enable Camera Permission!", null);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow acts the same as the back button.
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activity = null;
        // Releases the camera for other apps and screens.
        if (zXingScannerView != null) {
            zXingScannerView.stopCamera();
        }
    }
}
