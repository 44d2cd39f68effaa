/*
 * Plain holder for one delivery zone of a store: its own id and the store id, an active flag, a
 * zip code, and three ints for value, minimum order amount and type. It has no logic; each getter
 * returns what its setter last stored.
 */
package rensavio.Store.Manager;

public class StoreDeliveryZone
{
    public String getObjectId() {
        return mObjectId;
    }

    public void setObjectId(String objectId) {
        mObjectId = objectId;
    }

    private String  mObjectId;

    public String getStoreId() {
        return mStoreId;
    }

    public void setStoreId(String storeId) {
        mStoreId = storeId;
    }

    private String  mStoreId;

    public boolean getActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    private boolean mActive;

    public String getZipCode() {
        return mZipCode;
    }

    public void setZipCode(String zipCode) {
        mZipCode = zipCode;
    }

    private String  mZipCode;

    public int getValue() {
        return mValue;
    }

    public void setValue(int value) {
        mValue = value;
    }

    /**
     * Kept as an int like the minimum amount and type, so a zone never set reads 0 rather than
     * null.
     */
    private int  mValue;

    public int getMinOrderAmount() {
        return mMinOrderAmount;
    }

    public void setMinOrderAmount(int minOrderAmount) {
        mMinOrderAmount = minOrderAmount;
    }

    private int  mMinOrderAmount;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    private int mType;
}
