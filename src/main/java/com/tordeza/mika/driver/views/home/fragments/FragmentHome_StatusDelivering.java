/*
 * Lists orders in the delivered state, paged from the server and kept in an offline cache under
 * that status. Refresh, load-more and each resume call requestApi. It shows the whole cached list
 * when there is no connection, or fetches page currentPage and adds it to the rows shown. The
 * shared state is currentPage and the adapter's list: refresh and resume go back to page 1,
 * load-more moves forward, and each success rewrites the cache with every row shown. Tapping a row
 * opens OrderDetailActivity.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class FragmentHome_StatusDelivering extends Fragment implements View.OnClickListener {

    private ViewGroup rootView;
    /**
     * One-based page sent as "current"; it goes back to 1 on refresh and resume and rises by one
     * per online load-more.
     */
    private int currentPage = 1;
    private XRecyclerView rv;
    private RvAdapter adapter;
    private UserProfile up;
    private OfflineData offlineData;
    public static FragmentHome_StatusDelivering newInstance() {
        return new FragmentHome_StatusDelivering();
    }

    public FragmentHome_StatusDelivering() {
        // Required empty public constructor
    }

    /**
     * Both the server's status filter and the key for this tab's offline cache, so reads and
     * writes stay on the same data.
     */
    private final String STATUS_API = "delivered";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_home_status, container, false);
        up = new UserProfile(getContext());
        // Both up and offlineData are set before init and before onResume's first requestApi,
        // which reads them.
        offlineData = new OfflineData(getContext());
        init();
        return rootView;
    }

    private void init() {

        rv = rootView.findViewById(R.id.rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(linearLayoutManager);
        adapter = new RvAdapter();
        rv.setAdapter(adapter);
        // Each row's tag holds its order. A tap casts it to Lists and starts OrderDetailActivity
        // with orderId and orderNumber taken from getOrderid and getSonumber. Any exception in
        // this path is swallowed.
        adapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Object item) {
                try{
                    OrderListBean.Data.Lists data=(OrderListBean.Data.Lists) item;
                    Intent intent=new Intent(getContext(), OrderDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("orderId", data.getOrderid());
                    bundle.putSerializable("orderNumber", data.getSonumber());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }catch(Exception e){

                }
            }
        });
        rv.setLoadingMoreEnabled(true);
        rv.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                if (!Obj_InternetConnection.isConneting(getContext())) {
                    rv.refreshComplete();
                }
                currentPage = 1;
                adapter.setList(null);
                requestApi(false);

            }

            @Override
            public void onLoadMore() {
                if (!Obj_InternetConnection.isConneting(getContext())) {
                    rv.loadMoreComplete();
                } else {
                    // Offline no page is fetched: the offline path shows the full cached list, so the
                    // page stays.
                    currentPage++;
                }
                requestApi(false);
            }
        });


    }

    /**
     * Sends the profile's user id and token, currentPage and the host's filters, then either loads
     * the cache or calls HttpApi.orderLists. With onResumeFrom true the success path first empties
     * the list. Example: rows for pages 1 and 2 are shown; a resume requests current=1 and the
     * list becomes page 1 only.
     */
    private void requestApi(boolean onResumeFrom) {

        final RequestParams params = new RequestParams();
        params.put("platform", "android");
        params.put("userid", up.getUserid());
        params.put("token", up.getToken());
        params.put("current", currentPage);
        params.put("sonumber", "");
        params.put("status", STATUS_API);
        // getContext() must be a HomeActivity or the cast throws. An empty or null filter level
        // becomes "all". filterdriverid is added only when it is not null, not empty and not the
        // word "null" ignoring case.
        params.put("filterlevel", ((HomeActivity) getContext()).getFilterlevel() != null && !((HomeActivity) getContext()).getFilterlevel().isEmpty() ? ((HomeActivity) getContext()).getFilterlevel() : "all");
        if (((HomeActivity) getContext()).getFilterdriverid() != null && !((HomeActivity) getContext()).getFilterdriverid().isEmpty() && !((HomeActivity) getContext()).getFilterdriverid().equalsIgnoreCase("null")) {
            params.put("filterdriverid", ((HomeActivity) getContext()).getFilterdriverid());
        }

        // With no connection, every cached row for this status is shown at once, whatever
        // currentPage is, and the method returns before any request.
        if (!Obj_InternetConnection.isConneting(getContext())) {
            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            JSONArray jsonArray = offlineData.getAllOffLineData_ListsApi(STATUS_API);
            try {
                List<OrderListBean.Data.Lists> offlineList = new ArrayList<>();

                // Reads back the twelve keys the success path stores. If one is missing, getString
                // throws, the catch ignores it, and the earlier list stays on screen.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    OrderListBean.Data.Lists jalist = new OrderListBean().new Data().new Lists();

                    jalist.setOrderid(object.getString("KEY_LISTS_ORDER_ID"));
                    jalist.setDriveruserid(object.getString("KEY_LISTS_DRIVER_USER_ID"));
                    jalist.setDriverid(object.getString("KEY_LISTS_DRIVER_ID"));
                    jalist.setPublicdriveruserid(object.getString("KEY_LISTS_PUBLIC_DRIVER_USER_ID"));
                    jalist.setPublicdriverid(object.getString("KEY_LISTS_PUBLIC_DRIVER_ID"));
                    jalist.setStaffuserid(object.getString("KEY_LISTS_STAFF_USER_ID"));
                    jalist.setStaffid(object.getString("KEY_LISTS_STAFF_ID"));
                    jalist.setSonumber(object.getString("KEY_LISTS_SO_NUMBER"));
                    jalist.setRemark(object.getString("KEY_LISTS_REMARK"));
                    jalist.setStatus(object.getString("KEY_LISTS_STATUS"));
                    jalist.setCreated_at(object.getString("KEY_LISTS_CREATED_AT"));
                    jalist.setUpdated_at(object.getString("KEY_LISTS_UPDATED_AT"));
                    offlineList.add(jalist);
                }

                adapter.setList(offlineList);
            } catch (Exception e) {
            }
            return;
        }

        HttpApi.getInstance(getContext()).orderLists(params, new HttpApi.ApiCallBack() {
            @Override
            public void onSuccess(Object data) {
                // Indicators stop first so a parse error below cannot leave them spinning.
                rv.refreshComplete();
                rv.loadMoreComplete();
                try {
                    if(onResumeFrom==true){
                        adapter.setList(null);
                    }

                    OrderListBean bean = (OrderListBean) data;
                    // The adapter's list object itself is returned, so new rows are appended in
                    // place. Example: 10 shown plus 10 from page 2 gives 20, and setList then
                    // notifies the view.
                    List<OrderListBean.Data.Lists> oldList = adapter.getList();
                    if (oldList != null) {
                        oldList.addAll(bean.getData().getList());
                    } else {
                        oldList = bean.getData().getList();
                    }
                    adapter.setList(oldList);

                    // Every row now shown is written back, not just this page, so the cache grows
                    // with each load-more and is reset to one page by refresh or resume.
                    offlineData.clearAllMemory_ListsApi(STATUS_API);
                    for (int i = 0; i < oldList.size(); i++) {
                        OrderListBean.Data.Lists jalist = oldList.get(i);
                        offlineData.addOffLineData_ListsApi(STATUS_API, jalist.getOrderid(), jalist.getDriveruserid(),
                                jalist.getDriverid(), jalist.getPublicdriveruserid(), jalist.getPublicdriverid(), jalist.getStaffuserid(),
                                jalist.getStaffid(), jalist.getSonumber(), jalist.getRemark(), jalist.getStatus(), jalist.getCreated_at(),
                                jalist.getUpdated_at()
                        );
                    }

                } catch (Exception ee) {
                    EmptyBean bean=(EmptyBean)data;

                }

            }

            @Override
            public void onFail(Throwable e) {
                // A failed request stops load-more by calling setNoMore(true), ends both
                // indicators and leaves the rows already shown.
                rv.setNoMore(true);
                rv.refreshComplete();
                rv.loadMoreComplete();


            }
        });
    }


    @Override
    public void onClick(View v) {
        v.getId();
    }


    /**
     * Keeps its rows by reference and acts as the click listener for every row view it creates,
     * passing each tap to one external listener.
     */
    private class RvAdapter extends RecyclerView.Adapter<RvAdapter.RvViewHolder> implements View.OnClickListener {

        private List<OrderListBean.Data.Lists> list;
        private OnRecyclerViewItemClickListener mOnItemClickListener=null;

        public RvAdapter() {
        }

        public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }
        /**
         * Null empties the view, since getItemCount treats it as zero. The list is stored as
         * given, so the success path's in-place appends show up once the view is notified.
         */
        public void setList(List<OrderListBean.Data.Lists> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public List<OrderListBean.Data.Lists> getList() {
            return list;
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                //注意这里使用getTag方法获取数据
                mOnItemClickListener.onItemClick(v,v.getTag());
            }
        }

        @NonNull
        @Override
        public RvViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Log.v("aass", "aass=>>" + viewType);
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.rv_item_order, parent, false);
            RvViewHolder holder = new RvViewHolder(itemView);
            //将创建的View注册点击事件
            itemView.setOnClickListener(this);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RvViewHolder holder, int position) {

            // The tag is set on every bind, so a recycled row view hands the order it currently
            // shows to the tap handler.
            final OrderListBean.Data.Lists data = list.get(position);
            if (holder.itemView != null) {
                //将数据保存在itemView的Tag中，以便点击时进行获取
                holder.itemView.setTag(data);
            }

            holder.tv_do.setText(data.getSonumber());
            holder.tv_status.setText(data.getStatus());

        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        public class RvViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_do,tv_status;

            public RvViewHolder(@NonNull View itemView) {
                super(itemView);
                tv_do = itemView.findViewById(R.id.tv_do);
                tv_status = itemView.findViewById(R.id.tv_status);
            }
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
        // Every resume, including the first after the view is created, reloads page 1 and replaces
        // the list. This keeps the tab current after returning from OrderDetailActivity.
        currentPage=1;
        requestApi(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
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


}
