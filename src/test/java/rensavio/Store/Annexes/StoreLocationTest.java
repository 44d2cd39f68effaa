package rensavio.Store.Annexes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rensavio.Menus.navigationdrawer.NavigationDrawerActivity;
import rensavio.R;
import rensavio.StoreApp;
import standin.Screen;
import standin.StandInServers;

/** Jobs of "Our shops": the stores listed, one store's page. */
@RunWith(RobolectricTestRunner.class)
public class StoreLocationTest {

    @Before
    public void clean() {
        StandInServers.start();
        StandInServers.reset();
    }

    @After
    public void close() {
        Screen.close();
    }

    @Test
    public void listShowsEveryStore() {
        NavigationDrawerActivity menu = StoreApp.open();
        StoreApp.module(menu, "Our shops");

        assertTrue(Screen.texts(menu).containsAll(Arrays.asList("Pizzeria Demo Paris", "12 rue des Boulets",
                "Pizzeria Demo Lyon", "5 rue Gasparin")));
    }

    @Test
    public void storePageShowsItsWeekAddressAndPhone() {
        NavigationDrawerActivity menu = StoreApp.open();
        StoreApp.module(menu, "Our shops");

        ((ListView) menu.findViewById(R.id.genericList)).performItemClick(null, 1, 1);
        // The row click is handled through the main looper, so the looper is idled before the
        // store page is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Opening hours are laid out in columns, each a single text with one line per day: the day
        // names, the lunch slots (five open days, then Closed twice for Saturday and Sunday) and
        // the evening slots.
        String open = "11:45 - 14:00\n";
        assertTrue(Screen.texts(menu).containsAll(Arrays.asList("Pizzeria Demo Lyon",
                "Monday\nTuesday\nWednesday\nThursday\nFriday\nSaturday\nSunday",
                open + open + open + open + open + "Closed\nClosed",
                "18:45 - 22:00\n18:45 - 22:00\n18:45 - 22:00\n18:45 - 22:00\n18:45 - 22:30\n18:45 - 22:30\nClosed",
                "5 rue Gasparin\nGround floor\n69002 Lyon", "0478000022")));
    }

    @Test
    public void storePageKeepsItsStoreWhenTheScreenIsRecreated() {
        NavigationDrawerActivity menu = StoreApp.open();
        StoreApp.module(menu, "Our shops");
        ((ListView) menu.findViewById(R.id.genericList)).performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // recreate builds a new activity, so the test looks up the resumed
        // NavigationDrawerActivity instead of reading the old menu reference.
        menu.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        Activity rebuilt = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).stream()
                .filter(a -> a instanceof NavigationDrawerActivity).findFirst().get();
        assertTrue(Screen.texts(rebuilt).containsAll(Arrays.asList("Pizzeria Demo Lyon", "5 rue Gasparin\nGround floor\n69002 Lyon")));
    }
}
