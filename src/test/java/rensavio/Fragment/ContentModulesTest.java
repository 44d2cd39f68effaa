/*
 * Drives each content module screen of app 1 after the store for 75011 is opened, and checks what
 * the screen shows against the answers from StandInServers. The helpers open a module through
 * StoreApp.module, poll with Screen.idleUntil until content that loads later is on screen, and
 * then read texts, views or the next started Intent. nextIntent takes one started activity off the
 * queue on each call, so each call pairs with the tap just before it. Some tests change a module
 * object fetched from TapModules, before or after the screen opens, to reach other branches.
 */
package rensavio.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dd.plist.NSDictionary;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import rensavio.Menus.metro.ModuleActivity;
import rensavio.MyWebActivity;
import rensavio.Projects;
import rensavio.R;
import rensavio.StoreApp;
import rensavio.TapModules;
import rensavio.module.ModuleContactFull;
import rensavio.module.ModuleWeather;
import standin.Screen;
import standin.StandInServers;

/** Jobs: app 1's content module screens other than the news, each opened from its menu entry. */
@RunWith(RobolectricTestRunner.class)
public class ContentModulesTest {

    @Before
    public void clean() throws Exception {
        StandInServers.start();
        StandInServers.reset();
        // Each test starts from StoreApp.open with zip code 75011, so every module is reached from
        // an opened app.
        StoreApp.open("75011");
    }

    @After
    public void close() {
        Screen.close();
    }

    private static Intent nextIntent() {
        // Takes the next Intent off Robolectric's queue of started activities. It gives null when
        // the queue is empty, and each call removes the Intent it returns.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps the first video of the grid once the account's (public) videos are in. */
    private static String playedVideo(String module, int videos) {
        ModuleActivity screen = StoreApp.module(module);
        GridLayout grid = (GridLayout) screen.findViewById(R.id.gridlayout);
        // Waits for the exact count rather than for any child, so the tap lands on a grid that
        // holds all the videos the module shows; a wrong filter or a second load would keep this
        // wait from being met.
        Screen.idleUntil(() -> grid.getChildCount() == videos);
        grid.getChildAt(0).performClick();
        // The video view only appears after the tap, so this wait keeps the lookup below from
        // returning null.
        Screen.idleUntil(() -> screen.findViewById(R.id.videoview) != null);
        // Reads, through Robolectric's shadow, the URI the VideoView was given, which is the
        // source that plays rather than any text on screen.
        return shadowOf((VideoView) screen.findViewById(R.id.videoview)).getVideoURIString();
    }

    private static List<String> weatherOf(String city) {
        ((ModuleWeather) TapModules.get().moduleByIdentifier("ModuleWeather")).city = city;
        ModuleActivity screen = StoreApp.module("ModuleWeather");
        TextView description = (TextView) screen.findViewById(R.id.description);
        // The description stays empty until the answer is shown, so a non-empty length marks the
        // end of loading.
        Screen.idleUntil(() -> description.length() > 0);
        return Screen.texts(screen);
    }

    @Test
    public void youTubePlaysTheTappedVideo() {
        assertEquals("http://media.videos.example/youtube/pdYT0000001.3gp", playedVideo("ModuleYouTube", 3));
    }

    @Test
    public void vimeoPlaysTheTappedVideo() {
        assertEquals("http://media.videos.example/vimeo/900000101.3gp", playedVideo("ModuleVimeo", 3));
    }

    @Test
    public void dailymotionShowsThePublicVideosAndPlaysTheTappedOne() {
        // the private x8pd003 is left out; the grid fills in the order the details arrive
        String played = playedVideo("ModuleDailymotion", 3);
        // The character class accepts 001, 002 or 004, because the first video is whichever detail
        // arrives first.
        assertTrue(played, played.matches("http://media\\.videos\\.example/dailymotion/x8pd00[124]\\.3gp"));
    }

    @Test
    public void videoGridsShowEachVideoOnceWhenTheScreenIsStartedAgain() {
        // Runs the same restart check on all three video modules, each in a freshly opened
        // ModuleActivity given the module extra.
        for (String module : Arrays.asList("ModuleYouTube", "ModuleVimeo", "ModuleDailymotion")) {
            ActivityController<ModuleActivity> screen = Screen.open(ModuleActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ModuleActivity.class).putExtra("module", module));
            GridLayout grid = (GridLayout) screen.get().findViewById(R.id.gridlayout);
            Screen.idleUntil(() -> grid.getChildCount() == 3);
            View first = grid.getChildAt(0);

            // Takes the same screen through pause, stop, start and resume, so the grid loads a
            // second time into the same views.
            screen.pause().stop().start().resume();
            // the thumbnails of the new answer take the place of the first ones
            Screen.idleUntil(() -> grid.indexOfChild(first) < 0 && grid.getChildCount() == 3);
            // Also waits for any pending answer, so a late second batch would already be in the
            // grid before the count is checked; the module name serves as the assertion message.
            Screen.idleUntilAnswered();
            assertEquals(module, 3, grid.getChildCount());
        }
    }

    @Test
    public void contactShowsPhoneMailAndTheHtmlText() {
        ModuleActivity screen = StoreApp.module("ModuleContact");

        // containsAll is used because the screen holds other texts too, so only the phone and mail
        // values are pinned.
        assertTrue(Screen.texts(screen).containsAll(Arrays.asList("+33 1 43 00 00 11", "contact@pizzeria.example")));
        String text = ((TextView) screen.findViewById(R.id.text)).getText().toString();
        // Only the start of the rendered HTML text is pinned, so later text can change without
        // failing the test.
        assertTrue(text, text.startsWith("Pizzeria Demo\nOpen every day for lunch and dinner."));
    }

