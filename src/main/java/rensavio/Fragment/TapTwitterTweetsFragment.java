/*
 * Shows the latest tweets of the module's account. onCreateView attaches an empty adapter and
 * starts loadTweets. loadTweets puts the same screen_name and count values into both the query
 * string and the parameters that authorization signs, because the server checks the signature
 * against the parameters it receives. The request runs on OkHttp's own threads; the body is parsed
 * there and only the adapter update runs on the main looper. TweetsAdapter turns each tweet object
 * into its text and a formatted date.
 */
package rensavio.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import rensavio.DataManager.GsonParser;
import rensavio.MyWebActivity;
import rensavio.R;
import rensavio.TapFragment;
import rensavio.TapMainApplication;
import rensavio.TapModules;
import rensavio.Utils.DateHelper;
import rensavio.Utils.LogHelper;
import rensavio.module.ModuleTwitter;

/**
 * Latest tweets of the module's account, text and date, from the user timeline. The request is
 * signed with OAuth 1.0a (HMAC-SHA1) and sent off the main thread; the tweets are posted back to
 * the UI thread. A tap opens the tweet in MyWebActivity.
 */
public class TapTwitterTweetsFragment extends TapFragment {
    private static final String TIMELINE_URL = "https://api.twitter.com/1.1/statuses/user_timeline.json";
    /**
     * Used both in the URL and in the signed parameters, so one change updates both.
     */
    private static final int TWEETS_COUNT = 20;

    private View mView;
    private ArrayAdapter<JsonObject> mAdapter;

    @SuppressWarnings("FieldCanBeLocal")
    private final ModuleTwitter moduleTwitter = (ModuleTwitter) TapModules.get().moduleByIdentifier(ModuleTwitter.getIdentifier());

