package rensavio.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import rensavio.R;

/**
 * This is the dialog that will prompt for a note
 */
public class TapDialogUserNote extends DialogFragment implements DialogInterface.OnClickListener {
    private TapDialogUserNoteListener mUserNoteListener = null;
    private EditText mUserNoteEditText = null;

    public void setUserNoteListener(TapDialogUserNoteListener userNoteListener) {
        mUserNoteListener = userNoteListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_usernote, null);
        mUserNoteEditText = (EditText) rootView.findViewById(R.id.usernote_editnote);
        // getArguments() must be non-null, so the dialog has to be given an arguments Bundle;
        // without a "UserNote" entry the field starts empty.
        String userNote = getArguments().getString("UserNote", null);
        if (userNote != null) {
            mUserNoteEditText.setText(userNote);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.note_dialog_title);
        builder.setView(rootView);
        // Only OK reports the text, through onClick below; Cancel and back dismiss without calling
        // the listener.
        builder.setPositiveButton(R.string.button_ok, this);
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.button_cancel, null);
        Dialog thisDialog = builder.create();
        // Resize the dialog when the soft keyboard is shown
        thisDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return thisDialog;
    }

    /**
     * Button action
     * @param dialog : the dialog
     * @param which button that was pressed
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no listener set, OK just closes the dialog and the typed note is dropped.
        if (mUserNoteListener != null) {
            mUserNoteListener.onNoteValidated(mUserNoteEditText.getText().toString());
        }
    }

    public interface TapDialogUserNoteListener {
        /**
         * Callback called if "ok" is pressed
         * @param userNote : the note text
         */
        void onNoteValidated(String userNote);
    }
}
