package pridenix;

import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.Screen;

/** The previewer as a user drives it: MainActivity starts LoginActivity, the user types and clicks. */
public final class Previewer {

    private Previewer() {
    }

    /** Answers the LoginActivity that main started (from onCreate or its login button) with a click. */
    static LoginActivity answerLogin(ActivityController<MainActivity> main, String login, String password) {
        ShadowActivity.IntentForResult toLogin = shadowOf(main.get()).getNextStartedActivityForResult();
        main.pause();

        LoginActivity screen = Screen.open(LoginActivity.class, toLogin.intent).get();
        if (login != null) {
            ((EditText) screen.findViewById(R.id.login)).setText(login);
            ((EditText) screen.findViewById(R.id.password)).setText(password);
        }
        screen.findViewById(R.id.loginButton).performClick();

        shadowOf(main.get()).receiveResult(toLogin.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        main.resume();
        return screen;
    }

    /** Starts main, lets its first login (with no saved login yet) be answered, then types into the login screen. */
    public static ActivityController<MainActivity> logIn(String login, String password) {
        ActivityController<MainActivity> main = Screen.open(MainActivity.class, null);
        Screen.idleUntilAnswered();
        answerLogin(main, login, password);
        return main;
    }
}
