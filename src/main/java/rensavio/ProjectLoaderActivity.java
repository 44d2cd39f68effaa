/*
 * Startup screen that shows a splash image and runs the loading chain before opening the home
 * menu. onStart calls tryToLoadApp, which checks connectivity and then asks the server for app
 * info; on success this install is registered through TapStoreAPI, initApp checks that the store
 * is active and the API version is "200", initStore fetches the store list and picks one,
 * initCatalog imports categories, menus and products, and setMenu launches the chosen menu screen.
 * Each step runs inside the previous step's callback, and the steps share state through the
 * GlobalStore singleton (API version, app id, stores, selected store). Failures of the app-info,
 * store and catalog requests go to errorWhileLoadingApp.
 */
package rensavio;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;

import rensavio.DataManager.GsonParser;
import rensavio.Menus.buttons.MenuButtonsActivity;
import rensavio.Menus.list.MenuListActivity;
import rensavio.Menus.metro.MenuMetroActivity;
import rensavio.Menus.navigationdrawer.NavigationDrawerActivity;
import rensavio.Menus.tabbar.MenuTabBarActivity;
import rensavio.Store.Manager.GlobalCart;
import rensavio.Store.Manager.GlobalStore;
import rensavio.Store.Manager.ImportCatalog;
import rensavio.Store.Manager.ImportStores;
import rensavio.Store.Manager.StoreStore;
import rensavio.Store.TapStorePickerZipCodeDialog;
import rensavio.Utils.LogHelper;
import rensavio.Utils.SharedPreferencesHelper;

public class ProjectLoaderActivity extends AppCompatActivity
{


