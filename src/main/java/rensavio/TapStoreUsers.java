/*
 * Wraps the store backend's user and address endpoints as static asynchronous calls. Each method
 * builds an Ion request, either as form body parameters or as a query string, and reports the
 * parsed outcome through one of the callback interfaces declared at the top of the class. Every
 * response handler follows the same path. A failed request is logged and passed on as its
 * localized message. Otherwise the JSON "result" code is compared with a success value, and either
 * a value read from "content" or the "message" text is delivered. superLogin chains login and
 * getStoreUser, so the second request starts only after the first has produced a user id. No state
 * is kept between calls; configuration comes from GlobalStore and the application context.
 */
package rensavio;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import rensavio.DataManager.GsonParser;
import rensavio.Store.Manager.GlobalStore;
import rensavio.Store.Manager.ImportUsers;
import rensavio.Store.Manager.StoreUser;
import rensavio.Store.Manager.StoreUserAddress;
import rensavio.Utils.LogHelper;

public class TapStoreUsers {

    /**
     * In every callback a null error message marks success, and on failure the data argument is
     * null.
     */
    public interface CreateUserCallback { void createUserCallback(String userId, String errorMessage); }
    public interface UpdateUserCallback { void updateUserCallback(String errorMessage); }
    public interface GetAddressesCallback { void getAddressesCallback(ArrayList<StoreUserAddress> addresses, String errorMessage);    }
    /**
     * The result is 0 on success and also when the request itself failed; a backend failure
     * carries the backend's code. Callers must therefore test errorMessage, not the result, to
     * tell these cases apart.
     */
    public interface SuccessCallback { void successCallback(int result, String errorMessage); }
    public interface GetUserCallback { void getUserCallback(StoreUser user, String errorMessage); }
    /**
     * userId is non-null only when the backend answered 200. result is 0 in that case and after a
     * request exception, and holds the backend code otherwise.
     */
    public interface LoginCallback  { void loginCallback(String userId, int result, String errorMessage); }
    /**
     * result is 0 whenever the user-fetch stage ran, whether it succeeded or not. It carries
     * login's code only when login itself failed.
     */
    public interface SuperLoginCallback  { void superLoginCallback(StoreUser user, int result, String errorMessage); }

    //
    // Super LOGIN: logs in, then fetches the full store user
    //
    public static void superLogin(String username, String password, final String appId, final String version, final SuperLoginCallback callback) {
        // The login step uses the app id held by GlobalStore and the fixed version "200". The
        // appId and version given to superLogin reach only getStoreUser.
        final String appToken = GlobalStore.getInstance().getAppId();

        TapStoreUsers.login(username, password, appToken, "200", new TapStoreUsers.LoginCallback() {
            @Override
            public void loginCallback(String userId, int result, String errorMessage) {
                // A non-null userId is login's only success signal. Otherwise login's code and
                // message are forwarded unchanged, so a backend code of 403 arrives as
                // superLoginCallback(null, 403, message).
                if (userId != null) {
                    TapStoreUsers.getStoreUser(userId, appId, version, new TapStoreUsers.GetUserCallback() {
                        @Override
                        public void getUserCallback(StoreUser user, String errorMessage) {
                            // A failed user fetch is still reported with result 0, so the user or
                            // the message must be checked to detect it.
                            if (user != null)
                                callback.superLoginCallback(user, 0, null);
                            else
                                callback.superLoginCallback(null, 0, errorMessage);
                        }
                    });
                } else {
                    callback.superLoginCallback(null, result, errorMessage);
                }
            }
        });
    }

