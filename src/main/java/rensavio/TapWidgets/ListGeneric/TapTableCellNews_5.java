/*
 * Builds the fallback news row for one content item. It reuses convertView or inflates
 * tptablecellnews_5, then sets the title and a pub date formatted by whether it is today. It shows
 * an image taken from the item's image key or, when that is empty, from the last <img> src in the
 * description. The item dictionary is kept from construction, and each getView call refreshes the
 * three view fields from the current row.
 */
package rensavio.TapWidgets.ListGeneric;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rensavio.DataManager.DataManager;
import rensavio.R;
import rensavio.TapMainApplication;
import rensavio.Utils.DateHelper;
import rensavio.Utils.NSDictionaryHelper;

public class TapTableCellNews_5 {
    private TextView tvTitle;
    private TextView tvPubDate;
    private ImageView ivImage;

    private NSDictionary dict;

    /**
     * The model argument is the row's content item; the adapter passes the list item here, not a
     * layout model.
     */
    public TapTableCellNews_5(Context context, NSDictionary model) {

        dict = model;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // attachToRoot is false because the ListView adds the returned row itself. The parent
            // is still passed so the layout's root params are honoured.
            convertView = LayoutInflater.from(TapMainApplication.getContextOfApplication()).inflate(R.layout.tptablecellnews_5, parent, false);
        }

        tvTitle = (TextView) convertView.findViewById(R.id.title);
        tvPubDate = (TextView) convertView.findViewById(R.id.pubDate);
        ivImage  = (ImageView) convertView.findViewById(R.id.image);

        // set title
        String title = NSDictionaryHelper.getStringForKey(dict, DataManager.DataManagerItemTitle);
        tvTitle.setText(title);

        // set pubDate

        Date pubDate = (Date) dict.objectForKey(DataManager.DataManagerItemPubDate).toJavaObject();

        DateFormat dateFormat;

        if (DateHelper.isToday(pubDate)) {
            dateFormat = new SimpleDateFormat("HH:mm");
        } else {
            // Older items use a two-digit year here, while the generic cell uses four digits.
            dateFormat = new SimpleDateFormat("dd/MM/yy");
        }

        String pubDateDisplayed = dateFormat.format(pubDate);
        tvPubDate.setText(convertView.getResources().getString(R.string.news_pubdate, pubDateDisplayed));

        // set imageView

        String content = NSDictionaryHelper.getStringForKey(dict, DataManager.DataManagerItemDescription);
        // The explicit image key wins. The description is searched only when that value is empty.
        String imageURL = NSDictionaryHelper.getStringForKey(dict, DataManager.DataManagerItemImage);

        // try get imageURL inside body images
        if (imageURL.isEmpty()) {

            String imgRegex = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
            final Matcher m = Pattern.compile(imgRegex).matcher(content);
            // Each match overwrites imageURL, so the last <img> src in the description is used.
            while (m.find()) {

                imageURL = m.group(1);
            }
        }

        if (!imageURL.isEmpty()) {
            // a reused row may have hidden it for an item without image
            ivImage.setVisibility(View.VISIBLE);
            Picasso.with(TapMainApplication.getContextOfApplication())
                    .load(imageURL)
                    .placeholder(R.mipmap.ic_launcher)
                    .fit()
                    .centerInside()
                    .into(ivImage);
        } else {
            // GONE rather than INVISIBLE, so the missing image takes up no space in the row.
            ivImage.setVisibility(View.GONE);
        }

        // Return the completed view to render on screen
        return convertView;
    }
}
