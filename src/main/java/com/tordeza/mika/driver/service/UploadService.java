/*
 * Reports a delivery order as checked or incomplete, sending its location, remark and photos to
 * the server, and keeps it on the device when it cannot be sent. Each start queues its extras and
 * asks the GPS and network providers for location updates. The first location stops both providers
 * and submits every queued order in turn. When offline, a submit asks on the Home screen whether
 * to store the order, or stores it at once if no Home screen exists. When online, it first starts
 * a replay of stored entries, then shows an ongoing notification, encodes the photos and posts the
 * order; a failed post stores it.
 */
package com.tordeza.mika.driver.service;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.tordeza.mika.driver.MainActivity;
import com.tordeza.mika.driver.R;
import com.tordeza.mika.driver.entity.EmptyBean;
import com.tordeza.mika.driver.entity.OrderCheckedBean;
import com.tordeza.mika.driver.eventBus.MsgEvent;
import com.tordeza.mika.driver.http.Api;
import com.tordeza.mika.driver.http.HttpApi;
import com.tordeza.mika.driver.sp.UserProfile;
import com.tordeza.mika.driver.views.globalDataList.GlobalData;
import com.tordeza.mika.driver.views.home.HomeActivity;
import com.tordeza.mika.driver.views.offlineData.sharedPreference.OfflineData;
import com.tordeza.mika.driver.views.util.Obj_ActivityManager;
import com.tordeza.mika.driver.views.util.Obj_Base64;
import com.tordeza.mika.driver.views.util.Obj_BitmapUtil;
import com.tordeza.mika.driver.views.util.Obj_Dialog;
import com.tordeza.mika.driver.views.util.Obj_Exif;
import com.tordeza.mika.driver.views.util.Obj_InternetConnection;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Started only, since onBind returns null, with the extras remark, do, orderId, list and
 * KEY_INCOMPLETED_ORDER. The remark, deliveryOrder, orderId, list_imageUri and isInCompletedOrder
 * fields hold the order most recently read by readOrder, so each submit method snapshots them
 * before any dialog or callback.
 */
public class UploadService extends Service {
    /**
     * Boolean extra: true routes the order to the incomplete endpoint; when absent it reads as
     * false and the order is sent as checked.
     */
    public  static final String KEY_INCOMPLETED_ORDER = "KEY_INCOMPLETED_ORDER";

    /**
     * Supplies the userid and token added to every request; init replaces it on each start.
     */
    private UserProfile up;
    /**
     * Chosen per queued order in onLocationChanged to pick submitUncompleteOrder or
     * submitStatusOrder.
     */
    private boolean isInCompletedOrder = false;

    /**
     * Photo URIs of the current order; every submit path, stored or sent, uses this list.
     */
    private ArrayList<Uri> list_imageUri;
    private String remark, deliveryOrder, orderId;
    private EventBus eventBus;
    /**
     * Backs the replay in syncAll; init creates a new instance on each start.
     */
    private OfflineData offlineData;
    /** The extras of each start still waiting for a location fix. */
    private ArrayList<Bundle> pendingOrders = new ArrayList<>();
    /** True while a replay of the stored entries is under way. */
    private volatile boolean isSyncing = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v("aaee", "aaee==11111>>");
        super.onStartCommand(intent, flags, startId);
        // A restart after the system killed the service brings no intent, and no order.
        if (intent == null) {
            return START_STICKY;
        }
        Bundle bundle = intent.getExtras();
        // The order is only queued here; it is submitted once onLocationChanged receives a
        // location, together with any other orders queued since the previous location.
        pendingOrders.add(bundle);
        readOrder(bundle);

        Log.v("aaee", "aaee==deliveryOrder>>" + deliveryOrder);
        Log.v("aaee", "aaee==orderID>>" + orderId);

        // Runs on every start because the listeners were removed after the previous location, so
        // each new order needs updates requested again.
        init();

