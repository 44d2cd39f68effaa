package rensavio.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import rensavio.TapMainApplication;

public class NetworkHelper {

    /**
     * Same test as ProjectLoaderActivity.isOnline(): a connection being set up counts as online.
     */
    public static boolean onlineOrConnecting() {
        ConnectivityManager cm = (ConnectivityManager) TapMainApplication.getContextOfApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
