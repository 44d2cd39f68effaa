/*
 * Lists the items of an RSS feed and opens a tapped item's link in a web activity. The feed
 * address comes from the module named by the "module" argument. onCreateView wires the click
 * handler and then starts the RSS manager. When the manager signals completion, onComplete copies
 * its items into a fresh adapter that renders them with the module's cell class.
 */
package rensavio.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dd.plist.NSDictionary;

import java.util.ArrayList;

import rensavio.DataManager.DataManager;
import rensavio.DataManager.RSSManager;
import rensavio.MyWebActivity;
import rensavio.R;
import rensavio.TapFragment;
import rensavio.TapMainApplication;
import rensavio.TapModules;
import rensavio.TapWidgets.ListGeneric.TapListGeneric;
import rensavio.Utils.NSDictionaryHelper;
import rensavio.module.ModuleNewsRSS;

/**
 * Fragment for the newsrss module
 */
public class MyGenericNewsRSSFragment extends TapFragment {
    private ListView listView;
    private TapListGeneric adapter;
    private View mView;
    private RSSManager rssManager;

    private ModuleNewsRSS moduleNewsRSS;

    public MyGenericNewsRSSFragment() {
        setTitle(R.string.newsrss_title);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.listview, container, false);

        listView = (ListView) mView.findViewById(android.R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter field is assigned only in onComplete, and the list has no adapter
                // before that, so no click can reach this line before the items are loaded.
                NSDictionary item = adapter.getItem(position);
                Intent intent = new Intent(TapMainApplication.getContextOfApplication(), MyWebActivity.class);
                intent.putExtra("title", NSDictionaryHelper.getStringForKey(item, DataManager.DataManagerItemTitle));
                intent.putExtra("url", NSDictionaryHelper.getStringForKey(item, DataManager.DataManagerItemLink));
                startActivity(intent);
            }
        });

        methodThatStartsTheAsyncTask();

        return mView;

    }

    // method that should be on the main thread and starts the AsyncTask
    private void methodThatStartsTheAsyncTask() {

        // The module of the menu entry that opened the list: ModuleNewsRSS or ModuleNews
        moduleNewsRSS = (ModuleNewsRSS) TapModules.get().moduleByIdentifier(getArgument("module"));
        // This callback is the only link back from the manager: onTaskDone runs onComplete, which
        // reads the results straight from this same manager instance.
        rssManager = new RSSManager(moduleNewsRSS.newsURL, new FragmentCallback() {
            @Override
            public void onTaskDone() {
                onComplete();
            }
        });
        rssManager.execute();
    }

    // this method is call on main thread when task is done
    // and can work with result and call UI method
    private void onComplete() {

        ArrayList<NSDictionary> arrayOfItems = new ArrayList<>();
        // Each completion starts from an empty list, so a second completion replaces the shown
        // items instead of appending to them.
        adapter = new TapListGeneric(TapMainApplication.getContextOfApplication(), arrayOfItems, moduleNewsRSS.cellClass);

        // Copies items by index from 0 to nbItems() - 1. When the feed yields no items, the list
        // is shown empty.
        for (int i = 0; i < rssManager.nbItems(); i++) {
            adapter.add(rssManager.itemAtIndex(i));
        }

        // Attach the adapter to a ListView
        listView.setAdapter(adapter);
    }

}
