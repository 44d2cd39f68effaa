/*
 * Robolectric tests of news list rows. TapTableCellGeneric builds its controls from the Items
 * array of a plist-style model and fills them from one content item; TapTableCellNews_5 is a row
 * adapter. The helpers dict, label and image build NSDictionary models from key and value pairs,
 * and cell sets the model, then the content item, and returns the cell's first child so that tests
 * can read each control by its index. The tests check label text shown as given or with HTML
 * removed, how a publication date reads for today and for an older day, where the top and bottom
 * lines sit, built-in and cached images, and the news row's image when a row is reused.
 */
package rensavio.TapWidgets.ListGeneric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rensavio.DataManager.DataManager;
import rensavio.R;
import rensavio.TapProject;
import standin.Screen;

/** Rules of the news rows: the plist-built generic cell and the TapTableCellNews_5 fallback. */
@RunWith(RobolectricTestRunner.class)
public class TapTableCellGenericTest {

    /**
     * Arguments alternate key and value, and NSDictionary.put wraps plain Java values such as
     * String, Integer and Date as plist objects. An odd count fails on the last key with
     * ArrayIndexOutOfBoundsException, and a key that is not a String fails with
     * ClassCastException.
     */
    private static NSDictionary dict(Object... keysAndValues) {
        NSDictionary dict = new NSDictionary();
        for (int i = 0; i < keysAndValues.length; i += 2)
            dict.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return dict;
    }

    private static NSDictionary label(String dataKey, Object... more) {
        // A black 200 by 20 label that shows the content item's value under dataKey. The pairs in
        // more are put after these defaults, so for example "Width", 300 would replace the 200.
        NSDictionary label = dict("Type", "Label", "DataKey", dataKey, "TextColor", "#000000", "Width", 200, "Height", 20);
        for (int i = 0; i < more.length; i += 2)
            label.put((String) more[i], more[i + 1]);
        return label;
    }

    private static NSDictionary image(String method, String content) {
        // The Source's Content and the DataKey both name the content item key that holds the file
        // name, and Method chooses where that file is found. The tests pair KeyContentBuiltIn with
        // an app drawable and KeyContentCache with a file of the project.
        return dict("Type", "TPImageView", "DataKey", content, "Width", 64, "Height", 64,
                "Source", dict("Method", method, "Content", content));
    }

    /** The cell's controls, in model order. */
    private static ViewGroup cell(NSDictionary contentItem, NSDictionary... items) {
        TapTableCellGeneric cell = new TapTableCellGeneric(RuntimeEnvironment.getApplication());
        cell.setModel(dict("Items", new NSArray(items)));
        cell.setContentItem(contentItem);
        return (ViewGroup) cell.getChildAt(0);
    }

    private static String text(ViewGroup cell, int index) {
        return ((TextView) cell.getChildAt(index)).getText().toString();
    }

    @Test
    public void labelsShowTheirTextAsItIsOrFilteredOutOfHtml() {
        // The title is expected exactly as given, ampersand included. The description goes through
        // RemoveHTMLString256: from <p>Line B<br/>closed</p> the tags are expected to go and the
        // break to become a space, which gives Line B closed.
        ViewGroup cell = cell(dict(DataManager.DataManagerItemTitle, "Tram & bus",
                        DataManager.DataManagerItemDescription, "<p>Line B<br/>closed</p>"),
                label(DataManager.DataManagerItemTitle),
                label(DataManager.DataManagerItemDescription, "Filters", new NSArray(new NSString("RemoveHTMLString256"))));

        assertEquals("Tram & bus", text(cell, 0));
        assertEquals("Line B closed", text(cell, 1));
    }

