/*
 * Builds a list cell whose child views come from a plist model at run time. setModel walks the
 * model's item array and creates a view for each item type, placing it from Left/Top/Width/Height.
 * It tags the view with a generated id under "control" and stores the item in _items under its
 * DataKey. setContentItem later finds each stored item's view through that id and fills it from a
 * content dictionary. Images are loaded from drawables, cached files or Picasso URLs, and label
 * text comes from plain strings, HTML-stripped strings or formatted dates. setModel must run
 * before setContentItem, because _items is empty until then.
 */
package rensavio.TapWidgets.ListGeneric;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rensavio.DataManager.DataManager;
import rensavio.R;
import rensavio.TapMainApplication;
import rensavio.TapProject;
import rensavio.Utils.ApplicationHelper;
import rensavio.Utils.DateHelper;
import rensavio.Utils.DeviceSizeHelper;
import rensavio.Utils.NSDictionaryHelper;

public class TapTableCellGeneric extends FrameLayout {
    /**
     * The FrameLayout1 child inflated from R.layout.framelayout. Every item view is added to it
     * rather than directly to this cell.
     */
    private FrameLayout frameLayout;
    private NSDictionary model;
    private String cachePath;
    private int textColor;
    /**
     * Screen size in inches, as pixels divided by dpi. For example, 1080 px at 480 dpi gives 2.25.
     */
    private double screenWidth;
    private double screenHeight;
    /**
     * Model items keyed by DataKey, each carrying its view id under "control". If two items share
     * a DataKey, the later one replaces the earlier here, so only the later one is laid out and
     * filled.
     */
    private NSDictionary _items;
    private ImageView _bannerView;

    public TapTableCellGeneric(Context context) {
        super(context);
        // Inflating with this cell as root attaches the layout to it, which lets the findViewById
        // below find FrameLayout1.
        inflate(getContext(), R.layout.framelayout, this);

        frameLayout = (FrameLayout) findViewById(R.id.FrameLayout1);

        DisplayMetrics dm = TapMainApplication.getContextOfApplication().getResources().getDisplayMetrics();

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int dens = dm.densityDpi;
        screenWidth = (double)width/(double)dens;
        screenHeight = (double)height/(double)dens;

        // Starts empty, so layoutSubviews and setContentItem do nothing until setModel has run.
        _items = new NSDictionary();
        _bannerView = new ImageView(TapMainApplication.getContextOfApplication());
    }

