/*
 * Reads the Twitter account name and the identifier of the tweet-detail page from the settings. It
 * returns a new TapTwitterTweetsFragment for display.
 */
package rensavio.module;

import com.dd.plist.NSDictionary;

import rensavio.Fragment.TapTwitterTweetsFragment;
import rensavio.TapFragment;
import rensavio.TapModule;
import rensavio.Utils.NSDictionaryHelper;

public class ModuleTwitter extends TapModule {

    public String twitterAccount; //nom du compte twitter
    public String pageTweetDetail; //id de la page de details d'un tweet

    public ModuleTwitter(NSDictionary settings) {
        super(settings);

    }

    public static String getIdentifier() {
        return "ModuleTwitter";
    }

    public String getDefaultPage() {
        return "PageTwitter";
    }

    @Override
    public void setSettings(NSDictionary settings) {
        super.setSettings(settings);

        twitterAccount = NSDictionaryHelper.getStringForKey(settings, "TwitterAccount");
        // The detail-page identifier is stored under the generic "PageDetails" key, not a
        // Twitter-specific one.
        pageTweetDetail = NSDictionaryHelper.getStringForKey(settings, "PageDetails");



    }

    @Override
    public TapFragment fragment() {
        return new TapTwitterTweetsFragment();
    }
}