    @Test
    public void pubDateShowsTheTimeTodayAndTheDayBefore() throws Exception {
        // Today's date is expected as a time, HH:mm after "Posted today at". An older one is
        // expected as day, month and year after "Posted on", with the day first, as the expected
        // text shows.
        Date today = new Date();
        Date older = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-01-02 10:00");

        assertEquals("Posted today at " + new SimpleDateFormat("HH:mm").format(today),
                text(cell(dict(DataManager.DataManagerItemPubDate, today), label(DataManager.DataManagerItemPubDate)), 0));
        assertEquals("Posted on 02/01/2026",
                text(cell(dict(DataManager.DataManagerItemPubDate, older), label(DataManager.DataManagerItemPubDate)), 0));
    }

    @Test
    public void linesSpanTheCellAtTheTopAndTheBottom() {
        // Lines need no content, so an empty content item is enough; the Color is given without a
        // leading #.
        ViewGroup cell = cell(new NSDictionary(), dict("Type", "TopLine", "DataKey", "top", "Color", "DDDDDD"),
                dict("Type", "BottomLine", "DataKey", "bottom", "Color", "DDDDDD"));

        // The top line spans the width at 1 pixel high. The bottom line also spans the width and
        // keeps to the bottom through its gravity, so it stays at the cell's lower edge whatever
        // the cell's height.
        FrameLayout.LayoutParams top = (FrameLayout.LayoutParams) cell.getChildAt(0).getLayoutParams();
        FrameLayout.LayoutParams bottom = (FrameLayout.LayoutParams) cell.getChildAt(1).getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, top.width);
        assertEquals(1, top.height);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, bottom.width);
        assertEquals(Gravity.BOTTOM, bottom.gravity);
    }

    @Test
    public void builtInAndProjectImagesAreShown() {
        // Sets the project folder in which the KeyContentCache image is expected to be found.
        TapProject.projectPath = "stubs/data/projects/1";
        ViewGroup cell = cell(dict("icon", "ic_picto_cart.png", "cover", "module_rss.png"),
                image("KeyContentBuiltIn", "icon"), image("KeyContentCache", "cover"));

        // A built-in image comes from a resource, so it is set at once and its resource id can be
        // compared: the content value ic_picto_cart.png must give R.drawable.ic_picto_cart, the
        // name without its extension.
        assertEquals(R.drawable.ic_picto_cart, shadowOf(((ImageView) cell.getChildAt(0)).getDrawable()).getCreatedFromResId());
        // Picasso answers through delayed messages of the main looper
        Screen.idleUntil(() -> {
            // Each check moves the main looper's clock on by 50 ms so that delayed messages fall
            // due, then reports whether the cover image has been set.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return ((ImageView) cell.getChildAt(1)).getDrawable() != null;
        });
    }

    @Test
    public void news5RowShowsTodaysTimeAndTheDescriptionsImageOrNoneAlsoWhenReused() {
        // Both items are dated now, so the row must show a time. Only withImage has an <img> in
        // its description, and the row's image is expected to follow it.
        Date now = new Date();
        NSDictionary withImage = dict(DataManager.DataManagerItemTitle, "T", DataManager.DataManagerItemPubDate, now,
                DataManager.DataManagerItemDescription, "<img src=\"http://news.feeds.example/images/tram.png\"/><p>x</p>");
        NSDictionary without = dict(DataManager.DataManagerItemTitle, "U", DataManager.DataManagerItemPubDate, now);
        LinearLayout parent = new LinearLayout(RuntimeEnvironment.getApplication());

        View row = new TapTableCellNews_5(RuntimeEnvironment.getApplication(), withImage).getView(0, null, parent);
        // For today's time the news row reads "Published HH:mm", unlike the "Posted today at" of
        // the generic label.
        assertEquals("Published " + new SimpleDateFormat("HH:mm").format(now), ((TextView) row.findViewById(R.id.pubDate)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.image).getVisibility());
        // An item whose description has no <img> must hide the image.
        row = new TapTableCellNews_5(RuntimeEnvironment.getApplication(), without).getView(0, null, parent);
        assertEquals(View.GONE, row.findViewById(R.id.image).getVisibility());
        // the list hands that row back for the next item, which has an image
        row = new TapTableCellNews_5(RuntimeEnvironment.getApplication(), withImage).getView(1, row, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.image).getVisibility());
    }
}
