/*
 * Holds the app's store data in memory as one shared, lazily created object: global settings, past
 * and current orders, stores with their delivery zones, menus, categories, a flat product list,
 * and ids for the app, the API version and the logged user. Nearly all state lives in static
 * fields, so every caller sees the same values whether it uses the static setters or the instance
 * from getInstance. The lookup methods scan these lists linearly and return the first match or
 * null. They assume the list they read was set beforehand; getInstance creates only the product
 * list.
 */
package rensavio.Store.Manager;

import android.text.TextUtils;

import java.util.ArrayList;

import rensavio.R;
import rensavio.TapMainApplication;

public class GlobalStore {
    /**
     * Being volatile, a fully constructed instance becomes visible to other threads once the
     * double-checked lock in getInstance publishes it.
     */
    private static volatile GlobalStore instance = null;

    private StoreCategory category;


    private static String mCurrencySymbol;

    private static StoreGlobalSettings mGlobalSettings;

    private static ArrayList<StoreCartOrder> mPastOrders; // orders
    private static ArrayList<StoreCartOrder> mCurrentOrders; // orders

    private static ArrayList<StoreCategory> mMenus;

    private static ArrayList<StoreCategory> mCategories;
    private static ArrayList<StoreProduct> mProducts;

    private static String mLoggedUserId;


    private static ArrayList<StoreStore> mStores;
    private static StoreStore mSelectedStore;



    private static String mAppId;
    private static String mVersionAPI;


    private GlobalStore() { }

    /**
     * Double-checked locking keeps later calls cheap through the unsynchronized check, and the
     * second check inside the lock stops two racing threads from both creating the object and
     * replacing the product list.
     */
    public static final GlobalStore getInstance() {
        if (GlobalStore.instance == null) {
            synchronized(GlobalStore.class) {
                if (GlobalStore.instance == null) {
                    // The product list is created here, once, before the instance is published, so
                    // addProduct and getProducts work without any earlier setter call.
                    GlobalStore.mProducts = new ArrayList<>();
                    GlobalStore.instance = new GlobalStore();
                }
            }
        }
        return GlobalStore.instance;
    }



    public void setGlobalSettings (StoreGlobalSettings globalSettings) {
        mGlobalSettings = globalSettings;
    }


    public StoreGlobalSettings getGlobalSettings() {
        return mGlobalSettings;
    }


    public static void setPastOrders (ArrayList<StoreCartOrder> orders) {
        mPastOrders = orders;
    }


    public ArrayList<StoreCartOrder> getPastOrders() {
        return mPastOrders;
    }


    public static void setCurrentOrders (ArrayList<StoreCartOrder> orders) {
        mCurrentOrders = orders;
    }


    public ArrayList<StoreCartOrder> getCurrentOrders() {
        return mCurrentOrders;
    }



    public static void setStores (ArrayList<StoreStore> stores) {
        mStores = stores;
    }

    public ArrayList<StoreStore> getStores () {
        return  mStores;
    }


    public void setSelectedStore (StoreStore selectedStore) {
        mSelectedStore = selectedStore;
    }


    public StoreStore getSelectedStore () {
        return  mSelectedStore;
    }


    /**
     * Scans every store and reports whether at least one offers delivery, alone or together with
     * take-away. An empty list gives false and an unset list throws. The store's active flag is
     * not checked here, unlike in the zone lookups.
     */
    public boolean storesDeliver () {
        boolean deliver = false;
        StoreStore store;
        for (int ii = 0; ii < mStores.size(); ii++) {
            store = mStores.get(ii);
            if (store.getDeliveryType() == SettingsDelivery.ToDeliverOrTakeAway || store.getDeliveryType() == SettingsDelivery.ToDeliver) {
                deliver = true;
            }
        }
        return deliver;
    }


    /**
     * Same scan as storesDeliver, but for take-away: true when any store's delivery type is
     * TakeAway or ToDeliverOrTakeAway.
     */
    public boolean storesTakeAway () {
        boolean takeAway = false;
        StoreStore store;
        for (int ii = 0; ii < mStores.size(); ii++) {
            store = mStores.get(ii);
            if (store.getDeliveryType() == SettingsDelivery.TakeAway || store.getDeliveryType() == SettingsDelivery.ToDeliverOrTakeAway) {
                takeAway = true;
            }
        }
        return takeAway;
    }


    /**
     * Returns the first store whose id equals storeId; a null storeId matches nothing and yields
     * null.
     */
    public StoreStore getStoreWithStoreId (String storeId) {
        StoreStore store;
        for (int ii = 0; ii < mStores.size(); ii++) {
            store = mStores.get(ii);
            if (store.getStoreId().equals(storeId)) {
                return store;
            }
        }
        return null;
    }


    /**
     * Only active stores are asked, in list order, whether one of their zones covers the address.
     * The first store that answers with a zone wins, so list order decides between overlapping
     * stores.
     */
    public StoreStore getStoreWithAddress (StoreUserAddress address) {
        StoreStore store;
        StoreDeliveryZone zone;

        for (int ii = 0; ii < mStores.size(); ii++) {
            store = mStores.get(ii);
            if (store.getStoreActive()) {
                zone = store.deliveryZoneWithAddress(address);
                if (zone != null) {
                    return store;
                }
            }
        }

        return null;
    }


