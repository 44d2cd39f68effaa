/*
 * Shows the current weather for the module's city. The text colour is applied once, when the view
 * is made. Each onStart builds a CityPreference and fetches the weather again with Ion. The
 * callback writes into the views of the layout held in mView: city and country, temperature and
 * description. When the request fails or the service reports an error, only the description
 * changes, so the other fields keep their earlier text.
 */
package rensavio.Fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import rensavio.DataManager.GsonParser;
import rensavio.R;
import rensavio.TapFragment;
import rensavio.TapMainApplication;
import rensavio.TapModules;
import rensavio.Utils.LogHelper;
import rensavio.module.ModuleWeather;

/**
 * Current weather of the module's city: place, temperature in the module's units and description,
 * written in the module's text colour.
 */
public class TapWeatherFragment extends TapFragment {
    private View mView;

    @SuppressWarnings("FieldCanBeLocal")
    private final ModuleWeather moduleWeather = (ModuleWeather) TapModules.get().moduleByIdentifier(ModuleWeather.getIdentifier());

    public TapWeatherFragment() {
        setTitle(moduleWeather.title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_weather, container, false);

        ((TextView) mView.findViewById(R.id.city)).setTextColor(moduleWeather.textColor);
        ((TextView) mView.findViewById(R.id.temperature)).setTextColor(moduleWeather.textColor);
        ((TextView) mView.findViewById(R.id.description)).setTextColor(moduleWeather.textColor);

        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The preferences take the module's city, country and units each time they are built.
        CityPreference cityPreference = new CityPreference(getActivity());
        // Loading in onStart, not onCreateView, fetches fresh data each time the screen becomes
        // visible again.
        loadWeather(cityPreference.getCity(), cityPreference.getCountry(), cityPreference.getUnits());
    }

    /**
     * The service answers "cod" 200 with the weather, or another code with a message, e.g. 404
     * "city not found", which is shown in place of the description.
     */
    private void loadWeather(String city, String country, final String units) {
        // For example, city "Paris", country "fr" and units "metric" give
        // ...weather?q=Paris,fr&units=metric; city and country are URI-encoded, but units is not.
        Ion.with(TapMainApplication.getContextOfApplication())
                .load(String.format("http://api.openweathermap.org/data/2.5/weather?q=%s,%s&units=%s", Uri.encode(city), Uri.encode(country), units))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // The description view receives the error text, the service's message or
                        // the weather description.
                        TextView description = (TextView) mView.findViewById(R.id.description);
                        // A transport or parse error shows the exception's message instead of the
                        // weather.
                        if (e != null) {
                            LogHelper.wtf(e);
                            description.setText(e.getLocalizedMessage());
                        } else if (GsonParser.integer(result, "cod") != 200) {
                            // A service error such as 404 shows its "message" text, and city and
                            // temperature are left unchanged.
                            description.setText(GsonParser.string(result, "message"));
                        } else {
                            // The temperature format is the metric one only when units is exactly
                            // "metric"; any other value gets the imperial format.
                            JsonObject main = GsonParser.object(result, "main");
                            JsonObject sys = GsonParser.object(result, "sys");
                            // Only the first entry of the weather array is used for the
                            // description.
                            JsonObject weather = GsonParser.array(result, "weather").get(0).getAsJsonObject();

                            ((TextView) mView.findViewById(R.id.city)).setText(getString(R.string.weather_place, GsonParser.string(result, "name"), GsonParser.string(sys, "country")));
                            ((TextView) mView.findViewById(R.id.temperature)).setText(getString(units.equals("metric") ? R.string.weather_temperature_metric : R.string.weather_temperature_imperial, GsonParser.string(main, "temp")));
                            description.setText(GsonParser.string(weather, "description"));
                        }
                    }
                });
    }
}
