/*
 * Gives static access to the application's assets through the context that TapMainApplication
 * holds.
 */
package rensavio.Utils;

import android.content.res.AssetManager;

import rensavio.TapMainApplication;

public class ApplicationHelper {

    public static AssetManager assets() {
        return TapMainApplication.getContextOfApplication().getAssets();
    }
}
