// Stand-in for the platform API at www.platform-api.example: member login, logout and user with
// apps, app info, product catalogs, Stripe charges through the platform and project downloads.
package standin;

import static standin.Request.obj;
import static standin.StandInServers.GSON;
import static standin.StandInServers.data;
import static standin.StandInServers.find;
import static standin.StandInServers.readJson;
import static standin.StandInServers.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Users and apps come from data/platform/*.json, catalogs from data/platform/catalog-APPID.json
 * (APPID is the app's fake_id, the store back end's app id), projects from data/projects/ID_APP/.
 * Tokens live in memory. Charges are declined unless setChargesPaid(true).
 */
public final class PlatformApi extends StandInServers.DataBacked {

    static final String CHARGES_PAID = "standin.chargesPaid";
    static final String USER_LIST_FAILING = "standin.userListFailing";
    private static final String IMAGES_URL = "http://www.platform-api.example/images/";

    private JsonArray users;
    private JsonArray apps;
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private int charges;

    /** Billing switch for tests: charges are declined until this is set to true. */
    public void setChargesPaid(boolean paid) {
        StandInServers.setSwitch(CHARGES_PAID, String.valueOf(paid));
    }

    /** Failure switch for tests: getuser answers a server error while this is true. */
    public void setUserListFailing(boolean failing) {
        StandInServers.setSwitch(USER_LIST_FAILING, String.valueOf(failing));
    }

    @Override
    void load() {
        users = readJson("platform/users.json").getAsJsonArray();
        apps = readJson("platform/apps.json").getAsJsonArray();
        tokens.clear();
    }

    synchronized void handle(Request r) throws IOException {
        refresh();
        switch (r.path) {
            case "/rest/login": login(r); break;
            case "/rest/logout": logout(r); break;
            case "/rest/getuser": getUser(r); break;
            case "/rest/appinfo": appInfo(r); break;
            case "/rest/getlistproducts": listProducts(r); break;
            case "/rest/stripe/chargewithkey": charge(r); break;
            case "/rest/downloadproject": downloadProject(r); break;
            default:
                if (r.path.startsWith("/images/")) {
                    r.file(data("platform/images"), r.path.substring("/images/".length()));
                } else {
                    r.notFound();
                }
        }
    }

    /** Answers {api: {method: {status, result, message?, content?}}}; status is OK for result 200. */
    private static void answer(Request r, String api, String method, String result, String message, JsonObject content)
            throws IOException {
        JsonObject body = obj("status", "200".equals(result) ? "OK" : "KO", "result", result);
        if (message != null) {
            body.addProperty("message", message);
        }
        if (content != null) {
            body.add("content", content);
        }
        r.json(200, obj(api, obj(method, body)));
    }

    private static void members(Request r, String method, JsonObject content) throws IOException {
        answer(r, "Finder_Api_Members", method, "200", null, content);
    }

    private static void membersError(Request r, String method, String result, String message) throws IOException {
        answer(r, "Finder_Api_Members", method, result, message, null);
    }

