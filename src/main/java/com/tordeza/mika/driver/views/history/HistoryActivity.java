/*
 * Lists the user's delivered and incomplete orders in an XRecyclerView, loading one page per
 * request through HttpApi.orderLists. Pull-to-refresh goes back to page 1 and empties the rows,
 * while load-more asks for the next page; both go through requestApi. Its answer appends rows to
 * the shared SearchActivity.RvAdapter. Tapping a row opens OrderDetailActivity for that order. An
 * answer that is not a usable order list is shown as a message, and its status can end the
 * session.
 */
package com.tordeza.mika.driver.views.history;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.tordeza.mika.driver.MainActivity;
import com.tordeza.mika.driver.R;
import com.tordeza.mika.driver.entity.EmptyBean;
import com.tordeza.mika.driver.entity.OrderListBean;
import com.tordeza.mika.driver.http.HttpApi;
import com.tordeza.mika.driver.impl.OnRecyclerViewItemClickListener;
import com.tordeza.mika.driver.sp.UserProfile;
import com.tordeza.mika.driver.views.home.OrderDetailActivity;
import com.tordeza.mika.driver.views.search.SearchActivity;
import com.tordeza.mika.driver.views.util.Obj_ActivityManager;
import com.tordeza.mika.driver.views.util.Obj_Dialog;
import com.tordeza.mika.driver.views.util.Obj_InternetConnection;
import com.loopj.android.http.RequestParams;
import com.zhouyou.recyclerview.XRecyclerView;

import java.util.List;

/**
 * The user's finished orders, delivered or incomplete, page by page, in SearchActivity's rows.
 */
public class HistoryActivity extends AppCompatActivity {
    /**
     * Sent as the status filter, so the server returns only orders in one of these two states.
     */
    private static final String STATUS_API = "delivered,incomplete";
    /**
     * Holds the running instance from onCreate until onDestroy sets it back to null.
     */
    public static HistoryActivity activity;

    private UserProfile up;
    private Context context;
    private XRecyclerView rv;
    private SearchActivity.RvAdapter adapter;
    /**
     * The page the next request asks for. It starts at 1, refresh sets it back to 1, and each
     * load-more raises it by 1.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        activity = this;
        context = this;
        up = new UserProfile(context);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("");

        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(context));
        adapter = new SearchActivity.RvAdapter();
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View v, Object data) {
                // The row's tag is the order row it shows, so this cast yields the order whose id
                // is passed on.
                OrderListBean.Data.Lists lists = (OrderListBean.Data.Lists) data;
                Intent intent = new Intent(context, OrderDetailActivity.class);
                intent.putExtra("orderId", lists.getOrderid());
                startActivity(intent);
            }
        });
        rv.setLoadingMoreEnabled(true);
        rv.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                if (!Obj_InternetConnection.isConneting(context)) {
                    rv.refreshComplete();
                }
                // Refresh starts over. With the list set to null, the next answer becomes the
                // whole list instead of being appended, so after pages 1 to 3 were shown only the
                // fresh page 1 remains.
                currentPage = 1;
                adapter.setList(null);
                requestApi();
            }

            @Override
            public void onLoadMore() {
                if (!Obj_InternetConnection.isConneting(context)) {
                    rv.loadMoreComplete();
                }
                // Raised before the request, so with pages 1 and 2 shown this asks for page 3.
                currentPage++;
                requestApi();
            }
        });
        requestApi();
    }

    /**
     * Appends the page to the rows shown; a refresh has cleared them first.
     */
    private void requestApi() {
        RequestParams params = new RequestParams();
        params.put("platform", "android");
        params.put("userid", up.getUserid());
        params.put("token", up.getToken());
        params.put("current", currentPage);
        params.put("sonumber", "");
        params.put("status", STATUS_API);
        HttpApi.getInstance(context).orderLists(params, new HttpApi.ApiCallBack() {
            @Override
            public void onSuccess(Object obj) {
                // Either gesture may have started this request, so both loading indicators are
                // stopped.
                rv.refreshComplete();
                rv.loadMoreComplete();
                try {
                    OrderListBean bean = (OrderListBean) obj;
                    List<OrderListBean.Data.Lists> list = adapter.getList();
                    // With no list yet (first load, or just after a refresh) this page becomes the
                    // list; otherwise its rows are added after the ones shown.
                    if (list != null) {
                        list.addAll(bean.getData().getList());
                    } else {
                        list = bean.getData().getList();
                    }
                    adapter.setList(list);
                } catch (Exception e) {
                    // Any exception above lands here, such as when the answer is not an
                    // OrderListBean or has no data. The answer is then read through the status and
                    // message that every bean shares.
                    final EmptyBean bean = (EmptyBean) obj;
                    Obj_Dialog.showCustomMessageDialog(context, getString(R.string.app_name), "" + bean.getMessage(), new Obj_Dialog.BtnOnclickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Status "500" logs the user out.
                            if (bean.getStatus().equalsIgnoreCase(HttpApi.STATUS_500)) {
                                up.clearAllMemory();
                                Obj_ActivityManager.closeAllActivity();
                                startActivity(new Intent(context, MainActivity.class));
                            }
                        }
                    });
                }
            }

            @Override
            public void onFail(Throwable error) {
                // After a failed request, load-more is turned off, so scrolling to the end no
                // longer asks for further pages.
                rv.setNoMore(true);
                rv.refreshComplete();
                rv.loadMoreComplete();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activity = null;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
