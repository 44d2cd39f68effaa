package rensavio.module;

import com.dd.plist.NSDictionary;

/**
 * News from an Atom or RSS feed, shown as ModuleNewsRSS is.
 */
public class ModuleNews extends ModuleNewsRSS {

    public ModuleNews(NSDictionary settings) {
        super(settings);
    }

    public static String getIdentifier() {
        return "ModuleNews";
    }
}
