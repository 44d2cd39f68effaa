package rensavio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import pridenix.TapApplication;
import rensavio.DataManager.GsonParser;
import rensavio.Menus.metro.ModuleActivity;
import rensavio.Utils.SharedPreferencesHelper;
import standin.Screen;

/**
 * Opens a sample project as the previewer does (log in, download the app, TapProject.init, launch
 * it: ProjectLoaderActivity until it starts the menu) and starts a module screen as the menus do:
 * ModuleActivity with the "module" extra.
 */
public final class Projects {

    private Projects() {
    }

    public static void open(int idApp) {
        AtomicReference<Object> download = new AtomicReference<>();
        WebService.login("demo@pridenix.example", "demo1234", (success, content) -> {
            JsonObject key0 = GsonParser.object(GsonParser.object(content, "login"), "key_0");
            SharedPreferencesHelper.put("token", GsonParser.string(key0, "token"));
            JsonObject app = new JsonObject();
            app.addProperty("id_app", String.valueOf(idApp));
            new TapApplication(app).download(null, download::set);
        });
        Screen.idleUntil(() -> download.get() != null);
        TapProject.init(RuntimeEnvironment.getApplication(), (String) download.get());
        TapProject.get().setModeTest(true);
        TapProject.intent = null;
        TapProject.launchProject(false);
        AppCompatActivity loader = (AppCompatActivity) next(RuntimeEnvironment.getApplication());
        Screen.idleUntil(() -> TapProject.intent != null || picker(loader) != null);
        if (TapProject.intent == null) {
            // several stores: the user's zip code picks one
            Dialog dialog = picker(loader).getDialog();
            ((EditText) dialog.findViewById(R.id.storepicker_zipcode)).setText("75011");
            dialog.findViewById(R.id.storepicker_button).performClick();
            Screen.idleUntil(() -> TapProject.intent != null);
        }
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        loader.finish();
    }

    private static DialogFragment picker(AppCompatActivity loader) {
        return (DialogFragment) loader.getSupportFragmentManager().findFragmentByTag("TapStorePickerZipCodeDialog");
    }

    public static ModuleActivity module(String identifier) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModuleActivity.class);
        intent.putExtra("module", identifier);
        return Robolectric.buildActivity(ModuleActivity.class, intent).setup().get();
    }

    /** The screen the activity started last, built and shown. */
    public static Activity next(ContextWrapper from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
