/*
 * Lists the entries kept in the OfflineData store and uploads them to the server one after
 * another. onResume loads every stored JSON entry into RvAdapter in store order, so row position
 * and store index match. A tap opens OfflineDataDetailActivity with the entry, and a long press
 * offers to delete it. "Sync all" calls syncAll, whose response callbacks call syncAll again, so a
 * run has at most one request out at a time, and isSyncing stays true until the run ends. Both
 * handlers get a row's store index back by reading its "N." label and subtracting one.
 */
package com.tordeza.mika.driver.views.offlineData;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeza.mika.driver.R;
import com.tordeza.mika.driver.entity.EmptyBean;
import com.tordeza.mika.driver.entity.OrderCheckedBean;
import com.tordeza.mika.driver.http.Api;
import com.tordeza.mika.driver.http.HttpApi;
import com.tordeza.mika.driver.impl.OnRecyclerViewItemClickListener;
import com.tordeza.mika.driver.impl.OnRecyclerViewItemLongClickListener;
import com.tordeza.mika.driver.sp.UserProfile;
import com.tordeza.mika.driver.views.home.HomeActivity;
import com.tordeza.mika.driver.views.offlineData.sharedPreference.OfflineData;
import com.tordeza.mika.driver.views.util.Obj_Base64;
import com.tordeza.mika.driver.views.util.Obj_BitmapUtil;
import com.tordeza.mika.driver.views.util.Obj_Dialog;
import com.tordeza.mika.driver.views.util.Obj_InternetConnection;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OffLineDataActivity extends AppCompatActivity implements View.OnClickListener {
    private static final int REQUEST_CODE = 1212;
    /**
     * Holds the live instance from onCreate until onDestroy sets it back to null.
     */
    public static OffLineDataActivity activity;
    private Context context;
    private OfflineData offlineData;
    private UserProfile up;
    /** True while a "Sync all" run is under way. */
    private boolean isSyncing = false;


    //widgets
    private RecyclerView rv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_data);
        activity = this;
        context = this;
        // Entries are read and removed by index through this store, so every index used below is a
        // position in its JSON array.
        offlineData = new OfflineData(context);
        up = new UserProfile(context);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was installed as the action bar
        // just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("");

        init();
    }

    private void init() {
        findViewById(R.id.btn_syncAll).setOnClickListener(this);
        rv = findViewById(R.id.rv);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        rv.setLayoutManager(mLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, mLayoutManager.getOrientation());
        rv.addItemDecoration(dividerItemDecoration);
        // The adapter has to exist before the two listeners below are attached to it; its list
        // stays null until onResume fills it.
        adapter = new RvAdapter();
        rv.setAdapter(adapter);


        adapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {
                try {
                    JSONObject jsonObject = (JSONObject) data;

                    Intent intent = new Intent(context, OfflineDataDetailActivity.class);
                    intent.putExtra("jsonObject", jsonObject.toString());
                    try {
                        // The index comes from the row's label: "3." becomes "3", then 2. If
                        // parsing fails, the activity still starts, only without the "position"
                        // extra.
                        intent.putExtra("position", "" + (Integer.parseInt(((TextView) view.findViewById(R.id.tv_index)).getText().toString().replace(".", "")) - 1));
                    } catch (Exception ex) {
                    }
                    startActivity(intent);
                } catch (Exception ex) {
                }
            }
        });

        adapter.setOnItemLongClickListener(new OnRecyclerViewItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, Object data) {
                try {
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                    alertDialog.setTitle(R.string.app_name);
                    alertDialog.setMessage("Are you sure want to delete this data?");
                    alertDialog.setNegativeButton("No", null);
                    alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Same label-to-index step as for a tap; the entry is removed from
                                // the store at that index.
                                int position = Integer.parseInt(((TextView) view.findViewById(R.id.tv_index)).getText().toString().replace(".", "")) - 1;
                                offlineData.removeObject(position);
                            } catch (Exception ex) {
                            }
                            try {
                                // The whole list is rebuilt from the store, rather than one row
                                // being removed, so the rows after the deleted one get new numbers
                                // and their labels again match store indexes.
                                List<JSONObject> list = new ArrayList<>();
                                JSONArray array = offlineData.getAllOffLineDataData();
                                for (int i = 0; i < array.length(); i++) {
                                    try {
                                        list.add(array.getJSONObject(i));
                                    } catch (Exception ex) {
                                    }
                                }
                                adapter.setList(list);
                            } catch (Exception ex) {
                            }

                        }
                    });
                    alertDialog.show();
                } catch (Exception ex) {
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_syncAll:
                // One run at a time: a second would send the same entries again and remove them
                // by stale index.
                if (!isSyncing) {
                    isSyncing = true;
                    // A run starts at the first stored entry, with no earlier failure to skip.
                    syncAll(0, false);
                }
                break;
        }
    }

    // Uploads the stored entries one after another; after a failed entry it moves on to the next index.
    private void syncAll(final int currentIndex, boolean isError) {
        // The run goes on while one of its requests is out; any other way out ends it.
        boolean isSent = false;
        try {
            // Without a connection the method returns early; since nothing was sent, the finally
            // block below clears isSyncing.
            if (!Obj_InternetConnection.isConneting(context)) {
                Toast.makeText(context, "No Internet connection", Toast.LENGTH_SHORT).show();
                return;
            }

            JSONArray array = offlineData.getAllOffLineDataData();
            // On success the entry is removed and the next one moves up, so the callback calls
            // syncAll(2, false) and index 2 is used again. On failure the entry stays, so
            // syncAll(2, true) moves on to index 3.
            int tempCurrentIndex = isError ? currentIndex + 1 : currentIndex;

            // Once the index passes the last entry, or when the store is empty, getJSONObject
            // throws and the outer catch stops the run without any message. Entries that failed
            // stay stored.
            JSONObject jsonObject = array.getJSONObject(tempCurrentIndex);
            // A missing key makes getString throw, and the outer catch then ends the whole run at
            // this entry rather than skipping it.
            String offline_KEY_API_TO_HIT = jsonObject.getString("offline_KEY_API_TO_HIT");
            String offline_orderid = jsonObject.getString("offline_orderid");
            String offline_latitude = jsonObject.getString("offline_latitude");
            String offline_longitude = jsonObject.getString("offline_longitude");
            String offline_remark = jsonObject.getString("offline_remark");
            // The key is the literal string "offline_photos[X][file]"; it holds an array of image
            // URI strings.
            JSONArray offline_photos = jsonObject.getJSONArray("offline_photos[X][file]");

            RequestParams params = new RequestParams();
            params.put("platform", "android");
            // Credentials come from the current UserProfile when the upload is sent, not from the
            // stored entry.
            params.put("userid", up.getUserid());
            params.put("token", up.getToken());
            params.put("orderid", offline_orderid);
            params.put("latitude", offline_latitude);
            params.put("longitude", offline_longitude);
            params.put("remark", offline_remark);

            for (int i = 0; i < offline_photos.length(); i++) {
                try {
                    // Each photo is loaded from its content URI, resized with bounds of 1024 by
                    // 1024, Base64-encoded and sent as a PNG data URL. A photo that fails is
                    // skipped but keeps its number, so photos 0 and 2 can be sent without photo 1.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(offline_photos.getString(i)));
                    bitmap = Obj_BitmapUtil.resize(bitmap, 1024, 1024);
                    String base64 = Obj_Base64.imageToBase64(bitmap);
                    params.put("photos[" + i + "][file]", "data:image/png;base64," + base64);
                } catch (Exception ex) {
                }
            }

            // Only these two API names are uploaded. For any other value isSent stays false, and
            // the finally block ends the run with that entry still stored.
            if (offline_KEY_API_TO_HIT.equalsIgnoreCase(Api.ApiUrl.ORDER_CHECKED)) {
                // The effective index is copied into a final local so the callbacks can use it and
                // pass it back into syncAll.
                final int temp = tempCurrentIndex;
                HttpApi.getInstance(context).orderChecked(params, new HttpApi.ApiCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        try {
                            // The response can be an OrderCheckedBean or an EmptyBean. A failed
                            // cast drops into the catch, which reads the same message from an
                            // EmptyBean.
                            OrderCheckedBean orderCheckedBean = (OrderCheckedBean) o;
                            if (orderCheckedBean.getMessage().equalsIgnoreCase("Success")) {
                                // The entry is removed at the same index from the store and from
                                // the adapter's list. This relies on both holding the entries in
                                // the same order, as onResume loads them.
                                offlineData.removeObject(temp);

                                try {
                                    // A failure while updating the list does not stop the run; the
                                    // store has already changed and the next step reads it again.
                                    adapter.getList().remove(temp);
                                    adapter.notifyItemRemoved(temp);
                                    // The rows after it move up, and their number labels with them.
                                    adapter.notifyItemRangeChanged(temp, adapter.getItemCount() - temp);
                                } catch (Exception ex) {
                                }
                                // The same index is used again because the entry after the removed
                                // one now sits there.
                                syncAll(temp, false);
                            } else {
                                // A response other than "Success" keeps the entry stored, and the
                                // run goes on to the next index.
                                syncAll(temp, true);
                            }
                        } catch (Exception ex) {
                            EmptyBean emptyBean = (EmptyBean) o;
                            try {
                                if (emptyBean.getMessage().equalsIgnoreCase("Success")) {
                                    offlineData.removeObject(temp);

                                    try {
                                        adapter.getList().remove(temp);
                                        adapter.notifyItemRemoved(temp);
                                        // The rows after it move up, and their number labels with them.
                                        adapter.notifyItemRangeChanged(temp, adapter.getItemCount() - temp);
                                    } catch (Exception exx) {
                                    }
                                    syncAll(temp, false);
                                } else {
                                    syncAll(temp, true);
                                }
                            } catch (Exception exxx) {
                                // If the EmptyBean has no readable message, the run ends here.
                                isSyncing = false;
                            }
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        // A failed request ends the run and leaves the entry stored. A later press
                        // of "Sync all" starts again from index 0.
                        isSyncing = false;
                    }
                });
                // Once a request is out, its callback decides when the run ends, so the finally
                // block must leave isSyncing set.
                isSent = true;
            } else if (offline_KEY_API_TO_HIT.equalsIgnoreCase(Api.ApiUrl.ORDER_INCOMPLETE)) {
                final int temp = tempCurrentIndex;
                HttpApi.getInstance(context).orderIncomplete(params, new HttpApi.ApiCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        try {
                            OrderCheckedBean orderCheckedBean = (OrderCheckedBean) o;
                            if (orderCheckedBean.getMessage().equalsIgnoreCase("Success")) {
                                offlineData.removeObject(temp);

                                try {
                                    adapter.getList().remove(temp);
                                    adapter.notifyItemRemoved(temp);
                                    // The rows after it move up, and their number labels with them.
                                    adapter.notifyItemRangeChanged(temp, adapter.getItemCount() - temp);
                                } catch (Exception ex) {
                                }
                                syncAll(temp, false);
                            } else {
                                syncAll(temp, true);
                            }
                        } catch (Exception ex) {
                            EmptyBean emptyBean = (EmptyBean) o;
                            // Unlike the order-checked branch, this one shows the EmptyBean's
                            // message in a dialog whether or not it is "Success".
                            Obj_Dialog.showCustomMessageDialog(context,
                                    getString(R.string.app_name),
                                    emptyBean.getMessage(),
                                    null);
                            try {
                                if (emptyBean.getMessage().equalsIgnoreCase("Success")) {
                                    offlineData.removeObject(temp);

                                    try {
                                        adapter.getList().remove(temp);
                                        adapter.notifyItemRemoved(temp);
                                        // The rows after it move up, and their number labels with them.
                                        adapter.notifyItemRangeChanged(temp, adapter.getItemCount() - temp);
                                    } catch (Exception exx) {
                                    }
                                    syncAll(temp, false);
                                } else {
                                    syncAll(temp, true);
                                }
                            } catch (Exception exxx) {
                                // If the EmptyBean has no readable message, the run ends here.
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
        } catch (Exception ex) {
        } finally {
            // Every path that sends no request, whether an early return, an exception or an
            // unknown API name, ends the run here.
            if (!isSent) {
                isSyncing = false;
            }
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
        activity = null;
        // The home screen's flag stays false from onResume until this screen is destroyed, not
        // just paused.
        HomeActivity.isOfflineDataCheckingCanRun = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded on every resume, so entries changed elsewhere, for example on the
        // detail screen, show up on return.
        HomeActivity.isOfflineDataCheckingCanRun = false;
        try {
            List<JSONObject> list = new ArrayList<>();
            JSONArray array = offlineData.getAllOffLineDataData();
            for (int i = 0; i < array.length(); i++) {
                try {
                    list.add(array.getJSONObject(i));
                } catch (Exception ex) {
                }
            }
            // setList replaces the whole list and redraws all rows, which renumbers their labels
            // from 1.
            adapter.setList(list);
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private RvAdapter adapter;

    /**
     * Shows one row per stored JSONObject. The whole row view is the click target, and its tag
     * carries the entry.
     */
    private class RvAdapter extends RecyclerView.Adapter<RvAdapter.RvViewHolder> implements View.OnClickListener, View.OnLongClickListener {

        /**
         * Shared with syncAll, which removes entries from it directly through getList.
         */
        private List<JSONObject> list;

        public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }

        private OnRecyclerViewItemClickListener mOnItemClickListener = null;

        public void setOnItemLongClickListener(OnRecyclerViewItemLongClickListener listener) {
            this.mOnItemLongClickListener = listener;
        }

        private OnRecyclerViewItemLongClickListener mOnItemLongClickListener = null;

        public void setList(List<JSONObject> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public List<JSONObject> getList() {
            return list;
        }

        @Override
        public void onClick(View view) {

            if (mOnItemClickListener != null) {
                // The tag is the JSONObject that onBindViewHolder stored on this row.
                mOnItemClickListener.onItemClick(view, view.getTag());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (mOnItemLongClickListener != null) {
                mOnItemLongClickListener.onItemLongClick(view, view.getTag());
            }
            // Returning true consumes the long press, so a tap is not also delivered after it.
            return true;
        }

        @NonNull
        @Override
        public RvViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            Log.v("aass", "aass=>>" + i);
            View view = LayoutInflater.from(context).inflate(R.layout.rv_item_offline_data, viewGroup, false);
            RvViewHolder holder = new RvViewHolder(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RvViewHolder holder, final int position) {
            JSONObject jsonObject = list.get(position);
            holder.itemView.setTag(jsonObject);
            try {
                // The click and long-click handlers parse this "N." text back into a store index,
                // so changing its format breaks them.
                holder.tv_index.setText((position + 1) + ".");
                // optString gives an empty string for a missing key, so an entry without these
                // fields shows blank text.
                holder.tv_doNumber.setText("DO: " + list.get(position).optString("KEY_DO_NUMBER"));
                holder.tv_dateTime.setText(list.get(position).optString("KEY_OFFLINE_DATETIME"));
                holder.tv_remark.setText(list.get(position).optString("offline_remark"));
            } catch (Exception ex) {
            }
        }

        @Override
        public int getItemCount() {
            // The list is null until the first setList, which happens in onResume, so a zero count
            // keeps the list empty until then.
            return list == null ? 0 : list.size();
        }

        public class RvViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_index, tv_doNumber, tv_dateTime, tv_remark;

            public RvViewHolder(@NonNull View view) {
                super(view);
                tv_index = view.findViewById(R.id.tv_index);
                tv_doNumber = view.findViewById(R.id.tv_doNumber);
                tv_dateTime = view.findViewById(R.id.tv_dateTime);
                tv_remark = view.findViewById(R.id.tv_remark);
            }
        }
    }
}
