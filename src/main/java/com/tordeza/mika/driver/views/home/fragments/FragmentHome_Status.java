/*
 * Shows a scrolling list of orders in the assign or reassign states, paged from the server and
 * copied into an offline cache for that status. Pull-to-refresh, load-more and every resume go
 * through requestApi. With no connection it rebuilds the list from the cache; otherwise it asks
 * HttpApi for page currentPage and merges the result. currentPage and the adapter's list are the
 * shared state: refresh and resume reset the page to 1, load-more raises it, and each successful
 * response rewrites the cache from the whole merged list. Tapping a row opens OrderDetailActivity
 * for that order.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class FragmentHome_Status extends Fragment implements View.OnClickListener {

    private ViewGroup rootView;
    /**
     * One-based page sent as the "current" parameter; refresh and onResume set it to 1, and each
     * online load-more adds one.
     */
    private int currentPage = 1;
    private XRecyclerView rv;
    private RvAdapter adapter;
    private UserProfile up;
    private OfflineData offlineData;
    public static FragmentHome_Status newInstance() {
        return new FragmentHome_Status();
    }

    public FragmentHome_Status() {
        // Required empty public constructor
    }

    /**
     * Sent as the status filter on every request, and also the key the offline cache is written
     * and read under, so both sides of the cache match.
     */
    private final String STATUS_API = "assign,reassign";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_home_status, container, false);
        // requestApi reads the user id and token from up; its first call comes from onResume,
        // which runs after this method.
        up = new UserProfile(getContext());
        init();
        return rootView;
    }

    private void init() {

        offlineData = new OfflineData(getContext());
        rv = rootView.findViewById(R.id.rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(linearLayoutManager);
        adapter = new RvAdapter();
        rv.setAdapter(adapter);
        // The tapped row's order comes back from its view tag and is cast to Lists. getOrderid and
        // getSonumber go into the extras orderId and orderNumber for OrderDetailActivity. Any
        // exception, such as a tag of another type, is swallowed and nothing opens.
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
                    // Offline no page is fetched: the offline path shows the whole cached list, so the
                    // page stays.
                    currentPage++;
                }
                requestApi(false);
            }
        });

    }


    /**
     * Builds the request from the profile, currentPage and the host's filters, then branches on
     * connectivity. onResumeFrom is read only on online success, where true drops the current list
     * so page 1 replaces it. Example: after two load-mores the list holds pages 1 to 3; a resume
     * sends current=1 with true, and the list becomes page 1 alone.
     */
    private void requestApi(boolean onResumeFrom) {

        final RequestParams params = new RequestParams();
        params.put("platform", "android");
        params.put("userid", up.getUserid());
        params.put("token", up.getToken());
        params.put("current", currentPage);
        params.put("sonumber", "");
        params.put("status", STATUS_API);
        // The host must be a HomeActivity or the cast throws. A null or empty filter level is sent
        // as "all". filterdriverid is left out when it is null, empty, or the text "null" in any
        // letter case.
        params.put("filterlevel", ((HomeActivity) getContext()).getFilterlevel() != null && !((HomeActivity) getContext()).getFilterlevel().isEmpty() ? ((HomeActivity) getContext()).getFilterlevel() : "all");
        if (((HomeActivity) getContext()).getFilterdriverid() != null && !((HomeActivity) getContext()).getFilterdriverid().isEmpty() && !((HomeActivity) getContext()).getFilterdriverid().equalsIgnoreCase("null")) {
            params.put("filterdriverid", ((HomeActivity) getContext()).getFilterdriverid());
        }

        // Offline, the whole cached list for this status is shown at once, whatever currentPage
        // is, and no server call is made.
        if (!Obj_InternetConnection.isConneting(getContext())) {
            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            JSONArray jsonArray = offlineData.getAllOffLineData_ListsApi(STATUS_API);
            try {
                List<OrderListBean.Data.Lists> offlineList = new ArrayList<>();

                // Rebuilds each row from the same twelve fields the success path stores. A missing
                // key makes getString throw, and the catch ignores it, so the adapter keeps what
                // it showed before.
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
                // Both indicators stop before parsing, so they end even if the code below throws.
                rv.refreshComplete();
                rv.loadMoreComplete();
                try {

                    Log.v("oonn", "oonn==fromOnResume>>" + onResumeFrom);
                    if(onResumeFrom==true){
                         adapter.setList(null);
                    }

                    OrderListBean bean = (OrderListBean) data;
                    Log.v("qqww", "qqww==bean>>" + bean.getData().getList().size());

                    // getList returns the adapter's own list object, so addAll appends in place,
                    // and setList is still called to notify the view. Example: 10 rows shown and
                    // page 2 brings 10 more, giving 20.
                    List<OrderListBean.Data.Lists> oldList = adapter.getList();
                    if (oldList != null) {
                        oldList.addAll(bean.getData().getList());
                    } else {
                        oldList = bean.getData().getList();
                    }
                    adapter.setList(oldList);

                    // The cache is rebuilt from every row now shown, not only the new page, so a
                    // later offline view shows all pages loaded so far.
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
                    Log.v("eedd", "eedd==eeHere>>" + ee);

                    // Any exception above, including a failed cast because the response was not an
                    // OrderListBean, lands here, and data is then read as an EmptyBean.
                    EmptyBean bean=(EmptyBean)data;
                    // A tab that has left its screen has nowhere to show the message.
                    if(bean.getStatus().equalsIgnoreCase(HttpApi.STATUS_500) && isAdded()){

                        // Confirming calls up.clearAllMemory and
                        // Obj_ActivityManager.closeAllActivity, then starts MainActivity.
                        Obj_Dialog.showCustomMessageDialog(getContext(),getString(R.string.app_name),""+bean.getMessage(), new Obj_Dialog.BtnOnclickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(bean.getStatus().equalsIgnoreCase(HttpApi.STATUS_500)){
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
            public void onFail(Throwable e) {
                // On failure, further load-more is switched off and both indicators stop; the rows
                // already shown stay.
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
     * Holds its rows by reference and reports taps through one listener. The adapter is the click
     * listener of each row view it inflates.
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
         * Null is accepted and shows nothing, because getItemCount counts null as zero. The list
         * is kept, not copied, so a caller's later changes to it show up.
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

            // The tag is set again on each bind, so a recycled row reports the order it shows now.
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
        // Each return to the screen reloads page 1 with onResumeFrom true, replacing the list.
        // Nothing else requests data when the view is created, so this call also makes the first
        // load.
        currentPage=1;
        requestApi(true);
        Log.v("oonn","oonn==onresume>>");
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
