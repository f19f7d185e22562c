/*
 * Stand-in for com.zhouyou.recyclerview.XRecyclerView, a library that no package registry serves.
 * A RecyclerView with pull-to-refresh and load-more, holding only the members the app calls.
 */
package com.zhouyou.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /** How far, in pixels, a pull down at the top must go to refresh. */
    private static final float PULL_DISTANCE = 150;

    private LoadingListener loadingListener;
    private boolean loadingMoreEnabled = true;
    private boolean noMore;
    private boolean loadingMore;
    private float downY;

    public XRecyclerView(Context context) {
        super(context);
    }

    public XRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    /** With no more set, reaching the end loads nothing until the next pull-to-refresh. */
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loadingMore = false;
    }

    /** No refresh header is drawn here, so there is nothing to hide. */
    public void refreshComplete() {
    }

    public void loadMoreComplete() {
        loadingMore = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (loadingListener != null && !canScrollVertically(-1) && event.getY() - downY > PULL_DISTANCE) {
                    noMore = false;
                    loadingListener.onRefresh();
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /** A scroll that comes to rest on the last row asks for the next page, once until loadMoreComplete. */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadingListener == null || !loadingMoreEnabled || noMore || loadingMore) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
        if (manager.getItemCount() > 0 && manager.findLastVisibleItemPosition() == manager.getItemCount() - 1) {
            loadingMore = true;
            loadingListener.onLoadMore();
        }
    }
}
