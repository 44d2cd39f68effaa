/*
 * Reads the video detail page, the cell style and the Vimeo account name. It returns a new
 * TapVimeoFragment on each fragment() call.
 */
package rensavio.module;

import com.dd.plist.NSDictionary;

import rensavio.Fragment.TapVimeoFragment;
import rensavio.TapFragment;
import rensavio.TapModule;
import rensavio.Utils.NSDictionaryHelper;

public class ModuleVimeo extends TapModule {

    public String pageVideosDetails;
    public String cellStyleClass;

    public String vimeoAccountName;

    public ModuleVimeo(NSDictionary settings) {
        super(settings);

        // Assigned only after super(settings) returns, so any code the base constructor runs sees
        // the earlier value of identifier, not "ModuleVimeo".
        identifier = getIdentifier();
    }

    public static String getIdentifier() {
        return "ModuleVimeo";
    }

    public String getDefaultPage() {
        return "PageVideos";
    }

    @Override
    public void setSettings(NSDictionary settings) {
        super.setSettings(settings);

        pageVideosDetails = NSDictionaryHelper.getStringForKey(settings, "PageVideosDetail");
        cellStyleClass = NSDictionaryHelper.getStringForKey(settings, "CellStyleClass");
        vimeoAccountName = NSDictionaryHelper.getStringForKey(settings, "VimeoAccountName");
    }

    @Override
    public TapFragment fragment() {
        return new TapVimeoFragment();
    }
}
