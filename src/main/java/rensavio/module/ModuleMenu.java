/*
 * Module that keeps two nested dictionaries from its settings, one under MenuListSettings and one
 * under MenuButtonsSettings, for other code to read.
 */
package rensavio.module;

import com.dd.plist.NSDictionary;

import rensavio.TapFragment;
import rensavio.TapModule;
import rensavio.Utils.NSDictionaryHelper;

public class ModuleMenu extends TapModule {

    public NSDictionary menuListSettings;
    public NSDictionary menuButtonsSettings;

    public ModuleMenu(NSDictionary settings) {
        super(settings);
    }

    public static String getIdentifier() {
        return "ModuleMenu";
    }

    @Override
    public void setSettings(NSDictionary settings) {
        super.setSettings(settings);

        menuListSettings = NSDictionaryHelper.getNSDictionaryForKey(settings, "MenuListSettings");
        menuButtonsSettings = NSDictionaryHelper.getNSDictionaryForKey(settings, "MenuButtonsSettings");
    }

    @Override
    public TapFragment fragment() {
        // This module has no fragment of its own: code that asks every module for its fragment
        // gets null from this one.
        return null;
    }
}
