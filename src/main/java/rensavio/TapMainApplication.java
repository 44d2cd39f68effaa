/*
 * Holds process-wide static values: the application Context, which getContextOfApplication hands
 * to code that has no Context of its own, and credential constants for outside services. The class
 * is also a lazily created singleton, though the context accessors and the constants are static.
 */
package rensavio;

import android.content.Context;

public class TapMainApplication
{
    /**
     * Stays null until setContextOfApplication is called; TapFragment.getTitle and TapActivity's
     * cart button read it without a null check.
     */
    public static Context contextOfApplication = null;

    private static TapMainApplication instance = null;

    public static final String RENSAVIO_SCP_LOGIN                   = "YOUR_SCP_LOGIN";
    public static final String RENSAVIO_SCP_PASSWD                  = "YOUR_SCP_PASSWORD";

    public static final String FLICKR_APP_KEY                           = "YOUR_FLICKR_APP_KEY";
    public static final String FLICKR_APP_SECRET                        = "YOUR_FLICKR_APP_SECRET";

    public static final String TWITTER_CONSUMER_KEY                     = "YOUR_TWITTER_CONSUMER_KEY";
    public static final String TWITTER_CONSUMER_SECRET                  = "YOUR_TWITTER_CONSUMER_SECRET";
    public static final String TWITTER_OAUTH_TOKEN                      = "YOUR_TWITTER_OAUTH_TOKEN";
    public static final String TWITTER_OAUTH_TOKEN_SECRET               = "YOUR_TWITTER_OAUTH_TOKEN_SECRET";

    private TapMainApplication()
    {

    }

    public final static TapMainApplication getInstance()
    {
        // Double-checked creation: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both passed it from each creating one.
        if (TapMainApplication.instance == null)
            synchronized(TapMainApplication.class)
            {
                if (TapMainApplication.instance == null)
                {
                    TapMainApplication.instance = new TapMainApplication();
                }
            }

        return TapMainApplication.instance;
    }

    public static Context getContextOfApplication()
    {
        return contextOfApplication;
    }


    public static void setContextOfApplication(Context context)
    {
        contextOfApplication = context;
    }
}
