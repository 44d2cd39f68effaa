/*
 * Shows a one-button alert with the welcome title and a message that onCreate chooses before
 * onCreateDialog builds the dialog. The message starts as the bundled string resource. It is
 * replaced by the global store's welcome message whenever settings exist and carry one.
 */
package rensavio.Dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import rensavio.R;
import rensavio.Store.Manager.GlobalStore;
import rensavio.Store.Manager.StoreGlobalSettings;
import rensavio.TapMainApplication;

/**
 * This is the welcome dialog
 */
public class TapDialogWelcome extends DialogFragment {
    /**
     * This is read from the application context when the fragment is constructed, so that context
     * must already exist when the fragment is created.
     */
    private CharSequence mWelcomeMessage = TapMainApplication.getContextOfApplication().getResources().getString(R.string.welcome_dialog_message);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StoreGlobalSettings storeGlobalSettings = GlobalStore.getInstance().getGlobalSettings();
        if (storeGlobalSettings != null && storeGlobalSettings.getWelcomeMessage() != null) {
            mWelcomeMessage = storeGlobalSettings.getWelcomeMessage();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.welcome_dialog_title);
        builder.setMessage(mWelcomeMessage);
        // With a null listener, OK only closes the dialog.
        builder.setPositiveButton(R.string.button_ok, null);
        return builder.create();
    }
}
