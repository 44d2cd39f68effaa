/*
 * Reads a podcast feed address and a details-page identifier from the module's plist settings,
 * after the TapModule base has applied its own. It supplies no screen of its own.
 */
package rensavio.module;

import com.dd.plist.NSDictionary;

import rensavio.TapFragment;
import rensavio.TapModule;
import rensavio.Utils.LogHelper;
import rensavio.Utils.NSDictionaryHelper;

public class ModulePodcasts extends TapModule {

    public String podcastURL;
    public String pagePodcastDetails;

    public ModulePodcasts(NSDictionary settings) {
        super(settings);
    }

    public String getIdentifier() {
        return "ModulePodcasts";
    }

    @Override
    public void setSettings(NSDictionary settings) {
        super.setSettings(settings);

        podcastURL = NSDictionaryHelper.getStringForKey(settings, "PodcastURL");
        // The settings key is the plural "PagePodcastsDetails", unlike the field name, so
        // configurations must use that spelling.
        pagePodcastDetails = NSDictionaryHelper.getStringForKey(settings, "PagePodcastsDetails");
    }

    @Override
    public TapFragment fragment() {
        LogHelper.debug("FRAGMENT PODCASTS");
        return null;
    }

}