    /**
     * Made visible in onCreate and not hidden again by this class.
     */
    private ProgressBar mProgressBar = null;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_projectloader);

        // Set the splash screen picture
        ImageView imageView = (ImageView) findViewById(R.id.imageView);

        // The splash comes from the project's Images folder under TapProject.projectPath, not from
        // app resources.
        String splashPath = TapProject.projectPath + "/Images/SplashScreen_1242_2208.png";
        File splashImage = new File(splashPath);

        Point deviceSize = TapUtils.getMetricsWidthHeight();

        // The image is scaled to fill a box 100 pixels larger than the screen in each direction,
        // e.g. a 1080x1920 screen gives 1180x2020.
        deviceSize.x += 100;
        deviceSize.y += 100;

        TapUtils.scaleToFillIntoImageView(splashImage, imageView, deviceSize);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Runs on every start, so coming back to this screen from the background restarts the
        // whole loading chain.
        tryToLoadApp();
    }


    private void tryToLoadApp ()
    {
        // Without a network, a non-cancelable dialog offers retry or quit; the user must pick one,
        // and retry runs this check again.
        if (isOnline() == false)
        {
            // Build the popup
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // Set the title & message related texts
            builder.setTitle(R.string.loading_network_error_title);
            builder.setMessage(R.string.loading_network_error_message);
            builder.setCancelable(false);

            // Set the possible button actions
            builder.setPositiveButton(R.string.button_tryagain, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    // If let's try to load the app again, we just  re-call the same method
                    tryToLoadApp();
                }
            });

            builder.setNegativeButton(R.string.button_quit, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    finish();
                }
            });

            // Create the dialog box & show it
            AlertDialog alert = builder.create();
            alert.show();
        }

        else
        {
            loadApp();
        }
    }


    /**
     * Reports a failed request. A non-empty server "message" is shown as a long toast, while a
     * null object or a missing or empty message gives the non-cancelable retry-or-quit dialog. The
     * toast path offers no retry, so the splash stays until the user leaves.
     */
    private void errorWhileLoadingApp (JsonObject jsonBootInit)
    {
        // Normally we should have a message reprensenting the error received from the server
        String messageError = null;

        if (jsonBootInit != null)
            messageError = GsonParser.string(jsonBootInit, "message");

        // Case 1: We have an error message which is given (typically an authentification error)
        // Then we directly display the reason returned by the server
        if (messageError != null && !messageError.equals(""))
        {
            Toast toast = Toast.makeText(getApplicationContext(), messageError, Toast.LENGTH_LONG);
            toast.show();
        }

        // In other cases, this is obviously a server error
        else
        {
            // Build the popup
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // Set the title & message related texts
            builder.setTitle(R.string.loading_service_error_title);
            builder.setMessage(R.string.loading_service_error_message);
            builder.setCancelable(false);

            // Set the possible button actions
            builder.setPositiveButton(R.string.button_tryagain, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    // If let's try to load the app again, we just  re-call the same method
                    tryToLoadApp();
                }
            });

            builder.setNegativeButton(R.string.button_quit, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    finish();
                }
            });

            // Create the dialog box & show it
            AlertDialog alert = builder.create();
            alert.show();
        }
    }


    private void loadApp ()
    {
        // The saved "token" preference, or null when none was stored, is sent with
        // TapProject.appID to fetch the app's configuration.
        WebService.appInfo(SharedPreferencesHelper.get("token", null), TapProject.appID, new WebService.Callback()
        {
            @Override
            public void webServiceCallback(boolean success, final JsonObject jsonAppObject)
            {
                if (success)
                {
                    // Firebase's current registration token, which can be null before registration
                    // has finished; it is sent as the installation's user token.
                    String fcmToken = FirebaseInstanceId.getInstance().getToken();

                    PackageInfo pInfo = null;

                    try
                    {
                        // Read for the versionName and versionCode sent with the installation
                        // below.
                        pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    }

                    catch (PackageManager.NameNotFoundException e)
                    {
                        LogHelper.debug("Error reading packageinfo");
                        e.printStackTrace();
                    }

                    // Installation fields: the API version is fixed at "200", the app id comes
                    // from the response's fake_id key, and the user id is the fixed value
                    // "global".
                    String versionAPI               = "200";
                    String appID                    = GsonParser.string(jsonAppObject, "fake_id");
                    String userUUID                 = "global";
                    String userToken                = fcmToken;
                    String appBundleIdentifer       = "com.rensavio.pridenix";
                    String deviceAppVersion         = pInfo.versionName;
                    // versionCode is an int, so it is turned into text, e.g. 42 becomes "42".
                    String deviceAppVersionCode     = Integer.valueOf(pInfo.versionCode).toString();

                    // initApp runs only after the installation is registered, and it receives the
                    // app-info object from the first request, not this response.
                    TapStoreAPI.createStoreUserInstallation(versionAPI, appID, userUUID, appBundleIdentifer, deviceAppVersion, deviceAppVersionCode, "", userToken, new TapStoreAPI.Callback() {
                        @Override
                        public void tapStoreAPICallback(boolean success, JsonObject jsonObject) {
                            if (success) {
                                initApp(jsonAppObject);
                            }
                            else {
                                // A failed registration shows the server's message in a dialog
                                // whose only button dismisses it; the loading chain neither
                                // continues nor retries.
                                String errorMessage = GsonParser.string(jsonObject, "message");

                                AlertDialog alertDialog = new AlertDialog.Builder(ProjectLoaderActivity.this).create();
                                alertDialog.setTitle("An error occured");
                                alertDialog.setMessage(errorMessage);
                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                alertDialog.show();
                            }

                        }
                    });
                }
                else
                    errorWhileLoadingApp(jsonAppObject);
            }
        });
    }


    /**
     * Reads the store flag and the options, which arrive as a JSON string nested in the response
     * and are parsed into their own object to reach versionAPI.
     */
    private void initApp (JsonObject jsonBootInit)
    {
        int storeActive                         = GsonParser.integer(jsonBootInit, "store_active");
        String options                          = GsonParser.string(jsonBootInit, "options");
        JsonObject optionsObject                = GsonParser.parse(options);
        GsonParser.string(optionsObject, "serverURL");
        String versionAPI                       = GsonParser.string(optionsObject, "versionAPI");

        // An inactive store gets a non-cancelable service-error dialog with no buttons, so loading
        // stops here.
        if (storeActive == 0)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // Set the title & message related texts
            builder.setTitle(R.string.loading_service_error_title);
            builder.setMessage(R.string.loading_service_error_message);
            builder.setCancelable(false);

            // Create the dialog box & show it
            AlertDialog alert = builder.create();
            alert.show();
        }

        else if (versionAPI != null && versionAPI.equals("200"))
        {
            // Reached only for versionAPI "200"; any other or missing version ends initApp with
            // nothing further done. The fake_id value and the version are stored in GlobalStore,
            // where initStore and initCatalog read them.
            String appID        = GsonParser.string(jsonBootInit, "fake_id");

            GlobalStore.getInstance().setVersionAPI(versionAPI);
            GlobalStore.getInstance().setAppId(appID);

            initStore();
        }
    }


    private void initStore ()
    {
        // Fetches stores using the version and app id stored by initApp, so initApp must have run
        // first.
        WebService.fetchStores(GlobalStore.getInstance().getVersionAPI(), GlobalStore.getInstance().getAppId(), new WebService.Callback() {
            @Override
            public void webServiceCallback(boolean success, JsonObject jsonObject) {
                if (success) {
                    // The "global" object holds settings applied to GlobalStore; the "store" array
                    // is required, and if it is missing the case is handled as a failed request.
                    JsonObject globalStore = GsonParser.object(jsonObject, "global");
                    JsonArray arrayStores = GsonParser.array(jsonObject, "store");

                    if (arrayStores != null) {
                        ImportStores importStores = new ImportStores();

                        // Global settings are imported before the stores; TapActivity.onStart
                        // later reads them to decide whether to show the welcome dialog.
                        importStores.setGlobalSettings(GlobalStore.getInstance(), globalStore);
                        importStores.setStores(GlobalStore.getInstance(), arrayStores);

                        // With exactly one store, it is selected without asking and the catalog is
                        // fetched with a null store identifier; with zero or several stores the
                        // picker dialog is shown.
                        if (GlobalStore.getInstance().getStores().size() == 1) {
                            GlobalStore.getInstance().setSelectedStore(GlobalStore.getInstance().getStores().get(0));
                            initCatalog(null);
                        }
                        else {
                            TapStorePickerZipCodeDialog tapsPickerDialog = new TapStorePickerZipCodeDialog();
                            Bundle args = new Bundle();
                            tapsPickerDialog.setArguments(args);
                            tapsPickerDialog.show(getSupportFragmentManager(), "TapStorePickerZipCodeDialog");
                            // The listener is attached after show is called; it selects the store
                            // matching the validated identifier and fetches that store's catalog.
                            tapsPickerDialog.setPickerListener(new TapStorePickerZipCodeDialog.TapStorePickerZipCodeListener() {
                                @Override
                                public void onStoreValidated(String storeIdentifier) {
                                    StoreStore store = GlobalStore.getInstance().getStoreWithStoreId(storeIdentifier);
                                    GlobalStore.getInstance().setSelectedStore(store);
                                    initCatalog(storeIdentifier);
                                }
                            });
                        }
                    }
                    else
                        errorWhileLoadingApp(jsonObject);
                }
                else
                    errorWhileLoadingApp(jsonObject);
            }
        });
    }


    private void initCatalog(final String storeIdentifier) {
        // storeIdentifier is null when the only store was picked automatically, otherwise it is
        // the id the user validated in the picker.
        WebService.fetchProducts(storeIdentifier, GlobalStore.getInstance().getVersionAPI(), GlobalStore.getInstance().getAppId(), new WebService.Callback() {
            @Override
            public void webServiceCallback(boolean success, JsonObject jsonObject) {
                if (success) {
                    ImportCatalog importCatalog = new ImportCatalog();

                    JsonArray arrayCategories = GsonParser.array(jsonObject, "categories");
                    JsonArray arrayProducts = GsonParser.array(jsonObject, "products");
                    JsonArray arrayMenus = GsonParser.array(jsonObject, "menus");

                    // Categories and menus are required; products may be absent and are still
                    // passed to setProducts.
                    if (arrayCategories != null && arrayMenus != null) {
                        // Imports run in this order into GlobalStore before the menu screen is
                        // opened, so that screen finds the catalog already loaded.
                        importCatalog.setCategories(GlobalStore.getInstance(), arrayCategories);
                        importCatalog.setMenus(GlobalStore.getInstance(), arrayMenus);
                        importCatalog.setProducts(GlobalStore.getInstance(), arrayProducts);

                        setMenu(TapProject.menuPage);
                    }
                    else
                        errorWhileLoadingApp(jsonObject);
                }
                else
                    errorWhileLoadingApp(jsonObject);
            }
        });
    }

    private void setMenu (String menuPage) {
        // The cart is set up before any menu screen opens; TapProject.intent is cleared, set by
        // the switch below and then read by TapProject.launchProject.
        GlobalCart.getInstance().initCart();
        TapProject.intent = null;

        // menuPage must not be null, since switching on a null String throws NullPointerException.
        // An unknown value launches NavigationDrawerActivity.
        switch (menuPage) {
            // Each case maps a menuPage name to its menu activity, e.g. "metroMenu" opens
            // MenuMetroActivity.
            case "listMenu":
                LogHelper.debug("MenuPage: listMenu");
                TapProject.intent = new Intent(TapProject.context, MenuListActivity.class);
                break;

            case "buttonsMenu":
                LogHelper.debug("MenuPage: buttonsMenu");
                TapProject.intent = new Intent(TapProject.context, MenuButtonsActivity.class);
                break;

            case "metroMenu":
                LogHelper.debug("MenuPage: metroMenu");
                TapProject.intent = new Intent(TapProject.context, MenuMetroActivity.class);
                break;

            case "tabBarMenu":
                LogHelper.debug("MenuPage: tabBarMenu");
                TapProject.intent = new Intent(TapProject.context, MenuTabBarActivity.class);
                break;

            case "sideBarMenu":
                LogHelper.debug("MenuPage: sideBarMenu");
                TapProject.intent = new Intent(TapProject.context, NavigationDrawerActivity.class);
                break;

            // Logs the same text as the sideBarMenu case, so the log does not show that the
            // fallback was taken.
            default:
                LogHelper.debug("MenuPage: sideBarMenu");
                TapProject.intent = new Intent(TapProject.context, NavigationDrawerActivity.class);
                break;
        }
        TapProject.launchProject(false);
    }


    private boolean isOnline ()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and a connection
        // still being set up counts as online.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
