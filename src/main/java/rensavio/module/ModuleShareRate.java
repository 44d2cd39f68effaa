package rensavio.module;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import rensavio.Fragment.TapShareRateFragment;
import rensavio.TapFragment;
import rensavio.TapModule;

public class ModuleShareRate extends TapModule {

    public String copyright;


    public ModuleShareRate(NSDictionary settings) {
        super(settings);
    }

    public static String getIdentifier() {
        return "ModuleShareRate";
    }

    public String getDefaultPage() {
        return "PageShareRate";
    }

    @Override
    public void setSettings(NSDictionary settings) {
        super.setSettings(settings);

        NSObject obj = settings.objectForKey("Copyright");
        if (obj != null)
            copyright = obj.toString();
    }

    @Override
    public TapFragment fragment() {
        return new TapShareRateFragment();
    }
}
