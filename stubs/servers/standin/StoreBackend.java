// Stand-in for the store back end at store-backend.example: store settings, device installations,
// store users and their addresses, and orders.
package standin;

import static standin.Request.obj;
import static standin.StandInServers.data;
import static standin.StandInServers.find;
import static standin.StandInServers.readJson;
import static standin.StandInServers.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

/**
 * Apps, stores, users and orders come from data/store/*.json; users, addresses, orders and
 * installations then change in memory. Every answer is {"result": code, "message": text,
 * "content": {...}} with HTTP 200, as the app's callers read it.
 */
public final class StoreBackend extends StandInServers.DataBacked {

    private static final String IMAGES_URL = "http://store-backend.example/images/";
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int DAYS_AHEAD = 7;

    private final Random random = new Random();
    private JsonArray apps;
    private JsonArray stores;
    private JsonArray users;
    private JsonArray orders;
    private JsonArray installations;

    @Override
    void load() {
        apps = readJson("store/apps.json").getAsJsonArray();
        stores = readJson("store/stores.json").getAsJsonArray();
        users = readJson("store/users.json").getAsJsonArray();
        installations = new JsonArray();
        orders = new JsonArray();
        // Seed orders give their dates relative to today, so some stay current whenever this runs.
        LocalDate today = LocalDate.now();
        for (JsonElement element : readJson("store/orders.json").getAsJsonArray()) {
            JsonObject order = element.getAsJsonObject();
            LocalDateTime created = today.minusDays(order.remove("createdDaysAgo").getAsInt())
                    .atTime(LocalTime.parse(order.remove("createdTime").getAsString()));
            LocalDateTime delivery = today.plusDays(order.remove("deliveryDayOffset").getAsInt())
                    .atTime(LocalTime.parse(order.remove("deliveryHour").getAsString()));
            order.addProperty("createdAt", created.format(DATE_TIME));
            order.addProperty("deliveryTime", delivery.format(DATE_TIME));
            orders.add(order);
        }
    }

    synchronized boolean hasStore(String appId, String storeId) {
        refresh();
        JsonObject store = find(stores, "objectId", storeId);
        return store != null && store.getAsJsonArray("appIds").contains(new JsonPrimitive(appId));
    }

    synchronized void handle(Request r) throws IOException {
        refresh();
        if (r.path.startsWith("/images/")) {
            r.file(data("store/images"), r.path.substring("/images/".length()));
            return;
        }
        String call = r.path.replaceFirst("^/rest/", "");
        String appId = r.param("appId");
        if (!r.path.startsWith("/rest/")) {
            r.notFound();
        } else if (appId == null || find(apps, "appId", appId) == null) {
            answer(r, 404, "Unknown application: " + appId, null);
        } else if (!"200".equals(r.param("version"))) {
            answer(r, 400, "Unsupported API version: " + r.param("version"), null);
        } else if (call.equals("getstoresettings")) {
            storeSettings(r, appId);
        } else if (call.equals("createstoreuserinstallation")) {
            installation(r, appId);
        } else if (call.equals("loginstoreuser")) {
            login(r, appId);
        } else if (call.equals("createstoreuser")) {
            createUser(r, appId);
        } else if (call.equals("retrievepwdstoreuser")) {
            retrievePassword(r, appId);
        } else {
            JsonObject user = user(appId, r.param("userId"));
            if (user == null) {
                answer(r, 404, "Unknown user.", null);
                return;
            }
            switch (call) {
                case "getstoreuser": answer(r, 200, null, obj("user", userInfo(user, true))); break;
                case "updatestoreuser": updateUser(r, appId, user); break;
                case "getuseraddresses": answer(r, 200, null, obj("useraddresses", user.get("addresses"))); break;
                case "createuseraddress": saveAddress(r, user, false); break;
                case "updateuseraddress": saveAddress(r, user, true); break;
                case "getuserorders": userOrders(r, user); break;
                case "createorder": createOrder(r, appId, user); break;
                default: r.notFound();
            }
        }
    }

