/*
 * Reads the store's category, product-list and single-product settings dictionaries, and chooses a
 * categories layout when asked for a fragment. The choice depends on mainPageIdentifier from the
 * TapModule base: "PageGenericList" gives the list layout, and any other value gives the grid
 * layout.
 */
package rensavio.module;

import com.dd.plist.NSDictionary;

import rensavio.Store.Layouts.TapStoreCategoriesGridFragment;
import rensavio.Store.Layouts.TapStoreCategoriesListFragment;
import rensavio.Store.Layouts.TapStoreLayoutFragment;
import rensavio.TapFragment;
import rensavio.TapModule;

public class ModuleStore extends TapModule {

    public String gridRecordCellClass;
    public String gridCategoryCellClass;
    public String listCategoryCellClass;
    public String listRecordCellClass;

    public NSDictionary storeProductsSettings;
    public NSDictionary storeCategoriesSettings;
    public NSDictionary storeProductSettings;
    public NSDictionary storeButtonSettings;


    public ModuleStore(NSDictionary settings) {
        super(settings);

    }

    public static String getIdentifier() {
        return "ModuleStore";
    }

    public String getDefaultPage() {
        return "PageTwitter";
    }

    @Override
    public void setSettings(NSDictionary settings) {
        super.setSettings(settings);

        // These are direct casts. A missing key leaves the field null, while a value that is not a
        // dictionary throws ClassCastException.
        storeCategoriesSettings = (NSDictionary) settings.objectForKey("CategoriesSettings");
        storeProductsSettings = (NSDictionary) settings.objectForKey("ProductsSettings");
        storeProductSettings = (NSDictionary) settings.objectForKey("StoreProductSettings");
    }

    @Override
    public TapFragment fragment() {
        TapStoreLayoutFragment result;
        if (mainPageIdentifier.equals("PageGenericList")) {
            result = new TapStoreCategoriesListFragment();
        }
        else {
            result = new TapStoreCategoriesGridFragment();
        }
        return  result;
    }

}
