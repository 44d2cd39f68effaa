/*
 * Calls the platform API and the store backend over GET and reports through one Callback a success
 * flag plus a JSON object. request handles the shared envelope for login, logout and getUser: it
 * unwraps Finder_Api_Members, then the node named by the method argument. appInfo, stripeCharge,
 * fetchStores and fetchProducts repeat the Ion call with their own unwrapping. A result of "200"
 * generally yields content, another result yields the unwrapped node as error detail, and a failed
 * request yields false with null.
 */
package rensavio;

import android.net.Uri;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import rensavio.DataManager.GsonParser;
import rensavio.Utils.LogHelper;

public class WebService {

    /**
     * The content argument differs by call: the success payload, the error node, or null,
     * depending on the method and outcome.
     */
    public interface Callback { void webServiceCallback(boolean success, JsonObject content); }

    static public final String HOST = "platform-api.example";

    /**
     * method names the JSON key under Finder_Api_Members and must match the server's key. For
     * example, "getUser" is passed for the lowercase getuser path, so the key cannot be derived
     * from the URL.
     */
    static private void request(final String method, final String url, final Callback callback) {
        Ion.with(TapMainApplication.getContextOfApplication())
                .load(url)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            LogHelper.wtf(e);
                            callback.webServiceCallback(false, null);
                        }
                        else {
                            JsonObject Finder_Api_Members = GsonParser.object(result, "Finder_Api_Members");
                            JsonObject members = GsonParser.object(Finder_Api_Members, method);

                            String status = GsonParser.string(members, "status");
                            String result_value = GsonParser.string(members, "result");
                            // A result of "200" delivers the content node, but the success flag
                            // also requires status "OK", compared case-insensitively. A 200 with
                            // another status therefore reports false with content.
                            if (result_value.equals("200")) {
                                JsonObject content = GsonParser.object(members, "content");
                                callback.webServiceCallback(status.equalsIgnoreCase("OK"), content);
                            }
                            else {
                                callback.webServiceCallback(false, members);
                            }
                        }
                    }
                });
    }

    static public void login(String login, String passwd, Callback callback) {

        // Uri.encode percent-escapes the login and password, so characters such as & or = cannot
        // split the query string.
        final String url = String.format("https://www.%s/rest/login?login=%s&pwd=%s", HOST, Uri.encode(login), Uri.encode(passwd));
        request("login", url, callback);

    }

    static public void logout(String token, Callback callback) {

        final String url = String.format("https://www.%s/rest/logout?token=%s", HOST, token);
        request("logout", url, callback);

    }

    static public void getUser(String token, Callback callback) {

        final String url = String.format("https://www.%s/rest/getuser?token=%s", HOST, token);
        request("getUser", url, callback);

    }

    /**
     * Uses plain http and needs only app_id. The returned object is content.appinfo.key_0 inside
     * Finder_Api_Apps.appInfo.
     */
    static public void appInfo(String token, int app_id, Callback callback) {

        final String url = String.format("http://www.%s/rest/appinfo?id_app=%d", HOST, app_id);

        Ion.with(TapMainApplication.getContextOfApplication())
                .load(url)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            LogHelper.wtf(e);
                            callback.webServiceCallback(false, null);
                        } else {
                            JsonObject Finder_Api_Apps = GsonParser.object(result, "Finder_Api_Apps");
                            JsonObject appInfo = GsonParser.object(Finder_Api_Apps, "appInfo");

                            String status = GsonParser.string(appInfo, "status");
                            String result_value = GsonParser.string(appInfo, "result");
                            if (result_value.equals("200")) {
                                JsonObject content = GsonParser.object(appInfo, "content");
                                JsonObject appinfo = GsonParser.object(content, "appinfo");
                                JsonObject key_0 = GsonParser.object(appinfo, "key_0");
                                callback.webServiceCallback(status.equalsIgnoreCase("OK"), key_0);
                            } else {
                                callback.webServiceCallback(false, appInfo);
                            }
                        }
                    }
                });

    }

    /**
     * Appends each charge field to the query in turn. The int test value is formatted with %s,
     * which yields its digits, for example "&test=1".
     */
    static public void stripeCharge(String secretKey, String token, int amount, String currency, String description, int test, Callback callback) {

        String url = String.format("https://www.%s/rest/stripe/chargewithkey?stripeApiKey=%s", HOST, secretKey);
        url = String.format("%s&stripeToken=%s",url, token);
        url = String.format("%s&amount=%d",url, amount);
        url = String.format("%s&currency=%s",url, currency);
        url = String.format("%s&description=%s",url, description);
        url = String.format("%s&test=%s",url, test);

        String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
        // The whole assembled URL is encoded once, keeping the listed characters so separators
        // like ? & = : / survive. For example, a description "Order 12" becomes "Order%2012".
        // Because '%' is kept, existing escapes are not encoded twice.
        String encodedURL = Uri.encode(url, ALLOWED_URI_CHARS);

        Ion.with(TapMainApplication.getContextOfApplication())
                .load(encodedURL)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            LogHelper.wtf(e);
                            callback.webServiceCallback(false, null);
                        } else {
                            JsonObject Finder_Api_Apps = GsonParser.object(result, "Finder_Api_Stripe");
                            JsonObject appInfo = GsonParser.object(Finder_Api_Apps, "chargewithkey");

                            String status = GsonParser.string(appInfo, "status");
                            String result_value = GsonParser.string(appInfo, "result");
                            // A successful charge returns no payload, only true. A failure passes
                            // the chargewithkey node so the caller can read its message.
                            if (result_value.equals("200")) {
                                callback.webServiceCallback(true, null);
                            } else {
                                callback.webServiceCallback(false, appInfo);
                            }
                        }
                    }
                });

    }

    //
    // STORESETTINGS
    //

    static public void fetchStores(String version, String appId, Callback callback) {

        // Fetches store settings over plain http.
        String url = String.format("http://store-backend.example/rest/getstoresettings?appId=%s&version=%s", appId, version);
        Ion.with(TapMainApplication.getContextOfApplication())
                .load(url)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            LogHelper.wtf(e);
                            callback.webServiceCallback(false, null);
                        } else {
                            // No result code is checked here: any response that arrives parsed
                            // reports true with content.storesettings.
                            JsonObject content = GsonParser.object(result, "content");
                            JsonObject storesettings = GsonParser.object(content, "storesettings");
                            callback.webServiceCallback(true, storesettings);

                        }
                    }
                });

    }

    //
    // PRODUCTLIST
    //

    static public void fetchProducts(String storeId, String version, String appId, Callback callback) {

        // storeId is optional. When null, the parameter is omitted; a storeId of "7" appends
        // "&storeId=7".
        String url = String.format("http://www.%s/rest/getlistproducts?appId=%s&version=%s", HOST, appId, version);
        if (storeId != null) {
            url = url + String.format("&storeId=%s", storeId);
        }
        Ion.with(TapMainApplication.getContextOfApplication())
                .load(url)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            LogHelper.wtf(e);
                            callback.webServiceCallback(false, null);
                        } else {
                            // As in fetchStores, success is reported for any parsed response, and
                            // the productslist node is passed as content.
                            JsonObject content = GsonParser.object(result, "content");
                            JsonObject productslist = GsonParser.object(content, "productslist");
                            callback.webServiceCallback(true, productslist);

                        }
                    }
                });

    }
}
