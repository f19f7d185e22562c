/*
 * Driver picker. On start it asks the server's filter endpoint for drivers and lists them with a
 * 1-based row number, name and level. Tapping a row returns that driver's id and level to the
 * caller as RESULT_OK and finishes. Pull-to-refresh clears the list and asks again; each success
 * appends the received drivers to whatever list the adapter holds, so the clearing is what keeps a
 * refresh from duplicating rows. An error reply is shown in a dialog, and a status matching
 * STATUS_500 wipes the stored profile and restarts at MainActivity.
 */
package com.tordeza.mika.driver.views.filter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeza.mika.driver.MainActivity;
import com.tordeza.mika.driver.R;
import com.tordeza.mika.driver.entity.ComponentBean;
import com.tordeza.mika.driver.entity.EmptyBean;
import com.tordeza.mika.driver.http.HttpApi;
import com.tordeza.mika.driver.impl.OnRecyclerViewItemClickListener;
import com.tordeza.mika.driver.sp.UserProfile;
import com.tordeza.mika.driver.views.util.Obj_ActivityManager;
import com.tordeza.mika.driver.views.util.Obj_Dialog;
import com.tordeza.mika.driver.views.util.Obj_InternetConnection;
import com.tordeza.mika.driver.views.util.Obj_KeyboardManager;
import com.loopj.android.http.RequestParams;
import com.zhouyou.recyclerview.XRecyclerView;

import java.util.List;

public class FilterActivity extends AppCompatActivity implements View.OnClickListener {
    private Context context;
    public static FilterActivity activity;
    private XRecyclerView rv;
    private int currentPage = 1;
    private RvAdapter adapter;
    /**
     * Supplies the userid and token sent with every request.
     */
    private UserProfile up;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        activity = FilterActivity.this;
        context = FilterActivity.this;
        up = new UserProfile(context);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Hide title
        setTitle("");
        init();
    }


    private void init() {
        rv = findViewById(R.id.rv);

        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(manager);
        DividerItemDecoration decoration = new DividerItemDecoration(context, manager.getOrientation());
        rv.addItemDecoration(decoration);
        adapter = new RvAdapter();
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View v, Object data) {
                try {
                    ComponentBean.Data.Drivers item = (ComponentBean.Data.Drivers) data;
                    Intent intent = new Intent();
                    intent.putExtra("filterdriverid", item.getDriverid());
                    intent.putExtra("filterlevel", item.getLevel());
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                }
            }
        });
        // Only pull-to-refresh is offered here; the load-more callback below still calls the same
        // request.
        rv.setLoadingMoreEnabled(false);
        rv.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Offline, the shown drivers stay.
                if (!Obj_InternetConnection.isConneting(context)) {
                    rv.refreshComplete();
                    return;
                }
                // Clearing the list first makes the next success take the else branch and show
                // only the fresh drivers; otherwise they would be appended to the old rows.
                currentPage = 1;
                adapter.setList(null);
                requestApi();
            }

            @Override
            public void onLoadMore() {
                if (!Obj_InternetConnection.isConneting(context)) {
                    rv.loadMoreComplete();
                }
                // The list is not cleared here, so a successful reply is appended to the rows
                // already shown.
                currentPage = currentPage + 1;
                requestApi();
            }
        });
        requestApi();
    }


    @Override
    public void onClick(View view) {
        view.getId();
    }

    private void requestApi() {
        // Hides any open keyboard first; the request carries only the platform and the stored
        // userid and token.
        Obj_KeyboardManager.hideKeyboard(this);
        RequestParams cParams = new RequestParams();
        cParams.put("platform", "android");
        cParams.put("userid", up.getUserid());
        cParams.put("token", up.getToken());
        HttpApi.getInstance(context).filter(cParams, new HttpApi.ApiCallBack() {
            @Override
            public void onSuccess(Object o) {
                // Both indicators are stopped first, so neither spinner stays up whichever path
                // follows.
                rv.refreshComplete();
                rv.loadMoreComplete();
                try {
                    // A reply that is not a ComponentBean, or that has null data, throws here and
                    // falls to the catch, which reads it as an EmptyBean error.
                    final ComponentBean bean = (ComponentBean) o;
                    Log.v("bbaa", "bbaa==>>" + bean.getData().getDrivers());
                    List<ComponentBean.Data.Drivers> mList = adapter.getList();
                    // Appends to the adapter's existing list in place, or adopts the server's list
                    // when the adapter held none; for example, 3 rows shown plus 2 received gives
                    // 5 rows.
                    if (mList != null) {
                        mList.addAll(bean.getData().getDrivers());
                    } else {
                        mList = bean.getData().getDrivers();
                    }
                    adapter.setList(mList);
                } catch (Exception e) {
                    final EmptyBean bean = (EmptyBean) o;
                    Log.v("wwqq", "wwqqwwqq==>>" + bean.getMessage());
                    Obj_Dialog.showCustomMessageDialog(context, getString(R.string.app_name), "" + bean.getMessage(), new Obj_Dialog.BtnOnclickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The check runs only when the dialog button is pressed.
                            // equalsIgnoreCase accepts any letter case of STATUS_500, and on a
                            // match the profile is cleared and closeAllActivity is called before
                            // MainActivity starts.
                            if (bean.getStatus().equalsIgnoreCase(HttpApi.STATUS_500)) {
                                up.clearAllMemory();
                                Obj_ActivityManager.closeAllActivity();
                                startActivity(new Intent(context, MainActivity.class));
                            }
                        }
                    });
                }
                Log.v("wwqq", "wwqqwwqq==>>");
            }

            @Override
            public void onFail(Throwable error) {
                // On a network failure the list is marked as having no more data and both
                // indicators stop, leaving the current rows as they are.
                rv.setNoMore(true);
                rv.refreshComplete();
                rv.loadMoreComplete();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the static reference set in onCreate.
        activity = null;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    private class RvAdapter extends RecyclerView.Adapter<RvAdapter.RvViewHolder> implements View.OnClickListener {
        private List<ComponentBean.Data.Drivers> list;

        public void setList(List<ComponentBean.Data.Drivers> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public List<ComponentBean.Data.Drivers> getList() {
            return list;
        }

        public RvAdapter() {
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
            View v = LayoutInflater.from(context).inflate(R.layout.rv_item_driver, parent, false);
            RvViewHolder holder = new RvViewHolder(v);
            v.setOnClickListener(this); //添加单击事件
            //create holder
            return holder;
        }

        @Override
        public void onBindViewHolder(RvViewHolder holder, int position) {
            ComponentBean.Data.Drivers item = list.get(position);
            holder.itemView.setTag(item);
            // Shows the 1-based row position, not the driver id: the first row reads 1 and the
            // tenth reads 10.
            holder.tv_driverId.setText("" + (position + 1));
            holder.tv_driverName.setText(item.getName());//司機名字
            holder.tv_driverLevel.setText(item.getLevel());//司機評分
        }

        @Override
        public int getItemCount() {
            // Zero until the first reply arrives, or right after a refresh clears the list.
            return list == null ? 0 : list.size();
        }

        public class RvViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_driverId;
            private TextView tv_driverName;
            private TextView tv_driverLevel;

            public RvViewHolder(View itemView) {
                super(itemView);
                //bind view
                tv_driverId = itemView.findViewById(R.id.tv_driverId);
                tv_driverName = itemView.findViewById(R.id.tv_driverName);
                tv_driverLevel = itemView.findViewById(R.id.tv_driverLevel);
            }
        }


    }
}
