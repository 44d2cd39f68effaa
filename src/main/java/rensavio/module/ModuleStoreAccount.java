/*
 * Adds nothing to the base settings handling, and returns a new TapStoreAccountFragment from each
 * fragment() call.
 */
package rensavio.module;

import com.dd.plist.NSDictionary;

import rensavio.Store.Annexes.TapStoreAccountFragment;
import rensavio.TapFragment;
import rensavio.TapModule;

public class ModuleStoreAccount extends TapModule {

    public ModuleStoreAccount(NSDictionary settings) {
        super(settings);

    }

    public static String getIdentifier() {
        return "ModuleStoreAccount";
    }

    public String getDefaultPage() {
        return "PageTwitter";
    }

    @Override
    public void setSettings(NSDictionary settings) {
        super.setSettings(settings);
    }

    @Override
    public TapFragment fragment() {
        return new TapStoreAccountFragment();
    }

}
