/*
 * Shows a paged, pull-to-refresh list of orders with the "incomplete" status from the order list
 * API, and opens an order's detail screen when a row is tapped. requestApi builds each request
 * from the saved user id and token, the current page and the host HomeActivity's filters. Online
 * results go into the adapter, and the whole loaded list is written back to a per-status offline
 * cache; offline, the cached rows are shown instead. currentPage is shared state: onResume and
 * refresh set it to 1, and load-more advances it. The inner adapter owns the list that onSuccess
 * appends to in place, and it tags each row view with its order so a click can carry that order.
 */
package com.tordeza.mika.driver.views.home.fragments;

import android.app.Activity;
import android.content.DialogInterface;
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

import com.tordeza.mika.driver.MainActivity;
import com.tordeza.mika.driver.R;
import com.tordeza.mika.driver.entity.EmptyBean;
import com.tordeza.mika.driver.entity.OrderListBean;
import com.tordeza.mika.driver.http.HttpApi;
import com.tordeza.mika.driver.impl.OnRecyclerViewItemClickListener;
import com.tordeza.mika.driver.sp.UserProfile;
import com.tordeza.mika.driver.views.home.HomeActivity;
import com.tordeza.mika.driver.views.home.OrderDetailActivity;
import com.tordeza.mika.driver.views.offlineData.sharedPreference.OfflineData;
import com.tordeza.mika.driver.views.util.Obj_ActivityManager;
import com.tordeza.mika.driver.views.util.Obj_Dialog;
import com.tordeza.mika.driver.views.util.Obj_InternetConnection;
import com.loopj.android.http.RequestParams;
import com.zhouyou.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentHome_StatusIncomplete extends Fragment implements View.OnClickListener {
    private View rootView;
    private XRecyclerView rv;
    private RvAdapter adapter;
    /**
     * One-based page index, sent as "current" with every request.
     */
    private int currentPage=1;
    private UserProfile up;
    private OfflineData offlineData;
    private final String STATUS_API = "incomplete"; //跟API有关，不要乱改

    /**
     * Takes no arguments, so a new instance holds only its defaults until onCreateView runs.
     */
    public static FragmentHome_StatusIncomplete newInstance() {
        FragmentHome_StatusIncomplete fragment = new FragmentHome_StatusIncomplete();
        return fragment;
    }

    public FragmentHome_StatusIncomplete() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_home_status, container, false);
        // Both helpers must exist before init, because the loading callbacks and onResume reach
        // requestApi, which reads the user and the offline cache.
        up = new UserProfile(getContext());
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

        // The data argument is the row's tag set in onBindViewHolder, so it is the bound order.
        // Any failure, such as a tag of another type, is swallowed and nothing opens.
        adapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {
                try {
                    OrderListBean.Data.Lists datas = (OrderListBean.Data.Lists)data;
                    Intent intent = new Intent(getContext(), OrderDetailActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("orderId",datas.getOrderid());
                    b.putSerializable("orderNumber",datas.getSonumber());
                    intent.putExtras(b);
                    startActivity(intent);
                }catch (Exception e){

                }
            }
        });

        // Turns on the load-more footer, whose trigger calls onLoadMore below.
        rv.setLoadingMoreEnabled(true);

        rv.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Offline, the spinner is stopped here, because the offline branch of requestApi
                // returns without touching the refresh state.
                if(!Obj_InternetConnection.isConneting(getContext())){
                    rv.refreshComplete();
                }
                // The list is emptied before the request, so online the first page starts a fresh
                // list, and offline the cached rows fill the emptied adapter.
                currentPage = 1;
                adapter.setList(null);
                requestApi(false);
            }

            @Override
            public void onLoadMore() {
                if(!Obj_InternetConnection.isConneting(getContext())){
                    rv.loadMoreComplete();
                } else {
                    // The next page is requested and its rows appended in onSuccess. Offline no page
                    // is fetched, so the page stays.
                    currentPage++;
                }
                // Called in both cases; offline it takes the cache branch, and setList there
                // replaces the shown rows with the cached ones rather than appending.
                requestApi(false);
            }
        });
    }

    /**
     * fromOnResume makes a successful response replace the current rows instead of appending to
     * them.
     */
    private void requestApi(final boolean fromOnResume) {

        RequestParams params = new RequestParams();

        params.put("platform", "android");
        params.put("userid", up.getUserid());
        params.put("token", up.getToken());
        params.put("current", currentPage);
        params.put("sonumber", "");                // D/O number
        params.put("status", STATUS_API);               //"incomplete"
        // The cast needs the host activity to be a HomeActivity; any other host throws here. A
        // null or empty filter level is sent as "all".
        if(((HomeActivity)getContext()).getFilterlevel()==null||((HomeActivity)getContext()).getFilterlevel().isEmpty())
        {
            params.put("filterlevel", "all");
        }else{
            params.put("filterlevel",((HomeActivity)getContext()).getFilterlevel());
        }

        // The driver filter is left out when it is null, empty, or the text "null" in any letter
        // case.
        if(((HomeActivity)getContext()).getFilterdriverid()!=null&&!((HomeActivity)getContext()).getFilterdriverid().isEmpty()&&!((HomeActivity)getContext()).getFilterdriverid().equalsIgnoreCase("null"))
        {
            params.put("filterdriverid",((HomeActivity)getContext()).getFilterdriverid());
        }

        // The cached rows are used only when there is no connection, and the method returns before
        // any network call.
        if(!Obj_InternetConnection.isConneting(getContext())){
            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            JSONArray jsArray = offlineData.getAllOffLineData_ListsApi(STATUS_API);
            try {

                List<OrderListBean.Data.Lists> listDatas = new ArrayList<>();

                // Each cached entry must hold every key read below; a missing key throws, the
                // catch skips setList, and the adapter keeps its previous rows.
                for (int i=0;i<jsArray.length();i++){
                    JSONObject item = jsArray.getJSONObject(i);

                    // Data and Lists are inner classes, so each needs an enclosing instance, which
                    // is why a throwaway bean and Data are made per row.
                    OrderListBean b = new OrderListBean();
                    OrderListBean.Data ob = b.new Data();
                    OrderListBean.Data.Lists od = ob.new Lists();

                    od.setOrderid(item.getString("KEY_LISTS_ORDER_ID"));
                    od.setDriveruserid(item.getString("KEY_LISTS_DRIVER_USER_ID"));
                    od.setDriverid(item.getString("KEY_LISTS_DRIVER_ID"));
                    od.setPublicdriveruserid(item.getString("KEY_LISTS_PUBLIC_DRIVER_USER_ID"));
                    od.setPublicdriverid(item.getString("KEY_LISTS_PUBLIC_DRIVER_ID"));
                    od.setStaffuserid(item.getString("KEY_LISTS_STAFF_USER_ID"));
                    od.setStaffid(item.getString("KEY_LISTS_STAFF_ID"));
                    od.setSonumber(item.getString("KEY_LISTS_SO_NUMBER"));
                    od.setRemark(item.getString("KEY_LISTS_REMARK"));
                    od.setStatus(item.getString("KEY_LISTS_STATUS"));
                    od.setCreated_at(item.getString("KEY_LISTS_CREATED_AT"));
                    od.setUpdated_at(item.getString("KEY_LISTS_UPDATED_AT"));

                    listDatas.add(od);
                }

                adapter.setList(listDatas);
            }catch (Exception e){

            }
            return;
        }
        HttpApi.getInstance(getContext()).orderLists(params, new HttpApi.ApiCallBack() {
            @Override
            public void onSuccess(Object obj) {
                // Both indicators are stopped whichever action started the request, since the
                // callback cannot tell refresh from load-more.
                rv.refreshComplete();
                rv.loadMoreComplete();
                try {
                    // Cleared only when the response arrives, so the old rows stay visible while
                    // the onResume request is in flight.
                    if(fromOnResume)adapter.setList(null);
                    OrderListBean bean = (OrderListBean)obj;

                    // getList returns the adapter's own list, so addAll grows it in place. If it
                    // is null, as after a refresh, the page list itself becomes the adapter's
                    // list.
                    List<OrderListBean.Data.Lists> listDatas = adapter.getList();
                    if(listDatas!=null){
                        listDatas.addAll(bean.getData().getList());
                    }else{
                        listDatas = bean.getData().getList();
                    }
                    adapter.setList(listDatas);

                    // The cache is wiped and rewritten from everything loaded so far, not just
                    // this page; after pages 1 and 2 with 10 rows each, it holds 20 rows.
                    offlineData.clearAllMemory_ListsApi(STATUS_API);
                    for(int i=0;i<listDatas.size();i++){
                        OrderListBean.Data.Lists lists = listDatas.get(i);

                        offlineData.addOffLineData_ListsApi(STATUS_API,lists.getOrderid(),
                                lists.getDriveruserid(),lists.getDriverid(),lists.getPublicdriveruserid(),lists.getPublicdriverid(),
                                lists.getStaffuserid(),lists.getStaffid(),lists.getSonumber(),lists.getRemark(),lists.getStatus(),lists.getCreated_at(),
                                lists.getUpdated_at());
                    }

                } catch (Exception e) {
                    // Any exception above lands here, including when the response is not an
                    // OrderListBean, and then the response is read as an EmptyBean.
                    final EmptyBean bean = (EmptyBean)obj;

                    // A tab that has left its screen has nowhere to show the message.
                    if (bean.getStatus().equalsIgnoreCase(HttpApi.STATUS_500) && isAdded()) {
                        Obj_Dialog.showCustomMessageDialog(getContext(), getString(R.string.app_name), "" + bean.getMessage(), new Obj_Dialog.BtnOnclickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // On confirm the stored profile is cleared, every tracked activity
                                // is closed, and MainActivity is started.
                                if (bean.getStatus().equalsIgnoreCase(HttpApi.STATUS_500)) {
                                    up.clearAllMemory();
                                    Obj_ActivityManager.closeAllActivity();
                                    startActivity(new Intent(getContext(), MainActivity.class));
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onFail(Throwable error) {
                // After any failure the list stops offering load-more until the view resets its
                // no-more state; the rows already shown stay.
                rv.setNoMore(true);
                rv.refreshComplete();
                rv.loadMoreComplete();
            }
        });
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
        // Each time the tab resumes, it reloads from page 1 and discards earlier pages once the
        // reply comes in.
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
     * Holds the rows shown and forwards row clicks to one listener, passing the order bound to
     * that row.
     */
    private class RvAdapter extends RecyclerView.Adapter<RvAdapter.RvViewHolder> implements View.OnClickListener{

        /**
         * May be null; getItemCount then reports zero rows.
         */
        private List<OrderListBean.Data.Lists> list;

        private OnRecyclerViewItemClickListener mOnItemClickListener = null;

        public RvAdapter() {

        }

        public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }

        /**
         * Replaces the reference and redraws every row; the caller keeps sharing the list it
         * passed in.
         */
        public void setList(List<OrderListBean.Data.Lists> list){
            this.list = list;
            notifyDataSetChanged();
        }
        public List<OrderListBean.Data.Lists> getList(){
            return this.list;
        }

        @Override
        public void onClick(View v) {
            // With no listener set, clicks are ignored.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v,v.getTag());
            }
        }

        @Override
        public RvViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            Log.v("aass","aass=>>"+i);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.rv_item_order,viewGroup,false);
            RvViewHolder vh = new RvViewHolder(view);
            // Every row shares this adapter as its click handler; it tells rows apart by their
            // tags.
            view.setOnClickListener(this);

            return vh;
        }

        @Override
        public void onBindViewHolder(RvViewHolder viewHolder, int i) {
            // Tagging the row with its bean lets onClick hand the order to the item listener
            // without looking up the position.
            OrderListBean.Data.Lists bean = list.get(i);
            viewHolder.itemView.setTag(bean);

            viewHolder.tv_do.setText(bean.getSonumber());
            viewHolder.tv_status.setText(bean.getStatus());
        }

        @Override
        public int getItemCount() {
            return list==null?0:list.size();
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
