/*
 * Main screen that lists the user's apps and handles logging in, fetching the list from the web
 * service, a local file cache, and downloading or launching each app. onResume empties the list
 * and calls login(), whose callback stores the token. Right after a login from LoginActivity it
 * then refreshes from the server; otherwise it shows the cached list and falls back to the server
 * when no cache exists. fetchUser() rebuilds both lists from the response and keeps each app's
 * last sync date from the cache, then a background task sorts them and rewrites the cache. The
 * adapter reports button clicks back here by list position.
 */
package pridenix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;
import com.google.gson.JsonObject;
import com.winsontan520.wversionmanager.library.WVersionManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rensavio.DataManager.GsonParser;
import rensavio.TapProject;
import rensavio.Utils.DateHelper;
import rensavio.Utils.LogHelper;
import rensavio.Utils.NetworkHelper;
import rensavio.Utils.SharedPreferencesHelper;
import rensavio.Utils.Task;
import rensavio.WebService;

public class MainActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
        TapApplicationAdapter.button_adapterTapApplications_listener {

    // Fields for UI and connection management
    private SwipeRefreshLayout swipeLayout;
    /**
     * Set when LoginActivity returns "login"; the login() callback reads and clears it to force a
     * fresh server fetch instead of using the cache.
     */
    private boolean userJustLoggedIn = false;
    /**
     * Reset only by onRefresh() or by a successful fetch, so login() is retried at most once per
     * run of failures.
     */
    private boolean userFetchFailed = false; // the last getUser failed and a new login was asked

    // Fields for data management
    private List<TapApplication> mApplications; // List of applications
    /**
     * Holds the same TapApplication objects as mApplications, so a last_sync_update change on one
     * shows in both. This is the list written to the cache file.
     */
    List<TapApplication> mApplicationsCache;    // List of applications which will be saved locally in cache
    private ListView listView;
    /**
     * Built over mApplications itself, so that list is cleared and refilled in place rather than
     * replaced by a different list object.
     */
    private ArrayAdapter<TapApplication> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        showActionBar();

        // Updater component
        WVersionManager versionManager = new WVersionManager(this);
        // Configures the update checker with where to read version info and where to fetch the
        // update, a dialog that cannot be dismissed and its button labels, then starts the check.
        versionManager.setVersionContentUrl("http://www.updates-host.example/updates/android.txt");
        versionManager.setUpdateUrl("https://www.updates-host.example/download/pridenix_android.apk");
        versionManager.setDialogCancelable(false);
        versionManager.setUpdateNowLabel("Update");
        versionManager.setRemindMeLaterLabel("reminder");
        versionManager.setIgnoreThisVersionLabel("Ignorer");
        // Or update label
        versionManager.setUpdateNowLabel("Update Now!");
        versionManager.setRemindMeLaterLabel("Not Yet");
        versionManager.setIgnoreThisVersionLabel("Remind me soon");
        versionManager.checkVersion();

        FirebaseApp.initializeApp(this);

        // Assign listView + mApplications + mAdapter
        listView = (ListView) findViewById(android.R.id.list);
        mApplications = new ArrayList<>();
        mApplicationsCache = new ArrayList<>();
        mAdapter = new TapApplicationAdapter(this, mApplications); // Call TapApplicationAdapter constructor
        ((TapApplicationAdapter) mAdapter).setButtonListner(this); // MainActivity implements
                                                                   // button_adapterTapApplications_listener, called every time we click on
                                                                   // the download/open button
        listView.setAdapter(mAdapter);

        // SwipeRefreshLayout
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(android.R.color.holo_orange_light,
                android.R.color.holo_orange_dark,
                android.R.color.holo_orange_light,
                android.R.color.holo_orange_dark);
        // Converts 24 dp to pixels for the spinner's resting offset; on a screen with density 2.0
        // that is 48 px.
        int finalOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, this.getResources()
                .getDisplayMetrics());
        swipeLayout.setProgressViewOffset(false, 0, finalOffset);
        // The spinner stays on until a login or fetch path ends and turns it off.
        swipeLayout.setRefreshing(true);

        String login = SharedPreferencesHelper.get("login_username", null);
        String password = SharedPreferencesHelper.get("login_password", null);
        // With non-empty stored credentials the login screen is skipped and onResume's login()
        // signs in. Otherwise LoginActivity is opened with request code 1, which onActivityResult
        // handles.
        if (login != null && login.length() != 0 && password != null && password.length() != 0) {
            return;
        }

        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, 1 /* LoginActivity */);
    }

    @Override
    public void onRefresh() {
        LogHelper.debug("onRefresh");
        swipeLayout.setRefreshing(true);
        // Clearing the flag gives this fetch one fresh login retry if it fails.
        userFetchFailed = false;
        fetchUser();
    }

    @Override
    protected void onResume() {
        LogHelper.debug("onResume");
        super.onResume();
        // The list and the adapter's per-position view maps are emptied on every resume; login()
        // then repopulates them from the cache or the server.
        mApplications.clear();
        mAdapter.notifyDataSetChanged();

        ((TapApplicationAdapter) mAdapter).clearProgressList();
        ((TapApplicationAdapter) mAdapter).clearButtonList();

        // When returning from LoginActivity, onActivityResult runs before onResume. So
        // userJustLoggedIn is already set by the time this call's callback checks it.
        login();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    private void login() {
        // Tries to log in automatically

        swipeLayout.setRefreshing(true);

        WebService.login(SharedPreferencesHelper.get("login_username", null),
                         SharedPreferencesHelper.get("login_password", null), new WebService.Callback() {

                    @Override
                    public void webServiceCallback(boolean success, JsonObject jsonObject) {
                        // On failure only a non-empty server message is shown and the spinner
                        // stops; the stored token and the list are left as they were.
                        if (!success) {
                            String message = GsonParser.string(jsonObject, "message");
                            if (message != null && !message.equals("")) {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            }
                            swipeLayout.setRefreshing(false);
                        } else {
                            Integer number = Integer.valueOf(GsonParser.string(jsonObject, "number"));

                            // The token and user id come from the nested login.key_0 object and
                            // are saved for later service calls such as getUser and logout.
                            JsonObject login = GsonParser.object(jsonObject, "login");
                            JsonObject key0 = GsonParser.object(login, "key_0");

                            String token = GsonParser.string(key0, "token");
                            String idUser = GsonParser.string(key0, "id_user");

                            SharedPreferencesHelper.put("token", token);
                            SharedPreferencesHelper.put("idUser", idUser);

                            // Right after LoginActivity returned "login", a full server fetch
                            // runs. Otherwise the cached list is shown, and loadProjectsFromCache
                            // fetches from the server only when no cache file can be read.
                            if (userJustLoggedIn) {
                                userJustLoggedIn = false;
                                onRefresh();
                            } else {
                                loadProjectsFromCache();
                            }
                        }
                    }
                });
    }

    private void fetchUser() {
        LogHelper.debug("fetchUser");
        // The fetch stops here only when both credentials are missing; with just one of them
        // missing it still goes ahead.
        if (SharedPreferencesHelper.get("login_username", null) == null &&
                SharedPreferencesHelper.get("login_password", null) == null) {
            Toast.makeText(getApplicationContext(), "You need to be logged in !", Toast.LENGTH_LONG).show();
            swipeLayout.setRefreshing(false);
            return;
        }

        if (!NetworkHelper.onlineOrConnecting()) {
            Toast.makeText(getApplicationContext(), "You need to be connected to the internet !", Toast.LENGTH_LONG).show();
            swipeLayout.setRefreshing(false);
            return;
        }

        WebService.getUser(SharedPreferencesHelper.get("token", null), new WebService.Callback() {

            @Override
            public void webServiceCallback(boolean success, JsonObject jsonObject) {
                // On failure the list is emptied and login() is called again only if the previous
                // fetch had not already failed. A lasting failure therefore cannot cycle endlessly
                // through login, cache miss and fetch.
                if (!success) {
                    String message = GsonParser.string(jsonObject, "message");
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    mApplications.clear();
                    mAdapter.notifyDataSetChanged();
                    swipeLayout.setRefreshing(false);
                    if (!userFetchFailed) { // a second failure in a row asks no new login
                        userFetchFailed = true;
                        login();
                    }
                } else {
                    userFetchFailed = false;
                    mApplications.clear();
                    ((TapApplicationAdapter) mAdapter).clearProgressList();
                    ((TapApplicationAdapter) mAdapter).clearButtonList();
                    JsonObject user = GsonParser.object(jsonObject, "user");
                    TapUser tapuser = new TapUser(GsonParser.object(user, "key_0"));

                    JsonObject apps = GsonParser.object(jsonObject, "apps");
                    Integer number = Integer.valueOf(GsonParser.string(jsonObject, "number"));

                    JsonObject app = GsonParser.object(apps, "app");
                    mApplicationsCache.clear();
                    // Apps are read from keys key_0 through key_(number-1) of apps.app; for number
                    // 3 that is key_0, key_1 and key_2.
                    for (int i = 0; i < number; i++) {
                        JsonObject app_key = GsonParser.object(app, String.format("key_%d", i));
                        TapApplication tapApplication = new TapApplication(app_key);
                        mApplications.add(tapApplication);
                        // The cache file is read again for each app. A cached entry with the same
                        // idApp passes its last sync date to the fresh server entry, so the
                        // device's record of its last download survives the refresh.
                        List<TapApplication> localTapApp = getAppsFromCache();
                        if (localTapApp != null) {
                            boolean app_found = false;
                            int j = 0;
                            while (!app_found && j < localTapApp.size()) {
                                if (tapApplication.idApp == localTapApp.get(j).idApp) {
                                    tapApplication.last_sync_update = localTapApp.get(j).last_sync_update;
                                    app_found = true;
                                }
                                j++;
                            }
                        }
                        // The same object is added to both lists.
                        mApplicationsCache.add(tapApplication);
                    }
                    // Sorting and writing the cache happen off the UI thread; the task itself
                    // notifies the adapter and stops the spinner.
                    new sortAndStoreApps().execute();
                }
            }
        });
    }

    private void logout() {
        LogHelper.debug("logout");
        // The token is read before its key is removed, so it can still be sent to the server
        // logout call below.
        String token = SharedPreferencesHelper.get("token", null);
        SharedPreferencesHelper.remove("token");
        SharedPreferencesHelper.remove("idUser");
        SharedPreferencesHelper.remove("login_username");
        SharedPreferencesHelper.remove("login_password");
        try {
            // With the cache file gone, the next login falls through to a server fetch, because
            // getAppsFromCache then returns null.
            boolean delete = MainApplication.getContextOfApplication().deleteFile("cache");
            LogHelper.debug("Delete: " + delete);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mApplications.clear();
        mAdapter.notifyDataSetChanged();
        // The server response is ignored; local state has already been cleared whatever it
        // returns.
        WebService.logout(token, new WebService.Callback() {
            @Override
            public void webServiceCallback(boolean success, JsonObject jsonObject) {

            }
        });
    }

    public void storeProjectsInCache(List<TapApplication> local_apps){
        LogHelper.debug("storeProjectsInCache");
        FileOutputStream fileOutputStream;
        try {
            // Writes the whole list with Java serialization to the app-private file "cache",
            // replacing its previous contents. Write errors are printed and otherwise ignored.
            fileOutputStream = MainApplication.getContextOfApplication().openFileOutput("cache", Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fileOutputStream);
            oos.writeObject(local_apps);
            oos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void loadProjectsFromCache(){
        LogHelper.debug("loadProjectsFromCache");

        // On a cache hit the list is refilled from the file without contacting the server; on a
        // miss fetchUser() takes over. Either way the spinner is stopped below, even while a fetch
        // started by the miss is still running.
        List<TapApplication> local_apps = getAppsFromCache();
        if (local_apps != null) {
            mApplications.clear();
            for (int i = 0; i < local_apps.size(); i++) {
                mApplications.add(local_apps.get(i));
            }
            mAdapter.notifyDataSetChanged();
        }
        else {
            fetchUser();
        }

        swipeLayout.setRefreshing(false);
    }
    public void updateLastSyncInCache(int id_app){
        LogHelper.debug("updateLastSyncInCache");
        // Sets today's date as the last sync of the app whose id is id_app, then rewrites the
        // whole cache. Nothing is written when no cache can be read.
        List<TapApplication> local_apps = getAppsFromCache();
        if (local_apps != null) {
            for (int i = 0; i < local_apps.size(); i++) {
                if (local_apps.get(i).idApp == id_app) {
                    local_apps.get(i).last_sync_update = DateHelper.todayAsString();
                }
            }
            storeProjectsInCache(local_apps);
        }
    }

    public List<TapApplication> getAppsFromCache(){
        // Returns null when the file is missing or cannot be deserialized into a list, and callers
        // treat null as having no cache. try-with-resources closes both streams.
        List<TapApplication> local_apps = null;

        try (FileInputStream fileInputStream = MainApplication.getContextOfApplication().openFileInput("cache");
             ObjectInputStream ois = new ObjectInputStream(fileInputStream)) {
            local_apps = (List<TapApplication>) ois.readObject();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return local_apps;
    }

    /**
     * Runs on a worker thread. It sorts both lists newest upload first and saves
     * mApplicationsCache, then posts the adapter refresh and the spinner stop to the UI thread.
     */
    private class sortAndStoreApps extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... nothing) {

            // Sort by upload date and store in cache
            mApplicationsCache = TapApplicationAdapter.sortByLastUpload(mApplicationsCache);
            // sortByLastUpload sorts in place and returns its argument. These assignments
            // therefore keep the same list objects, and the adapter still sees mApplications.
            mApplications = TapApplicationAdapter.sortByLastUpload(mApplications);
            storeProjectsInCache(mApplicationsCache);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                    swipeLayout.setRefreshing(false);
                }
            });

            return true;
        }
    }

    // button_adapterTapApplications_listener
    @Override
    public void onButtonClickListner(final int position) {

        // Ignore clicks while refreshing
        if (swipeLayout.isRefreshing())
            return;

        // Temporary TapApp to catch the download or the root folder of the app depending on the button
        final TapApplication tapApplication = mApplications.get(position);
        // position indexes mApplications, which is the list the adapter draws, so it matches the
        // clicked row.
        if (tapApplication == null) {
            LogHelper.warning("TapApplication was NULL");
            return;
        }

        // needDownload stays false when either date fails to parse, and the app is then launched
        // instead of downloaded.
        boolean needDownload = false;
        try {

            // Update needs to be done only if either never been done before, or a new version exists
            DateFormat formatterLastUpdate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            Date last_updateFromCloud = formatterLastUpdate.parse(tapApplication.lastUpdate);
            DateFormat formatterLastSyncUpdate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date last_sync_updateFromCloud = formatterLastSyncUpdate.parse(tapApplication.last_sync_update);

            // A download is needed when the server's last upload is later than the device's last
            // sync. The upload date carries a zone offset; the sync date is read in the device's
            // time zone.
            needDownload = last_updateFromCloud.after(last_sync_updateFromCloud);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        if (needDownload) {

            // These are the views the adapter recorded for this position in getView.
            final ProgressBar progressBar = ((TapApplicationAdapter) mAdapter).getProgressBar(position);
            final Button button = ((TapApplicationAdapter) mAdapter).getButton(position);

            // Show progressBar, hide Download button
            progressBar.setVisibility(View.VISIBLE);
            button.setVisibility(View.GONE);

            // Download the TapApp; the callback runs at the end of the Task
            // and lets the user open the TapApp
            tapApplication.download(this, new Task.Callback() {

                @Override
                public void taskCallback(Object object) {
                    // Only a non-exception result counts as success; after a failure the progress
                    // bar stays shown and the button stays hidden.
                    if (!(object instanceof Exception)) {// Error Detection
                        // The sync date is updated both in the cache file and on the in-memory
                        // object, which mApplicationsCache shares. notifyDataSetChanged then
                        // redraws the row with an Open button.
                        updateLastSyncInCache(tapApplication.idApp);
                        tapApplication.last_sync_update = DateHelper.todayAsString();
                        // View changes are posted with runOnUiThread so they run on the UI thread,
                        // whichever thread delivers the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Hide progressBar, show button
                                mAdapter.notifyDataSetChanged();
                                progressBar.setVisibility(View.GONE);
                                button.setVisibility(View.VISIBLE);

                            }
                        });
                        // After a download the project is only initialized; a second click, now on
                        // Open, launches it.
                        TapProject.init(MainActivity.this.getApplicationContext(), tapApplication.appPath);
                    }
                }
            });
        }
        else {
            // An up-to-date app is initialized, switched to test mode and launched, in that order.
            TapProject.init(getApplicationContext(), tapApplication.appPath);

            // Always enter test mode
            TapProject.get().setModeTest(true);

            // Launch
            TapProject.launchProject(false);
        }
    }

    /**
     * Apply the custom view on the ActionBar.
     */
    private void showActionBar () {
        // inflate the layout
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.activity_main_custom_actionbar, null);

        final ActionBar actionbar = getSupportActionBar();
        // Hides the up arrow, home icon and title so only the inflated custom layout shows.
        actionbar.setDisplayHomeAsUpEnabled(false);
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setCustomView(v);
    }

    /**
     * Handles the custom action bar items. About and Login both use request code 1, so
     * onActivityResult tells them apart only by the "action" extra.
     */
    public boolean toggleMenu (View item) {
        switch (item.getId()) {
            case R.id.action_about:
                Intent aboutIntent = new Intent(this, AboutActivity.class);
                startActivityForResult(aboutIntent, 1 /* AboutActivity */);
                break;
            case R.id.action_login:
                Intent intent = new Intent(this, LoginActivity.class);
                startActivityForResult(intent, 1 /* LoginActivity */);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // Only RESULT_OK is handled. "login" just flags the next login() callback to
                    // fetch from the server, since onResume runs right after this. "logout" clears
                    // everything at once.
                    String action = data.getStringExtra("action");
                    if (action.equals("login")) {
                        userJustLoggedIn = true;
                    } else if (action.equals("logout")) {
                        logout();
                    }
                }
                break;

            default:
                break;
        }
    }
}
