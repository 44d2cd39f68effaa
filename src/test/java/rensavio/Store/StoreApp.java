package rensavio.Store;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import rensavio.Menus.navigationdrawer.NavigationDrawerActivity;
import rensavio.ProjectLoaderActivity;
import rensavio.Projects;
import rensavio.R;
import rensavio.TapActivity;
import rensavio.TapProject;
import standin.Screen;

/** Opens the sample store app (app 1) as the previewer does, for the store tests. */
public final class StoreApp {

    private StoreApp() {
    }

    /** Downloads app 1, with the store module's category and product pages set as given. */
    public static NavigationDrawerActivity open(String zipCode, String mainPage, String secondPage) throws Exception {
        String appPath = Projects.download(1);
        Path plist = new File(appPath, TapProject.PROJECT_FILE).toPath();
        String text = new String(Files.readAllBytes(plist), StandardCharsets.UTF_8);
        String pages = "<string>%s</string>\n\t\t\t<key>SecondPageIdentifier</key>\n\t\t\t<string>%s</string>";
        Files.write(plist, text.replace(String.format(pages, "PageGenericGrid", "PageGenericList"), String.format(pages, mainPage, secondPage))
                .getBytes(StandardCharsets.UTF_8));
        return start(appPath, zipCode);
    }

    public static NavigationDrawerActivity open(String zipCode) throws Exception {
        return start(Projects.download(1), zipCode);
    }

    /** Opens the project as MainActivity does and picks the store of the zip code. */
    public static NavigationDrawerActivity start(String appPath, String zipCode) {
        ProjectLoaderActivity loader = Projects.launch(appPath);
        TapProject.get().setModeTest(true);
        Screen.idleUntil(() -> loader.getSupportFragmentManager().findFragmentByTag("TapStorePickerZipCodeDialog") != null);
        DialogFragment picker = (DialogFragment) loader.getSupportFragmentManager().findFragmentByTag("TapStorePickerZipCodeDialog");
        ((EditText) picker.getDialog().findViewById(R.id.storepicker_zipcode)).setText(zipCode);
        picker.getDialog().findViewById(R.id.storepicker_button).performClick();
        return Projects.next(NavigationDrawerActivity.class);
    }

    /** The fragment shown in the screen's container, once the pending transactions ran. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(TapActivity activity) {
        Screen.idleUntil(() -> true);
        activity.getSupportFragmentManager().executePendingTransactions();
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The dialog fragment shown under the tag. */
    @SuppressWarnings("unchecked")
    public static <T extends DialogFragment> T dialog(TapActivity activity, String tag) {
        Screen.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
