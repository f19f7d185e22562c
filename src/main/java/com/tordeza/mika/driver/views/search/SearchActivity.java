/*
 * Lists orders from the server, either by the order number typed in the search box or, when opened
 * with the fromFilter extra, by the level and driver id passed in the intent. onCreate reads the
 * extras, then init wires up the list, its pull-to-refresh and load-more, and the search button,
 * and all of them go through requestApi. requestApi sends the current page and filters, and its
 * callback either replaces or extends the adapter's rows. The page counter currentPage is shared
 * state: each caller sets or bumps it before calling requestApi. Tapping a row opens the order
 * detail screen.
 */
package com.tordeza.mika.driver.views.search;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordeza.mika.driver.MainActivity;
import com.tordeza.mika.driver.R;
import com.tordeza.mika.driver.entity.EmptyBean;
import com.tordeza.mika.driver.entity.OrderListBean;
import com.tordeza.mika.driver.http.HttpApi;
import com.tordeza.mika.driver.impl.OnRecyclerViewItemClickListener;
import com.tordeza.mika.driver.sp.UserProfile;
import com.tordeza.mika.driver.views.home.OrderDetailActivity;
import com.tordeza.mika.driver.views.util.Obj_ActivityManager;
import com.tordeza.mika.driver.views.util.Obj_Dialog;
import com.tordeza.mika.driver.views.util.Obj_InternetConnection;
import com.tordeza.mika.driver.views.util.Obj_KeyboardManager;
import com.loopj.android.http.RequestParams;
import com.zhouyou.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds the live instance from onCreate until onDestroy, so
     * Obj_ActivityManager.closeAllActivity can finish this screen from elsewhere.
     */
    public static SearchActivity activity;

    private UserProfile up;
    private Context context;
    private XRecyclerView rv;
    private EditText et_search;
    private RvAdapter adapter;
    /**
     * Page sent as "current", where 1 is the first page; refresh and a new search reset it to 1,
     * and load more adds one before the request.
     */
    private int currentPage=1;
    /**
     * True when started with the fromFilter extra, which hides the search bar and loads results at
     * once instead of waiting for the button.
     */
    private boolean fromFilter;
    /**
     * Filter values from the intent; requestApi replaces a null or empty level with "all" and a
     * null or empty driver id with an empty string, and these replaced values stay in the fields
     * for later pages.
     */
    private String filterlevel,filterdriverid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        activity=this;
        context=SearchActivity.this;
        up=new UserProfile(context);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("");

        filterlevel=getIntent().getStringExtra("filterlevel");
        filterdriverid=getIntent().getStringExtra("filterdriverid");
        fromFilter=getIntent().getBooleanExtra("fromFilter",false);
        if (fromFilter){
            findViewById(R.id.ll_search).setVisibility(View.GONE);
        }else {
            findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
        }

        init();
    }


    private void init(){
        et_search=findViewById(R.id.et_search);
        if (!fromFilter){
            et_search.requestFocus();
        }
        findViewById(R.id.btn_search).setOnClickListener(SearchActivity.this);
        rv=findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(layoutManager);
        adapter=new RvAdapter();
        rv.setAdapter(adapter);

        // Each row's tag is its order bean, set in onBindViewHolder, so data here is the tapped
        // order; if the cast or the start throws, the tap has no effect.
        adapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View v, Object data) {
                try {
                    OrderListBean.Data.Lists lists=(OrderListBean.Data.Lists)data;
                    Intent i=new Intent(context,OrderDetailActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putString("orderId",lists.getOrderid());
                    i.putExtras(bundle);
                    startActivity(i);
                }catch (Exception ex){

                }
            }
        });
        rv.setLoadingMoreEnabled(true);
        rv.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // When offline this only stops the refresh indicator, and the shown rows stay.
                if (!Obj_InternetConnection.isConneting(context)){
                    rv.refreshComplete();
                    return;
                }

                // Clearing the adapter first empties the list on screen while the first page loads
                // again.
                currentPage=1;
                adapter.setList(null);
                requestApi(true);
            }
            @Override
            public void onLoadMore() {
                // Offline no page can be fetched, so the page stays.
                if (!Obj_InternetConnection.isConneting(context)){
                    rv.loadMoreComplete();
                    return;
                }
                // For example, after page 1 the counter becomes 2 and that page's result is
                // appended instead of replacing the rows.
                ++currentPage;
                requestApi(false);
            }
        });
        // Load the filtered results right away when opened from the filter screen
        if (fromFilter){
            requestApi(true);
        }

    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.btn_search){
            // A new search starts at the first page.
            currentPage=1;
            requestApi(true);
        }
    }


    private void requestApi(final boolean isClearList){
        // The keyboard is hidden before every request, whichever of button, refresh or load more
        // started it.
        Obj_KeyboardManager.hideKeyboard(SearchActivity.this);
        RequestParams params=new RequestParams();
        params.put("platform","android");
        params.put("userid",up.getUserid());
        params.put("token",up.getToken());
        params.put("current",currentPage);
        // The search text is read on every call, so later pages use what is in the box now, and an
        // empty box sends an empty order number.
        params.put("sonumber",et_search.getText().toString());
        params.put("status","");
        if(filterlevel==null||filterlevel.isEmpty()){
            filterlevel="all";
        }
        params.put("filterlevel",filterlevel);
        if(filterdriverid==null||filterdriverid.isEmpty()){
            filterdriverid="";
        }
        params.put("filterdriverid",filterdriverid);
        HttpApi.getInstance(context).orderLists(params, new HttpApi.ApiCallBack() {
            @Override
            public void onSuccess(Object obj) {
                // Both indicators are stopped because this one callback serves search, refresh and
                // load more alike.
                rv.refreshComplete();
                rv.loadMoreComplete();
                try {
                    // A list answer is an OrderListBean; any other type, or a missing data part,
                    // throws here and moves on to the message path below.
                    OrderListBean orderBean=(OrderListBean)obj;
                    List<OrderListBean.Data.Lists>list=adapter.getList();
                    // A first-page load starts a fresh list; otherwise the adapter's own list is
                    // extended in place, so 10 rows plus a second page of 10 gives 20.
                    if(isClearList){
                        list=new ArrayList<>();
                    }
                    if(list!=null){
                        list.addAll(orderBean.getData().getList());
                    }else {
                        // With no rows yet, the server's list itself becomes the adapter's list.
                        list=orderBean.getData().getList();
                    }
                    adapter.setList(list);
                }catch (Exception e){
                    // Any answer that is not an order list is handled as a message bean with a
                    // status and a message.
                    final EmptyBean bean=(EmptyBean)obj;
                    Log.v("wwqq", "wwqqwwqq==>>"+bean.getMessage());
                    // A message answer to a further page keeps the rows already shown.
                    if(isClearList){
                        adapter.setList(new ArrayList<OrderListBean.Data.Lists>());
                    }
                    Obj_Dialog.showCustomMessageDialog(context, getString(R.string.app_name), "" + bean.getMessage(), new Obj_Dialog.BtnOnclickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // When the status matches HttpApi.STATUS_500, ignoring case,
                            // confirming the dialog clears the stored profile, finishes every
                            // tracked screen and starts MainActivity.
                            if(bean.getStatus().equalsIgnoreCase(HttpApi.STATUS_500)){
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
                // After a failed request the list is marked as having no more pages, and both
                // indicators are stopped.
                rv.setNoMore(true);
                rv.refreshComplete();
                rv.loadMoreComplete();
            }
        });
    }


    /**
     * Static, so it holds no link to the activity; it keeps the row list and one click listener
     * shared by all rows.
     */
    public static class RvAdapter extends RecyclerView.Adapter<RvAdapter.RvViewHolder> implements View.OnClickListener {
        private List<OrderListBean.Data.Lists> list;

        public RvAdapter() {

        }

        private OnRecyclerViewItemClickListener mOnItemClickListener = null;

        public void setOnItemClickListener( OnRecyclerViewItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }

        /**
         * Stores the given reference without copying and redraws every row; null shows an empty
         * list.
         */
        public void setList(List<OrderListBean.Data.Lists> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public List<OrderListBean.Data.Lists> getList(){
            return  this.list;
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // The row's tag carries its bean, so the listener gets the data without looking up
                // a position.
                mOnItemClickListener.onItemClick(v, v.getTag());
            }
        }

        @Override
        public RvAdapter.RvViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Log.v("aass", "aass=>>" + viewType);
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_order, parent, false);
            RvAdapter.RvViewHolder holder = new RvAdapter.RvViewHolder(view);
            // The adapter itself handles the click of every row it creates.
            view.setOnClickListener(this);
            return holder;
        }

        @Override
        public void onBindViewHolder(RvAdapter.RvViewHolder holder, int position) {
            OrderListBean.Data.Lists bean = list.get(position);
            // Set on each bind, because a recycled view is reused for another order.
            holder.itemView.setTag(bean);
            holder.tv_do.setText(bean.getSonumber());
            holder.tv_status.setText(bean.getStatus());
        }

        @Override
        public int getItemCount() {
            return (list == null) ? 0 : list.size();
        }

        public class RvViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_do,tv_status;

            public RvViewHolder(View view) {
                super(view);
                tv_do=view.findViewById(R.id.tv_do);
                tv_status=view.findViewById(R.id.tv_status);
            }


        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference keeps closeAllActivity from calling finish on a destroyed
        // instance.
        activity=null;
    }


    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts the same as the back button.
        onBackPressed();
        return true;
    }
}
