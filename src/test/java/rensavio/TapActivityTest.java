/*
 * Robolectric tests that open menu screens for numbered projects and check what those screens
 * share through TapActivity: the cart badge, closing on a shake, the welcome dialog and the result
 * of switchModule. Before each test, clean calls StandInServers.start and then reset; after it,
 * close calls Screen.close. The welcome helper drains the main looper before looking up the dialog
 * by its tag, so the checks see a dialog shown during start-up. The tests expect a welcome for
 * project 5 on its first opening only, and none for project 2.
 */
package rensavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import rensavio.Menus.list.MenuListActivity;
import rensavio.Menus.navigationdrawer.NavigationDrawerActivity;
import rensavio.Menus.tabbar.MenuTabBarActivity;
import rensavio.Store.Manager.GlobalCart;
import rensavio.Store.Manager.GlobalStore;
import standin.Screen;
import standin.StandInServers;

/** Job: TapActivity's services: cart badge, shake to close, welcome dialog once. */
@RunWith(RobolectricTestRunner.class)
public class TapActivityTest {

    @Before
    public void clean() {
        StandInServers.start();
        StandInServers.reset();
    }

    @After
    public void close() {
        Screen.close();
    }

    /**
     * Gives the dialog fragment tagged WelcomeDialog, or null when none was added. A dialog shown
     * through a committed fragment transaction is only added when the main looper runs that
     * transaction, so the looper is idled first; without that, a shown dialog could still read as
     * null.
     */
    private static DialogFragment welcome(TapActivity activity) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("WelcomeDialog");
    }

    @Test
    public void cartBadgeCountsTheItems() {
        NavigationDrawerActivity menu = StoreApp.pick(Projects.open(1), "75011");
        // The badge may not exist until the screen has loaded, so the test waits for it instead of
        // reading it at once; with nothing in the cart yet it is expected to be hidden.
        Screen.idleUntil(() -> menu.findViewById(R.id.menu_badge) != null);
        TextView badge = (TextView) menu.findViewById(R.id.menu_badge);
        assertEquals(View.GONE, badge.getVisibility());

        // Two of the first product plus one of the second give a quantity of 3 over 2 products;
        // the badge must show 3, the sum of the quantities, not the number of cart lines.
        GlobalCart.getInstance().addItem(GlobalStore.getInstance().getProducts().get(0), 2);
        GlobalCart.getInstance().addItem(GlobalStore.getInstance().getProducts().get(1), 1);
        // The cart changed without the screen being told, so pausing and resuming is where the
        // test expects the badge to be read again.
        menu.onPause();
        menu.onResume();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
    }

    @Test
    public void shakeClosesTheScreen() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // Robolectric's sensor manager has no sensors until one is added, so the accelerometer is
        // added before the screen is opened and looks for it.
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        MenuListActivity menu = Projects.menu(2, MenuListActivity.class);

        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        float g = SensorManager.GRAVITY_EARTH;
        // At rest the reading is 1 g on z alone, which must leave the screen open.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, g }).build());
        assertFalse(menu.isFinishing());

        // Now x is 3 g while z stays at g, a total of √10 g (about 3.16 g) against 1 g at rest;
        // the test expects this to count as a shake and the screen to start finishing.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 3 * g, 0, g }).build());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void welcomeIsShownOnce() {
        MenuTabBarActivity menu = Projects.menu(5, MenuTabBarActivity.class);
        DialogFragment dialog = welcome(menu);
        // AlertDialog puts its message in the view with id android.R.id.message, so the text is
        // read from there.
        TextView message = (TextView) dialog.getDialog().findViewById(android.R.id.message);
        assertEquals("Welcome to the Club House app.", message.getText().toString());

        // A second screen is opened with the first one's intent; the test expects the first
        // showing to be remembered beyond that activity, so this time no dialog is found.
        ActivityController<MenuTabBarActivity> again = Screen.open(MenuTabBarActivity.class, menu.getIntent());
        assertNull(welcome(again.get()));
    }

    @Test
    public void aModuleOpenedOnTheEmptyBackStackIsReportedOpenedThere() {
        MenuTabBarActivity menu = Projects.menu(5, MenuTabBarActivity.class);
        // On a screen that has just opened, the contact module is looked up by its identifier and
        // switched to with true as the second argument, and the call must return true.
        assertTrue(menu.switchModule(TapModules.get().moduleByIdentifier("ModuleContact"), true));
    }

    @Test
    public void noWelcomeWhenItIsOff() {
        MenuListActivity menu = Projects.menu(2, MenuListActivity.class);
        // Project 2's menu must open without a welcome dialog, so the helper finds nothing under
        // the tag.
        assertNull(welcome(menu));
    }
}
