/*
 * Returns a fresh blank View with zero minimum width and height for every tab, whatever its tag.
 */
package rensavio.Store.Annexes;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Tabs whose content is shown elsewhere get an empty view.
 */
public class DummyTabContent implements TabHost.TabContentFactory {

    private final Context mContext;

    public DummyTabContent(Context context) {
        mContext = context;
    }

    @Override
    public View createTabContent(String tag) {
        View view = new View(mContext);
        view.setMinimumHeight(0);
        view.setMinimumWidth(0);
        return view;
    }
}
