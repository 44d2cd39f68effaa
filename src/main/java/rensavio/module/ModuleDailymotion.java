/*
 * Module that reads a Dailymotion account name from the DailymotionAccountName key of its
 * settings. Each call to fragment() shows it in a new TapDailymotionFragment.
 */
package rensavio.module;

import com.dd.plist.NSDictionary;

import rensavio.Fragment.TapDailymotionFragment;
import rensavio.TapFragment;
import rensavio.TapModule;
import rensavio.Utils.NSDictionaryHelper;

public class ModuleDailymotion extends TapModule {

    public String dailymotionAccountName;

    public ModuleDailymotion(NSDictionary settings) {
        super(settings);
    }

    public static String getIdentifier() {
        return "ModuleDailymotion";
    }

    @Override
    public void setSettings(NSDictionary settings) {
        super.setSettings(settings);

        // The key must match the settings data exactly, or the account name is not read.
        dailymotionAccountName = NSDictionaryHelper.getStringForKey(settings, "DailymotionAccountName");
    }

    @Override
    public TapFragment fragment() {
        return new TapDailymotionFragment();
    }
}
