/*
 * Makes two calls to the store back end through Ion, and each ends in one ObjectCallback call.
 * getOrdersWithUserId sends its values in the query string and expects "result" 200. createOrder
 * serializes a StoreCartOrder and its items into one JSON string, posts it as the "order" form
 * field and expects 201. With the expected code, the chosen node is passed with true; any other
 * code passes the whole reply with false. A failed request gives null from the orders call and an
 * object holding "message" from order creation.
 */
package rensavio;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.text.SimpleDateFormat;

import rensavio.DataManager.GsonParser;
import rensavio.Store.Manager.StoreCartItem;
import rensavio.Store.Manager.StoreCartOrder;
import rensavio.Utils.LogHelper;

public class TapStoreOrders {

    /**
     * Gets the chosen node on success; on failure it gets the raw reply, an error object, or null
     * in the orders call's exception case.
     */
    public interface ObjectCallback { void objectCallback(boolean success, JsonObject jsonObject); }

    //
    // ORDERS of a user: the content node, with userorders[0].currentOrders and pastOrders
    //
    public static void getOrdersWithUserId(String version, String appId, String userId, final ObjectCallback callback) {
        // appId, version and userId are placed into the query string by String.format as given.
        final String path = String.format("https://store-backend.example/rest/getuserorders?appId=%s&version=%s&userId=%s", appId, version, userId);

        Ion.with(TapMainApplication.getContextOfApplication())
                .load(path)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            LogHelper.wtf(e);
                            // No error object is built here, so callers must accept null on
                            // failure.
                            callback.objectCallback(false, null);
                        }
                        else {
                            // The status comes from the body's "result" field.
                            int errorCode = GsonParser.integer(result, "result");

                            if (errorCode == 200)
                                callback.objectCallback(true, GsonParser.object(result, "content"));
                            else
                                callback.objectCallback(false, result);
                        }
                    }
                });
    }

    //
    // CREATE ORDER: sends the order in the shape ImportOrders.importOrders200 reads, with the order's
    // store, delivery, time, promo code and note; on 201 (created) the content node's createorder
    // object (with the new objectId) is passed on
    //
    public static void createOrder(String version, String appId, String userId, StoreCartOrder order, final ObjectCallback callback) {
        String path = "createorder";

        // Each cart item becomes objectId, name, unitPrice (its global price) and quantity.
        JsonArray orderItems = new JsonArray();
        for (StoreCartItem item : order.getItems()) {
            JsonObject itemObject = new JsonObject();
            itemObject.addProperty("objectId", item.getProductId());
            itemObject.addProperty("name", item.getProductTitle());
            itemObject.addProperty("unitPrice", item.getGlobalPrice());
            itemObject.addProperty("quantity", item.getNumberOfItems());
            orderItems.add(itemObject);
        }

        // One pattern serves both createdAt and deliveryTime, in the device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JsonObject orderObject = new JsonObject();
        orderObject.addProperty("createdAt", dateFormat.format(order.getCreateDate()));
        orderObject.addProperty("total", order.getTotalOrder());
        orderObject.addProperty("subTotal", order.getSubTotalOrder());
        orderObject.addProperty("storeId", order.getStoreId());
        orderObject.addProperty("delivery", order.getDelivery());
        // The address id is sent only when delivery is 0; for any other value the field is written
        // as JSON null.
        orderObject.addProperty("userAddressId", order.getDelivery() == 0 ? order.getUserAddressId() : null);
        orderObject.addProperty("deliveryFee", order.getDeliveryFee());
        // A missing delivery time or promo code is also sent as JSON null.
        orderObject.addProperty("deliveryTime", order.getDeliveryTime() != null ? dateFormat.format(order.getDeliveryTime()) : null);
        // Only the promo code's text is sent; its reduction goes separately as promoCodeReduction.
        orderObject.addProperty("promoCode", order.getPromoCode() != null ? order.getPromoCode().getCode() : null);
        orderObject.addProperty("promoCodeReduction", order.getPromoCodeReduction());
        orderObject.addProperty("notes", order.getNotes());
        orderObject.addProperty("source", order.getSource());
        orderObject.addProperty("versionCode", order.getVersionCode());
        orderObject.add("orderItems", orderItems);

        // The whole order travels as one JSON string in the "order" form field, alongside version,
        // appId and userId.
        Ion.with(TapMainApplication.getContextOfApplication())
                .load("https://store-backend.example/rest/" + path)
                .setBodyParameter("version", version)
                .setBodyParameter("appId", appId)
                .setBodyParameter("userId", userId)
                .setBodyParameter("order", orderObject.toString())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            LogHelper.wtf(e);
                            JsonObject error = new JsonObject();
                            error.addProperty("message", e.getLocalizedMessage());
                            callback.objectCallback(false, error);
                        }
                        else {
                            // content is read before the code is checked, but it is used only on
                            // success.
                            JsonObject content = GsonParser.object(result, "content");
                            int errorCode = GsonParser.integer(result, "result");

                            // Success here is 201, so a 200 reply counts as failure. For example,
                            // {"result":201,"content":{"createorder":{...}}} passes the
                            // createorder object on.
                            if (errorCode == 201)
                                callback.objectCallback(true, GsonParser.object(content, "createorder"));
                            else
                                callback.objectCallback(false, result);
                        }
                    }
                });
    }
}