    private static void answer(Request r, int result, String message, JsonObject content) throws IOException {
        r.json(200, obj("result", result, "message", message == null ? "" : message,
                "content", content == null ? new JsonObject() : content));
    }

    private String newId() {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            id.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return id.toString();
    }

    private static String now() {
        return LocalDateTime.now().format(DATE_TIME);
    }

    private List<JsonObject> each(JsonArray array) {
        return array.asList().stream().map(JsonElement::getAsJsonObject).collect(Collectors.toList());
    }

    //
    // Settings and installations
    //

    /** Global settings plus the app's stores; delivery and takeaway days for today and the next days. */
    private void storeSettings(Request r, String appId) throws IOException {
        JsonArray appStores = new JsonArray();
        for (JsonObject store : each(stores)) {
            if (!store.getAsJsonArray("appIds").contains(new JsonPrimitive(appId))) {
                continue;
            }
            JsonObject out = store.deepCopy();
            out.remove("appIds");
            JsonObject weekly = out.remove("weeklyHours").getAsJsonObject();
            JsonArray deliverySlots = out.remove("deliverySlots").getAsJsonArray();
            JsonArray takeawaySlots = out.remove("takeawaySlots").getAsJsonArray();
            out.addProperty("storeLogo", IMAGES_URL + str(store, "storeLogo"));
            for (JsonObject zone : each(out.getAsJsonArray("deliveryfeesAmounts"))) {
                zone.addProperty("storeId", str(store, "objectId"));
            }
            out.add("openingHours", obj("openingHours", weekly,
                    "deliveryHours", datedSlots(deliverySlots), "takeawayHours", datedSlots(takeawaySlots)));
            appStores.add(out);
        }
        JsonObject app = find(apps, "appId", appId);
        answer(r, 200, null, obj("storesettings", obj("global", app.get("global"), "store", appStores)));
    }

    /** Weekly slot rules ({days: [1..7, Monday = 1], morning, afternoon}) turned into yyyyMMdd days. */
    private static JsonObject datedSlots(JsonArray rules) {
        JsonObject days = new JsonObject();
        for (int offset = 0; offset < DAYS_AHEAD; offset++) {
            LocalDate date = LocalDate.now().plusDays(offset);
            int dayIndex = date.getDayOfWeek().getValue();
            for (JsonElement element : rules) {
                JsonObject rule = element.getAsJsonObject();
                if (rule.getAsJsonArray("days").contains(new JsonPrimitive(dayIndex))) {
                    days.add(date.format(DateTimeFormatter.BASIC_ISO_DATE), obj("dayIndex", dayIndex,
                            "morningTimes", rule.get("morning"), "afternoonTimes", rule.get("afternoon")));
                    break;
                }
            }
        }
        return days;
    }

    /** Registers a device for the app, once per user UUID and push token. */
    private void installation(Request r, String appId) throws IOException {
        String userUUID = r.param("userUUID");
        String token = r.param("userToken");
        JsonObject installation = null;
        for (JsonObject known : each(installations)) {
            if (appId.equals(str(known, "appId")) && String.valueOf(userUUID).equals(str(known, "userUUID"))
                    && String.valueOf(token).equals(str(known, "userToken"))) {
                installation = known;
            }
        }
        if (installation == null) {
            installation = obj("objectId", newId(), "appId", appId, "userUUID", userUUID, "userToken", token,
                    "createdAt", now());
            installations.add(installation);
        }
        for (String name : new String[] { "appBundleIdentifier", "deviceAppVersion", "deviceAppVersionCode", "deviceName" }) {
            installation.addProperty(name, r.param(name));
        }
        installation.addProperty("updatedAt", now());
        answer(r, 200, null, obj("installation", obj("objectId", str(installation, "objectId"))));
    }

    //
    // Users
    //

    private JsonObject user(String appId, String userId) {
        JsonObject user = find(users, "objectId", userId);
        return user != null && appId.equals(str(user, "appId")) ? user : null;
    }

    private JsonObject userByEmail(String appId, String email) {
        for (JsonObject user : each(users)) {
            if (appId.equals(str(user, "appId")) && String.valueOf(email).equalsIgnoreCase(str(user, "email"))) {
                return user;
            }
        }
        return null;
    }

