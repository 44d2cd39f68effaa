// The start example: does the host's part and no more. It starts the stand-in servers, launches
// pridenix.MainActivity in pridenix.MainApplication as the launcher would, types the login and
// password it is given (-Dlogin=..., -Dpassword=...) into the login screen as a user would, and
// prints what each screen shows. Run by the README's start command (mvn test -Dtest=Start).
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import pridenix.LoginActivity;
import pridenix.MainActivity;
import pridenix.R;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        StandInServers.start();

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity.IntentForResult toLogin = shadowOf(main.get()).getNextStartedActivityForResult();
        main.pause();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
        print("Login screen", Screen.texts(login));
        ((EditText) login.findViewById(R.id.login)).setText(System.getProperty("login", ""));
        ((EditText) login.findViewById(R.id.password)).setText(System.getProperty("password", ""));
        login.findViewById(R.id.loginButton).performClick();

        Intent result = shadowOf(login).getResultIntent();
        shadowOf(main.get()).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), result);
        main.resume();

        ListView apps = (ListView) main.get().findViewById(android.R.id.list);
        try {
            Screen.idleUntil(() -> apps.getCount() > 0);
        } catch (AssertionError e) {
            System.out.println("(no apps listed)");
        }
        print("Apps screen", Screen.texts(main.get()));
    }

    private static void print(String title, java.util.List<String> texts) {
        System.out.println("== " + title);
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }
}
