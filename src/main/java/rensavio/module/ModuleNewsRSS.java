/*
 * Module for a news list. It reads a feed address from NewsURL and a cell class name from
 * CellClass, and ModuleNews inherits all of this unchanged.
 */
package rensavio.module;

import com.dd.plist.NSDictionary;

import rensavio.Fragment.MyGenericNewsRSSFragment;
import rensavio.TapFragment;
import rensavio.TapModule;
import rensavio.Utils.NSDictionaryHelper;

public class ModuleNewsRSS extends TapModule {

    public String newsURL;
    public String cellClass;

    public ModuleNewsRSS(NSDictionary settings) {
        super(settings);
    }

    public static String getIdentifier() {
        return "ModuleNewsRSS";
    }

    @Override
    public void setSettings(NSDictionary settings) {
        super.setSettings(settings);

        newsURL = NSDictionaryHelper.getStringForKey(settings, "NewsURL");
        cellClass = NSDictionaryHelper.getStringForKey(settings, "CellClass");
    }

    @Override
    public TapFragment fragment() {
        TapFragment result = new MyGenericNewsRSSFragment();
        // The fragment receives only this module's identifier, under the key module; the URL and
        // cell class are not passed in the arguments.
        result.addArgument("module", identifier);

        return result;
    }
}