        return START_STICKY;
    }

    /**
     * The submit methods read the order from fields, not from the bundle, so this must run for a
     * bundle just before its submit call. Missing string keys read as null and a missing
     * KEY_INCOMPLETED_ORDER reads as false.
     */
    private void readOrder(Bundle bundle) {
        remark = bundle.getString("remark");
        deliveryOrder = bundle.getString("do");
        orderId = bundle.getString("orderId");
        list_imageUri = bundle.getParcelableArrayList("list");
        isInCompletedOrder = bundle.getBoolean(KEY_INCOMPLETED_ORDER,false);
    }

    /**
     * Registers both listeners with a 1000 ms interval and a 10 m distance. A SecurityException,
     * when location permission is missing, or an IllegalArgumentException, when a provider does
     * not exist, is logged and that provider is skipped; with both skipped no location arrives and
     * the queued orders stay in pendingOrders.
     */
    private void init() {
        up = new UserProfile(this);
        offlineData = new OfflineData(this);
        eventBus = EventBus.getDefault();
        // init runs on every start, and EventBus throws if the same subscriber registers twice, so
        // registration happens only the first time.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        initializeLocationManager();
        try {
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                    mLocationListeners[1]);
        } catch (java.lang.SecurityException ex) {
            Log.i(TAG, "fail to request location update, ignore", ex);
        } catch (IllegalArgumentException ex) {
            Log.d(TAG, "network provider does not exist, " + ex.getMessage());
        }
        try {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                    mLocationListeners[0]);
        } catch (java.lang.SecurityException ex) {
            Log.i(TAG, "fail to request location update, ignore", ex);
        } catch (IllegalArgumentException ex) {
            Log.d(TAG, "gps provider does not exist " + ex.getMessage());
        }
    }

    /**
     * Keeps an order on the device for syncAll to replay: the photo URIs, the coordinates as text,
     * the endpoint and a local-time timestamp in yyyy-MM-dd HH:mm:ss.
     */
    private DialogInterface.OnClickListener saveListener(final String apiToHit, final String orderId, final String remark,
                                                         final String deliveryOrder, final ArrayList<Uri> list_imageUri) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each Uri goes into the array as an object; syncAll later reads each entry back
                // with getString and parses it into a Uri.
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < list_imageUri.size(); i++) {
                    jsonArray.put(list_imageUri.get(i));
                }
                String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

                OfflineData offlineData = new OfflineData(UploadService.this);
                // mLastLocation is read when the listener runs, not when it was built, and each
                // coordinate is turned into text by appending it to an empty string.
                offlineData.addOffLineData(up.getUserid(), orderId, mLastLocation.getLatitude() + "", mLastLocation.getLongitude() + "",
                        jsonArray, apiToHit, remark, deliveryOrder, dateTime);
            }
        };
    }

    /**
     * onLocationChanged sets mLastLocation before calling this, so the null check passes there.
     * Offline, the order is stored or offered for storage; online, the replay is started, the
     * order is posted to orderChecked_service and the reply decides whether the notification is
     * cancelled, a refresh event is posted or the order is stored.
     */
    private void submitStatusOrder() {
        if (mLastLocation != null) {
            // The dialog and the reply come after later orders have set the fields, so they keep
            // this order's own.
            final String orderId = this.orderId, remark = this.remark, deliveryOrder = this.deliveryOrder;
            final ArrayList<Uri> list_imageUri = this.list_imageUri;
            final DialogInterface.OnClickListener save = saveListener(Api.ApiUrl.ORDER_CHECKED, orderId, remark, deliveryOrder, list_imageUri);
            if (!Obj_InternetConnection.isConneting(this)) {
                // A dialog needs a screen's window, not the service's. With no Home screen left to
                // ask on, the order is kept.
                if (HomeActivity.activity == null) {
                    // onClick ignores its dialog and which arguments, so calling it with null
                    // stores the order exactly as pressing yes would.
                    save.onClick(null, DialogInterface.BUTTON_POSITIVE);
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.activity);
                builder.setTitle(R.string.app_name);
                builder.setMessage("No Internet. Save the data to device?");
                // Choosing no closes the dialog without storing or sending, so the order is
                // dropped.
                builder.setNegativeButton("no", null);
                builder.setPositiveButton("yes", save);
                builder.show();
            } else {
                Log.v("ssii", "ssii==start>>");
                // The replay starts first but runs through callbacks, so its requests and this
                // order's request are in flight at the same time. One replay runs at a time: a
                // second would send the same entries again and remove them by stale index.
                if (!isSyncing) {
                    isSyncing = true;
                    syncAll(0, false);
                }
                Log.v("ssii", "ssii==end>>");

                // The notification id comes from orderId, and every callback cancels by parsing
                // orderId the same way, so the ongoing notification is removed when the reply
                // arrives.
                generateNotification(orderId);
                // Marks the order as in progress in GlobalData; both onSuccess and onFail remove
                // the mark.
                GlobalData.getInstance().addItemInArraylist(orderId);
                RequestParams params = new RequestParams();
                params.put("platform", "android");
                params.put("userid", up.getUserid());
                params.put("token", up.getToken());
                params.put("orderid", orderId);
                params.put("latitude", mLastLocation.getLatitude());
                params.put("longitude", mLastLocation.getLongitude());
                params.put("remark", remark);
                // Each photo goes through Obj_Exif and an 800 by 800 resize and is sent as Base64
                // under photos[i][file]. A photo that throws is logged and skipped, so with three
                // photos where the second fails, only photos[0][file] and photos[2][file] are
                // sent.
                for (int i = 0; i < list_imageUri.size(); i++) {
                    try {
                        Bitmap bitmap = Obj_Exif.doExifImage(list_imageUri.get(i));
                        bitmap = Obj_BitmapUtil.resize(bitmap, 800, 800);
                        String img = imageToBase64(bitmap);
                        params.put("photos[" + i + "][file]", "data:image/png;base64," + img);
                    } catch (Exception e) {
                        Log.v("kkii", "kkii==ee>>" + e);
                    }
                }

                HttpApi.getInstance(UploadService.this).orderChecked_service(params, new HttpApi.ApiCallBack() {
                    @Override
                    public void onSuccess(Object response) {
                        try {
                            // The reply type decides the branch: if it is not an OrderCheckedBean,
                            // the cast throws and the catch handles it as an EmptyBean.
                            OrderCheckedBean orderCheckedBean = (OrderCheckedBean) response;
                            GlobalData.getInstance().removeItemInArrayList(orderId);
                            // Only a message equal to Success, in any letter case, cancels the
                            // notification and posts ACTION_REFRESH carrying the orderId.
                            if (orderCheckedBean.getMessage().equalsIgnoreCase("Success")) {
                                try {
                                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    notificationManager.cancel(Integer.parseInt(orderId));
                                } catch (Exception e) {
                                }
                                MsgEvent msgEvent = new MsgEvent(MsgEvent.ACTION_REFRESH);
                                msgEvent.setMsg(orderId);
                                eventBus.post(msgEvent);
                            }
                        } catch (Exception e) {
                            final EmptyBean emptyBean = (EmptyBean) response;
                            try {
                                GlobalData.getInstance().removeItemInArrayList(orderId);
                                if (emptyBean.getMessage().equalsIgnoreCase("Success")) {
                                    try {
                                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                        notificationManager.cancel(Integer.parseInt(orderId));
                                    } catch (Exception e1) {
                                    }
                                    MsgEvent msgEvent = new MsgEvent(MsgEvent.ACTION_REFRESH);
                                    msgEvent.setMsg(orderId);
                                    eventBus.post(msgEvent);
                                }

                                // This dialog is shown for every EmptyBean reply, including a
                                // successful one, using the service as its context.
                                Obj_Dialog.showCustomMessageDialog(UploadService.this, UploadService.this.getString(R.string.app_name), "" + emptyBean.getMessage(), new Obj_Dialog.BtnOnclickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A status equal to HttpApi.STATUS_500 clears the stored
                                        // profile, closes all tracked activities and opens
                                        // MainActivity; FLAG_ACTIVITY_NEW_TASK is needed because a
                                        // service has no task of its own to start an activity in.
                                        if (emptyBean.getStatus().equalsIgnoreCase(HttpApi.STATUS_500)) {
                                            up.clearAllMemory();
                                            Obj_ActivityManager.closeAllActivity();
                                            startActivity(new Intent(UploadService.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                        }
                                    }
                                });
                            } catch (Exception e1) {
                            }
                        }
                    }

                    // A failed request keeps the order on the device for a later replay, and ends
                    // its processing and its ongoing notification.
                    @Override
                    public void onFail(Throwable e) {
                        GlobalData.getInstance().removeItemInArrayList(orderId);
                        try {
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancel(Integer.parseInt(orderId));
                        } catch (Exception e1) {
                        }
                        // The stored entry is tagged with ORDER_CHECKED, the key syncAll matches
                        // to resend it through orderChecked_service.
                        save.onClick(null, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
        } else {
            Toast.makeText(UploadService.this, "Failed to get your location", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Follows the same path as submitStatusOrder, but stores with ORDER_INCOMPLETE and posts to
     * orderIncomplete_service. Unlike it, an EmptyBean reply shows no dialog, and a missing
     * location does nothing instead of showing a toast.
     */
    private void submitUncompleteOrder() {
        if (mLastLocation != null) {
            // The dialog and the reply come after later orders have set the fields, so they keep
            // this order's own.
            final String orderId = this.orderId, remark = this.remark, deliveryOrder = this.deliveryOrder;
            final ArrayList<Uri> list_imageUri = this.list_imageUri;
            final DialogInterface.OnClickListener save = saveListener(Api.ApiUrl.ORDER_INCOMPLETE, orderId, remark, deliveryOrder, list_imageUri);
            if (!Obj_InternetConnection.isConneting(this)) {
                // A dialog needs a screen's window, not the service's. With no Home screen left to
                // ask on, the order is kept.
                if (HomeActivity.activity == null) {
                    save.onClick(null, DialogInterface.BUTTON_POSITIVE);
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.activity);
                builder.setTitle(R.string.app_name);
                builder.setMessage("No Internet. Save the data to device?");
                builder.setNegativeButton("no", null);
                builder.setPositiveButton("yes", save);
                builder.show();
            } else {
                Log.v("ssii", "ssii==start>>");
                // Same guard as in submitStatusOrder: a replay already walking the stored entries
                // is not started a second time.
                if (!isSyncing) {
                    isSyncing = true;
                    syncAll(0, false);
                }
                Log.v("ssii", "ssii==end>>");

                generateNotification(orderId);
                GlobalData.getInstance().addItemInArraylist(orderId);
                RequestParams params = new RequestParams();
                params.put("platform", "android");
                params.put("userid", up.getUserid());
                params.put("token", up.getToken());
                params.put("orderid", orderId);
                params.put("latitude", mLastLocation.getLatitude());
                params.put("longitude", mLastLocation.getLongitude());
                params.put("remark", remark);
                for (int i = 0; i < list_imageUri.size(); i++) {
                    try {
                        Bitmap bitmap = Obj_Exif.doExifImage(list_imageUri.get(i));
                        bitmap = Obj_BitmapUtil.resize(bitmap, 800, 800);
                        String img = imageToBase64(bitmap);
                        params.put("photos[" + i + "][file]", "data:image/png;base64," + img);
                    } catch (Exception e) {
                        Log.v("kkii", "kkii==ee>>" + e);
                    }
                }

                HttpApi.getInstance(UploadService.this).orderIncomplete_service(params, new HttpApi.ApiCallBack() {
                    @Override
                    public void onSuccess(Object response) {
                        try {
                            OrderCheckedBean orderCheckedBean = (OrderCheckedBean) response;
                            GlobalData.getInstance().removeItemInArrayList(orderId);
                            if (orderCheckedBean.getMessage().equalsIgnoreCase("Success")) {
                                try {
                                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    notificationManager.cancel(Integer.parseInt(orderId));
                                } catch (Exception e) {
                                }
                                MsgEvent msgEvent = new MsgEvent(MsgEvent.ACTION_REFRESH);
                                msgEvent.setMsg(orderId);
                                eventBus.post(msgEvent);
                            }
                        } catch (Exception e) {
                            EmptyBean emptyBean = (EmptyBean) response;
                            try {
                                GlobalData.getInstance().removeItemInArrayList(orderId);
                                if (emptyBean.getMessage().equalsIgnoreCase("Success")) {
                                    try {
                                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                        notificationManager.cancel(Integer.parseInt(orderId));
                                    } catch (Exception e1) {
                                    }
                                    MsgEvent msgEvent = new MsgEvent(MsgEvent.ACTION_REFRESH);
                                    msgEvent.setMsg(orderId);
                                    eventBus.post(msgEvent);
                                }
                            } catch (Exception e1) {
                            }
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        GlobalData.getInstance().removeItemInArrayList(orderId);
                        try {
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancel(Integer.parseInt(orderId));
                        } catch (Exception e1) {
                        }
                        save.onClick(null, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
        }
    }

    /**
     * orderId becomes the notification id when it parses as an int, so repeated posts for one
     * numeric order replace a single notification. Otherwise the id is a random non-negative int.
     * The title always comes from the deliveryOrder field, whichever order orderId names.
     */
    private void generateNotification(String orderId) {
        Log.v("aaee", "aaee==clickkk>>");
        String id = "channel-01";
        // nextInt(Integer.MAX_VALUE) yields 0 to Integer.MAX_VALUE minus 1; this value is replaced
        // when orderId parses, for example orderId 1234 gives id 1234.
        int myNotificationId = (new Random().nextInt(Integer.MAX_VALUE));
        try {
            myNotificationId = Integer.parseInt(orderId);
        } catch (Exception e) {
        }
        NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Ongoing, so the user cannot swipe it away; it stays until a callback cancels it by the
        // same id.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, id)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("" + deliveryOrder)
                .setOngoing(true)
                .setContentText("processing~~~");
        // From Android 8.0 a notification must name an existing channel, so the channel is created
        // before notify; repeating the call with the same id reuses that channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(id, "Channel Name", importance);
            manager.createNotificationChannel(notificationChannel);
        }
        manager.notify(myNotificationId, builder.build());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgEvent event) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // eventBus stays null when no start with an intent ever ran init, so it is checked before
        // unregistering.
        if (eventBus != null) {
            if (eventBus.isRegistered(this)) {
                eventBus.unregister(this);
            }
        }
        // Removes both listeners so no update reaches a destroyed service.
        stopLocationListener();
    }

    //Location
    private static final String TAG = "BOOMBOOMTESTGPS";
    /**
     * Fetched once by initializeLocationManager and reused by every later init and stop.
     */
    private LocationManager mLocationManager = null;
    /**
     * Minimum time between updates in milliseconds; LOCATION_DISTANCE is the minimum movement in
     * metres.
     */
    private static final int LOCATION_INTERVAL = 1000;
    private static final float LOCATION_DISTANCE = 10;
    /**
     * Shared by both listeners and by every submit path; it points at the Location object owned by
     * whichever listener reported last.
     */
    private Location mLastLocation;

    /**
     * Removes each listener in its own try, so a failure on the first is logged and the second is
     * still removed.
     */
    private void stopLocationListener() {
        if (mLocationManager != null) {
            for (int i = 0; i < mLocationListeners.length; i++) {
                try {
                    mLocationManager.removeUpdates(mLocationListeners[i]);

                } catch (Exception ex) {
                    Log.i(TAG, "fail to remove location listners, ignore", ex);
                }
            }
        }
    }

    /**
     * Each instance owns one Location, created with its provider name, and copies every update
     * into that same object.
     */
    private class LocationListener implements android.location.LocationListener {
        private Location lastLocation = null;
        public LocationListener(String provider) {
            Log.e(TAG, "LocationListener " + provider);
            lastLocation = new Location(provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            Log.e(TAG, "onLocationChanged: " + location);
            // set copies the values in place, so mLastLocation and the listener share one object
            // that a later update would overwrite.
            lastLocation.set(location);
            mLastLocation = lastLocation;
            // Only one location is taken per start; the next start's init requests updates again.
            stopLocationListener();
            // Every order started since the last fix is sent with this one, each with its own
            // extras. The KEY_INCOMPLETED_ORDER extra from the start intent picks the endpoint.
            for (Bundle bundle : pendingOrders) {
                readOrder(bundle);
                if (isInCompletedOrder){
                    submitUncompleteOrder();
                }else {
                    submitStatusOrder();
                }
            }
            // The loop and onStartCommand both run on the main thread, so no start can add to the
            // list while it is walked; clearing afterwards drops orders that were just sent or
            // stored.
            pendingOrders.clear();
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.e(TAG, "onProviderDisabled: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.e(TAG, "onProviderEnabled: " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.e(TAG, "onStatusChanged: " + provider);
        }
    }

    /**
     * Index 0 is the GPS listener and index 1 the network listener, matching the listeners passed
     * in init.
     */
    LocationListener[] mLocationListeners = new LocationListener[]{
            new LocationListener(LocationManager.GPS_PROVIDER),
            new LocationListener(LocationManager.NETWORK_PROVIDER)
    };

    private void initializeLocationManager() {
        Log.e(TAG, "initializeLocationManager");
        if (mLocationManager == null) {
            // The application context's LocationManager is kept, rather than one tied to this
            // service.
            mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }
    /**
     * Compresses to JPEG at quality 100 and encodes with Base64.DEFAULT. Any failure, including a
     * null bitmap, returns an empty string, so the photo is still sent with an empty payload.
     */
    private String imageToBase64(Bitmap bitmap) {
        String encodedImage = "";
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] imgbyte = byteArrayOutputStream.toByteArray();
            encodedImage = Base64.encodeToString(imgbyte, Base64.DEFAULT);
        } catch (Exception e) {
        }
        return encodedImage;
    }

    /**
     * Walks the stored entries one request at a time, each callback calling the next step. index
     * is the entry just handled; isRunFinish true means it stays stored and the walk moves past
     * it. With three entries: a Success at index 0 removes it and calls syncAll(0, false) again,
     * while a rejected entry calls syncAll(0, true), which reads index 1.
     */
    private void syncAll(final int index, boolean isRunFinish) {
        // The walk is under way while one of its requests is out; any other way out ends it.
        boolean isSent = false;
        try {
            if (!Obj_InternetConnection.isConneting(this)) {
                // Returning here passes through finally, which clears isSyncing, so a later submit
                // can start the walk again.
                return;
            }
            int tempCurrentIndex = index;
            // The store is read again on every step, so each step sees removals made by the
            // previous one.
            JSONArray jsonArray = offlineData.getAllOffLineDataData();
            if (isRunFinish) {
                tempCurrentIndex = tempCurrentIndex + 1;
                // Stepping past the last entry ends the walk; for example, with two entries,
                // syncAll(1, true) computes index 2 and stops.
                if (tempCurrentIndex >= jsonArray.length()) {

                    return;
                }
            }
            // An index out of range throws a JSONException, for example on an empty store or after
            // the last entry was removed; the catch and finally then end the walk.
            JSONObject offlineObj = jsonArray.getJSONObject(tempCurrentIndex);
            String key_api_to_hit = offlineObj.getString("offline_KEY_API_TO_HIT");
            final String orderid = offlineObj.getString("offline_orderid");
            String latitude = offlineObj.getString("offline_latitude");
            String longitude = offlineObj.getString("offline_longitude");
            String remark = offlineObj.getString("offline_remark");
            JSONArray photoArray = offlineObj.getJSONArray("offline_photos[X][file]");

            RequestParams params = new RequestParams();
            params.put("platform", "android");
            params.put("userid", up.getUserid());
            params.put("token", up.getToken());
            params.put("orderid", orderid);
            // Latitude and longitude are sent as the stored text, not as the numbers the live
            // submit paths send.
            params.put("latitude", latitude);
            params.put("longitude", longitude);
            params.put("remark", remark);

            // Each replayed entry gets its own ongoing notification with the same id rule,
            // cancelled only when its reply reads Success.
            generateNotification(orderid);
            for (int i = 0; i < photoArray.length(); i++) {
                try {
                    Bitmap bitmap = Obj_Exif.doExifImage(Uri.parse(photoArray.getString(i)));
                    bitmap = Obj_BitmapUtil.resize(bitmap, 800, 800);
                    // Photos here are encoded by Obj_Base64 rather than this class's
                    // imageToBase64; a photo that throws is skipped without logging.
                    String img = Obj_Base64.imageToBase64(bitmap);
                    params.put("photos[" + i + "][file]", "data:image/png;base64," + img);
                } catch (Exception e) {
                }
            }

            // Only these two endpoints are replayed. An entry with any other key sends nothing and
            // ends the chain here. onFail also ends it.
            if (key_api_to_hit.equalsIgnoreCase(Api.ApiUrl.ORDER_CHECKED)) {
                // The callback needs a final copy of the index to remove the entry and choose the
                // next step.
                final int i = tempCurrentIndex;
                HttpApi.getInstance(UploadService.this).orderChecked_service(params, new HttpApi.ApiCallBack() {
                    @Override
                    public void onSuccess(Object response) {
                        try {
                            OrderCheckedBean orderCheckedBean = (OrderCheckedBean) response;
                            if (orderCheckedBean.getMessage().equalsIgnoreCase("Success")) {
                                try {
                                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    notificationManager.cancel(Integer.parseInt(orderid));
                                } catch (Exception e) {
                                }
                                // Removal happens before the next step, which stays at index i.
                                offlineData.removeObject(i);
                                syncAll(i, false);
                            } else {
                                // A reply other than Success keeps the entry stored and moves past
                                // it.
                                syncAll(i, true);
                            }
                        } catch (Exception e) {
                            EmptyBean emptyBean = (EmptyBean) response;
                            try {
                                if (emptyBean.getMessage().equalsIgnoreCase("Success")) {
                                    try {
                                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                        notificationManager.cancel(Integer.parseInt(orderid));
                                    } catch (Exception e1) {
                                    }
                                    offlineData.removeObject(i);
                                    syncAll(i, false);
                                } else {
                                    syncAll(i, true);
                                }
                            } catch (Exception e2) {
                                // If the reply cannot be read as either bean, the walk ends and
                                // the remaining entries wait for a later submit.
                                isSyncing = false;
                            }
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        isSyncing = false;
                    }
                });
                // Once a request is out, the walk's end belongs to its callbacks, so finally must
                // leave isSyncing set.
                isSent = true;
            } else if (key_api_to_hit.equalsIgnoreCase(Api.ApiUrl.ORDER_INCOMPLETE)) {
                final int i = tempCurrentIndex;
                HttpApi.getInstance(UploadService.this).orderIncomplete_service(params, new HttpApi.ApiCallBack() {
                    @Override
                    public void onSuccess(Object response) {
                        try {
                            OrderCheckedBean orderCheckedBean = (OrderCheckedBean) response;
                            if (orderCheckedBean.getMessage().equalsIgnoreCase("Success")) {
                                try {
                                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    notificationManager.cancel(Integer.parseInt(orderid));
                                } catch (Exception e) {
                                }
                                offlineData.removeObject(i);
                                syncAll(i, false);
                            } else {
                                syncAll(i, true);
                            }
                        } catch (Exception e) {
                            EmptyBean emptyBean = (EmptyBean) response;
                            try {
                                if (emptyBean.getMessage().equalsIgnoreCase("Success")) {
                                    try {
                                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                        notificationManager.cancel(Integer.parseInt(orderid));
                                    } catch (Exception e1) {
                                    }
                                    offlineData.removeObject(i);
                                    syncAll(i, false);
                                } else {
                                    syncAll(i, true);
                                }
                            } catch (Exception e2) {
                                isSyncing = false;
                            }
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        isSyncing = false;
                    }
                });
                isSent = true;
            }
        } catch (Exception e) {
        } finally {
            // Every way out without a request in flight, whether returned early, thrown or
            // unmatched, ends the walk here.
            if (!isSent) {
                isSyncing = false;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
