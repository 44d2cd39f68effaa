/*
 * Holds one store's settings in mutable fields: identity, contact and address text, day lists for
 * delivery and take-away, promo codes, delivery zones, and Stripe flags and keys. Setters keep the
 * reference they are given, and the list getters return that same list, so edits made through a
 * returned list change the store. Four lookups search these lists: the two day lookups turn an
 * offset from today into a yyyyMMdd string, deliveryZoneWithAddress matches a user address's zip
 * code, and checkPromoCode matches a code ignoring case. Each returns the first match or null, and
 * the zone and promo lists must be set before their lookups run.
 */
package rensavio.Store.Manager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

public class StoreStore {

    // store id
    private String mStoreId;

    // store active
    private boolean mStoreActive;

    // store name
    private String mStoreName;

    // store infos
    private String mStoreInfos;

    // store address 1
    private String mStoreAddress1;

    // store address 2
    private String mStoreAddress2;

    // store zip code
    private String mStoreZipCode;

    // store city
    private String mStoreCity;

    // store mail
    private String mStoreMail;

    // store phone number
    private String mStorePhoneNumber;

    // store image file
    private String mStoreImageFile;

    // delivery days
    private ArrayList<StoreDay> mOpeningHours;

    // days for this store delivery
    private ArrayList<StoreDay> mDaysDelivery;

    // days for this store take away
    private ArrayList<StoreDay> mDaysTakeAway;

    // promo codes
    private ArrayList<StorePromoCode> mPromoCodes;

    /**
     * Delivery settings object, stored and returned as given; nothing in this class reads it.
     */
    private SettingsDelivery mDeliveryType;

    private int mDeliveryProvider;

    /**
     * Zones searched by deliveryZoneWithAddress; must be non-null before that call.
     */
    private ArrayList<StoreDeliveryZone> mDeliveryZones;

    // active value for Stripe payments
    private boolean mStoreStripeActive;

    // live stripe
    private boolean mStoreStripeLive;

    // stripe test publishable key
    private String mStoreStripeTestPublishable;

    // stripe test secret key
    private String mStoreStripeTestSecret;

    // stripe live publishable key
    private String mStoreStripeLivePublishable;

    // stripe live secret key
    private String mStoreStripeLiveSecret;

    // CONSTRUCTOR
    public StoreStore()
    {

    }

    // GETTER / SETTER

    public String getStoreId() {
        return mStoreId;
    }

    public void setStoreId(String aValue) {
        mStoreId = aValue;
    }

    public boolean getStoreActive() {
        return mStoreActive;
    }

    public void setStoreActive(boolean aValue) {
        mStoreActive = aValue;
    }

    public String getStoreName() {
        return mStoreName;
    }

    public void setStoreName(String aValue) {
        mStoreName = aValue;
    }

    public String getStoreInfos() {
        return mStoreInfos;
    }

    public void setStoreInfos(String aValue) {
        mStoreInfos = aValue;
    }

    // address
    public String getStoreAddress1() { return mStoreAddress1; }

    public void setStoreAddress1(String aValue) { mStoreAddress1 = aValue; }

    public String getStoreAddress2() { return mStoreAddress2; }

    public void setStoreAddress2(String aValue) { mStoreAddress2 = aValue; }

    public String getStoreZipCode() {
        return mStoreZipCode;
    }

    public void setStoreZipCode(String aValue) {
        mStoreZipCode = aValue;
    }

    public String getStoreCity() {
        return mStoreCity;
    }

    public void setStoreCity(String aValue) {
        mStoreCity = aValue;
    }

    /**
     * Joins whatever parts are set, with one space only when both are present: "75001" and "Paris"
     * give "75001 Paris", zip alone gives "75001", and neither gives an empty string rather than
     * null.
     */
    public String getStoreZipCodeCity() {

        String zipCodeCity = "";
        if ((mStoreZipCode != null) && (mStoreCity != null))
        {
            zipCodeCity = mStoreZipCode + " " + mStoreCity;
        }
        else if (mStoreZipCode != null)
        {
            zipCodeCity = mStoreZipCode;
        }
        else if (mStoreCity != null)
        {
            zipCodeCity = mStoreCity;
        }

        return zipCodeCity;
    }

    public String getStoreMail() {
        return mStoreMail;
    }

    public void setStoreMail(String aValue) {
        mStoreMail = aValue;
    }

    public String getStorePhoneNumber() {
        return mStorePhoneNumber;
    }

    public void setStorePhoneNumber(String aValue) {
        mStorePhoneNumber = aValue;
    }

    public String getStoreImageFile() {
        return mStoreImageFile;
    }

    public void setStoreImageFile(String aValue) {
        mStoreImageFile = aValue;
    }

    /**
     * Exposes mOpeningHours, which is separate from mDaysDelivery; getDeliveryForDay searches only
     * the latter.
     */
    public ArrayList<StoreDay> getOpenHoursDelivery() {
        return mOpeningHours;
    }

    public void setOpenHoursDelivery(ArrayList<StoreDay> aValue) {
        mOpeningHours = aValue;
    }

    public ArrayList<StoreDay> getDaysDelivery() {
        return mDaysDelivery;
    }

    public void setDaysDelivery(ArrayList<StoreDay> aValue) {
        mDaysDelivery = aValue;
    }

