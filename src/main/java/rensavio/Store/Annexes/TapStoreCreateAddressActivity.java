/*
 * Lets a logged-in user enter a new address, checks it locally and sends it to the store backend.
 * Pressing the create button copies every text field into a StoreUserAddress and runs
 * validateAddress. If a check fails, the first error is shown in a dialog; otherwise
 * TapStoreUsers.createUserAddress is called with the logged user id and app id from GlobalStore.
 * On a successful reply the server id is set on the address, the address is appended to the cart
 * user's address list and the activity closes. A failed reply shows the server's message in a
 * dialog instead.
 */
package rensavio.Store.Annexes;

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
import rensavio.Store.Manager.StoreUserAddress;
import rensavio.TapActivity;
import rensavio.TapStoreUsers;

public class TapStoreCreateAddressActivity extends TapActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The action bar shows an up arrow drawn with ic_back_cart; pressing it is handled in
        // onOptionsItemSelected, which closes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_cart);
        getSupportActionBar().setTitle(R.string.address_create_title);

        setContentView(R.layout.activity_store_create_address);

        // The fields are final so the click listener can read their text when the button is
        // pressed rather than when the screen is built.
        final EditText labelText = (EditText) findViewById(R.id.label_editText);
        final EditText firstNameText = (EditText) findViewById(R.id.firstname_editText);
        final EditText lastNameText = (EditText) findViewById(R.id.lastname_editText);
        final EditText address1Text = (EditText) findViewById(R.id.address1_editText);
        final EditText address2Text = (EditText) findViewById(R.id.address2_editText);
        final EditText zipcodeText = (EditText) findViewById(R.id.zipcode_editText);
        final EditText cityText = (EditText) findViewById(R.id.city_editText);
        final EditText phoneNumberText = (EditText) findViewById(R.id.phonenumber_editText);
        final EditText notesText = (EditText) findViewById(R.id.notes_editText);
        Button createButton = (Button) findViewById(R.id.create_button);

        createButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String label = labelText.getText().toString();
                String firstName = firstNameText.getText().toString();
                String lastName = lastNameText.getText().toString();
                String address1 = address1Text.getText().toString();
                String address2 = address2Text.getText().toString();
                String zipcode = zipcodeText.getText().toString();
                String city = cityText.getText().toString();
                String phoneNumber = phoneNumberText.getText().toString();
                String notes = notesText.getText().toString();
                // The address is final so the asynchronous callback can set the server id on the
                // same object it then stores.
                final StoreUserAddress address = new StoreUserAddress();

                address.setLabel(label);
                address.setFirstName(firstName);
                address.setLastName(lastName);
                address.setAddress_1(address1);
                address.setAddress_2(address2);
                address.setZipCode(zipcode);
                address.setCity(city);
                address.setPhoneNumber(phoneNumber);
                address.setNotes(notes);

                // A null result means every check passed; otherwise it holds the message of the
                // first check that failed.
                final String addressMessage = validateAddress(address);

                if (addressMessage == null) {
                    final String accountId = GlobalStore.getInstance().getLoggedUserId();

                    // The request is sent with API version "200" only when GlobalStore reports
                    // that same version.
                    if (GlobalStore.getInstance().getVersionAPI().equals("200")) {
                            TapStoreUsers.createUserAddress(address, accountId, GlobalStore.getInstance().getAppId(), "200", new TapStoreUsers.CreateUserCallback() {

                                @Override
                                public void createUserCallback(String objectId, String errorMessage) {
                                    // A non-null objectId is treated as success; errorMessage is
                                    // read only when objectId is null.
                                    if (objectId != null) {
                                        address.setAddressId(objectId);
                                        // The address is added to the user held by GlobalCart, so
                                        // later reads of that address list include it.
                                        GlobalCart.getInstance().getUser().getAddresses().add(address);
                                        finish();
                                    }
                                    else {
                                        AlertDialog alertDialog;
                                        alertDialog = new AlertDialog.Builder(
                                                TapStoreCreateAddressActivity.this).create();

                                        alertDialog.setTitle("An error occured");
                                        alertDialog.setMessage(errorMessage);
                                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        alertDialog.show();
                                    }
                                }
                            });
                        }
                    }
                else {
                    AlertDialog alertDialog;
                    alertDialog = new AlertDialog.Builder(
                            TapStoreCreateAddressActivity.this).create();

                    alertDialog.setTitle("An error occured");
                    alertDialog.setMessage(addressMessage);
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            }
        });
    }

    /**
     * Checks the required fields in a fixed order: label, first name, last name, first address
     * line, zip code, city, then phone. It returns the message for the first empty one, so only
     * one error appears at a time. The second address line and the notes are never checked.
     * TextUtils.isEmpty counts only null or zero-length text as empty, so a field holding just
     * spaces passes. When every field is filled, the phone number is parsed and checked with
     * libphonenumber. The method returns null only when everything passes.
     */
    public String validateAddress(StoreUserAddress address) {

        String errorMessage = null;

        if (TextUtils.isEmpty(address.getLabel())) {
            errorMessage = getString(R.string.address_error_label);
        } else if (TextUtils.isEmpty(address.getFirstName())) {
            errorMessage = getString(R.string.address_error_firstname);
        } else if (TextUtils.isEmpty(address.getLastName())) {
            errorMessage = getString(R.string.address_error_lastname);
        } else if (TextUtils.isEmpty(address.getAddress_1())) {
            errorMessage = getString(R.string.address_error_address);
        } else if (TextUtils.isEmpty(address.getZipcode())) {
            errorMessage = getString(R.string.address_error_zipcode);
        } else if (TextUtils.isEmpty(address.getCity())) {
            errorMessage = getString(R.string.address_error_city);
        } else if (TextUtils.isEmpty(address.getPhoneNumber())) {
            errorMessage = getString(R.string.address_error_phone);
        }

        else if (TextUtils.isEmpty(address.getPhoneNumber())) {
            errorMessage = getString(R.string.user_error_phonenumber);
        }
        else {

        String phoneNumberStr = address.getPhoneNumber();

            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            boolean isValid = false;

        try {

            // With "FR" as the default region, a number written without a country prefix is read
            // as a French number, while a number starting with + keeps its own country code.
            Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(phoneNumberStr, "FR");

            isValid = phoneNumberUtil.isValidNumber(phoneNumber);
        } catch (NumberParseException e) {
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
        // No menu items are added; the only action handled is the up arrow below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // android.R.id.home is the up arrow enabled in onCreate. Pressing it simply finishes this
        // activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
