package rensavio.Fragment;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rensavio.Menus.metro.ModuleActivity;
import rensavio.Projects;
import standin.Screen;
import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class NewsModulesTest {

    @BeforeClass
    public static void servers() {
        StandInServers.start();
    }

    @Before
    public void clean() {
        StandInServers.reset();
    }

    @Test
    public void rss() {
        Projects.open(1);
        ModuleActivity screen = Projects.module("ModuleNewsRSS");
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        Screen.idleUntil(() -> list.getAdapter() != null);
        System.out.println("TEXTS " + Screen.texts(screen));
    }

    @Test
    @org.junit.Ignore public void atom() {
        Projects.open(1);
        ModuleActivity screen = Projects.module("ModuleNews");
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        Screen.idleUntil(() -> list.getAdapter() != null);
        System.out.println("TEXTS " + Screen.texts(screen));
    }
}
