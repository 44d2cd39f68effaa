/*
 * Describes one day of a store's opening schedule: a day index and label, a date, whether the
 * morning and afternoon sessions are open with their open and close times as strings, and the list
 * of time slots for each session. getTodayHours joins the two slot lists into one; the other
 * members just store and return values.
 */
package rensavio.Store.Manager;

import java.util.ArrayList;
import java.util.Date;

public class StoreDay {

    public void setDayIndex(int mDayIndex) {
        // The parameter shadows the field, so this. is what makes the assignment reach the field;
        // the other setters here rely on the same.
        this.mDayIndex = mDayIndex;
    }

    public int getDayIndex() {
        return mDayIndex;
    }

    private int mDayIndex;

    public void setDay(String mDay) {
        this.mDay = mDay;
    }

    public String getDay() {
        return mDay;
    }

    private String mDay;

    public void setDate(Date mDate) {
        this.mDate = mDate;
    }

    private Date mDate;

    public void setOpenMorning(boolean mOpenMorning) {
        this.mOpenMorning = mOpenMorning;
    }

    public boolean getOpenMorning() {
        return mOpenMorning;
    }

    private boolean mOpenMorning;

    public void setOpenAfternoon(boolean mOpenAfternoom) {
        this.mOpenAfternoom = mOpenAfternoom;
    }

    public boolean getOpenAfternoon() {
        return mOpenAfternoom;
    }

    private boolean mOpenAfternoom;

    public void setHourOpenMorning(String mHourOpenMorning) {
        this.mHourOpenMorning = mHourOpenMorning;
    }

    public String getHourOpenMorning() {
        return mHourOpenMorning;
    }

    private String mHourOpenMorning;

    public void setHourCloseMorning(String mHourCloseMorning) {
        this.mHourCloseMorning = mHourCloseMorning;
    }

    public String getHourCloseMorning() {
        return mHourCloseMorning;
    }

    private String mHourCloseMorning;

    public void setHourOpenAfternoon(String mHourOpenAfternoon) {
        this.mHourOpenAfternoon = mHourOpenAfternoon;
    }

    public String getHourOpenAfternoon() {
        return mHourOpenAfternoon;
    }

    private String mHourOpenAfternoon;

    public void setHourCloseAfternoon(String mHourCloseAfternoon) {
        this.mHourCloseAfternoon = mHourCloseAfternoon;
    }

    public String getHourCloseAfternoon() {
        return mHourCloseAfternoon;
    }

    private String mHourCloseAfternoon;

    public ArrayList<String> getMorningHours() {
        return mMorningHours;
    }

    public void setMorningHours(ArrayList<String> mMorningHours) {
        this.mMorningHours = mMorningHours;
    }

    private ArrayList<String> mMorningHours;

    public ArrayList<String> getAfternoonHours() {
        return mAfternoonHours;
    }

    public void setAfternoonHours(ArrayList<String> mAfternoonHours) {
        this.mAfternoonHours = mAfternoonHours;
    }

    private ArrayList<String> mAfternoonHours;

    /**
     * Builds a fresh list with all morning slots, then all afternoon slots, keeping each list's
     * order, so morning [09:00, 10:00] and afternoon [14:00] give three entries in that order.
     * Both lists must have been set, since addAll throws on null; editing the result does not
     * change the stored lists.
     */
    public ArrayList<String> getTodayHours() {
        ArrayList<String> todayHours = new ArrayList<String>();
        todayHours.addAll(getMorningHours());
        todayHours.addAll(getAfternoonHours());
        return todayHours;
    }
}
