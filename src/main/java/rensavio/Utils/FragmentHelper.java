package rensavio.Utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import org.jetbrains.annotations.NotNull;

public class FragmentHelper {

    public static void clear(@NotNull FragmentManager fm) {
        // popBackStack only schedules a pop, so the count stays fixed during the loop and every
        // entry gets popped.
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }
    }

    public static boolean replace(@NotNull FragmentManager fm, int idFragment, @NotNull Fragment fragment, boolean addToBackstack) {
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.replace(idFragment, fragment);
        if (addToBackstack) {
            // Adding is skipped when the transaction forbids it, and the replace still commits.
            if (fragmentTransaction.isAddToBackStackAllowed()) {
                fragmentTransaction.addToBackStack(null);
            }
        }
        // True only for a back stack id (0 for the first entry), which commit returns only when
        // the transaction joined the back stack; otherwise it returns -1.
        return fragmentTransaction.commit() >= 0;
    }
}
