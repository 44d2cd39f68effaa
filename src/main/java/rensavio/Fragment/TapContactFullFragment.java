/*
 * Renders the full contact module's link dictionaries, one row per entry, choosing each row's
 * layout from the entry's numeric Type. Images load from the project folder through Picasso, and
 * the map type gets a fixed layout. Type 4 becomes a tappable account name that opens the Twitter
 * app or its web page. All other types show an icon plus text whose phone numbers, emails and web
 * addresses become links.
 */
package rensavio.Fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import rensavio.R;
import rensavio.TapFragment;
import rensavio.TapMainApplication;
import rensavio.TapModules;
import rensavio.TapProject;
import rensavio.Utils.NSArrayHelper;
import rensavio.module.ModuleContactFull;

/**
 * Full contact
 */
public class TapContactFullFragment extends TapFragment {
    private ArrayAdapter<NSDictionary> mAdapter;

    /**
     * Resolved once, when the fragment is constructed. The constructor and onCreateView both read
     * it, so the contact module must already be registered.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final ModuleContactFull moduleContact = (ModuleContactFull) TapModules.get().moduleByIdentifier(ModuleContactFull.getIdentifier());

    public TapContactFullFragment() {
        setTitle(moduleContact.title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contact_full, container, false);
        // The module's links are converted to a list that backs the adapter. simple_list_item_1 is
        // only passed through, because getView inflates its own layouts.
        TapContactFullFragmentAdapter adapter = new TapContactFullFragmentAdapter(
                getActivity(),
                android.R.layout.simple_list_item_1,
                NSArrayHelper.arrayListForNSArray(moduleContact.getLinks())
        );
        ListView listView = (ListView) rootView.findViewById(R.id.list);
        listView.setAdapter(adapter);

        return rootView;
    }

    private class TapContactFullFragmentAdapter extends ArrayAdapter<NSDictionary> implements View.OnClickListener {

        public TapContactFullFragmentAdapter(Context context, int resource, List<NSDictionary> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            NSDictionary currentLink = getItem(position);
            NSNumber type = (NSNumber) currentLink.objectForKey("Type");
            // 99: image, 90: map, 4: twitter, others: button with auto-linked text
            if (type.intValue() == 99) {
                NSString imageName = (NSString) currentLink.objectForKey("ImageName");
                // Rows are inflated fresh each time, so a recycled view built for another type
                // is never reused. Without an image name the row stays empty.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.listview_cell_image, null);
                if (imageName != null) {
                    ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
                    // The image file is resolved by name inside the project's Images folder.
                    File fileURL = new File(TapProject.projectPath + "/Images/" + imageName);
                    Picasso.with(TapContactFullFragment.this.getActivity()).load(fileURL).into(imageView);
                }
            } else if (type.intValue() == 90) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.listview_cell_map, null);
            } else {
                NSString label = (NSString) currentLink.objectForKey("Data");
                NSString pictoName = (NSString) currentLink.objectForKey("ImageName");
                // The icon name is lowercased and stripped of ".png", then looked up as a drawable
                // prefixed with ic_. For example, "Phone.png" resolves to drawable/ic_phone in the
                // app package.
                String stringPictoName = pictoName.toString().toLowerCase().replace(".png", "");
                Context context = TapMainApplication.getContextOfApplication();
                // getIdentifier returns 0 when no drawable matches the built name.
                int pictoId = context.getResources().getIdentifier("drawable/ic_" + stringPictoName, null, context.getPackageName());
                convertView = getActivity().getLayoutInflater().inflate(R.layout.listview_cell_contact_button, null);
                ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
                TextView textView = (TextView) convertView.findViewById(R.id.label);
                imageView.setImageResource(pictoId);
                if (type.intValue() == 4) {
                    SpannableString spannableString = new SpannableString(label.toString());
                    // An empty URLSpan over the whole label gives it link styling without a
                    // target. The actual navigation happens in onClick, which is registered just
                    // below.
                    spannableString.setSpan(new URLSpan(""), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText(spannableString, TextView.BufferType.SPANNABLE);
                    textView.setOnClickListener(this);
                } else {
                    // Linkify.ALL turns web addresses, emails, phone numbers and map addresses in
                    // the text into links.
                    textView.setAutoLinkMask(Linkify.ALL);
                    textView.setText(label.toString());
                }
            }

            return convertView;
        }

        @Override
        public void onClick(View v) {

            // Only the label view of a Type 4 row gets this listener, and its text is the account
            // name used in both links.
            if (v.getId() == R.id.label) {
                String twitterAccount = ((TextView) v).getText().toString();
                String linkAppTwitter = "twitter://user?screen_name=" + twitterAccount;
                String linkUrlTwitter = "https://twitter.com/#!/" + twitterAccount;
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkAppTwitter)));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrlTwitter)));
                }
            }

        }
    }
}
