/*
 * Builds an app record from a JSON object and, on request, replaces the app's local project folder
 * with a freshly downloaded archive. download starts a plain thread that makes one HTTP GET with
 * the stored token and the app id, then hands the stream to unzip. unzip wipes the folder through
 * deleteRecursively and then extracts each entry. The callback runs on that worker thread and gets
 * either appPath or the exception, so callers that touch views must switch threads themselves.
 */
package pridenix;

import android.app.Activity;
import android.net.Uri;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import rensavio.DataManager.GsonParser;
import rensavio.Utils.SharedPreferencesHelper;
import rensavio.Utils.Task;
import rensavio.WebService;

/**
 * One of the user's apps on the platform (getuser's content.apps.app.key_N); its project is kept
 * in appPath once downloaded.
 */
public class TapApplication implements Serializable {

    private static final long serialVersionUID = 1L;

    public int idApp;
    public String name;
    public String appPath;
    public String lastUpdate;                           // yyyy-MM-dd'T'HH:mm:ssZ
    public String last_sync_update = "2000-01-01T00:00:00"; // yyyy-MM-dd'T'HH:mm:ss, never synchronized

    public TapApplication(JsonObject jsonObject) {
        // id_app arrives as a string; Integer.valueOf throws NumberFormatException when it is not
        // a plain integer.
        this.idApp = Integer.valueOf(GsonParser.string(jsonObject, "id_app"));
        this.name = GsonParser.string(jsonObject, "name");
        this.lastUpdate = GsonParser.string(jsonObject, "last_update");
        // The folder is fixed at construction as filesDir/apps/<idApp>, for example
        // .../files/apps/42 for id 42, whether or not anything has been downloaded yet.
        this.appPath = new File(MainApplication.getContextOfApplication().getFilesDir(), "apps/" + idApp).getAbsolutePath();
    }

    /**
     * Fetches the project archive in the background and unpacks it into appPath; the callback gets
     * appPath, or the Exception on failure.
     */
    public void download(Activity activity, final Task.Callback callback) {
        // The token is URI-encoded for the query string; with no stored token, an empty value is
        // sent.
        final String url = String.format("https://www.%s/rest/downloadproject?token=%s&id_app=%d", WebService.HOST,
                Uri.encode(SharedPreferencesHelper.get("token", "")), idApp);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Any status other than 200 becomes an IOException, which the catch below
                    // passes to the callback.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                        throw new IOException("Download failed: HTTP " + connection.getResponseCode());

                    unzip(connection.getInputStream(), new File(appPath));
                    callback.taskCallback(appPath);
                } catch (Exception e) {
                    callback.taskCallback(e);
                }
            }
        }).start();
    }

    private static void unzip(InputStream in, File folder) throws IOException {
        // The old project is removed first, so files dropped from the new archive do not remain;
        // if extraction then fails, the folder is left partly filled.
        deleteRecursively(folder);
        // The trailing separator makes the prefix test exact: with root ".../apps/42/", a path in
        // ".../apps/420/" does not match.
        String root = folder.getCanonicalPath() + File.separator;

        try (ZipInputStream zip = new ZipInputStream(in)) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(folder, entry.getName());
                // An entry such as "../x" resolves outside the folder and stops the whole
                // extraction with an IOException; files already written stay.
                if (!file.getCanonicalPath().startsWith(root))
                    throw new IOException("Bad entry in archive: " + entry.getName());

                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created for every file because an archive may list files
                // without separate directory entries.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // read returns -1 at the end of the current entry, which ends the copy.
                    for (int n; (n = zip.read(buffer)) > 0; )
                        out.write(buffer, 0, n);
                }
            }
        }
    }

    /**
     * Depth-first: children are deleted before their parent because File.delete does not remove a
     * non-empty directory. For a missing path, listFiles gives null and delete simply returns
     * false.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteRecursively(child);
        file.delete();
    }

    @Override
    public String toString() {
        return name;
    }
}
