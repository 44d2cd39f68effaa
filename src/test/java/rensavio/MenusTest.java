/*
 * Opens projects 1 to 5, each with a different kind of menu, and checks that the menu lists the
 * project's modules and that choosing an entry shows that module's fragment. The helpers share the
 * flow: Projects.menu or StoreApp.pick reach the menu screen, tap clicks a grid tile and takes the
 * ModuleActivity started next, and shown polls for the fragment placed in R.id.container.
 * startsARow checks tile positions only after the grid has finished its layout. One test draws a
 * TapButtonList made in code onto a canvas and reads back what was drawn.
 */
package rensavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import rensavio.Fragment.MyGenericNewsRSSFragment;
import rensavio.Fragment.TapContactFragment;
import rensavio.Fragment.TapVimeoFragment;
import rensavio.Fragment.TapWeatherFragment;
import rensavio.Menus.buttons.MenuButtonsActivity;
import rensavio.Menus.list.MenuListActivity;
import rensavio.Menus.metro.MenuMetroActivity;
import rensavio.Menus.metro.ModuleActivity;
import rensavio.Menus.navigationdrawer.NavigationDrawerActivity;
import rensavio.Menus.tabbar.MenuTabBarActivity;
import rensavio.TapWidgets.TapButtonList;
import standin.Screen;
import standin.StandInServers;

/** Job: the project's menu, each kind; an entry opens its module's screen. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    @Before
    public void clean() {
        StandInServers.start();
        StandInServers.reset();
    }

    @After
    public void close() {
        Screen.close();
    }

    private static android.support.v4.app.Fragment shown(AppCompatActivity activity) {
        // The fragment is added after the screen starts, so the test polls for it, and the lookup
        // is repeated below to return it.
        Screen.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Clicks the grid's tile at index; the ModuleActivity it opens, with the "module" extra. */
    private static ModuleActivity tap(AppCompatActivity menu, int index, String identifier) {
        ((GridLayout) menu.findViewById(R.id.gridlayout)).getChildAt(index).performClick();
        // Fails unless a ModuleActivity is the next screen started, and builds it so its intent
        // and fragment can be read.
        ModuleActivity module = Projects.next(ModuleActivity.class);
        assertEquals(identifier, module.getIntent().getStringExtra("module"));
        return module;
    }

    /** The grid's tile at index starts a new row: below the first tile, lined up with it. */
    private static void startsARow(AppCompatActivity menu, int index) {
        GridLayout grid = (GridLayout) menu.findViewById(R.id.gridlayout);
        // View positions are only set once no layout is pending; before that, getLeft and getTop
        // read 0.
        Screen.idleUntil(() -> !grid.isLayoutRequested());
        View first = grid.getChildAt(0);
        // A shared left edge and a top at or below the first tile's bottom mean the tile wrapped
        // onto a new row.
        assertEquals(first.getLeft(), grid.getChildAt(index).getLeft());
        assertTrue(grid.getChildAt(index).getTop() >= first.getBottom());
    }

    @Test
    public void navigationDrawer() {
        // Project 1 has several stores, so StoreApp.pick answers the zip code picker before the
        // drawer menu appears.
        NavigationDrawerActivity menu = StoreApp.pick(Projects.open(1), "75011");

        ListView drawer = (ListView) menu.findViewById(R.id.left_drawer);
        // The drawer has one row per module name, in the same order, so a name's index in
        // TapModules is also its row position.
        assertEquals(TapModules.get().names().size(), drawer.getAdapter().getCount());
        assertEquals("Order", drawer.getAdapter().getItem(0));

        int contact = TapModules.get().names().indexOf("Contact");
        drawer.performItemClick(null, contact, contact);
        Screen.idleUntil(() -> shown(menu) instanceof TapContactFragment);
    }

    @Test
    public void listMenu() {
        MenuListActivity menu = Projects.menu(2, MenuListActivity.class);
        assertTrue(Screen.texts(menu).containsAll(Arrays.asList("City News", "News", "Headlines", "Contact", "Weather")));
        // Index 1 wrapping means each entry of the list menu takes a full row.
        startsARow(menu, 1);

        ModuleActivity module = tap(menu, 2, "ModuleContact");
        assertTrue(shown(module) instanceof TapContactFragment);
    }

    @Test
    public void listButtonMadeInCodeDrawsItsRow() {
        TapButtonList button = new TapButtonList(RuntimeEnvironment.getApplication());
        button.setLabelText("Contact");
        // The button is not attached to a window, so it is laid out by hand at 600 by 120,
        // matching the bitmap, to give draw a size.
        button.layout(0, 0, 600, 120);
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 120, Bitmap.Config.ARGB_8888));
        button.draw(canvas);
        // The first rectangle drawn is the white background, and the first text drawn is the
        // label.
        assertEquals(Color.WHITE, shadowOf(canvas).getDrawnRect(0).paint.getColor());
        assertEquals("Contact", shadowOf(canvas).getDrawnTextEvent(0).text);
    }

    @Test
    public void buttonsMenu() {
        MenuButtonsActivity menu = Projects.menu(3, MenuButtonsActivity.class);
        assertTrue(Screen.texts(menu).containsAll(Arrays.asList("Video Channel", "YouTube", "Vimeo", "Dailymotion", "Share")));

        ModuleActivity module = tap(menu, 1, "ModuleVimeo");
        assertTrue(shown(module) instanceof TapVimeoFragment);
    }

    @Test
    public void metroMenu() {
        MenuMetroActivity menu = Projects.menu(4, MenuMetroActivity.class);
        assertTrue(Screen.texts(menu).containsAll(Arrays.asList("Weather", "Twitter", "Quick links", "Find us")));
        // In the metro grid, index 3 is the tile checked to start a new row.
        startsARow(menu, 3);

        View tile = ((GridLayout) menu.findViewById(R.id.gridlayout)).getChildAt(0);
        ImageView icon = (ImageView) tile.findViewById(R.id.image);
        Screen.idleUntil(() -> {
            // Moves the main looper forward 100 ms on each poll so work that runs later, such as
            // the icon load, can happen; the wait ends once the icon has a drawable and the tile
            // has no pending layout.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return icon.getDrawable() != null && !tile.isLayoutRequested();
        });
        View title = tile.findViewById(R.id.title);
        assertTrue(icon.getHeight() > 0 && title.getHeight() > 0);
        // Both the icon and the title have height and the title lies inside the tile's bounds, so
        // the icon does not push the title out of the tile.
        assertTrue(title.getBottom() <= tile.getHeight() && title.getRight() <= tile.getWidth());

        ModuleActivity module = tap(menu, 0, "ModuleWeather");
        assertTrue(shown(module) instanceof TapWeatherFragment);
    }

    @Test
    public void tabBarMenu() {
        MenuTabBarActivity menu = Projects.menu(5, MenuTabBarActivity.class);
        // The action bar has one tab per module, and the first tab shows the RSS news fragment.
        assertEquals(TapModules.get().size(), menu.getSupportActionBar().getNavigationItemCount());
        assertTrue(shown(menu) instanceof MyGenericNewsRSSFragment);

        // Selecting tab 1 moves the ViewPager to page 1, after which the container shows the
        // contact fragment.
        menu.getSupportActionBar().selectTab(menu.getSupportActionBar().getTabAt(1));
        assertEquals(1, ((ViewPager) menu.findViewById(R.id.pager)).getCurrentItem());
        Screen.idleUntil(() -> shown(menu) instanceof TapContactFragment);
    }
}
