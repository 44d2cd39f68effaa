// Stand-in for the Twitter REST API 1.1 at api.twitter.com: user timelines.
package standin;

import static standin.Request.obj;
import static standin.StandInServers.find;
import static standin.StandInServers.readJson;
import static standin.StandInServers.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * /1.1/statuses/user_timeline.json?screen_name=NAME&count=N answers the account's tweets from
 * data/twitter/timelines.json, newest first, at most count (default 20, at most 200). Calls need
 * an "Authorization: OAuth ..." header naming oauth_consumer_key and oauth_signature.
 */
final class TwitterApi {

    private static final DateTimeFormatter CREATED_AT =
            DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).withZone(ZoneOffset.UTC);

    void handle(Request r) throws IOException {
        String authorization = String.valueOf(r.header("Authorization"));
        // Only checks that the header names oauth_consumer_key and oauth_signature, so any key and
        // signature pass; the real Twitter API verifies both.
        if (!authorization.startsWith("OAuth ") || !authorization.contains("oauth_consumer_key=")
                || !authorization.contains("oauth_signature=")) {
            error(r, 401, 215, "Bad Authentication data.");
            return;
        }
        JsonObject account = null;
        if (r.path.equals("/1.1/statuses/user_timeline.json")) {
            account = find(readJson("twitter/timelines.json").getAsJsonArray(), "screen_name", r.param("screen_name"));
        }
        if (account == null) {
            error(r, 404, 34, "Sorry, that page does not exist.");
            return;
        }
        JsonObject user = obj("id_str", str(account, "id_str"), "screen_name", str(account, "screen_name"),
                "name", str(account, "name"), "profile_image_url", str(account, "profile_image_url"));
        List<JsonObject> tweets = new ArrayList<>();
        account.getAsJsonArray("tweets").forEach(tweet -> tweets.add(tweet.getAsJsonObject()));
        tweets.sort(Comparator.comparing((JsonObject tweet) -> str(tweet, "created")).reversed());
        int count = Math.min(Math.max(r.intParam("count", 20), 1), 200);
        JsonArray timeline = new JsonArray();
        for (JsonObject tweet : tweets.subList(0, Math.min(count, tweets.size()))) {
            // Each tweet carries only these fields and a trimmed user object, far fewer than the
            // real API returns.
            timeline.add(obj("id_str", str(tweet, "id_str"), "id", Long.parseLong(str(tweet, "id_str")),
                    "text", str(tweet, "text"), "created_at", CREATED_AT.format(Instant.parse(str(tweet, "created"))),
                    "retweet_count", tweet.get("retweet_count"), "favorite_count", tweet.get("favorite_count"),
                    "user", user));
        }
        r.json(200, timeline);
    }

    private static void error(Request r, int status, int code, String message) throws IOException {
        JsonArray errors = new JsonArray();
        errors.add(obj("code", code, "message", message));
        r.json(status, obj("errors", errors));
    }
}
