/*
 * Holds one user's delivery address as plain mutable fields: id, label, names, two address lines,
 * zip code, city, phone and notes. Each getter returns exactly what its setter stored, with no
 * checks, so any field may be null. StoreStore.deliveryZoneWithAddress reads getZipcode to pick a
 * delivery zone.
 */
package rensavio.Store.Manager;

public class StoreUserAddress {

    // id
    private String mAddressId;

    // label
    private String mLabel;

    // first name
    private String mFirstName;

    // last name
    private String mLastName;

    // address
    private String mAddress_1;
    /**
     * Second address line.
     */
    private String mAddress_2;

    // zip code
    private String mZipCode;

    // city
    private String mCity;

    // phone
    private String mPhoneNumber;

    // notes
    private String mNotes;

    // CONSTRUCTOR
    public StoreUserAddress()
    {

    }

    // GETTER / SETTER

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String aValue) {
        mLabel = aValue;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String aValue) {
        mFirstName = aValue;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String aValue) {
        mLastName = aValue;
    }

    public String getAddressId() {
        return mAddressId;
    }

    public void setAddressId(String aValue) {
        mAddressId = aValue;
    }

    // addresses
    public String getAddress_1() { return mAddress_1; }

    public void setAddress_1(String aValue) { mAddress_1 = aValue; }

    public String getAddress_2() { return mAddress_2; }

    public void setAddress_2(String aValue) { mAddress_2 = aValue; }


    /**
     * Compared exactly against each zone's zip code when choosing a delivery zone, so spacing and
     * case must match the zone data.
     */
    public String getZipcode() {
        return mZipCode;
    }

    public void setZipCode(String aValue) {
        mZipCode = aValue;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String aValue) {
        mCity = aValue;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String aValue) {
        mPhoneNumber = aValue;
    }

    public String getNotes() {
        return mNotes;
    }

    public void setNotes(String aValue) {
        mNotes = aValue;
    }



}
