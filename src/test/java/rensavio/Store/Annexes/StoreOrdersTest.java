/*
 * Robolectric tests for the orders service (index 0), whose TabHost shows the current orders in
 * tab 0 and the past orders in tab 1, and for the detail page of an order. The tab helper switches
 * the tab, idles the looper and returns the ListFragment placed in R.id.realtabcontent, so the
 * list is read only after the switch has taken effect. The expected counts are user0001's seeded
 * orders: one current and two past.
 */
package rensavio.Store.Annexes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.widget.TabHost;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import rensavio.R;
import rensavio.StoreApp;
import standin.Screen;
import standin.StandInServers;

/** Jobs of "Your orders": current and past orders in their tabs, an order's detail. */
@RunWith(RobolectricTestRunner.class)
public class StoreOrdersTest {

    @Before
    public void clean() {
        StandInServers.start();
        StandInServers.reset();
    }

    @After
    public void close() {
        Screen.close();
    }

    private static TapStoreAccountOrdersActivity orders() {
        return StoreApp.service(0, TapStoreAccountOrdersActivity.class).get();
    }

    private static ListFragment tab(TapStoreAccountOrdersActivity screen, int index) {
        ((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        shadowOf(Looper.getMainLooper()).idle();
        return (ListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    @Test
    public void tabsListTheCurrentAndThePastOrders() {
        TapStoreAccountOrdersActivity screen = orders();

        assertEquals(1, tab(screen, 0).getListAdapter().getCount());
        assertEquals(2, tab(screen, 1).getListAdapter().getCount());
    }

    @Test
    public void orderDetailShowsItsItemsAndTotal() {
        TapStoreAccountOrdersActivity screen = orders();
        ListFragment past = tab(screen, 1);

        // Opens the first past order; the detail is read from the same activity once the looper
        // has been idled.
        past.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Screen.texts(screen).containsAll(Arrays.asList(
                "Lunch menu", "Tiramisu", "Sparkling water", "2 pieces", "4.00 \u20ac", "23.50 \u20ac")));
    }

    @Test
    public void orderDetailKeepsItsOrderWhenTheScreenIsRecreated() {
        ActivityController<TapStoreAccountOrdersActivity> screen = StoreApp.service(0, TapStoreAccountOrdersActivity.class);
        tab(screen.get(), 1).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // The controller is kept so that the activity can be recreated and the new instance
        // reached through screen.get().
        screen.recreate();
        screen.get().onBackPressed(); // back to the detail, under the order list that the screen opens again
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Screen.texts(screen.get()).containsAll(Arrays.asList("Lunch menu", "Tiramisu", "23.50 \u20ac")));
    }
}
