/*
 * Reads the city, country, unit and an optional text color from the settings, and returns a new
 * TapWeatherFragment.
 */
package rensavio.module;

import android.graphics.Color;

import com.dd.plist.NSDictionary;

import rensavio.Fragment.TapWeatherFragment;
import rensavio.TapFragment;
import rensavio.TapModule;
import rensavio.Utils.NSDictionaryHelper;

public class ModuleWeather extends TapModule {

    public String city;
    public String country;
    public int defaultUnit;
    public int textColor;

    public ModuleWeather(NSDictionary settings) {
        super(settings);

    }

    public static String getIdentifier() {
        return "ModuleWeather";
    }

    public String getDefaultPage() {
        return "PageWeather";
    }

    @Override
    public void setSettings(NSDictionary settings) {
        super.setSettings(settings);

        city = NSDictionaryHelper.getStringForKey(settings, "City");
        country = NSDictionaryHelper.getStringForKey(settings, "Country");
        defaultUnit = NSDictionaryHelper.getIntForKey(settings, "Unit");

        // The color is stored without a leading "#", which is added before Color.parseColor; for
        // example "FF0000" becomes "#FF0000", opaque red as an ARGB int. An empty string leaves
        // textColor unchanged, which is 0 on a new instance. A malformed value makes parseColor
        // throw IllegalArgumentException.
        if (!NSDictionaryHelper.getStringForKey(settings, "TextColor").isEmpty()) {
            textColor = Color.parseColor("#" + NSDictionaryHelper.getStringForKey(settings, "TextColor"));
        }
    }

    /**
     * The body is empty, so calling this method has no effect.
     */
    public void restartDataManager() {

    }

    @Override
    public TapFragment fragment() {
        return new TapWeatherFragment();
    }

}
