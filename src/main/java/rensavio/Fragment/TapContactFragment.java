/*
 * Shows the contact module's phone number and email address as plain text, and renders its
 * description from HTML into styled text. The module is looked up when the fragment is
 * constructed, and the constructor also takes the title from it, so the module must be registered
 * before this fragment is created.
 */
package rensavio.Fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import rensavio.R;
import rensavio.TapFragment;
import rensavio.TapModules;
import rensavio.module.ModuleContact;

/**
 * Module contact fragment
 */
public class TapContactFragment extends TapFragment {
    private View mView;

    @SuppressWarnings("FieldCanBeLocal")
    private final ModuleContact moduleContact = (ModuleContact) TapModules.get().moduleByIdentifier(ModuleContact.getIdentifier());

    public TapContactFragment() {
        setTitle(moduleContact.title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each call inflates a new view and fills all three fields again from the module, with
        // nothing cached between calls.
        mView = inflater.inflate(R.layout.fragment_contact, container, false);
        // phone
        String phone = moduleContact.phoneNumber;
        ((TextView) mView.findViewById(R.id.phone)).setText(phone);
        // mail
        String mail = moduleContact.emailAdress;
        ((TextView) mView.findViewById(R.id.mail)).setText(mail);
        // text
        String text = moduleContact.contactDescriptionHTML;
        ((TextView) mView.findViewById(R.id.text)).setText(Html.fromHtml(text));

        return mView;
    }
}
