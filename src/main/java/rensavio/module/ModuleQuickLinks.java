/*
 * Holds a list of quick-link entries from the settings and exposes only those whose "Active" flag
 * is true, by count and by position, for TapQuickLinksFragment to use. setSettings must run before
 * either lookup, since both walk quickLinks.
 */
package rensavio.module;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import rensavio.Fragment.TapQuickLinksFragment;
import rensavio.TapFragment;
import rensavio.TapModule;
import rensavio.Utils.NSDictionaryHelper;

public class ModuleQuickLinks extends TapModule {

    public NSDictionary headerSettings;

    public NSArray quickLinks;

    public ModuleQuickLinks(NSDictionary settings) {
        super(settings);
    }

    public static String getIdentifier() {
        return "ModuleQuickLinks";
    }

    public String getDefaultPage() {
        return "PageQuickLinks_1";
    }

    @Override
    public void setSettings(NSDictionary settings) {
        super.setSettings(settings);

        // mainPageSettings must be assigned before headerSettings, because the header dictionary
        // is read out of it.
        mainPageSettings = NSDictionaryHelper.getNSDictionaryForKey(settings, "QuickLinksSettings");
        headerSettings = NSDictionaryHelper.getNSDictionaryForKey(mainPageSettings, "Header");

        quickLinks = NSDictionaryHelper.getNSArrayForKey(settings, "QuickLinks");
    }

    /**
     * Counts the entries whose "Active" boolean is true. Each element is cast to NSDictionary, so
     * a non-dictionary entry throws ClassCastException.
     */
    public int numberOfQuickLinks() {
        int nbLink = 0;
        for (int i = 0; i < quickLinks.count(); i++) {
            NSDictionary currentQuickLink = (NSDictionary) quickLinks.objectAtIndex(i);

            if (NSDictionaryHelper.getBooleanForKey(currentQuickLink, "Active"))
                nbLink++;
        }

        return nbLink;
    }

    /**
     * Returns the index-th active entry and skips inactive ones. For Active flags true, false,
     * true, index 1 yields the third entry and index 2 yields null, as does any negative index.
     */
    public NSDictionary quickLinkAtIndex(int index) {
        int j = 0;
        for (int i = 0; i < quickLinks.count(); i++) {
            NSDictionary currentQuickLink = (NSDictionary) quickLinks.objectAtIndex(i);

            if (NSDictionaryHelper.getBooleanForKey(currentQuickLink, "Active")) {
                if (j == index)
                    return ((NSDictionary) quickLinks.objectAtIndex(i));

                j++;
            }
        }

        return null;
    }

    @Override
    public TapFragment fragment() {
        return new TapQuickLinksFragment();
    }
}
