/*
 * Drives a sign-up form. A tap on the create button first checks the four fields locally with
 * validateUser and calls the server through TapStoreUsers.createStoreUser only when all of them
 * pass. Both local and server errors go through showError as a simple dialog. The up arrow only
 * finishes the screen without setting a result, so the caller receives RESULT_CANCELED.
 */
package rensavio.Store.Annexes;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import rensavio.R;
import rensavio.Store.Manager.GlobalCart;
import rensavio.Store.Manager.GlobalStore;
import rensavio.TapActivity;
import rensavio.TapStoreUsers;

/**
 * Sign-up form. On success the new login is left in GlobalCart.createdUserName / createdPassword
 * and the screen closes with RESULT_OK, so the cart login can use it.
 */
public class TapStoreCreateUserActivity extends TapActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar shows a custom back icon and the title; a tap on it arrives in
        // onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_cart);
        getSupportActionBar().setTitle(R.string.user_create_title);

        setContentView(R.layout.activity_store_create_user);

        final EditText emailText = (EditText) findViewById(R.id.email_editText);
        final EditText passwordText = (EditText) findViewById(R.id.password_editText);
        final EditText firstNameText = (EditText) findViewById(R.id.firstname_editText);
        final EditText phoneNumberText = (EditText) findViewById(R.id.phonenumber_editText);
        Button createButton = (Button) findViewById(R.id.create_button);

        createButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Email and password are final because the asynchronous callback stores them in
                // GlobalCart after the server accepts them.
                final String email = emailText.getText().toString();
                final String password = passwordText.getText().toString();
                String firstName = firstNameText.getText().toString();
                String phoneNumber = phoneNumberText.getText().toString();

                // A null result means every field passed; otherwise it is the message to show.
                String userMessage = validateUser(email, password, firstName, phoneNumber);

                if (userMessage == null) {
                    // The app id comes from the GlobalStore singleton; the literal "200" is passed
                    // unchanged to createStoreUser.
                    TapStoreUsers.createStoreUser(email, password, firstName, phoneNumber, GlobalStore.getInstance().getAppId(), "200", new TapStoreUsers.CreateUserCallback() {

                        @Override
                        public void createUserCallback(String userId, String errorMessage) {
                            // A non-null userId means the account was created; otherwise the
                            // errorMessage from the callback is shown.
                            if (userId != null) {
                                GlobalCart.getInstance().createdUserName = email;
                                GlobalCart.getInstance().createdPassword = password;
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                            else {
                                showError(errorMessage);
                            }
                        }
                    });
                }
                else {
                    showError(userMessage);
                }
            }
        });
    }

    /**
     * Each call builds a new dialog whose single neutral OK button only dismisses it.
     */
    private void showError(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(TapStoreCreateUserActivity.this).create();

        alertDialog.setTitle("An error occured");
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Returns the message of the first empty or invalid field, or null when the form is complete.
     * The phone number is read with region FR unless it starts with +.
     */
    public String validateUser(String email, String password, String firstName, String phoneNumberStr) {

        // Stays null unless a check below fails.
        String errorMessage = null;

        // Checks run in field order and only the first failure is reported; for example, an empty
        // email and an empty password produce only the email message.
        if (TextUtils.isEmpty(email)) {
            errorMessage = getString(R.string.user_error_email);
        } else if (TextUtils.isEmpty(password)) {
            errorMessage = getString(R.string.user_error_password);
        } else if (TextUtils.isEmpty(firstName)) {
            errorMessage = getString(R.string.user_error_firstname);
        } else if (TextUtils.isEmpty(phoneNumberStr)) {
            errorMessage = getString(R.string.user_error_phonenumber);
        } else {
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            boolean isValid = false;

            try {
                // Without a leading +, the number is read as a French national number, so "06 12
                // 34 56 78" is accepted; a number such as "+44 ..." is read with its own country
                // code.
                Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(phoneNumberStr, "FR");
                // isValidNumber checks the number's length and prefix against the library's
                // metadata for its region, not only whether it parses.
                isValid = phoneNumberUtil.isValidNumber(phoneNumber);
            } catch (NumberParseException e) {
                // A parse failure leaves isValid false, so the invalid-number message follows.
                System.err.println("NumberParseException was thrown: " + e.toString());
            }

            if (isValid == false) {
                errorMessage = getString(R.string.user_error_phonenumber_invalid);
            }
        }

        return errorMessage;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the options menu, but no items are added to it here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int id = item.getItemId();

        // The up arrow closes the screen without calling setResult.
        if (id == android.R.id.home) {
            this.finish();
            handled = true;
        }
        else {
            // Every other item goes to TapActivity's own handling.
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
