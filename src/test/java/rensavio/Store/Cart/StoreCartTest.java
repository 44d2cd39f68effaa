/*
 * Robolectric tests of the cart flow. The cart helper opens a store by zip code, puts products in
 * the cart, waits for the action bar badge and opens the cart screen from it, keeping the store,
 * badge and controller in fields for later steps. Later steps look up views in whichever fragment
 * the cart currently shows, through view and StoreApp.shown, so the same ids, such as orderButton
 * and total_value, resolve in the detail, order and payment steps. orderAndLogIn, pickTime and
 * writeNote walk through the login gate, the time selector and the note dialog, and ordersOfClient
 * reads back what the back end stored. Tests change zipCode or the test mode to choose the store
 * and the payment fragment.
 */
package rensavio.Store.Cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rensavio.DataManager.GsonParser;
import rensavio.Menus.navigationdrawer.NavigationDrawerActivity;
import rensavio.R;
import rensavio.Store.Annexes.TapStoreCreateAddressActivity;
import rensavio.Store.Manager.GlobalCart;
import rensavio.Store.Manager.GlobalStore;
import rensavio.StoreApp;
import rensavio.TapProject;
import rensavio.TapUtils;
import rensavio.TapStoreOrders;
import standin.Screen;
import standin.StandInServers;

/** Jobs of the cart: its screen, the login gate, takeaway and delivery orders, payment, the saved cart. */
@RunWith(RobolectricTestRunner.class)
public class StoreCartTest {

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
     * Set by cart and read by later steps of the same test; JUnit 4 creates a new instance for
     * each test, so these fields never carry over from one test to the next.
     */
    private NavigationDrawerActivity store;
    private String zipCode = "75011"; // Paris, the first store
    /**
     * The action bar's item count; it exists only once the bar is drawn, which is why cart waits
     * for it.
     */
    private TextView badge;
    /**
     * Kept so that a test can pause and resume the cart screen around a screen it opens, as the
     * address-creation test does.
     */
    private ActivityController<TapStoreCartActivity> cartScreen;

    /** Opens the Paris store with the products in the cart, then the cart from the action bar. */
    private TapStoreCartActivity cart(String... productIds) throws Exception {
        // Reads zipCode at call time, so a test that sets it before calling cart opens that store
        // instead (69001 for Lyon).
        store = StoreApp.open(zipCode);
        for (String productId : productIds)
            TapUtils.addProductToCart(store, GlobalStore.getInstance().getProductWithProductID(productId));
        Screen.idleUntil(() -> store.findViewById(R.id.menu_badge) != null);
        badge = store.findViewById(R.id.menu_badge);
        ((View) badge.getParent()).performClick();
        cartScreen = Screen.open(TapStoreCartActivity.class, shadowOf(store).getNextStartedActivity());
        return cartScreen.get();
    }

    /**
     * Looks the id up in the view of the fragment StoreApp.shown returns for the cart, so the
     * result depends on which step is on screen.
     */
    private static View view(TapStoreCartActivity cart, int id) {
        return StoreApp.shown(cart).getView().findViewById(id);
    }

    /**
     * Builds a fresh row view from the adapter for that position and clicks a button in it,
     * instead of using the row attached on screen.
     */
    private static void row(TapStoreCartActivity cart, int position, int button) {
        ListView list = (ListView) view(cart, R.id.list);
        list.getAdapter().getView(position, null, list).findViewById(button).performClick();
    }

