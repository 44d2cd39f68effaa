/*
 * Presents the modules as action bar tabs linked to a swipeable ViewPager. Tabs come from the
 * module names, and pages come from MenuTabBarFragment. Swiping a page selects the matching tab,
 * and selecting a tab stores its position, moves the pager and switches to the module at that
 * position, so both paths end in onTabSelected.
 */
package rensavio.Menus.tabbar;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import java.util.List;

import rensavio.R;
import rensavio.TapActivity;
import rensavio.TapModule;
import rensavio.TapModules;
import rensavio.Utils.SharedPreferencesHelper;

public class MenuTabBarActivity extends TapActivity implements ActionBar.TabListener
{

	private ViewPager viewPager;
	private MenuTabBarFragment mAdapter;
	private ActionBar actionBar;

	/**
	 * Names are read once when the activity object is created, before onCreate runs.
	 */
	private List<String> tabs = TapModules.get().names();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabbarmenu);

		mDisplayTitle = false; // Leave to false for tab-bar

		viewPager = (ViewPager) findViewById(R.id.pager);

		actionBar = getSupportActionBar();
		mAdapter = new MenuTabBarFragment(getSupportFragmentManager());

		viewPager.setAdapter(mAdapter);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Adding Tabs
		for (String tab_name : tabs)
		{
			// A null name adds no tab.
			if (tab_name != null) actionBar.addTab(actionBar.newTab().setText(tab_name).setTabListener(this));
		}

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// on changing the page
				// make respected tab selected
				int idx = position == TapModules.get().size() ? 0 : position;
				// Selecting a navigation item triggers onTabSelected, which in turn switches the
				// module for that page.
				actionBar.setSelectedNavigationItem(idx);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});

		// Load up first module
		super.switchModule(TapModules.get().modulesWithoutMenu().get(0), false);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
	{
		// The position is saved as a string under PREF_FRAGMENT.
		SharedPreferencesHelper.put(PREF_FRAGMENT, String.valueOf(tab.getPosition()));
		viewPager.setCurrentItem(tab.getPosition());

		// Tab positions index modulesWithoutMenu, the same list the pager adapter uses for its
		// pages.
		super.switchModule(TapModules.get().modulesWithoutMenu().get(tab.getPosition()), false);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
	{
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
	{
	}
}
