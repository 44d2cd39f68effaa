package rensavio.Dialogs;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import rensavio.Menus.navigationdrawer.NavigationDrawerActivity;
import rensavio.StoreApp;
import standin.StandInServers;

/** Job: the store's welcome dialog when the project's menu first opens. */
@RunWith(RobolectricTestRunner.class)
public class TapDialogWelcomeTest {

    @Before
    public void clean() {
        StandInServers.start();
        StandInServers.reset();
    }

    @Test
    public void menuShowsTheStoresWelcomeMessageOnce() {
        StoreApp.pick(StoreApp.loader(), "75011");

        assertEquals("Welcome to Pizzeria Demo! Order for delivery or takeaway, and enjoy 10% off your first order"
                + " with the code BIENVENUE10.", StoreApp.latestMessage());
        ShadowDialog.getLatestDialog().dismiss();
        Robolectric.buildActivity(NavigationDrawerActivity.class).setup();
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
    }
}
