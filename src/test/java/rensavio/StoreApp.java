package rensavio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import pridenix.LoginActivity;
import pridenix.MainActivity;
import pridenix.TapApplication;
import rensavio.Menus.navigationdrawer.NavigationDrawerActivity;
import standin.Screen;

/** Opens app 1 "Pizzeria Demo" as a user does: previewer login, download, open, loader chain. */
public final class StoreApp {

    private StoreApp() {
    }

    /** Logs in to the previewer, downloads and opens app 1: the loader, started as the program starts it. */
    public static ActivityController<ProjectLoaderActivity> loader() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity.IntentForResult toLogin = shadowOf(main.get()).getNextStartedActivityForResult();
        main.pause();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
        ((EditText) login.findViewById(R.id.login)).setText("demo@pridenix.example");
        ((EditText) login.findViewById(R.id.password)).setText("demo1234");
        login.findViewById(R.id.loginButton).performClick();
        shadowOf(main.get()).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        main.resume();

        ListView apps = (ListView) main.get().findViewById(android.R.id.list);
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

        return Robolectric.buildActivity(ProjectLoaderActivity.class, started(ProjectLoaderActivity.class)).setup();
    }

    /** The loader's zip code picker, once the store settings have arrived. */
    public static Dialog zipPicker(ActivityController<ProjectLoaderActivity> loader) {
        Screen.idleUntil(() -> loader.get().getSupportFragmentManager().findFragmentByTag("TapStorePickerZipCodeDialog") != null);
        Fragment picker = loader.get().getSupportFragmentManager().findFragmentByTag("TapStorePickerZipCodeDialog");
        return ((DialogFragment) picker).getDialog();
    }

    /** Types the zip code into the picker and validates it. */
    public static void pickZip(Dialog picker, String zip) {
        ((EditText) picker.findViewById(R.id.storepicker_zipcode)).setText(zip);
        picker.findViewById(R.id.storepicker_button).performClick();
    }

    /** The menu that the loader opens once the catalog has arrived. */
    public static NavigationDrawerActivity menu() {
        Screen.idleUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName())) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        return Robolectric.buildActivity(NavigationDrawerActivity.class, started(NavigationDrawerActivity.class)).setup().get();
    }

    /** The next activity started in the application (the previewer's login aside), which must be of that type. */
    private static Intent started(Class<?> type) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent().getClassName().equals(LoginActivity.class.getName()));
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getName() + " to start, got " + intent);
        }
        return intent;
    }

    /** Opens the project through the loader, with store0001 (Paris) picked, and closes the welcome dialog. */
    public static NavigationDrawerActivity open() {
        pickZip(zipPicker(loader()), "75011");
        NavigationDrawerActivity menu = menu();
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        return menu;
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

    /** Opens "My account" and logs in there as the store client; waits for the orders. */
    public static NavigationDrawerActivity account(String login, String password) {
        NavigationDrawerActivity menu = open();
        module(menu, "My account");
        ((EditText) menu.findViewById(R.id.login_editText)).setText(login);
        ((EditText) menu.findViewById(R.id.password_editText)).setText(password);
        menu.findViewById(R.id.login_button).performClick();
        return menu;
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
    public static <T extends android.app.Activity> ActivityController<T> next(android.app.Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, intent).setup();
    }
}
