/*
 * Represents one choice within an option set: an id, a name, an int price, taxes and tax rate, and
 * a selected flag. The copy constructor duplicates all six fields so that option sets can be
 * deep-copied, and equality and hashing compare those same six fields.
 */
package rensavio.Store.Manager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class StoreProductOptionItem implements Serializable
{
    public StoreProductOptionItem() {}

    /**
     * Copies all six fields; the two strings are shared as references, and being immutable they
     * cannot change through either object.
     */
    public StoreProductOptionItem(StoreProductOptionItem optionItemToCopy) {
        mOptionItemId = optionItemToCopy.mOptionItemId;
        mName = optionItemToCopy.mName;
        mProductPrice = optionItemToCopy.mProductPrice;
        mProductTaxes = optionItemToCopy.mProductTaxes;
        mTaxRate = optionItemToCopy.mTaxRate;
        mSelected = optionItemToCopy.mSelected;
    }

    public String getOptionItemId() {
        return mOptionItemId;
    }

    public void setOptionItemId(String optionItemId) {
        mOptionItemId = optionItemId;
    }

    private String mOptionItemId;

    public String getName() {
        return mName;
    }

    public void setName(String name) {

        mName = name;
    }

    private String mName;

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

    public boolean isSelected() {
        return mSelected;
    }
    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    private boolean mSelected;

    /**
     * Flips the flag and returns the new value, so an unselected item returns true after one call.
     */
    public boolean toggleSelected() {
        mSelected = !mSelected;
        return mSelected;
    }

    /**
     * The same object passes; otherwise null or any other runtime class, subclasses included,
     * gives false before the cast. Because the selected flag is compared, a selected and an
     * unselected copy of one item are not equal.
     */
    @Override
    public boolean equals(Object obj) {
        if ((obj == null) || (!(obj == this) && !(obj.getClass() == getClass())))
            return false;

        StoreProductOptionItem productOptionItem = (StoreProductOptionItem)obj;

        return new EqualsBuilder().
                append(mSelected, productOptionItem.mSelected).
                append(mProductPrice, productOptionItem.mProductPrice).
                append(mProductTaxes, productOptionItem.mProductTaxes).
                append(mTaxRate, productOptionItem.mTaxRate).
                append(mOptionItemId, productOptionItem.mOptionItemId).
                append(mName, productOptionItem.mName).
                isEquals();
    }

    @Override
    public int hashCode() {
        // The same fields as equals, so equal items hash alike.
        return new HashCodeBuilder().append(mSelected).append(mProductPrice).append(mProductTaxes)
                .append(mTaxRate).append(mOptionItemId).append(mName).toHashCode();
    }
}
