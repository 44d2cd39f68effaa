/*
 * Reads an RSS or Atom XML stream with an XmlPullParser into a list of DataManagerItem objects
 * plus feed-level header values. The constructor runs the whole parse at once. readRss picks the
 * format from the root element and sets isRss or isAtom; those flags then decide which tag names
 * readChannel, readItem and the small read helpers require. Each reader enters on a START_TAG and
 * leaves the parser on the matching END_TAG, so the enclosing loop's next() reaches the following
 * sibling, and unrecognised tags are passed over with skip. Item values are stored under the
 * string keys held in the kRSSParser fields. Title, link, description, version and image go into
 * header fields read by the getters, and the image is downloaded during parsing.
 */
package rensavio.DataManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Xml;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import rensavio.Utils.LogHelper;

public class TapRSSParser {
    /**
     * Passed as the namespace to the require calls; a null namespace lets require match the tag
     * name in any namespace, and with namespace processing off, prefixed names such as "dc:date"
     * are compared as plain text.
     */
    private static final String ns = null;
    /**
     * Decoded from the channel image URL while readChannel runs; stays null when the feed has no
     * image url or the download or decoding fails.
     */
    private Bitmap kRSSParserHeaderImage;
    private Context context;

    /**
     * Keys under which readItem stores values in each DataManagerItem; anything reading the items
     * must look values up with these exact strings.
     */
    String kRSSParserItemTitle      = "kItemTitle";
    String kRSSParserItemLink       = "kItemLink";
    String kRSSParserItemGuid       = "kItemGuid";
    String kRSSParserItemDescription = "kItemDescription";
    String kRSSParserItemPubDate    = "kItemPubDate";
    String kRSSParserItemContentEncoded = "kItemContentEncoded";
    String kRSSParserItemUpdateDate = "kItemUpdateDate";
    String kRSSParserItemDCDate     = "kItemDCDate";
    String kRSSParserItemImage      = "kRSSParserItemImage";
    String kRSSParserItemThumbnail  = "kRSSParserItemThumbnail";
    String kRSSParserItemStatistics = "kRSSParserItemStatistics";
    String kRSSParserItemDMID       = "kRSSParserItemDMID";
    String kRSSParserEnclosureLength = "kRSSParserEnclosureLength";
    String kRSSParserEnclosureType  = "kRSSParserEnclosureType";
    String kRSSParserEnclosureURL   = "kRSSParserEnclosureURL";
    String kRSSParserItemImageURL   = "kRSSParserItemImageURL";
    /**
     * These stay null until readRss or readChannel meets the matching tag; a repeated tag
     * overwrites the earlier value.
     */
    private String kRSSParserHeaderTitle = null;
    private String kRSSParserHeaderDescription = null;
    private String kRSSParserHeaderLink = null;
    private String kRSSParserHeaderImageURL = null;
    private String kRSSParserHeaderVersion = null;

    /**
     * Set by readRss from the root element, one of them true once parsing starts; readChannel,
     * readItem and the read helpers branch on them to choose the tag names they require.
     */
    private boolean isAtom = false;
    private boolean isRss = false;

    /**
     * Null when the constructor's parse threw, since the exception is caught and only printed.
     */
    private ArrayList<DataManagerItem> items;