    /**
     * Finds the delivery day for today plus dayOffset (0 is today, 1 tomorrow, negatives go back)
     * by comparing date strings. Returns null when the list is unset or no entry matches.
     */
    public StoreDay getDeliveryForDay(int dayOffset)
    {
        if (mDaysDelivery != null)
        {
            // init a calendar
            Calendar cal = GregorianCalendar.getInstance();
            // Calendar.add carries over month and year ends, so offset 1 from 31 December lands on
            // 1 January of the next year.
            cal.add(Calendar.DAY_OF_YEAR, dayOffset);
            Date selectedDay = cal.getTime();

            // The device's default time zone decides which calendar day "today" is, so this string
            // must use the same yyyyMMdd layout as StoreDay.getDay() for any match.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

            // date as string
            String selectedDayStr = sdf.format(selectedDay);

            for (StoreDay storeDay : mDaysDelivery) {
                // Exact string equality: "2024-01-05" or a value with spaces would never match;
                // the first equal entry wins if the list has duplicates.
                if (storeDay.getDay().equals(selectedDayStr))
                {
                    return storeDay;
                }
            }
        }

        return null;
    }

    public ArrayList<StoreDay> getDaysTakeAway() {
        return mDaysTakeAway;
    }

    public void setDaysTakeAway(ArrayList<StoreDay> aValue) {
        mDaysTakeAway = aValue;
    }

    /**
     * Same search as getDeliveryForDay, but over the take-away day list; null when that list is
     * unset or has no entry for the day.
     */
    public StoreDay getTakeAwayForDay(int dayOffset)
    {
        if (mDaysTakeAway != null)
        {
            // init a calendar
            Calendar cal = GregorianCalendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR, dayOffset);
            Date selectedDay = cal.getTime();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

            // date as string
            String selectedDayStr = sdf.format(selectedDay);

            for (StoreDay storeDay : mDaysTakeAway) {
                if (storeDay.getDay().equals(selectedDayStr))
                {
                    return storeDay;
                }
            }
        }

        return null;

    }

    public ArrayList<StorePromoCode> getPromoCodes() {
        return mPromoCodes;
    }

    public void setPromoCodes(ArrayList<StorePromoCode> aValue) {
        mPromoCodes = aValue;
    }


    public SettingsDelivery getDeliveryType() { return mDeliveryType; }

    public void setDeliveryType(SettingsDelivery aValue) { mDeliveryType = aValue; }


    public int getDeliveryProvider() { return mDeliveryProvider; }

    public void setDeliveryProvider(int aValue) { mDeliveryProvider = aValue; }

    public ArrayList<StoreDeliveryZone> getDeliveryZones() {
        return mDeliveryZones;
    }

    public void setDeliveryZones(ArrayList<StoreDeliveryZone> aValue) {
        mDeliveryZones = aValue;
    }

    // find the delivery zone for user address
    public StoreDeliveryZone deliveryZoneWithAddress(StoreUserAddress aValue)
    {
        // Stays null when no zone matches, which is what the method returns in that case.
        StoreDeliveryZone deliveryZone = null;

        // The address passed in and its zip code must be non-null, since the zip is used as the
        // receiver of equals.
        String userZip = aValue.getZipcode();

        // Needs mDeliveryZones set; the first zone with the same zip is returned, so later
        // duplicates are never reached.
        for (int i = 0; i < mDeliveryZones.size(); i++)
        {
            StoreDeliveryZone itemZone = mDeliveryZones.get(i);
            // Case-sensitive exact match: a zone zip of "75001 " would not match "75001".
            if (userZip.equals(itemZone.getZipCode())) {
                deliveryZone = itemZone;
                return deliveryZone;
            }
        }

        return deliveryZone;

    }

    // find the promo code matching the given code, ignoring case
    public StorePromoCode checkPromoCode(String aValue)
    {

        // iterator
        Iterator<StorePromoCode> promoIter = mPromoCodes.iterator();

        // loop values in all
        while(promoIter.hasNext()) {
            // Needs mPromoCodes set before this call; entries are visited in list order.
            StorePromoCode storeCode = promoIter.next();

            // check value
            if (storeCode.getCode().equalsIgnoreCase(aValue)) {
                // equalsIgnoreCase makes "promo10" match a stored "PROMO10"; with two codes
                // differing only in case, the earlier one is returned.
                return storeCode;
            }
        }

        // No code matched, including when the promo list is empty.
        return null;
    }


    /**
     * The class only stores the active and live flags and both key pairs; choosing which pair to
     * use is left to callers.
     */
    public boolean getStoreStripeActive() {
        return mStoreStripeActive;
    }
    public void setStoreStripeActive(boolean aValue) { mStoreStripeActive = aValue;}


    public boolean getStoreStripeLive() { return mStoreStripeLive; }
    public void setStoreStripeLive(boolean aValue) { mStoreStripeLive = aValue;}


    public String getStoreStripeTestPublishable() {
        return mStoreStripeTestPublishable;
    }
    public void setStoreStripeTestPublishable(String aValue) { mStoreStripeTestPublishable = aValue; }

    public String getStoreStripeTestSecret() {
        return mStoreStripeTestSecret;
    }
    public void setStoreStripeTestSecret(String aValue) { mStoreStripeTestSecret = aValue; }

    public String getStoreStripeLivePublishable() {
        return mStoreStripeLivePublishable;
    }
    public void setStoreStripeLivePublishable(String aValue) { mStoreStripeLivePublishable = aValue; }

    public String getStoreStripeLiveSecret() {
        return mStoreStripeLiveSecret;
    }
    public void setStoreStripeLiveSecret(String aValue) { mStoreStripeLiveSecret = aValue; }




}
