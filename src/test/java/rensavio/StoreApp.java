package rensavio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import pridenix.Previewer;
import pridenix.TapApplication;
import rensavio.Menus.metro.ModuleActivity;
import rensavio.Menus.navigationdrawer.NavigationDrawerActivity;
import rensavio.Store.Annexes.TapStoreCreateUserActivity;
import standin.Screen;

/** Opens app 1 "Pizzeria Demo": as a user does through the previewer, or as the previewer does through Projects. */
public final class StoreApp {

    private StoreApp() {
    }

    /** Logs in to the previewer, downloads and opens app 1: the loader, started as the program starts it. */
    public static ProjectLoaderActivity loader() {
        ListView apps = (ListView) Previewer.logIn("demo@pridenix.example", "demo1234").get().findViewById(android.R.id.list);
        Screen.idleUntil(() -> apps.getCount() == 6);
        int row = 0;
        while (((TapApplication) apps.getItemAtPosition(row)).idApp != 1) {
            row++;
        }
        final int appRow = row;
        TextView button = (TextView) apps.getAdapter().getView(appRow, null, apps).findViewById(R.id.download_open);
        if ("Download".equals(button.getText().toString())) {
            button.performClick();
            Screen.idleUntil(() -> "Open".equals(((TextView) apps.getAdapter().getView(appRow, null, apps)
                    .findViewById(R.id.download_open)).getText().toString()));
        }
        apps.getAdapter().getView(appRow, null, apps).findViewById(R.id.download_open).performClick();
        return Projects.next(ProjectLoaderActivity.class);
    }

    /** The loader's zip code picker, once the store settings have arrived. */
    public static Dialog zipPicker(ProjectLoaderActivity loader) {
        return dialog(loader, "TapStorePickerZipCodeDialog").getDialog();
    }

    /** Types the zip code into the picker and validates it. */
    public static void pickZip(Dialog picker, String zip) {
        ((EditText) picker.findViewById(R.id.storepicker_zipcode)).setText(zip);
        picker.findViewById(R.id.storepicker_button).performClick();
    }

    /** Picks the store of the zip code in the loader's picker; the menu that the loader opens once the catalog has arrived. */
    public static NavigationDrawerActivity pick(ProjectLoaderActivity loader, String zipCode) {
        pickZip(zipPicker(loader), zipCode);
        return Projects.next(NavigationDrawerActivity.class);
    }

    /** Opens the project through the previewer and the loader, with store0001 (Paris) picked, and closes the welcome dialog. */
    public static NavigationDrawerActivity open() {
        NavigationDrawerActivity menu = pick(loader(), "75011");
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        return menu;
    }

    /** Downloads app 1 through Projects, with the store module's category and product pages set as given. */
    public static NavigationDrawerActivity open(String zipCode, String mainPage, String secondPage) throws Exception {
        String appPath = Projects.download(1);
        Path plist = new File(appPath, TapProject.PROJECT_FILE).toPath();
        String text = new String(Files.readAllBytes(plist), StandardCharsets.UTF_8);
        String pages = "<string>%s</string>\n\t\t\t<key>SecondPageIdentifier</key>\n\t\t\t<string>%s</string>";
        Files.write(plist, text.replace(String.format(pages, "PageGenericGrid", "PageGenericList"), String.format(pages, mainPage, secondPage))
                .getBytes(StandardCharsets.UTF_8));
        return start(appPath, zipCode);
    }

    public static NavigationDrawerActivity open(String zipCode) {
        return start(Projects.download(1), zipCode);
    }

    /** Opens the project as MainActivity does (test mode) and picks the store of the zip code. */
    public static NavigationDrawerActivity start(String appPath, String zipCode) {
        ProjectLoaderActivity loader = Projects.launch(appPath);
        TapProject.get().setModeTest(true);
        return pick(loader, zipCode);
    }

    /** Picks the menu entry with that title, as the drawer does. */
    public static void module(NavigationDrawerActivity menu, String title) {
        ListView drawer = (ListView) menu.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (title.equals(drawer.getItemAtPosition(i).toString())) {
                drawer.performItemClick(null, i, i);
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** ModuleActivity with the "module" extra, as the list, buttons and metro menus start it. */
    public static ModuleActivity module(String identifier) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModuleActivity.class);
        intent.putExtra("module", identifier);
        return Screen.open(ModuleActivity.class, intent).get();
    }

    /** Opens "My account" and logs in there as the store client; waits for the orders. */
    public static NavigationDrawerActivity account(String login, String password) {
        NavigationDrawerActivity menu = open();
        module(menu, "My account");
        ((EditText) menu.findViewById(R.id.login_editText)).setText(login);
        ((EditText) menu.findViewById(R.id.password_editText)).setText(password);
        menu.findViewById(R.id.login_button).performClick();
        return menu;
    }

    /** Waits until "My account" shows the logged-in side. */
    public static void loggedIn(NavigationDrawerActivity menu) {
        Screen.idleUntil(() -> menu.findViewById(R.id.right).getVisibility() == View.VISIBLE);
    }

    /** Logs in "My account" as client@pizzeria.example and opens the service of that row. */
    public static <T extends Activity> ActivityController<T> service(int row, Class<T> type) {
        NavigationDrawerActivity menu = account("client@pizzeria.example", "client123");
        loggedIn(menu);
        ((ListView) menu.findViewById(R.id.services_list)).performItemClick(null, row, row);
        return next(menu, type);
    }

    /** Fills the sign-up form for Nina (password nina2025) and sends it. */
    public static void signUp(TapStoreCreateUserActivity screen, String email, String phone) {
        ((EditText) screen.findViewById(R.id.email_editText)).setText(email);
        ((EditText) screen.findViewById(R.id.password_editText)).setText("nina2025");
        ((EditText) screen.findViewById(R.id.firstname_editText)).setText("Nina");
        ((EditText) screen.findViewById(R.id.phonenumber_editText)).setText(phone);
        screen.findViewById(R.id.create_button).performClick();
    }

    /** A GET on the store back end for app 1 (to read what the server holds); its "content". */
    public static JsonObject backend(String call, String query) {
        try {
            URL url = new URL("http://store-backend.example/rest/" + call + "?appId=pizzeria-demo&version=200&" + query);
            try (InputStream in = url.openStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getAsJsonObject();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The message of the latest dialog shown, or null when it holds none. */
    public static String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message instanceof TextView ? ((TextView) message).getText().toString() : null;
    }

    /** Starts the activity that the screen started last, as Android would. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return Screen.open(type, intent);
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
    public static <T extends DialogFragment> T dialog(AppCompatActivity activity, String tag) {
        Screen.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
