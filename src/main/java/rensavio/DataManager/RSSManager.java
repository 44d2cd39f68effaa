package rensavio.DataManager;

import android.os.AsyncTask;

import com.dd.plist.NSDictionary;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import rensavio.TapFragment;
import rensavio.Utils.LogHelper;
import rensavio.Utils.NSDictionaryHelper;

/**
 * Downloads a feed URL with OkHttp on a background thread and parses the body with TapRSSParser.
 * On success, back on the main thread, it runs start and then notifies the fragment callback.
 * start maps each parsed item's parser keys onto DataManager keys, turns the date text into a
 * Date, and hands the item to addOrUpdate, which either appends it to news or merges it into the
 * entry with the same link. start depends on tapRSSParser, which is set only in doInBackground.
 * Results are read through nbItems and itemAtIndex.
 */
public class RSSManager extends AsyncTask<Void, Void, Boolean> {
    private String url;
    private TapFragment.FragmentCallback mFragmentCallback;
    TapRSSParser tapRSSParser;
    /**
     * In-memory result list, filled only by addOrUpdate; an item whose link matches an entry
     * already here is merged into that entry instead of being appended.
     */
    private ArrayList<NSDictionary> news = new ArrayList<NSDictionary>();
    public RSSManager(String url, TapFragment.FragmentCallback fragmentCallBack){
        super();
        this.url = url;
        this.mFragmentCallback = fragmentCallBack;
    }

    @Override
    protected Boolean doInBackground(Void... values) {
        try {
            Request request = new Request.Builder().url(url).build();
            OkHttpClient client = new OkHttpClient();
            Response response = client.newCall(request).execute();

            LogHelper.debug("response.body(): " + response.body());
            LogHelper.debug("response.body().byteStream(): " + response.body().byteStream());

            // An IOException, or a body that does not parse as a feed, maps to false. A response
            // with an HTTP error status is parsed like any other.
            tapRSSParser = new TapRSSParser(response.body().byteStream());

        }catch (IOException e){
            e.printStackTrace();
            return false;
        }
        // Success depends only on the parser's item list not being null, so a feed that parses to
        // an empty list still counts as success.
        return tapRSSParser.getItems() != null;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // On false, neither start nor the callback runs.
        if(success) {
            this.start();
            this.mFragmentCallback.onTaskDone();
        }
    }

