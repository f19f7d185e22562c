package com.tordeza.mika.driver.impl;

import android.view.View;

public interface OnRecyclerViewItemClickListener {
    /**
     * data is the tag of the clicked row, the item it shows.
     */
    void onItemClick(View view, Object data);
}
