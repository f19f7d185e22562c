/*
 * Shows a paged list of orders for the "public-pickup" status, loaded from HttpApi.orderLists and
 * mirrored into OfflineData so the same list can be shown without a connection. onCreateView sets
 * up the RecyclerView through init. onResume starts at page 1 and calls requestApi(true), while
 * pull-to-refresh and load-more call requestApi(false). A successful response is appended to the
 * adapter's list, and that whole list then replaces the cached rows for this status. Offline, the
 * cached JSON rows are rebuilt into items and shown instead, and tapping a row opens
 * OrderDetailActivity with that order's id and number.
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

public class FragmentHome_StatusPublicPickup extends Fragment implements View.OnClickListener {

    private View rootView;
    private UserProfile up;

    private XRecyclerView rv;
    private FragmentHome_StatusPublicPickup.RvAdapter adapter;
    private OfflineData offlineData;
    /**
     * Sent as the "current" request parameter. It is reset to 1 on refresh and resume, and raised
     * by one only when load-more runs with a connection.
     */
    private int currentPage = 1;
    /**
     * Used both as the "status" request parameter and as the OfflineData key, so the server list
     * and the cached list always refer to the same status.
     */
    private final String STATUS_API = "public-pickup";

    public static FragmentHome_StatusPublicPickup newInstance() {
        return new FragmentHome_StatusPublicPickup();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_home_status, container, false);
        // up supplies the userid and token for every request, and offlineData holds the cache.
        // Both must exist before onResume calls requestApi.
        up = new UserProfile(getContext());
        offlineData = new OfflineData(getContext());

        init();

        return rootView;
    }

    private void init(){

        rv = rootView.findViewById(R.id.rv);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.VERTICAL);

        rv.setLayoutManager(manager);
        adapter = new FragmentHome_StatusPublicPickup.RvAdapter();
        rv.setAdapter(adapter);
        // The adapter passes the tapped row's tag, which onBindViewHolder set to that row's Lists
        // item, so the cast here matches. Any failure is swallowed and nothing opens.
        adapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Object object) {
                try {
                    OrderListBean.Data.Lists item = (OrderListBean.Data.Lists) object;
                    Intent i = new Intent(getContext(), OrderDetailActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("orderId", item.getOrderid());
                    b.putSerializable("orderNumber", item.getSonumber());
                    i.putExtras(b);
                    startActivity(i);
                }catch (Exception e){

                }
            }
        });

        rv.setLoadingMoreEnabled(true);
        rv.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // do refresh
                if(!Obj_InternetConnection.isConneting(getContext()) )
                {
                    // Offline, requestApi returns early with cached data and no API callback runs.
                    // So the refresh indicator is stopped here instead.
                    rv.refreshComplete();
                }

                // Clearing the rows before requesting page 1 matters because onSuccess appends to
                // whatever list the adapter holds. With fromOnResume false, this is what keeps
                // page 1 from being added twice.
                currentPage = 1;
                adapter.setList(null);
                requestApi(false);
            }

            @Override
            public void onLoadMore() {
                // do load more
                if(!Obj_InternetConnection.isConneting(getContext()) )
                {
                    // Offline, the load-more indicator is stopped here, because the cached path
                    // never reaches the callbacks that would stop it.
                    rv.loadMoreComplete();
                } else {
                    // The next page is appended to the rows already shown. Offline no page is
                    // fetched, so the page stays.
                    currentPage++;
                }
                // fromOnResume is false, so the response for the new page is appended to the
                // current rows.
                requestApi(false);
            }
        });

    }

    /**
     * When fromOnResume is true, the old rows are dropped only once a successful response arrives,
     * so they stay visible while the request runs.
     */
    private void requestApi(final boolean fromOnResume){
        RequestParams params = new RequestParams();
        params.put("platform", "android");
        params.put("userid", up.getUserid());
        params.put("token", up.getToken());
        params.put("current", currentPage);
        params.put("sonumber", "");
        params.put("status", STATUS_API);
        // Casting getContext() to HomeActivity requires the fragment to be hosted by HomeActivity.
        // A null or empty filter level is sent as "all".
        params.put("filterlevel", ((HomeActivity) getContext()).getFilterlevel() != null && !((HomeActivity) getContext()).getFilterlevel().isEmpty() ? ((HomeActivity) getContext()).getFilterlevel() : "all");
        // The driver filter is sent only when it is non-null, non-empty and not the text "null" in
        // any letter case. Otherwise the parameter is left out entirely.
        if(((HomeActivity) getContext()).getFilterdriverid() != null && !((HomeActivity) getContext()).getFilterdriverid().isEmpty() && !((HomeActivity) getContext()).getFilterdriverid().equalsIgnoreCase("null")){
            params.put("filterdriverid", ((HomeActivity) getContext()).getFilterdriverid());
        }


        // offline: show the cached list for this status instead of calling the API
        if(!Obj_InternetConnection.isConneting(getContext()) )
        {
            Toast.makeText(getContext(), "No Internet Connection",Toast.LENGTH_SHORT).show();
            // Offline, the cached rows replace the shown list rather than being appended, whatever
            // page was requested. Each cached object is read field by field, and a missing key
            // makes getString throw. The catch then leaves the adapter's current rows in place.
            JSONArray jArr = offlineData.getAllOffLineData_ListsApi(STATUS_API);
            try {

                List<OrderListBean.Data.Lists> list = new ArrayList<>();
                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject jObj = jArr.getJSONObject(i);
                    // Lists is an inner class of Data, which is an inner class of OrderListBean,
                    // so each item needs fresh enclosing instances of both.
                    OrderListBean.Data.Lists item = new OrderListBean().new Data().new Lists();
                    item.setOrderid(jObj.getString("KEY_LISTS_ORDER_ID"));
                    item.setDriveruserid(jObj.getString("KEY_LISTS_DRIVER_USER_ID"));
                    item.setDriverid(jObj.getString("KEY_LISTS_DRIVER_ID"));
                    item.setPublicdriveruserid(jObj.getString("KEY_LISTS_PUBLIC_DRIVER_USER_ID"));
                    item.setPublicdriverid(jObj.getString("KEY_LISTS_PUBLIC_DRIVER_ID"));
                    item.setStaffuserid(jObj.getString("KEY_LISTS_STAFF_USER_ID"));
                    item.setStaffid(jObj.getString("KEY_LISTS_STAFF_ID"));
                    item.setSonumber(jObj.getString("KEY_LISTS_SO_NUMBER"));
                    item.setRemark(jObj.getString("KEY_LISTS_REMARK"));
                    item.setStatus(jObj.getString("KEY_LISTS_STATUS"));
                    item.setCreated_at(jObj.getString("KEY_LISTS_CREATED_AT"));
                    item.setUpdated_at(jObj.getString("KEY_LISTS_UPDATED_AT"));
                    list.add(item);
                }

                adapter.setList(list);
            }catch (Exception e){

            }

            // Returning here skips the network call, so currentPage has no effect while offline.
            return;

        }

        HttpApi.getInstance(getContext()).orderLists(params, new HttpApi.ApiCallBack() {
            @Override
            public void onSuccess(Object obj) {
                // One callback serves refresh, load-more and resume, so both indicators are
                // stopped whichever one started the request.
                rv.refreshComplete();
                rv.loadMoreComplete();

                try {
                    if(fromOnResume)
                        adapter.setList(null);

                    OrderListBean bean = (OrderListBean) obj;

                    Log.v("qqww", "qqww==bean>>"+bean.getData().getList().size());
                    // getList returns the adapter's own list, and addAll grows it in place.
                    // Example: 10 rows from page 1 plus 10 from page 2 gives 20 rows, all redrawn
                    // by setList.
                    List<OrderListBean.Data.Lists> list = adapter.getList();
                    if(list != null)
                        list.addAll(bean.getData().getList());
                    else
                        list = bean.getData().getList();


                    adapter.setList(list);

                    // replace the offline cache with the current list
                    offlineData.clearAllMemory_ListsApi(STATUS_API);
                    for(int i = 0; i < list.size(); i++) {
                        OrderListBean.Data.Lists item = list.get(i);
                        offlineData.addOffLineData_ListsApi(STATUS_API,
                                item.getOrderid(),
                                 item.getDriveruserid(),
                                 item.getDriverid(),
                                 item.getPublicdriveruserid(),
                                 item.getPublicdriverid(),
                                 item.getStaffuserid(),
                                 item.getStaffid(),
                                 item.getSonumber(),
                                 item.getRemark(),
                                 item.getStatus(),
                                 item.getCreated_at(),
                                item.getUpdated_at());
                    }

                }catch (Exception e){
                    // Reached when obj is not an OrderListBean or its data is missing. The rows
                    // already set on the adapter stay as they are.
                    Log.v("eedd", "eedd==eeHere>>"+ e);
                    EmptyBean bean = (EmptyBean) obj;
                }



            }

            @Override
            public void onFail(Throwable e) {
                // Marks the list as having no more pages and stops both indicators, without
                // touching the rows already shown.
                rv.setNoMore(true);
                rv.refreshComplete();
                rv.loadMoreComplete();
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){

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
        // This also runs right after the view is first created, so it performs the initial load.
        // On every later return, it reloads from page 1 and replaces the rows.
        currentPage = 1;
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

    /**
     * Holds the rows shown for this status, and a null list means zero rows. All row clicks go
     * through this adapter's one OnClickListener, which reads the row's tag.
     */
    private class RvAdapter extends RecyclerView.Adapter<RvAdapter.RvViewHolder> implements View.OnClickListener {

        private OnRecyclerViewItemClickListener mOnItemClickListener = null;
        private List<OrderListBean.Data.Lists> list;

        public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
            mOnItemClickListener = listener;
        }

        public void setList(List<OrderListBean.Data.Lists> list){
            // Stores the caller's list reference itself, so later addAll calls on it in onSuccess
            // change the adapter's data directly.
            this.list = list;
            notifyDataSetChanged();
        }

        public List<OrderListBean.Data.Lists> getList(){
            return list;
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, v.getTag());
            }

        }

        public class RvViewHolder extends RecyclerView.ViewHolder {

            private TextView tv_do, tv_status;


            public RvViewHolder(@NonNull View itemView) {
                super(itemView);
                tv_do = itemView.findViewById(R.id.tv_do);
                tv_status = itemView.findViewById(R.id.tv_status);
            }
        }

        @NonNull
        @Override
        public RvViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Log.v("aass", "aass=>>"+viewType);
            // The row is inflated against parent for its layout params but not attached, because
            // RecyclerView attaches it itself.
            View v = LayoutInflater.from(getContext()).inflate(R.layout.rv_item_order, parent, false);
            FragmentHome_StatusPublicPickup.RvAdapter.RvViewHolder vh = new FragmentHome_StatusPublicPickup.RvAdapter.RvViewHolder(v);
            //将创建的View注册点击事件
            v.setOnClickListener(this);
            return vh;
        }

        @Override
        public void onBindViewHolder(@NonNull FragmentHome_StatusPublicPickup.RvAdapter.RvViewHolder holder, final int position) {
            OrderListBean.Data.Lists item = list.get(position);
            // The tag is reset on every bind, so a recycled row view always carries the item it
            // currently shows when clicked.
            holder.itemView.setTag(item);
            holder.tv_do.setText(item.getSonumber());
            holder.tv_status.setText(item.getStatus());
        }

        @Override
        public int getItemCount() {
            // Returning 0 for a null list keeps onBindViewHolder from running after setList(null)
            // clears the rows.
            return list == null ? 0 : list.size();
        }


    }

}
