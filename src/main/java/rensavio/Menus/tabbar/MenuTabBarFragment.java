/*
 * Supplies the tab-bar pager with one page per module without menu, using each module's own
 * fragment.
 */
package rensavio.Menus.tabbar;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import rensavio.TapModule;
import rensavio.TapModules;
import rensavio.Utils.LogHelper;

public class MenuTabBarFragment extends FragmentPagerAdapter
{
	public MenuTabBarFragment(FragmentManager fm)
	{
		super(fm);
	}

	@Override
	public Fragment getItem(int index)
	{
		// A module without a fragment gets an empty Fragment, so the pager still has a page at
		// this index and tab positions stay aligned.
		if (TapModules.get().modulesWithoutMenu().get(index).fragment() == null)
		{
			LogHelper.warning("Fragment was NULL");
			return new Fragment();
		}
		else return TapModules.get().modulesWithoutMenu().get(index).fragment();
	}

	@Override
	public int getCount()
	{
		return TapModules.get().modulesWithoutMenu().size();
	}
}
