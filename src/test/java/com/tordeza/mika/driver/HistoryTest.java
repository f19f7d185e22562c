/*
 * Checks, against the seeded backend, that the drawer's history item opens HistoryActivity, that
 * its list shows ali's finished orders newest first with their statuses, and that tapping a row
 * opens that order's detail by id.
 */
package com.tordeza.mika.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.tordeza.mika.driver.views.history.HistoryActivity;
import com.tordeza.mika.driver.views.home.HomeActivity;
import com.tordeza.mika.driver.views.home.OrderDetailActivity;

import org.junit.Test;

public class HistoryTest extends AppTestBase {

    @Test
    public void historyFromTheDrawerListsTheDriversFinishedOrdersOnly() throws Exception {
        HomeActivity home = start(HomeActivity.class, logIn("ali", "ali123"));
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_history, 0);
        // Robolectric records the started intent instead of launching it, so the test starts
        // HistoryActivity from it by hand.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
        HistoryActivity history = start(HistoryActivity.class, intent);
        RecyclerView rv = history.findViewById(R.id.rv);
        // The list fills from an answer on another thread, so the test waits for rows before
        // reading them.
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        assertEquals("SO1023,SO1021", rows(rv, R.id.tv_do));
        assertEquals("incomplete,delivered", rows(rv, R.id.tv_status));
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Row 1 is SO1021, whose detail gets the order id 21 as a string extra.
        assertEquals("21", detail.getStringExtra("orderId"));
    }
}
