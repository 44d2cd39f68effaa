/*
 * Robolectric tests of the previewer's main screen, run against servers reset before each test.
 * Most tests log in as the demo account through Previewer. They then check the order and texts of
 * its six apps, a start without network filled from the cache, and downloading an app and opening
 * it in ProjectLoaderActivity. Others check the about screen and whether a newer version is
 * offered at start. Two tests build TapApplication objects straight from JSON to check sorting,
 * and a date in another pattern, without any server.
 */
package pridenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rensavio.ProjectLoaderActivity;
import rensavio.TapProject;
import standin.Screen;
import standin.StandInServers;

/** Jobs of the previewer's main screen: the apps list, download and open, about, update prompt. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The demo account's app names in the order the list must show them, newest upload first.
     */
    private static final List<String> BY_LAST_UPLOAD = Arrays.asList("Pizzeria Demo", "City News", "Video Channel",
            "Weather and Social", "Club House", "Closed Shop");

    @Before
    public void clean() {
        StandInServers.start();
        StandInServers.reset();
    }

    @After
    public void close() {
        Screen.close();
    }

    /**
     * Waits until the adapter holds count apps and more than one row has been laid out, so a test
     * can read child views such as row 1.
     */
    private static ListView listed(ActivityController<MainActivity> main, int count) {
        ListView apps = (ListView) main.get().findViewById(android.R.id.list);
        Screen.idleUntil(() -> apps.getCount() == count && apps.getChildCount() > 1);
        return apps;
    }

    /**
     * Reads names from the adapter's items, not from row views, so apps whose rows are not laid
     * out are included too.
     */
    private static List<String> names(ListView apps) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < apps.getCount(); i++)
            names.add(((TapApplication) apps.getItemAtPosition(i)).name);
        return names;
    }

    @Test
    public void appsAreListedByLastUploadAndShownFromTheCacheAtNextStart() {
        ListView apps = listed(Previewer.logIn("demo@pridenix.example", "demo1234"), 6);
        assertEquals(BY_LAST_UPLOAD, names(apps));
        List<String> texts = Screen.texts((android.app.Activity) apps.getContext());
        // Texts a row shows before any download: no sync yet, a Download button and the last
        // upload date.
        assertTrue(texts.containsAll(Arrays.asList("Never synchronized", "Download", "Last upload: 01/12/26")));

        // next start, offline for the list: only the cache can fill it
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored before the refresh below.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Clears earlier started activities, so the check below sees only what the new
        // MainActivity starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ActivityController<MainActivity> next = Screen.open(MainActivity.class, null);
        // Nothing is started on this second start, so no login screen is asked for.
        assertNull(shadowOf(next.get()).getNextStartedActivity());
        assertEquals(BY_LAST_UPLOAD, names(listed(next, 6)));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back, a pull-to-refresh reloads the list, and the order must stay the
        // same.
        next.get().onRefresh();
        // The refresh spinner stopping marks the reload as finished.
        Screen.idleUntil(() -> !((android.support.v4.widget.SwipeRefreshLayout) next.get().findViewById(R.id.swipe_container)).isRefreshing());
        assertEquals(BY_LAST_UPLOAD, names(listed(next, 6)));
    }

    @Test
    public void sortPutsTheLatestUploadFirst() {
        List<TapApplication> apps = new ArrayList<>();
        // Dates given out of order: ids 0, 1 and 2 are January, March and February.
        for (String lastUpdate : new String[] { "2026-01-01T10:00:00+0000", "2026-03-01T10:00:00+0000", "2026-02-01T10:00:00+0000" }) {
            JsonObject json = new JsonObject();
            json.addProperty("id_app", String.valueOf(apps.size()));
            json.addProperty("last_update", lastUpdate);
            apps.add(new TapApplication(json));
        }
        TapApplicationAdapter.sortByLastUpload(apps);
        // Newest first gives March (id 1), February (id 2), January (id 0). idApp compares as a
        // number although the JSON holds it as a string.
        assertEquals(Arrays.asList(1, 2, 0), Arrays.asList(apps.get(0).idApp, apps.get(1).idApp, apps.get(2).idApp));
    }

    @Test
    public void appWithADateOfAnotherPatternIsStillShown() {
        JsonObject json = new JsonObject();
        json.addProperty("id_app", "7");
        json.addProperty("name", "No Zone");
        // This date has no zone offset, unlike the servers' dates, and the row must still be built
        // with the app's name.
        json.addProperty("last_update", "2026-01-01T10:00:00");
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        // The adapter is built directly over a single app, with no activity or server involved.
        TapApplicationAdapter adapter = new TapApplicationAdapter(list.getContext(), Arrays.asList(new TapApplication(json)));

        View row = adapter.getView(0, null, list);
        assertEquals("No Zone", ((TextView) row.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void downloadUnpacksTheProjectThenOpenStartsIt() {
        ActivityController<MainActivity> main = Previewer.logIn("demo@pridenix.example", "demo1234");
        ListView apps = listed(main, 6);
        // The second app in the list, whose row is child 1; opening it later sets TapProject.appID
        // to 2.
        TapApplication app = (TapApplication) apps.getItemAtPosition(1);
        View row = apps.getChildAt(1);
        Button button = (Button) row.findViewById(R.id.download_open);

        // While downloading, the row shows its progress bar in place of the button.
        button.performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.GONE, button.getVisibility());

        // The button coming back marks the end of the download. It then reads Open, and the
        // project files are unpacked under app.appPath.
        Screen.idleUntil(() -> button.getVisibility() == View.VISIBLE);
        assertEquals("Open", button.getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.progressBar).getVisibility());
        assertTrue(new File(app.appPath, "Project.plist").isFile());
        assertTrue(new File(app.appPath, "Images").isDirectory());
        // The row's sync text now starts with Last sync.
        assertTrue(Screen.texts(main.get()).stream().anyMatch(text -> text.startsWith("Last sync: ")));

        // A second click opens the project. It starts ProjectLoaderActivity, with TapProject set
        // to this app's path and id and in test mode.
        button.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProjectLoaderActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(app.appPath, TapProject.projectPath);
        assertEquals(2, TapProject.appID);
        assertTrue(TapProject.get().getModeTest());
    }

    @Test
    public void aboutShowsTheVersion() {
        ActivityController<MainActivity> main = Previewer.logIn("demo@pridenix.example", "demo1234");
        main.get().findViewById(R.id.action_about).performClick();

        // Robolectric does not start activities by itself, so About is opened from the intent
        // MainActivity started.
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        AboutActivity about = Screen.open(AboutActivity.class, started).get();
        assertTrue(Screen.texts(about).containsAll(Arrays.asList("Pridenix", "Version 1.0")));
    }

    @Test
    public void newerVersionIsOfferedAtStart() {
        // With the default version code, no update is offered (next test); with 2, a dialog is
        // expected.
        StandInServers.updates().setVersionCode(2);
        Screen.open(MainActivity.class, null);

        // The version check answers after start, so the test waits for the dialog to appear.
        Screen.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update Now!", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void sameVersionIsNotOffered() {
        Screen.open(MainActivity.class, null);

        // Waits for the version answer before checking that no dialog appeared. An earlier check
        // could pass only because the answer had not arrived yet.
        Screen.idleUntilAnswered();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