    public void setModel(NSDictionary model) {
        // The upper-case "Items" key is tried first, then "items". The model must carry one of
        // them, because the array is used without a further check.
        NSArray items = NSDictionaryHelper.getNSArrayForKey(model, "Items");
        if (items == null)
            items = NSDictionaryHelper.getNSArrayForKey(model, "items");


        for (int ii=0; ii<items.count(); ii++) {
            NSDictionary item = (NSDictionary) items.objectAtIndex(ii);
            // newItem is the same dictionary object as item, not a copy, so the "control" ids
            // written below go into the parsed model item itself.
            NSDictionary newItem = item;

            String type = NSDictionaryHelper.getStringForKey(item, "Type");
            String dataKey = NSDictionaryHelper.getStringForKey(item, "DataKey");

            int originXPx = NSDictionaryHelper.getIntForKey(item, "Left");
            int originYPx = NSDictionaryHelper.getIntForKey(item, "Top");
            // Each geometry value goes through getDpMDPI and then convertDpToPixel, and is
            // truncated by the int cast. layoutSubviews repeats the same conversion, so both
            // places must change together.
            int originX = (int) DeviceSizeHelper.convertDpToPixel(DeviceSizeHelper.getDpMDPI(originXPx));
            int originY = (int) DeviceSizeHelper.convertDpToPixel(DeviceSizeHelper.getDpMDPI(originYPx));

            int sizeWidthPx = NSDictionaryHelper.getIntForKey(item, "Width");
            int sizeHeightPx = NSDictionaryHelper.getIntForKey(item, "Height");

            int sizeWidth = (int) DeviceSizeHelper.convertDpToPixel(DeviceSizeHelper.getDpMDPI(sizeWidthPx));
            int sizeHeight = (int) DeviceSizeHelper.convertDpToPixel(DeviceSizeHelper.getDpMDPI(sizeHeightPx));

            Rect itemFrame = new Rect(originX, originY, originX + sizeWidth, originY + sizeHeight);

            // Inside a FrameLayout, the left and top margins place the view at (originX, originY)
            // from the top-left corner.
            FrameLayout.LayoutParams lpItemFrame = new FrameLayout.LayoutParams(sizeWidth, sizeHeight);
            lpItemFrame.leftMargin = originX;
            lpItemFrame.topMargin = originY;


            // Type picks the kind of view to create. An unknown type creates no view, but the item
            // is still stored in _items below.
            if (type.equals("FrameBox")) {
                String colorStr = NSDictionaryHelper.getStringForKey(item, "Color");
                // Color is hex without the leading '#'. Color.parseColor accepts RRGGBB or
                // AARRGGBB and throws IllegalArgumentException otherwise, which sends the adapter
                // to its fallback row.
                int color = Color.parseColor("#" + colorStr);

                View colorView = new View(TapMainApplication.getContextOfApplication());
                colorView.setBackgroundColor(color);

                int autoresizingMask = NSDictionaryHelper.getIntForKey(item, "AutoresizingMask");
                if (autoresizingMask != -1) {
                }

                frameLayout.addView(colorView, lpItemFrame);
            } else if (type.equals("Overlay")) {
                int indexWhite = NSDictionaryHelper.getIntForKey(item, "IndexWhite");
                int indexAlpha = NSDictionaryHelper.getIntForKey(item, "IndexAlpha");

                // IndexWhite sets the same value for red, green and blue, and IndexAlpha sets the
                // alpha, each in the range 0–255. For example, IndexWhite 0 with IndexAlpha 128
                // gives half-transparent black, 0x80000000.
                int color = Color.argb(indexAlpha, indexWhite, indexWhite, indexWhite);

                Rect colorFrame = new Rect(0, 0, itemFrame.width(), itemFrame.height());

                LayoutParams lpColorFrame = new FrameLayout.LayoutParams(itemFrame.width(), itemFrame.height());
                lpColorFrame.leftMargin = 0;
                lpColorFrame.topMargin = 0;

                // Bitmap.createBitmap throws IllegalArgumentException when the width or height is
                // 0, so an Overlay item needs a non-zero converted size.
                Bitmap colorImage = Bitmap.createBitmap(colorFrame.width(), colorFrame.height(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(colorImage);
                Paint paint = new Paint();
                paint.setColor(color);

                // draw Rect block with some color on it (canvas)
                canvas.drawRect(colorFrame, paint);

                ImageView imageView = new ImageView(TapMainApplication.getContextOfApplication());
                imageView.setImageBitmap(colorImage);
                imageView.setLayoutParams(lpColorFrame);

                // The params passed to addView replace lpColorFrame, so the overlay image takes
                // the item's position and size.
                frameLayout.addView(imageView, lpItemFrame);

            } else if (type.equals("TPImageView")) {
                ImageView imageView = new ImageView(TapMainApplication.getContextOfApplication());

                imageView.setScaleType(ImageView.ScaleType.CENTER);

                NSDictionaryHelper.getIntForKey(item, "ImageMode");

                // The generated id is stored under "control" so layoutSubviews and setContentItem
                // can later find this view with findViewById.
                imageView.setId(View.generateViewId());
                newItem.put("control", imageView.getId());

                frameLayout.addView(imageView, lpItemFrame);
            } else if (type.equals("Label")) {
                TextView label = new TextView(TapMainApplication.getContextOfApplication());

                String fontName = NSDictionaryHelper.getStringForKey(item, "FontName");

                String textColorString = NSDictionaryHelper.getStringForKey(item, "TextColor");

                // Unlike the "Color" keys, TextColor is parsed as is, so its value must include
                // its own '#'.
                int textColor = Color.parseColor(textColorString);

                // setTextSize with a bare number is taken in scaled pixels (sp).
                int textSize = NSDictionaryHelper.getIntForKey(item, "FontSize");

                boolean textBold = NSDictionaryHelper.getBooleanForKey(item, "FontBold");

                int lines = NSDictionaryHelper.getIntForKey(item, "Lines");

                int textAlignment = NSDictionaryHelper.getIntForKey(item, "Alignment");

                // A Lines value of 0 is treated as a single line.
                if (lines==0)
                    lines = 1;

                // map the model's alignment value to a view text alignment
                switch (textAlignment) {
                    // Alignment 0 maps to view start and 2 to view end. Values 1, 3 and 4, and any
                    // other value, map to center.
                    case 0:
                        textAlignment = View.TEXT_ALIGNMENT_VIEW_START;
                        break;
                    case 1:
                        textAlignment = View.TEXT_ALIGNMENT_CENTER;
                        break;
                    case 2:
                        textAlignment = View.TEXT_ALIGNMENT_VIEW_END;
                        break;
                    case 3:
                        textAlignment = View.TEXT_ALIGNMENT_CENTER;
                        break;
                    case 4:
                        textAlignment = View.TEXT_ALIGNMENT_CENTER;
                        break;
                    default:
                        textAlignment = View.TEXT_ALIGNMENT_CENTER;
                        break;
                }

                label.setLines(lines);
                label.setTextColor(textColor);
                label.setBackgroundColor(Color.TRANSPARENT);
                label.setTextAlignment(textAlignment);

                label.setTextSize(textSize);

                if (!fontName.isEmpty()) {
                    // Loads assets/fonts/<FontName>.ttf. Typeface.createFromAsset throws a
                    // RuntimeException when the file is missing, which triggers the adapter's
                    // fallback.
                    Typeface font = Typeface.createFromAsset(
                            ApplicationHelper.assets(),
                            String.format("fonts/%s.ttf", fontName)
                    );
                    label.setTypeface(font);
                }
                if (textBold) {
                    label.setTypeface(null, Typeface.BOLD);
                }

                label.setId(View.generateViewId());
                newItem.put("control", label.getId());

                frameLayout.addView(label, lpItemFrame);
            } else if (type.equals("TopLine")) {
                String colorStr = NSDictionaryHelper.getStringForKey(item, "Color");
                int color = Color.parseColor("#" + colorStr);

                Rect straightLine = new Rect(0, 0, (int)screenHeight, 1);

                View line = new View(TapMainApplication.getContextOfApplication());
                line.setBackgroundColor(color);

                LayoutParams lpFrame = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
                lpFrame.leftMargin = 0;
                lpFrame.topMargin = 0;

                frameLayout.addView(line, lpFrame);

                line.setId(View.generateViewId());
                newItem.put("control", line.getId());
            } else if (type.equals("BottomLine")) {
                String colorStr = NSDictionaryHelper.getStringForKey(item, "Color");
                int color = Color.parseColor("#" + colorStr);

                Rect straightLine = new Rect(0, getHeight() - 1, (int)screenHeight, 1);

                View line = new View(TapMainApplication.getContextOfApplication());
                line.setBackgroundColor(color);

                // Gravity.BOTTOM pins the 1 px line to the bottom edge instead of using a top
                // margin.
                LayoutParams lpFrame = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM);
                lpFrame.leftMargin = 0;

                frameLayout.addView(line, lpFrame);

                line.setId(View.generateViewId());
                newItem.put("control", line.getId());
            }

            // Every item is stored under its DataKey, including FrameBox and Overlay items, which
            // have no "control" id.
            _items.put(dataKey, newItem);

            // adding frameLayout
            ((ViewGroup) frameLayout.getParent()).removeView(frameLayout);

            // A view that already has a parent cannot be added again, because addView throws
            // IllegalStateException. That is why frameLayout is detached first.
            this.addView(frameLayout);


        }
        // Runs once, after all items have been created.
        this.layoutSubviews();
    }

    /**
     * Rebuilds layout params from each stored item's model values and applies them to image and
     * line views, while labels keep the params set in setModel. getWidth and getHeight are 0
     * before the first layout pass, so the banner params are then 0×0.
     */
    public void layoutSubviews() {
        Rect bannerFrame = new Rect(0, 0, getWidth(), getHeight());

        LayoutParams lpBannerFrame = new FrameLayout.LayoutParams(getWidth(), getHeight());
        lpBannerFrame.leftMargin = 0;
        lpBannerFrame.topMargin = 0;

        _bannerView.setLayoutParams(lpBannerFrame);


        for (String key : _items.allKeys()) {
            NSDictionary item = NSDictionaryHelper.getNSDictionaryForKey(_items, key);

            String controlType = NSDictionaryHelper.getStringForKey(item, "Type");

            int originXPx = NSDictionaryHelper.getIntForKey(item, "Left");
            int originYPx = NSDictionaryHelper.getIntForKey(item, "Top");
            int originX = (int) DeviceSizeHelper.convertDpToPixel(DeviceSizeHelper.getDpMDPI(originXPx));
            int originY = (int) DeviceSizeHelper.convertDpToPixel(DeviceSizeHelper.getDpMDPI(originYPx));

            int sizeWidthPx = NSDictionaryHelper.getIntForKey(item, "Width");
            int sizeHeightPx = NSDictionaryHelper.getIntForKey(item, "Height");

            int sizeWidth = (int) DeviceSizeHelper.convertDpToPixel(DeviceSizeHelper.getDpMDPI(sizeWidthPx));
            int sizeHeight = (int) DeviceSizeHelper.convertDpToPixel(DeviceSizeHelper.getDpMDPI(sizeHeightPx));

            Rect itemFrame = new Rect(originX, originY, originX + sizeWidth, originY + sizeHeight);

            FrameLayout.LayoutParams lpItemFrame = new FrameLayout.LayoutParams(sizeWidth, sizeHeight);
            lpItemFrame.leftMargin = originX;
            lpItemFrame.topMargin = originY;

            if (controlType.equals("TPImageView")) {
                // Only items that got a "control" id in setModel reach these branches. FrameBox
                // and Overlay items match none of them.
                ImageView imageView = (ImageView) findViewById(NSDictionaryHelper.getIntForKey(item, "control"));

                imageView.setLayoutParams(lpItemFrame);
            } else if (controlType.equals("Label")) {
            } else if (controlType.equals("TopLine")) {
                View line = findViewById(NSDictionaryHelper.getIntForKey(item, "control"));

                Rect straightLine = new Rect(0, 0, getWidth(), 1);

                LayoutParams lpRect = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
                lpRect.leftMargin = 0;
                lpRect.topMargin = 0;

                line.setLayoutParams(lpRect);
            } else if (controlType.equals("BottomLine")) {
                View line = findViewById(NSDictionaryHelper.getIntForKey(item, "control"));

                Rect straightLine = new Rect(0, this.getHeight() - 1, getWidth(), 1);

                LayoutParams lpRect = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM);
                lpRect.leftMargin = 0;

                line.setLayoutParams(lpRect);
            }
        }

    }

