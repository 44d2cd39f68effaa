/*
 * Builds a side-drawer menu over TapActivity: the drawer shows TapModules' names, and a tap passes
 * its position to selectItem. selectItem picks the module at that position from
 * modulesWithoutMenu, switches to it, marks the row and closes the drawer. An
 * ActionBarDrawerToggle ties the drawer to the action bar's home button; onPostCreate syncs it and
 * onOptionsItemSelected forwards home taps to it.
 */
package rensavio.Menus.navigationdrawer;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import rensavio.R;
import rensavio.TapActivity;
import rensavio.TapModules;

/**
 * The side bar menu: a drawer lists the modules by title, and the one picked is shown in the
 * container; the first is shown at start.
 */
public class NavigationDrawerActivity extends TapActivity
{
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawer);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // Row labels come from names(), while clicks are resolved in modulesWithoutMenu(), so a
        // row stands for the module at the same index in that list.
        mDrawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, TapModules.get().names()));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                selectItem(position);
            }
        });

        // The two strings are the accessibility descriptions for opening and closing the drawer.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        home(true);

        // Runs only on first creation with at least one module; when the activity is re-created,
        // the first module is not selected again.
        if (savedInstanceState == null && TapModules.get().size() > 0)
            selectItem(0);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Called after the state is restored so that the toggle's icon matches whether the drawer
        // is open.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toggle handles the home tap by opening or closing the drawer; any other item goes to
        // the superclass.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    private void selectItem(int position)
    {
        // Position is an index into modulesWithoutMenu(); an index past its end throws.
        switchModule(TapModules.get().modulesWithoutMenu().get(position), false);

        mDrawerList.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(mDrawerList);
    }
}
