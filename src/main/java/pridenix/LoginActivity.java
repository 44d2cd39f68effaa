/*
 * Shows the login form and reports the user's choice back to its caller, without contacting the
 * server itself. When credentials are already stored, it fills the fields, locks them and turns
 * the button into a logout button. A click either saves the typed credentials and returns the
 * action "login", or clears stored session data and returns "logout". The caller reads that
 * "action" extra from the RESULT_OK intent.
 */
package pridenix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import rensavio.Utils.NetworkHelper;
import rensavio.Utils.SharedPreferencesHelper;

public class LoginActivity extends AppCompatActivity {

    private EditText login;
    private EditText password;
    private Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        login = (EditText) this.findViewById(R.id.login);
        password = (EditText) this.findViewById(R.id.password);

        loginButton = (Button) this.findViewById(R.id.loginButton);

        // Check if user is already logged in
        if (SharedPreferencesHelper.get("login_username", null) != null &&
                SharedPreferencesHelper.get("login_password", null) != null) {

            login.setText(SharedPreferencesHelper.get("login_username", null));
            // Removing the key listener makes the prefilled field read-only, so stored credentials
            // are shown but cannot be edited while logged in.
            login.setKeyListener(null);
            password.setText(SharedPreferencesHelper.get("login_password", null));
            password.setKeyListener(null);

            // Change login button text to let user log out
            loginButton.setText(R.string.account_button_logout);
        }

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // The login branch needs two things: no stored token, and the button still showing
                // its "Log In" label. Once the label has been swapped to the logout string above,
                // every click goes to the logout branch.
                if (SharedPreferencesHelper.get("token", null) == null &&
                        loginButton.getText().equals("Log In")) { // If user isn't logged in
                    // and if want to log in, try to log in
                    if (!NetworkHelper.onlineOrConnecting()) {
                        // Login is refused while offline. Every session key is removed and the
                        // caller is told to log out, which also empties its list.
                        Toast.makeText(getApplicationContext(), "You need to be connected to the internet !", Toast.LENGTH_LONG).show();
                        SharedPreferencesHelper.remove("token");
                        SharedPreferencesHelper.remove("idUser");
                        SharedPreferencesHelper.remove("login_username");
                        SharedPreferencesHelper.remove("login_password");
                        returnIntent.putExtra("action", "logout");
                    } else {
                        // Only stores the credentials; the caller's login() sends them to the
                        // server when it resumes.
                        SharedPreferencesHelper.put("login_username", login.getText().toString());
                        SharedPreferencesHelper.put("login_password", password.getText().toString());
                        returnIntent.putExtra("action", "login");
                    }
                } else {
                    // If user is already logged in and would like to log out, log out
                    returnIntent.putExtra("action", "logout");
                }

                // RESULT_OK is set on every path, so the caller always receives an action to act
                // on.
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {

        super.onPause();
    }


}