    @Test
    public void fullContactShowsItsRowsAndTheTwitterRowOpensTheAccount() {
        ModuleActivity screen = StoreApp.module("ModuleContactFull");
        ListView list = (ListView) screen.findViewById(R.id.list);

        // The adapter has 6 rows but only 5 texts appear, because row 0 is the image row; the
        // texts come from rows 1 to 5, and row 4 is the Twitter row.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals(Arrays.asList("+33 1 43 00 00 11", "contact@pizzeria.example", "http://news.feeds.example/", "pridenixdemo", "Find us"),
                Screen.texts(screen));
        // Builds row 4 fresh through getView and clicks its label, so no scrolling is needed.
        list.getAdapter().getView(4, null, list).findViewById(R.id.label).performClick();
        assertEquals("twitter://user?screen_name=pridenixdemo", nextIntent().getDataString());
    }

    @Test
    public void fullContactImageRowWithoutItsImageNameIsAnImageRow() {
        ListView list = (ListView) StoreApp.module("ModuleContactFull").findViewById(R.id.list);
        ((NSDictionary) ((ModuleContactFull) TapModules.get().moduleByIdentifier("ModuleContactFull")).getLinks().objectAtIndex(0)).remove("ImageName");

        assertNotNull(list.getAdapter().getView(0, null, list).findViewById(R.id.image));
        View phone = list.getAdapter().getView(1, null, list);
        // Passes the phone row as convertView for row 0. The image row must not reuse a text row's
        // layout, so no label is found in the view that comes back.
        assertNull(list.getAdapter().getView(0, phone, list).findViewById(R.id.label));
    }

    /** The icon that the list's row shows, looked up by name among the bundled images. */
    private static void iconShown(ListView list, int row) {
        // An ImageView with no drawable fails here; the row is built fresh, with no convertView.
        assertNotNull(((ImageView) list.getAdapter().getView(row, null, list).findViewById(R.id.image)).getDrawable());
    }

    @Test
    public void accountServicesAndFindUsRowsShowTheirBundledIcons() {
        ListView services = (ListView) StoreApp.module("ModuleStoreAccount").findViewById(R.id.services_list);
        iconShown(services, 0);
        iconShown(services, 1);

        ListView rows = (ListView) StoreApp.module("ModuleContactFull").findViewById(R.id.list);
        for (int row = 1; row <= 4; row++) // phone, mail, web, Twitter
            iconShown(rows, row);
    }

    @Test
    public void weatherShowsTheModulesCity() {
        // The city with its country, the temperature and the description come first and the module
        // title comes last, in the order Screen.texts collects them.
        assertEquals(Arrays.asList("Paris, FR", "6.5 °C", "broken clouds", "Weather"), weatherOf("Paris"));
    }

    @Test
    public void weatherOfAnUnknownCityShowsTheServicesMessage() {
        // For an unknown city the list holds exactly two texts, the service's message and the
        // title, so no temperature or description text is shown.
        assertEquals(Arrays.asList("city not found", "Weather"), weatherOf("Atlantis"));
    }

    @Test
    public void twitterListsTheTimelineAndATapOpensTheTweet() {
        ModuleActivity screen = StoreApp.module("ModuleTwitter");
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // Waits until the adapter holds any rows, and then the next line checks that it holds
        // exactly 5.
        Screen.idleUntil(() -> list.getAdapter().getCount() > 0);

        assertEquals(5, list.getAdapter().getCount());
        List<String> texts = Screen.texts(screen);
        assertEquals("The Christmas market is open! Come and see us at chalet 12 this weekend.", texts.get(0));
        assertEquals("Posted on 16/12/2026", texts.get(1));
        list.performItemClick(null, 0, 0);
        // Projects.next fails unless MyWebActivity is the next screen started, LoginActivity
        // aside, and builds it so mTitle and its WebView can be read.
        MyWebActivity web = Projects.next(MyWebActivity.class);
        assertEquals("Pridenix Demo", web.mTitle);
        assertEquals("https://twitter.com/pridenixdemo/status/1869000000000000005",
                shadowOf((WebView) web.findViewById(R.id.mywebview)).getLastLoadedUrl());
    }

    @Test
    public void quickLinksOpenAPageOrAModule() {
        ModuleActivity screen = StoreApp.module("ModuleQuickLinks");
        ListView list = (ListView) screen.findViewById(R.id.list);

        // the inactive link is left out
        assertEquals(Arrays.asList("Useful links", "City news website", "Headlines (XML feed)", "Weather", "Quick links"),
                Screen.texts(screen));
        // Position 0 is the city news website, an outside page, so it goes to MyWebActivity with
        // the url extra.
        list.performItemClick(null, 0, 0);
        Intent page = nextIntent();
        assertEquals(MyWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://news.feeds.example/", page.getStringExtra("url"));
        // Position 2 is the Weather entry, which opens inside the same ModuleActivity, so the test
        // waits for the weather city view and the new title rather than for an Intent.
        list.performItemClick(null, 2, 2);
        Screen.idleUntil(() -> screen.findViewById(R.id.city) != null);
        assertEquals("Weather", screen.mTitle);
    }

    @Test
    public void shareSendsTheStoreLinkAndRateOpensTheStore() {
        ModuleActivity screen = StoreApp.module("ModuleShareRate");
        assertTrue(Screen.texts(screen).contains("(c) 2026 Pridenix demo apps"));

        screen.findViewById(R.id.share).performClick();
        // Share starts a chooser, and the Intent wrapped in its EXTRA_INTENT carries the store
        // link as EXTRA_TEXT.
        Intent share = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=rensavio.pridenix", share.getStringExtra(Intent.EXTRA_TEXT));
        screen.findViewById(R.id.rate).performClick();
        assertEquals("market://details?id=rensavio.pridenix", nextIntent().getDataString());
    }
}
