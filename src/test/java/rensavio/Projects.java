package rensavio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import pridenix.LoginActivity;
import pridenix.TapApplication;
import rensavio.DataManager.GsonParser;
import rensavio.Utils.SharedPreferencesHelper;
import standin.Screen;

/** Opens a project as the previewer does: logs in, downloads the app, TapProject.init and launchProject. */
public final class Projects {

    private Projects() {
    }

    /** Logs in through WebService and downloads the app; gives its appPath. */
    public static String download(int idApp) {
        final Object[] done = { null };
        WebService.login("demo@pridenix.example", "demo1234", (success, content) -> {
            JsonObject key0 = GsonParser.object(GsonParser.object(content, "login"), "key_0");
            SharedPreferencesHelper.put("token", GsonParser.string(key0, "token"));
            done[0] = success;
        });
        Screen.idleUntil(() -> done[0] != null);

        JsonObject json = new JsonObject();
        json.addProperty("id_app", String.valueOf(idApp));
        TapApplication app = new TapApplication(json);
        done[0] = null;
        app.download(null, result -> done[0] = result);
        Screen.idleUntil(() -> done[0] != null);
        if (done[0] instanceof Exception)
            throw new AssertionError((Exception) done[0]);
        return app.appPath;
    }

    /** TapProject.init and launchProject, as MainActivity opens a project: the loader screen. */
    public static ProjectLoaderActivity launch(String appPath) {
        TapProject.init(RuntimeEnvironment.getApplication(), appPath);
        TapProject.launchProject(false);
        return next(ProjectLoaderActivity.class);
    }

    public static ProjectLoaderActivity open(int idApp) {
        return launch(download(idApp));
    }

    /** The menu screen that the chain opens for the app. */
    public static <T extends Activity> T menu(int idApp, Class<T> expected) {
        open(idApp);
        return next(expected);
    }

    /** Waits for the next screen the application starts (the previewer's login aside) and builds it. */
    public static <T extends Activity> T next(Class<T> expected) {
        Application application = RuntimeEnvironment.getApplication();
        final Intent[] started = { null };
        Screen.idleUntil(() -> (started[0] = shadowOf(application).getNextStartedActivity()) != null
                && !started[0].getComponent().getClassName().equals(LoginActivity.class.getName()));
        if (!expected.getName().equals(started[0].getComponent().getClassName()))
            throw new AssertionError("started " + started[0].getComponent().getClassName());
        return Screen.open(expected, started[0]).get();
    }
}
