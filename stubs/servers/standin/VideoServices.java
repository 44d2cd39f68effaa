// Stand-in for the video services: api.dailymotion.com, vimeo.com (simple API v2),
// gdata.youtube.com (uploads feed, JSON-C) and media.videos.example (the video files and
// thumbnails they point to).
package standin;

import static standin.Request.obj;
import static standin.StandInServers.readJson;
import static standin.StandInServers.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Accounts and videos come from data/videos/videos.json, one list per service; each account has
 * id, name, displayName and videos (id, title, description, uploaded, duration, private?).
 * Video URLs point at http://media.videos.example/SERVICE/ID.3gp, thumbnails at
 * http://media.videos.example/thumbs/SERVICE/ID.png; both are made on request for known videos.
 */
final class VideoServices {

    private static final String MEDIA = "http://media.videos.example/";

    /** The account of the service whose name or id is given, or null. */
    private static JsonObject account(String service, String nameOrId) {
        for (JsonElement element : readJson("videos/videos.json").getAsJsonObject().getAsJsonArray(service)) {
            JsonObject account = element.getAsJsonObject();
            if (nameOrId.equalsIgnoreCase(str(account, "name")) || nameOrId.equals(str(account, "id"))) {
                return account;
            }
        }
        return null;
    }

    /** The account's videos, newest first. */
    private static List<JsonObject> videos(JsonObject account) {
        List<JsonObject> videos = new ArrayList<>();
        account.getAsJsonArray("videos").forEach(video -> videos.add(video.getAsJsonObject()));
        videos.sort(Comparator.comparing((JsonObject video) -> str(video, "uploaded")).reversed());
        return videos;
    }

    private static JsonObject video(String service, String id) {
        for (JsonElement account : readJson("videos/videos.json").getAsJsonObject().getAsJsonArray(service)) {
            for (JsonObject video : videos(account.getAsJsonObject())) {
                if (id.equals(str(video, "id"))) {
                    video.addProperty("owner", str(account.getAsJsonObject(), "id"));
                    return video;
                }
            }
        }
        return null;
    }

    private static String mediaUrl(String service, JsonObject video) {
        return MEDIA + service + "/" + str(video, "id") + ".3gp";
    }

    private static String thumbnailUrl(String service, JsonObject video) {
        return MEDIA + "thumbs/" + service + "/" + str(video, "id") + ".png";
    }

    private static long epoch(JsonObject video) {
        return Instant.parse(str(video, "uploaded")).getEpochSecond();
    }

    //
    // Dailymotion: /user/NAME, /user/ID/videos, /video/ID?fields=...
    //

    void dailymotion(Request r) throws IOException {
        String[] path = r.segments();
        if (path.length >= 2 && path[0].equals("user")) {
            JsonObject account = account("dailymotion", path[1]);
            if (account == null) {
                dailymotionError(r, 404, "not_found", "This user does not exist or has been deleted.");
            } else if (path.length == 2) {
                r.json(200, obj("id", str(account, "id"), "username", str(account, "name"),
                        "screenname", str(account, "displayName")));
            } else if (path.length == 3 && path[2].equals("videos")) {
                dailymotionList(r, account);
            } else {
                r.notFound();
            }
        } else if (path.length == 2 && path[0].equals("video")) {
            JsonObject video = video("dailymotion", path[1]);
            if (video == null || video.has("private") && video.get("private").getAsBoolean()) {
                dailymotionError(r, 404, "not_found", "This video does not exist or has been deleted.");
                return;
            }
            // Every video gets the fixed channel news here, while Dailymotion reports the channel
            // the video was actually filed under.
            JsonObject all = obj("id", str(video, "id"), "title", str(video, "title"),
                    "description", str(video, "description"), "created_time", epoch(video),
                    "duration", video.get("duration"), "owner", str(video, "owner"), "channel", "news",
                    "url", mediaUrl("dailymotion", video), "thumbnail_url", thumbnailUrl("dailymotion", video));
            JsonObject answer = new JsonObject();
            String fields = r.param("fields") == null ? "id,title,channel,owner" : r.param("fields");
            for (String field : fields.split(",")) {
                if (!all.has(field.trim())) {
                    dailymotionError(r, 400, "invalid_parameter", "Unknown field `" + field.trim() + "'.");
                    return;
                }
                answer.add(field.trim(), all.get(field.trim()));
            }
            r.json(200, answer);
        } else {
            r.notFound();
        }
    }

    /** A page of the account's videos: private=0 hides private ones, sort recent or old. */
    private static void dailymotionList(Request r, JsonObject account) throws IOException {
        int limit = Math.min(Math.max(r.intParam("limit", 10), 1), 100);
        int page = Math.max(r.intParam("page", 1), 1);
        List<JsonObject> videos = videos(account);
        if ("0".equals(r.param("private"))) {
            videos.removeIf(video -> video.has("private") && video.get("private").getAsBoolean());
        }
        if ("old".equals(r.param("sort"))) {
            videos.sort(Comparator.comparing((JsonObject video) -> str(video, "uploaded")));
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(page * limit, videos.size()); i++) {
            JsonObject video = videos.get(i);
            list.add(obj("id", str(video, "id"), "title", str(video, "title"), "channel", "news",
                    "owner", str(account, "id")));
        }
        r.json(200, obj("page", page, "limit", limit, "explicit", false, "total", videos.size(),
                "has_more", page * limit < videos.size(), "list", list));
    }

    private static void dailymotionError(Request r, int code, String type, String message) throws IOException {
        r.json(code, obj("error", obj("code", code, "message", message, "type", type)));
    }

    //
    // Vimeo simple API: /api/v2/USER/info.json and /api/v2/USER/videos.json
    //

