/*
 * Stand-in for Stripe's card tokenisation (the Stripe SDK and its token service are not rebuilt):
 * createToken checks the card here (Luhn number, expiry not past, 3 or 4 digit CVC) and answers a
 * made-up token "tok_<random>" or an error message. Nothing is sent anywhere, and the publishable
 * key is kept but not checked.
 */
package com.stripe.android;

import java.util.Calendar;
import java.util.UUID;

public class Stripe {

    public interface TokenCallback {
        void onError(String message);
        void onSuccess(String tokenId);
    }

    private final String mPublishableKey;

    public Stripe(String publishableKey) {
        mPublishableKey = publishableKey;
    }

    /**
     * The callback is called before this returns. Spaces and dashes in the number are ignored; a
     * two-digit year counts from 2000.
     */
    public void createToken(String number, String expMonth, String expYear, String cvc, TokenCallback callback) {
        String digits = number == null ? "" : number.replaceAll("[\\s-]", "");

        if (!digits.matches("\\d{12,19}") || !luhnValid(digits)) {
            callback.onError("Your card's number is invalid.");
        } else if (expMonth == null || !expMonth.matches("\\d{1,2}") || expYear == null || !expYear.matches("\\d{2}|\\d{4}")
                || Integer.parseInt(expMonth) < 1 || Integer.parseInt(expMonth) > 12) {
            callback.onError("Your card's expiration date is invalid.");
        } else if (expired(Integer.parseInt(expMonth), Integer.parseInt(expYear))) {
            callback.onError("Your card has expired.");
        } else if (cvc == null || !cvc.matches("\\d{3,4}")) {
            callback.onError("Your card's security code is invalid.");
        } else {
            callback.onSuccess("tok_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24));
        }
    }

    private static boolean luhnValid(String digits) {
        int sum = 0;
        boolean doubled = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int digit = digits.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9)
                    digit -= 9;
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    /**
     * A card stays valid to the end of its expiry month.
     */
    private static boolean expired(int month, int year) {
        if (year < 100)
            year += 2000;
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH) + 1;
        return year < currentYear || (year == currentYear && month < currentMonth);
    }
}