    /**
     * Parses the whole stream synchronously, including any header image download, so construction
     * blocks until that finishes; XML and I/O failures are printed and leave items null and the
     * header fields only partly set.
     */
    public TapRSSParser(InputStream stream){
        try{
            items = this.parse(stream);
            LogHelper.debug("Parsed");
            stream.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }



    public String getkRSSParserHeaderTitle() {
        return kRSSParserHeaderTitle;
    }

    public String getkRSSParserHeaderDescription() {
        return kRSSParserHeaderDescription;
    }

    public String getkRSSParserHeaderLink() {
        return kRSSParserHeaderLink;
    }

    public String getkRSSParserHeaderImageURL() {
        return kRSSParserHeaderImageURL;
    }

    public Bitmap getkRSSParserHeaderImage() {
        return kRSSParserHeaderImage;
    }

    public String getkRSSParserHeaderVersion() {
        return kRSSParserHeaderVersion;
    }

    /**
     * Returns the list built by readChannel, which is empty when the feed has no item or entry
     * tags and null after a failed parse.
     */
    public ArrayList getItems() {
        return items;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public ArrayList<DataManagerItem> parse(InputStream in) throws XmlPullParserException, IOException {
        LogHelper.debug("Parsing...");
        try {
            XmlPullParser parser = Xml.newPullParser();
            // Namespace processing is off so prefixed tags keep names like "media:content", which
            // readItem matches literally.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // With a null encoding the parser works out the encoding from the stream itself.
            parser.setInput(in, null);
            // Moves past the prolog and whitespace to the root START_TAG, which readRss then
            // inspects.
            parser.nextTag();
            return readRss(parser);
        } finally {
            // The stream is closed whether parsing succeeds or throws.
            in.close();
        }
    }

    private ArrayList<DataManagerItem> readRss(XmlPullParser parser) throws IOException, XmlPullParserException{

        ArrayList<DataManagerItem> entries = new ArrayList<>();

        // Any root other than "feed" is taken as RSS; a version attribute of "2.0" becomes "RSS
        // 2.00", while an unlisted value such as "3" is kept as it is.
        if(!parser.getName().equals("feed")){
            String version = getAttributes(parser).get("version");
            if(version != null) {
                switch (version) {
                    case "2.0":
                        kRSSParserHeaderVersion = "RSS 2.00";
                        break;
                    case "1.0":
                        kRSSParserHeaderVersion = "RSS 1.00";
                        break;
                    case "0.92":
                        kRSSParserHeaderVersion = "RSS 0.92";
                        break;
                    case "0.91":
                        kRSSParserHeaderVersion = "RSS 0.91";
                        break;
                    default:
                        kRSSParserHeaderVersion = version;
                        break;
                }
            }
            isRss = true;
            // require throws XmlPullParserException if the non-Atom root is not named "rss", so
            // such roots end the parse with no items.
            parser.require(XmlPullParser.START_TAG, null, "rss");
            // Only the first channel is read; the break leaves later siblings unparsed, and parse
            // closes the stream right after.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("channel")) {
                    entries = readChannel(parser);
                    break;
                } else {
                    skip(parser);
                }
            }
        }else{
            kRSSParserHeaderVersion = "Atom";
            isAtom = true;
            parser.require(XmlPullParser.START_TAG, null, "feed");
            // In Atom the entries and header tags are direct children of the root, so the root
            // itself is handed to readChannel.
            entries = readChannel(parser);
        }

        return entries;
    }

    private Map<String, String> getAttributes(XmlPullParser parser){
        Map<String, String> att = new HashMap<String, String>();

        // Attribute names are taken raw, so a prefixed attribute keeps its prefix; an absent
        // attribute later reads back as null from the map.
        for(int i = 0; i < parser.getAttributeCount(); i++){
            att.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        return att;
    }

    /**
     * Consumes the current element with all its descendants and ends on its matching END_TAG. For
     * <a><b/></a> the depth is 1 at a, 2 after b opens, 1 after b closes and 0 after a closes. It
     * must be called on a START_TAG, else it throws IllegalStateException.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Parses the contents of an RSS channel or Atom feed. Items and entries are handed to
     * readItem; title, link, description and image tags fill the header fields.
     * Otherwise, skips the tag.
     */
    private ArrayList<DataManagerItem> readChannel(XmlPullParser parser) throws IOException, XmlPullParserException {
        ArrayList<DataManagerItem> entries = new ArrayList<>();
        if(isRss){
            parser.require(XmlPullParser.START_TAG, null, "channel");
        }else if(isAtom){
            parser.require(XmlPullParser.START_TAG, null, "feed");
        }
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ((name.equals("item"))||(name.equals("entry"))) {
                entries.add(readItem(parser));
            }else if (name.equals("title")) {
                kRSSParserHeaderTitle = readTitle(parser);
            }else if (name.equals("link")) {
                // Atom links carry their URL in href and normally hold no text, so after the
                // attribute is read nextTag moves to the link's END_TAG; nextTag throws if the
                // element holds non-whitespace text. Unlike item links, any rel is accepted here
                // and the last link wins.
                if(isAtom){
                    Map<String, String> att = getAttributes(parser);
                    kRSSParserHeaderLink = att.get("href");
                    parser.nextTag();
                }else {
                    kRSSParserHeaderLink = readLink(parser);
                }
            }else if (name.equals("description")) {
                kRSSParserHeaderDescription = readDescription(parser);
            }else if (name.equals("image")) {
                // The header image is downloaded right here during parsing; a missing url child
                // skips the download.
                kRSSParserHeaderImageURL = readImage(parser);
                if(kRSSParserHeaderImageURL != null)
                    kRSSParserHeaderImage = loadImageFromURL(kRSSParserHeaderImageURL);
            }else {
                skip(parser);
            }
        }
        return entries;
    }

