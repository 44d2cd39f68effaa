/*
 * Shows a form filled from one stored address of the logged-in cart user, chosen by the
 * "addressId" intent extra, and sends the edited values to the server. On validate, the fields are
 * copied into a new StoreUserAddress with the same id and checked by validateAddress. Only then
 * are they sent through TapStoreUsers.updateUserAddress. Only a null error in that callback writes
 * the values onto the looked-up address and closes the screen. A validation failure or a server
 * error shows a one-button alert and leaves the form open for another try, and the up arrow closes
 * the screen without saving.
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

import rensavio.R;
import rensavio.Store.Manager.GlobalCart;
import rensavio.Store.Manager.GlobalStore;
import rensavio.Store.Manager.StoreUserAddress;
import rensavio.TapActivity;
import rensavio.TapStoreUsers;

public class TapStoreUpdateAddressActivity extends TapActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_cart);
        getSupportActionBar().setTitle(R.string.address_update_title);

        setContentView(R.layout.activity_store_create_address);

        final EditText labelText = (EditText) findViewById(R.id.label_editText);
        final  EditText firstNameText = (EditText) findViewById(R.id.firstname_editText);
        final  EditText lastNameText = (EditText) findViewById(R.id.lastname_editText);
        final  EditText address1Text = (EditText) findViewById(R.id.address1_editText);
        final  EditText address2Text = (EditText) findViewById(R.id.address2_editText);
        final  EditText zipcodeText = (EditText) findViewById(R.id.zipcode_editText);
        final  EditText cityText = (EditText) findViewById(R.id.city_editText);
        final  EditText phoneNumberText = (EditText) findViewById(R.id.phonenumber_editText);
        final  EditText notesText = (EditText) findViewById(R.id.notes_editText);

        // The launching intent must carry an "addressId" extra. When an intent has no extras at
        // all, getExtras() returns null and this line throws.
        String addressId = getIntent().getExtras().getString("addressId");
        // Every field read below dereferences this result without a check, so the id must match an
        // address of the current cart user.
        final StoreUserAddress address = GlobalCart.getInstance().getUser().getAddresseWithAddressId(addressId);

        // Each stored value is copied only when non-null. An absent value leaves its field as the
        // layout inflated it.
        if (address.getLabel() != null)
            labelText.setText(address.getLabel());

        if (address.getFirstName() != null)
            firstNameText.setText(address.getFirstName());

        if (address.getLastName() != null)
            lastNameText.setText(address.getLastName());

        if (address.getAddress_1() != null)
            address1Text.setText(address.getAddress_1());

        if (address.getAddress_2() != null)
            address2Text.setText(address.getAddress_2());

        if (address.getZipcode() != null)
            zipcodeText.setText(address.getZipcode());

        if (address.getCity() != null)
            cityText.setText(address.getCity());

        if (address.getPhoneNumber() != null)
            phoneNumberText.setText(address.getPhoneNumber());

        if (address.getNotes() != null)
            notesText.setText(address.getNotes());


        // The screen reuses the create-address layout, so its create button is relabelled here as
        // the validate action.
        Button validateButton = (Button) findViewById(R.id.create_button);
        validateButton.setText(R.string.button_validate);

        validateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The texts are read at click time, so they reflect the user's edits. They are
                // captured by the server callback below and written onto the original address only
                // after success.
                String label = labelText.getText().toString();
                String firstName = firstNameText.getText().toString();
                String lastName = lastNameText.getText().toString();
                String address1 = address1Text.getText().toString();
                String address2 = address2Text.getText().toString();
                String zipcode = zipcodeText.getText().toString();
                String city = cityText.getText().toString();
                String phoneNumber = phoneNumberText.getText().toString();
                String notes = notesText.getText().toString();

                // The edits go to a copy; the user's address takes them once the server has them.
                StoreUserAddress edited = new StoreUserAddress();
                // The copy keeps the original id so the update targets the same address. Optional
                // fields left blank become empty strings, not nulls.
                edited.setAddressId(address.getAddressId());
                edited.setLabel(label);
                edited.setFirstName(firstName);
                edited.setLastName(lastName);
                edited.setAddress_1(address1);
                edited.setAddress_2(address2);
                edited.setZipCode(zipcode);
                edited.setCity(city);
                edited.setPhoneNumber(phoneNumber);
                edited.setNotes(notes);

                // null means every required field is non-empty. Otherwise this holds the message
                // for the first failing field.
                String addressMessage = validateAddress(edited);
                if (addressMessage == null)
                {
                    String accountId = GlobalCart.getInstance().getUser().getUserId();
                    // The "200" literal is the same value that getVersionAPI is compared against
                    // elsewhere in these screens. The result arrives in the callback as a null or
                    // non-null error message.
                    TapStoreUsers.updateUserAddress(edited, accountId, GlobalStore.getInstance().getAppId(), "200", new TapStoreUsers.UpdateUserCallback()
                    {
                        @Override
                        public void updateUserCallback(String errorMessage)
                        {
                            // If the update fails, the looked-up address keeps its old values,
                            // because only this branch copies the form values onto it.
                            if (errorMessage == null)
                            {
                                address.setLabel(label);
                                address.setFirstName(firstName);
                                address.setLastName(lastName);
                                address.setAddress_1(address1);
                                address.setAddress_2(address2);
                                address.setZipCode(zipcode);
                                address.setCity(city);
                                address.setPhoneNumber(phoneNumber);
                                address.setNotes(notes);
                                TapStoreUpdateAddressActivity.this.finish();
                            }
                            else
                            {
                                // The server's message is shown as given. The form stays open with
                                // the user's input, so tapping validate again resends it.
                                final AlertDialog alertDialog = new AlertDialog.Builder(TapStoreUpdateAddressActivity.this).create();
                                alertDialog.setTitle("An error occured");
                                alertDialog.setMessage(errorMessage);
                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                });
                                alertDialog.show();
                            }
                        }
                    });
                }
                else
                {
                    // Shows the message for the first empty required field. Nothing has been sent
                    // at this point.
                    final AlertDialog alertDialog = new AlertDialog.Builder(TapStoreUpdateAddressActivity.this).create();
                    alertDialog.setTitle("An error occured");
                    alertDialog.setMessage(addressMessage);
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            }
        });

    }

    /**
     * Checks the fields in a fixed order and returns the string resource of the first empty one,
     * so only one problem is reported at a time. For example, a label of "Home" with an empty
     * first name returns address_error_firstname without looking further. TextUtils.isEmpty treats
     * null and "" as empty, but a field holding only spaces passes. address2 and notes are not
     * checked, so they may be left blank.
     */
    public String validateAddress(StoreUserAddress address)
    {
        if (TextUtils.isEmpty(address.getLabel()))
            return getString(R.string.address_error_label);

        if (TextUtils.isEmpty(address.getFirstName()))
            return getString(R.string.address_error_firstname);

        if (TextUtils.isEmpty(address.getLastName()))
            return getString(R.string.address_error_lastname);

        if (TextUtils.isEmpty(address.getAddress_1()))
            return getString(R.string.address_error_address);

        if (TextUtils.isEmpty(address.getZipcode()))
            return getString(R.string.address_error_zipcode);

        if (TextUtils.isEmpty(address.getCity()))
            return getString(R.string.address_error_city);

        if (TextUtils.isEmpty(address.getPhoneNumber()))
            return getString(R.string.address_error_phone);

        return null;
    }

    /**
     * Adds no items. Returning true still lets the menu be shown, while the home arrow is handled
     * separately below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean ret = false;
        // android.R.id.home is the back arrow enabled in onCreate. It finishes without sending
        // anything, so unsaved edits are discarded.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            ret = true;
        }
        else
        {
            // Any other item falls through to the default handling, whose return value is passed
            // on.
            ret =  super.onOptionsItemSelected(item);
        }
        return ret;
    }
}
