package rensavio;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import rensavio.DataManager.GsonParser;
import rensavio.Utils.LogHelper;

public class TapStoreOrders {

    public interface ObjectCallback { void objectCallback(boolean success, JsonObject jsonObject); }

    //
    // ORDERS of a user: the content node, with userorders[0].currentOrders and pastOrders
    //
    public static void getOrdersWithUserId(String version, String appId, String userId, final ObjectCallback callback) {
        final String path = String.format("http://store-backend.example/rest/getuserorders?appId=%s&version=%s&userId=%s", appId, version, userId);

        Ion.with(TapMainApplication.getContextOfApplication())
                .load(path)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            LogHelper.wtf(e);
                            callback.objectCallback(false, null);
                        }
                        else {
                            int errorCode = GsonParser.integer(result, "result");

                            if (errorCode == 200)
                                callback.objectCallback(true, GsonParser.object(result, "content"));
                            else
                                callback.objectCallback(false, result);
                        }
                    }
                });
    }
}
