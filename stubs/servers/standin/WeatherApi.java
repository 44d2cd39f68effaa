// Stand-in for OpenWeatherMap at api.openweathermap.org: current weather by city name.
package standin;

import static standin.Request.obj;
import static standin.StandInServers.readJson;
import static standin.StandInServers.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;

/**
 * /data/2.5/weather?q=CITY[,COUNTRY]&units=metric|imperial answers the current-weather JSON for a
 * city of data/weather/cities.json. Temperatures are stored in Celsius and sent in the units
 * asked (metric: Celsius, imperial: Fahrenheit, none: Kelvin); wind in m/s, or mph for imperial.
 */
final class WeatherApi {

    void handle(Request r) throws IOException {
        if (!r.path.equals("/data/2.5/weather")) {
            r.json(404, obj("cod", "404", "message", "Internal error"));
            return;
        }
        // No appid key is read or checked here, while OpenWeatherMap refuses requests without a
        // valid one with a 401.
        String query = r.param("q");
        if (query == null) {
            r.json(400, obj("cod", "400", "message", "Nothing to geocode"));
            return;
        }
        String[] parts = query.split(",");
        String country = parts.length > 1 ? parts[parts.length - 1].trim() : null;
        JsonObject city = null;
        for (JsonElement element : readJson("weather/cities.json").getAsJsonArray()) {
            JsonObject candidate = element.getAsJsonObject();
            if (parts[0].trim().equalsIgnoreCase(str(candidate, "name"))
                    && (country == null || country.equalsIgnoreCase(str(candidate, "country")))) {
                city = candidate;
            }
        }
        if (city == null) {
            r.json(404, obj("cod", "404", "message", "city not found"));
            return;
        }
        String units = String.valueOf(r.param("units"));
        double wind = city.get("windSpeed").getAsDouble() * (units.equals("imperial") ? 2.23694 : 1);
        ZoneOffset zone = ZoneOffset.ofTotalSeconds(city.get("timezone").getAsInt());
        JsonArray weather = new JsonArray();
        weather.add(obj("id", city.get("conditionId"), "main", str(city, "main"),
                "description", str(city, "description"), "icon", str(city, "icon")));
        r.json(200, obj("coord", obj("lon", city.get("lon"), "lat", city.get("lat")),
                "weather", weather, "base", "stations",
                "main", obj("temp", temperature(city, "tempC", units), "feels_like", temperature(city, "feelsLikeC", units),
                        "temp_min", temperature(city, "minC", units), "temp_max", temperature(city, "maxC", units),
                        "pressure", city.get("pressure"), "humidity", city.get("humidity")),
                "wind", obj("speed", Math.round(wind * 100) / 100.0, "deg", city.get("windDeg")),
                "dt", System.currentTimeMillis() / 1000,
                "sys", obj("country", str(city, "country"), "sunrise", todayAt(str(city, "sunrise"), zone),
                        "sunset", todayAt(str(city, "sunset"), zone)),
                "timezone", city.get("timezone"), "id", city.get("id"), "name", str(city, "name"), "cod", 200));
    }

    private static double temperature(JsonObject city, String name, String units) {
        double celsius = city.get(name).getAsDouble();
        double value = units.equals("metric") ? celsius : units.equals("imperial") ? celsius * 9 / 5 + 32 : celsius + 273.15;
        return Math.round(value * 100) / 100.0;
    }

    /** Today's local time of the city as epoch seconds. */
    private static long todayAt(String time, ZoneOffset zone) {
        return LocalDate.now(zone).atTime(LocalTime.parse(time)).toEpochSecond(zone);
    }
}
