/*
 * Holds only an order's id, with a getter and a setter.
 */
package rensavio.Store.Manager;

public class StoreOrder {
    public String getOrderId() {
        return mOrderId;
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    private String mOrderId;
}
