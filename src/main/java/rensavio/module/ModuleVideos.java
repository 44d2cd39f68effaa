/*
 * Gathers video-listing settings: the detail page, the cell style class, an integer data source,
 * and account names for YouTube, Vimeo and Dailymotion. fragment() returns null, so no screen is
 * built here.
 */
package rensavio.module;

import com.dd.plist.NSDictionary;

import rensavio.TapFragment;
import rensavio.TapModule;
import rensavio.Utils.NSDictionaryHelper;

public class ModuleVideos extends TapModule {

    public String pageVideosDetails;
    public String cellStyleClass;

    public int dataSource;
    public String youTubeAccountName;
    public String vimeoAccountName;
    public String dailyMotionAccountName;

    public ModuleVideos(NSDictionary settings) {
        super(settings);

    }

    public static String getIdentifier() {
        return "ModuleVideos";
    }

    public String getDefaultPage() {
        return "PageVideos";
    }

    @Override
    public void setSettings(NSDictionary settings) {
        super.setSettings(settings);

        pageVideosDetails = NSDictionaryHelper.getStringForKey(settings, "PageVideosDetail");
        cellStyleClass = NSDictionaryHelper.getStringForKey(settings, "CellStyleClass");

        // Read as an int. Which value maps to which provider is not decided in this class, which
        // keeps all three account names whatever the value is.
        dataSource = NSDictionaryHelper.getIntForKey(settings, "DataSource");
        youTubeAccountName = NSDictionaryHelper.getStringForKey(settings, "YouTubeAccountName");
        vimeoAccountName = NSDictionaryHelper.getStringForKey(settings, "VimeoAccountName");
        dailyMotionAccountName = NSDictionaryHelper.getStringForKey(settings, "DailyMotionAccountName");
    }

    @Override
    public TapFragment fragment() {
        return null;
    }

}
