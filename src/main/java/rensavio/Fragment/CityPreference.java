/*
 * Keeps the weather city, country and unit system in the activity's private preferences. Every new
 * instance overwrites them from the weather module, so the getters' fixed defaults apply only when
 * a key is absent, which is the case when the module value written was null.
 */
package rensavio.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import rensavio.TapModules;
import rensavio.module.ModuleWeather;

/**
 * Preferences storing the weather city, country and units
 */
class CityPreference {

    @SuppressWarnings("FieldCanBeLocal")
    private final ModuleWeather moduleWeather = (ModuleWeather) TapModules.get().moduleByIdentifier(ModuleWeather.getIdentifier());

    SharedPreferences prefs;

    public CityPreference(Activity activity) {
        prefs = activity.getPreferences(Context.MODE_PRIVATE);
        // A defaultUnit of 1 maps to "metric". Any other value, for example 0 or 2, maps to
        // "imperial".
        setCity(moduleWeather.city, moduleWeather.country, moduleWeather.defaultUnit == 1 ? "metric" : "imperial");
    }

    String getCity() {
        return prefs.getString("city", "Paris");
    }

    String getUnits() {
        return prefs.getString("units", "metric");
    }

    String getCountry() {
        return prefs.getString("country", "FR");
    }

    void setCity(String city, String country, String units) {
        prefs.edit().putString("city", city).commit();
        prefs.edit().putString("country", country).commit();
        prefs.edit().putString("units", units).commit();
    }
}
