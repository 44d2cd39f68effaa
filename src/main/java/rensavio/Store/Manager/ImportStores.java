/*
 * Builds the store model from parsed JSON. setGlobalSettings turns one settings object into a
 * StoreGlobalSettings and hands it to the given GlobalStore. setStores turns an array of store
 * objects into StoreStore instances and publishes the active ones through the static
 * GlobalStore.setStores. For each store, setStores passes nested data to helpers:
 * parseOpeningHours reads fixed begin and end times, parseDays reads lists of slot times, and
 * promoCodes and deliveryZones read the per-store arrays. Every field is read through GsonParser,
 * keyed by the JSON property names given in the calls.
 */
package rensavio.Store.Manager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import rensavio.DataManager.GsonParser;

// Section import
public class ImportStores {
    //region import global settings
    public void setGlobalSettings (GlobalStore globalStore, JsonObject object){
        StoreGlobalSettings storeGlobal = new StoreGlobalSettings();

        // Flags arrive as strings, and only the exact string "1" turns a flag on. Any other value,
        // such as "0" or "true", gives false. The literal is the receiver of equals, so a null
        // result also gives false instead of throwing.
        if ("1".equals(GsonParser.string(object, "welcomeActive"))) {
            storeGlobal.setWelcomeActive(true);
        } else {
            storeGlobal.setWelcomeActive(false);
        }

        // Text and currency codes are stored as returned, with no check or default applied.
        storeGlobal.setWelcomeMessage(GsonParser.string(object, "welcomeMessage"));
        storeGlobal.setCurrencyNumericCode(GsonParser.string(object, "currencyNumericCode"));
        storeGlobal.setCurrencyAlphaCode(GsonParser.string(object, "currencyAlphaCode"));

        if ("1".equals(GsonParser.string(object, "reward"))) {
            storeGlobal.setRewardProgram(true);
        } else {
            storeGlobal.setRewardProgram(false);
        }

        if ("1".equals(GsonParser.string(object, "taxesIncluded"))) {
            storeGlobal.setTaxesIncluded(true);
        } else {
            storeGlobal.setTaxesIncluded(false);
        }

        // The settings object is handed over only after every field has been set.
        globalStore.setGlobalSettings(storeGlobal);
    }
    //endregion

