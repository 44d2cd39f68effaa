/*
 * Represents one cart line, built either from a product or from a menu category. A product line
 * keeps its selected option sets and derives its option list and option text from them. A menu
 * line instead keeps one nested cart line per chosen product, under the same keys as the
 * category's selected-products map, and builds its text from their titles. Prices and taxes are
 * integers copied in at construction. equals matches lines by kind, prices, id, options and nested
 * lines, and ignores the quantity.
 */
package rensavio.Store.Manager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class StoreCartItem implements Serializable {

    private String mProductId;
    private String mProductTitle;
    private String mImageURL;
    /**
     * The category constructor sets this true and leaves mOptionSets null. The product constructor
     * sets it false and leaves mSelectedProducts null.
     */
    private boolean mIsMenu;
    private ArrayList<StoreProductOptionSet> mOptionSets;
    /**
     * Quantity: it starts at 0 for a product line and at 1 for a menu line.
     */
    private int mNumberOfItems;
    private int mProductPrice;
    private int mOptionsPrice;
    private int mTaxRate;
    private int mProductTaxes;

    /**
     * Nested lines of a menu, keyed like the category's selected products; null for product lines.
     */
    private Map<String, StoreCartItem> mSelectedProducts;

    // region convenience methods
    public StoreCartItem() {
    }

    /**
     * Nested menu lines are built with this constructor too, so they also start with zero items
     * and no nested map.
     */
    public StoreCartItem(StoreProduct product) {
        mProductId = product.getProductId();
        mProductTitle = product.getTitle();
        mImageURL = product.getImageURL();
        mNumberOfItems = 0;
        mProductPrice = product.getProductPrice();
        mOptionsPrice = product.getSelectedOptionsPrice();
        mProductTaxes = product.getProductTaxes();
        mTaxRate = product.getTaxRate();
        mIsMenu = false;
        mOptionSets = product.getClonedSelectedOptionSets();
        mSelectedProducts = null;
    }

    public StoreCartItem(StoreCategory menu) {
        mProductId = menu.getCategoryId();
        mProductTitle = menu.getTitle();
        mImageURL = menu.getImageURL();
        mNumberOfItems = 1;
        mProductPrice = menu.getProductPrice();
        mOptionsPrice = menu.getSelectedProductsOptionsPrice();
        mProductTaxes = menu.getProductTaxes();
        mTaxRate = menu.getTaxRate();
        mIsMenu = true;
        mOptionSets = null;

        // Each selected product becomes its own product-style line, with its own options and
        // prices, stored under its original key.
        mSelectedProducts = new HashMap<String, StoreCartItem>(menu.getSelectedProducts().size());

        // copy each selected product of the menu as a cart item
        for (Map.Entry<String, StoreProduct> selectedProduct : menu.getSelectedProducts().entrySet()) {
            mSelectedProducts.put(selectedProduct.getKey(), new StoreCartItem(selectedProduct.getValue()));
        }
    }

    /**
     * Flattens the selected options of every set into one list. Each entry is tagged with its
     * set's id and name, which the StoreCartOptionItem constructor leaves unset. Sets are walked
     * in list order and items in set order. A menu line has null option sets, so it gives an empty
     * list.
     */
    public ArrayList<StoreCartOptionItem> getOptionItems () {

        ArrayList<StoreCartOptionItem> optionItems = new ArrayList<>();

        if (mOptionSets != null) {
            for (int i = 0; i < mOptionSets.size(); i++) {
                StoreProductOptionSet optionSet = mOptionSets.get(i);
                ArrayList<StoreProductOptionItem> optionItemsInSet = optionSet.getOptionItems();
                for (int j = 0; j < optionItemsInSet.size(); j++) {
                    if (optionItemsInSet.get(j).isSelected()) {
                        // If is selected, add to the list of options
                        StoreCartOptionItem cartItemOption = new StoreCartOptionItem(optionItemsInSet.get(j));
                        cartItemOption.setOptionSetId(optionSet.getOptionSetId());
                        cartItemOption.setOptionSetName(optionSet.getName());
                        optionItems.add(cartItemOption);
                    }
                }
            }
        }

        return optionItems;
    }

    /**
     * Works only for menu lines: a product line has a null map, so this call throws
     * NullPointerException. The order follows HashMap iteration, which is unspecified.
     */
    public ArrayList<StoreCartItem> getItemsInMenu () {
        ArrayList<StoreCartItem> itemsInMenu = new ArrayList<>();
        for (StoreCartItem menuItem : mSelectedProducts.values()) {
            itemsInMenu.add(menuItem);
        }
        return itemsInMenu;
    }

    public String getMenuString () {
        // in the case of a menu, returns the string of the items chosen
        StringBuilder menuString = new StringBuilder();
        // Titles are joined with " + ", so Burger, Fries and Soda give "Burger + Fries + Soda", in
        // map iteration order. A product line gives an empty string.
        if (mIsMenu) {
            boolean firstItem = true;
            for (StoreCartItem menuItem : mSelectedProducts.values()) {
                if (!firstItem) {
                    menuString.append(" + ");
                } else {
                    firstItem = false;
                }
                menuString.append(menuItem.getProductTitle());
            }
        }
        return menuString.toString();
    }

    public String getOptionsString () {

        // in the case of a product with selected options, returns the string of the options chosen
        StringBuilder optionsString = new StringBuilder();
        // Each set with at least one selected item adds "Name : item + item". Sets are separated
        // by ". " and the whole text ends with ".". For example, Size with Large and Extras with
        // Cheese and Bacon give "Size : Large. Extras : Cheese + Bacon.". A set with nothing
        // selected adds nothing, and no selection at all gives an empty string.
        if (mOptionSets != null) {
            boolean firstOptionSet = true;
            for (StoreProductOptionSet optionSet : mOptionSets) {
                boolean firstOptionItem = true;
                for (StoreProductOptionItem optionItem : optionSet.getOptionItems()) {
                    if (optionItem.isSelected()) {
                        if (firstOptionItem) {
                            firstOptionItem = false;
                            // firstOptionSet flips only when a set actually writes something, so a
                            // skipped set never adds a stray separator.
                            if (!firstOptionSet) {
                                optionsString.append(". ");
                            } else {
                                firstOptionSet = false;
                            }
                            optionsString.append(optionSet.getName()).append(" : ");
                        } else {
                            optionsString.append(" + ");
                        }
                        optionsString.append(optionItem.getName());
                    }
                }
            }
            // The closing period is added only when at least one set was written.
            if (!firstOptionSet) {
                optionsString.append(".");
            }
        }
        return optionsString.toString();
    }

    // region getters & setters
    public String getProductId() {
        return mProductId;
    }
    public void setProductId(String productId) {
        this.mProductId = productId;
    }

    public String getProductTitle() {
        return mProductTitle;
    }
    public void setProductTitle(String productTitle) {
        this.mProductTitle = productTitle;
    }

    public String getImageURL() {
        return mImageURL;
    }
    public void setImageURL(String imageURL) {
        this.mImageURL = imageURL;
    }

    public Boolean getIsMenu() {
        return mIsMenu;
    }
    public void setIsMenu(Boolean value) {
        this.mIsMenu = value;
    }

    public ArrayList<StoreProductOptionSet> getOptionSets() {
        return mOptionSets;
    }
    public void setOptionSets(ArrayList<StoreProductOptionSet> optionSets) {
        this.mOptionSets = optionSets;
    }

    public int getNumberOfItems() {
        return mNumberOfItems;
    }
    public void setNumberOfItems(int value) {
        mNumberOfItems = value;
    }

    /**
     * Returns the price of one item including its options, not multiplied by the quantity. A price
     * of 1200 plus 150 in options gives 1350 even when three items are ordered.
     */
    public int getGlobalPrice() {
        return mProductPrice + mOptionsPrice;
    }

    public int getProductPrice() {
        return mProductPrice;
    }
    public void setProductPrice(int value) {
        mProductPrice = value;
    }

    public int getOptionsPrice() {
        return mOptionsPrice;
    }
    public void setOptionsPrice(int optionsPrice) {
        this.mOptionsPrice = optionsPrice;
    }


    public int getProductTaxes() {
        return mProductTaxes;
    }
    public void setProductTaxes(int value) {
        mProductTaxes = value;
    }

    public int getTaxRate() {
        return mTaxRate;
    }
    public void setTaxeRate(int taxRate) {
        this.mTaxRate = taxRate;
    }

    // endregion

    @Override
    public boolean equals(Object object) {
        // Two lines are equal when the menu flag, both prices, the product id, the option sets and
        // the nested menu lines all match. Title, image, quantity and tax fields are not compared,
        // so the same product with the same options matches whatever quantity is ordered. Nested
        // lines are compared with this same method.
        boolean result = false;
        if (object == null) {
            result = false;
        } else if (object == this) {
            result = true;
        } else if (object.getClass() != getClass()) {
            result = false;
        } else {
            StoreCartItem item = (StoreCartItem) object;
            result = new EqualsBuilder().
                    append(this.mIsMenu, item.mIsMenu).
                    append(this.mProductPrice, item.mProductPrice).
                    append(this.mOptionsPrice, item.mOptionsPrice).
                    append(this.mProductId, item.mProductId).
                    append(this.mOptionSets, item.mOptionSets).
                    append(this.mSelectedProducts, item.mSelectedProducts).
                    isEquals();
        }
        return result;
    }
}
