/*
 * Holds one selected option as shown in a cart. It copies the option's id, name, price and tax
 * figures from a StoreProductOptionItem and adds the id and name of the option's set.
 */
package rensavio.Store.Manager;

public class StoreCartOptionItem {

    private String mOptionItemId;
    private String mOptionSetId;
    private String mOptionSetName;
    private String mName;
    private int mProductPrice;
    private int mProductTaxes;
    private int mTaxRate;

    public StoreCartOptionItem () {

    }

    /**
     * Copies only the option's own data. The set id and set name stay null until they are set
     * separately, as StoreCartItem.getOptionItems does right after construction.
     */
    public StoreCartOptionItem (StoreProductOptionItem optionItem) {
        mOptionItemId = optionItem.getOptionItemId();
        mName = optionItem.getName();
        mProductPrice = optionItem.getProductPrice();
        mProductTaxes = optionItem.getProductTaxes();
        mTaxRate = optionItem.getTaxRate();
    }

    public String getOptionItemId() {
        return mOptionItemId;
    }
    public void setOptionItemId(String mOptionItemId) {
        this.mOptionItemId = mOptionItemId;
    }

    public String getOptionSetId() {
        return mOptionSetId;
    }
    public void setOptionSetId(String mOptionSetId) {
        this.mOptionSetId = mOptionSetId;
    }


    public String getOptionSetName() {
        return mOptionSetName;
    }
    public void setOptionSetName(String mOptionSetName) {
        this.mOptionSetName = mOptionSetName;
    }

    public String getName() {
        return mName;
    }
    public void setName(String mName) {
        this.mName = mName;
    }

    public int getProductPrice() {
        return mProductPrice;
    }
    public void setProductPrice(int productPrice) {
        this.mProductPrice = productPrice;
    }

    public int getProductTaxes() {
        return mProductTaxes;
    }
    public void setProductTaxes(int mProductTaxes) {
        this.mProductTaxes = mProductTaxes;
    }

    public int getTaxRate() {
        return mTaxRate;
    }
    public void setTaxeRate(int mTaxRate) {
        this.mTaxRate = mTaxRate;
    }
}
