/*
 * Checks the cart and store rules directly on the GlobalCart and GlobalStore singletons once the
 * app is open for the Paris store. The rules cover option surcharges and line merging, menu
 * prices, and promo codes against the delivery fee. They also cover delivery zones found by zip
 * code and the number of time slots per weekday. Every test gets reset servers and a newly opened
 * app, and all amounts are in cents.
 */
package rensavio.Store.Manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import rensavio.StoreApp;
import standin.Screen;
import standin.StandInServers;

/** The rules the ordering jobs rest on, after the store and catalog import of the Paris store. */
@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {

    /**
     * Both are read after the app opens in open(), so they refer to the cart of the current run.
     */
    private GlobalCart cart;
    private StoreCartOrder order;

    @Before
    public void open() throws Exception {
        StandInServers.start();
        StandInServers.reset();
        // Opening loads the store and catalog that the product, menu and zone lookups below read.
        StoreApp.open("75011");
        cart = GlobalCart.getInstance();
        order = cart.getCartOrder();
    }

    @After
    public void close() {
        Screen.close();
    }

    private static StoreProduct product(String id) {
        return GlobalStore.getInstance().getProductWithProductID(id);
    }

    /** Selects the options (set index, item index) on a fresh copy of the product's sets. */
    private static StoreProduct withOptions(String id, int... setAndItem) {
        StoreProduct product = product(id);
        // Swapping in a clone of the sets drops ticks left by an earlier call on the same product.
        product.setSelectedOptionSets(product.getClonedOptionSets());
        // Arguments are read in pairs (set, item): (0, 1, 1, 0) ticks item 1 of set 0 and item 0
        // of set 1. An odd count ends in an IndexOutOfBoundsException.
        for (int i = 0; i < setAndItem.length; i += 2)
            product.getSelectedOptionSets().get(setAndItem[i]).getOptionItems().get(setAndItem[i + 1]).setSelected(true);
        return product;
    }

    @Test
    public void optionPricesLineMergingAndSubtotal() {
        cart.addItem(withOptions("prod0001", 0, 1, 1, 0), 1); // Large +300, Mushrooms +100
        cart.addItem(withOptions("prod0001", 0, 1, 1, 0), 2); // same options: same line
        cart.addItem(withOptions("prod0001", 0, 1), 1);       // other options: a line of its own
        cart.addItem(product("prod0005"), 1);

        assertEquals(3, cart.getItemsInCart().size());
        // 1 + 2 units on the merged line.
        assertEquals(3, cart.getItemsInCart().get(0).getNumberOfItems());
        // 1300 per unit: the 900 base plus 300 and 100.
        assertEquals(1300, cart.getItemsInCart().get(0).getGlobalPrice());
        // 3 × 1300 + 1200 (base plus Large) + 250 = 5350.
        assertEquals(3 * 1300 + 1200 + 250, order.getSubTotalOrder());
        cart.deleteItemAtIndex(0);
        // Deleting the first line takes its 3900 off the subtotal.
        assertEquals(1200 + 250, order.getSubTotalOrder());
    }

    @Test
    public void menuPriceIsTheMenusPlusTheOptionsOfItsProducts() {
        StoreCategory menu = GlobalStore.getInstance().getMenuWithId("menu0001");
        menu.setSelectedProduct("set0001", withOptions("prod0002", 0, 1, 1, 2)); // +300 +150
        menu.setSelectedProduct("set0002", product("prod0006"));
        // Only two of the three sets are filled, so the menu is not complete yet.
        assertEquals(false, menu.menuHasAllSelected());
        menu.setSelectedProduct("set0003", withOptions("prod0009", 0, 1));      // +50
        assertEquals(true, menu.menuHasAllSelected());

        cart.addMenuItem(menu, 1);
        cart.addMenuItem(menu, 1);
        // Adding the same menu twice merges into one line of two.
        assertEquals(1, cart.getItemsInCart().size());
        assertEquals(2 * (1400 + 500), order.getSubTotalOrder());
    }

    @Test
    public void promoCodesFeeAndTotal() {
        StoreStore paris = GlobalStore.getInstance().getSelectedStore();
        cart.addItem(product("prod0003"), 1); // 1250
        cart.addItem(product("prod0005"), 1); // 250

        order.setPromoCode(paris.checkPromoCode("bienvenue10")); // 10 %, any case
        cart.calculateCart();
        // 10 % of the 1500 subtotal.
        assertEquals(150, order.getPromoCodeReduction());
        order.setDeliveryFee(250);
        assertEquals(1500 + 250 - 150, order.getTotalOrder());

        order.setPromoCode(paris.checkPromoCode("MOINS5")); // fixed 5.00
        cart.calculateCart();
        assertEquals(1500 + 250 - 500, order.getTotalOrder());
        order.setDeliveryFee(-1); // no zone yet: no fee
        // With no fee, 1500 − 500 = 1000.
        assertEquals(1000, order.getTotalOrder());

        order.setPromoCode(paris.checkPromoCode("NOPE"));
        cart.calculateCart();
        // An unknown code gives no reduction, and the fee of −1 still adds nothing.
        assertEquals(1500, order.getTotalOrder());

        order.setPromoCode(paris.checkPromoCode("MOINS5"));
        // Clearing the cart also drops the promo code, so the total falls to 0.
        cart.clearCart();
        assertEquals(0, order.getTotalOrder());
        assertNull(order.getPromoCode());
    }

    @Test
    public void deliveryZoneFeeAndMinimum() {
        StoreUserAddress address = new StoreUserAddress();
        address.setZipCode("75012");
        StoreDeliveryZone zone = GlobalStore.getInstance().getDeliveryZoneWithAddress(address);
        assertEquals(250, zone.getValue());
        assertEquals(2000, zone.getMinOrderAmount());
        address.setZipCode("75020"); // inactive zone
        assertNull(GlobalStore.getInstance().getDeliveryZoneWithAddress(address));
    }

    @Test
    public void timeSlotsFollowTheWeekdayOfEachOfTheThreeDays() {
        StoreStore paris = GlobalStore.getInstance().getSelectedStore();
        for (int offset = 0; offset < 3; offset++) {
            // A new Calendar for each offset, moved forward that many days, gives the weekday
            // expected for that day.
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_YEAR, offset);
            int weekday = day.get(Calendar.DAY_OF_WEEK);
            // If today is Sunday, the three days expect 6, 10 and 18 takeaway slots and 4, 6 and
            // 10 delivery slots.
            int takeaway = weekday == Calendar.MONDAY ? 10 : weekday == Calendar.SUNDAY ? 6 : 18;
            int delivery = weekday == Calendar.MONDAY ? 6 : weekday == Calendar.SUNDAY ? 4 : 10;
            assertEquals(takeaway, paris.getTakeAwayForDay(offset).getTodayHours().size());
            assertEquals(delivery, paris.getDeliveryForDay(offset).getTodayHours().size());
        }
        // Day 30 lies past the days covered, so there is no slot set.
        assertNull(paris.getTakeAwayForDay(30));
    }
}