    private static JsonObject userInfo(JsonObject user, boolean withAddresses) {
        JsonObject info = obj("objectId", str(user, "objectId"), "email", str(user, "email"),
                "firstName", str(user, "firstName"), "phoneNumber", str(user, "phoneNumber"));
        if (withAddresses) {
            info.add("addresses", user.get("addresses"));
            info.add("passwordResetRequestedAt", user.get("passwordResetRequestedAt"));
        }
        return info;
    }

    private void login(Request r, String appId) throws IOException {
        JsonObject user = userByEmail(appId, r.param("login"));
        if (user != null && user.has("migrate") && user.get("migrate").getAsBoolean()) {
            answer(r, 426, "This account comes from our previous store: please choose a new password.", null);
        } else if (user == null || !String.valueOf(r.param("pwd")).equals(str(user, "password"))) {
            answer(r, 404, "Wrong email or password.", null);
        } else {
            answer(r, 200, null, obj("loginuser", userInfo(user, false)));
        }
    }

    /** Checks an email and password for a new or updated account; null when they are fine. */
    private String accountProblem(String appId, JsonObject self, String email, String password, boolean creating) {
        JsonObject other = userByEmail(appId, email);
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return "Please enter a valid email address.";
        } else if (creating ? password == null || password.length() < 6 : password != null && password.length() < 6) {
            return "The password must have at least 6 characters.";
        } else if (other != null && other != self) {
            return "An account already exists with this email address.";
        }
        return null;
    }

    private void createUser(Request r, String appId) throws IOException {
        String email = r.param("email");
        String password = r.param("password");
        String problem = accountProblem(appId, null, email, password, true);
        if (problem != null) {
            answer(r, problem.startsWith("An account") ? 409 : 400, problem, null);
            return;
        }
        JsonObject user = obj("objectId", newId(), "appId", appId, "email", email, "password", password,
                "firstName", r.param("firstName"), "phoneNumber", r.param("phoneNumber"), "migrate", false,
                "addresses", new JsonArray(), "createdAt", now());
        users.add(user);
        answer(r, 201, null, obj("createuser", obj("objectId", str(user, "objectId"))));
    }

    private void updateUser(Request r, String appId, JsonObject user) throws IOException {
        String email = r.param("email") == null ? str(user, "email") : r.param("email");
        String password = r.param("password");
        String problem = accountProblem(appId, user, email, password, false);
        if (problem != null) {
            answer(r, problem.startsWith("An account") ? 409 : 400, problem, null);
            return;
        }
        user.addProperty("email", email);
        if (password != null) {
            user.addProperty("password", password);
        }
        for (String name : new String[] { "firstName", "phoneNumber" }) {
            if (r.param(name) != null) {
                user.addProperty(name, r.param(name));
            }
        }
        // The app reads this answer under "createuser".
        answer(r, 200, null, obj("createuser", obj("objectId", str(user, "objectId"))));
    }

    /** Records a password reset request (standing in for the e-mail the real back end sends). */
    private void retrievePassword(Request r, String appId) throws IOException {
        JsonObject user = userByEmail(appId, r.param("email"));
        if (user == null) {
            answer(r, 404, "No account uses this email address.", null);
            return;
        }
        user.addProperty("passwordResetRequestedAt", now());
        user.addProperty("passwordResetLanguage", r.param("lang"));
        // The app reads this answer under "createaddress".
        answer(r, 200, "An email has been sent to " + str(user, "email") + ".",
                obj("createaddress", obj("objectId", str(user, "objectId"))));
    }

    //
    // Addresses
    //

    /** Creates an address, or updates the one that addressId names (both calls accept both field names). */
    private void saveAddress(Request r, JsonObject user, boolean update) throws IOException {
        String addressId = update ? String.valueOf(r.param("addressId")) : null;
        JsonObject address = addressId == null ? null : find(user.getAsJsonArray("addresses"), "objectId", addressId);
        if (addressId != null && address == null) {
            answer(r, 404, "Unknown address.", null);
            return;
        }
        String[][] fields = { { "label", "label" }, { "firstName", "firstName" }, { "lastName", "lastName" },
                { "address", "address_1" }, { "address2", "address_2" }, { "zipcode", "zipCode" },
                { "city", "city" }, { "phoneNumber", "phoneNumber" }, { "notes", "notes" } };
        JsonObject values = address == null ? obj("objectId", newId()) : address.deepCopy();
        for (String[] field : fields) {
            String value = r.raw(field[0]) != null ? r.raw(field[0]) : r.raw(field[1]);
            if (value != null) {
                values.addProperty(field[0], value.trim());
            }
        }
        if (blank(values, "address") || blank(values, "zipcode") || blank(values, "city")) {
            answer(r, 400, "Address, zip code and city are required.", null);
        } else if (address == null) {
            user.getAsJsonArray("addresses").add(values);
            answer(r, 201, null, obj("createuseraddress", obj("objectId", str(values, "objectId"))));
        } else {
            values.entrySet().forEach(entry -> address.add(entry.getKey(), entry.getValue()));
            answer(r, 200, null, obj("updateuseraddress", obj("objectId", addressId)));
        }
    }

    private static boolean blank(JsonObject object, String name) {
        return str(object, name) == null || str(object, name).isEmpty();
    }

    //
    // Orders
    //

    /** The user's orders, newest first: current while delivery or pickup is today or later. */
    private void userOrders(Request r, JsonObject user) throws IOException {
        String today = LocalDate.now().atStartOfDay().format(DATE_TIME);
        JsonArray current = new JsonArray();
        JsonArray past = new JsonArray();
        each(orders).stream()
                .filter(order -> str(user, "objectId").equals(str(order, "userId")))
                .sorted(Comparator.comparing((JsonObject order) -> str(order, "createdAt")).reversed())
                .forEach(order -> (str(order, "deliveryTime").compareTo(today) >= 0 ? current : past).add(order));
        JsonArray userOrders = new JsonArray();
        userOrders.add(obj("currentOrders", current, "pastOrders", past));
        answer(r, 200, null, obj("userorders", userOrders));
    }

    /** Stores the order (a JSON string in the ImportOrders shape) with a new id and creation date. */
    private void createOrder(Request r, String appId, JsonObject user) throws IOException {
        JsonObject order;
        try {
            order = JsonParser.parseString(String.valueOf(r.param("order"))).getAsJsonObject();
        } catch (RuntimeException e) {
            answer(r, 400, "The order is missing or is not valid JSON.", null);
            return;
        }
        JsonArray items = order.has("orderItems") && order.get("orderItems").isJsonArray()
                ? order.getAsJsonArray("orderItems") : new JsonArray();
        int itemsTotal = 0;
        for (JsonObject item : each(items)) {
            if (str(item, "objectId") == null || !item.has("quantity") || item.get("quantity").getAsInt() <= 0) {
                answer(r, 400, "Each order item needs an objectId and a positive quantity.", null);
                return;
            }
            itemsTotal += item.get("quantity").getAsInt() * (item.has("unitPrice") ? item.get("unitPrice").getAsInt() : 0);
        }
        if (items.size() == 0) {
            answer(r, 400, "The order has no items.", null);
            return;
        }
        if (str(order, "storeId") != null && !hasStore(appId, str(order, "storeId"))) {
            answer(r, 404, "Unknown store: " + str(order, "storeId"), null);
            return;
        }
        String createdAt = now();
        order.addProperty("objectId", newId());
        order.addProperty("appId", appId);
        order.addProperty("userId", str(user, "objectId"));
        order.addProperty("createdAt", createdAt);
        if (str(order, "deliveryTime") == null) {
            order.addProperty("deliveryTime", createdAt);
        }
        if (!order.has("total")) {
            order.addProperty("total", itemsTotal);
        }
        if (!order.has("status")) {
            order.addProperty("status", 0);
        }
        orders.add(order);
        answer(r, 201, null, obj("createorder", obj("objectId", str(order, "objectId"), "createdAt", createdAt)));
    }
}
