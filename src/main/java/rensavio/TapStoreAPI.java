/*
 * Posts the device's installation fields to the store back end with Ion and reports the outcome
 * through Callback. A request or parse failure gives false with an object holding only "message".
 * A reply whose "result" is 200 gives true with content.installation. Any other reply is passed
 * whole with false.
 */
package rensavio;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import rensavio.DataManager.GsonParser;
import rensavio.Utils.LogHelper;

public class TapStoreAPI {

    public interface Callback { void tapStoreAPICallback(boolean success, JsonObject jsonObject); }

    //
    // INSTALLATION: registers this device with the store back end
    //
    public static void createStoreUserInstallation(String version, String appId, String userUUID, String appBundleIdentifier, String deviceAppVersion, String deviceAppVersionCode, String deviceName, String userToken, final Callback callback) {
        // Appended to the REST base address to form the endpoint.
        String path = "createstoreuserinstallation";

        // Each value is sent as a form body parameter; a null userToken is sent as an empty
        // string.
        Ion.with(TapMainApplication.getContextOfApplication())
                .load("https://store-backend.example/rest/" + path)
                .setBodyParameter("version", version)
                .setBodyParameter("appId", appId)
                .setBodyParameter("userUUID", userUUID)
                .setBodyParameter("appBundleIdentifier", appBundleIdentifier)
                .setBodyParameter("deviceAppVersion", deviceAppVersion)
                .setBodyParameter("deviceAppVersionCode", deviceAppVersionCode)
                .setBodyParameter("deviceName", deviceName)
                .setBodyParameter("userToken", userToken == null ? "" : userToken)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // e is set when the request or JSON parsing fails. Its message is wrapped
                        // so callers can read it like a server reply's "message".
                        if (e != null) {
                            LogHelper.wtf(e);
                            JsonObject error = new JsonObject();
                            error.addProperty("message", e.getLocalizedMessage());
                            callback.tapStoreAPICallback(false, error);
                        }
                        else {
                            // The status is read from the body's "result" field, not from the HTTP
                            // status.
                            int errorCode = GsonParser.integer(result, "result");

                            if (errorCode == 200) {
                                // installation is taken from inside content.
                                JsonObject content = GsonParser.object(result, "content");
                                callback.tapStoreAPICallback(true, GsonParser.object(content, "installation"));
                            } else {
                                callback.tapStoreAPICallback(false, result);
                            }
                        }
                    }
                });
    }
}
