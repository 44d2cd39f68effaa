/*
 * Describes a product with its display fields, int price, taxes and tax rate, plus two lists of
 * option sets: the ones offered and the ones chosen. Each option item carries its own price and
 * selected flag. Pricing and the list of chosen items are therefore read from the chosen sets by
 * walking their items and keeping the selected ones. The clone methods hand out deep copies, so a
 * caller can change selections on a copy without touching this product's lists.
 */
package rensavio.Store.Manager;

import java.util.ArrayList;

public class StoreProduct
{
    public String getProductId() {
        return mProductId;
    }

    public void setProductId(String productId) {
        mProductId = productId;
    }

    private String  mProductId;

    public boolean getActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    private boolean mActive;

    public String getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(String categoryId) {
        mCategoryId = categoryId;
    }

    private String  mCategoryId;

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

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    private String mDescription;

    public String getDescriptionHTML() {
        return mDescriptionHTML;
    }

    public void setDescriptionHTML(String descriptionHTML) {
        mDescriptionHTML = descriptionHTML;
    }

    private String mDescriptionHTML;

    public String getImageURL() {
        return mImageURL;
    }

    public void setImageURL(String imageURL) {
        mImageURL = imageURL;
    }

    private String  mImageURL;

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

    public void setTaxRate(int taxRate) {
        mTaxRate = taxRate;
    }

    private int mTaxRate;

    public ArrayList<StoreProductOptionSet> getOptionSets() {
        return mOptionSets;
    }

    public void setOptionSets(ArrayList<StoreProductOptionSet> optionSets) {
        mOptionSets = optionSets;
    }

    /**
     * False for both a null and an empty list of offered sets.
     */
    public boolean hasOptions() { return mOptionSets != null && mOptionSets.size() > 0; }

    private ArrayList<StoreProductOptionSet> mOptionSets;

    public ArrayList<StoreProductOptionSet> getSelectedOptionSets() {
        return mSelectedOptionSets;
    }

    public void setSelectedOptionSets(ArrayList<StoreProductOptionSet> selectedOptionSets) {
        mSelectedOptionSets = selectedOptionSets;
    }

    /**
     * Separate from the offered sets; the pricing and item methods below read only this list, and
     * null counts as no choice.
     */
    private ArrayList<StoreProductOptionSet> mSelectedOptionSets;

    /**
     * Sums the prices of selected items across the chosen sets; unselected items in a chosen set
     * count nothing, so items at 100 selected, 50 unselected and 25 selected give 125. The
     * product's own price is not included.
     */
    public int getSelectedOptionsPrice() {
        int selectedOptionsPrice = 0;

        if (mSelectedOptionSets != null) {
            for(StoreProductOptionSet selectedOptionSet : mSelectedOptionSets) {
                for (StoreProductOptionItem optionItem : selectedOptionSet.getOptionItems())
                    if (optionItem.isSelected())
                        selectedOptionsPrice += optionItem.getProductPrice();
            }
        }

        return selectedOptionsPrice;
    }

    /**
     * Copies each offered set through its copy constructor, which also copies its items, so
     * toggling an item in the result leaves this product unchanged. Returns an empty list, never
     * null, when nothing is offered.
     */
    public ArrayList<StoreProductOptionSet> getClonedOptionSets() {
        ArrayList<StoreProductOptionSet> clonedOptionSets = new ArrayList<StoreProductOptionSet>();

        if (mOptionSets != null) {
            for(StoreProductOptionSet baseOptionSet : mOptionSets) {
                clonedOptionSets.add(new StoreProductOptionSet(baseOptionSet));
            }
        }

        return clonedOptionSets;
    }

    /**
     * Same deep copy as above, but of the chosen sets.
     */
    public ArrayList<StoreProductOptionSet> getClonedSelectedOptionSets() {
        ArrayList<StoreProductOptionSet> clonedOptionSets = new ArrayList<StoreProductOptionSet>();

        if (mSelectedOptionSets != null) {
            for(StoreProductOptionSet baseOptionSet : mSelectedOptionSets) {
                clonedOptionSets.add(new StoreProductOptionSet(baseOptionSet));
            }
        }

        return clonedOptionSets;
    }

    /**
     * Collects the selected items from the chosen sets in set order, then item order. The items
     * are the product's own objects, not copies, so changing them changes this product.
     */
    public ArrayList<StoreProductOptionItem> selectedOptionItems() {
        ArrayList<StoreProductOptionItem> selectedOptions = new ArrayList<StoreProductOptionItem>();

        if (mSelectedOptionSets != null) {
            for(StoreProductOptionSet selectedOptionSet : mSelectedOptionSets) {
                for(StoreProductOptionItem optionItem : selectedOptionSet.getOptionItems()) {
                    if (optionItem.isSelected()) {
                        selectedOptions.add(optionItem);
                    }
                }
            }
        }

        return selectedOptions;
    }
}