    //region import stores
    public void setStores (GlobalStore globalStore, JsonArray array){

        // Collects only the active stores. The list replaces the global store list once the loop
        // ends, so an empty input array publishes an empty list.
        ArrayList<StoreStore> stores = new ArrayList<>();

        for (int i = 0; i < array.size(); i++) {

            // Each element must be a JSON object. Anything else makes the cast throw
            // ClassCastException, which stops the import before any store is published.
            JsonObject storeObject = (JsonObject)array.get(i);

            // Import store
            StoreStore store = new StoreStore();

            // The JSON objectId becomes the store id.
            store.setStoreId(GsonParser.string(storeObject, "objectId"));
            store.setStoreActive(GsonParser.bool(storeObject, "active"));
            store.setStoreImageFile(GsonParser.string(storeObject, "storeLogo"));
            store.setStoreName(GsonParser.string(storeObject, "name"));
            store.setStoreInfos(GsonParser.string(storeObject, "infos"));
            store.setStoreAddress1(GsonParser.string(storeObject, "address"));
            store.setStoreAddress2(GsonParser.string(storeObject, "address2"));
            store.setStoreZipCode(GsonParser.string(storeObject, "zipcode"));
            store.setStoreCity(GsonParser.string(storeObject, "city"));
            store.setStoreMail(GsonParser.string(storeObject, "mail"));
            store.setStorePhoneNumber(GsonParser.string(storeObject, "phoneNumber"));

            // Maps the numeric delivery code: 0 gives ToDeliver and 1 gives TakeAway. Every other
            // value, for example 2 or -1, falls through to ToDeliverOrTakeAway.
            int deliveryType = GsonParser.integer(storeObject, "delivery");
            if (deliveryType == 0) {
                store.setDeliveryType(SettingsDelivery.ToDeliver);
            } else if (deliveryType == 1) {
                store.setDeliveryType(SettingsDelivery.TakeAway);
            } else {
                store.setDeliveryType(SettingsDelivery.ToDeliverOrTakeAway);
            }

            // The provider code is kept as the raw integer, with no mapping.
            store.setDeliveryProvider(GsonParser.integer(storeObject, "deliveryProvider"));

            // Payment settings are two flags and four key strings, copied straight into the store.
            store.setStoreStripeActive(GsonParser.bool(storeObject, "stripeActive"));
            store.setStoreStripeLive(GsonParser.bool(storeObject, "stripeLive"));
            store.setStoreStripeTestPublishable(GsonParser.string(storeObject, "stripeTestPublishable"));
            store.setStoreStripeTestSecret(GsonParser.string(storeObject, "stripeTestSecret"));
            store.setStoreStripeLivePublishable(GsonParser.string(storeObject, "stripeListPublishable"));
            store.setStoreStripeLiveSecret(GsonParser.string(storeObject, "stripeListSecret"));

            // Import opening hours
            JsonObject openingHoursObject = GsonParser.object(storeObject, "openingHours");
            // The whole block is optional. When it is absent, none of the three schedule setters
            // is called and the store keeps its own defaults.
            if (openingHoursObject != null) {

                // The wrapper holds three day-keyed sub-objects, parsed two ways. Opening hours
                // become fixed begin and end times, while delivery and takeaway hours become lists
                // of slot times. Each sub-object is optional on its own.
                JsonObject openingObject = GsonParser.object(openingHoursObject, "openingHours");
                JsonObject deliveryObject = GsonParser.object(openingHoursObject, "deliveryHours");
                JsonObject takeawayObject = GsonParser.object(openingHoursObject, "takeawayHours");

                if (openingObject != null) {
                    ArrayList<StoreDay> days = parseOpeningHours(openingObject);
                    store.setOpenHoursDelivery(days);
                }

                if (deliveryObject != null) {
                    ArrayList<StoreDay> days = parseDays(deliveryObject);
                    store.setDaysDelivery(days);
                }

                if (takeawayObject != null) {
                    ArrayList<StoreDay> days = parseDays(takeawayObject);
                    store.setDaysTakeAway(days);
                }
            }

            // Import promo codes
            ArrayList<StorePromoCode> promoCodes = promoCodes(GsonParser.array(storeObject, "promoCode"));
            // promoCodes returns an empty list when the promoCode array is missing, so the store
            // is always given a list rather than null.
            store.setPromoCodes(promoCodes);

            // Import delivery zones
            ArrayList<StoreDeliveryZone> zones = deliveryZones(GsonParser.array(storeObject, "deliveryfeesAmounts"));
            // The same rule holds for deliveryfeesAmounts: a missing array yields an empty zone
            // list.
            store.setDeliveryZones(zones);

            // Add store to array
            if (store.getStoreActive()) {
                // Inactive stores are fully parsed before being dropped here. Malformed data in an
                // inactive store can therefore still abort the import.
                stores.add(store);
            }
        }

        // Set stores to global
        GlobalStore.setStores(stores);
    }

    /**
     * Builds one StoreDay per key of the object, in the order GsonParser.keys returns them. The
     * key itself, for example "monday", becomes the day name, while dayIndex is read from inside
     * the day object.
     */
    public ArrayList<StoreDay> parseOpeningHours (JsonObject daysObject) {
        ArrayList<StoreDay> daysList = new ArrayList<>();

        // loop in days ( monday, tuesday, ....)
        ArrayList<String> keys = GsonParser.keys(daysObject);
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            JsonObject dayObject = GsonParser.object(daysObject, key);

            StoreDay day = new StoreDay();
            day.setDayIndex(GsonParser.integer(dayObject, "dayIndex"));
            day.setDay(key);

            // The two active flags are always set. The four hour strings are applied only when
            // present.
            boolean morningOpened = GsonParser.bool(dayObject, "morningHourActive");
            boolean afternoonOpened = GsonParser.bool(dayObject, "afternoonHourActive");
            String morningOpen = GsonParser.string(dayObject, "hourBeginMorning");
            String morningClose = GsonParser.string(dayObject, "hourEndMorning");
            String afternoonOpen = GsonParser.string(dayObject, "hourBeginAfternoon");
            String afternoonClose = GsonParser.string(dayObject, "hourEndAfternoon");

            day.setOpenMorning(morningOpened);
            day.setOpenAfternoon(afternoonOpened);

            // A null hour leaves that StoreDay field untouched rather than overwriting it with
            // null.
            if (morningOpen != null) {
                day.setHourOpenMorning(morningOpen);
            }

            if (morningClose != null) {
                day.setHourCloseMorning(morningClose);
            }

            if (afternoonOpen != null) {
                day.setHourOpenAfternoon(afternoonOpen);
            }

            if (afternoonClose != null) {
                day.setHourCloseAfternoon(afternoonClose);
            }

            daysList.add(day);
        }

