/*
 * Holds one store category: its identity and display fields, its product list, and, when it acts
 * as a menu, the menu sets and the product picked for each one. Picks live in a map keyed by menu
 * set id, which setIsMenu or setSelectedProduct creates on first need. menuHasAllSelected checks
 * that map against the menu sets, and getSelectedProductsOptionsPrice sums the options priced on
 * each picked product. Price, taxes and rate are whole ints, and no arithmetic is done on them
 * here.
 */
package rensavio.Store.Manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StoreCategory
{
    public String getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(String categoryId) {
        mCategoryId = categoryId;
    }

    private String  mCategoryId;

    public boolean getActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    private boolean mActive;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    private String  mTitle;

    public String getSubTitle() {
        return mSubTitle;
    }

    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;
    }

    private String  mSubTitle;

    public String getImageURL() {
        return mImageURL;
    }

    public void setImageURL(String imageURL) {
        mImageURL = imageURL;
    }

    private String  mImageURL;

    public ArrayList<StoreProduct> getProducts() {
        return mProducts;
    }

    public void setProducts(ArrayList<StoreProduct> products) {
        mProducts = products;
    }

    private ArrayList<StoreProduct> mProducts;

    public ArrayList<StoreMenuSet> getMenuSets() {
        return mMenuSets;
    }

    public void setMenuSets(ArrayList<StoreMenuSet> menuSets) {
        mMenuSets = menuSets;
    }

    private ArrayList<StoreMenuSet> mMenuSets;

    public boolean getIsMenu() {
        return mIsMenu;
    }

    /**
     * Turning menu mode on creates the empty selection map if none exists; turning it off leaves
     * any earlier picks in place, though menuHasAllSelected then reports false.
     */
    public void setIsMenu(boolean isMenu) {
        if (mSelectedProducts == null && isMenu)
            mSelectedProducts = new HashMap<String, StoreProduct>();

        mIsMenu = isMenu;
    }

    private boolean mIsMenu;

    /**
     * True only in menu mode when every menu set id maps to a non-null product. The size check
     * alone is not enough: with sets A and B, picks {A, C} have size 2 but B is missing, so the
     * loop returns false.
     */
    public boolean menuHasAllSelected() {
        if (mIsMenu && mSelectedProducts != null && mSelectedProducts.size() == mMenuSets.size()) {
            boolean hasAllSelected = true;

            for (StoreMenuSet menuSet : mMenuSets) {
                if (mSelectedProducts.get(menuSet.getMenuSetId()) == null) {
                    hasAllSelected = false;
                    break;
                }
            }

            return hasAllSelected;
        } else
            return false;
    }


    public Map<String, StoreProduct> getSelectedProducts() {
        return mSelectedProducts;
    }
    /**
     * Returns null both when nothing has been picked yet and when the given set has no pick.
     */
    public StoreProduct getSelectedProduct(String menuSetID) {
        return (mSelectedProducts != null) ? mSelectedProducts.get(menuSetID) : null;
    }
    public void setSelectedProduct(String menuSetID, StoreProduct selectedProduct) {
        if (mSelectedProducts == null)
            mSelectedProducts = new HashMap<String, StoreProduct>();

        mSelectedProducts.put(menuSetID, selectedProduct);
    }
    /**
     * Adds only the option prices of each picked product, not the products' own prices, and
     * returns 0 when there is no map. Picks whose options cost 150 and 50 give 200.
     */
    public int getSelectedProductsOptionsPrice() {
        int selectedProductsOptionsPrice = 0;

        if (mSelectedProducts != null) {
            for (StoreProduct selectedProduct : mSelectedProducts.values())
                selectedProductsOptionsPrice += selectedProduct.getSelectedOptionsPrice();
        }

        return selectedProductsOptionsPrice;
    }

    private Map<String, StoreProduct> mSelectedProducts;

    public int getProductPrice() {
        return mProductPrice;
    }

    public void setProductPrice(int productPrice) {
        mProductPrice = productPrice;
    }

    private int mProductPrice;

    public int getProductTaxes() {
        return mProductTaxes;
    }

    public void setProductTaxes(int productTaxes) {
        mProductTaxes = productTaxes;
    }

    private int mProductTaxes;

    public int getTaxRate() {
        return mTaxRate;
    }

    public void setTaxeRate(int taxRate) {
        mTaxRate = taxRate;
    }

    private int mTaxRate;
}
