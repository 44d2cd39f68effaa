/*
 * Holds store-wide settings: when they were last updated, whether to show a welcome message and
 * its text, the currency by numeric and alphabetic code, and flags for taxes being included and a
 * reward program. It only stores and returns values.
 */
package rensavio.Store.Manager;

import java.util.Date;

public class StoreGlobalSettings
{
    public Date getLastUpdate() {
        return mLastUpdate;
    }
    public void setLastUpdate(Date lastUpdate) {
        mLastUpdate = lastUpdate;
    }

    /**
     * The same Date object is stored and returned, so a caller that changes it also changes this
     * setting.
     */
    private Date  mLastUpdate;

    public boolean getWelcomeActive() {
        return mWelcomeActive;
    }
    public void setWelcomeActive(boolean welcomeActive) {
        mWelcomeActive = welcomeActive;
    }

    private boolean mWelcomeActive;

    public String getWelcomeMessage() {
        return mWelcomeMessage;
    }
    public void setWelcomeMessage(String welcomeMessage) {
        mWelcomeMessage = welcomeMessage;
    }

    private String  mWelcomeMessage;

    public String getCurrencyNumericCode() {
        return mCurrencyNumericCode;
    }

    public void setCurrencyNumericCode(String currencyNumericCode) {
        mCurrencyNumericCode = currencyNumericCode;
    }

    /**
     * A String, so a numeric code with leading zeros keeps them, which an int would drop.
     */
    private String  mCurrencyNumericCode;

    public String getCurrencyAlphaCode() {
        return mCurrencyAlphaCode;
    }

    public void setCurrencyAlphaCode(String currencyAlphaCode) {
        mCurrencyAlphaCode = currencyAlphaCode;
    }

    private String  mCurrencyAlphaCode;

    public boolean getTaxesIncluded() {
        return mTaxesIncluded;
    }
    public void setTaxesIncluded(boolean taxesIncluded) {
        mTaxesIncluded = taxesIncluded;
    }

    private boolean mTaxesIncluded;

    public boolean getRewardProgram() {
        return mRewardProgram;
    }
    public void setRewardProgram(boolean rewardProgram) {
        mRewardProgram = rewardProgram;
    }

    private boolean mRewardProgram;

}
