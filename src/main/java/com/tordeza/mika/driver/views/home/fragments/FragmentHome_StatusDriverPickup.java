/*
 * Shows a paged list of orders for the "driver-dropoff" status and opens the order detail screen
 * when a row is tapped. Resume and pull-to-refresh both restart at page 1; load-more asks for the
 * following page and appends it. requestApi sends the user's credentials, the page number and the
 * host HomeActivity's filters to HttpApi.orderLists. A parsed response replaces this status's
 * OfflineData cache with all rows shown so far. With no connection, requestApi shows a toast and
 * fills the list from that cache instead. The nested RvAdapter owns the shown list, which
 * requestApi reads and grows in place.
 */
package com.tordeza.mika.driver.views.home.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeza.mika.driver.R;
import com.tordeza.mika.driver.entity.EmptyBean;
import com.tordeza.mika.driver.entity.OrderListBean;
import com.tordeza.mika.driver.http.HttpApi;
import com.tordeza.mika.driver.impl.OnRecyclerViewItemClickListener;
import com.tordeza.mika.driver.sp.UserProfile;
import com.tordeza.mika.driver.views.home.HomeActivity;
import com.tordeza.mika.driver.views.home.OrderDetailActivity;
import com.tordeza.mika.driver.views.offlineData.sharedPreference.OfflineData;
import com.tordeza.mika.driver.views.util.Obj_InternetConnection;
import com.loopj.android.http.RequestParams;
import com.zhouyou.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentHome_StatusDriverPickup extends Fragment implements View.OnClickListener {
    private View rootView;
    private UserProfile up;
    private XRecyclerView rv;
    private RvAdapter adapter;

    /**
     * Sent as the "status" parameter, and also the key that separates this tab's cached rows in
     * OfflineData from those of other statuses.
     */
    private final String STATUS_API = "driver-pickup"; //请求接口的tag条件

    //data
    private int currentPage = 1;
    /**
     * Created in onCreateView. requestApi fills it after each parsed online load and reads it when
     * there is no connection.
     */
    private OfflineData offlineData;


    public static FragmentHome_StatusDriverPickup newInstance() {
        FragmentHome_StatusDriverPickup fragment = new FragmentHome_StatusDriverPickup();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The profile and cache helpers must exist before init, because the listeners and
        // requestApi it sets up use them. The first data request comes later, from onResume.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_home_status, container, false);
        up = new UserProfile(getContext());
        offlineData = new OfflineData(getContext());

        init();

        return rootView;
    }

    private void init() {
        rv = rootView.findViewById(R.id.rv);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());

        //设置显示规则
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(manager);

        adapter = new RvAdapter();
        rv.setAdapter(adapter);

        //item 监听
        adapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Object o) {
                try {
                    // The tag placed by onBindViewHolder arrives here. A failed cast or a null
                    // bean throws, the catch swallows it, and no screen opens.
                    OrderListBean.Data.Lists orderData = (OrderListBean.Data.Lists) o;

                    Intent intent = new Intent(getContext(), OrderDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // These two extra keys are the order id and sonumber that OrderDetailActivity
                    // receives.
                    bundle.putSerializable("orderId", orderData.getOrderid());
                    bundle.putSerializable("orderNumber", orderData.getSonumber());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });

        rv.setLoadingMoreEnabled(true);
        rv.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner is stopped here while offline, because the offline path of
                // requestApi never reaches a network callback.
                if (!Obj_InternetConnection.isConneting(getContext())) {
                    rv.refreshComplete();
                }

                // Resetting to page 1 and clearing the list makes the next result become the whole
                // list instead of an addition.
                currentPage = 1;

                adapter.setList(null);
                requestApi(false);
            }

            @Override
            public void onLoadMore() {
                if (!Obj_InternetConnection.isConneting(getContext())) {
                    rv.loadMoreComplete();
                } else {
                    // For example, after page 1 the next load-more asks for page 2 and appends its
                    // rows. Offline no page is fetched, so the page stays.
                    currentPage = currentPage + 1;
                }

                // Called even while offline; in that case the cached rows are loaded in place of a
                // new page.
                requestApi(false);
            }
        });

    }

    /**
     * 接口请求
     */
    private void requestApi(final boolean fromOnResume) {
        // Fresh parameters are built on each call from the current page and the host's filters, so
        // a filter change applies on the next load.
        RequestParams params = new RequestParams();
        params.put("platform", "android");
        params.put("userid", up.getUserid());
        params.put("token", up.getToken());
        // The page count starts at 1: resume and refresh send 1, and each load-more after that
        // sends 2, 3 and so on.
        params.put("current", currentPage);
        params.put("sonumber", "");
        params.put("status", STATUS_API);
        // When HomeActivity returns null or an empty filter level, "all" is sent instead. The host
        // must be a HomeActivity, or the cast throws.
        params.put("filterlevel", ((HomeActivity) getContext()).getFilterlevel() != null && !((HomeActivity) getContext()).getFilterlevel().isEmpty() ? ((HomeActivity) getContext()).getFilterlevel() : "all");
        // The driver filter is left out when it is null, empty, or the text "null" in any letter
        // case, such as "NULL".
        if (((HomeActivity) getContext()).getFilterdriverid() != null && !((HomeActivity) getContext()).getFilterdriverid().isEmpty() && !((HomeActivity) getContext()).getFilterdriverid().equalsIgnoreCase("null")) {
            params.put("filterdriverid", ((HomeActivity) getContext()).getFilterdriverid());
        }

        //没有网络连接
        if (!Obj_InternetConnection.isConneting(getContext())) {
            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();

            // The cache holds the rows from the last successful online load for this status, which
            // may span several pages.
            JSONArray jsonArray = offlineData.getAllOffLineData_ListsApi(STATUS_API);
            try {
                List<OrderListBean.Data.Lists> listsDataList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    OrderListBean.Data.Lists data = new OrderListBean().new Data().new Lists();
                    // getString throws if a key is missing. The catch then runs, and the adapter
                    // keeps whatever list it had.
                    data.setOrderid(jsonObject.getString("KEY_LISTS_ORDER_ID"));
                    data.setDriveruserid(jsonObject.getString("KEY_LISTS_DRIVER_USER_ID"));
                    data.setDriverid(jsonObject.getString("KEY_LISTS_DRIVER_ID"));
                    data.setPublicdriveruserid(jsonObject.getString("KEY_LISTS_PUBLIC_DRIVER_USER_ID"));
                    data.setPublicdriverid(jsonObject.getString("KEY_LISTS_PUBLIC_DRIVER_ID"));
                    data.setStaffuserid(jsonObject.getString("KEY_LISTS_STAFF_USER_ID"));
                    data.setStaffid(jsonObject.getString("KEY_LISTS_STAFF_ID"));
                    data.setSonumber(jsonObject.getString("KEY_LISTS_SO_NUMBER"));
                    data.setRemark(jsonObject.getString("KEY_LISTS_REMARK"));
                    data.setStatus(jsonObject.getString("KEY_LISTS_STATUS"));
                    data.setCreated_at(jsonObject.getString("KEY_LISTS_CREATED_AT"));
                    data.setUpdated_at(jsonObject.getString("KEY_LISTS_UPDATED_AT"));
                    listsDataList.add(data);
                }
                // The cached rows replace the shown list whatever the page, so an offline
                // load-more shows the same set again.
                adapter.setList(listsDataList);
            } catch (Exception e) {
            }
            // Leaves before the network call, so neither onSuccess nor onFail runs offline.
            return;
        }

        HttpApi.getInstance(getContext()).orderLists(params, new HttpApi.ApiCallBack() {
            @Override
            public void onSuccess(Object o) {
                // Both the refresh and load-more indicators close on each success, because one
                // callback serves all three entry points.
                rv.refreshComplete();
                rv.loadMoreComplete();
                try {
                    //fromOnResume status is true, replace old data and init
                    if (fromOnResume) {
                        // On resume, the rows on screen are dropped so page 1 replaces them.
                        // Refresh has already cleared the list itself.
                        adapter.setList(null);
                    }

                    OrderListBean bean = (OrderListBean) o;

                    Log.v("qqww", "qqww==bean>>" + bean.getData().getList().size());

                    // The adapter's list object is grown in place. For example, 20 shown rows plus
                    // a 10-row page give 30, and setList redraws them all.
                    List<OrderListBean.Data.Lists> tempMessageList = adapter.getList();
                    //加入到原list里面
                    if (tempMessageList != null) {
                        tempMessageList.addAll(bean.getData().getList());
                    } else {
                        // With an empty adapter, the returned page's list is adopted as is, and
                        // later pages are added onto that same object.
                        tempMessageList = bean.getData().getList();
                    }

                    adapter.setList(tempMessageList);

                    // local offline data
                    offlineData.clearAllMemory_ListsApi(STATUS_API);
                    // The whole accumulated list is written back after clearing, not just the
                    // newest page. The cache therefore matches what is on screen.
                    for(int i=0; i< tempMessageList.size() ; i++) {
                        OrderListBean.Data.Lists data = tempMessageList.get(i);
                        offlineData.addOffLineData_ListsApi(STATUS_API, data.getOrderid(), data.getDriveruserid(), data.getDriverid(), data.getPublicdriveruserid(), data.getPublicdriverid(), data.getStaffuserid(), data.getStaffid(), data.getSonumber(), data.getRemark(), data.getStatus(), data.getCreated_at(), data.getUpdated_at());
                    }
                } catch (Exception e) {
                    // Reached when the response is not an OrderListBean, or when its data or list
                    // is missing.
                    Log.v("eedd", "eedd==eeHere>>" + e);
                    EmptyBean bean = (EmptyBean) o;
                }
            }

            @Override
            public void onFail(Throwable e) {
                // A failed request marks rv as having no more pages and closes both indicators.
                rv.setNoMore(true);
                rv.refreshComplete();
                rv.loadMoreComplete();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The switch matches no id, so each click reaches default and nothing happens.
        switch (v.getId()) {

            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        //每次刷新
        currentPage = 1;
        // Returning to this screen reloads page 1 with replacement, discarding rows added by
        // earlier load-mores.
        requestApi(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /*
    ***********  adapter *******************
     */
    private class RvAdapter extends RecyclerView.Adapter<RvAdapter.RvViewHolder> implements View.OnClickListener {
        /**
         * Null until the first load; getItemCount then reports zero. requestApi reads and grows
         * this very list.
         */
        private List<OrderListBean.Data.Lists> list;

        public RvAdapter() {
        }

        private OnRecyclerViewItemClickListener mOnItemClickListener = null;

        //setter
        public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }

        public void setList(List<OrderListBean.Data.Lists> list) {
            this.list = list;
            // The whole data set is reported as changed, so even a single appended page rebinds
            // every visible row.
            notifyDataSetChanged();
        }

        public List<OrderListBean.Data.Lists> getList() {
            return list;
        }

        @Override
        public void onClick(View view) {
            // One listener on the adapter handles all rows; the tapped view's tag tells it which
            // order was chosen.
            if (mOnItemClickListener != null) {
                //tag holds the bound order item
                mOnItemClickListener.onItemClick(view, view.getTag());
            }
        }

        @Override
        public RvViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            Log.v("aass", "aass=>>" + i);
            // Each new item view gets this adapter as its click listener. The row it represents is
            // set later, at bind time.
            View viewItem = LayoutInflater.from(getContext()).inflate(R.layout.rv_item_order, viewGroup, false);
            RvViewHolder holder = new RvViewHolder(viewItem);
            //将创建的View注册点击事件
            viewItem.setOnClickListener(this);
            return holder;
        }

        @Override
        public void onBindViewHolder(RvViewHolder holder, int i) {

            OrderListBean.Data.Lists bean = list.get(i);
            // Setting the tag on every bind keeps a recycled view pointing at the row it shows
            // now.
            holder.itemView.setTag(bean);

            holder.tv_do.setText(bean.getSonumber());
            holder.tv_status.setText(bean.getStatus());

        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        public class RvViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_do;
            private TextView tv_status;

            public RvViewHolder(View itemView) {
                super(itemView);
                tv_do = itemView.findViewById(R.id.tv_do);
                tv_status = itemView.findViewById(R.id.tv_status);
            }
        }
    }

}
