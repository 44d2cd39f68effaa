/*
 * Builds the project's module list from the plist array given to init, using reflection. Each
 * dictionary's identifier names a class in ModuleMenu's package, and that class's constructor
 * takes the NSDictionary. A ModuleMenu is moved to the front and the other modules keep plist
 * order. get returns the last list built, or an empty one before init runs. names and size both go
 * through modulesWithoutMenu, so they always agree.
 */
package rensavio;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.List;

import rensavio.Utils.LogHelper;
import rensavio.Utils.NSDictionaryHelper;
import rensavio.module.ModuleMenu;

/**
 * The project's modules, in plist order with the ModuleMenu first. Each is created from its
 * dictionary's identifier, the name of its class in rensavio.module.
 */
public class TapModules
{
    private static TapModules instance = null;

    /**
     * Filled only in the constructor.
     */
    private final List<TapModule> modules = new ArrayList<>();

    public static TapModules get()
    {
        if (instance == null)
            instance = new TapModules(null);

        return instance;
    }

    /**
     * Each call replaces the earlier instance and its whole list.
     */
    static void init(NSArray moduleDictionaries)
    {
        instance = new TapModules(moduleDictionaries);
    }

    private TapModules(NSArray moduleDictionaries)
    {
        // A null array gives an empty list, the same state get creates before init.
        if (moduleDictionaries == null)
            return;

        for (NSObject object : moduleDictionaries.getArray())
        {
            String identifier = NSDictionaryHelper.getStringForKey((NSDictionary) object, "identifier");
            try
            {
                // The class name is the package name plus "." plus the identifier, and the
                // dictionary itself is passed to the constructor.
                TapModule module = (TapModule) Class.forName(ModuleMenu.class.getPackage().getName() + "." + identifier)
                        .getConstructor(NSDictionary.class).newInstance(object);

                // Insertion at index 0 puts each ModuleMenu first, so with several menus the last
                // one read comes first.
                if (module instanceof ModuleMenu)
                    modules.add(0, module);
                else
                    modules.add(module);
            }
            catch (ReflectiveOperationException | ClassCastException e)
            {
                // Reached for a missing class or constructor, a constructor that throws, or a
                // class that is not a TapModule. The module is skipped and the loop goes on.
                LogHelper.warning("Module not created: " + identifier);
            }
        }
    }

    public List<TapModule> modules()
    {
        // Returns the held list with the menu and inactive modules included.
        return modules;
    }

    /**
     * The active modules, menu left out.
     */
    public List<TapModule> modulesWithoutMenu()
    {
        // A new list is built on each call, so names and size each rebuild it.
        List<TapModule> result = new ArrayList<>();
        for (TapModule module : modules)
            if (!(module instanceof ModuleMenu) && module.active)
                result.add(module);

        return result;
    }

    public List<String> names()
    {
        List<String> result = new ArrayList<>();
        for (TapModule module : modulesWithoutMenu())
            result.add(module.title);

        return result;
    }

    public int size()
    {
        return modulesWithoutMenu().size();
    }

    /**
     * Searches every module, including the menu and inactive ones; returns null when none matches.
     */
    public TapModule moduleByIdentifier(String identifier)
    {
        for (TapModule module : modules)
            if (module.identifier.equals(identifier))
                return module;

        return null;
    }
}
