/*
 * Checks that picking the store for zip code 75011 through the loader shows the store's welcome
 * text, and that after that dialog is dismissed, opening the navigation drawer menu does not show
 * it again.
 */
package rensavio.Dialogs;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import rensavio.Menus.navigationdrawer.NavigationDrawerActivity;
import rensavio.StoreApp;
import standin.Screen;
import standin.StandInServers;

/** Job: the store's welcome dialog when the project's menu first opens. */
@RunWith(RobolectricTestRunner.class)
public class TapDialogWelcomeTest {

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
    public void menuShowsTheStoresWelcomeMessageOnce() {
        StoreApp.pick(StoreApp.loader(), "75011");

        assertEquals("Welcome to Pizzeria Demo! Order for delivery or takeaway, and enjoy 10% off your first order"
                + " with the code BIENVENUE10.", StoreApp.latestMessage());
        // Dismissing first matters: if the menu showed the welcome again, the latest dialog would
        // be a new one that is still showing, and the last assertion would fail.
        ShadowDialog.getLatestDialog().dismiss();
        Screen.open(NavigationDrawerActivity.class, null);
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
    }
}
