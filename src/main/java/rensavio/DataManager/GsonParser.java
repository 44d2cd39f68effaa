/*
 * Static helpers that parse JSON text or a stream into a Gson JsonObject and read typed members
 * from it. Any exception is swallowed and turned into a default: null from parse, object, array
 * and string, -1 from integer, and false from has and bool. The stream overload reads all of the
 * text and hands it to the string overload. keys collects the top-level member names in entrySet
 * order and prints each one to standard output.
 */
package rensavio.DataManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class GsonParser {
    public static JsonObject parse(@NotNull String json){
        JsonObject obj = null;
        try {
            Gson gson = new Gson();
            // Malformed text, or valid JSON that is not an object such as "[1]", makes fromJson
            // throw, and null is returned.
            obj = gson.fromJson(json, JsonObject.class);
        }catch(Exception Ex){
        }
        return obj;
    }

    public static JsonObject parse(@NotNull InputStream is){
        // Reads the whole stream in one token; an empty stream has none
        Scanner scanner = new Scanner(is).useDelimiter("\\A");
        String json = scanner.hasNext() ? scanner.next() : null;
        if(json == null || json.length() == 0) return null;
        return parse(json);
    }

    public static boolean has(@NotNull JsonObject obj, @NotNull String key){
        boolean ret = false;
        try {
            ret = obj.has(key);
        }catch(Exception Ex){
        }
        return ret;
    }

    public static JsonObject object(@NotNull JsonObject obj, @NotNull String key){
        JsonObject ret = null;
        try {
            // A missing key gives null without an exception, because the member lookup returns
            // null and the cast passes null through; a member that is not an object throws and
            // also yields null.
            ret = obj.getAsJsonObject(key);
        }catch(Exception Ex){
        }
        return ret;
    }

    public static JsonArray array(@NotNull JsonObject obj, @NotNull String key){
        JsonArray ret = null;
        try {
            ret = obj.getAsJsonArray(key);
        }catch(Exception Ex){
        }
        return ret;
    }

    public static String string(@NotNull JsonObject obj, @NotNull String key){
        String ret= null;
        try {
            // A missing key makes get return null, and the resulting NullPointerException yields
            // null; a number member comes back as its text, so 5 gives "5".
            ret = obj.get(key).getAsString();
        }catch(Exception Ex){
        }
        return ret;
    }

    public static int integer(@NotNull JsonObject obj, @NotNull String key){
        // A missing key, or text such as "abc", gives -1, which cannot be told apart from a stored
        // -1.
        int ret= -1;
        try {
            ret = obj.get(key).getAsInt();
        }catch(Exception Ex){
        }
        return ret;
    }

    public static boolean bool(@NotNull JsonObject obj, @NotNull String key){
        boolean ret= false;
        try {
            ret = obj.get(key).getAsBoolean();
        }catch(Exception Ex){
        }
        return ret;

    }

    public static ArrayList<String> keys(@NotNull JsonObject obj){
        ArrayList<String> ret = new ArrayList<String>();

        Set<Map.Entry<String, JsonElement>> entrySet = obj.entrySet();
        for(Map.Entry<String,JsonElement> entry : entrySet){
            ret.add(entry.getKey());
            System.out.println(entry.getKey());
        }

        return ret;
    }
}
