/*
 * Builds a list screen from the quick-links module held by TapModules. The module is looked up
 * once, when the fragment is constructed, and gives both the title and the data. onCreateView
 * fills the header, copies the module's links into a list and attaches a click listener that
 * chooses between switching module and opening a web page. The inner adapter draws each row. Every
 * image, in the header and in the rows, is read by Picasso from the current project folder through
 * imageFile.
 */
package rensavio.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rensavio.MyWebActivity;
import rensavio.R;
import rensavio.TapActivity;
import rensavio.TapFragment;
import rensavio.TapMainApplication;
import rensavio.TapModules;
import rensavio.TapProject;
import rensavio.Utils.NSDictionaryHelper;
import rensavio.module.ModuleQuickLinks;

/**
 * A header (Title, ImageName) and the module's active quick links, each shown by its Title and
 * ImageName. A link naming a ModuleIdentifier switches to that module; otherwise its URL opens in
 * MyWebActivity. Images are files of the project's Images folder.
 */
public class TapQuickLinksFragment extends TapFragment {
    private View mView;

    @SuppressWarnings("FieldCanBeLocal")
    private final ModuleQuickLinks moduleQuickLinks = (ModuleQuickLinks) TapModules.get().moduleByIdentifier(ModuleQuickLinks.getIdentifier());

    public TapQuickLinksFragment() {
        setTitle(moduleQuickLinks.title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_quicklinks, container, false);

        // header
        NSDictionary header = moduleQuickLinks.headerSettings;
        ((TextView) mView.findViewById(R.id.header_title)).setText(NSDictionaryHelper.getStringForKey(header, "Title"));
        // Picasso loads the file asynchronously and fills the header image when it is ready.
        Picasso.with(getActivity()).load(imageFile(NSDictionaryHelper.getStringForKey(header, "ImageName"))).into((ImageView) mView.findViewById(R.id.header_image));

        // links
        List<NSDictionary> links = new ArrayList<>();
        // Copies links by index 0 to numberOfQuickLinks()-1, in module order, which is also the
        // order of the rows and of the click positions.
        for (int i = 0; i < moduleQuickLinks.numberOfQuickLinks(); i++)
            links.add(moduleQuickLinks.quickLinkAtIndex(i));

        final QuickLinksAdapter adapter = new QuickLinksAdapter(getActivity(), links);
        ListView listView = (ListView) mView.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes the adapter's own list, which is the list built
                // above.
                NSDictionary link = adapter.getItem(position);
                String moduleIdentifier = NSDictionaryHelper.getStringForKey(link, "ModuleIdentifier");
                // A non-empty ModuleIdentifier takes priority: that link switches module even when
                // it also has a URL.
                if (!moduleIdentifier.isEmpty()) {
                    ((TapActivity) getActivity()).switchModule(TapModules.get().moduleByIdentifier(moduleIdentifier), false);
                } else {
                    // Built with the application context; the link's Title and URL travel as the
                    // "title" and "url" extras.
                    Intent intent = new Intent(TapMainApplication.getContextOfApplication(), MyWebActivity.class);
                    intent.putExtra("title", NSDictionaryHelper.getStringForKey(link, "Title"));
                    intent.putExtra("url", NSDictionaryHelper.getStringForKey(link, "URL"));
                    startActivity(intent);
                }
            }
        });

        return mView;
    }

    /**
     * Plain path concatenation; for example "logo.png" gives <projectPath>/Images/logo.png. The
     * file is not checked for existence here.
     */
    private File imageFile(String imageName) {
        return new File(TapProject.projectPath + "/Images/" + imageName);
    }

    private class QuickLinksAdapter extends ArrayAdapter<NSDictionary> {

        public QuickLinksAdapter(Context context, List<NSDictionary> links) {
            // No layout resource is given because getView below inflates its own row layout.
            super(context, 0, links);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ListView hands back recycled rows, so a row is inflated only when none is offered,
            // and every field is rebound on each call.
            if (convertView == null)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_cell_contact_button, parent, false);

            NSDictionary link = getItem(position);
            ((TextView) convertView.findViewById(R.id.label)).setText(NSDictionaryHelper.getStringForKey(link, "Title"));
            // Each row's image load is started again every time the row is bound, including
            // recycled rows.
            Picasso.with(getContext()).load(imageFile(NSDictionaryHelper.getStringForKey(link, "ImageName"))).into((ImageView) convertView.findViewById(R.id.image));

            return convertView;
        }
    }
}
