/*
 * Robolectric tests of news feed reading. TapRSSParser is fed RSS 2.0 or Atom documents built as
 * strings, and RSSManager is given such a parser on its field, then started. Parser tests read the
 * raw item dictionaries the parser produces. Manager tests read the finished items by index,
 * including their dates as Date objects and which items are kept.
 */
package rensavio.DataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rensavio.Utils.NSDictionaryHelper;

/** Rules of the news feeds: what TapRSSParser reads from RSS and Atom, and how RSSManager turns it into items. */
@RunWith(RobolectricTestRunner.class)
public class RSSManagerTest {

    /**
     * Binds the media prefix, so media:content elements in the RSS wrapper are well-formed
     * namespaced XML.
     */
    private static final String MEDIA = "xmlns:media=\"http://search.yahoo.com/mrss/\"";

    private static TapRSSParser parse(String xml) {
        // UTF-8 is the XML default encoding, so the strings need no encoding declaration.
        return new TapRSSParser(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static RSSManager managerOf(String xml) {
        RSSManager manager = new RSSManager("http://news.feeds.example/rss.xml", null);
        // The parser is replaced before start, so start works on the given XML.
        manager.tapRSSParser = parse(xml);
        manager.start();
        return manager;
    }

    private static NSDictionary firstItem(TapRSSParser parser) {
        // The first item's dictionary as the parser produced it, before RSSManager turns it into a
        // finished item.
        return ((DataManagerItem) parser.getItems().get(0)).getDict();
    }

    private static Date date(NSDictionary item) {
        // Finished items hold their publication date as a java.util.Date.
        return (Date) item.objectForKey(DataManager.DataManagerItemPubDate).toJavaObject();
    }

    private static String rss(String items) {
        return "<rss version=\"2.0\" " + MEDIA + "><channel><title>News</title>" + items + "</channel></rss>";
    }

    private static String atom(String entries) {
        return "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>News</title><link href=\"http://a.example/\"/>" + entries + "</feed>";
    }

    @Test
    public void rssItemKeepsEachOfItsMediaImagesInOrder() {
        // Two media:content images in the first item and none in the second.
        TapRSSParser parser = parse(rss("<item><title>T</title><media:content url=\"http://i.example/1.png\"/>"
                + "<media:content url=\"http://i.example/2.png\"/></item><item><title>U</title></item>"));

        // An RSS 2.0 header is reported as "RSS 2.00", and the item with only a title is kept too.
        assertEquals("RSS 2.00", parser.getkRSSParserHeaderVersion());
        assertEquals(2, parser.getItems().size());
        // Several images are stored as an array under the image key, in document order.
        NSArray images = (NSArray) firstItem(parser).objectForKey(parser.kRSSParserItemImage);
        assertEquals("http://i.example/1.png", images.objectAtIndex(0).toString());
        assertEquals("http://i.example/2.png", images.objectAtIndex(1).toString());
    }

    @Test
    public void atomEntryReadsPublishedTheAlternateLinkAndTheFirstContentImage() {
        // Three links are given: rel self, one without rel and rel enclosure. In Atom, a link
        // without rel is the alternate one.
        TapRSSParser parser = parse(atom("<entry><title>T</title><link rel=\"self\" href=\"http://a.example/self\"/>"
                + "<link href=\"http://a.example/1.html\"/><link rel=\"enclosure\" href=\"http://a.example/1.mp3\"/>"
                + "<published>2026-12-16T08:30:00Z</published>"
                + "<content type=\"html\">&lt;img src=\"http://i.example/1.png\"/&gt;&lt;img src='http://i.example/2.png'&gt;</content></entry>"));

        assertEquals("Atom", parser.getkRSSParserHeaderVersion());
        NSDictionary entry = firstItem(parser);
        assertEquals("http://a.example/1.html", NSDictionaryHelper.getStringForKey(entry, parser.kRSSParserItemLink));
        // The parser keeps the published text as written; the date tests below check how
        // RSSManager turns it into a Date.
        assertEquals("2026-12-16T08:30:00Z", NSDictionaryHelper.getStringForKey(entry, parser.kRSSParserItemPubDate));
        // The escaped HTML content holds two img tags, and only the first src becomes the item's
        // image URL.
        assertEquals("http://i.example/1.png", NSDictionaryHelper.getStringForKey(entry, parser.kRSSParserItemImageURL));
    }

    @Test
    public void atomTitleAndContentHoldingElementsAreReadAsTheirText() {
        // The xhtml title and content hold child elements, and their text nodes are joined across
        // the tags: "Market <b>opens</b>" gives "Market opens".
        TapRSSParser parser = parse(atom("<entry><title type=\"xhtml\"><div>Market <b>opens</b></div></title>"
                + "<content type=\"xhtml\"><div xmlns=\"http://www.w3.org/1999/xhtml\"><p>Stalls</p> open today</div></content></entry>"));

        NSDictionary entry = firstItem(parser);
        assertEquals("Market opens", NSDictionaryHelper.getStringForKey(entry, parser.kRSSParserItemTitle));
        // The space before "open today" comes from the text node after p, not from the parser.
        assertEquals("Stalls open today", NSDictionaryHelper.getStringForKey(entry, parser.kRSSParserItemDescription));
    }

    @Test
    public void rssPubDatesAreReadAsRfc822() throws Exception {
        // An RFC 822 date with a +0000 offset.
        RSSManager manager = managerOf(rss("<item><title>T</title><pubDate>Wed, 16 Dec 2026 08:30:00 +0000</pubDate></item>"));

        // The expected instant is parsed with an explicit zone, so the comparison does not depend
        // on the default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm Z").parse("2026-12-16 08:30 +0000"), date(manager.itemAtIndex(0)));
    }

    @Test
    public void atomDateIsPublishedElseUpdatedElseNow() throws Exception {
        // Taken before parsing, so the third entry's current-time date can be bounded from below.
        long before = System.currentTimeMillis();
        RSSManager manager = managerOf(atom("<entry><title>P</title><published>2026-12-16T08:30:00Z</published></entry>"
                + "<entry><title>U</title><updated>2026-12-14T17:45:00Z</updated></entry>"
                + "<entry><title>N</title></entry>"));

        // The expected values are parsed in the default time zone, with no offset given.
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals(local.parse("2026-12-16 08:30"), date(manager.itemAtIndex(0)));
        assertEquals(local.parse("2026-12-14 17:45"), date(manager.itemAtIndex(1)));
        // An entry with neither published nor updated gets the time of processing, so its date is
        // at least the time taken before.
        assertTrue(date(manager.itemAtIndex(2)).getTime() >= before);
    }

    @Test
    public void itemsWithoutLinkAreAllKeptAndASecondItemWithTheSameLinkUpdatesTheFirst() {
        // Two items without a link, then two that share one link.
        RSSManager manager = managerOf(rss("<item><title>A</title></item><item><title>B</title></item>"
                + "<item><title>Old</title><link>http://a.example/1.html</link></item>"
                + "<item><title>New</title><link>http://a.example/1.html</link></item>"));

        // Four items in, three out: both linkless items stay, and the two linked ones become one.
        assertEquals(3, manager.nbItems());
        assertEquals("B", NSDictionaryHelper.getStringForKey(manager.itemAtIndex(1), DataManager.DataManagerItemTitle));
        // The merged item keeps the first linked item's place, index 2, and carries the later
        // title New.
        assertEquals("New", NSDictionaryHelper.getStringForKey(manager.itemAtIndex(2), DataManager.DataManagerItemTitle));
    }
}
