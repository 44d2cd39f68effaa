/*
 * Collects delivery details for the shared GlobalCart order: one of the user's saved addresses
 * chosen from a list, a delivery time, a note and a promo code. Tapping an address looks up its
 * delivery zone in GlobalStore. A matching zone sets the cart's selected address, the delivery fee
 * and the store id; when no zone matches, the fee is set to -1. Each change ends in refreshPrices,
 * which reads subtotal, reduction, fee and total back from the cart order. The order button runs
 * checkOrder, which checks address, zone, time and minimum amount, writes user, store, note,
 * source and app version onto the order, and pushes a payment fragment onto TapStoreCartActivity.
 */
package rensavio.Store.Cart;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rensavio.Dialogs.TapDialogUserNote;
import rensavio.R;
import rensavio.Store.Annexes.TapStoreCreateAddressActivity;
import rensavio.Store.Manager.GlobalCart;
import rensavio.Store.Manager.GlobalStore;
import rensavio.Store.Manager.StoreDeliveryZone;
import rensavio.Store.Manager.StorePromoCode;
import rensavio.Store.Manager.StoreStore;
import rensavio.Store.Manager.StoreUserAddress;
import rensavio.TapFragment;
import rensavio.TapMainApplication;
import rensavio.TapProject;

/**
 * Acts as the listener for its own views and for both dialogs, so every callback comes back here
 * and updates the same fields.
 */
public class TapStoreCartOrderDeliveryFragment extends TapFragment implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher, TapStoreCartTimeSelectorDialog.TapStoreTimeSelectorDialogListener, TapDialogUserNote.TapDialogUserNoteListener {

    private View mRootView = null;
    private ArrayList<StoreUserAddress> mAddresses = null;
    private ArrayAdapter<StoreUserAddress> mAdapter = null;
    private TextView mNotesTextView = null;
    private TextView mTimeTextView = null;
    /**
     * -1 means no day chosen; getSelectedTimeAsString labels 0, 1 and 2 and resets any other value
     * back to -1.
     */
    private int mSelectedDay = -1;
    /**
     * Null until the time dialog reports a choice; checkOrder treats null as missing unless the
     * selected store's delivery provider is 1.
     */
    private String mSelectedTime = null;
    /**
     * Set on every row tap, even when no zone covers the address, so checkOrder tests
     * mDeliveryzone on its own.
     */
    private StoreUserAddress mSelectedUserAddress = null;

    /**
     * Zone of the last tapped address, or null when none was tapped or none covers it; it supplies
     * the fee, the store id and the minimum order.
     */
    private StoreDeliveryZone mDeliveryzone;

