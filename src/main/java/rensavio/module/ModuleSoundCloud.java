/*
 * Reads a SoundCloud user ID, account name and access token from the settings, after the base
 * TapModule setup. fragment() only logs a debug line and returns null, so these values are held
 * for other code to read.
 */
package rensavio.module;

import com.dd.plist.NSDictionary;

import rensavio.TapFragment;
import rensavio.TapModule;
import rensavio.Utils.LogHelper;
import rensavio.Utils.NSDictionaryHelper;

public class ModuleSoundCloud extends TapModule {

    public String userID;
    public String accountName;
    public String accessToken;

    public ModuleSoundCloud(NSDictionary settings) {
        super(settings);

    }

    public String getIdentifier() {
        return "ModuleSoundCloud";
    }

    public String getDefaultPage() {
        return "PageSoundCloud";
    }

    @Override
    public void setSettings(NSDictionary settings) {
        super.setSettings(settings);

        userID = NSDictionaryHelper.getStringForKey(settings, "UserID");
        accountName = NSDictionaryHelper.getStringForKey(settings, "AccountName");
        accessToken = NSDictionaryHelper.getStringForKey(settings, "AccessToken");
    }

    @Override
    public TapFragment fragment() {
        // No fragment is built, so callers receive null after the log line.
        LogHelper.debug("FRAGMENT SOUNDCLOUD");
        return null;
    }

}
