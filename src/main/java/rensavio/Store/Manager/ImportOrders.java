/*
 * Converts a JSON array of orders into StoreCartOrder objects with their cart items and returns
 * the new list without storing it. The two variants differ only in how createdAt is read, since it
 * comes either as a string or as an object holding one. An order whose date cannot be parsed is
 * still returned, with a null create date.
 */
package rensavio.Store.Manager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import rensavio.DataManager.GsonParser;

public class ImportOrders {

    //
    // "createdAt" given as a plain date string
    //

    public ArrayList<StoreCartOrder> importOrders200(JsonArray array) {
        StoreCartOrder order;
        StoreCartItem cartItem;

        ArrayList<StoreCartOrder> orders = new ArrayList<>();

        for (int i = 0; i < array.size(); i++) {
            JsonObject orderObject = (JsonObject) array.get(i);

            order = new StoreCartOrder();

            String createDateString = GsonParser.string(orderObject, "createdAt");

            // A new SimpleDateFormat is made for each order, so no instance of this
            // non-thread-safe class is shared between calls. It reads the text in the device's
            // default time zone, so the same string yields different instants on devices set to
            // different zones.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date createDate = null;
            try {
                createDate = dateFormat.parse(createDateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            order.setOrderId(GsonParser.string(orderObject, "objectId"));
            order.setCreateDate(createDate);
            // total is stored as the order's subtotal, taken as is with no check against unit
            // prices times quantities.
            order.setSubTotalOrder(GsonParser.integer(orderObject, "total"));

            JsonArray arrayItems = GsonParser.array(orderObject, "orderItems");

            ArrayList<StoreCartItem> items = new ArrayList<>();

            // Each order must carry an orderItems array of JSON objects; each item copies the
            // product id, name, unit price and quantity.
            for (int j = 0; j < arrayItems.size(); j++) {
                JsonObject itemObject = (JsonObject) arrayItems.get(j);

                cartItem = new StoreCartItem();

                cartItem.setProductId(GsonParser.string(itemObject, "objectId"));
                cartItem.setProductTitle(GsonParser.string(itemObject, "name"));
                cartItem.setProductPrice(GsonParser.integer(itemObject, "unitPrice"));
                cartItem.setNumberOfItems(GsonParser.integer(itemObject, "quantity"));


                items.add(cartItem);
            }

            order.setItems(items);

            orders.add(order);
        }

        return orders;
    }

    //
    // "createdAt" given as an object holding a "date" string
    //

    public ArrayList<StoreCartOrder> importOrders(JsonArray array) {
        StoreCartOrder order;
        StoreCartItem cartItem;

        ArrayList<StoreCartOrder> orders = new ArrayList<>();

        for (int i = 0; i < array.size(); i++) {
            JsonObject orderObject = (JsonObject) array.get(i);

            order = new StoreCartOrder();

            // Here createdAt is an object whose date field holds the text, which is then read with
            // the same pattern as in importOrders200.
            String createDateString = GsonParser.string(GsonParser.object(orderObject, "createdAt"), "date");

            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date createDate = null;
            try {
                createDate = dateFormat.parse(createDateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            order.setOrderId(GsonParser.string(orderObject, "objectId"));
            order.setCreateDate(createDate);
            order.setSubTotalOrder(GsonParser.integer(orderObject, "total"));

            JsonArray arrayItems = GsonParser.array(orderObject, "orderItems");

            ArrayList<StoreCartItem> items = new ArrayList<>();

            for (int j = 0; j < arrayItems.size(); j++) {
                JsonObject itemObject = (JsonObject) arrayItems.get(j);

                cartItem = new StoreCartItem();

                cartItem.setProductId(GsonParser.string(itemObject, "objectId"));
                cartItem.setProductTitle(GsonParser.string(itemObject, "name"));
                cartItem.setProductPrice(GsonParser.integer(itemObject, "unitPrice"));
                cartItem.setNumberOfItems(GsonParser.integer(itemObject, "quantity"));


                items.add(cartItem);
            }

            order.setItems(items);

            orders.add(order);
        }

        return orders;
    }
}
