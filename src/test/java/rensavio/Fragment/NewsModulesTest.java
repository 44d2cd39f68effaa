/*
 * Opens the news modules of app 1 after the store for 75011 is picked, waits for their lists to
 * fill, and checks the row views, the texts shown and the MyWebActivity that each tap opens. Two
 * helpers are shared: loadedList polls until the list has an adapter with rows, and loadedUrl
 * reads the last URL Robolectric recorded for the web view. The XML feed test reaches
 * TapFeedXmlFragment by pushing it onto the contact module's screen.
 */
package rensavio.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rensavio.Menus.metro.ModuleActivity;
import rensavio.MyWebActivity;
import rensavio.Projects;
import rensavio.R;
import rensavio.StoreApp;
import rensavio.TapModules;
import rensavio.TapWidgets.ListGeneric.TapTableCellGeneric;
import rensavio.module.ModuleNewsRSS;
import standin.Screen;
import standin.StandInServers;

/** Jobs: news from the RSS and the Atom feed, and the XML feed, each tap opening the article. */
@RunWith(RobolectricTestRunner.class)
public class NewsModulesTest {

    @Before
    public void clean() throws Exception {
        StandInServers.start();
        StandInServers.reset();
        StoreApp.open("75011");
    }

    @After
    public void close() {
        Screen.close();
    }

    private static ListView loadedList(ModuleActivity screen) {
        // While the feed loads, the list view, its adapter and its rows can each still be missing,
        // so all three are checked before the count is read.
        Screen.idleUntil(() -> {
            ListView list = (ListView) screen.findViewById(android.R.id.list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        return (ListView) screen.findViewById(android.R.id.list);
    }

    private static String loadedUrl(MyWebActivity web) {
        return shadowOf((WebView) web.findViewById(R.id.mywebview)).getLastLoadedUrl();
    }

    @Test
    public void rssNewsShowsTheGenericCellAndATapOpensTheArticle() {
        ModuleActivity screen = StoreApp.module("ModuleNewsRSS");
        ListView list = loadedList(screen);

        assertEquals(5, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        // Row 1 is built through the adapter with no convertView and must be the generic cell,
        // while the Atom test below expects a different cell class.
        assertTrue(row instanceof TapTableCellGeneric);
        List<String> texts = Screen.texts(screen);
        assertTrue(texts.contains("Tram line B closed this weekend"));
        assertTrue(texts.contains("Posted on 14/12/2026"));

        // The view, position and id are all given as row 1, so the tap opens the second article.
        list.performItemClick(row, 1, 1);
        MyWebActivity web = Projects.next(MyWebActivity.class);
        assertEquals("Tram line B closed this weekend", web.mTitle);
        assertEquals("http://news.feeds.example/articles/tram-works.html", loadedUrl(web));
    }

    @Test
    public void aNewsUrlAnsweringNoFeedLeavesTheListEmpty() {
        ((ModuleNewsRSS) TapModules.get().moduleByIdentifier("ModuleNewsRSS")).newsURL = "http://news.feeds.example/missing.xml";
        ModuleActivity screen = StoreApp.module("ModuleNewsRSS");
        // The wait covers every pending answer, because the check below expects the adapter to
        // stay null rather than be set with zero rows.
        Screen.idleUntilAnswered();

        assertNull(((ListView) screen.findViewById(android.R.id.list)).getAdapter());
    }

    @Test
    public void atomNewsReadsItsOwnModuleWithTheNews5Cell() {
        ModuleActivity screen = StoreApp.module("ModuleNews");
        ListView list = loadedList(screen);

        View row = list.getAdapter().getView(0, null, list);
        assertFalse(row instanceof TapTableCellGeneric);
        List<String> texts = Screen.texts(screen);
        assertTrue(texts.contains("Christmas market opens on the main square"));
        // The Atom cell shows its date with a two-digit year and the word Published, unlike the
        // Posted on text of the RSS cell.
        assertTrue(texts.contains("Published 16/12/26"));

        list.performItemClick(row, 0, 0);
        MyWebActivity web = Projects.next(MyWebActivity.class);
        assertEquals("http://news.feeds.example/articles/christmas-market.html", loadedUrl(web));
    }

    @Test
    public void xmlFeedListsTheLinkedItemsAndATapOpensOne() {
        ModuleActivity screen = StoreApp.module("ModuleContact");
        TapFeedXmlFragment feed = new TapFeedXmlFragment();
        feed.addArgument(TapFeedXmlFragment.EXTRA_URL, "http://news.feeds.example/feed.xml");
        // Any ModuleActivity can host the fragment; the feed URL is passed in as its EXTRA_URL
        // argument before the push.
        screen.pushFragment(feed, true);
        ListView list = loadedList(screen);

        // linked items only, each tap opening its own link
        assertEquals(4, list.getAdapter().getCount());
        // The screen title is built from the feed's host name.
        assertEquals("Feed: news.feeds.example", screen.mTitle);
        // Finds the position of the library item by its title, since the test does not pin the
        // order of the rows.
        int library = 0;
        while (!"New library opening hours".equals(list.getAdapter().getItem(library)))
            library++;

        list.performItemClick(null, library, library);
        MyWebActivity web = Projects.next(MyWebActivity.class);
        assertEquals("New library opening hours", web.mTitle);
        assertEquals("http://news.feeds.example/articles/library-hours.html", loadedUrl(web));
    }
}
