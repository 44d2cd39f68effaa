/*
 * Plain serializable holder for a promo code: an active flag, an object id, the code string, and
 * an int value and type, with no checks or logic.
 */
package rensavio.Store.Manager;

import java.io.Serializable;

public class StorePromoCode implements Serializable
{
    public boolean getActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    private boolean mActive;

    public String getObjectId() {
        return mObjectId;
    }

    public void setObjectId(String objectId) {
        mObjectId = objectId;
    }

    private String  mObjectId;

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    private String mCode;

    public int getValue() {
        return mValue;
    }

    public void setValue(int value) {
        mValue = value;
    }

    /**
     * Any int is accepted; an unset code reads 0 here and for type, and false for active.
     */
    private int mValue;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    private int mType;

}