    public void  start(){
        ArrayList<DataManagerItem> items = tapRSSParser.getItems();
        for (int ii = 0; ii < items.size(); ii++) {
            // getDict returns the item's own dictionary and newItem refers to the same object, so
            // the DataManager keys are written into the parser's dictionary alongside the parser
            // keys.
            NSDictionary item = items.get(ii).getDict();


            NSDictionary newItem = item;
            // Date priority is pub date first, then update date, then the current time. For
            // example, an item with only the update date "2014-03-01T10:20:30Z" is parsed by the
            // ISO pattern, and the trailing Z is ignored.
            if(!NSDictionaryHelper.getStringForKey(item, tapRSSParser.kRSSParserItemPubDate).isEmpty()){
                String dateStr = NSDictionaryHelper.getStringForKey(item, tapRSSParser.kRSSParserItemPubDate);

                // An Atom date is ISO 8601, parsed in the default time zone and lenient mode: text
                // after the seconds is ignored, so a trailing offset is dropped. An RSS pubDate is
                // RFC 822, e.g. "Tue, 10 Jun 2003 04:00:00 GMT". A value that does not start in
                // its pattern fails, and the current time is stored instead.
                SimpleDateFormat dateFormat = pubDateFormat();
                Date ret = null;
                try {
                    ret = dateFormat.parse(dateStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if(ret != null){
                    newItem.put(DataManager.DataManagerItemPubDate, ret);
                }else {
                    newItem.put(DataManager.DataManagerItemPubDate, new Date());
                }
            } else if(!NSDictionaryHelper.getStringForKey(item, tapRSSParser.kRSSParserItemUpdateDate).isEmpty()){
                String dateStr = NSDictionaryHelper.getStringForKey(item, tapRSSParser.kRSSParserItemUpdateDate);
                // The update date always uses the ISO pattern, whatever the feed version, in the
                // default locale and time zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Date ret = null;
                try {
                    ret = dateFormat.parse(dateStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if(ret != null){
                    newItem.put(DataManager.DataManagerItemPubDate, ret);
                }else {
                    newItem.put(DataManager.DataManagerItemPubDate, new Date());
                }
            }else {
                newItem.put(DataManager.DataManagerItemPubDate, new Date());
            }

            // A field is copied only when its text is non-empty, and because newItem is the
            // parser's dictionary, the parser's original keys remain next to the copies.
            if(!NSDictionaryHelper.getStringForKey(item, tapRSSParser.kRSSParserItemTitle).isEmpty()){
                newItem.put(DataManager.DataManagerItemTitle, NSDictionaryHelper.getStringForKey(item, tapRSSParser.kRSSParserItemTitle));
            }
            if(!NSDictionaryHelper.getStringForKey(item, tapRSSParser.kRSSParserItemImageURL).isEmpty()){
                newItem.put(DataManager.DataManagerItemImage, NSDictionaryHelper.getStringForKey(item, tapRSSParser.kRSSParserItemImageURL));
            }
            if(!NSDictionaryHelper.getStringForKey(item, tapRSSParser.kRSSParserItemDescription).isEmpty()){
                newItem.put(DataManager.DataManagerItemDescription, NSDictionaryHelper.getStringForKey(item, tapRSSParser.kRSSParserItemDescription));
            }
            if(!NSDictionaryHelper.getStringForKey(item, tapRSSParser.kRSSParserItemLink).isEmpty()){
                newItem.put(DataManager.DataManagerItemLink, NSDictionaryHelper.getStringForKey(item, tapRSSParser.kRSSParserItemLink));
            }
            // Set on every item passed to addOrUpdate, but on a merge the existing entry's
            // favorite flag is not copied over, so it keeps its value.
            newItem.put(DataManager.DataManagerItemFavorite, false);
            this.addOrUpdate(newItem);
        }

    }

    public void addOrUpdate(NSDictionary item){

        // An item without a link matches no entry.
        String link = NSDictionaryHelper.getStringForKey(item, DataManager.DataManagerItemLink);
        // Matching is exact string equality on the link, and the first matching entry in list
        // order is used.
        NSDictionary currentItem = link.isEmpty() ? null : this.newsWithURL(link);
        if(currentItem == null){
            this.news.add(item);
            return;
        }

        // A merge overwrites only the fields that are non-empty in the incoming item, so an empty
        // incoming title keeps the old title.
        if(!NSDictionaryHelper.getStringForKey(item, DataManager.DataManagerItemTitle).isEmpty()){
            currentItem.put(DataManager.DataManagerItemTitle, NSDictionaryHelper.getStringForKey(item, DataManager.DataManagerItemTitle));
        }
        if(!NSDictionaryHelper.getStringForKey(item, DataManager.DataManagerItemImage).isEmpty()){
            currentItem.put(DataManager.DataManagerItemImage, NSDictionaryHelper.getStringForKey(item, DataManager.DataManagerItemImage));
        }
        if(!NSDictionaryHelper.getStringForKey(item, DataManager.DataManagerItemDescription).isEmpty()){
            currentItem.put(DataManager.DataManagerItemDescription , NSDictionaryHelper.getStringForKey(item, DataManager.DataManagerItemDescription));
        }
        if(!NSDictionaryHelper.getStringForKey(item, DataManager.DataManagerItemLink).isEmpty()){
            currentItem.put(DataManager.DataManagerItemLink, NSDictionaryHelper.getStringForKey(item, DataManager.DataManagerItemLink));
        }

        // The date is re-parsed from the incoming item's parser keys, which are still present
        // because start passes the parser's own dictionary. The existing entry's date is always
        // replaced, with the current time when neither date key is present.
        if(!NSDictionaryHelper.getStringForKey(item, tapRSSParser.kRSSParserItemPubDate).isEmpty()) {
            String dateStr = NSDictionaryHelper.getStringForKey(item, tapRSSParser.kRSSParserItemPubDate);
            SimpleDateFormat dateFormat = pubDateFormat();
            Date ret = null;
            try {
                ret = dateFormat.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if(ret != null){
                currentItem.put(DataManager.DataManagerItemPubDate, ret);
            }else {
                currentItem.put(DataManager.DataManagerItemPubDate, new Date());
            }
        }else if(!NSDictionaryHelper.getStringForKey(item, tapRSSParser.kRSSParserItemUpdateDate).isEmpty()){
            String dateStr = NSDictionaryHelper.getStringForKey(item, tapRSSParser.kRSSParserItemUpdateDate);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date ret = null;
            try {
                ret = dateFormat.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if(ret != null){
                currentItem.put(DataManager.DataManagerItemPubDate, ret);
            }else {
                currentItem.put(DataManager.DataManagerItemPubDate, new Date());
            }
        }else {
            currentItem.put(DataManager.DataManagerItemPubDate, new Date());
        }
    }

    /**
     * Atom dates are ISO 8601, RSS pubDates RFC 822.
     */
    private SimpleDateFormat pubDateFormat(){
        // Any other version value, including null, selects the RFC 822 pattern, because
        // "Atom".equals(null) is false.
        if("Atom".equals(tapRSSParser.getkRSSParserHeaderVersion()))
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // Locale.US lets English day and month names parse on any device locale; zzz accepts zone
        // names such as GMT and, when parsing, numeric offsets such as -0500.
        return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
    }

    public NSDictionary newsWithURL(String url){
        // A linear scan on every call, so adding n items through start takes on the order of n
        // squared comparisons.
        for (int ii = 0; ii < this.news.size(); ii++) {
            NSDictionary item = this.news.get(ii);
            if(NSDictionaryHelper.getStringForKey(item, DataManager.DataManagerItemLink).equals(url))
                return item;
        }
        return null;
    }

    public int nbItems(){
        return this.news.size();
    }

    public NSDictionary itemAtIndex(int ii){
        // There is no bounds check here, so an out-of-range index throws IndexOutOfBoundsException
        // from ArrayList.get, unlike DataManager.itemAtIndex, which returns null for high indices.
        return this.news.get(ii);
    }
}
