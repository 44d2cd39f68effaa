/*
 * Copies the elements of a plist NSArray, in index order, into a new untyped ArrayList.
 */
package rensavio.Utils;

import com.dd.plist.NSArray;

import java.util.ArrayList;

public class NSArrayHelper {

    public static ArrayList arrayListForNSArray(NSArray nsArray) {
        ArrayList result = new ArrayList();
        for (int x = 0; x < nsArray.count(); x++) {
            result.add(nsArray.objectAtIndex(x));
        }
        return result;
    }
}
