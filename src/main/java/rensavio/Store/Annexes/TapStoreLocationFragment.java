/*
 * Shows one store's details as a fixed five-row list: image, name, weekly delivery hours, postal
 * address and phone number. The store comes from setStore. When that reference is absent, it is
 * looked up again in GlobalStore by the id saved in the fragment's arguments. The adapter holds no
 * data items; it builds each row from mStore by position. Helper methods turn the store's opening
 * days into three aligned text columns and its address into lines.
 */
package rensavio.Store.Annexes;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.plist.NSDictionary;

import java.util.ArrayList;

import rensavio.R;
import rensavio.Store.Manager.GlobalStore;
import rensavio.Store.Manager.StoreDay;
import rensavio.Store.Manager.StoreStore;
import rensavio.TapFragment;
import rensavio.TapModules;
import rensavio.TapUtils;
import rensavio.module.ModuleStoreLocation;

public class TapStoreLocationFragment extends TapFragment {

    private ModuleStoreLocation moduleStoreLocation;
    private StoreStore mStore;

    /**
     * The default title comes from the store-location module registered in TapModules. Callers can
     * replace it afterwards with setTitle, as the store list does with the store name.
     */
    public TapStoreLocationFragment(){
        mStore = null;
        moduleStoreLocation = (ModuleStoreLocation) TapModules.get().moduleByIdentifier(ModuleStoreLocation.getIdentifier());
        setTitle(moduleStoreLocation.title);
    }

    public  void setStore(StoreStore store){
        mStore = store;
        // Kept in the arguments too, so that a fragment rebuilt by the system finds its store again.
        if (store != null)
            addArgument("storeId", store.getStoreId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A store passed through setStore takes precedence; the saved id is used only when that
        // reference is null.
        if (mStore == null && getArguments() != null)
            mStore = GlobalStore.getInstance().getStoreWithStoreId(getArgument("storeId"));

        View rootView = inflater.inflate(R.layout.fragment_store_location, container, false);

        ListView listView = (ListView) rootView.findViewById(R.id.list);

        // The adapter is created with no items. The row count comes from getCount, and each row's
        // content comes from mStore, not from the adapter's own list.
        StoreLocationAdapter locationAdapter = new StoreLocationAdapter(getActivity(), android.R.layout.simple_list_item_1);

        listView.setAdapter(locationAdapter);

        return rootView;
    }

    private class StoreLocationAdapter extends ArrayAdapter<NSDictionary> {

        public StoreLocationAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each position uses its own layout, so a new view is inflated on every call and
            // convertView is never reused. Reusing it could put, for example, the schedule row's
            // view at the image position.
            if (position == 0) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_cell_image, parent, false);
                ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
                TapUtils.scaleToFitIntoImageView(mStore.getStoreImageFile(), imageView);
            } else if (position == 1) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_layout_title, null);
                TextView textView = (TextView) convertView.findViewById(R.id.label);
                textView.setText(mStore.getStoreName());
            } else if (position == 2) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_location_schedule, null);
                TextView textView = (TextView) convertView.findViewById(R.id.label);
                textView.setText(R.string.location_schedule_title);

                String[] schedulesString = buildScheduleStrings(mStore);

                //schedule 1
                TextView schedule1 = (TextView) convertView.findViewById(R.id.schedule1);
                schedule1.setText(schedulesString[0]);

                TextView schedule2 = (TextView) convertView.findViewById(R.id.schedule2);
                schedule2.setText(schedulesString[1]);

                TextView schedule3 = (TextView) convertView.findViewById(R.id.schedule3);
                schedule3.setText(schedulesString[2]);

            } else if (position == 3) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_layout_text, null);
                TextView label = (TextView) convertView.findViewById(R.id.label);
                label.setText(R.string.location_address_title);

                TextView text = (TextView) convertView.findViewById(R.id.text);
                text.setText(getFormattedAddress());

            } else if (position == 4) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_layout_textphone, null);
                TextView label = (TextView) convertView.findViewById(R.id.label);
                label.setText(R.string.location_phone_title);

                TextView text = (TextView) convertView.findViewById(R.id.text);
                text.setText(mStore.getStorePhoneNumber());
            }

            return convertView;
        }

        @Override
        public int getCount() {
            // The count is fixed at five to match positions 0 to 4 handled in getView.
            return 5;
        }

        /**
         * Builds three strings with one line per entry of location_days_array: the day names, the
         * morning hours and the afternoon hours. Because each string has one line per day, the
         * three TextViews line up row by row. A null store or a null opening-hours list marks
         * every day closed in both columns.
         */
        private String[] buildScheduleStrings(StoreStore store) {


            ArrayList<StoreDay> storeDays = null;

            if(store != null)
                storeDays = store.getOpenHoursDelivery();

            String[] dayNames = getResources().getStringArray(R.array.location_days_array);

            StringBuilder strBuilderDays = new StringBuilder();
            StringBuilder strBuilderMorning = new StringBuilder();
            StringBuilder strBuilderAfternoon = new StringBuilder();

            // dayIndex is zero-based over the resource array, while getDayIndex() starts at 1, so
            // a StoreDay with index 1 fills the first day name. If a day appears twice, the first
            // match wins.
            for (int dayIndex = 0; dayIndex < dayNames.length; dayIndex++) {

                // Store days are numbered from 1
                StoreDay currentStoreDay = null;
                if(storeDays != null) {
                    for (StoreDay storeDay : storeDays) {
                        if (dayIndex == storeDay.getDayIndex() - 1) {
                            currentStoreDay = storeDay;
                            break;
                        }
                    }
                }

                // A newline goes before every entry except the first, so each string has exactly
                // one line per day name and no trailing newline.
                if (dayIndex > 0) {
                    strBuilderDays.append("\n");
                    strBuilderMorning.append("\n");
                    strBuilderAfternoon.append("\n");
                }
                strBuilderDays.append(dayNames[dayIndex]);
                if (currentStoreDay != null) {
                    if (currentStoreDay.getOpenMorning()) {
                        // An open half-day shows its open hour and its close hour joined by the
                        // location_schedule_separator string; a closed half-day shows the closed
                        // label instead.
                        strBuilderMorning.append(currentStoreDay.getHourOpenMorning()).append(getString(R.string.location_schedule_separator)).append(currentStoreDay.getHourCloseMorning());
                    } else {
                        strBuilderMorning.append(getString(R.string.location_schedule_closed));
                    }

                    if (currentStoreDay.getOpenAfternoon()) {
                        strBuilderAfternoon.append(currentStoreDay.getHourOpenAfternoon()).append(getString(R.string.location_schedule_separator)).append(currentStoreDay.getHourCloseAfternoon());
                    } else {
                        strBuilderAfternoon.append(getString(R.string.location_schedule_closed));
                    }

                } else {
                    // A day with no matching StoreDay is shown closed in both the morning and
                    // afternoon columns.
                    strBuilderMorning.append(getString(R.string.location_schedule_closed));
                    strBuilderAfternoon.append(getString(R.string.location_schedule_closed));
                }


            }

            return new String[]{strBuilderDays.toString(), strBuilderMorning.toString(), strBuilderAfternoon.toString()};
        }



        private String getFormattedAddress() {

            StringBuilder strBuilder = new StringBuilder();

            strBuilder.append(mStore.getStoreAddress1()).append("\n");

            if (!TextUtils.isEmpty(mStore.getStoreAddress2())) {
                strBuilder.append(mStore.getStoreAddress2()).append("\n");
            }

            strBuilder.append(mStore.getStoreZipCode()).append(" ").append(mStore.getStoreCity());

            return strBuilder.toString();
        }

    }
}