    private void login(Request r) throws IOException {
        String login = r.param("login");
        String password = r.param("pwd");
        if (login == null || password == null) {
            membersError(r, "login", "400", "Login and password are required.");
            return;
        }
        JsonObject user = find(users, "email", login);
        if (user == null || !password.equals(str(user, "password"))) {
            membersError(r, "login", "401", "Wrong login or password.");
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        members(r, "login", obj("number", "1",
                "login", obj("key_0", obj("token", token, "id_user", str(user, "id_user")))));
    }

    private void logout(Request r) throws IOException {
        String token = r.param("token");
        if (token == null || tokens.remove(token) == null) {
            membersError(r, "logout", "401", "Unknown or expired token.");
            return;
        }
        members(r, "logout", obj("number", "1", "logout", obj("key_0", obj("token", token))));
    }

    private void getUser(Request r) throws IOException {
        JsonObject user = tokens.get(String.valueOf(r.param("token")));
        if (Boolean.getBoolean(USER_LIST_FAILING)) {
            membersError(r, "getUser", "500", "Server error.");
            return;
        }
        if (user == null) {
            membersError(r, "getUser", "401", "Unknown or expired token.");
            return;
        }
        JsonObject appList = new JsonObject();
        for (JsonObject app : appsOf(user)) {
            appList.add("key_" + appList.size(), obj("id_app", str(app, "id_app"), "name", str(app, "name"),
                    "last_update", str(app, "last_update")));
        }
        JsonObject userInfo = obj("id_user", str(user, "id_user"), "email", str(user, "email"),
                "optin", str(user, "optin"), "creation_date", str(user, "creation_date"));
        members(r, "getUser", obj("number", String.valueOf(appList.size()),
                "user", obj("key_0", userInfo), "apps", obj("app", appList)));
    }

    private List<JsonObject> appsOf(JsonObject user) {
        return apps.asList().stream().map(JsonElement::getAsJsonObject)
                .filter(app -> user.getAsJsonArray("apps").contains(app.get("id_app")))
                .collect(Collectors.toList());
    }

    private void appInfo(Request r) throws IOException {
        JsonObject app = find(apps, "id_app", r.param("id_app"));
        if (app == null) {
            answer(r, "Finder_Api_Apps", "appInfo", "404", "Unknown application.", null);
            return;
        }
        String options = GSON.toJson(obj("versionAPI", str(app, "versionAPI"),
                "serverURL", "http://store-backend.example/rest/"));
        JsonObject info = obj("id_app", str(app, "id_app"), "fake_id", str(app, "fake_id"), "name", str(app, "name"),
                "store_active", app.get("store_active").getAsInt(), "options", options);
        answer(r, "Finder_Api_Apps", "appInfo", "200", null, obj("appinfo", obj("key_0", info)));
    }

    /**
     * The app's catalog for one store (or all stores): active and inactive entries as stored,
     * products limited to the store when they list storeIds, image names turned into URLs, menu
     * sets filled with the products they name, and a flat product list.
     */
    private void listProducts(Request r) throws IOException {
        String appId = r.param("appId");
        String storeId = r.param("storeId");
        if (find(apps, "fake_id", appId) == null) {
            r.json(404, obj("result", 404, "message", "Unknown app: " + appId));
            return;
        }
        if (storeId != null && !StandInServers.storeBackend().hasStore(appId, storeId)) {
            r.json(404, obj("result", 404, "message", "Unknown store: " + storeId));
            return;
        }
        String catalogFile = "platform/catalog-" + appId + ".json";
        JsonObject catalog = Files.exists(data(catalogFile)) ? readJson(catalogFile).getAsJsonObject()
                : obj("categories", new JsonArray(), "menus", new JsonArray());

        JsonArray allProducts = new JsonArray();
        Map<String, JsonObject> byId = new HashMap<>();
        for (JsonElement element : catalog.getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject();
            category.addProperty("categImg", IMAGES_URL + str(category, "categImg"));
            JsonArray products = new JsonArray();
            for (JsonElement productElement : category.getAsJsonArray("products")) {
                JsonObject product = productElement.getAsJsonObject();
                JsonArray storeIds = (JsonArray) product.remove("storeIds");
                if (storeId != null && storeIds != null && !storeIds.contains(new JsonPrimitive(storeId))) {
                    continue;
                }
                product.addProperty("imageUrl", IMAGES_URL + str(product, "imageUrl"));
                products.add(product);
                byId.put(str(product, "objectId"), product);
                JsonObject flat = product.deepCopy();
                flat.addProperty("categoryId", str(category, "objectId"));
                allProducts.add(flat);
            }
            category.add("products", products);
        }
        for (JsonElement element : catalog.getAsJsonArray("menus")) {
            JsonObject menu = element.getAsJsonObject();
            menu.addProperty("menuImg", IMAGES_URL + str(menu, "menuImg"));
            for (JsonElement setElement : menu.getAsJsonArray("sets")) {
                JsonObject set = setElement.getAsJsonObject();
                JsonArray setProducts = new JsonArray();
                for (JsonElement id : (JsonArray) set.remove("products")) {
                    JsonObject product = byId.get(id.getAsString());
                    if (product != null) {
                        JsonObject inMenu = product.deepCopy();
                        inMenu.add("imageFile", inMenu.remove("imageUrl"));
                        setProducts.add(inMenu);
                    }
                }
                set.add("setProductList", setProducts);
            }
        }
        catalog.add("products", allProducts);
        r.json(200, obj("result", 200, "message", "", "content", obj("productslist", catalog)));
    }

    private void charge(Request r) throws IOException {
        String key = r.param("stripeApiKey");
        String currency = r.param("currency");
        int amount = r.intParam("amount", -1);
        // In this stub only the "sk_" prefix of the key is checked, so any string starting with it
        // passes. Stripe, unlike this stub, rejects a secret key it did not issue with "Invalid
        // API Key provided".
        String problem = key == null || !key.startsWith("sk_") ? "Invalid API Key provided."
                : r.param("stripeToken") == null ? "Missing required param: stripeToken."
                : amount <= 0 ? "Missing or invalid param: amount."
                : currency == null ? "Missing required param: currency." : null;
        if (problem != null) {
            answer(r, "Finder_Api_Stripe", "chargewithkey", "400", problem, null);
        } else if (!Boolean.getBoolean(CHARGES_PAID)) {
            answer(r, "Finder_Api_Stripe", "chargewithkey", "402", "Your card was declined.", null);
        } else {
            charges++;
            JsonObject charge = obj("id", "ch_standin_" + charges, "amount", amount, "currency", currency.toLowerCase(),
                    "description", r.param("description"), "paid", true, "livemode", key.startsWith("sk_live_"));
            answer(r, "Finder_Api_Stripe", "chargewithkey", "200", "Payment accepted.", charge);
        }
    }

    /** The project folder zipped now, entries relative to it (Project.plist, Images/...). */
    private void downloadProject(Request r) throws IOException {
        JsonObject user = tokens.get(String.valueOf(r.param("token")));
        if (user == null) {
            r.json(401, obj("status", "KO", "result", "401", "message", "Unknown or expired token."));
            return;
        }
        String idApp = r.param("id_app");
        Path folder = data("projects/" + idApp);
        boolean owned = appsOf(user).stream().anyMatch(app -> str(app, "id_app").equals(idApp));
        if (!owned || !Files.isDirectory(folder)) {
            r.json(404, obj("status", "KO", "result", "404", "message", "Unknown application."));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(folder)) {
            for (Path file : files.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                zip.putNextEntry(new ZipEntry(folder.relativize(file).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        r.exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"project_" + idApp + ".zip\"");
        r.send(200, "application/zip", bytes.toByteArray());
    }
}
