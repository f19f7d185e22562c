package com.tordeza.mika.driver.impl;

import android.view.View;

public interface OnRecyclerViewItemLongClickListener {
    /**
     * data is the tag of the long-pressed row, the item it shows.
     */
    void onItemLongClick(View view, Object data);
}
