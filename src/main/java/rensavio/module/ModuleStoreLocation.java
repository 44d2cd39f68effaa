/*
 * Picks the store-location screen from the GlobalStore singleton's store count when fragment() is
 * called. It reads no settings of its own.
 */
package rensavio.module;

import com.dd.plist.NSDictionary;

import rensavio.Store.Annexes.TapStoreLocationFragment;
import rensavio.Store.Annexes.TapStoreLocationListFragment;
import rensavio.Store.Manager.GlobalStore;
import rensavio.TapFragment;
import rensavio.TapModule;

public class ModuleStoreLocation extends TapModule {

    public ModuleStoreLocation(NSDictionary settings) {
        super(settings);

    }

    public static String getIdentifier() {
        return "ModuleStoreLocation";
    }

    public String getDefaultPage() {
        return "PageInfos";
    }

    @Override
    public void setSettings(NSDictionary settings) {
        super.setSettings(settings);

    }

    @Override
    public TapFragment fragment() {
        TapFragment result;

        // Exactly one store gives a detail fragment bound to the selected store. Zero stores, or
        // two or more, give the list fragment, and the choice is made again on every call.
        if (GlobalStore.getInstance().getStores().size() == 1) {
            result = new TapStoreLocationFragment();
            ((TapStoreLocationFragment)result).setStore(GlobalStore.getInstance().getSelectedStore());
        }
        else {
            result = new TapStoreLocationListFragment();
        }

        return  result;
    }

}
