/*
 * Shows the user's orders on a two-tab screen. Each tab switch swaps either the current-orders
 * list fragment or the past-orders list fragment into the R.id.realtabcontent container. The
 * TabHost tabs only carry content from DummyTabContent, so the list the user sees is loaded
 * entirely by the tab change listener.
 */
package rensavio.Store.Annexes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import rensavio.R;
import rensavio.TapFragment;
import rensavio.TapMainApplication;
import rensavio.Utils.FragmentHelper;

public class TapStoreAccountOrdersFragment extends TapFragment {

    private View mView;
    private TabHost mTabHost;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_store_account_orders, container, false);

        mTabHost = (TabHost) mView.findViewById(android.R.id.tabhost);
        // setup() must run before any tab is added, because TabHost needs its tab widget and
        // content frame in place first.
        mTabHost.setup();

        TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {

                TapStoreAccountOrdersCurrentFragment currentFragment = new TapStoreAccountOrdersCurrentFragment();
                TapStoreAccountOrdersPastFragment pastFragment = new TapStoreAccountOrdersPastFragment();

                // Only the id "current" selects the current-orders list; "past" and any other id
                // fall through to the past-orders list.
                if (tabId.equals("current")){
                    FragmentHelper.replace(getActivity().getSupportFragmentManager(), R.id.realtabcontent, currentFragment, false);
                }
                else{
                    FragmentHelper.replace(getActivity().getSupportFragmentManager(), R.id.realtabcontent, pastFragment, false);
                }
            }
        };

        // The listener is registered before the tabs are added. Adding the first tab makes TabHost
        // select it and call this listener, which loads the current-orders list when the screen
        // first appears.
        mTabHost.setOnTabChangedListener(tabChangeListener);

        TabHost.TabSpec currentTabSpec = mTabHost.newTabSpec("current");
        currentTabSpec.setIndicator(getString(R.string.orders_commands_current), this.getResources().getDrawable(R.drawable.ic_back_cart));
        currentTabSpec.setContent(new DummyTabContent(TapMainApplication.getContextOfApplication()));
        mTabHost.addTab(currentTabSpec);

        TabHost.TabSpec pastTabSpec = mTabHost.newTabSpec("past");
        pastTabSpec.setIndicator(getString(R.string.orders_commands_past), this.getResources().getDrawable(R.drawable.ic_back_cart));
        pastTabSpec.setContent(new DummyTabContent(TapMainApplication.getContextOfApplication()));
        mTabHost.addTab(pastTabSpec);

        return mView;
    }
}
