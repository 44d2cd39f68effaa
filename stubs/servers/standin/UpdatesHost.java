// Stand-in for the update host www.updates-host.example: the version file that the update check
// (WVersionManager) reads.
package standin;

import static standin.Request.obj;
import static standin.StandInServers.readJson;
import static standin.StandInServers.str;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * /updates/android.txt answers {"version_code": N, "content": "..."} from data/updates/android.json;
 * tests may serve another version code with setVersionCode (until StandInServers.reset()).
 */
public final class UpdatesHost {

    static final String VERSION_CODE = "standin.updates.versionCode";

    /** Serves this version code instead of the data file's (the app's own versionCode is 1). */
    public void setVersionCode(int versionCode) {
        StandInServers.setSwitch(VERSION_CODE, String.valueOf(versionCode));
    }

    void handle(Request r) throws IOException {
        if (!r.path.equals("/updates/android.txt")) {
            r.notFound();
            return;
        }
        JsonObject file = readJson("updates/android.json").getAsJsonObject();
        int versionCode = Integer.getInteger(VERSION_CODE, file.get("version_code").getAsInt());
        r.text(200, "text/plain", obj("version_code", versionCode, "content", str(file, "content")).toString());
    }
}
