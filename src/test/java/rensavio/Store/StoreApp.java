package rensavio.Store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import pridenix.TapApplication;
import rensavio.DataManager.GsonParser;
import rensavio.Menus.navigationdrawer.NavigationDrawerActivity;
import rensavio.ProjectLoaderActivity;
import rensavio.R;
import rensavio.TapActivity;
import rensavio.TapProject;
import rensavio.Utils.SharedPreferencesHelper;
import rensavio.WebService;
import standin.Screen;

/** Opens the sample store app (app 1) as the previewer does, for the store tests. */
public final class StoreApp {

    private StoreApp() {
    }

    /** Logs in to the platform and downloads app 1; returns its folder. */
    public static String download() {
        WebService.login("demo@pridenix.example", "demo1234", (success, content) -> SharedPreferencesHelper.put("token",
                GsonParser.string(GsonParser.object(GsonParser.object(content, "login"), "key_0"), "token")));
        Screen.idleUntil(() -> SharedPreferencesHelper.get("token", null) != null);

        JsonObject json = new JsonObject();
        json.addProperty("id_app", "1");
        TapApplication app = new TapApplication(json);
        Object[] downloaded = new Object[1];
        app.download(null, result -> downloaded[0] = result);
        Screen.idleUntil(() -> downloaded[0] != null);
        return app.appPath;
    }

    /** Downloads app 1, with the store module's category and product pages set as given. */
    public static NavigationDrawerActivity open(String zipCode, String mainPage, String secondPage) throws Exception {
        String appPath = download();
        Path plist = new File(appPath, TapProject.PROJECT_FILE).toPath();
        String text = new String(Files.readAllBytes(plist), StandardCharsets.UTF_8);
        String pages = "<string>%s</string>\n\t\t\t<key>SecondPageIdentifier</key>\n\t\t\t<string>%s</string>";
        Files.write(plist, text.replace(String.format(pages, "PageGenericGrid", "PageGenericList"), String.format(pages, mainPage, secondPage))
                .getBytes(StandardCharsets.UTF_8));
        return start(appPath, zipCode);
    }

    public static NavigationDrawerActivity open(String zipCode) throws Exception {
        return start(download(), zipCode);
    }

    /** Opens the project as MainActivity does and picks the store of the zip code. */
    public static NavigationDrawerActivity start(String appPath, String zipCode) {
        Application application = RuntimeEnvironment.getApplication();
        TapProject.init(application, appPath);
        TapProject.get().setModeTest(true);
        TapProject.launchProject(false);
        ProjectLoaderActivity loader = Robolectric.buildActivity(ProjectLoaderActivity.class,
                shadowOf(application).getNextStartedActivity()).setup().get();
        Screen.idleUntil(() -> loader.getSupportFragmentManager().findFragmentByTag("TapStorePickerZipCodeDialog") != null);
        DialogFragment picker = (DialogFragment) loader.getSupportFragmentManager().findFragmentByTag("TapStorePickerZipCodeDialog");
        ((EditText) picker.getDialog().findViewById(R.id.storepicker_zipcode)).setText(zipCode);
        picker.getDialog().findViewById(R.id.storepicker_button).performClick();
        Intent[] menu = new Intent[1];
        Screen.idleUntil(() -> (menu[0] = shadowOf(application).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(NavigationDrawerActivity.class, menu[0]).setup().get();
    }

    /** The fragment shown in the screen's container, once the pending transactions ran. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(TapActivity activity) {
        Screen.idleUntil(() -> true);
        activity.getSupportFragmentManager().executePendingTransactions();
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The dialog fragment shown under the tag. */
    @SuppressWarnings("unchecked")
    public static <T extends DialogFragment> T dialog(TapActivity activity, String tag) {
        Screen.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
