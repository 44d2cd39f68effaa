/*
 * Opens apps through Projects and follows ProjectLoaderActivity until it starts a menu screen or
 * shows a dialog. The cases covered are a single store, a zip code choice among several stores, no
 * network, stopped servers, a message from the server, and a blocked store. Error paths are
 * reached by changing something before Projects.launch: the connectivity, the StandInServers
 * process, or the downloaded project file. dialogShown polls for a dialog that is showing, and
 * message reads that dialog's text.
 */
package rensavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import rensavio.Menus.list.MenuListActivity;
import rensavio.Menus.navigationdrawer.NavigationDrawerActivity;
import rensavio.Store.Manager.GlobalStore;
import standin.Screen;
import standin.StandInServers;

/** Job: open an app; ProjectLoaderActivity's chain, its store choice and its error paths. */
@RunWith(RobolectricTestRunner.class)
public class ProjectLoaderTest {

    @Before
    public void clean() {
        StandInServers.start();
        StandInServers.reset();
    }

    @After
    public void close() {
        Screen.close();
    }

    private static String message(Dialog dialog) {
        // android.R.id.message is the text view in which an AlertDialog shows its message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static Dialog dialogShown() {
        // The dialog must be showing, so one that was created and already dismissed does not end
        // the wait.
        Screen.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void oneStoreIsChosenAndTheMenuOpens() {
        Projects.open(2);

        Projects.next(MenuListActivity.class);
        // With only one store the loader selects it without asking, so the selected store equals
        // the list's only entry.
        assertEquals("city-news", GlobalStore.getInstance().getAppId());
        assertEquals(1, GlobalStore.getInstance().getStores().size());
        assertEquals(GlobalStore.getInstance().getStores().get(0), GlobalStore.getInstance().getSelectedStore());
    }

    @Test
    public void severalStoresAskForTheZipCode() {
        Dialog picker = StoreApp.zipPicker(Projects.open(1));

        // 13001 is rejected: the picker stays open and fills in its error text.
        StoreApp.pickZip(picker, "13001");
        assertTrue(((TextView) picker.findViewById(R.id.storepicker_error)).getText().length() > 0);
        assertTrue(picker.isShowing());

        // 69002 matches the Lyon store, which closes the picker and starts the drawer menu.
        StoreApp.pickZip(picker, "69002");
        Projects.next(NavigationDrawerActivity.class);
        assertEquals("Lyon", GlobalStore.getInstance().getSelectedStore().getStoreCity());
    }

    @Test
    public void offlineAsksToRetryOrQuit() {
        // The download runs while the network is still up, since it logs in through WebService
        // first.
        String appPath = Projects.download(2);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the loader treat the device as offline; the old value is
        // kept so it can be restored below.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        ProjectLoaderActivity loader = Projects.launch(appPath);
        AlertDialog dialog = (AlertDialog) dialogShown();
        assertEquals(loader.getString(R.string.loading_network_error_message), message(dialog));

        // The network is restored before the positive button is pressed, so the retry goes on to
        // the list menu.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Projects.next(MenuListActivity.class);
    }

    @Test
    public void serverDownShowsTheServiceError() throws Exception {
        String appPath = Projects.download(2);
        // Finds the child process whose command line runs standin.StandInServers, then kills it
        // and waits for it to exit, so the launch finds no server running.
        ProcessHandle servers = ProcessHandle.current().children()
                .filter(p -> p.info().commandLine().orElse("").contains("standin.StandInServers")).findFirst().get();
        servers.destroy();
        servers.onExit().get();
        ProjectLoaderActivity loader = Projects.launch(appPath);
        AlertDialog dialog = (AlertDialog) dialogShown();
        assertEquals(loader.getString(R.string.loading_service_error_message), message(dialog));

        // The negative button finishes the loader.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screen.idleUntil(loader::isFinishing);
    }

    @Test
    public void serverMessageIsToasted() throws Exception {
        String appPath = Projects.download(2);
        Path plist = new File(appPath, TapProject.PROJECT_FILE).toPath();
        // Puts 99 in place of the first integer 2 in the downloaded project file; the server's
        // answer to that launch is then shown as a toast.
        Files.writeString(plist, Files.readString(plist).replaceFirst("<integer>2</integer>", "<integer>99</integer>"));

        Projects.launch(appPath);
        Screen.idleUntilAnswered();
        assertEquals("Unknown application.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closedStoreBlocks() {
        // App 6 gets the service error with its positive button hidden, so no retry is offered.
        ProjectLoaderActivity loader = Projects.open(6);
        Dialog dialog = dialogShown();
        assertEquals(loader.getString(R.string.loading_service_error_message), message(dialog));
        assertEquals(View.GONE, ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());

        // Back does not dismiss the dialog and no screen is started, so the user cannot get past
        // it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
