/*
 * Shows a paged list of orders with the hub-pickup status and keeps an offline copy of it. Each
 * request sends the user's credentials, the page number in currentPage and the filter values read
 * from the host HomeActivity. Online, HttpApi.orderLists returns a page; it is appended to the
 * adapter's list, and the cache for this status is then rewritten with the whole list. Offline, a
 * toast is shown and the list is rebuilt from that cache. onResume reloads from page 1,
 * pull-to-refresh clears the list and reloads, and load-more asks for the next page. Tapping a row
 * opens OrderDetailActivity for that order.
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

public class FragmentHome_StatusHubPickup  extends Fragment implements View.OnClickListener{

    private View rootView;
    private XRecyclerView rv;
    private RvAdapter adapter;
    /**
     * Page numbers start at 1 and are sent as the "current" parameter. They are reset to 1 by
     * refresh and resume and raised by one on each online load-more.
     */
    private int currentPage = 1;

    private UserProfile up;
    private OfflineData offlineData;

    /**
     * Used both as the "status" request parameter and as the key under which OfflineData stores
     * this list, so the request and the cache refer to the same status.
     */
    private final String STATUS_API = "hub-pickup";

    public static FragmentHome_StatusHubPickup newInstance() {
        FragmentHome_StatusHubPickup f = new FragmentHome_StatusHubPickup();
        return f;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_home_status, container, false);
        up  = new UserProfile(getContext());
        offlineData = new OfflineData(getContext());

        init();
        return rootView;
    }

    private void init(){
        rv = rootView.findViewById(R.id.rv);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        rv.setLayoutManager(manager);
        adapter = new RvAdapter();
        rv.setAdapter(adapter);
        // Row data reaches this listener through the view tag that onBindViewHolder sets, so the
        // cast below expects the Lists object for that row.
        adapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {
                // Any failure, such as a failed cast or the activity failing to start, is
                // swallowed, so the tap simply does nothing.
                try {
                    OrderListBean.Data.Lists lists = (OrderListBean.Data.Lists)data;
                    Intent i = new Intent(getContext(), OrderDetailActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("orderId",lists.getOrderid());
                    b.putSerializable("orderNumber",lists.getSonumber());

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
                // Offline, the refresh spinner is stopped at once. requestApi still runs below and
                // fills the list from the cache.
                if(!Obj_InternetConnection.isConneting(getContext())){
                    rv.refreshComplete();
                }
                // Clearing the adapter first makes the success path take the fresh page as the
                // whole list instead of appending it to the old rows.
                currentPage = 1;
                adapter.setList(null);
                requestApi(false);
            }

            @Override
            public void onLoadMore() {
                // As with refresh, the offline path never ends load-more itself. Offline loading
                // fetches no page, so the page counter stays.
                if(!Obj_InternetConnection.isConneting(getContext())){
                    rv.loadMoreComplete();
                } else {
                    currentPage += 1;
                }
                requestApi(false);
            }
        });
    }

    /**
     * fromOnResume controls whether the success path clears the current rows before adding the
     * page. Each getContext() cast requires the fragment to be hosted by HomeActivity, or a
     * ClassCastException is thrown.
     */
    private void requestApi(final boolean fromOnResume){
        RequestParams params  = new RequestParams();
        params.put("platform","android");
        params.put("userid",up.getUserid());
        params.put("token",up.getToken());
        params.put("current",currentPage);
        params.put("sonumber","");
        params.put("status",STATUS_API);
        // A null or empty filter level from the host is sent as "all". For example, "" becomes
        // "all", while "high" is sent unchanged.
        params.put("filterlevel",((HomeActivity)getContext()).getFilterlevel()!=null && !((HomeActivity)getContext()).getFilterlevel().isEmpty()?
                ((HomeActivity)getContext()).getFilterlevel():"all"
        );

        // The driver filter is sent only when it is non-null, non-empty and not the text "null" in
        // any case. For example, "NULL" is left out and "42" is sent.
        if(((HomeActivity)getContext()).getFilterdriverid()!=null && !((HomeActivity)getContext()).getFilterdriverid().isEmpty()
        &&  !((HomeActivity)getContext()).getFilterdriverid().equalsIgnoreCase("null")){
            params.put("filterdriverid",((HomeActivity)getContext()).getFilterdriverid());
        }

        if(!Obj_InternetConnection.isConneting(getContext())){
            Toast.makeText(getContext(),"No Internet Connection",Toast.LENGTH_SHORT).show();

            // Offline: show the cached list for this status
            JSONArray jsonArray = offlineData.getAllOffLineData_ListsApi(STATUS_API);

            try {
                List<OrderListBean.Data.Lists> list = new ArrayList<>();
                int i =0;
                // Rebuilds each cached JSON object into a Lists bean using the same twelve fields
                // the success path stores. If any key is missing, getString throws, the catch
                // swallows it, and setList is never reached, so the rows already on screen stay.
                while (i<jsonArray.length()) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Lists is an inner class of Data, which is an inner class of OrderListBean,
                    // so outer instances must be built first to create it.
                    OrderListBean.Data.Lists lists = (new OrderListBean()).new Data().new Lists();
                    lists.setOrderid(jsonObject.getString("KEY_LISTS_ORDER_ID"));
                    lists.setDriveruserid(jsonObject.getString("KEY_LISTS_DRIVER_USER_ID"));
                    lists.setDriverid(jsonObject.getString("KEY_LISTS_DRIVER_ID"));
                    lists.setPublicdriveruserid(jsonObject.getString("KEY_LISTS_PUBLIC_DRIVER_USER_ID"));
                    lists.setPublicdriverid(jsonObject.getString("KEY_LISTS_PUBLIC_DRIVER_ID"));
                    lists.setStaffuserid(jsonObject.getString("KEY_LISTS_STAFF_USER_ID"));
                    lists.setStaffid(jsonObject.getString("KEY_LISTS_STAFF_ID"));
                    lists.setSonumber(jsonObject.getString("KEY_LISTS_SO_NUMBER"));
                    lists.setRemark(jsonObject.getString("KEY_LISTS_REMARK"));
                    lists.setStatus(jsonObject.getString("KEY_LISTS_STATUS"));
                    lists.setCreated_at(jsonObject.getString("KEY_LISTS_CREATED_AT"));
                    lists.setUpdated_at(jsonObject.getString("KEY_LISTS_UPDATED_AT"));
                    list.add(lists);
                    i++;
                }
                adapter.setList(list);
            }catch (Exception e){}

        }else {

            // Both callbacks stop the refresh and load-more indicators, whichever one started the
            // request.
            HttpApi.getInstance(getContext()).orderLists(params, new HttpApi.ApiCallBack() {
                @Override
                public void onSuccess(Object o) {
                    rv.refreshComplete();
                    rv.loadMoreComplete();
                    try {
                        // On resume the fetched page is page 1, so the old rows are dropped and
                        // the page replaces them instead of being appended.
                        if(fromOnResume){
                            adapter.setList(null);
                        }
                        OrderListBean bean = (OrderListBean) o;
                        Log.v("qqww", "qqww==bean>>" + bean.getData().getList().size());

                        // The adapter's own list is extended in place. For example, with 10 rows
                        // shown and a 10-row page 2, the adapter ends up with 20 rows; setList
                        // then redraws them.
                        List<OrderListBean.Data.Lists> list = adapter.getList();
                        if (list != null) {
                            list.addAll(bean.getData().getList());
                        } else {
                            // When the adapter holds no list, such as after a refresh, the
                            // response's list object itself becomes the adapter's list.
                            list = bean.getData().getList();
                        }
                        adapter.setList(list);


                        // The cache is cleared and rewritten with every row now shown, not just
                        // the latest page. After pages 1 and 2 with 10 rows each, it holds 20
                        // entries.
                        offlineData.clearAllMemory_ListsApi(STATUS_API);
                        int i= 0 ;
                        while (i<list.size()){
                            OrderListBean.Data.Lists lists = list.get(i);
                            offlineData.addOffLineData_ListsApi(STATUS_API,lists.getOrderid(),lists.getDriveruserid(),lists.getDriverid(),lists.getPublicdriveruserid(),lists.getPublicdriverid(),lists.getStaffuserid(),
                                    lists.getStaffid(),lists.getSonumber(),lists.getRemark(),lists.getStatus(),lists.getCreated_at(),lists.getUpdated_at()
                            );
                            i++;
                        }

                    } catch (Exception e) {
                        Log.v("eedd", "eedd==eeHere>>" + e);
                        EmptyBean bean = (EmptyBean) o;
                    }

                }

                @Override
                public void onFail(Throwable throwable) {
                    // After any failure, further load-more is turned off.
                    rv.setNoMore(true);
                    rv.refreshComplete();
                    rv.loadMoreComplete();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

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
        // This runs on every resume, including the first display, so the initial load happens here
        // rather than in onCreateView.
        currentPage = 1;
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


    /**
     * Keeps a reference to the rows and a single listener. One click handler is attached per row
     * view when it is created, and the row's data is passed through the view tag.
     */
    private class RvAdapter extends RecyclerView.Adapter<RvAdapter.RvViewHolder> implements View.OnClickListener{
        private List<OrderListBean.Data.Lists> list;
        private OnRecyclerViewItemClickListener mOnItemClickListener = null;
        public RvAdapter(){

        }
        public void setOnItemClickListener(OnRecyclerViewItemClickListener listener){
            mOnItemClickListener = listener;
        }

        /**
         * Stores the given reference without copying it and redraws every row. Passing null
         * empties the list.
         */
        public void setList(List<OrderListBean.Data.Lists> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public List<OrderListBean.Data.Lists> getList(){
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
            Log.v("aass","aass=>>"+viewType);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.rv_item_order,parent,false);
            RvViewHolder holder = new RvViewHolder(view);
            view.setOnClickListener(this);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RvViewHolder holder, final int position) {
            // list is non-null here, because getItemCount reports 0 rows while it is null.
            OrderListBean.Data.Lists lists = list.get(position);
            // The tag is reset on every bind, so a recycled view always reports the row it
            // currently shows.
            holder.itemView.setTag(lists);

            holder.tv_do.setText(lists.getSonumber());
            holder.tv_status.setText(lists.getStatus());
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return  list==null?0:list.size();
        }



        public class RvViewHolder extends RecyclerView.ViewHolder{
            private TextView tv_do,tv_status;
            public RvViewHolder(@NonNull View itemView) {
                super(itemView);
                tv_do = itemView.findViewById(R.id.tv_do);
                tv_status = itemView.findViewById(R.id.tv_status);
            }
        }
    }
}
