/*
 * One step of a menu: an id, a name and the products offered for it.
 */
package rensavio.Store.Manager;

import java.util.ArrayList;

public class StoreMenuSet
{
    /**
     * StoreCategory keys picks by this id, so two sets sharing an id would share one pick.
     */
    public String getMenuSetId() {
        return mMenuSetId;
    }

    public void setMenuSetId(String menuSetId) {
        mMenuSetId = menuSetId;
    }

    private String  mMenuSetId;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    private String mName;

    public ArrayList<StoreProduct> getProducts() {
        return mProducts;
    }

    public void setProducts(ArrayList<StoreProduct> websiteMenuSetProducts) {
        mProducts = websiteMenuSetProducts;
    }

    private ArrayList<StoreProduct> mProducts;
}
