package pridenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.Screen;
import standin.StandInServers;

/** Job: log in from LoginActivity, as MainActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void servers() {
        StandInServers.start();
    }

    @Before
    public void clean() {
        StandInServers.reset();
    }

    private ActivityController<MainActivity> logIn(String login, String password) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity.IntentForResult toLogin = shadowOf(main.get()).getNextStartedActivityForResult();
        main.pause();

        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
        ((EditText) screen.findViewById(R.id.login)).setText(login);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.loginButton).performClick();

        shadowOf(main.get()).receiveResult(toLogin.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        main.resume();
        return main;
    }

    @Test
    public void rightPasswordListsTheUsersApps() {
        ActivityController<MainActivity> main = logIn("demo@pridenix.example", "demo1234");

        ListView apps = (ListView) main.get().findViewById(android.R.id.list);
        Screen.idleUntil(() -> apps.getCount() == 6);
        assertTrue(Screen.texts(main.get()).contains("Pizzeria Demo"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        logIn("demo@pridenix.example", "nope");

        Screen.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Wrong login or password.", ShadowToast.getTextOfLatestToast());
    }
}
