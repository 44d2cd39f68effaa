/*
 * Asks the user for a zip code and checks it against GlobalStore's delivery zones. On the first
 * zone whose zip code matches exactly, it passes that zone's store id to the listener given
 * through setPickerListener and closes. When nothing matches, an error message is shown inside the
 * dialog, which stays open for another try.
 */
package rensavio.Store;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import rensavio.R;
import rensavio.Store.Manager.GlobalStore;
import rensavio.Store.Manager.StoreDeliveryZone;

public class TapStorePickerZipCodeDialog extends DialogFragment implements DialogInterface.OnClickListener, View.OnClickListener
{

    public interface TapStorePickerZipCodeListener {
        void onStoreValidated(String uniqueId);
    }

    /**
     * Stays null until setPickerListener is called, which should happen before the dialog is
     * shown.
     */
    private TapStorePickerZipCodeListener mPickerListener    = null;
    private EditText mZipCodeEditText = null;
    private TextView mZipCodeErrorText = null;

    public void setPickerListener(TapStorePickerZipCodeDialog.TapStorePickerZipCodeListener pickerListener)
    {
        mPickerListener = pickerListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View rootView = inflater.inflate(R.layout.dialog_storepicker_zipcode, null);
        mZipCodeEditText = (EditText) rootView.findViewById(R.id.storepicker_zipcode);
        mZipCodeErrorText = (TextView) rootView.findViewById(R.id.storepicker_error);

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle(R.string.storepicker_zipcode_title);
        b.setView(rootView);

        Button orderButton = (Button) rootView.findViewById(R.id.storepicker_button);
        // The check runs on the layout's own button rather than an AlertDialog button, so a failed
        // match can show the error without the dialog closing.
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String zipCode = mZipCodeEditText.getText().toString();
                ArrayList<StoreDeliveryZone> deliveryZones = GlobalStore.getInstance().listOfDeliveryZones();
                for (int i = 0; i < deliveryZones.size(); i++) {
                    StoreDeliveryZone zone = deliveryZones.get(i);
                    // The comparison is exact and case-sensitive with no trimming, e.g. "75001 "
                    // does not match "75001".
                    if (zipCode.equals(zone.getZipCode())) {
                        if (mPickerListener != null) {
                            mPickerListener.onStoreValidated(zone.getStoreId());
                            dismiss();
                            return;
                        }
                    }
                }
                // Reached only when the loop returned early for no zone; the French text says that
                // none of the establishments delivers to this location.
                mZipCodeErrorText.setText("Malheureusement, aucun de nos établissements ne livre à cet endroit.");
            }
        });

        Dialog thisDialog = b.create();
        // ADJUST_RESIZE shrinks the dialog when the keyboard opens, so the field, button and error
        // text stay visible.
        thisDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return thisDialog;
    }

    /**
     * These two overrides only satisfy the implemented interfaces; clicks are handled by the
     * anonymous listener on the button.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
