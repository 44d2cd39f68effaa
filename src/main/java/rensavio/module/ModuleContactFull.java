/*
 * Module for a fuller contact screen whose entries arrive as a Links array in its settings. Each
 * call to fragment() creates a new TapContactFullFragment to show it.
 */
package rensavio.module;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import rensavio.Fragment.TapContactFullFragment;
import rensavio.TapFragment;
import rensavio.TapModule;
import rensavio.Utils.NSDictionaryHelper;

public class ModuleContactFull extends TapModule {

    private NSArray links;

    public ModuleContactFull(NSDictionary settings) {
        super(settings);
    }

    public static String getIdentifier() {
        return "ModuleContactFull";
    }

    @Override
    public void setSettings(NSDictionary settings) {
        super.setSettings(settings);

        // Each setSettings call replaces the stored array, so links reflects the most recent
        // settings.
        links = NSDictionaryHelper.getNSArrayForKey(settings, "Links");
    }

    /**
     * Dictionaries with the keys Type, ImageName and Data.
     */
    public NSArray getLinks() {
        // Returns the stored array itself, not a copy, so changes made by a caller are seen by
        // this module.
        return links;
    }

    @Override
    public TapFragment fragment() {
        return new TapContactFullFragment();
    }
}
