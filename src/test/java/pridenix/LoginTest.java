/*
 * Robolectric tests of the previewer's login and logout, run against servers that StandInServers
 * starts and resets before each test. Each test drives the screens through Previewer, waits with
 * Screen until an answer arrives, then checks the apps list, the latest toast, saved preferences
 * or files. The demo account lists six apps, and the messages asserted are the servers' own texts.
 */
package pridenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import rensavio.DataManager.GsonParser;
import rensavio.Utils.SharedPreferencesHelper;
import rensavio.WebService;
import standin.Screen;
import standin.StandInServers;

/** Job: log in from LoginActivity, as MainActivity starts it, and log out from the same screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void clean() {
        StandInServers.start();
        StandInServers.reset();
    }

    @After
    public void close() {
        // JUnit runs this after every test, whether it passed or failed.
        Screen.close();
    }

    @Test
    public void rightPasswordListsTheUsersApps() {
        ActivityController<MainActivity> main = Previewer.logIn("demo@pridenix.example", "demo1234");

        ListView apps = (ListView) main.get().findViewById(android.R.id.list);
        // Waits for the list to be filled; six is the number of apps the demo account has on the
        // servers.
        Screen.idleUntil(() -> apps.getCount() == 6);
        assertTrue(Screen.texts(main.get()).contains("Pizzeria Demo"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        // Only the password is wrong, and the toast shows the server's answer text.
        Previewer.logIn("demo@pridenix.example", "nope");

        Screen.idleUntilAnswered();
        assertEquals("Wrong login or password.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFieldsShowTheServersMessage() {
        // With a null login, Previewer.answerLogin types nothing, so the login is sent with both
        // fields empty.
        ActivityController<MainActivity> main = Previewer.logIn(null, null);

        Screen.idleUntilAnswered();
        assertEquals("Login and password are required.", ShadowToast.getTextOfLatestToast());
        // A refused login leaves the apps list empty.
        assertEquals(0, ((ListView) main.get().findViewById(android.R.id.list)).getCount());
    }

    @Test
    public void logOutDropsTheTokenAtTheServer() {
        ActivityController<MainActivity> main = Previewer.logIn("demo@pridenix.example", "demo1234");
        ListView apps = (ListView) main.get().findViewById(android.R.id.list);
        Screen.idleUntil(() -> apps.getCount() == 6);
        // Saved by the successful login, and read before logging out so the server can be asked
        // about it afterwards.
        String token = SharedPreferencesHelper.get("token", null);

        // With a user logged in, the login action opens LoginActivity again. Its button reads Log
        // Out, and answerLogin clicks it without typing anything.
        main.get().findViewById(R.id.action_login).performClick();
        LoginActivity screen = Previewer.answerLogin(main, null, null);
        assertEquals("Log Out", ((Button) screen.findViewById(R.id.loginButton)).getText().toString());

        Screen.idleUntil(() -> apps.getCount() == 0);
        Screen.idleUntilAnswered(); // the logout that main sent
        // Logging out also deletes the cache directory under the app's files.
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "cache").exists());
        final JsonObject[] answer = { null };
        // Asks the server about the old token directly. The callback fills a one-element array
        // because a lambda can only capture effectively final locals.
        WebService.getUser(token, (success, content) -> answer[0] = content);
        Screen.idleUntil(() -> answer[0] != null);
        assertEquals("Unknown or expired token.", GsonParser.string(answer[0], "message"));
    }

    @Test
    public void userListFailingAtTheServerEndsAfterOneNewLogin() {
        // Makes the user list request fail at the server while the login itself still succeeds.
        StandInServers.platform().setUserListFailing(true);
        ActivityController<MainActivity> main = Previewer.logIn("demo@pridenix.example", "demo1234");

        Screen.idleUntilAnswered(); // each failure asking a new login would never end
        // The failure is shown once as a toast, and the list stays empty.
        assertEquals("Server error.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) main.get().findViewById(android.R.id.list)).getCount());
    }
}
