/*
 * Collects WordPress connection and display settings: the site URL, login and password, category
 * name, URL and ID, a post ID, a list of categories and a first-item display flag. It also reads
 * the cell class and two detail-page identifiers. fragment() returns null, so this module only
 * holds these values.
 */
package rensavio.module;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import rensavio.TapFragment;
import rensavio.TapModule;
import rensavio.Utils.NSDictionaryHelper;

public class ModuleWordpress extends TapModule {

    public String pageNewsDetail;
    public String cellClass;
    public String pagePostDetail;

    public String wordpressURL;
    public String wordpressLogin;
    public String wordpressPassword;
    public String wordpressCategoryName;
    public String wordpressCategoryURL;
    public int wordpressCategoryID;
    public int wordpressPostID;

    public int wpDisplayOnlyFirstItem;


    public NSArray wpCategories;

    public ModuleWordpress(NSDictionary settings) {
        super(settings);
    }

    public String getIdentifier() {
        return "ModuleWordpress";
    }

    @Override
    public void setSettings(NSDictionary settings) {
        super.setSettings(settings);

        cellClass = NSDictionaryHelper.getStringForKey(settings, "CellClass");
        // pageNewsDetail comes from "PageDetails" and pagePostDetail from "PagePostDetails"; the
        // two are separate keys.
        pageNewsDetail = NSDictionaryHelper.getStringForKey(settings, "PageDetails");
        pagePostDetail = NSDictionaryHelper.getStringForKey(settings, "PagePostDetails");

        wordpressURL = NSDictionaryHelper.getStringForKey(settings, "WPURL");
        wordpressLogin = NSDictionaryHelper.getStringForKey(settings, "WPLogin");
        wordpressPassword = NSDictionaryHelper.getStringForKey(settings, "WPPassword");
        wordpressCategoryURL = NSDictionaryHelper.getStringForKey(settings, "WPCategoryURL");
        wordpressCategoryName = NSDictionaryHelper.getStringForKey(settings, "WPCategoryName");

        // wpCategories stays an NSArray of raw plist objects, and its elements are not cast or
        // checked here.
        wpCategories = NSDictionaryHelper.getNSArrayForKey(settings, "WPCategories");
        wordpressCategoryID = NSDictionaryHelper.getIntForKey(settings, "WPCategoryID");
        // Stored as an int, not a boolean, so readers compare against whatever number the helper
        // returns.
        wpDisplayOnlyFirstItem = NSDictionaryHelper.getIntForKey(settings, "WPDisplayOnlyFirstItem");
        wordpressPostID = NSDictionaryHelper.getIntForKey(settings, "WPPostID");
    }

    @Override
    public TapFragment fragment() {
        return null;
    }

}
