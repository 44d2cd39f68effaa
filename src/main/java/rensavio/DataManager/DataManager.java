/*
 * Defines the shared string keys under which item fields are stored in NSDictionary entries, a set
 * of integer source-type codes, and a positional list of items. RSSManager writes its items with
 * these keys (title, link, image, description, pub date, favorite). Callers read the item count
 * and items by index through numberOfItemsInDataManager and itemAtIndex. The load, save and start
 * methods have empty bodies here.
 */
package rensavio.DataManager;

import com.dd.plist.NSDictionary;

import java.util.ArrayList;

public class DataManager {
    /**
     * Each key's value is the same text as its field name, so a dictionary key reads the same as
     * the constant that wrote it; the keys are static fields shared by every caller.
     */
    public static String DataManagerItemRead = "DataManagerItemRead";
    public static String DataManagerItemUUID = "DataManagerItemUUID";
    public static  String DataManagerItemTitle = "DataManagerItemTitle";
    public static  String DataManagerItemSubTitle = "DataManagerItemSubTitle";
    public static  String DataManagerItemLink = "DataManagerItemLink";
    public static  String DataManagerItemGuid = "DataManagerItemGuid";
    public static  String DataManagerItemDescription = "DataManagerItemDescription";
    public static  String DataManagerItemDescriptionData = "DataManagerItemDescriptionData";
    public static  String DataManagerItemDescriptionHTML = "DataManagerItemDescriptionHTML";
    public static  String DataManagerItemIngredientsData = "DataManagerItemIngredientsData";
    public static  String DataManagerItemIngredientsHTML = "DataManagerItemIngredientsHTML";
    public static  String DataManagerItemContentEncoded = "DataManagerItemContentEncoded";
    public static  String DataManagerItemAuthor = "DataManagerItemAuthor";
    public static  String DataManagerItemAuthorAccount = "DataManagerItemAuthorAccount";
    public static  String DataManagerItemPubDate = "DataManagerItemPubDate";
    public static  String DataManagerItemDCDate = "DataManagerItemDCDate";
    public static  String DataManagerEnclosureLength = "DataManagerEnclosureLength";
    public static  String DataManagerEnclosureType = "DataManagerEnclosureType";
    public static  String DataManagerEnclosureURL = "DataManagerEnclosureURL";
    public static  String DataManagerItemThumbnail = "DataManagerItemThumbnail";
    public static  String DataManagerItemImage = "DataManagerItemImage";
    public static  String DataManagerItemTime1 = "DataManagerItemTime1";
    public static  String DataManagerItemTime2 = "DataManagerItemTime2";
    public static  String DataManagerItemStatistics = "DataManagerItemStatistics";
    public static  String DataManagerItemDMID = "DataManagerItemDMID";
    public static  String DataManagerItemNumberOfItems = "DataManagerItemNumberOfItems";
    public static  String DataManagerItemFavorite = "DataManagerItemFavorite";
    public static  String DataManagerItemDownloading = "DataManagerItemDownloading";
    public static  String DataManagerItemWaitingForDownload = "DataManagerItemWaitingForDownload";
    public static  String DataManagerItemSizeDownloaded = "DataManagerItemSizeDownloaded";
    public static  String DataManagerEnclosureDownloaded = "DataManagerEnclosureDownloaded";

    /**
     * Integer source-type codes with gaps between them (0, 1, 2, 5, 11 to 13, 21, 31, 32, 41);
     * they are package-private instance constants, not static.
     */
    final int DataManagerGeneric = 0;
    final int DataManagerRSS = 1;
    final int DataManagerWordpress = 2;
    final int DataManagerPodcasts = 5;
    final int DataManagerYoutube = 11;
    final int DataManagerDailyMotion = 12;
    final int DataManagerVimeo = 13;
    final int DataManagerTwitter = 21;
    final int DataManagerDataBase = 31;
    final int DataManagerLocalData = 32;
    final int DataManagerFlickrSets = 41;

    /**
     * Starts null and is not assigned in this class, so it must be set before
     * numberOfItemsInDataManager or itemAtIndex is called, since both dereference it.
     */
    ArrayList<NSDictionary> _items = null;

    public DataManager() {
    }

    public void load(){
    }

    public void save(){
    }

    public void start(){
    }
    public int numberOfItemsInDataManager(){
        return _items.size();
    }

    public NSDictionary itemAtIndex(int i){
        // An index at or past the end gives null instead of throwing; a negative index still
        // reaches ArrayList.get and throws IndexOutOfBoundsException.
        if(i >= _items.size()) return null;
        return _items.get(i);
    }

    public NSDictionary dictionaryFromObject(Object object){
        NSDictionary data = new NSDictionary();

        return data;
    }

}
