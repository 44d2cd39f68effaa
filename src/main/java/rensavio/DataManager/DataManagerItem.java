/*
 * Holds one feed item's key/value pairs, writing each pair into both a HashMap and an
 * NSDictionary; getObjectForKey and getDict read only the NSDictionary.
 */
package rensavio.DataManager;

import com.dd.plist.NSDictionary;

import java.util.HashMap;
import java.util.Map;

public class DataManagerItem {

    private Map<String, Object> _map = new HashMap<String, Object>();

    private NSDictionary dict = new NSDictionary();

    public void setObjectForKey(Object obj, String key){
        _map.put(key, obj);
        dict.put(key, obj);
    }

    public Object getObjectForKey(String key){
        return dict.get(key);
    }

    public NSDictionary getDict() { return this.dict; }
}
