/*
 * Keeps the application context in a static field for code without an activity at hand, such as
 * MainActivity's cache file access. It also hands the same context to TapMainApplication.
 */
package pridenix;

import android.app.Application;
import android.content.Context;

import rensavio.TapMainApplication;

public class MainApplication extends Application {

    public static Context contextOfApplication;

    /**
     * Stores the application context as a static accessible instance.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        contextOfApplication = getApplicationContext();
        TapMainApplication.getInstance();
        TapMainApplication.setContextOfApplication(contextOfApplication);
    }

    public static Context getContextOfApplication() {
        return contextOfApplication;
    }
}
