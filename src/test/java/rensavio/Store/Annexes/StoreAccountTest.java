package rensavio.Store.Annexes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import rensavio.Menus.navigationdrawer.NavigationDrawerActivity;
import rensavio.R;
import rensavio.Store.Manager.GlobalCart;
import rensavio.Store.Manager.GlobalStore;
import rensavio.StoreApp;
import rensavio.TapStoreUsers;
import standin.Screen;
import standin.StandInServers;

/** Jobs of the "My account" screen: log in, log out, create an account, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class StoreAccountTest {

    /**
     * Runs before each test: the servers are started, then reset, so a test does not see an
     * account or a reset request left behind by an earlier one.
     */
    @Before
    public void clean() {
        StandInServers.start();
        StandInServers.reset();
    }

    @After
    public void close() {
        Screen.close();
    }

    /**
     * Presses the neutral button of the latest alert, then idles the main looper so the click's
     * handlers have run before the caller checks anything.
     */
    private static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asks the back end directly whether the user record has a passwordResetRequestedAt field;
     * only the field's presence is tested, not its value.
     */
    private static boolean resetMailAsked(String userId) {
        return StoreApp.backend("getstoreuser", "userId=" + userId).getAsJsonObject("content")
                .getAsJsonObject("user").has("passwordResetRequestedAt");
    }

    @Test
    public void logInShowsTheServicesWithTheUsersAddressesAndOrders() {
        NavigationDrawerActivity menu = StoreApp.account("client@pizzeria.example", "client123");

        StoreApp.loggedIn(menu);
        assertTrue(Screen.texts(menu).contains("Your addresses"));
        // These counts are user0001's seeded data: two addresses, one current order and two past
        // orders, the same numbers the address and order tests rely on.
        assertEquals("user0001", GlobalStore.getInstance().getLoggedUserId());
        assertEquals(2, GlobalCart.getInstance().getUser().getAddresses().size());
        assertEquals(1, GlobalStore.getInstance().getCurrentOrders().size());
        assertEquals(2, GlobalStore.getInstance().getPastOrders().size());
    }

    @Test
    public void wrongPasswordShowsTheWrongPasswordAlert() {
        NavigationDrawerActivity menu = StoreApp.account("client@pizzeria.example", "client124");

        // The refusal arrives asynchronously, so the test idles until the message appears;
        // afterwards no user may be stored and the login form (R.id.left) must still be visible.
        Screen.idleUntil(() -> "Wrong e-mail or password.".equals(StoreApp.latestMessage()));
        assertNull(GlobalStore.getInstance().getLoggedUserId());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.left).getVisibility());
    }

    @Test
    public void accountToMigrateGetsTheMigrationAlertAndTheResetMail() {
        StoreApp.account("ancien@pizzeria.example", "ancien123");

        Screen.idleUntil(() -> StoreApp.latestMessage() != null && StoreApp.latestMessage().startsWith("Your account has moved"));
        // The migration alert comes first, and no reset mail has been asked for yet; the request
        // reaches the server only after the alert is confirmed with clickOk, and the user stays
        // logged out.
        assertFalse(resetMailAsked("user0002"));
        clickOk();
        Screen.idleUntil(() -> resetMailAsked("user0002"));
        assertNull(GlobalStore.getInstance().getLoggedUserId());
    }

    @Test
    public void logOutShowsTheLoginFormAndForgetsTheUser() {
        NavigationDrawerActivity menu = StoreApp.account("client@pizzeria.example", "client123");
        StoreApp.loggedIn(menu);

        // The logout is checked straight after the click without idling, so the form and both
        // singletons are expected to change synchronously.
        menu.findViewById(R.id.logout_button).performClick();

        assertEquals(View.VISIBLE, menu.findViewById(R.id.left).getVisibility());
        assertNull(GlobalStore.getInstance().getLoggedUserId());
        assertNull(GlobalCart.getInstance().getUser());
    }

    @Test
    public void reopeningTheProjectDropsTheStoreUserAndTheCartUserTogether() {
        StoreApp.loggedIn(StoreApp.account("client@pizzeria.example", "client123"));

        NavigationDrawerActivity menu = StoreApp.open();
        StoreApp.module(menu, "My account");

        // Only requires the two singletons to agree, whatever state they end in: a store user
        // without a cart user, or a cart user without a store user, fails.
        assertEquals(GlobalStore.getInstance().getLoggedUserId() == null, GlobalCart.getInstance().getUser() == null);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.left).getVisibility());
    }

    /**
     * Opens the app, goes to My account, follows the sign-up button to the create-user screen and
     * fills it through StoreApp.signUp; the server's reply may come later, so callers check the
     * outcome themselves.
     */
    private static TapStoreCreateUserActivity signUp(String email, String phone) {
        NavigationDrawerActivity menu = StoreApp.open();
        StoreApp.module(menu, "My account");
        menu.findViewById(R.id.signup_button).performClick();
        TapStoreCreateUserActivity screen = StoreApp.next(menu, TapStoreCreateUserActivity.class).get();
        StoreApp.signUp(screen, email, phone);
        return screen;
    }

    @Test
    public void signUpCreatesTheAccountAndHandsBackItsLogin() {
        TapStoreCreateUserActivity screen = signUp("nina@pizzeria.example", "06 11 22 33 44");

        Screen.idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("nina@pizzeria.example", GlobalCart.getInstance().createdUserName);
        assertEquals("nina2025", GlobalCart.getInstance().createdPassword);
        // Logging in on the back end with the handed-back credentials proves that the account
        // exists with exactly this e-mail and password.
        assertNotNull(StoreApp.backend("loginstoreuser", "login=nina@pizzeria.example&pwd=nina2025")
                .getAsJsonObject("content").getAsJsonObject("loginuser"));
    }

    @Test
    public void signUpRefusesAnInvalidPhoneAndAnEmailAlreadyUsed() {
        TapStoreCreateUserActivity screen = signUp("nina@pizzeria.example", "0611");
        // The short phone number is refused on the spot, so the message is read without idling;
        // the e-mail already in use needs the server's answer, hence idleUntil below.
        assertEquals("This phone number is not valid.", StoreApp.latestMessage());

        screen = signUp("client@pizzeria.example", "0611223344");
        Screen.idleUntil(() -> "An account already exists with this email address.".equals(StoreApp.latestMessage()));
        // After a refusal the form stays open so the user can correct it.
        assertFalse(screen.isFinishing());
    }

    /**
     * Opens the forgotten-password screen from My account, types the e-mail and presses send; it
     * does not wait for the server's reply.
     */
    private static TapStoreForgotPasswordActivity forgotPassword(String email) {
        NavigationDrawerActivity menu = StoreApp.open();
        StoreApp.module(menu, "My account");
        menu.findViewById(R.id.forgetpassword_button).performClick();
        TapStoreForgotPasswordActivity screen = StoreApp.next(menu, TapStoreForgotPasswordActivity.class).get();
        ((EditText) screen.findViewById(R.id.email_editText)).setText(email);
        screen.findViewById(R.id.send_button).performClick();
        return screen;
    }

    @Test
    public void forgotPasswordSendsTheResetMail() {
        TapStoreForgotPasswordActivity screen = forgotPassword("client@pizzeria.example");

        Screen.idleUntil(() -> "An e-mail has been sent to you to reset your password.".equals(StoreApp.latestMessage()));
        assertTrue(resetMailAsked("user0001"));
        clickOk();
        // The screen closes only after a successful request is confirmed; the unknown-address test
        // below checks that it stays open after an error.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void forgotPasswordForAnUnknownEmailShowsTheServersMessage() {
        TapStoreForgotPasswordActivity screen = forgotPassword("personne@pizzeria.example");

        Screen.idleUntil(() -> "No account uses this email address.".equals(StoreApp.latestMessage()));
        clickOk();
        assertFalse(screen.isFinishing());
    }

    @Test
    public void unknownStoreUserGivesNoUserAndTheServersMessage() {
        StoreApp.open("75011");
        // The callback may run later, and a lambda cannot assign a local variable, so its two
        // arguments are stored in a one-slot array and the test idles until that slot is filled.
        Object[][] got = new Object[1][];
        TapStoreUsers.getStoreUser("user9999", GlobalStore.getInstance().getAppId(), "200",
                (user, message) -> got[0] = new Object[] { user, message });
        Screen.idleUntil(() -> got[0] != null);

        assertNull(got[0][0]);
        assertEquals("Unknown user.", got[0][1]);
    }
}
