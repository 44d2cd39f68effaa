/*
 * Draws one row per TapApplication with its name, icon, last upload and last sync dates, and a
 * Download or Open button. While drawing a row, it records that row's progress bar and button by
 * position. The activity uses them to show progress for the clicked item and clears these maps
 * whenever it rebuilds the list. Button clicks go to the single listener set with
 * setButtonListner. Static helpers sort apps by last upload, newest first.
 */
package pridenix;

import android.content.Context;
import android.view.LayoutInflater;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rensavio.TapMainApplication;
import rensavio.Utils.DateHelper;

public class TapApplicationAdapter extends ArrayAdapter<TapApplication> {

    /**
     * Keyed by list position and overwritten each time getView draws that position; a recycled row
     * view can end up stored under several positions.
     */
    private SparseArray<View> progressBarList = new SparseArray<View>();
    private SparseArray<View> buttonList = new SparseArray<View>();

    public TapApplicationAdapter(Context context, List<TapApplication> tapApplications) {
        super(context, 0, tapApplications);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
        TapApplication tapApplication = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // A new row is inflated only when no recycled view is passed. Every field is set below
            // either way, since a recycled view still shows another item's data.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_tapapplications, parent, false);
        }

        TextView tvTitle      = (TextView) convertView.findViewById(R.id.title);
        TextView tvLastUpload = (TextView) convertView.findViewById(R.id.lastupload);
        TextView tvLastSync   = (TextView) convertView.findViewById(R.id.lastsync);
        ImageView ivImage = (ImageView) convertView.findViewById(R.id.image);

        ProgressBar progressBar  = (ProgressBar) convertView.findViewById(R.id.progressBar);
        progressBarList.put(position, progressBar);

        // Populate the data into the template view using the data object
        tvTitle.setText(tapApplication.name);

        // The icon is loaded from the app's local folder, with the launcher icon as the
        // placeholder while it loads.
        String imagePath = tapApplication.appPath + "/Images/Icon_512.png";
        File file = new File(imagePath);

        // Load image
        Picasso.with(TapMainApplication.getContextOfApplication())
                .load(file)
                .placeholder(R.mipmap.ic_launcher)
                .fit()
                .centerInside()
                .into(ivImage);

        // Update needs to be done only if either never been done before, or a new version exists
        boolean needDownload = false;
        String lastUpdateStr = null;
        String last_sync_updateStr = null;
        try {
            // The upload date is parsed with a zone offset and the sync date without one. Each is
            // shown as HH:mm when it falls on today and as dd/MM/yy otherwise, so a sync earlier
            // today at 14:05 reads 14:05.
            DateFormat formatterLastUpdate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            Date last_updateFromCloud = formatterLastUpdate.parse(tapApplication.lastUpdate);
            DateFormat formatterLastSyncUpdate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date last_sync_updateFromCloud = formatterLastSyncUpdate.parse(tapApplication.last_sync_update);
            DateFormat formatterLastUpdateToday;
            if (DateHelper.isToday(last_updateFromCloud)) {
                formatterLastUpdateToday = new SimpleDateFormat("HH:mm");
            }
            else {
                formatterLastUpdateToday = new SimpleDateFormat("dd/MM/yy");
            }
            lastUpdateStr = formatterLastUpdateToday.format(last_updateFromCloud);
            DateFormat formatterLastSyncUpdateToday;
            if (DateHelper.isToday(last_sync_updateFromCloud)) {
                formatterLastSyncUpdateToday = new SimpleDateFormat("HH:mm");
            }
            else {
                formatterLastSyncUpdateToday = new SimpleDateFormat("dd/MM/yy");
            }
            last_sync_updateStr = formatterLastSyncUpdateToday.format(last_sync_updateFromCloud);

            // Uses the same rule as the activity's click handler: an upload later than the last
            // sync makes the button offer Download. If either date fails to parse, needDownload
            // stays false and both display strings stay null.
            needDownload = last_updateFromCloud.after(last_sync_updateFromCloud);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        tvLastUpload.setText("Last upload: " + lastUpdateStr);
        // A sync date that formats as 01/01/00 is shown as never synchronized.
        if ("01/01/00".equals(last_sync_updateStr)) {
            tvLastSync.setText("Never synchronized");
        }
        else {
            tvLastSync.setText("Last sync: " + last_sync_updateStr);
        }

        final Button button = (Button) convertView.findViewById(R.id.download_open);
        buttonList.put(position, button);
        if (!needDownload) {
            button.setText("Open");
        }
        else {
            button.setText("Download");
        }

        // The listener captures this call's position, and setting it replaces any listener left on
        // a recycled button, so a click reports the row currently shown.
        button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(customListner != null)
                    customListner.onButtonClickListner(position);
            }
        });

        // Return the completed view to render on screen
        return convertView;
    }

    // Listener notified when the download/open button is clicked
    private button_adapterTapApplications_listener customListner;
    public interface button_adapterTapApplications_listener {
        public void onButtonClickListner(int position);
    }
    public void setButtonListner(button_adapterTapApplications_listener listener) {
        this.customListner = listener;
    }

    public ProgressBar getProgressBar(int location) {
        return (ProgressBar)progressBarList.get(location);
    }

    /**
     * Called by the activity before it rebuilds the list, so no position keeps a view from the
     * previous data.
     */
    public void clearProgressList() {
        progressBarList.clear();
    }

    public Button getButton(int location) {
        return (Button)buttonList.get(location);
    }
    public void clearButtonList() {
        buttonList.clear();
    }

    /**
     * Sorts in place by repeated neighbor swaps and returns the same list, newest last upload
     * first. Example with uploads on days 1, 3, 2: index 0 is swapped, giving 3, 1, 2. Then index
     * 1 is swapped, giving 3, 2, 1, after which getIndexNotSorted returns -1.
     */
    public static List<TapApplication> sortByLastUpload(List<TapApplication> p_Tapapps) {

        int index = getIndexNotSorted(p_Tapapps);
        while(index != -1) {
            TapApplication tempApp = p_Tapapps.get(index);
            p_Tapapps.set(index, p_Tapapps.get(index + 1));
            p_Tapapps.set(index + 1, tempApp);
            index = getIndexNotSorted(p_Tapapps);
        }
        return p_Tapapps;
    }

    /**
     * Returns the first index i whose app was uploaded before the one at i+1, or -1 when every
     * neighboring pair is newest first; lists of zero or one item give -1. The pattern has no zone
     * and DateFormat.parse ignores text after the seconds, so any offset is not applied here.
     */
    public static int getIndexNotSorted(List<TapApplication> p_Tapapps) {
        Date dateCompare1;
        Date dateCompare2;
        for(int i = 0; i < p_Tapapps.size() - 1; i++){ //iterate elems in the list

            dateCompare1 = null;
            dateCompare2 = null;
            try {
                DateFormat formatterLastUpdate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                dateCompare1 = formatterLastUpdate.parse(p_Tapapps.get(i).lastUpdate);
                dateCompare2 = formatterLastUpdate.parse(p_Tapapps.get(i + 1).lastUpdate);
            }
            catch (ParseException e) {
                e.printStackTrace();
            }

            if(dateCompare1.before(dateCompare2)){
                return i; // return first not sorted app
            }
        }
        return -1; // not found, list is sorted
    }
}
