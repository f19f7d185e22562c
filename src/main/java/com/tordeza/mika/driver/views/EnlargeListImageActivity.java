/*
 * Swipeable, one-page-at-a-time viewer for a list of images passed in the Intent, each item either
 * a Uri or a URL string, with an optional per-image delete that asks for confirmation. The adapter
 * owns the list, and deletions change that list in place. When the user leaves by back or the up
 * arrow, resultBack sends the same list back as RESULT_OK under the key list, so the caller sees
 * which images remain. The showDeleteIcon extra, default true, controls whether the delete button
 * is offered.
 */
package com.tordeza.mika.driver.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tordeza.mika.driver.R;
import com.tordeza.mika.driver.impl.OnRecyclerViewItemClickListener;
import com.tordeza.mika.driver.views.util.Obj_Dialog;

import java.util.ArrayList;
import java.util.List;

public class EnlargeListImageActivity extends AppCompatActivity {
    private Context context;
    public static EnlargeListImageActivity activity;
    private RecyclerView rv;
    private RvImageAdapter adapter;
    /**
     * Read from the Intent in onCreate before the adapter binds any row; String items hide the
     * button regardless of this flag.
     */
    private boolean showDeleteIcon = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enlarge_list_image);
        activity = EnlargeListImageActivity.this;
        context = EnlargeListImageActivity.this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Hide title
        setTitle("");

        showDeleteIcon = getIntent().getBooleanExtra("showDeleteIcon", true);

        // Allows network functional while on mainThread
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        rv = findViewById(R.id.rv);
        // A horizontal layout combined with PagerSnapHelper makes each fling settle centred on a
        // single image, like a pager.
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rv.setLayoutManager(manager);

        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(rv);

        rv.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                // Masking with ACTION_MASK strips the pointer index, so a second finger touching
                // down is recognised whichever pointer it is. The RecyclerView then stops
                // intercepting the rest of that gesture, so the touched page keeps the two-finger
                // events instead of the list scrolling. Returning false keeps this listener from
                // claiming the events.
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_POINTER_DOWN://多点触摸
                        recyclerView.requestDisallowInterceptTouchEvent(true);
                        break;
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }
        });


        Bundle bundle = getIntent().getExtras();
        // Both lookups use the key list and a Uri list takes precedence; with neither, the adapter
        // stays empty because getItemCount treats a null list as zero.
        ArrayList<Uri> uriList = bundle.getParcelableArrayList("list");
        ArrayList<String> list = getIntent().getStringArrayListExtra("list");
        adapter = new RvImageAdapter();
        rv.setAdapter(adapter);
        if (uriList != null) {
            adapter.setList(uriList);
        } else {
            if (list != null) {
                adapter.setList(list);
            }
        }


    }


    private class RvImageAdapter extends RecyclerView.Adapter<RvImageAdapter.RvViewHolder> implements View.OnClickListener {
        /**
         * Holds either Uri or String elements; onBindViewHolder checks each item's type, and
         * resultBack returns this same list.
         */
        private List<?> list;

        /**
         * Replaces the list reference without copying it and redraws every row.
         */
        public void setList(List<?> datas) {
            this.list = datas;
            notifyDataSetChanged();
        }

        public List<?> getList() {
            return list;
        }

        public RvImageAdapter() {
        }

        /* 子项单击监听器 */
        private OnRecyclerViewItemClickListener mOnItemClickListener = null;

        /* 设置监听器 */
        public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }


        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(view, view.getTag());
                //返回标签数据  原始数据
            }
        }

        @Override
        public RvViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Log.v("aass", "aass=>>" + viewType);
            View v = LayoutInflater.from(context).inflate(R.layout.rv_item_image_touch, parent, false);
            RvViewHolder holder = new RvViewHolder(v);
            v.setOnClickListener(this); //添加单击事件
            //create holder
            return holder;
        }


        @Override
        public void onBindViewHolder(RvViewHolder holder, final int position) {
            // The item is kept in a final local so the delete dialog can find it later by value
            // rather than by position.
            final Object item = list.get(position);
            holder.itemView.setTag(item);
            if (showDeleteIcon) {
                holder.btn_delete.setVisibility(View.VISIBLE);
            } else {
                holder.btn_delete.setVisibility(View.GONE);
            }
            // Uri and String items both load through Glide with the launcher icon as placeholder
            // and error image. A String item also hides the delete button, overriding the
            // showDeleteIcon choice above.
            if (item instanceof Uri) {
                Uri uri = (Uri) item;
                Glide.with(context).load(uri).apply(getRequestOption(R.mipmap.ic_launcher, R.mipmap.ic_launcher, false)).into(holder.iv);
            } else if (item instanceof String) {
                String url = (String) item;
                Glide.with(context).load(url).apply(getRequestOption(R.mipmap.ic_launcher, R.mipmap.ic_launcher, false)).into(holder.iv);
                holder.btn_delete.setVisibility(View.GONE);
            }
            holder.btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Obj_Dialog.showCustomMessageDialog(context, getString(R.string.app_name), "Delete this image?", new Obj_Dialog.BtnOnclickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // the bound position goes stale after earlier removals
                            int index = list.indexOf(item);
                            // indexOf matches by equals, so with duplicates the first equal entry
                            // is removed. A negative index means the item is already gone, for
                            // example after a second confirmation for the same row, and then
                            // nothing is removed.
                            if (index >= 0) {
                                list.remove(index);
                                notifyItemRemoved(index);
                            }
                        }
                    }, null);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        public class RvViewHolder extends RecyclerView.ViewHolder {
            private ImageView iv;
            private ImageView btn_delete;

            public RvViewHolder(View itemView) {
                super(itemView);
                //bind view
                iv = itemView.findViewById(R.id.iv);
                btn_delete = itemView.findViewById(R.id.btn_delete);
            }
        }


    }


    private RequestOptions getRequestOption(int placeHolder, int errorHolder, boolean isBorder) {
        RequestOptions mOptions = new RequestOptions();
        mOptions.placeholder(placeHolder);// 加载前显示的图片
        mOptions.error(errorHolder);// 加载失败后显示的图片
        if (isBorder) {
            mOptions.circleCrop();//圆形图片
        }
        return mOptions;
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
    }


    @Override
    public void onBackPressed() {
        resultBack();
        super.onBackPressed();
    }

    /**
     * Returns the adapter's current list, after any deletions, under key list with RESULT_OK. A
     * null list is put as it is. Any exception from the cast or the bundle is only logged.
     */
    private void resultBack() {
        try {

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) adapter.getList());
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            Log.v("mmww", "mmww==adapter.getList()>>" + adapter.getList());
        } catch (Exception ee) {
            Log.v("mmww", "mmww==ee11>>" + ee);
        }
    }
}
