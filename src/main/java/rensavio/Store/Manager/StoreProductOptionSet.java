/*
 * Groups option items under an id, a name and an int type. The copy constructor gives a deep copy
 * whose item list and items are new objects, and equals compares the set's fields together with
 * its items.
 */
package rensavio.Store.Manager;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class StoreProductOptionSet implements Serializable
{
    public StoreProductOptionSet() {}

    /**
     * The source's item list must be non-null, as the loop walks it; each item is copied with its
     * own copy constructor, so selections on the copy stay separate.
     */
    public StoreProductOptionSet(StoreProductOptionSet optionSetToCopy) {
        mOptionSetId = optionSetToCopy.mOptionSetId;
        mName = optionSetToCopy.mName;
        mType = optionSetToCopy.mType;

        mOptionItems = new ArrayList<StoreProductOptionItem>();
        for (StoreProductOptionItem optionItemToCopy : optionSetToCopy.mOptionItems)
            mOptionItems.add(new StoreProductOptionItem(optionItemToCopy));
    }

    public String getOptionSetId() {
        return mOptionSetId;
    }

    public void setOptionSetId(String optionSetId) { mOptionSetId = optionSetId; }

    private String mOptionSetId;

    public String getName() {
        return mName;
    }

    public void setName(String name) {

        mName = name;
    }

    private String mName;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    private int mType;

    public ArrayList<StoreProductOptionItem> getOptionItems() {
        return mOptionItems;
    }

    public void setOptionItems(ArrayList<StoreProductOptionItem> optionItems) {
        mOptionItems = optionItems;
    }

    private ArrayList<StoreProductOptionItem> mOptionItems;

    /**
     * Items are compared through list equality, which goes element by element in order, so the
     * same items in another order or with a different selected flag make the sets unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if ((obj == null) || (!(obj == this) && !(obj.getClass() == getClass())))
            return false;

        StoreProductOptionSet productOptionSet = (StoreProductOptionSet)obj;

        return new EqualsBuilder().
                append(mType, productOptionSet.mType).
                append(mOptionSetId, productOptionSet.mOptionSetId).
                append(mName, productOptionSet.mName).
                append(mOptionItems, productOptionSet.mOptionItems).
                isEquals();
    }
}
