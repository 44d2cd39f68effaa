/*
 * Downloads an XML feed from the URL passed in the _url argument, lists each item's title, and
 * opens a tapped title's link in a web activity. onCreateView creates two parallel lists and an
 * adapter that displays the titles. onStart puts the feed host in the title and starts the
 * download, and the download callback parses the items and refills both lists together. Titles and
 * links must stay in the same order, because a click reads both at the same index.
 */
package rensavio.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import rensavio.MyWebActivity;
import rensavio.R;
import rensavio.TapActivity;
import rensavio.TapFragment;
import rensavio.TapMainApplication;
import rensavio.Utils.LogHelper;

/**
 * FeedXml fragment
 */
public class TapFeedXmlFragment extends TapFragment {
    /**
     * Argument key under which callers pass the feed address that onStart reads.
     */
    public static final String EXTRA_URL = "_url";

    private View mView;
    private ArrayAdapter<String> mAdapter;
    /**
     * mKeys backs the adapter directly, so changing it and calling notifyDataSetChanged updates
     * the list. mValues holds the link at the same position as each title.
     */
    private List<String> mKeys;
    private List<String> mValues;

    public TapFeedXmlFragment() {
        setTitle(R.string.feedxml_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_feeds, container, false);
        ListView listView = (ListView) mView.findViewById(android.R.id.list);
        mKeys = new ArrayList<>();
        mValues = new ArrayList<>();
        mAdapter = new ArrayAdapter<>(
                getActivity(),
                android.R.layout.simple_list_item_1,
                android.R.id.text1,
                mKeys
        );
        listView.setAdapter(mAdapter);

        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Feed XML: set title with host name
        String url = getArgument(EXTRA_URL);
        try {
            ((TapActivity) getActivity()).setTitle(String.format("%s: %s", getTitle(), new URI(url).getHost()));
        } catch (Exception e) {
            LogHelper.wtf(e);
        }
        loadFeed(url);
    }

    public boolean isFragmentUIActive() {
        // True only while the fragment is added to its activity and is neither detached nor being
        // removed.
        return isAdded() && !isDetached() && !isRemoving();
    }

    private void loadFeed(String url) {
        Ion.with(TapMainApplication.getContextOfApplication())
                .load(url)
                .asInputStream()
                .setCallback(new FutureCallback<InputStream>() {
                    @Override
                    public void onCompleted(Exception e, InputStream result) {
                        if (e != null) {
                            LogHelper.wtf(e);
                        } else {
                            // Titles map to links, so when two items share a title only the last
                            // link read is kept and the list shows that title once.
                            Map<String, String> entries=new HashMap<>();

                            try {
                                XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
                                xmlFactoryObject.setNamespaceAware(false);
                                XmlPullParser parser = xmlFactoryObject.newPullParser();
                                parser.setInput(result, "UTF-8");
                                String headline = null;
                                // Title and link tags count only between an item start tag and its
                                // end tag, so title and link tags outside any item are ignored.
                                boolean inItem = false;
                                int eventType = parser.getEventType();
                                while (eventType != XmlPullParser.END_DOCUMENT) {
                                    if (eventType == XmlPullParser.START_TAG) {
                                        if (parser.getName().equalsIgnoreCase("item")) {
                                            inItem = true;
                                        } else if (parser.getName().equalsIgnoreCase("title")) {
                                            if (inItem) {
                                                headline = parser.nextText();
                                            }
                                        } else if (parser.getName().equalsIgnoreCase("link")) {
                                            if (inItem) {
                                                entries.put(headline, parser.nextText());
                                            }
                                        }
                                    } else if(eventType == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("item")) {
                                        inItem = false;
                                    }
                                    eventType = parser.next();
                                }
                            } catch (Exception ex) {
                                // A parse error is logged, and the entries collected before it are
                                // still shown below.
                                LogHelper.wtf(ex);
                            }

                            // update UI
                            mKeys.clear();
                            // The keySet and values of the same unmodified HashMap iterate in
                            // matching order, which keeps each title aligned with its link. The
                            // display order is not the feed order.
                            mKeys.addAll(entries.keySet());
                            mValues.clear();
                            mValues.addAll(entries.values());
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });

        final ListView listView = (ListView) mView.findViewById(android.R.id.list);
        // This listener is registered on every load and replaces any earlier one. The clicked
        // position indexes both parallel lists.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(TapMainApplication.getContextOfApplication(), MyWebActivity.class);
                intent.putExtra("title", mKeys.get(i));
                intent.putExtra("url", mValues.get(i));
                startActivity(intent);
            }
        });
    }
}
