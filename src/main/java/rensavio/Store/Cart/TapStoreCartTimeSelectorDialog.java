/*
 * Shows a dialog with three day radio buttons over a single-choice list of time slots. Checking a
 * day calls showTimes, which reloads mTimes from the selected store's delivery or takeaway hours
 * for that day. It rechecks the preselected slot when that slot belongs to the shown day. Tapping
 * a slot builds its date with dateOf and passes the date, the day index and the slot text to the
 * listener, then closes the dialog. onCreateDialog reads the arguments bundle, so a bundle must be
 * set before the dialog is shown.
 */
package rensavio.Store.Cart;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import rensavio.R;
import rensavio.Store.Manager.GlobalStore;
import rensavio.Store.Manager.StoreDay;
import rensavio.Store.Manager.StoreStore;

/**
 * Picks a day (0 today, 1 tomorrow, 2 after tomorrow) and one of the selected store's slots for it,
 * delivery or takeaway slots as the "DeliveryMode" argument says. "SelectedDay" (-1 for none) and
 * "SelectedTime" (or null) preselect the current choice. Tapping a slot reports it and closes.
 */
public class TapStoreCartTimeSelectorDialog extends DialogFragment implements RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    /**
     * selectedDate arrives as null when the slot text does not parse as "HH:mm".
     */
    public interface TapStoreTimeSelectorDialogListener {
        void onTimeSelected(Calendar selectedDate, int selectedDay, String selectedTime);
    }

    /**
     * Optional: with no listener set, a tap only closes the dialog.
     */
    private TapStoreTimeSelectorDialogListener mTimeSelectedListener = null;
    private boolean mDeliveryMode = true;
    /**
     * Day index 0 to 2 chosen earlier, or -1 when there is none.
     */
    private int mSelectedDay = -1;
    private String mSelectedTime = null;
    /**
     * The day whose slots are on screen; it is read on tap so the reported day matches the list
     * shown.
     */
    private int mShownDay = 0;
    private int[] mDayButtonIds = null;
    /**
     * Backs the adapter directly. showTimes refills this same list in place and then notifies the
     * adapter, so the list object must never be replaced.
     */
    private ArrayList<String> mTimes = new ArrayList<>();
    private ArrayAdapter<String> mAdapter = null;
    private ListView mTimesListView = null;
    private TextView mUnavailableTextView = null;

    public void setTimeSelectedListener(TapStoreTimeSelectorDialogListener timeSelectedListener) {
        mTimeSelectedListener = timeSelectedListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // When a key is absent, the defaults are delivery mode, no day and no time.
        mDeliveryMode = getArguments().getBoolean("DeliveryMode", true);
        mSelectedDay = getArguments().getInt("SelectedDay", -1);
        mSelectedTime = getArguments().getString("SelectedTime", null);

        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_store_cart_timeselector, null);
        RadioGroup daysGroup = (RadioGroup) rootView.findViewById(R.id.timeselector_days);
        mTimesListView = (ListView) rootView.findViewById(R.id.timeselector_times);
        mUnavailableTextView = (TextView) rootView.findViewById(R.id.timeselector_unavailable);

        // The day strings hold the time too ("Today %1$s"); the buttons show the day alone.
        mDayButtonIds = new int[] {R.id.timeselector_today, R.id.timeselector_tomorrow, R.id.timeselector_aftertomorrow};
        // Index i here matches index i of mDayButtonIds and day number i.
        int[] dayStringIds = {R.string.cart_order_timeselector_today, R.string.cart_order_timeselector_tomorrow, R.string.cart_order_timeselector_aftertomorrow};
        for (int day = 0; day < mDayButtonIds.length; day++) {
            RadioButton dayButton = (RadioButton) rootView.findViewById(mDayButtonIds[day]);
            // Passing an empty string fills the time placeholder, and trim removes the space left
            // beside it.
            dayButton.setText(getString(dayStringIds[day], "").trim());
        }

        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, mTimes);
        mTimesListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mTimesListView.setAdapter(mAdapter);
        mTimesListView.setOnItemClickListener(this);

        // Checking a day fills the slots through onCheckedChanged.
        daysGroup.setOnCheckedChangeListener(this);
        // With no earlier choice (-1), today is checked. Otherwise SelectedDay must be 0, 1 or 2
        // to index the button array.
        daysGroup.check(mDayButtonIds[mSelectedDay == -1 ? 0 : mSelectedDay]);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.cart_order_timeselector_title);
        builder.setView(rootView);
        // Cancel has no listener, so it closes the dialog without calling onTimeSelected.
        builder.setNegativeButton(R.string.button_cancel, null);
        return builder.create();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked button id back to its day index. An id outside the array, such as -1
        // when the group is cleared, changes nothing.
        for (int day = 0; day < mDayButtonIds.length; day++) {
            if (mDayButtonIds[day] == checkedId) {
                showTimes(day);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mTimes, because the adapter is built over that list.
        String selectedTime = mTimes.get(position);

        if (mTimeSelectedListener != null) {
            mTimeSelectedListener.onTimeSelected(dateOf(mShownDay, selectedTime), mShownDay, selectedTime);
        }
        // The dialog closes after notifying, whether or not a listener is set.
        dismiss();
    }

    /**
     * Morning slots then afternoon slots of the store's day, or the unavailable text when the
     * store has none that day.
     */
    private void showTimes(int day) {
        // Set first so that a later tap reports this day.
        mShownDay = day;

        StoreStore selectedStore = GlobalStore.getInstance().getSelectedStore();
        // Both getters take the same 0-to-2 day index; a null result leaves the list empty.
        StoreDay storeDay = mDeliveryMode ? selectedStore.getDeliveryForDay(day) : selectedStore.getTakeAwayForDay(day);

        mTimes.clear();
        if (storeDay != null) {
            mTimes.addAll(storeDay.getTodayHours());
        }
        mAdapter.notifyDataSetChanged();

        // The previous day's check is cleared before deciding whether to restore the preselection.
        mTimesListView.clearChoices();
        // The earlier time is checked only on its own day, and only if that day still offers it.
        // For example, with SelectedDay 1 and "12:30", "12:30" is checked in tomorrow's list and
        // nothing in today's.
        if (day == mSelectedDay && mTimes.contains(mSelectedTime)) {
            mTimesListView.setItemChecked(mTimes.indexOf(mSelectedTime), true);
        }

        // An empty list is hidden and the unavailable text takes its place.
        mTimesListView.setVisibility(mTimes.isEmpty() ? View.GONE : View.VISIBLE);
        mUnavailableTextView.setVisibility(mTimes.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The slot's day and "HH:mm" time; null when the slot is not written that way.
     */
    private Calendar dateOf(int day, String time) {
        // Starts from now and moves by whole days, so day 2 lands two days ahead even across a
        // month end.
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.add(Calendar.DAY_OF_YEAR, day);
        try {
            // Only the hour and minute of the parsed time are copied. For example, "19:45" on day
            // 1 gives tomorrow at 19:45:00.000. A text such as "19h45" throws ParseException.
            Date timeOfDay = new SimpleDateFormat("HH:mm").parse(time);
            Calendar timeCalendar = Calendar.getInstance();
            timeCalendar.setTime(timeOfDay);
            selectedDate.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
            selectedDate.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
            selectedDate.set(Calendar.SECOND, 0);
            selectedDate.set(Calendar.MILLISECOND, 0);
        } catch (ParseException e) {
            selectedDate = null;
        }
        return selectedDate;
    }
}
