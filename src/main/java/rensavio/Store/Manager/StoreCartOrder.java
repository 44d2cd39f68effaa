/*
 * Holds an order being placed: store, user, address, delivery and payment choices, the cart items,
 * and the money figures. The total is derived rather than set. setSubTotalOrder, setDeliveryFee,
 * setPromoCodeReduction and clearCart each recompute it through calculateTotal, so callers change
 * the parts and then read getTotalOrder. The other setters, including setPromoCode and setItems,
 * store their values without touching the total.
 */
package rensavio.Store.Manager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class StoreCartOrder implements Serializable {

    private String mOrderId;
    private boolean mTest;
    private String mStoreId;
    private int mStatus;
    private String mUserId;
    private String mUserAddressId;
    private StorePromoCode mPromoCode;
    private int mPromoCodeReduction;
    private int mSubTotalOrder;
    private int mDeliveryFee;
    private int mDeliveryProvider;
    /**
     * Derived by calculateTotal and has no setter. It changes only when clearCart or the subtotal,
     * fee or reduction setter runs.
     */
    private int mTotalOrder;
    private Date mDeliveryTime;
    private int mDelivery;
    private int mPaymentAt;
    private String mNotes;
    private Date mCreateDate;
    private int mVersionCode;
    private int mSource;

    private ArrayList<StoreCartItem> mItems;

    /**
     * Drops the promo code, zeroes the reduction and the fee, then recomputes, so the total falls
     * back to the subtotal. For example, subtotal 2000 with fee 300 and reduction 500 goes from
     * 1800 to 2000. Items and subtotal are kept.
     */
    public void clearCart() {
        mPromoCode = null;
        mPromoCodeReduction = 0;
        mDeliveryFee = 0;
        calculateTotal();
    }

    // region getters & setters
    public String getOrderId() {
        return mOrderId;
    }
    public void setOrderId(String orderId) {
        this.mOrderId = orderId;
    }

    public boolean getTest() {
        return mTest;
    }
    public void setTest(boolean test) {
        this.mTest = test;
    }

    public String getStoreId() {
        return mStoreId;
    }
    public void setStoreId(String mStoreId) {
        this.mStoreId = mStoreId;
    }

    public int getStatus() {
        return mStatus;
    }
    public void setStatus(int status) {
        this.mStatus = status;
    }

    public String getUserId() {
        return mUserId;
    }
    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public String getUserAddressId() {
        return mUserAddressId;
    }
    public void setUserAddressId(String mUserAddressId) {
        this.mUserAddressId = mUserAddressId;
    }

    public StorePromoCode getPromoCode() {
        return mPromoCode;
    }
    /**
     * Storing a code does not change the total. The reduction it grants must be set separately
     * through setPromoCodeReduction.
     */
    public void setPromoCode(StorePromoCode promoCode) {
        this.mPromoCode = promoCode;
    }

    public int getPromoCodeReduction() {
        return mPromoCodeReduction;
    }
    /**
     * The reduction, subtotal and fee setters each recompute at once, so the total is current
     * whatever order they are called in.
     */
    public void setPromoCodeReduction(int mPromoCodeReduction) {
        this.mPromoCodeReduction = mPromoCodeReduction;
        calculateTotal();
    }

    public int getSubTotalOrder() {
        return mSubTotalOrder;
    }
    public void setSubTotalOrder(int mSubTotalOrder) {
        this.mSubTotalOrder = mSubTotalOrder;
        calculateTotal();
    }

    public int getTotalOrder() {
        return mTotalOrder;
    }

    public Date getDeliveryTime() {
        return mDeliveryTime;
    }
    public void setDeliveryTime(Date deliveryTime) {
        this.mDeliveryTime = deliveryTime;
    }

    public int getDelivery() {
        return mDelivery;
    }
    public void setDelivery(int mDelivery) {
        this.mDelivery = mDelivery;
    }

    public int getDeliveryFee() {
        return mDeliveryFee;
    }
    public void setDeliveryFee(int mDeliveryFee) {
        this.mDeliveryFee = mDeliveryFee;
        calculateTotal();
    }

    public int getDeliveryProvider() {
        return mDeliveryProvider;
    }
    public void setDeliveryProvider(int deliveryProvider) {
        this.mDeliveryProvider = deliveryProvider;
    }

    public int getPaymentAt() {
        return mPaymentAt;
    }
    public void setPaymentAt(int paymentAt) {
        this.mPaymentAt = paymentAt;
    }

    public String getNotes() {
        return mNotes;
    }
    public void setNotes(String mNotes) {
        this.mNotes = mNotes;
    }

    public Date getCreateDate() {
        return mCreateDate;
    }
    public void setCreateDate(Date createDate) {
        this.mCreateDate = createDate;
    }

    public int getVersionCode() {
        return mVersionCode;
    }
    public void setVersionCode(int mVersionCode) {
        this.mVersionCode = mVersionCode;
    }

    public int getSource() {
        return mSource;
    }
    public void setSource(int mSource) {
        this.mSource = mSource;
    }

    public ArrayList<StoreCartItem> getItems() {
        return mItems;
    }
    /**
     * Replacing the items leaves the subtotal and total unchanged. The subtotal must be updated
     * through setSubTotalOrder for the total to follow.
     */
    public void setItems(ArrayList<StoreCartItem> mItems) {
        this.mItems = mItems;
    }

    public void calculateTotal() {
        // Example: subtotal 2000 + fee 300 - reduction 500 = 1800. A fee of -1 (no delivery zone
        // yet) adds nothing. A reduction larger than subtotal plus fee gives a negative total.
        mTotalOrder = mSubTotalOrder + (mDeliveryFee == -1 ? 0 : mDeliveryFee) - mPromoCodeReduction;
    }
}
