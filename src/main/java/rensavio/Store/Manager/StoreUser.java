/*
 * Holds the logged-in user's id, first name, phone number and address list, and finds an address
 * in that list by its id.
 */
package rensavio.Store.Manager;

import java.util.ArrayList;

/**
 * The logged-in store user and the addresses kept for them.
 */
public class StoreUser {

    private String mUserId;
    private String mFirstName;
    private String mPhoneNumber;
    /**
     * Starts empty, so a lookup before setAddresses returns null; setAddresses replaces the list
     * object itself.
     */
    private ArrayList<StoreUserAddress> mAddresses = new ArrayList<>();

    public StoreUser() {
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String aValue) {
        this.mUserId = aValue;
    }

    public void setFirstName(String aValue) {
        this.mFirstName = aValue;
    }

    public void setPhoneNumber(String aValue) {
        this.mPhoneNumber = aValue;
    }

    /**
     * Returns the held list itself, so changes made through it change this user's addresses.
     */
    public ArrayList<StoreUserAddress> getAddresses() {
        return mAddresses;
    }

    public void setAddresses(ArrayList<StoreUserAddress> addresses) {
        this.mAddresses = addresses;
    }

    /**
     * null when no address has that id.
     */
    public StoreUserAddress getAddresseWithAddressId(String addressId) {
        // Linear search that returns the first address whose id equals addressId.
        for (StoreUserAddress address : mAddresses)
            if (address.getAddressId().equals(addressId))
                return address;

        return null;
    }
}