    /**
     * Matches the exact, case-sensitive zipcode string against the active zones of active stores,
     * in store order. For example, with stores A and B both having an active zone for the same
     * zipcode, A's zone is returned.
     */
    public StoreDeliveryZone getDeliveryZoneWithAddress (StoreUserAddress address) {
        ArrayList<StoreDeliveryZone> zones = listOfDeliveryZones();
        StoreDeliveryZone zone;

        String zipcode = address.getZipcode();

        for (int i = 0; i < zones.size(); i++) {
            zone = zones.get(i);
            if (zone.getZipCode().equals(zipcode)) {
                return zone;
            }
        }

        return null;
    }


    /**
     * Builds a fresh list on each call, so callers may change it freely, but the zone objects in
     * it are the stores' own.
     */
    public ArrayList<StoreDeliveryZone> listOfDeliveryZones() {
        ArrayList<StoreDeliveryZone> zones = new ArrayList<StoreDeliveryZone>();
        StoreStore store;
        ArrayList<StoreDeliveryZone> storeZones;
        StoreDeliveryZone zone;

        for (int ii = 0; ii < mStores.size(); ii++) {
            store = mStores.get(ii);
            if (store.getStoreActive()) {
                storeZones = store.getDeliveryZones();
                for (int jj = 0; jj < storeZones.size(); jj++) {
                    zone = storeZones.get(jj);
                    if (zone.getActive()) {
                        zones.add(zone);
                    }
                }
            }
        }

        return zones;
    }


    public static void setMenus (ArrayList<StoreCategory> menus) {
        mMenus = menus;
    }


    public ArrayList<StoreCategory> getMenus() {
        return mMenus;
    }

    /**
     * Menus and categories share StoreCategory, so menu ids are compared through getCategoryId.
     */
    public StoreCategory getMenuWithId(String menuId) {
        for (StoreCategory category : mMenus) {
            if (category.getCategoryId().equals(menuId)) {
                return category;
            }
        }
        return null;
    }


    public static void setCategories (ArrayList<StoreCategory> categories) {
        mCategories = categories;
    }


    public ArrayList<StoreCategory> getCategories() {
        return mCategories;
    }


    public StoreCategory getCategoryWithId(String categoryId) {
        StoreCategory category;
        for (int x = 0; x  < mCategories.size(); x++) {
            category = mCategories.get(x);
            if (category.getCategoryId().equals(categoryId)) {
                return category;
            }
        }
        return null;
    }


    public ArrayList<StoreProduct> getProducts() {
        return mProducts;
    }


    public void addProduct(StoreProduct product) {
        mProducts.add(product);
    }


    /**
     * The id must name a category in mCategories, or the null from getCategoryWithId makes
     * getProducts throw. After ImportCatalog.setCategories this list holds only the category's
     * active products.
     */
    public ArrayList<StoreProduct> getProductsWithCategoryId(String categoryId) {
        StoreCategory category = getCategoryWithId(categoryId);
        return category.getProducts();
    }


    /**
     * Searches the flat product list, which after ImportCatalog.setCategories also holds inactive
     * products and products of inactive categories, so a hit does not mean the product is on sale.
     */
    public StoreProduct getProductWithProductID(String productID) {
        StoreProduct product;
        for (int x = 0; x  < mProducts.size(); x++) {
            product = mProducts.get(x);
            if (product.getProductId().equals(productID)) {
                return product;
            }
        }
        return null;
    }


    /**
     * @return Price in cents formatted with the currency symbol
     */
    public String stringPrice (int price) {
        // For 1250 cents: with no symbol this gives "12.50 €"; with "$" it gives "$12.50 ",
        // including the trailing space. String.format uses the default locale, so the decimal
        // separator may be a comma.
        String currencyLocal;

        if(TextUtils.isEmpty(mCurrencySymbol)){
            currencyLocal = String.format("%.2f \u20ac", price / 100.0);
        } else {
            // euro goes after the amount, other symbols before it
            if(mCurrencySymbol.equals("\u20ac")){
                currencyLocal = String.format("%.2f %s", price / 100.0, mCurrencySymbol);
            } else {
                currencyLocal = String.format("%s%.2f ", mCurrencySymbol, price / 100.0);
            }
        }

        return currencyLocal;
    }


    /**
     * Formats the amount with stringPrice and inserts it into the product_option_price_total
     * string resource, so the application context must be available.
     */
    public String stringOptionsPrice (int optionsPrice) {
        return TapMainApplication.getContextOfApplication().getResources()
                .getString(R.string.product_option_price_total, stringPrice(optionsPrice));
    }


    public void setAppId(String appId) {
        mAppId = appId;
    }


    public String getAppId() {
        return mAppId;
    }


    public void setVersionAPI(String versionAPI) {
        mVersionAPI = versionAPI;
    }


    public String getVersionAPI() {
        return mVersionAPI;
    }


    public void setLoggedUserId(String loggedUserId) {
        mLoggedUserId = loggedUserId;
    }


    public String getLoggedUserId() {
        return mLoggedUserId;
    }

}