    /**
     * Sends the credentials as form parameters "login" and "pwd". A JSON result of 200 counts as
     * success, and the id is then read from content.loginuser.objectId.
     */
    public static void login(final String username, final String password, String appId, String version, final LoginCallback callback) {
        String path = "loginstoreuser";

        Ion.with(TapMainApplication.getContextOfApplication())
                .load("https://store-backend.example/rest/" + path)
                .setBodyParameter("version", version)
                .setBodyParameter("appId", appId)
                .setBodyParameter("login", username)
                .setBodyParameter("pwd", password)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A transport or parse failure reaches the callback as result 0 plus the
                        // exception message, the same result value as success.
                        if (e != null) {
                                LogHelper.wtf(e);
                                callback.loginCallback(null, 0, e.getLocalizedMessage());
                        }
                        else {
                            JsonObject content = GsonParser.object(result, "content");
                            int errorCode = GsonParser.integer(result, "result");

                            if (errorCode == 200) {
                                JsonObject user = GsonParser.object(content, "loginuser");
                                String userId = GsonParser.string(user, "objectId");
                                callback.loginCallback(userId, 0, null);
                            } else {
                                // Any result other than 200 passes the backend's own code through,
                                // so callers see values such as 401 or 500 directly.
                                String errorMessage = GsonParser.string(result, "message");
                                callback.loginCallback(null, errorCode, errorMessage);
                            }

                        }
                    }
                });
    }

    /**
     * Issues a GET with appId, version and userId in the query string, then builds a StoreUser
     * from the response.
     */
    public static void getStoreUser(String userId, String appId, String version, final GetUserCallback callback) {
        final String path = String.format("https://store-backend.example/rest/getstoreuser?appId=%s&version=%s&userId=%s", appId, version, userId);

        Ion.with(TapMainApplication.getContextOfApplication())
                .load(path)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            LogHelper.wtf(e);
                            callback.getUserCallback(null, e.getLocalizedMessage());
                        }
                        else if (GsonParser.integer(result, "result") != 200) {
                            callback.getUserCallback(null, GsonParser.string(result, "message"));
                        }
                        else {
                            // The user id stored in the StoreUser is the one passed in, not a
                            // value read from the response.
                            StoreUser user = new StoreUser();

                            ImportUsers importer = new ImportUsers();
                            JsonObject content = GsonParser.object(result, "content");
                            JsonObject userNode = GsonParser.object(content, "user");
                            // Addresses are nested under content.user.addresses and are converted
                            // by ImportUsers, the same importer that getUserAddresses uses.
                            JsonArray addressNodeArray = GsonParser.array(userNode, "addresses");
                            ArrayList<StoreUserAddress> addresses = importer.importAddresses(addressNodeArray);

                            user.setUserId(userId);
                            user.setFirstName(GsonParser.string(userNode, "firstName"));
                            user.setPhoneNumber(GsonParser.string(userNode, "phoneNumber"));
                            user.setAddresses(addresses);

                            callback.getUserCallback(user, null);
                        }
                    }
                });

    }

    /**
     * Creates an account from form parameters; the login argument is sent under the key "email".
     */
    public static void createStoreUser(final String login, final String password, final String firstName, final String phoneNumber, final String appId, final String version, final CreateUserCallback callback) {
        String path = "createstoreuser";

        Ion.with(TapMainApplication.getContextOfApplication())
                .load("https://store-backend.example/rest/" + path)
                .setBodyParameter("version", version)
                .setBodyParameter("appId", appId)
                .setBodyParameter("email", login)
                .setBodyParameter("password", password)
                .setBodyParameter("firstName", firstName)
                .setBodyParameter("phoneNumber", phoneNumber)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            LogHelper.wtf(e);
                            callback.createUserCallback(null, e.getLocalizedMessage());
                        }
                        else {
                            JsonObject content = GsonParser.object(result, "content");
                            int errorCode = GsonParser.integer(result, "result");

                            // Creation succeeds only on result 201, not the 200 that the other
                            // calls expect. The new id is read from content.createuser.objectId.
                            if (errorCode == 201) {
                                JsonObject createUser = GsonParser.object(content, "createuser");
                                String userId = GsonParser.string(createUser, "objectId");
                                callback.createUserCallback(userId, null);
                            } else {
                                String errorMessage = GsonParser.string(result, "message");
                                callback.createUserCallback(null, errorMessage);
                            }

                        }
                    }
                });
    }

    /**
     * Sends every profile field plus userId as form parameters. Unlike login and createStoreUser,
     * it reads "result" as a string.
     */
    public static void updateStoreUser(final String userId, final String login, final String password, final String firstName, final String phoneNumber, final String appId, final String version, final UpdateUserCallback callback) {
        String path = "updatestoreuser";

        Ion.with(TapMainApplication.getContextOfApplication())
                .load("https://store-backend.example/rest/" + path)
                .setBodyParameter("version", version)
                .setBodyParameter("appId", appId)
                .setBodyParameter("userId", userId)
                .setBodyParameter("email", login)
                .setBodyParameter("password", password)
                .setBodyParameter("firstName", firstName)
                .setBodyParameter("phoneNumber", phoneNumber)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            LogHelper.wtf(e);
                            callback.updateUserCallback(e.getLocalizedMessage());
                        }
                        else {
                            JsonObject content = GsonParser.object(result, "content");
                            String status = GsonParser.string(result, "result");

                            // Only the exact string "200" counts as success. The callback then
                            // receives null and no data.
                            if (status.equals("200")) {
                                JsonObject createUser = GsonParser.object(content, "createuser");
                                callback.updateUserCallback(null);
                            } else {
                                String errorMessage = GsonParser.string(result, "message");
                                callback.updateUserCallback(errorMessage);
                            }

                        }
                    }
                });
    }

    /**
     * Asks the backend to send a password-recovery message for the given email and language.
     */
    public static void retrievePwdStoreUser(final String email, final String language, final String appId, final String version, final SuccessCallback callback) {
        String path = "retrievepwdstoreuser";

        Ion.with(TapMainApplication.getContextOfApplication())
                .load("https://store-backend.example/rest/" + path)
                .setBodyParameter("version", version)
                .setBodyParameter("appId", appId)
                .setBodyParameter("email", email)
                .setBodyParameter("lang", language)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            LogHelper.wtf(e);
                            callback.successCallback(0, e.getLocalizedMessage());
                        }
                        else {
                            JsonObject content = GsonParser.object(result, "content");
                            int errorCode = GsonParser.integer(result, "result");

                            // Success is reported as (0, null). A backend failure passes its code
                            // and message, and a request exception passes 0 with the exception
                            // text.
                            if (errorCode == 200) {
                                JsonObject user = GsonParser.object(content, "createaddress");
                                String userId = GsonParser.string(user, "objectId");
                                callback.successCallback(0, null);
                            } else {
                                String errorMessage = GsonParser.string(result, "message");
                                callback.successCallback(errorCode, errorMessage);
                            }

                        }
                    }
                });

    }

    //
    // addresses
    //
    public static void getUserAddresses(String userId, String appId, String version, final GetAddressesCallback callback) {

        // Fetches a user's saved addresses with a GET query; the list sits under
        // content.useraddresses.
        final String path = String.format("https://store-backend.example/rest/getuseraddresses?appId=%s&version=%s&userId=%s", appId, version, userId);

        Ion.with(TapMainApplication.getContextOfApplication())
                .load(path)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            LogHelper.wtf(e);
                            callback.getAddressesCallback(null, e.getLocalizedMessage());
                        }
                        else if (GsonParser.integer(result, "result") != 200) {
                            callback.getAddressesCallback(null, GsonParser.string(result, "message"));
                        }
                        else {

                            JsonObject content = GsonParser.object(result, "content");
                            JsonArray addressesNode = GsonParser.array(content, "useraddresses");

                            ImportUsers importer = new ImportUsers();
                            // The same ImportUsers conversion is used as for the addresses
                            // embedded in getStoreUser, so both paths yield identical
                            // StoreUserAddress objects.
                            ArrayList<StoreUserAddress> addresses = importer.importAddresses(addressesNode);

                            callback.getAddressesCallback(addresses, null);

                        }
                    }
                });
    }

    /**
     * Posts a new address for userId and reports the created address id through
     * CreateUserCallback's first argument.
     */
    public static void createUserAddress(StoreUserAddress address, String userId, String appId, String version, final CreateUserCallback callback) {

        String address1 = address.getAddress_1();
        String address2 = address.getAddress_2();
        String notes = address.getNotes();

        // Replace missing values with defaults before sending
        if (address1 == null) address1 = "";
        // Null address lines become empty strings, while null notes become a single space. Every
        // other field is sent as the getters return it.
        if (address2 == null) address2 = "";
        if (notes == null) notes = " ";

        String path = "createuseraddress";

        Ion.with(TapMainApplication.getContextOfApplication())
                .load("https://store-backend.example/rest/" + path)
                .setBodyParameter("version", version)
                .setBodyParameter("appId", appId)
                .setBodyParameter("userId", userId)
                .setBodyParameter("label", address.getLabel())
                .setBodyParameter("firstName", address.getFirstName())
                .setBodyParameter("lastName", address.getLastName())
                .setBodyParameter("address", address1)
                .setBodyParameter("address2", address2)
                .setBodyParameter("zipCode", address.getZipcode())
                .setBodyParameter("city", address.getCity())
                .setBodyParameter("phoneNumber", address.getPhoneNumber())
                .setBodyParameter("notes", notes)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            LogHelper.wtf(e);
                            callback.createUserCallback(null, e.getLocalizedMessage());
                        }
                        else {
                            JsonObject content = GsonParser.object(result, "content");
                            String status = GsonParser.string(result, "result");

                            // Success is the string "201". The new address id is read from
                            // content.createuseraddress.objectId.
                            if (status.equals("201")) {
                                JsonObject createUseraddress = GsonParser.object(content, "createuseraddress");
                                String addressId = GsonParser.string(createUseraddress, "objectId");
                                callback.createUserCallback(addressId, null);
                            } else {
                                String errorMessage = GsonParser.string(result, "message");
                                callback.createUserCallback(null, errorMessage);
                            }

                        }
                    }
                });

    }

    /**
     * Unlike createUserAddress, this sends every address field as the getters return it, with no
     * null substitution. It also includes addressId, which identifies the address to change.
     */
    public static void updateUserAddress(StoreUserAddress address, String userId, String appId, String version, final UpdateUserCallback callback) {

        Ion.with(TapMainApplication.getContextOfApplication())
                .load("https://store-backend.example/rest/updateuseraddress")
                .setBodyParameter("version", version)
                .setBodyParameter("appId", appId)
                .setBodyParameter("userId", userId)
                .setBodyParameter("addressId", address.getAddressId())
                .setBodyParameter("label", address.getLabel())
                .setBodyParameter("firstName", address.getFirstName())
                .setBodyParameter("lastName", address.getLastName())
                .setBodyParameter("address", address.getAddress_1())
                .setBodyParameter("address2", address.getAddress_2())
                .setBodyParameter("zipCode", address.getZipcode())
                .setBodyParameter("city", address.getCity())
                .setBodyParameter("phoneNumber", address.getPhoneNumber())
                .setBodyParameter("notes", address.getNotes())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            LogHelper.wtf(e);
                            callback.updateUserCallback(e.getLocalizedMessage());
                        }
                        else {

                            JsonObject content = GsonParser.object(result, "content");
                            String status = GsonParser.string(result, "result");

                            // Only a string result of "200" counts as success, and the callback
                            // then receives null.
                            if (status.equals("200")) {
                                JsonObject user = GsonParser.object(content, "updateuseraddress");
                                String userId = GsonParser.string(user, "objectId");
                                callback.updateUserCallback(null);
                            } else {
                                String errorMessage = GsonParser.string(result, "message");
                                callback.updateUserCallback(errorMessage);
                            }

                        }
                    }
                });

    }

}
