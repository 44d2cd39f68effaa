package rensavio;

import android.content.Context;
import android.content.Intent;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.File;

import rensavio.Utils.LogHelper;
import rensavio.Utils.NSDictionaryHelper;

/**
 * The opened project: a folder (projectPath) whose Project.plist holds the app id (AppID), the menu
 * page (MenuPage), the theme (Theme) and the module dictionaries (Modules) handed to TapModules.
 */
public class TapProject
{
    public static final String PROJECT_FILE = "Project.plist";

    public static Context context;
    public static String projectPath;
    public static int appID;
    public static String menuPage = "sideBarMenu";
    public static Intent intent;

    private static TapProject instance = null;

    public NSDictionary theme = new NSDictionary();
    private boolean modeTest = false;

    public static TapProject get()
    {
        if (instance == null)
            instance = new TapProject();

        return instance;
    }

    public static void init(Context context, String appPath)
    {
        TapProject.context = context;
        TapProject.projectPath = appPath;
        TapProject.instance = new TapProject();
        TapProject.intent = null;

        NSDictionary root = new NSDictionary();
        try
        {
            root = (NSDictionary) PropertyListParser.parse(new File(appPath, PROJECT_FILE));
        }
        catch (Exception e)
        {
            LogHelper.wtf(e);
        }

        appID = NSDictionaryHelper.getIntForKey(root, "AppID");
        String page = NSDictionaryHelper.getStringForKey(root, "MenuPage");
        menuPage = page.isEmpty() ? "sideBarMenu" : page;

        NSDictionary theme = NSDictionaryHelper.getNSDictionaryForKey(root, "Theme");
        if (theme != null)
            instance.theme = theme;

        TapModules.init(NSDictionaryHelper.getNSArrayForKey(root, "Modules"));
    }

    public void setModeTest(boolean modeTest)
    {
        this.modeTest = modeTest;
    }

    public boolean getModeTest()
    {
        return modeTest;
    }

    /**
     * Starts the screen set in intent (the project's menu), or ProjectLoaderActivity while none is
     * set. clearTask drops the screens already open.
     */
    public static void launchProject(boolean clearTask)
    {
        Intent toStart = intent != null ? intent : new Intent(context, ProjectLoaderActivity.class);

        toStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (clearTask)
            toStart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        context.getApplicationContext().startActivity(toStart);
    }
}
