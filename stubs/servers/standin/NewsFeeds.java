// Stand-in for the news feeds at news.feeds.example: one news channel served as RSS 2.0, Atom and
// a plain XML item list, with the article pages and images they link to.
package standin;

import static standin.StandInServers.data;
import static standin.StandInServers.readJson;
import static standin.StandInServers.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * The channel comes from data/feeds/news.json and is rendered per request: /rss.xml (RFC 822
 * pubDate, HTML description with the image, media:content), /atom.xml (published, link href
 * without rel, summary, HTML content with the image, media:content) and
 * /feed.xml (item, title, link). Items may lack a link. / is the channel's home page, listing
 * the linked items; /articles/NAME.html renders the item linking there; /images/FILE serves
 * data/feeds/images.
 */
final class NewsFeeds {

    private static final String BASE = "http://news.feeds.example/";
    private static final DateTimeFormatter RFC_822 =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).withZone(ZoneOffset.UTC);

    void handle(Request r) throws IOException {
        JsonObject channel = readJson("feeds/news.json").getAsJsonObject();
        switch (r.path) {
            case "/rss.xml": r.text(200, "application/rss+xml", rss(channel)); break;
            case "/atom.xml": r.text(200, "application/atom+xml", atom(channel)); break;
            case "/feed.xml": r.text(200, "application/xml", itemList(channel)); break;
            case "/": r.text(200, "text/html", home(channel)); break;
            default:
                if (r.path.startsWith("/images/")) {
                    r.file(data("feeds/images"), r.path.substring("/images/".length()));
                } else if (r.path.startsWith("/articles/")) {
                    article(r, channel);
                } else {
                    r.notFound();
                }
        }
    }

    private static Iterable<JsonElement> items(JsonObject channel) {
        return channel.getAsJsonArray("items");
    }

    private static String rss(JsonObject channel) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\">\n<channel>\n");
        element(xml, "title", str(channel, "title"));
        element(xml, "link", BASE);
        element(xml, "description", str(channel, "description"));
        xml.append("<image>");
        element(xml, "url", BASE + "images/" + str(channel, "image"));
        element(xml, "title", str(channel, "title"));
        element(xml, "link", BASE);
        xml.append("</image>\n");
        for (JsonElement element : items(channel)) {
            JsonObject item = element.getAsJsonObject();
            xml.append("<item>\n");
            element(xml, "title", str(item, "title"));
            if (item.has("link")) {
                element(xml, "link", BASE + str(item, "link"));
            }
            element(xml, "description", html(item));
            element(xml, "pubDate", RFC_822.format(Instant.parse(str(item, "published"))));
            xml.append("<guid isPermaLink=\"false\">").append(escape(str(item, "id"))).append("</guid>\n");
            media(xml, item);
            xml.append("</item>\n");
        }
        return xml.append("</channel>\n</rss>\n").toString();
    }

    private static String atom(JsonObject channel) {
        String updated = "";
        for (JsonElement element : items(channel)) {
            String published = str(element.getAsJsonObject(), "published");
            updated = published.compareTo(updated) > 0 ? published : updated;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:media=\"http://search.yahoo.com/mrss/\">\n");
        element(xml, "title", str(channel, "title"));
        xml.append("<link href=\"").append(BASE).append("\"/>\n");
        element(xml, "id", BASE + "atom.xml");
        element(xml, "updated", updated);
        for (JsonElement element : items(channel)) {
            JsonObject item = element.getAsJsonObject();
            xml.append("<entry>\n");
            element(xml, "title", str(item, "title"));
            if (item.has("link")) {
                xml.append("<link href=\"").append(escape(BASE + str(item, "link"))).append("\"/>\n");
            }
            element(xml, "id", "urn:news-feeds-example:" + str(item, "id"));
            element(xml, "published", str(item, "published"));
            element(xml, "updated", str(item, "published"));
            element(xml, "summary", str(item, "summary"));
            xml.append("<content type=\"html\">").append(escape(html(item))).append("</content>\n");
            media(xml, item);
            xml.append("</entry>\n");
        }
        return xml.append("</feed>\n").toString();
    }

    /** The list TapFeedXmlFragment reads: item elements with title and link (linked items only). */
    private static String itemList(JsonObject channel) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<news>\n");
        element(xml, "title", str(channel, "title"));
        for (JsonElement element : items(channel)) {
            JsonObject item = element.getAsJsonObject();
            if (item.has("link")) {
                xml.append("<item>");
                element(xml, "title", str(item, "title"));
                element(xml, "link", BASE + str(item, "link"));
                xml.append("</item>\n");
            }
        }
        return xml.append("</news>\n").toString();
    }

    /** The channel's title and description, then a link to each linked item. */
    private static String home(JsonObject channel) {
        String title = escape(str(channel, "title"));
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><title>").append(title)
                .append("</title></head><body><h1>").append(title).append("</h1><p>")
                .append(escape(str(channel, "description"))).append("</p><ul>\n");
        for (JsonElement element : items(channel)) {
            JsonObject item = element.getAsJsonObject();
            if (item.has("link")) {
                html.append("<li><a href=\"").append(escape(BASE + str(item, "link"))).append("\">")
                        .append(escape(str(item, "title"))).append("</a></li>\n");
            }
        }
        return html.append("</ul></body></html>\n").toString();
    }

    private static void article(Request r, JsonObject channel) throws IOException {
        for (JsonElement element : items(channel)) {
            JsonObject item = element.getAsJsonObject();
            if (r.path.equals("/" + str(item, "link"))) {
                String title = escape(str(item, "title"));
                r.text(200, "text/html", "<!DOCTYPE html>\n<html><head><title>" + title + "</title></head><body><h1>"
                        + title + "</h1><img src=\"" + BASE + "images/" + escape(str(item, "image")) + "\"><p>"
                        + escape(str(item, "summary")) + "</p></body></html>\n");
                return;
            }
        }
        r.notFound();
    }

    /** The item's summary as HTML, after its image: where the app looks for an item's picture. */
    private static String html(JsonObject item) {
        String image = item.has("image") ? "<img src=\"" + BASE + "images/" + str(item, "image") + "\"/>" : "";
        return image + "<p>" + str(item, "summary") + "</p>";
    }

    private static void media(StringBuilder xml, JsonObject item) {
        if (item.has("image")) {
            xml.append("<media:content url=\"").append(escape(BASE + "images/" + str(item, "image")))
                    .append("\" medium=\"image\" type=\"image/png\"/>\n");
        }
    }

    private static void element(StringBuilder xml, String name, String text) {
        xml.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append(">\n");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
