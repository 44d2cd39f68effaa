/*
 * Reads the cell class and table name for a recipe listing from the settings, after the base
 * TapModule setup. fragment() returns null, so this module provides no screen itself.
 */
package rensavio.module;

import com.dd.plist.NSDictionary;

import rensavio.TapFragment;
import rensavio.TapModule;
import rensavio.Utils.NSDictionaryHelper;

public class ModuleRecipes extends TapModule {

    public String pageNewsDetail;
    public String cellClass;
    public String tableName;

    public ModuleRecipes(NSDictionary settings) {
        super(settings);
    }

    public String getIdentifier() {
        return "ModuleRecipes";
    }

    @Override
    public void setSettings(NSDictionary settings) {
        super.setSettings(settings);

        cellClass = NSDictionaryHelper.getStringForKey(settings, "CellClass");
        tableName = NSDictionaryHelper.getStringForKey(settings, "TableName");
    }

    @Override
    public TapFragment fragment() {
        return null;
    }

}