    /**
     * For each stored item, fills its view from contentItem. For images, the item's "Source"
     * dictionary names a Method and a "Content" key into contentItem.
     */
    public void setContentItem(NSDictionary contentItem) {
        for (String key : _items.allKeys()) {
            NSDictionary item = NSDictionaryHelper.getNSDictionaryForKey(_items, key);

            String controlType = NSDictionaryHelper.getStringForKey(item, "Type");
            String dataKey = NSDictionaryHelper.getStringForKey(item, "DataKey");

            if (controlType.equals("TPImageView")) {
                ImageView imageView = (ImageView) findViewById(NSDictionaryHelper.getIntForKey(item, "control"));

                String placeholderImagePath = NSDictionaryHelper.getStringForKey(item, "Placeholder");

                NSDictionary source = NSDictionaryHelper.getNSDictionaryForKey(item, "Source");

                String method     = NSDictionaryHelper.getStringForKey(source, "Method");
                String imageURL   = null;

                if (method.equals("KeyContentBuiltIn")) {
                    String keyContent = NSDictionaryHelper.getStringForKey(source, "Content");
                    String coverImageName = NSDictionaryHelper.getStringForKey(contentItem, keyContent);

                    // The content value is lower-cased and ".png" is removed before the drawable
                    // lookup. For example, "Cover.png" looks up the drawable "cover".
                    imageView.setImageResource(getResources().getIdentifier(coverImageName.toLowerCase().replace(".png", ""), "drawable", TapMainApplication.getContextOfApplication().getPackageName()));
                } else if (method.equals("KeyContentCache")) {
                    String keyContent = NSDictionaryHelper.getStringForKey(source, "Content");
                    String coverImageName = NSDictionaryHelper.getStringForKey(contentItem, keyContent);

                    // KeyContentCache treats the content value as a file name under the project's
                    // Images folder and loads it from disk with Picasso.
                    String imagePath = TapProject.projectPath + "/Images/" + coverImageName;

                    Picasso.with(TapMainApplication.getContextOfApplication()).load(new File(imagePath)).into(imageView);
                } else {
                    if (method.equals("ImagesInHTMLString")) {
                        String keyContent = NSDictionaryHelper.getStringForKey(source, "Content");
                        String content = NSDictionaryHelper.getStringForKey(contentItem, keyContent);

                        String imgRegex = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
                        final Matcher m = Pattern.compile(imgRegex).matcher(content);
                        // When several <img> tags match, each one overwrites imageURL, so the last
                        // src wins. With no match, imageURL stays null.
                        while (m.find()) {
                            imageURL = m.group(1);
                        }
                    } else if (method.equals("KeyContent")) {
                        String keyContent = NSDictionaryHelper.getStringForKey(source, "Content");
                        imageURL = NSDictionaryHelper.getStringForKey(contentItem, keyContent);
                    }

                    // imageURL is also null for any unrecognised Method, which leads to the
                    // launcher icon.
                    if (imageURL != null) {
                        String coverImageName = imageURL;
                        String coverImagePath = cachePath + "/" + coverImageName;

                        // fit() scales to the view's measured size, and centerInside keeps the
                        // whole image visible. The launcher icon shows while the image loads.
                        Picasso.with(TapMainApplication.getContextOfApplication())
                                .load(imageURL)
                                .placeholder(R.mipmap.ic_launcher)
                                .fit()
                                .centerInside()
                                .into(imageView);
                    } else {
                        imageView.setImageResource(R.mipmap.ic_launcher);
                    }
                }

            } else if (controlType.equals("Label")) {
                TextView label = (TextView) findViewById(NSDictionaryHelper.getIntForKey(item, "control"));
                String stringContent;

                // The pub date value must hold a Date. Today's items show only "HH:mm" through
                // generic_posted_today, and older items show "dd/MM/yyyy" through generic_posted.
                if (dataKey.equals(DataManager.DataManagerItemPubDate)) {
                    Date date = (Date)contentItem.objectForKey(DataManager.DataManagerItemPubDate).toJavaObject();

                    if (DateHelper.isToday(date)) {
                        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                        stringContent = getResources().getString(R.string.generic_posted_today, formatter.format(date));
                    } else {
                        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                        stringContent = getResources().getString(R.string.generic_posted, formatter.format(date));
                    }

                    label.setText(stringContent);
                } else {
                    stringContent = NSDictionaryHelper.getStringForKey(contentItem, dataKey);
                    NSArray filters = NSDictionaryHelper.getNSArrayForKey(item, "Filters");

                    if (filters != null) {
                        for (int jj = 0; jj < filters.count(); jj++) {
                            String filter = filters.objectAtIndex(jj).toString();

                            // Filters run in array order, and names other than RemoveHTMLString256
                            // are ignored. This filter strips HTML tags, then turns newlines,
                            // non-breaking spaces and U+FFFC object characters into spaces and
                            // trims the result. For example, "<p>Hi</p>" becomes "Hi".
                            if (filter.equals("RemoveHTMLString256")) {
                                stringContent = Html.fromHtml(stringContent).toString();
                                stringContent = stringContent.replace('\n',' ').replace('\u00A0', ' ').replace('\uFFFC', ' ').trim();
                            }
                        }
                    }

                    // A missing value clears the label, so it never shows text left over from
                    // earlier content.
                    if (stringContent != null) {
                        label.setText(stringContent);
                    } else {
                        label.setText("");
                    }
                }
            }
        }
    }
}
