/*
 * Converts a JSON array of address objects into StoreUserAddress instances, one per element and in
 * array order. Each copies the id, label, names, address lines, zip code, city, phone and notes.
 */
package rensavio.Store.Manager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import rensavio.DataManager.GsonParser;

// Section import
public class ImportUsers {

    /**
     * The array must not be null, because its size is read at once; unlike the store importers,
     * there is no empty-list fallback. A non-object element makes the cast throw
     * ClassCastException.
     */
    public ArrayList<StoreUserAddress> importAddresses (JsonArray array) {

        ArrayList<StoreUserAddress> addressesList = new ArrayList<>();

        // Para cada item
        for (int i = 0; i < array.size(); i++) {

            // address
            JsonObject addressObject = (JsonObject)array.get(i);
            StoreUserAddress address = new StoreUserAddress();

            address.setAddressId(GsonParser.string(addressObject, "objectId"));
            address.setLabel(GsonParser.string(addressObject, "label"));

            address.setFirstName(GsonParser.string(addressObject, "firstName"));
            address.setLastName(GsonParser.string(addressObject, "lastName"));

            address.setAddress_1(GsonParser.string(addressObject, "address"));
            address.setAddress_2(GsonParser.string(addressObject, "address2"));
            address.setZipCode(GsonParser.string(addressObject, "zipcode"));
            address.setCity(GsonParser.string(addressObject, "city"));
            address.setPhoneNumber(GsonParser.string(addressObject, "phoneNumber"));
            address.setNotes(GsonParser.string(addressObject, "notes"));

            addressesList.add(address);
        }

        return addressesList;
    }
}