    /**
     * Waits for a dialog that is showing and is not a ProgressDialog, which skips any waiting
     * spinner, then returns its message text.
     */
    private static String latestDialogMessage() {
        Screen.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** From the cart detail: takeaway or delivery, order, and the login gate with the store user. */
    private static void orderAndLogIn(TapStoreCartActivity cart, int mode) {
        ((RadioGroup) view(cart, R.id.switchDeliverOrTakeAway)).check(mode);
        // With no user logged in, the order button leads to the login fragment; the seeded
        // client's credentials are typed, and the test waits until the gate has been replaced by
        // the next step.
        view(cart, R.id.orderButton).performClick();
        TapStoreCartLoginFragment login = StoreApp.shown(cart);
        ((EditText) login.getView().findViewById(R.id.login_editText)).setText("client@pizzeria.example");
        ((EditText) login.getView().findViewById(R.id.password_editText)).setText("client123");
        login.getView().findViewById(R.id.login_button).performClick();
        Screen.idleUntil(() -> !(StoreApp.shown(cart) instanceof TapStoreCartLoginFragment));
    }

    /** Picks the first slot of the first day (of three) that has slots, as the time selector offers. */
    private static void pickTime(TapStoreCartActivity cart) {
        view(cart, R.id.time_button).performClick();
        DialogFragment selector = StoreApp.dialog(cart, "TimeSelectorDialog");
        Dialog dialog = selector.getDialog();
        ListView times = dialog.findViewById(R.id.timeselector_times);
        int[] days = { R.id.timeselector_today, R.id.timeselector_tomorrow, R.id.timeselector_aftertomorrow };
        // Checking a day is expected to refill the time list; a day with no slots moves on to the
        // next one, and if all three are empty the test fails rather than ordering without a time.
        for (int day : days) {
            ((RadioGroup) dialog.findViewById(R.id.timeselector_days)).check(day);
            if (times.getAdapter().getCount() > 0) {
                times.performItemClick(null, 0, 0);
                return;
            }
        }
        throw new AssertionError("no time slot in three days");
    }

    private static void writeNote(TapStoreCartActivity cart, String note) {
        view(cart, R.id.note_button).performClick();
        Dialog dialog = StoreApp.dialog(cart, "TapDialogUserNote").getDialog();
        ((EditText) dialog.findViewById(R.id.usernote_editnote)).setText(note);
        // android.R.id.button1 is the positive button of a platform alert dialog.
        dialog.findViewById(android.R.id.button1).performClick();
    }

    /** The user's orders as the store back end keeps them, newest first. */
    private static JsonArray ordersOfClient() {
        // One-slot array so that the callback can hand back its JSON; the test idles until the
        // slot is set.
        JsonObject[] content = new JsonObject[1];
        TapStoreOrders.getOrdersWithUserId("200", GlobalStore.getInstance().getAppId(), GlobalStore.getInstance().getLoggedUserId(),
                (success, json) -> content[0] = json);
        Screen.idleUntil(() -> content[0] != null);
        // Takes the first entry of userorders and appends its current orders before its past ones,
        // so index 0 is the first current order.
        JsonObject userOrders = GsonParser.array(content[0], "userorders").get(0).getAsJsonObject();
        JsonArray orders = new JsonArray();
        orders.addAll(GsonParser.array(userOrders, "currentOrders"));
        orders.addAll(GsonParser.array(userOrders, "pastOrders"));
        return orders;
    }

    @Test
    public void cartScreenFromTheActionBar() throws Exception {
        // One prod0001 and two prod0005 give two cart lines but three items, and the badge shows
        // the items.
        TapStoreCartActivity cart = cart("prod0001", "prod0005", "prod0005");
        assertEquals("3", badge.getText().toString());
        assertTrue(Screen.texts(cart).containsAll(java.util.Arrays.asList("Margherita", "Cola", "14.00 \u20ac")));
        assertEquals(View.VISIBLE, view(cart, R.id.switchDeliverOrTakeAway).getVisibility());

        row(cart, 0, R.id.button_plus);
        row(cart, 1, R.id.button_minus);
        row(cart, 1, R.id.button_minus); // one stays
        // Row 0 now holds two units at 9.00 and row 1 one unit at 2.50 (the second minus leaves
        // one), so 18.00 + 2.50 = 20.50; the first total was 9.00 + 2 × 2.50 = 14.00.
        assertEquals("20.50 \u20ac", ((TextView) view(cart, R.id.total_value)).getText().toString());
        row(cart, 0, R.id.button_delete);
        assertEquals("2.50 \u20ac", ((TextView) view(cart, R.id.total_value)).getText().toString());
        // Only one Cola remains once the Margherita line is deleted, which matches the 2.50 total.
        assertEquals(1, GlobalCart.getInstance().getNumberOfSingleItemsInCart());
    }

    @Test
    public void loginGateRefusesAWrongPassword() throws Exception {
        TapStoreCartActivity cart = cart("prod0001");
        view(cart, R.id.orderButton).performClick();
        TapStoreCartLoginFragment login = StoreApp.shown(cart);
        ((EditText) login.getView().findViewById(R.id.login_editText)).setText("client@pizzeria.example");
        ((EditText) login.getView().findViewById(R.id.password_editText)).setText("wrong");
        login.getView().findViewById(R.id.login_button).performClick();

        assertEquals(cart.getString(R.string.user_login_wrong_password), latestDialogMessage());
        // A wrong password leaves the login gate on screen, with the refusal shown in a dialog.
        assertTrue(StoreApp.shown(cart) instanceof TapStoreCartLoginFragment);
    }

    @Test
    public void takeawayOrderPaidInTestMode() throws Exception {
        TapStoreCartActivity cart = cart("prod0002", "prod0005", "prod0008");
        orderAndLogIn(cart, R.id.radioTakeAway);
        TapStoreCartOrderTakeawayFragment takeaway = StoreApp.shown(cart);
        view(cart, R.id.orderButton).performClick(); // no time yet
        assertEquals(cart.getString(R.string.cart_order_takeaway_error_time), ShadowToast.getTextOfLatestToast());

        pickTime(cart);
        writeNote(cart, "Extra napkins");
        ((EditText) view(cart, R.id.promo_button)).setText("MOINS5");
        // The displayed total and the stored total below are the same amount, shown as 14.00 € on
        // screen and kept by the back end in cents (1400).
        assertEquals("14.00 \u20ac", ((TextView) view(cart, R.id.total_value)).getText().toString());
        view(cart, R.id.orderButton).performClick();
        assertTrue(StoreApp.shown(cart) instanceof TapStoreCartPaymentFakeFragment);
        view(cart, R.id.payButton).performClick();

        assertEquals(cart.getString(R.string.cart_payment_success_message), latestDialogMessage());
        assertEquals(0, GlobalCart.getInstance().getItemsInCart().size());
        JsonObject order = ordersOfClient().get(0).getAsJsonObject();
        assertEquals(1400, order.get("total").getAsInt());
        assertEquals("Extra napkins", order.get("notes").getAsString());
        assertEquals("MOINS5", order.get("promoCode").getAsString());
        assertEquals("store0001", order.get("storeId").getAsString());
        // Three different products give three order items.
        assertEquals(3, order.getAsJsonArray("orderItems").size());
    }

    @Test
    public void takeawayOrderGoesToTheSelectedStore() throws Exception {
        zipCode = "69001"; // Lyon, the second store
        TapStoreCartActivity cart = cart("prod0002");
        orderAndLogIn(cart, R.id.radioTakeAway);
        pickTime(cart);
        view(cart, R.id.orderButton).performClick();
        view(cart, R.id.payButton).performClick();

        assertEquals(cart.getString(R.string.cart_payment_success_message), latestDialogMessage());
        // The order stored on the server belongs to the second store, picked through the zip code.
        assertEquals("store0002", ordersOfClient().get(0).getAsJsonObject().get("storeId").getAsString());
    }

    @Test
    public void loginGateLogsInWhenTheScreenIsRecreatedMeanwhile() throws Exception {
        TapStoreCartActivity cart = cart("prod0001");
        view(cart, R.id.orderButton).performClick();
        TapStoreCartLoginFragment login = StoreApp.shown(cart);
        ((EditText) login.getView().findViewById(R.id.login_editText)).setText("client@pizzeria.example");
        ((EditText) login.getView().findViewById(R.id.password_editText)).setText("client123");
        login.getView().findViewById(R.id.login_button).performClick();
        cart.recreate(); // rotated before the answer arrives

        // Waits for the pending login reply, which arrives after the recreation; the store user
        // must still be set even though the fragment that sent the request was destroyed.
        Screen.idleUntilAnswered();
        assertEquals("user0001", GlobalStore.getInstance().getLoggedUserId());
    }

    private static void pickAddress(TapStoreCartActivity cart, int position) {
        ListView addresses = (ListView) view(cart, android.R.id.list);
        addresses.performItemClick(null, position, 0);
    }

    @Test
    public void deliveryOrderWithZoneFeeAndMinimumPaidInTestMode() throws Exception {
        TapStoreCartActivity cart = cart("prod0001", "prod0005");
        orderAndLogIn(cart, R.id.radioDeliver);
        TapStoreCartOrderDeliveryFragment delivery = StoreApp.shown(cart);
        pickAddress(cart, 0); // Home, 75011: free, at least 15.00
        pickTime(cart);
        view(cart, R.id.orderButton).performClick();
        // Margherita plus Cola is 9.00 + 2.50 = 11.50, under Home's 15.00 minimum, so the order is
        // refused with a toast.
        assertEquals(cart.getString(R.string.cart_order_minimum_amount) + " 15.00 \u20ac", ShadowToast.getTextOfLatestToast());

        cart.onBackPressed();
        // Back on the cart detail, a second Margherita makes 2 × 9.00 + 2.50 = 20.50, enough for
        // Office's minimum of 20.00.
        row(cart, 0, R.id.button_plus);
        view(cart, R.id.orderButton).performClick();
        StoreApp.shown(cart);
        pickAddress(cart, 1); // Office, 75012: 2.50, at least 20.00
        pickTime(cart);
        writeNote(cart, "Second door");
        ((EditText) view(cart, R.id.promo_button)).setText("BIENVENUE10");
        assertEquals("2.50 \u20ac", ((TextView) view(cart, R.id.delivery_value)).getText().toString());
        assertEquals("20.95 \u20ac", ((TextView) view(cart, R.id.total_value)).getText().toString()); // 2050 + 250 - 205
        view(cart, R.id.orderButton).performClick();
        view(cart, R.id.payButton).performClick();

        assertEquals(cart.getString(R.string.cart_payment_success_message), latestDialogMessage());
        assertEquals(0, GlobalCart.getInstance().getItemsInCart().size());
        JsonObject order = ordersOfClient().get(0).getAsJsonObject();
        // The 205 taken off is one tenth of the 2050 subtotal alone, so the 250 delivery fee is
        // left out of the discount: 2050 + 250 − 205 = 2095 cents.
        assertEquals(2095, order.get("total").getAsInt());
        assertEquals("addr0002", order.get("userAddressId").getAsString());
        assertEquals(250, order.get("deliveryFee").getAsInt());
        assertEquals("Second door", order.get("notes").getAsString());
    }

    @Test
    public void deliveryAddressListGrowsWithAnAddressCreatedFromIt() throws Exception {
        TapStoreCartActivity cart = cart("prod0001");
        orderAndLogIn(cart, R.id.radioDeliver);
        ListView addresses = (ListView) view(cart, android.R.id.list);
        // The list height is recorded first, because the list is expected to grow in height when a
        // row is added.
        int height = addresses.getLayoutParams().height;

        view(cart, R.id.address_button).performClick();
        // Pausing the cart here and resuming it after the new address is saved gives the cart the
        // chance to reload its address list.
        cartScreen.pause();
        TapStoreCreateAddressActivity screen = StoreApp.next(cart, TapStoreCreateAddressActivity.class).get();
        int[] fields = { R.id.label_editText, R.id.firstname_editText, R.id.lastname_editText, R.id.address1_editText,
                R.id.zipcode_editText, R.id.city_editText, R.id.phonenumber_editText };
        String[] values = { "Parents", "Claire", "Martin", "5 place Bellecour", "75011", "Paris", "0478000022" };
        for (int i = 0; i < fields.length; i++)
            ((EditText) screen.findViewById(fields[i])).setText(values[i]);
        screen.findViewById(R.id.create_button).performClick();
        Screen.idleUntil(screen::isFinishing);
        cartScreen.resume();

        // The two seeded addresses plus the new one.
        assertEquals(3, addresses.getCount());
        assertTrue(addresses.getLayoutParams().height > height);
    }

    @Test
    public void stripePaymentIsDeclinedUntilBillingIsPaid() throws Exception {
        TapStoreCartActivity cart = cart("prod0003", "prod0006");
        // Switching test mode off before ordering makes the payment step show the Stripe card form
        // instead of the fake one.
        TapProject.get().setModeTest(false);
        orderAndLogIn(cart, R.id.radioTakeAway);
        // The order count is recorded so that the test can later show that a declined payment
        // stored no order.
        int orders = ordersOfClient().size();
        pickTime(cart);
        view(cart, R.id.orderButton).performClick();
        assertTrue(StoreApp.shown(cart) instanceof TapStoreCartPaymentStripeFragment);
        ((EditText) view(cart, R.id.card_number)).setText("4242 4242 4242 4242");
        ((EditText) view(cart, R.id.card_expiry_month)).setText("12");
        ((EditText) view(cart, R.id.card_expiry_year)).setText("2099");
        ((EditText) view(cart, R.id.card_cvc)).setText("123");
        view(cart, R.id.payButton).performClick();
        assertEquals("Your card was declined.", latestDialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        // A declined card keeps both cart lines and stores no order.
        assertEquals(2, GlobalCart.getInstance().getItemsInCart().size());
        assertEquals(orders, ordersOfClient().size());

        StandInServers.platform().setChargesPaid(true);
        view(cart, R.id.payButton).performClick();
        assertEquals(cart.getString(R.string.cart_payment_success_message), latestDialogMessage());
        assertEquals(0, GlobalCart.getInstance().getItemsInCart().size());
        assertEquals(orders + 1, ordersOfClient().size());
        assertEquals(1450, ordersOfClient().get(0).getAsJsonObject().get("total").getAsInt());
    }

    @Test
    public void cartIsKeptAcrossRestarts() throws Exception {
        cart("prod0001", "prod0005", "prod0005");
        // Restarts the app for the same project and zip code; the cart must come back from what
        // was saved.
        StoreApp.start(TapProject.projectPath, "75011");

        assertEquals(2, GlobalCart.getInstance().getItemsInCart().size());
        assertEquals(3, GlobalCart.getInstance().getNumberOfSingleItemsInCart());
        // The same cart in cents as the 14.00 € in cartScreenFromTheActionBar: one Margherita at
        // 900 and two Colas at 250 each.
        assertEquals(900 + 2 * 250, GlobalCart.getInstance().getCartOrder().getSubTotalOrder());
    }
}