    void vimeo(Request r) throws IOException {
        String[] path = r.segments();
        if (path.length != 4 || !path[0].equals("api") || !path[1].equals("v2")) {
            r.notFound();
            return;
        }
        JsonObject account = account("vimeo", path[2]);
        if (account == null) {
            r.text(404, "text/plain", path[2] + " not found.");
        } else if (path[3].equals("info.json")) {
            String profile = "https://vimeo.com/" + str(account, "name");
            // The is_plus, is_pro and is_staff flags are always false here, whereas Vimeo reports
            // the account's real membership and staff status.
            r.json(200, obj("id", account.get("id").getAsLong(), "display_name", str(account, "displayName"),
                    "created_on", str(account, "createdOn"), "is_plus", false, "is_pro", false, "is_staff", false,
                    "url", profile, "profile_url", profile, "videos_url", profile + "/videos",
                    "total_videos_uploaded", account.getAsJsonArray("videos").size()));
        } else if (path[3].equals("videos.json")) {
            DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.of("UTC"));
            JsonArray list = new JsonArray();
            for (JsonObject video : videos(account)) {
                // One URL serves all three thumbnail sizes here, while Vimeo links small, medium
                // and large images of different widths.
                String thumbnail = thumbnailUrl("vimeo", video);
                list.add(obj("id", video.get("id").getAsLong(), "title", str(video, "title"),
                        "description", str(video, "description"), "url", mediaUrl("vimeo", video),
                        "upload_date", format.format(Instant.parse(str(video, "uploaded"))),
                        "thumbnail_small", thumbnail, "thumbnail_medium", thumbnail, "thumbnail_large", thumbnail,
                        "user_id", account.get("id").getAsLong(), "user_name", str(account, "displayName"),
                        "user_url", "https://vimeo.com/" + str(account, "name"), "duration", video.get("duration")));
            }
            r.json(200, list);
        } else {
            r.notFound();
        }
    }

    //
    // YouTube data API v2: /feeds/api/users/USER/uploads?alt=jsonc&start-index=&max-results=
    //

    void youtube(Request r) throws IOException {
        String[] path = r.segments();
        if (path.length != 5 || !String.join("/", path[0], path[1], path[2], path[4]).equals("feeds/api/users/uploads")) {
            r.notFound();
            return;
        }
        JsonObject account = account("youtube", path[3]);
        if (account == null || !"jsonc".equals(r.param("alt"))) {
            String message = account == null ? "User not found" : "Invalid value for alt parameter: " + r.param("alt");
            int code = account == null ? 404 : 400;
            r.json(code, obj("apiVersion", "2.1", "error", obj("code", code, "message", message)));
            return;
        }
        List<JsonObject> videos = videos(account);
        int start = Math.max(r.intParam("start-index", 1), 1);
        int max = Math.min(Math.max(r.intParam("max-results", 25), 1), 50);
        JsonArray items = new JsonArray();
        for (int i = start - 1; i < Math.min(start - 1 + max, videos.size()); i++) {
            JsonObject video = videos.get(i);
            // The sqDefault and hqDefault entries share one URL and image here, unlike YouTube,
            // where they are a small and a high-quality thumbnail of different sizes.
            String thumbnail = thumbnailUrl("youtube", video);
            // The updated time is always the upload time here, whereas YouTube reports when the
            // entry last changed.
            items.add(obj("id", str(video, "id"), "uploaded", str(video, "uploaded"), "updated", str(video, "uploaded"),
                    "uploader", str(account, "name"), "title", str(video, "title"),
                    "description", str(video, "description"),
                    "thumbnail", obj("sqDefault", thumbnail, "hqDefault", thumbnail),
                    "player", obj("default", mediaUrl("youtube", video), "mobile", mediaUrl("youtube", video)),
                    "duration", video.get("duration")));
        }
        r.json(200, obj("apiVersion", "2.1", "data", obj("updated", Instant.now().toString(),
                "totalItems", videos.size(), "startIndex", start, "itemsPerPage", max, "items", items)));
    }

    //
    // media.videos.example: /SERVICE/ID.3gp and /thumbs/SERVICE/ID.png for known videos
    //

    void media(Request r) throws IOException {
        String[] path = r.segments();
        boolean thumbnail = path.length == 3 && path[0].equals("thumbs") && path[2].endsWith(".png");
        boolean movie = path.length == 2 && path[1].endsWith(".3gp");
        String service = thumbnail ? path[1] : path[0];
        String id = path[path.length - 1].replaceFirst("\\.(png|3gp)$", "");
        boolean known = (thumbnail || movie) && service.matches("dailymotion|vimeo|youtube") && video(service, id) != null;
        if (!known) {
            r.notFound();
        } else if (thumbnail) {
            r.send(200, "image/png", thumbnail(id));
        } else {
            // A 3GP file type box followed by a free box naming the video: enough for a player to sniff.
            byte[] name = id.getBytes(StandardCharsets.US_ASCII);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The body holds only these two boxes, with no movie box or media data, so unlike a
            // real 3GP file it has no tracks to decode or play.
            bytes.write(new byte[] { 0, 0, 0, 20, 'f', 't', 'y', 'p', '3', 'g', 'p', '4', 0, 0, 0, 0, '3', 'g', 'p', '4' });
            bytes.write(new byte[] { 0, 0, 0, (byte) (8 + name.length), 'f', 'r', 'e', 'e' });
            bytes.write(name);
            r.send(200, "video/3gpp", bytes.toByteArray());
        }
    }

    /** A 64x36 PNG in a colour taken from the video id. */
    private static byte[] thumbnail(String id) throws IOException {
        // Every thumbnail is a single flat colour at 64x36, whatever size the service's field
        // names suggest.
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, id.hashCode() & 0xFFFFFF);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }
}
