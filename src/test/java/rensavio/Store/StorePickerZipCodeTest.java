/*
 * Drives the loader's zip code picker through StoreApp. A zip code of an active delivery zone
 * selects its store, while one of an inactive zone leaves the picker open with an error text.
 */
package rensavio.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rensavio.R;
import rensavio.Store.Manager.GlobalStore;
import rensavio.StoreApp;
import standin.Screen;
import standin.StandInServers;

/** Job: the store picked by zip code when app 1 starts (its two stores). */
@RunWith(RobolectricTestRunner.class)
public class StorePickerZipCodeTest {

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
    public void zipCodeOfADeliveryZonePicksItsStoreAndOpensTheMenu() {
        // pick types the code, presses the button and then expects the menu screen to start, so
        // the store is checked after that.
        StoreApp.pick(StoreApp.loader(), "69001");
        assertEquals("store0002", GlobalStore.getInstance().getSelectedStore().getStoreId());
    }

    @Test
    public void zipCodeOfAnInactiveZoneIsRefusedAndTheDialogStays() {
        Dialog picker = StoreApp.zipPicker(StoreApp.loader());

        // pickZip only types and presses, without waiting for a next screen, since none should
        // start here.
        StoreApp.pickZip(picker, "75020");

        assertTrue(picker.isShowing());
        assertEquals("Malheureusement, aucun de nos \u00e9tablissements ne livre \u00e0 cet endroit.",
                ((TextView) picker.findViewById(R.id.storepicker_error)).getText().toString());
    }
}
