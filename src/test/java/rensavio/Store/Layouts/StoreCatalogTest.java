/*
 * Drives the store screens in Robolectric the way a user would, then checks the shared cart in
 * cents. Each test opens the app with a pair of category and product layouts and taps rows found
 * by their exact text. It orders products, ticks labels in the options dialog and reads
 * GlobalCart's lines and subtotals. The bind and imageShown helpers replay row recycling so
 * adapters can be checked for leftovers from a reused view. Servers are started and reset before
 * every test, and screens are closed after it.
 */
package rensavio.Store.Layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import rensavio.Menus.navigationdrawer.NavigationDrawerActivity;
import rensavio.R;
import rensavio.Store.Manager.GlobalCart;
import rensavio.Store.Manager.GlobalStore;
import rensavio.Store.Manager.StoreProduct;
import rensavio.Store.Manager.StoreProductOptionItem;
import rensavio.Store.Manager.StoreCartItem;
import rensavio.StoreApp;
import standin.Screen;
import standin.StandInServers;

/** Jobs of the store module: categories, products in each layout, a product's options, a menu of sets. */
@RunWith(RobolectricTestRunner.class)
public class StoreCatalogTest {

    @Before
    public void clean() {
        StandInServers.start();
        StandInServers.reset();
    }

    /**
     * Runs after every test, failing ones included.
     */
    @After
    public void close() {
        Screen.close();
    }

    /**
     * StoreApp.open writes the two page identifiers over the default pair (a grid of categories,
     * then a list of products) in the downloaded project file before starting it. For example,
     * (PageGenericList, PageGenericGrid) swaps the two layouts.
     */
    private static NavigationDrawerActivity open(String mainPage, String secondPage) throws Exception {
        return StoreApp.open("75011", mainPage, secondPage);
    }

    /** Clicks the row of the list or grid that shows the text, as a user's tap does. */
    private static void tap(AbsListView list, String text) {
        // Each row is built afresh with no recycled view, so rows not drawn on screen are found
        // too. The first row whose text matches wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, text)) {
                // Passes the row, its position and its adapter id, so the list's item click
                // listener gets what a real tap would give it.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        // Fails the test with the text sought when no row shows it.
        throw new AssertionError("no row " + text);
    }

