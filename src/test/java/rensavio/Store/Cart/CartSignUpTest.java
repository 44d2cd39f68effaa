/*
 * Robolectric test of creating an account from the cart's login gate. The cart starts the
 * create-user screen for a result; the test builds that screen from the captured intent, signs up,
 * and then hands the result code and intent back to the cart by hand. The cart must then move on
 * to the delivery fragment, with GlobalStore and GlobalCart agreeing on the new user.
 */
package rensavio.Store.Cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import rensavio.Menus.navigationdrawer.NavigationDrawerActivity;
import rensavio.R;
import rensavio.Store.Annexes.TapStoreCreateUserActivity;
import rensavio.Store.Manager.GlobalCart;
import rensavio.Store.Manager.GlobalStore;
import rensavio.StoreApp;
import standin.Screen;
import standin.StandInServers;

/** Job: create an account from the cart's login (request 100) and go on ordering with it. */
@RunWith(RobolectricTestRunner.class)
public class CartSignUpTest {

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
    public void accountCreatedFromTheCartLoginLogsInAndGoesToDelivery() {
        NavigationDrawerActivity menu = StoreApp.open();
        // Two units of the first product are added directly so that the cart is not empty when the
        // order button is pressed.
        GlobalCart.getInstance().addItem(GlobalStore.getInstance().getProducts().get(0), 2);
        shadowOf(menu).clickMenuItem(R.id.action_cart);
        TapStoreCartActivity cart = StoreApp.next(menu, TapStoreCartActivity.class).get();
        cart.findViewById(R.id.orderButton).performClick();
        // The login gate appears only after the order click has been handled, so the test waits
        // until its sign-up button exists.
        Screen.idleUntil(() -> cart.findViewById(R.id.signup_button) != null);

        cart.findViewById(R.id.signup_button).performClick();
        // Robolectric does not launch activities that are started for a result, so the intent is
        // taken from the cart's shadow and opened with Screen.open.
        ShadowActivity.IntentForResult toSignUp = shadowOf(cart).getNextStartedActivityForResult();
        TapStoreCreateUserActivity signUp = Screen.open(TapStoreCreateUserActivity.class, toSignUp.intent).get();
        StoreApp.signUp(signUp, "nina@pizzeria.example", "0611223344");
        Screen.idleUntil(signUp::isFinishing);
        // Delivers the result to the cart explicitly, using the code and intent the sign-up screen
        // set before finishing; without this step the cart never receives a result in this test.
        shadowOf(cart).receiveResult(toSignUp.intent, shadowOf(signUp).getResultCode(), shadowOf(signUp).getResultIntent());

        Screen.idleUntil(() -> cart.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof TapStoreCartOrderDeliveryFragment);
        assertNotNull(GlobalStore.getInstance().getLoggedUserId());
        assertEquals(GlobalStore.getInstance().getLoggedUserId(), GlobalCart.getInstance().getUser().getUserId());
    }
}