    public TapStoreCartOrderDeliveryFragment() {
        setTitle(R.string.cart_order_delivery_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The promo lookup and checkOrder read the selected store, so when none is set the first
        // store in GlobalStore's list is taken.
        if (GlobalStore.getInstance().getSelectedStore() == null) {
            StoreStore storeStore = GlobalStore.getInstance().getStores().get(0);
            GlobalStore.getInstance().setSelectedStore(storeStore);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_store_cart_delivery, container, false);

        mNotesTextView = (TextView)mRootView.findViewById(R.id.note_button);
        mTimeTextView = (TextView)mRootView.findViewById(R.id.time_button);
        EditText promoButton = (EditText)mRootView.findViewById(R.id.promo_button);
        Button orderButton = (Button)mRootView.findViewById(R.id.orderButton);

        // The time button is not wired here; refreshUI adds or removes its listener according to
        // the selected store's delivery provider.
        mNotesTextView.setOnClickListener(this);
        promoButton.addTextChangedListener(this);
        orderButton.setOnClickListener(this);

        TextView adressTextView = (TextView)mRootView.findViewById(R.id.address_button);
        adressTextView.setOnClickListener(this);

        ListView listView = (ListView)mRootView.findViewById(android.R.id.list);
        mAddresses = GlobalCart.getInstance().getUser().getAddresses();
        mAdapter = new AddressAdapter(getActivity(), android.R.layout.simple_list_item_1, mAddresses);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        // Sized once here, before layout, when listView.getWidth() may still be 0; refreshUI sizes
        // it again on every resume.
        setListViewHeightBasedOnChildren(listView);

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume, including the return from the address-creation screen, so the
        // time label, address rows, check marks and prices match the current cart.
        refreshUI();
    }

    /* ----------------------------------------------------------------------------------------------------------*/
    /* CLICK LISTENER INTERFACE                                                                                                                    */
    /* ----------------------------------------------------------------------------------------------------------*/

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.note_button) {

            openUserNoteDialog();

        } else if (v.getId() == R.id.time_button) {

            openTimeSelector();

        } else if (v.getId() == R.id.address_button) {
            // Opens address creation as a separate activity; nothing is read back from its result.
            Intent intent = new Intent (TapMainApplication.getContextOfApplication(), TapStoreCreateAddressActivity.class);
            startActivity(intent);

        } else if (v.getId() == R.id.orderButton) {

            checkOrder();

        }
    }

    /* ----------------------------------------------------------------------------------------------------------*/
    /* LISTVIEW CLICK LISTENER INTERFACE (ADDRESS CLICK)                                                         */
    /* ----------------------------------------------------------------------------------------------------------*/

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mAddresses directly, because the adapter is built on that same list and
        // the list has no header rows.
        StoreUserAddress userAddress = mAddresses.get(position);
        mSelectedUserAddress = userAddress;

        mDeliveryzone = GlobalStore.getInstance().getDeliveryZoneWithAddress(mSelectedUserAddress);
        if (mDeliveryzone != null) {
            // Only an address inside a zone becomes the cart's selected address, which is what the
            // adapter's check mark follows, so tapping an address outside every zone leaves the
            // earlier check mark where it was.
            GlobalCart.getInstance().setSelectedAddress(mSelectedUserAddress);
            GlobalCart.getInstance().getCartOrder().setDeliveryFee(mDeliveryzone.getValue());
            // checkOrder replaces this store id with the selected store's id before payment.
            GlobalCart.getInstance().getCartOrder().setStoreId(mDeliveryzone.getStoreId());
        } else {
            // -1 marks the fee as unknown, and refreshPrices shows it as --.
            GlobalCart.getInstance().getCartOrder().setDeliveryFee(-1);
            Toast.makeText(TapMainApplication.getContextOfApplication(), R.string.cart_order_delivery_not_here, Toast.LENGTH_SHORT).show();
        }
        if (mAdapter != null) {
            // Redraws the rows so the check mark moves; drawing the selected row also copies its
            // id into the cart order.
            mAdapter.notifyDataSetChanged();
        }

        refreshPrices();
    }

    /* ----------------------------------------------------------------------------------------------------------*/
    /* TEXTWATCHER INTERFACE (IF KEYBOARD INPUT, REFRESH VALUES)                                                 */
    /* ----------------------------------------------------------------------------------------------------------*/

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every keystroke, so each partial code is looked up against the selected store
        // and replaces the cart's promo code. calculateCart has to run before refreshPrices so
        // that the reduction and total it reads are current.
        String promoCodeText = s.toString();
        StorePromoCode promoCode = GlobalStore.getInstance().getSelectedStore().checkPromoCode(promoCodeText);
        GlobalCart.getInstance().getCartOrder().setPromoCode(promoCode);
        GlobalCart.getInstance().calculateCart();
        refreshPrices();
    }

    /* ----------------------------------------------------------------------------------------------------------*/
    /* DIALOG INTERFACE                                                                                          */
    /* ----------------------------------------------------------------------------------------------------------*/

    @Override
    public void onTimeSelected(Calendar selectedDate, int selectedDay, String selectedTime) {
        // Kept to rebuild the label through refreshUI and to reopen the dialog on the same choice.
        mSelectedDay = selectedDay;
        mSelectedTime = selectedTime;
        refreshUI();

        // Without a Calendar only the label changes, and the order keeps the time it already had.
        if (selectedDate != null) {
            GlobalCart.getInstance().getCartOrder().setDeliveryTime(selectedDate.getTime());
        }
    }

    @Override
    public void onNoteValidated(String userNote) {
        mNotesTextView.setText(userNote);
        // An empty note leaves the view with no text, so the default hint is set to show in its
        // place.
        if (StringUtils.isEmpty(userNote)) {
            mNotesTextView.setHint(R.string.cart_order_note_default);
        }
    }

    /* ----------------------------------------------------------------------------------------------------------*/
    /* OTHERS                                                                                    */
    /* ----------------------------------------------------------------------------------------------------------*/

    private void openUserNoteDialog() {
        TapDialogUserNote userNoteDialog = new TapDialogUserNote();
        userNoteDialog.setUserNoteListener(TapStoreCartOrderDeliveryFragment.this);
        Bundle bundle = new Bundle();
        // Hands the current note to the dialog under UserNote; while only the hint shows, this is
        // an empty string.
        bundle.putString("UserNote", mNotesTextView.getText().toString());
        userNoteDialog.setArguments(bundle);
        userNoteDialog.show(getFragmentManager(), "TapDialogUserNote");
    }

    private void openTimeSelector() {
        TapStoreCartTimeSelectorDialog timeSelectorDialog = new TapStoreCartTimeSelectorDialog();
        timeSelectorDialog.setTimeSelectedListener(TapStoreCartOrderDeliveryFragment.this);
        Bundle bundle = new Bundle();
        // true marks delivery mode, where the takeaway screen passes false; the previous day and
        // time, or -1 and null, are passed back in.
        bundle.putBoolean("DeliveryMode", true);
        bundle.putInt("SelectedDay", mSelectedDay);
        bundle.putString("SelectedTime", mSelectedTime);
        timeSelectorDialog.setArguments(bundle);
        timeSelectorDialog.show(getFragmentManager(), "TimeSelectorDialog");
    }

    private void checkOrder() {
        String errorMessage = null;
        // Checks run in a fixed order and only the first failure is reported: address, zone, time,
        // then minimum amount.
        if (mSelectedUserAddress == null) {
            errorMessage = getString(R.string.cart_order_delivery_error_address);
        } else if (mDeliveryzone == null) {
            errorMessage = getString(R.string.cart_order_delivery_not_here);
        } else if (mSelectedTime == null && GlobalStore.getInstance().getSelectedStore().getDeliveryProvider() != 1) {
            errorMessage = getString(R.string.cart_order_delivery_error_time);
        } else {
            int minOrder = mDeliveryzone.getMinOrderAmount();
            // Compares the subtotal, without the fee, to the zone's minimum. For example, a
            // subtotal of 1200 against a minimum of 1500 fails, and the message ends with
            // stringPrice(1500).
            if (GlobalCart.getInstance().getCartOrder().getSubTotalOrder() < minOrder ) {
                errorMessage = getString(R.string.cart_order_minimum_amount) + " " +  GlobalStore.getInstance().stringPrice(minOrder);
            }
        }

        if (errorMessage == null) {

            // Add values to cartOrder
            String userIdText = GlobalStore.getInstance().getLoggedUserId();
            String storeIdText = GlobalStore.getInstance().getSelectedStore().getStoreId();
            GlobalCart.getInstance().getCartOrder().setUserId(userIdText);
            GlobalCart.getInstance().getCartOrder().setStoreId(storeIdText);
            GlobalCart.getInstance().getCartOrder().setNotes(mNotesTextView.getText().toString());
            // Source is set to 3 on both the delivery and takeaway screens.
            GlobalCart.getInstance().getCartOrder().setSource(3);
            PackageInfo pInfo;
            try {
                // Records the app's own versionCode on the order, or 0 when the package lookup
                // throws.
                pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                GlobalCart.getInstance().getCartOrder().setVersionCode(pInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                GlobalCart.getInstance().getCartOrder().setVersionCode(0);
            }

            // Go to Payment
            TapFragment paymentFragment;
            // Test mode leads to the fake payment screen instead of the Stripe one; both get the
            // same title.
            if (TapProject.get().getModeTest()) {
                paymentFragment = new TapStoreCartPaymentFakeFragment();
            } else {
                paymentFragment = new TapStoreCartPaymentStripeFragment();
            }
            paymentFragment.setTitle(R.string.cart_payment_title);
            ((TapStoreCartActivity)getActivity()).pushFragment(paymentFragment, true);

        } else {
            Toast.makeText(TapMainApplication.getContextOfApplication(), errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    private void refreshUI() {

        StoreStore selectedStore = GlobalStore.getInstance().getSelectedStore();
        if (selectedStore != null) {
            // Time choice is offered only when a store is selected and its delivery provider is
            // not 1. Otherwise the click listener is removed and the unavailable label is shown.
            if (selectedStore.getDeliveryProvider() != 1) {
                mTimeTextView.setOnClickListener(this);
                mTimeTextView.setText(getSelectedTimeAsString());
            } else {
                mTimeTextView.setOnClickListener(null);
                mTimeTextView.setText(R.string.cart_order_timeselector_unavailable);
            }
        } else {
            mTimeTextView.setOnClickListener(null);
            mTimeTextView.setText(R.string.cart_order_timeselector_unavailable);
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            // The list shows all its rows inside the scroll view, so its height follows the
            // number of addresses, which grows when one is created.
            setListViewHeightBasedOnChildren((ListView) mRootView.findViewById(android.R.id.list));
        }
        refreshPrices();
    }

    private void refreshPrices() {
        TextView subTotalLabel = (TextView)mRootView.findViewById(R.id.subtotal_value);
        TextView promocodeLabel = (TextView)mRootView.findViewById(R.id.promocode_value);
        TextView totalLabel = (TextView)mRootView.findViewById(R.id.total_value);

        // Only reads the cart order and never recalculates it, so a caller that changes the promo
        // code runs calculateCart first.
        int subTotalValue = GlobalCart.getInstance().getCartOrder().getSubTotalOrder();
        int totalValue = GlobalCart.getInstance().getCartOrder().getTotalOrder();
        StorePromoCode promoCode = GlobalCart.getInstance().getCartOrder().getPromoCode();
        int promoCodeReduction = GlobalCart.getInstance().getCartOrder().getPromoCodeReduction();
        if (promoCode != null) {
            int value = promoCode.getValue();
            // Type 0 shows a percentage from integer division of the code's value by 100, then the
            // reduction amount; for example, value 1550 shows (-15%). Any other type shows only
            // the amount.
            if (promoCode.getType() == 0) {
                promocodeLabel.setText("(-" + value / 100 + "%)" + GlobalStore.getInstance().stringPrice(promoCodeReduction));
            } else {
                promocodeLabel.setText("-" + GlobalStore.getInstance().stringPrice(promoCodeReduction));
            }
        } else {
            promocodeLabel.setText("--");
        }
        subTotalLabel.setText(GlobalStore.getInstance().stringPrice(subTotalValue));
        totalLabel.setText(GlobalStore.getInstance().stringPrice(totalValue));

        TextView deliveryFeeLabel = (TextView)mRootView.findViewById(R.id.delivery_value);
        int deliveryFeeValue = GlobalCart.getInstance().getCartOrder().getDeliveryFee();
        // -1 is the value onItemClick stores when no zone covers the tapped address.
        if (deliveryFeeValue == -1) {
            deliveryFeeLabel.setText("--");
        } else {
            deliveryFeeLabel.setText(GlobalStore.getInstance().stringPrice(deliveryFeeValue));
        }
    }

    private String getSelectedTimeAsString() {
        String timeText;
        // Both a day and a time are needed; if either is missing, the delivery hint is shown.
        if (mSelectedDay != -1 && mSelectedTime != null) {
            switch (mSelectedDay) {
                case 0:
                    timeText = getString(R.string.cart_order_timeselector_today, mSelectedTime);
                    break;
                case 1:
                    timeText = getString(R.string.cart_order_timeselector_tomorrow, mSelectedTime);
                    break;
                case 2:
                    timeText = getString(R.string.cart_order_timeselector_aftertomorrow, mSelectedTime);
                    break;
                default:
                    // Any other day clears both fields and calls this method again, which then
                    // takes the hint branch. Day 3 with a time therefore shows the hint and leaves
                    // no selection, so checkOrder will ask for a time.
                    mSelectedDay = -1;
                    mSelectedTime = null;
                    timeText = getSelectedTimeAsString();
            }
        } else {
            timeText = getString(R.string.cart_order_delivery_time_hint);
        }
        return timeText;
    }

    /* ----------------------------------------------------------------------------------------------------------*/
    /*  STATIC                                                                                                        */
    /* ----------------------------------------------------------------------------------------------------------*/

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // Sets the list's height to the sum of every row's measured height plus the dividers
        // between the rows.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // UNSPECIFIED mode ignores the given width, so rows are measured without a width limit.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View listItem = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passing the previous row back as convertView lets AddressAdapter reuse one view for
            // every row.
            listItem = listAdapter.getView(i, listItem, listView);
            if (i == 0) {
                // Rows inflated without a parent carry no layout params, so the first row gets
                // wrap-content params; later rows are that same reused view.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                listItem.setLayoutParams(params);
            }
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, so 3 rows of 120 px with a 2 px divider give 360 + 2 × 2
        // = 364.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }


    /* ----------------------------------------------------------------------------------------------------------*/
    /*  ADAPTER                                                                                                       */
    /* ----------------------------------------------------------------------------------------------------------*/

    private class AddressAdapter extends ArrayAdapter<StoreUserAddress> {

        public AddressAdapter(Context context, int resource, List<StoreUserAddress> adresses) {
            super(context, resource, adresses);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when given; otherwise it inflates the address cell with no
            // parent.
            View view = convertView;

            if (view == null) {
                LayoutInflater layoutInflaterActivity = getActivity().getLayoutInflater();
                view = layoutInflaterActivity.inflate(R.layout.listview_cell_delivery_address, null);
            }

            // Extract infos from Item
            StoreUserAddress userAddress = getItem(position);
            String itemId = userAddress.getAddressId();
            String label = userAddress.getLabel();
            String address = userAddress.getAddress_1();
            // Zip code and city share one line, joined by a space.
            String city = userAddress.getZipcode() + " " + userAddress.getCity();
            // The check mark follows the cart's selected address, matched by address id, not this
            // fragment's mSelectedUserAddress.
            StoreUserAddress selectedAddress = GlobalCart.getInstance().getSelectedAddress();
            String selectedItemId = null;
            if (selectedAddress != null) {
                selectedItemId = selectedAddress.getAddressId();
            }

            // Set values
            TextView labelTextView = (TextView) view.findViewById(R.id.label);
            labelTextView.setText(label);
            TextView addressTextView = (TextView) view.findViewById(R.id.address);
            addressTextView.setText(address);
            TextView cityTextView = (TextView) view.findViewById(R.id.city);
            cityTextView.setText(city);
            if (selectedItemId == null) {
                ImageView checkImageView = (ImageView) view.findViewById(R.id.image_check);
                checkImageView.setImageDrawable(null);
            } else if (selectedItemId.equals(itemId)) {
                // Drawing the selected row also writes its id into the cart order, so the order's
                // address id is set only once that row has been drawn.
                GlobalCart.getInstance().getCartOrder().setUserAddressId(selectedItemId);
                final ImageView checkImageView = (ImageView) view.findViewById(R.id.image_check);
                checkImageView.setImageResource(R.drawable.ic_picto_checkmark_256);
            } else {
                final ImageView checkImageView = (ImageView) view.findViewById(R.id.image_check);
                checkImageView.setImageDrawable(null);
            }

            return view;
        }
    }
}