        return daysList;
    }

    /**
     * Uses the same per-key walk as parseOpeningHours, but each day carries arrays of time strings
     * instead of begin and end pairs. Example: a monday entry with dayIndex 1 and morningTimes
     * ["11:30","12:00"] gives a StoreDay named monday with two morning hours and an empty
     * afternoon list.
     */
    public ArrayList<StoreDay> parseDays (JsonObject daysObject) {
        ArrayList<StoreDay> daysList = new ArrayList<>();

        // loop in days ( monday, tuesday, ....)
        ArrayList<String> keys = GsonParser.keys(daysObject);
        for (int i = 0; i < keys.size(); i++) {

            // Day
            String key = keys.get(i);
            JsonObject dayObject = GsonParser.object(daysObject, key);

            // Create day
            StoreDay day = new StoreDay();
            day.setDayIndex(GsonParser.integer(dayObject, "dayIndex"));
            day.setDay(key);

            // Hours
            JsonArray morningHoursObject = GsonParser.array(dayObject, "morningTimes");
            JsonArray afternoonHoursObject = GsonParser.array(dayObject, "afternoonTimes");

            // Both lists are created up front, so a missing array still leaves an empty list on
            // the day rather than null.
            ArrayList<String> morningHours = new ArrayList<>();
            ArrayList<String> afternoonHours = new ArrayList<>();

            if (morningHoursObject != null) {
                for (int j = 0; j < morningHoursObject.size(); j++) {
                    // getAsString accepts a number element and returns it as text. A nested object
                    // element throws UnsupportedOperationException.
                    String stringTime = morningHoursObject.get(j).getAsString();
                    morningHours.add(stringTime);
                }
            }

            if (afternoonHoursObject != null) {
                for (int j = 0; j < afternoonHoursObject.size(); j++) {
                    String stringTime = afternoonHoursObject.get(j).getAsString();
                    afternoonHours.add(stringTime);
                }
            }

            day.setMorningHours(morningHours);
            day.setAfternoonHours(afternoonHours);

            daysList.add(day);
        }

        return daysList;
    }

    /**
     * Turns the promo code array into StorePromoCode objects in array order, and a null array
     * gives an empty list. Type and value are kept as raw integers.
     */
    public ArrayList<StorePromoCode> promoCodes (JsonArray array) {

        ArrayList<StorePromoCode> promoCodes = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                StorePromoCode code = new StorePromoCode();
                JsonObject object = (JsonObject)array.get(i);
                code.setObjectId(GsonParser.string(object, "objectId"));
                code.setCode(GsonParser.string(object, "code"));
                code.setActive(GsonParser.bool(object, "active"));
                code.setType(GsonParser.integer(object, "type"));
                code.setValue(GsonParser.integer(object, "value"));
                promoCodes.add(code);
            }
        }
        return promoCodes;
    }

    /**
     * Turns the delivery zone array into StoreDeliveryZone objects in array order, and a null
     * array gives an empty list. Each zone keeps its own storeId and zip code, and value and
     * orderMinAmount are read as integers.
     */
    public ArrayList<StoreDeliveryZone> deliveryZones (JsonArray array) {

        ArrayList<StoreDeliveryZone> deliveryZones = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                StoreDeliveryZone deliveryZone = new StoreDeliveryZone();
                JsonObject object = (JsonObject)array.get(i);
                deliveryZone.setObjectId(GsonParser.string(object, "objectId"));
                deliveryZone.setActive(GsonParser.bool(object, "active"));
                deliveryZone.setStoreId(GsonParser.string(object, "storeId"));
                deliveryZone.setZipCode(GsonParser.string(object, "zipcode"));
                deliveryZone.setValue(GsonParser.integer(object, "value"));
                deliveryZone.setMinOrderAmount(GsonParser.integer(object, "orderMinAmount"));

                deliveryZones.add(deliveryZone);
            }
        }
        return deliveryZones;
    }
    //endregion
}