    /**
     * Searches the view and its children depth first. Only a TextView (a Button or checkbox
     * included) whose whole text equals the given text counts, so a partial match does not.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView)
            return text.equals(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /** Ticks the option of the options dialog (checkbox or radio), then closes it with its button. */
    private static void chooseOptions(NavigationDrawerActivity activity, String... options) {
        // Waits until a fragment tagged OptionsDialog exists, so the call must follow a click that
        // opens the dialog.
        TapStoreProductOptionsFragment dialog = StoreApp.dialog(activity, "OptionsDialog");
        ExpandableListView list = dialog.getView().findViewById(R.id.product_options_explist);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Every label is compared with every child of every group, with no break, so a label
        // repeated in two groups is clicked in both. A click toggles a checkbox, so naming an
        // option that is already ticked unticks it.
        for (String option : options)
            for (int g = 0; g < adapter.getGroupCount(); g++)
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    // A new row for each child, as in tap, so children the list has not drawn are
                    // reached.
                    View row = adapter.getChildView(g, c, false, null, list);
                    // An option row carries either a checkbox or a radio button, and the checkbox
                    // is tried first.
                    View button = row.findViewById(R.id.option_checkbox) != null ? row.findViewById(R.id.option_checkbox) : row.findViewById(R.id.option_radiobutton);
                    if (((TextView) button).getText().toString().equals(option))
                        button.performClick();
                }
        dialog.getView().findViewById(R.id.product_options_close).performClick();
        // Waiting for the tag to disappear keeps the next step from running while the dialog is
        // still being dismissed, so the cart checks that follow see the state after it closed.
        Screen.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("OptionsDialog") == null);
    }

    /**
     * Cart lines in the order they were first added; an order that merges into a line adds none.
     */
    private static StoreCartItem line(int index) {
        return GlobalCart.getInstance().getItemsInCart().get(index);
    }

    @Test
    public void gridCategoriesListProductsAndAProductOrderedWithItsOptions() throws Exception {
        // Open with only a zip code keeps the project's default pages: categories in a grid,
        // products in a list.
        NavigationDrawerActivity activity = StoreApp.open("75011");
        tap(activity.findViewById(R.id.gridview), "Pizzas");
        TapStoreProductsListFragment products = StoreApp.shown(activity);
        tap(products.getView().findViewById(R.id.list), "Margherita");
        TapStoreProductFragment product = StoreApp.shown(activity);
        // The 900-cent base price shows with two decimals and the euro sign.
        assertEquals("9.00 \u20ac", ((TextView) product.getView().findViewById(R.id.product_price)).getText().toString());

        product.getView().findViewById(R.id.orderButton).performClick();
        chooseOptions(activity, "Large (33 cm)", "Olives", "Extra mozzarella");
        // The second order reopens the dialog and closes it untouched. The asserts below expect it
        // to merge into the first line, so the options ticked before must still be ticked.
        product.getView().findViewById(R.id.orderButton).performClick();
        chooseOptions(activity);

        assertEquals(1, GlobalCart.getInstance().getItemsInCart().size());
        assertEquals(2, line(0).getNumberOfItems());
        // One unit is 900 + 300 + 100 + 150 = 1450 cents, the base plus the three options ticked.
        // Two units give the 2900 subtotal checked next.
        assertEquals(900 + 300 + 100 + 150, line(0).getGlobalPrice());
        assertEquals("Size : Large (33 cm). Extra toppings : Olives + Extra mozzarella.", line(0).getOptionsString());
        assertEquals(2 * 1450, GlobalCart.getInstance().getCartOrder().getSubTotalOrder());
    }

    @Test
    public void radioTappedBeforeItsSiblingsAreDrawnIsTheOnlyOneChosen() {
        NavigationDrawerActivity activity = StoreApp.open();
        StoreProduct margherita = GlobalStore.getInstance().getProductWithProductID("prod0001");
        // The adapter is driven directly without being set on the list, so a row is built only
        // when getChildView is called for it.
        TapStoreProductOptionsExpListAdapter adapter = new TapStoreProductOptionsExpListAdapter(activity.getLayoutInflater(), margherita);
        ExpandableListView list = new ExpandableListView(activity);

        adapter.getChildView(0, 1, false, null, list).findViewById(R.id.option_radiobutton).performClick(); // 0 not drawn
        adapter = new TapStoreProductOptionsExpListAdapter(activity.getLayoutInflater(), margherita); // keeps the choice
        adapter.getChildView(0, 0, false, null, list).findViewById(R.id.option_radiobutton).performClick();
        // The later click must select item 0 and unselect item 1, whose row the current adapter
        // never built.
        assertTrue(((StoreProductOptionItem) adapter.getChild(0, 0)).isSelected());
        assertFalse(((StoreProductOptionItem) adapter.getChild(0, 1)).isSelected());
    }

    @Test
    public void listCategoriesGridProducts() throws Exception {
        // Categories in a list and products in a grid, the reverse of the default pages.
        NavigationDrawerActivity activity = open("PageGenericList", "PageGenericGrid");
        TapStoreCategoriesListFragment categories = StoreApp.shown(activity);
        tap(categories.getView().findViewById(android.R.id.list), "Drinks");
        TapStoreProductsGridFragment products = StoreApp.shown(activity);
        AbsListView grid = products.getView().findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount()); // the lemonade is sold in Lyon only
        tap(grid, "Cola");
        ((TapStoreProductFragment) StoreApp.shown(activity)).getView().findViewById(R.id.orderButton).performClick();
        // Back returns to the products grid. The fragment is fetched again because shown reads
        // whatever now sits in the container.
        activity.onBackPressed();
        tap(((TapStoreProductsGridFragment) StoreApp.shown(activity)).getView().findViewById(R.id.gridview), "Sparkling water");
        ((TapStoreProductFragment) StoreApp.shown(activity)).getView().findViewById(R.id.orderButton).performClick();

        // Neither drink needs the options dialog here, each click adds its own line, and 250 + 200
        // = 450 cents.
        assertEquals(2, GlobalCart.getInstance().getItemsInCart().size());
        assertEquals(250 + 200, GlobalCart.getInstance().getCartOrder().getSubTotalOrder());
    }

    @Test
    public void sliderProducts() throws Exception {
        NavigationDrawerActivity activity = open("PageGenericGrid", "PageGenericSlide");
        tap(activity.findViewById(R.id.gridview), "Desserts");
        TapStoreProductsSliderFragment slider = StoreApp.shown(activity);
        // The order button belongs to the slider, not to a page, so the same view orders whichever
        // product the pager shows.
        Button order = slider.getView().findViewById(R.id.slider_orderButton);
        // The product of page 0 goes in with no dialog. After the pager moves to page 1, the
        // second click opens the options dialog.
        order.performClick();
        ((android.support.v4.view.ViewPager) slider.getView().findViewById(R.id.viewpager)).setCurrentItem(1);
        order.performClick();
        chooseOptions(activity, "Red fruit coulis");

        assertEquals("Tiramisu", line(0).getProductTitle());
        assertEquals("Panna cotta", line(1).getProductTitle());
        // 550 + 450 + 50 = 1050 cents: the two desserts plus the coulis option of the second.
        assertEquals(550 + 450 + 50, GlobalCart.getInstance().getCartOrder().getSubTotalOrder());
    }

    @Test
    public void listWithHeaderProducts() throws Exception {
        NavigationDrawerActivity activity = open("PageGenericGrid", "PageStoreListWithHeader");
        tap(activity.findViewById(R.id.gridview), "Pizzas");
        TapStoreProductsListWithHeaderFragment products = StoreApp.shown(activity);
        ListView list = products.getView().findViewById(R.id.list);
        // Checks that the header text is shown along with the rows.
        assertTrue(Screen.texts(activity).contains("Wood-fired, thin crust"));
        // Rows are taken by adapter position and their own buy buttons are clicked, not the row.
        // Position 2 holds the product that becomes the first cart line.
        list.getAdapter().getView(2, null, list).findViewById(R.id.button_buy).performClick();
        chooseOptions(activity);
        list.getAdapter().getView(1, null, list).findViewById(R.id.button_buy).performClick();
        chooseOptions(activity, "Mushrooms");

        assertEquals("Quattro formaggi", line(0).getProductTitle());
        // 1250 for the first pizza, plus 1100 and 100 for the second with its Mushrooms option,
        // gives 2450.
        assertEquals(1250 + 1100 + 100, GlobalCart.getInstance().getCartOrder().getSubTotalOrder());
    }

    @Test
    public void menuIsOrderedOnceEverySetHasAProduct() throws Exception {
        NavigationDrawerActivity activity = StoreApp.open("75011");
        tap(activity.findViewById(R.id.gridview), "Lunch menu");
        // One entry per set, in the order of the menu's sets: the product title, then an optional
        // label to tick in its dialog.
        String[][] choices = { { "Regina", "Large (33 cm)" }, { "Cola" }, { "Panna cotta", "Red fruit coulis" } };
        for (int set = 0; set < choices.length; set++) {
            TapStoreMenuFragment menu = StoreApp.shown(activity);
            // The order button must stay disabled until the last set is filled, so this is checked
            // before each set is chosen.
            assertFalse(menu.getView().findViewById(R.id.menu_orderButton).isEnabled());
            ListView sets = menu.getView().findViewById(R.id.menu_list);
            // The set row's own selection button opens the list of that set's products.
            sets.getAdapter().getView(set, null, sets).findViewById(R.id.menu_selection).performClick();
            TapStoreProductsListInMenuFragment products = StoreApp.shown(activity);
            ListView list = products.getView().findViewById(R.id.list);
            // Clicks the buy button of the first row showing the title. If none matches, nothing
            // is bought and the later asserts fail.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (shows(row, choices[set][0])) {
                    row.findViewById(R.id.button_buy).performClick();
                    break;
                }
            }
            // Only choices with a second entry expect the options dialog.
            if (choices[set].length > 1)
                chooseOptions(activity, choices[set][1]);
        }
        // After the last set, the menu page is back in the container.
        TapStoreMenuFragment menu = StoreApp.shown(activity);
        assertEquals("17.50 \u20ac", ((TextView) menu.getView().findViewById(R.id.menu_price)).getText().toString());
        menu.getView().findViewById(R.id.menu_orderButton).performClick();

        assertTrue(line(0).getIsMenu());
        // 1400 for the menu plus the 300 and 50 of the two options makes 1750, the 17.50 € shown
        // above.
        assertEquals(1400 + 300 + 50, line(0).getGlobalPrice());
        assertEquals(3, line(0).getItemsInMenu().size());
    }

    private static StoreProduct product(String title) {
        // Linear search of the loaded catalog by exact title; the first match is returned.
        for (StoreProduct product : GlobalStore.getInstance().getProducts())
            if (product.getTitle().equals(title))
                return product;
        throw new AssertionError("no product " + title);
    }

    /** Binds the row of the product into the row given (null: a new one), as a list does while it scrolls. */
    private static View bind(AbsListView list, String title, View recycled) {
        // Finds the position through getItem, so the adapter's items must be StoreProduct. The row
        // passed as recycled is the convertView the adapter gets when a list reuses a row.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((StoreProduct) list.getAdapter().getItem(i)).getTitle().equals(title))
                return list.getAdapter().getView(i, recycled, list);
        throw new AssertionError("no row " + title);
    }

    /** The row as it is once its product's image has arrived. */
    private static View imageShown(View row) {
        ((ImageView) row.findViewById(R.id.image)).setImageDrawable(new ColorDrawable(Color.RED));
        return row;
    }

    @Test
    public void aRecycledRowShowsNothingOfItsFormerProduct() throws Exception {
        NavigationDrawerActivity activity = StoreApp.open("75011");
        // A null URL and an empty URL both leave no image to load. So the reused row must drop the
        // drawable it kept from Margherita.
        product("Regina").setImageURL(null);
        product("Quattro formaggi").setImageURL("");
        tap(activity.findViewById(R.id.gridview), "Pizzas");
        ListView list = ((TapStoreProductsListFragment) StoreApp.shown(activity)).getView().findViewById(R.id.list);
        // Margherita's row gets an image, then the same view is rebound to Regina, as scrolling
        // would.
        View row = bind(list, "Regina", imageShown(bind(list, "Margherita", null)));
        assertNull(((ImageView) row.findViewById(R.id.image)).getDrawable());

        // The grid page is built by hand for the category id, so the grid adapter is checked the
        // same way, with the empty-URL product.
        TapStoreProductsGridFragment products = new TapStoreProductsGridFragment();
        products.setItemId("cat0001");
        activity.pushFragment(products, true);
        AbsListView grid = ((TapStoreProductsGridFragment) StoreApp.shown(activity)).getView().findViewById(R.id.gridview);
        View cell = bind(grid, "Quattro formaggi", imageShown(bind(grid, "Margherita", null)));
        assertNull(((ImageView) cell.findViewById(R.id.image)).getDrawable());

        // An empty subtitle must overwrite the text left in the reused row, not leave Margherita's
        // there.
        product("Regina").setSubTitle("");
        ListView sets = new ListView(activity);
        // The in-menu products adapter gets just the two pizzas, with null as its third argument.
        sets.setAdapter(new TapStoreProductsListInMenuAdapter(activity, new ArrayList<>(Arrays.asList(product("Margherita"), product("Regina"))), null));
        row = bind(sets, "Regina", bind(sets, "Margherita", null));
        assertEquals("", ((TextView) row.findViewById(R.id.product_subtitle)).getText().toString());
    }

    @Test
    public void pagesWithoutACategoryOrProducts() throws Exception {
        NavigationDrawerActivity activity = StoreApp.open("75011");
        // Built with no category set, the page lists every product of the store, as the count
        // compared below shows.
        activity.pushFragment(new TapStoreProductsListWithHeaderFragment(), true);
        ListView list = ((TapStoreProductsListWithHeaderFragment) StoreApp.shown(activity)).getView().findViewById(R.id.list);
        assertEquals(GlobalStore.getInstance().getProducts().size(), list.getAdapter().getCount());

        // Empties the category so the slider has no page. Pressing order must then add nothing and
        // not throw.
        GlobalStore.getInstance().getCategoryWithId("cat0003").getProducts().clear();
        TapStoreProductsSliderFragment slider = new TapStoreProductsSliderFragment();
        slider.displayProductsOfCategory("cat0003");
        activity.pushFragment(slider, true);
        ((TapStoreProductsSliderFragment) StoreApp.shown(activity)).getView().findViewById(R.id.slider_orderButton).performClick();
        assertTrue(GlobalCart.getInstance().getItemsInCart().isEmpty());
    }

    @Test
    public void optionsDialogOutlivesItsScreenBeingRecreated() throws Exception {
        NavigationDrawerActivity activity = open("PageGenericGrid", "PageStoreListWithHeader");
        tap(activity.findViewById(R.id.gridview), "Pizzas");
        ListView list = ((TapStoreProductsListWithHeaderFragment) StoreApp.shown(activity)).getView().findViewById(R.id.list);
        // The buy button opens the options dialog before the activity is recreated.
        bind(list, "Margherita", null).findViewById(R.id.button_buy).performClick();
        StoreApp.dialog(activity, "OptionsDialog");
        activity.recreate();
        Screen.idleUntil(activity::isDestroyed);
        // The old activity is destroyed. The dialog shown last is owned by the recreated activity,
        // so that owner is the one the options are chosen on.
        NavigationDrawerActivity recreated = (NavigationDrawerActivity) ShadowDialog.getLatestDialog().getOwnerActivity();
        chooseOptions(recreated, "Olives");

        // The cart line carries the option ticked after recreation, so the dialog still drives the
        // cart.
        assertEquals("Extra toppings : Olives.", line(0).getOptionsString());
    }
}