    public TapTwitterTweetsFragment() {
        setTitle(moduleTwitter.title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.listview, container, false);

        ListView listView = (ListView) mView.findViewById(android.R.id.list);
        // The adapter starts empty and stays empty until a successful response arrives.
        mAdapter = new TweetsAdapter(getActivity(), new ArrayList<JsonObject>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JsonObject tweet = mAdapter.getItem(position);
                JsonObject user = GsonParser.object(tweet, "user");
                Intent intent = new Intent(TapMainApplication.getContextOfApplication(), MyWebActivity.class);
                intent.putExtra("title", GsonParser.string(user, "name"));
                intent.putExtra("url", String.format("https://twitter.com/%s/status/%s", GsonParser.string(user, "screen_name"), GsonParser.string(tweet, "id_str")));
                startActivity(intent);
            }
        });

        loadTweets(moduleTwitter.twitterAccount);

        return mView;
    }

    private void loadTweets(String account) {
        // Keys in a TreeMap iterate in sorted order, which the signature's parameter string needs;
        // values are raw here and are encoded only when signed.
        TreeMap<String, String> parameters = new TreeMap<>();
        parameters.put("screen_name", account);
        parameters.put("count", String.valueOf(TWEETS_COUNT));

        // The query string encodes the account the same way the signature does, so both sides see
        // the same bytes.
        Request request = new Request.Builder()
                .url(String.format("%s?screen_name=%s&count=%s", TIMELINE_URL, encode(account), TWEETS_COUNT))
                .header("Authorization", authorization("GET", TIMELINE_URL, parameters))
                .build();

        // A new client is made for each load; enqueue returns at once and the callbacks run on a
        // background thread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A network failure is only logged, and the list keeps whatever it showed before.
                LogHelper.wtf(e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read before the status check so that error responses can be logged
                // in full.
                String body = response.body().string();
                // Errors come as {"errors":[{"code":..,"message":..}]}, e.g. 401 without valid
                // authentication or 404 for an unknown account.
                if (!response.isSuccessful()) {
                    LogHelper.warning("Error loading tweets: " + response.code() + " " + body);
                    return;
                }

                final ArrayList<JsonObject> tweets = new ArrayList<>();
                // A successful response is expected to be a JSON array of tweet objects; each
                // element is kept as a JsonObject.
                for (JsonElement tweet : new Gson().fromJson(body, JsonArray.class))
                    tweets.add(tweet.getAsJsonObject());

                // ArrayAdapter changes notify the ListView, which may only be touched from the
                // main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.clear();
                        mAdapter.addAll(tweets);
                    }
                });
            }
        });
    }

    /**
     * OAuth 1.0a header: the oauth parameters and the request's own parameters, sorted and
     * percent-encoded, make the signature base string, signed with the consumer secret and the
     * token secret.
     */
    private String authorization(String method, String url, TreeMap<String, String> parameters) {
        // These oauth_* entries are signed and later written into the header, so one sorted map
        // serves both uses.
        TreeMap<String, String> oauth = new TreeMap<>();
        oauth.put("oauth_consumer_key", TapMainApplication.TWITTER_CONSUMER_KEY);
        // A random UUID without dashes gives a 32-character nonce, which is new for every request.
        oauth.put("oauth_nonce", UUID.randomUUID().toString().replace("-", ""));
        oauth.put("oauth_signature_method", "HMAC-SHA1");
        // Seconds since the epoch, not milliseconds.
        oauth.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        oauth.put("oauth_token", TapMainApplication.TWITTER_OAUTH_TOKEN);
        oauth.put("oauth_version", "1.0");

        // With screen_name and count added, the sorted order is count, the six oauth_* keys, then
        // screen_name, giving "count=20&oauth_consumer_key=...&...&screen_name=...".
        TreeMap<String, String> all = new TreeMap<>(parameters);
        all.putAll(oauth);
        StringBuilder parameterString = new StringBuilder();
        for (Map.Entry<String, String> entry : all.entrySet()) {
            if (parameterString.length() > 0)
                parameterString.append('&');
            parameterString.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        // The parameter string is encoded a second time as a whole, so "=" becomes %3D and "&"
        // becomes %26 inside the base string, for example
        // "GET&https%3A%2F%2F...&count%3D20%26oauth_consumer_key%3D...".
        String baseString = method + "&" + encode(url) + "&" + encode(parameterString.toString());
        // The signing key joins the encoded consumer secret and the encoded token secret with "&".
        String key = encode(TapMainApplication.TWITTER_CONSUMER_SECRET) + "&" + encode(TapMainApplication.TWITTER_OAUTH_TOKEN_SECRET);

        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            // The signature is added after the base string is built, so it is sent in the header
            // but is not part of its own input. NO_WRAP keeps the Base64 text on one header line.
            oauth.put("oauth_signature", Base64.encodeToString(mac.doFinal(baseString.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP));
        } catch (Exception e) {
            // When signing throws, the header is still built, but without oauth_signature.
            LogHelper.wtf(e);
        }

        StringBuilder header = new StringBuilder("OAuth ");
        for (Map.Entry<String, String> entry : oauth.entrySet()) {
            // A separator is added before every entry except the first, which is detected by the
            // header still being just the prefix.
            if (header.length() > "OAuth ".length())
                header.append(", ");
            // Keys and values are encoded and the values quoted, for example oauth_version="1.0".
            header.append(encode(entry.getKey())).append("=\"").append(encode(entry.getValue())).append('"');
        }
        return header.toString();
    }

    /**
     * RFC 3986 percent-encoding, as OAuth requires.
     */
    private static String encode(String value) {
        try {
            // URLEncoder does form encoding, so the replacements turn it into the RFC form: "a
            // b*~" first becomes "a+b*%7E" and then "a%20b%2A~".
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (Exception e) {
            LogHelper.wtf(e);
            // UTF-8 is supported on every Java platform, so this fallback that returns the value
            // unencoded is not expected to run.
            return value;
        }
    }

    private class TweetsAdapter extends ArrayAdapter<JsonObject> {

        public TweetsAdapter(Context context, ArrayList<JsonObject> tweets) {
            // simple_list_item_2 has two lines; text1 is the field that the base class fills, here
            // with the JsonObject's string form, which getView then overwrites.
            super(context, android.R.layout.simple_list_item_2, android.R.id.text1, tweets);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base class inflates or reuses the row; both lines are then set from the tweet.
            View view = super.getView(position, convertView, parent);
            JsonObject tweet = getItem(position);

            ((TextView) view.findViewById(android.R.id.text1)).setText(GsonParser.string(tweet, "text"));

            // created_at is like "Wed Aug 27 13:08:45 +0000 2008". Today's tweets show the time,
            // older ones the day, as the news cells do.
            String createdAt = GsonParser.string(tweet, "created_at");
            // The raw created_at text is the fallback shown when parsing fails.
            String stringDate = createdAt;
            try {
                // Locale.US is needed because day and month names are English; parsing them in
                // another locale would fail.
                Date date = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).parse(createdAt);
                // The time and the date are formatted in the device's default time zone, so 13:08
                // +0000 shows as 15:08 on a device two hours ahead.
                if (DateHelper.isToday(date))
                    stringDate = getString(R.string.generic_posted_today, new SimpleDateFormat("HH:mm").format(date));
                else
                    stringDate = getString(R.string.generic_posted, new SimpleDateFormat("dd/MM/yyyy").format(date));
            } catch (ParseException e) {
                LogHelper.wtf(e);
            }
            ((TextView) view.findViewById(android.R.id.text2)).setText(stringDate);

            return view;
        }
    }
}
