/*
 * Builds one list row per NSDictionary item by parsing a plist layout model from raw resources,
 * choosing the file from cellClass, and handing it to a new TapTableCellGeneric. The cell is given
 * the model first and the row's content item second. If anything in that path throws, the error is
 * logged and a TapTableCellNews_5 row is returned instead.
 */
package rensavio.TapWidgets.ListGeneric;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.InputStream;
import java.util.ArrayList;

import rensavio.TapMainApplication;
import rensavio.Utils.LogHelper;

public class TapListGeneric extends ArrayAdapter<NSDictionary> {
    private String cellClass;

    /**
     * Resource id 0 is passed because getView builds every row itself and never relies on the
     * adapter inflating a layout.
     */
    public TapListGeneric(Context context, ArrayList<NSDictionary> contentItems, String cellClass) {
        super(context, 0, contentItems);
        this.cellClass = cellClass;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        NSDictionary contentItem = getItem(position);

        // A fresh generic cell is built on every call, so convertView is only reused by the
        // fallback row.
        View view = new TapTableCellGeneric(TapMainApplication.getContextOfApplication());

        // A cellClass of "News" gives "iosnews", which is looked up as res/raw/iosnews. The name
        // is lower-cased because resource names are lower case.
        String filename = "ios"+ cellClass.toLowerCase();

        LogHelper.debug("Filename: " + filename);

        try {
            Resources res = TapMainApplication.getContextOfApplication().getResources();
            // getIdentifier returns 0 when no raw resource matches. openRawResource(0) then throws
            // Resources.NotFoundException, and the catch below turns that into the fallback row.
            int modelID = res.getIdentifier(filename , "raw", TapMainApplication.getContextOfApplication().getPackageName());
            InputStream is = TapMainApplication.getContextOfApplication().getResources().openRawResource(modelID);

            NSDictionary model;
            try {
                model = (NSDictionary) PropertyListParser.parse(is);
            } finally {
                // The stream is closed in finally, so it is released even when parsing or the cast
                // fails.
                is.close();
            }

            ((TapTableCellGeneric)view).setModel(model);

            ((TapTableCellGeneric)view).setContentItem(contentItem);
        } catch (Exception e) {
            // This catch also covers exceptions thrown by setModel and setContentItem, so any
            // failure while building the generic cell yields the fallback view.
            LogHelper.wtf(e);

            // fall back to the news cell layout
            TapTableCellNews_5 tpTableCellNews_5 = new TapTableCellNews_5(
                    TapMainApplication.getContextOfApplication(),
                    contentItem);
            view = tpTableCellNews_5.getView(position, convertView, parent);
        }


        // Return the completed view to render on screen
        return view;
    }

}
