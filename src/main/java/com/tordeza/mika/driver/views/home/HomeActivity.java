/*
 * Drives the driver's home screen: a drawer menu, toolbar buttons and a tabbed pager of seven
 * order-status fragments. It also drains a locally stored queue of order updates to the server.
 * The queue is sent once when the screen is created and then on a handler that re-arms itself
 * every ten minutes. Each pass sends only the oldest record, and on a "Success" reply it removes
 * that record and recurses, so records go out one request at a time. A filter chosen in
 * FilterActivity comes back through onActivityResult and is exposed by getters. The static
 * activity field points at the live instance between onCreate and onDestroy.
 */
package com.tordeza.mika.driver.views.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.tordeza.mika.driver.MainActivity;
import com.tordeza.mika.driver.R;
import com.tordeza.mika.driver.entity.EmptyBean;
import com.tordeza.mika.driver.entity.OrderCheckedBean;
import com.tordeza.mika.driver.http.Api;
import com.tordeza.mika.driver.http.HttpApi;
import com.tordeza.mika.driver.sp.UserProfile;
import com.tordeza.mika.driver.views.filter.FilterActivity;
import com.tordeza.mika.driver.views.history.HistoryActivity;
import com.tordeza.mika.driver.views.home.fragments.FragmentHome_Status;
import com.tordeza.mika.driver.views.home.fragments.FragmentHome_StatusDelivering;
import com.tordeza.mika.driver.views.home.fragments.FragmentHome_StatusDriverDropOff;
import com.tordeza.mika.driver.views.home.fragments.FragmentHome_StatusDriverPickup;
import com.tordeza.mika.driver.views.home.fragments.FragmentHome_StatusHubPickup;
import com.tordeza.mika.driver.views.home.fragments.FragmentHome_StatusIncomplete;
import com.tordeza.mika.driver.views.home.fragments.FragmentHome_StatusPublicPickup;
import com.tordeza.mika.driver.views.offlineData.OffLineDataActivity;
import com.tordeza.mika.driver.views.offlineData.sharedPreference.OfflineData;
import com.tordeza.mika.driver.views.qrScanner.QrScannerActivity;
import com.tordeza.mika.driver.views.search.SearchActivity;
import com.tordeza.mika.driver.views.util.Obj_Dialog;
import com.tordeza.mika.driver.views.util.Obj_InternetConnection;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import q.rorbin.badgeview.QBadgeView;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    private Context              context;
    private Toolbar              toolbar;
    private DrawerLayout         drawer_layout;
    private NavigationView       nav_view;
    private ViewPager            vp;
    private UserProfile          up;
    private TabLayout            tabLayout;
    /**
     * Starts as "all" until a filter result replaces it, and then may become null if that result
     * lacks the extra.
     */
    private String filterlevel = "all";
    private String filterdriverid;
    /**
     * When false, the timer still re-arms every ten minutes but skips the upload.
     */
    public static  boolean       isOfflineDataCheckingCanRun       = true;
    private QBadgeView badgeView_offlineData;
    /**
     * 10 * 60 * 1000 = 600000 milliseconds between automatic queue checks.
     */
    private long _10_minute =10*60*1000L;
    public static HomeActivity activity;
    private static final int REQUEST_CODE_FILTER = 1111;


    //every 10 minutes, check if internet connected then upload offline data.
    private Handler handler_autoCheckOffline     = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isOfflineDataCheckingCanRun) {
                checkOffLineData();
            }
            // Re-queued after each message whether or not a check ran, so the cycle continues
            // until onDestroy removes pending messages.
            handler_autoCheckOffline.sendEmptyMessageDelayed(0, _10_minute);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        activity = this;

        context = this;
        up = new UserProfile( context );

        toolbar = findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );
        setTitle( "" );

        nav_view = findViewById( R.id.nav_view );
        drawer_layout = findViewById( R.id.drawer_layout );

        // Created before init because init binds the badge to the offline button.
        badgeView_offlineData = new QBadgeView(context);

        init();

        setupNavigationDrawer();


        //upload offline data if any
        checkOffLineData();

        //start handler to auto check offline data again when 10 minutes reach
        handler_autoCheckOffline.sendEmptyMessageDelayed(0, _10_minute);
    }

    /**
     * Returns without doing anything when there is no connection or the queue is empty. Every
     * exception is swallowed, so a failed pass leaves the queue untouched for the next timer tick.
     */
    private void checkOffLineData() {
        try {
            if (Obj_InternetConnection.isConneting(context)) {
                //try to upload offline data if connected to internet
                final OfflineData offlineData = new OfflineData(context);
                final JSONArray jaResult = offlineData.getAllOffLineDataData();

                if (jaResult.length()>0) {
                    //if there got offline data

                    //get first index of Jsonarray_LIST
                    String ll_api = jaResult.getJSONObject(0).getString("offline_KEY_API_TO_HIT");
                    // Only index 0 is read, so the oldest record is always the one sent. It is
                    // removed only after the server confirms it.
                    String ll_orderid = jaResult.getJSONObject(0).getString("offline_orderid");
                    String ll_latitude = jaResult.getJSONObject(0).getString("offline_latitude");
                    String ll_longitude = jaResult.getJSONObject(0).getString("offline_longitude");
                    String ll_remark = jaResult.getJSONObject(0).getString("offline_remark");
                    // Holds content URI strings of the photos attached to the record.
                    JSONArray ja = jaResult.getJSONObject(0).getJSONArray("offline_photos[X][file]");

                    //prepare params to hit api
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("platform", "android");
                    requestParams.put("userid", up.getUserid());
                    requestParams.put("token", up.getToken());
                    requestParams.put("orderid", ll_orderid);
                    requestParams.put("latitude", ll_latitude);
                    requestParams.put("longitude", ll_longitude);
                    requestParams.put("remark", ll_remark);
                    // Each photo is loaded, scaled to fit 1024x1024, encoded as Base64 and added
                    // under its own index. A photo that fails to load is skipped without
                    // renumbering. For example, with three photos where the second fails, only
                    // photos[0][file] and photos[2][file] are sent.
                    for (int i=0; i<ja.length(); i++) {
                        try {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(ja.getString(i)));
                            final Bitmap resizedBitmap = resize( bitmap, 1024, 1024);
                            String base64 = imageToBase64(resizedBitmap);
                            requestParams.put("photos[" + i + "][file]", "data:image/png;base64," + base64);
                        } catch (Exception e) {
                        }
                    }

                    // The stored api value picks the endpoint. With any other value no request is
                    // made and the record stays first in the queue.
                    if (ll_api.equalsIgnoreCase(Api.ApiUrl.ORDER_CHECKED)) {
                        HttpApi.getInstance(context).orderChecked(requestParams, new HttpApi.ApiCallBack() {
                            @Override
                            public void onSuccess(Object object) {
                                try {
                                    // The reply may arrive as either bean type. A failed cast here
                                    // drops into the catch, which reads it as an EmptyBean
                                    // instead.
                                    OrderCheckedBean orderCheckedBean = (OrderCheckedBean)object;
                                    if (orderCheckedBean.getMessage().equalsIgnoreCase("Success")) {
                                        // Removing index 0 before recursing means the next call
                                        // reads the following record. The recursion ends when the
                                        // queue is empty or a reply is not "Success".
                                        offlineData.removeObject(0);

                                        //run this method again to check if there got anymore offline data available
                                        checkOffLineData();
                                    }
                                } catch (Exception e) {
                                    final EmptyBean emptyBean = (EmptyBean)object;

                                    try {
                                        if (emptyBean.getMessage().equalsIgnoreCase("Success")) {
                                            offlineData.removeObject(0);

                                            //run this method again to check if there got anymore offline data available
                                            checkOffLineData();
                                        }
                                    } catch (Exception e1) {
                                    }
                                }
                            }

                            // On a network failure the record is kept, and it is retried on the
                            // next timer tick.
                            @Override
                            public void onFail(Throwable error) {
                            }
                        });
                    } else if (ll_api.equalsIgnoreCase(Api.ApiUrl.ORDER_INCOMPLETE)) {
                        HttpApi.getInstance(context).orderIncomplete(requestParams, new HttpApi.ApiCallBack() {
                            @Override
                            public void onSuccess(Object object) {
                                try {
                                    OrderCheckedBean orderCheckedBean = (OrderCheckedBean) object;
                                    if (orderCheckedBean.getMessage().equalsIgnoreCase("Success")) {
                                        offlineData.removeObject(0);

                                        //run this method again to check if there got anymore offline data available
                                        checkOffLineData();
                                    }
                                } catch (Exception e) {
                                    final EmptyBean emptyBean = (EmptyBean) object;
                                    // Unlike the checked path, the fallback here shows the
                                    // server's message in a dialog before testing for "Success".
                                    Obj_Dialog.showCustomMessageDialog(context, getString(R.string.app_name), emptyBean.getMessage(), null);

                                    try {
                                        if (emptyBean.getMessage().equalsIgnoreCase("Success")) {
                                            offlineData.removeObject(0);

                                            //run this method again to check if there got anymore offline data available
                                            checkOffLineData();
                                        }
                                    } catch (Exception e1) {
                                    }
                                }
                            }

                            @Override
                            public void onFail(Throwable error) {
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Scales the image to fit inside maxWidth by maxHeight while keeping its aspect ratio, and
     * returns the original when either limit is zero or negative. Smaller images are scaled up as
     * well. For example, 500x500 becomes 1024x1024.
     */
    private Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            int width = image.getWidth();
            int height = image.getHeight();
            float ratioBitmap = (float) width / height;
            float ratioMax = (float) maxWidth / maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            // With limits of 1024x1024, a 3000x4000 portrait has ratio 0.75 < 1.0, so the width
            // becomes 1024 * 0.75 = 768, giving 768x1024. A 4000x3000 landscape has ratio 1.333,
            // so the height becomes 1024 / 1.333 = 768, giving 1024x768.
            if (ratioMax > ratioBitmap) {
                finalWidth = (int) (maxHeight * ratioBitmap);
            } else {
                finalHeight = (int) (maxWidth / ratioBitmap);
            }
            image = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
            return image;
        } else {
            return image;
        }
    }

    /**
     * Compresses to JPEG at quality 100 and encodes the bytes with Base64.DEFAULT. Any failure
     * returns an empty string, which is then still sent after the data prefix.
     */
    private String imageToBase64(Bitmap bitmap) {
        String encodedImage = "";
        try  {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte [] encode = byteArrayOutputStream.toByteArray();
            encodedImage = Base64.encodeToString(encode, Base64.DEFAULT);

        } catch (Exception e) {
        }
        return encodedImage;
    }

    private void saveOfflineData_Lists() {

    }

    private void setupNavigationDrawer() {
        // Links the toolbar's navigation icon to the drawer, and syncState makes the icon match
        // whether the drawer is open or closed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer_layout.setDrawerListener( toggle );
        toggle.syncState();

        nav_view.setNavigationItemSelectedListener(this);

        drawer_layout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * Wires the four toolbar buttons to onClick, sets the badge from the current queue size and
     * builds the status pager.
     */
    private void init() {
        findViewById( R.id.btn_filter ).setOnClickListener( this );
        findViewById( R.id.btn_scan ).setOnClickListener( this );
        findViewById( R.id.btn_search ).setOnClickListener( this );
        findViewById( R.id.btn_offline ).setOnClickListener( this );

        vp = findViewById( R.id.vp );
        tabLayout = findViewById( R.id.tabLayout );

        // Binds the badge to the offline button, where it shows how many records are waiting. A
        // failure reading the queue leaves the badge unset.
        badgeView_offlineData.bindTarget(findViewById( R.id.btn_offline ));
        try {
            final OfflineData offlineData = new OfflineData(context);
            final JSONArray jaResult = offlineData.getAllOffLineDataData();
            if (jaResult.length()>0) {
                badgeView_offlineData.setBadgeNumber(jaResult.length());
            } else {
                badgeView_offlineData.setBadgeNumber(0);
            }
        } catch (Exception e) {
        }

        // Fragments and titles are matched by index through PageAdapter, so both lists must keep
        // the same order and length.
        List<Fragment> listFragment = new ArrayList<>();
        listFragment.add( new FragmentHome_Status() );
        listFragment.add( new FragmentHome_StatusDriverPickup() );
        listFragment.add( new FragmentHome_StatusDriverDropOff() );
        listFragment.add( new FragmentHome_StatusHubPickup() );
        listFragment.add( new FragmentHome_StatusPublicPickup() );
        listFragment.add( new FragmentHome_StatusDelivering() );
        listFragment.add( new FragmentHome_StatusIncomplete() );

        List<String> list_title = new ArrayList<>();
        list_title.add( "PENDING");
        list_title.add( "DRIVER PICKUP" );
        list_title.add( "DRIVER DROPOFF");
        list_title.add( "HUB PICKUP");
        list_title.add( "PUBLIC PICKUP");
        list_title.add( "DELIVERED");
        list_title.add( "INCOMPLETE");

        // Tabs take their labels from the adapter's getPageTitle once the adapter is set on the
        // pager.
        tabLayout.setupWithViewPager( vp );
        PageAdapter pageAdapter = new PageAdapter( getSupportFragmentManager(), listFragment, list_title );
        vp.setAdapter( pageAdapter );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_filter:
                Intent next = new Intent(context, FilterActivity.class);
                // The filter screen is opened for a result, so its choices return through
                // onActivityResult. The other buttons only open their screens.
                startActivityForResult(next, REQUEST_CODE_FILTER);
                break;

            case R.id.btn_scan:
                Intent intent = new Intent(context, QrScannerActivity.class);
                startActivity(intent);
                break;

            case R.id.btn_search:
                Intent intent_search = new Intent(context, SearchActivity.class);
                startActivity(intent_search);
                break;

            case R.id.btn_offline:
                Intent offlineData = new Intent(context, OffLineDataActivity.class);
                startActivity(offlineData);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference and the pending timer messages stops the handler from
        // calling checkOffLineData on a destroyed activity.
        activity = null;

        handler_autoCheckOffline.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.nav_history:
                Intent next_history = new Intent(context, HistoryActivity.class);
                startActivity(next_history);
                break;

            case R.id.nav_logout:
                try {
                    AlertDialog.Builder b = new AlertDialog.Builder(context);
                    b.setTitle(R.string.app_name);
                    b.setMessage("Are you sure want to logout?");
                    b.setNegativeButton("No", null);
                    b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Logging out clears the stored profile, closes this screen and opens
                            // MainActivity. Choosing "No" leaves everything as it was.
                            UserProfile up = new UserProfile(context);
                            up.clearAllMemory();

                            HomeActivity.this.finish();

                            Intent next = new Intent(context, MainActivity.class);
                            startActivity(next);
                        }
                    });
                    b.show();
                } catch (Exception e) {}
                break;

            case R.id.nav_offlineData:
                Intent next_offlineData = new Intent(context, OffLineDataActivity.class);
                startActivity(next_offlineData);
                break;
        }

        // Runs for every menu item. For logout, the drawer closes while the confirmation dialog
        // stays open.
        drawer_layout.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Serves the fragment and title lists by position. It keeps the lists it is given, so the
     * empty initial lists are replaced at construction.
     */
    private class PageAdapter extends FragmentPagerAdapter {

        private List<Fragment>    list       = new ArrayList<>();
        private List<String> list_title = new ArrayList<>();

        public PageAdapter(FragmentManager fm, List<Fragment> list, List<String> list_title) {
            super(fm);
            this.list = list;
            this.list_title = list_title;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return list_title.get(position);
        }
    }

    /**
     * Reapplies role visibility and recounts the badge on every resume, since checkOffLineData
     * removes records without updating the badge.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            // The filter button appears only for permission "staff" with level "admin" or
            // "manager", compared case-insensitively. If the profile check throws, the button
            // keeps its current visibility.
            if (up.getPermission().equalsIgnoreCase("staff") && (up.getLevel().equalsIgnoreCase("admin") || up.getLevel().equalsIgnoreCase("manager"))) {
                findViewById( R.id.btn_filter ).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.btn_filter).setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        try {
            final OfflineData offlineData = new OfflineData(context);
            final JSONArray jaResult = offlineData.getAllOffLineDataData();
            if (jaResult.length()>0) {
                badgeView_offlineData.setBadgeNumber(jaResult.length());
            } else {
                badgeView_offlineData.setBadgeNumber(0);
            }
        } catch (Exception e) {
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the filter request counts. Both extras overwrite the stored
        // values, and a missing extra yields null.
        if (requestCode == REQUEST_CODE_FILTER && resultCode==RESULT_OK) {
            filterdriverid = data.getStringExtra("filterdriverid");
            filterlevel = data.getStringExtra("filterlevel");
        }
    }

    /**
     * Returns the level chosen in the filter screen, which is "all" until a filter result arrives.
     */
    public String getFilterlevel() {
        return filterlevel;
    }

    /**
     * Returns the driver id chosen in the filter screen, which is null until a filter result
     * arrives.
     */
    public String getFilterdriverid() {
        return filterdriverid;
    }
}