    /**
     * Returns the text of the image's url child, the last one if there are several, or null when
     * there is none.
     */
    private String readImage(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "image");
        String link = null;
        while ((parser.next() != XmlPullParser.END_TAG)) {
            if(parser.getEventType() != XmlPullParser.START_TAG){
                continue;
            }
            String name = parser.getName();
            if(name.equals("url")){
                link = readUrl(parser);
            }else{
                skip(parser);
            }

        }
        return link;
    }

    // Parses the contents of an item or entry. Known tags are read into the data manager item;
    // otherwise, skips the tag.
    @SuppressWarnings("JavaDoc")
    private DataManagerItem readItem(XmlPullParser parser) throws IOException, XmlPullParserException {
        if(isRss){
            parser.require(XmlPullParser.START_TAG, ns, "item");
        }else if(isAtom){
            parser.require(XmlPullParser.START_TAG, ns, "entry");
        }
        DataManagerItem dmi = new DataManagerItem();
        // One list per item, shared across all the media:content tags of this item.
        ArrayList<String> images = new ArrayList<>();
        while ((parser.next() != XmlPullParser.END_TAG)) {
            if(parser.getEventType() != XmlPullParser.START_TAG){
                continue;
            }
            Map<String, String> att;
            String currentString;

            // Some readers require the tag name of the current format, not the name seen here, so
            // a "summary" or "published" inside an RSS item, or a "guid" or "description" inside
            // an Atom entry, makes require throw and aborts the whole parse.
            switch (parser.getName()){

                case "title":
                    currentString = readTitle(parser);
                    dmi.setObjectForKey(currentString, kRSSParserItemTitle);
                    break;
                case "link":
                    if(isAtom) {
                        att = getAttributes(parser);
                        // Only rel="alternate" links are stored, a link without a rel attribute
                        // being an alternate one. When several alternate links appear, the last
                        // one wins.
                        if (att.get("rel") == null || "alternate".equals(att.get("rel"))) {
                            currentString = att.get("href");
                            dmi.setObjectForKey(currentString, kRSSParserItemLink);
                        }
                        parser.nextTag();
                    }else {
                        currentString = readLink(parser);
                        dmi.setObjectForKey(currentString, kRSSParserItemLink);
                    }
                    break;
                case "description":
                    currentString = readDescription(parser);
                    dmi.setObjectForKey(currentString, kRSSParserItemDescription);
                    break;
                case "summary":
                    //Atom desc
                    currentString = readDescription(parser);
                    dmi.setObjectForKey(currentString, kRSSParserItemDescription);
                    break;
                case "pubDate":
                case "published":
                    //Atom pubDate
                    currentString = readPubDate(parser);
                    dmi.setObjectForKey(currentString, kRSSParserItemPubDate);
                    break;
                case "updated":
                    //Atom updated
                    currentString = readUpdateDate(parser);
                    dmi.setObjectForKey(currentString, kRSSParserItemUpdateDate);
                    break;
                case "id":
                case "guid":
                    //Atom id
                    currentString = readId(parser);
                    dmi.setObjectForKey(currentString, kRSSParserItemGuid);
                    break;
                case "content":
                    //Atom content
                    currentString = readContent(parser);
                    // Content shares the description key with summary, so whichever of the two
                    // appears later in the entry is kept.
                    dmi.setObjectForKey(currentString, kRSSParserItemDescription);
                    // readText has already dropped child element markup, so this pattern only
                    // finds img tags that arrive as text, as in escaped or CDATA HTML. For the
                    // text <img alt="x" src='a.jpg'> group 1 is "a.jpg". Only the first match is
                    // stored.
                    String regex = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
                    Pattern p = Pattern.compile(regex);
                    Matcher m = p.matcher(currentString);
                    List<String> ls = new ArrayList<>();
                    while (m.find()) {
                        ls.add(m.group(1));//store stripped url
                    }
                    if(ls.size()>0){
                        dmi.setObjectForKey(ls.get(0), kRSSParserItemImageURL);
                    }
                    break;
                case "dc:date":
                    currentString = readDCDate(parser);
                    dmi.setObjectForKey(currentString, kRSSParserItemDCDate);
                    break;
                case "media:content":
                    /* The url attribute of each <media:content> tag is appended, in document
                     * order, to the item's own list, since an item can carry more than one
                     * image. The whole list is stored again under kRSSParserItemImage each time,
                     * as the data manager item keeps a copy of it. A missing url attribute
                     * appends null.
                     */
                    att = getAttributes(parser);
                    currentString = att.get("url");
                    images.add(currentString);
                    dmi.setObjectForKey(images, kRSSParserItemImage);
                    skip(parser);
                    break;
                case "media:thumbnail":
                    // Only one thumbnail is kept per item; a later media:thumbnail replaces the
                    // earlier url.
                    att = getAttributes(parser);
                    dmi.setObjectForKey(att.get("url"), kRSSParserItemThumbnail);
                    skip(parser);
                    break;
                case "yt:statistics":
                    att = getAttributes(parser);
                    currentString = att.get("viewCount");
                    // String concatenation turns a viewCount of "1200" into "1200 views", and a
                    // missing viewCount into "null views".
                    currentString += " views";
                    dmi.setObjectForKey(currentString, kRSSParserItemStatistics);
                    skip(parser);
                    break;
                case "dm:id":
                    currentString = readDmId(parser);
                    dmi.setObjectForKey(currentString, kRSSParserItemDMID);
                    break;
                case "enclosure":
                    // Each of the three attributes is stored even when absent, with null passed
                    // for it; a second enclosure replaces all three values.
                    att = getAttributes(parser);
                    dmi.setObjectForKey(att.get("length"), kRSSParserEnclosureLength);
                    dmi.setObjectForKey(att.get("type"), kRSSParserEnclosureType);
                    dmi.setObjectForKey(att.get("url"), kRSSParserEnclosureURL);
                    skip(parser);
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return dmi;
    }

    private String readId(XmlPullParser parser) throws IOException, XmlPullParserException {
        // The tag name required follows the feed format, not the tag seen, so readItem's "id" and
        // "guid" cases both come through here.
        if(isRss){
            //RSS 2.0 guid
            return readRequiredTag(parser, "guid");
        }else{
            //Atom id
            return readRequiredTag(parser, "id");
        }
    }

    private String readDmId(XmlPullParser parser) throws IOException, XmlPullParserException {
        return readRequiredTag(parser, "dm:id");
    }

    private String readUpdateDate(XmlPullParser parser) throws IOException, XmlPullParserException {
        return readRequiredTag(parser, "updated");
    }

    /**
     * The expected tag name follows the feed format: "pubDate" for RSS, "published" for Atom.
     */
    private String readPubDate(XmlPullParser parser) throws IOException, XmlPullParserException {
        if(isRss){
            //RSS 2.0 pubDate
            return readRequiredTag(parser, "pubDate");
        }else{
            //Atom published
            return readRequiredTag(parser, "published");
        }
    }

    private String readContent(XmlPullParser parser) throws IOException, XmlPullParserException {
        return readRequiredTag(parser, "content");
    }

    private String readDCDate(XmlPullParser parser) throws IOException, XmlPullParserException {
        return readRequiredTag(parser, "dc:date");
    }

    private String readDescription(XmlPullParser parser) throws IOException, XmlPullParserException {
        if(isRss){
            //RSS 2.0 description
            return readRequiredTag(parser, "description");
        }else{
            //Atom description
            return readRequiredTag(parser, "summary");
        }
    }

    private String readUrl(XmlPullParser parser) throws IOException, XmlPullParserException {
        return readRequiredTag(parser, "url");
    }

    private String readLink(XmlPullParser parser) throws IOException, XmlPullParserException {
        return readRequiredTag(parser, "link");
    }

    // Call require and read a ns-provided tag
    @SuppressWarnings("JavaDoc")
    private String readRequiredTag(XmlPullParser parser, String tag)
            throws IOException, XmlPullParserException {
        // Because ns is null, both checks compare only the event type and the name; the END_TAG
        // check confirms that readText stopped on this tag's own end.
        parser.require(XmlPullParser.START_TAG, ns, tag);
        String result = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, tag);
        return result;
    }

    // Processes title tags in the feed.
    private String readTitle(XmlPullParser parser) throws IOException, XmlPullParserException {
        return readRequiredTag(parser, "title");
    }

    // Extracts the text value of the current tag, the text of its child elements (such as the div
    // of Atom xhtml content) included, and stops on the tag's END_TAG.
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // A nested START_TAG is handled by a recursive call that returns on that child's END_TAG,
        // so the outer loop goes on with the next sibling. For <content><div>Hi
        // <b>x</b></div></content> the result is "Hi x", and an empty element gives "".
        while (parser.next() != XmlPullParser.END_TAG) {
            result += parser.getEventType() == XmlPullParser.TEXT ? parser.getText() : readText(parser);
        }
        return result;
    }

    public Bitmap loadImageFromURL(String url){
        Bitmap bmp = null;
        try {
            // Returns null on a malformed URL, a failed connection or read, or data BitmapFactory
            // cannot decode; try-with-resources closes the stream in each case once it is open.
            URL url_value = new URL(url);
            try (InputStream in = url_value.openConnection().getInputStream()) {
                bmp = BitmapFactory.decodeStream(in);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }
}
