package rensavio.Fragment;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import rensavio.Menus.metro.ModuleActivity;
import rensavio.Store.StoreApp;

/** Opens app 1 (every module) as the previewer does and starts a module screen as the menus do. */
final class Modules {

    private Modules() {
    }

    static void openApp1() throws Exception {
        StoreApp.open("75011");
    }

    /** ModuleActivity with the "module" extra, as the list, buttons and metro menus start it. */
    static ModuleActivity module(String identifier) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModuleActivity.class);
        intent.putExtra("module", identifier);
        return Robolectric.buildActivity(ModuleActivity.class, intent).setup().get();
    }
}
