/*
 * Shows an e-mail field and a send button under an action bar with a back arrow. Pressing send
 * passes the typed text, the device language and the store's app id to
 * TapStoreUsers.retrievePwdStoreUser, and its callback opens a dialog. On success, the dialog's OK
 * also closes the screen. On error, it shows the returned message and leaves the screen open for
 * another try. The home arrow closes the screen too.
 */
package rensavio.Store.Annexes;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.Locale;

import rensavio.R;
import rensavio.Store.Manager.GlobalStore;
import rensavio.TapActivity;
import rensavio.TapStoreUsers;

/**
 * Asks the store back end to send a new password to the e-mail entered, then tells the outcome.
 */
public class TapStoreForgotPasswordActivity extends TapActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The custom back icon becomes the home button, and onOptionsItemSelected answers it by
        // finishing.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_cart);
        getSupportActionBar().setTitle(R.string.forgot_password_title);

        setContentView(R.layout.activity_store_forgot_password);

        // Declared final so the click listener can read the field's text when pressed, not when
        // created.
        final EditText emailText = (EditText) findViewById(R.id.email_editText);
        Button sendButton = (Button) findViewById(R.id.send_button);

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The address is sent exactly as typed: nothing here trims or checks it, so an
                // empty field is sent as an empty string.
                String email = emailText.getText().toString();

                // The language is the lowercase ISO code of the default locale, for example "fr".
                TapStoreUsers.retrievePwdStoreUser(email, Locale.getDefault().getLanguage(), GlobalStore.getInstance().getAppId(), "200", new TapStoreUsers.SuccessCallback() {

                    @Override
                    public void successCallback(int result, String errorMessage) {
                        // The activity is the builder's context, so the dialog belongs to this
                        // screen.
                        AlertDialog alertDialog = new AlertDialog.Builder(TapStoreForgotPasswordActivity.this).create();

                        // 0 is success; a failed request also answers 0, but with its message.
                        if (result == 0 && errorMessage == null) {
                            alertDialog.setMessage(getString(R.string.forgot_password_sent));
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Dismiss comes before finish, so the dialog is closed before
                                    // this screen goes away and the previous one shows.
                                    finish();
                                }
                            });
                        }
                        else {
                            // Only the error branch sets a title; errorMessage is shown as
                            // received.
                            alertDialog.setTitle(getString(R.string.alert_dialog_error));
                            alertDialog.setMessage(errorMessage);
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                        }
                        alertDialog.show();
                    }
                });
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items added leaves the home arrow as the only action.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int id = item.getItemId();

        // android.R.id.home is the up arrow enabled in onCreate.
        if (id == android.R.id.home) {
            this.finish();
            handled = true;
        }
        else {
            // Any other item is left to the parent class to handle.
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
