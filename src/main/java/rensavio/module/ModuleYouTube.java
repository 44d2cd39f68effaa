/*
 * Reads the video detail page, the cell style and the YouTube account name. It returns a new
 * TapYoutubeVideosFragment from each fragment() call.
 */
package rensavio.module;

import com.dd.plist.NSDictionary;

import rensavio.Fragment.TapYoutubeVideosFragment;
import rensavio.TapFragment;
import rensavio.TapModule;
import rensavio.Utils.NSDictionaryHelper;

public class ModuleYouTube extends TapModule {

    public String pageVideosDetails;
    public String cellStyleClass;

    public String youTubeAccountName;

    public ModuleYouTube(NSDictionary settings) {
        super(settings);

        // The value "ModuleYouTube" is written after super(settings) completes, so the base
        // constructor sees the earlier value of identifier.
        identifier = getIdentifier();
    }

    public static String getIdentifier() {
        return "ModuleYouTube";
    }

    public String getDefaultPage() {
        return "PageVideos";
    }

    @Override
    public void setSettings(NSDictionary settings) {
        super.setSettings(settings);

        pageVideosDetails = NSDictionaryHelper.getStringForKey(settings, "PageVideosDetail");
        cellStyleClass = NSDictionaryHelper.getStringForKey(settings, "CellStyleClass");
        youTubeAccountName = NSDictionaryHelper.getStringForKey(settings, "YouTubeAccountName");
    }

    @Override
    public TapFragment fragment() {
        return new TapYoutubeVideosFragment();
    }
}
