/*
 * Reads typed values out of a plist NSDictionary by key, turning an absent key into a fallback
 * (empty string, null, -1 or false) rather than an exception. The string and dictionary getters
 * also retry with the lowercased key, while the number, array and boolean getters look up only the
 * exact key.
 */
package rensavio.Utils;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

public class NSDictionaryHelper {

    /**
     * Tries the exact key, then its lowercased form: "Title" falls back to "title". Returns ""
     * when neither key exists, so a stored empty string looks the same as a missing key.
     */
    public static String getStringForKey(NSDictionary dictionary, String key) {
        if (dictionary.objectForKey(key) != null) {
            return dictionary.objectForKey(key).toString();
        } else if (dictionary.objectForKey(key.toLowerCase()) != null) {
            return dictionary.objectForKey(key.toLowerCase()).toString();
        }
        return "";
    }

    /**
     * Uses the same two-step key lookup as getStringForKey but returns null when the key is
     * absent. The cast throws ClassCastException if the stored value is not a dictionary.
     */
    public static NSDictionary getNSDictionaryForKey(NSDictionary dictionary, String key) {
        if (dictionary.objectForKey(key) != null) {
            return (NSDictionary) dictionary.objectForKey(key);
        } else if (dictionary.objectForKey(key.toLowerCase()) != null) {
            return (NSDictionary) dictionary.objectForKey(key.toLowerCase());
        }
        return null;
    }

    public static int getIntForKey(NSDictionary dictionary, String key) {
        int returnValue;

        try {
            // An absent key gives -1, which cannot be told apart from a stored -1.
            returnValue = dictionary.objectForKey(key) == null ? -1 : (int) dictionary.objectForKey(key).toJavaObject();
        } catch (ClassCastException e) {
            // Reached when toJavaObject yields something other than an Integer. Its text is parsed
            // instead, so "42" becomes 42. Text that is not numeric throws NumberFormatException
            // to the caller.
            returnValue = new Integer(dictionary.objectForKey(key).toString());
        }

        return returnValue;
    }

    public static NSArray getNSArrayForKey(NSDictionary dictionary, String key) {
        NSArray result = null;

        try {
            // Returns null for an absent key. The catch below handles a value whose Java form is
            // not an NSArray.
            result = dictionary.objectForKey(key) == null ? null : (NSArray) dictionary.objectForKey(key).toJavaObject();
        } catch (ClassCastException e) {
            // toJavaObject gave a plain Object[]; rebuild an NSArray from it
            Object[] arrayForResult = (Object[]) dictionary.objectForKey(key).toJavaObject();
            result = new NSArray(arrayForResult.length);
            for (int x = 0; x < arrayForResult.length; x++) {
                result.setValue(x, arrayForResult[x]);
            }
        }

        return result;
    }

    public static double getDoubleForKey(NSDictionary dictionary, String key) {
        // An absent key gives -1. The cast needs the Java form to be a Double.
        return dictionary.objectForKey(key) == null ? -1 : (double) dictionary.objectForKey(key).toJavaObject();
    }

    public static boolean getBooleanForKey(NSDictionary dictionary, String key) {
        // An absent key reads as false.
        return dictionary.objectForKey(key) != null && (boolean) dictionary.objectForKey(key).toJavaObject();
    }
}
