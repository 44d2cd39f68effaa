/*
 * Collects takeaway details for the shared GlobalCart order: a time, a note and a promo code, with
 * no address and no delivery fee. onCreate makes sure a store is selected and sets the fee to 0.
 * onResume and each time choice rebuild the time label and the prices from the cart. The order
 * button runs checkOrder, which requires only a chosen time. It then writes user, store, note,
 * source and app version onto the order and pushes a payment fragment onto TapStoreCartActivity.
 */
package rensavio.Store.Cart;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

import rensavio.Dialogs.TapDialogUserNote;
import rensavio.R;
import rensavio.Store.Manager.GlobalCart;
import rensavio.Store.Manager.GlobalStore;
import rensavio.Store.Manager.StorePromoCode;
import rensavio.Store.Manager.StoreStore;
import rensavio.TapFragment;
import rensavio.TapMainApplication;
import rensavio.TapProject;

public class TapStoreCartOrderTakeawayFragment extends TapFragment implements View.OnClickListener, TextWatcher, TapStoreCartTimeSelectorDialog.TapStoreTimeSelectorDialogListener, TapDialogUserNote.TapDialogUserNoteListener {

    private View mRootView = null;
    private TextView mNotesTextView = null;
    private TextView mTimeTextView = null;
    /**
     * -1 and null mean no time chosen, and checkOrder stops while the time is null.
     */
    private int mSelectedDay = -1;
    private String mSelectedTime = null;

    public TapStoreCartOrderTakeawayFragment() {
        setTitle(R.string.cart_order_takeaway_title);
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
        // Takeaway has no delivery fee, so a fee left by the delivery screen is dropped.
        GlobalCart.getInstance().getCartOrder().setDeliveryFee(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_store_cart_takeaway, container, false);

        mNotesTextView = (TextView)mRootView.findViewById(R.id.note_button);
        mTimeTextView = (TextView)mRootView.findViewById(R.id.time_button);
        EditText promoButton = (EditText)mRootView.findViewById(R.id.promo_button);
        Button orderButton = (Button)mRootView.findViewById(R.id.orderButton);

        // The time button is wired in refreshUI, and only while a store is selected.
        mNotesTextView.setOnClickListener(this);
        promoButton.addTextChangedListener(this);
        orderButton.setOnClickListener(this);

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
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

        } else if (v.getId() == R.id.orderButton) {

            checkOrder();

        }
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
        // Each keystroke looks up the current text against the selected store, and the result
        // replaces the cart's promo code. The cart is recalculated before the prices are redrawn.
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

        // The Calendar may be null. In that case only the label changes and the order keeps its
        // previous time.
        if (selectedDate != null) {
            GlobalCart.getInstance().getCartOrder().setDeliveryTime(selectedDate.getTime());
        }
    }

    @Override
    public void onNoteValidated(String userNote) {
        mNotesTextView.setText(userNote);
        // An empty note leaves the view with no text, so the default hint is set to show instead.
        if (StringUtils.isEmpty(userNote)) {
            mNotesTextView.setHint(R.string.cart_order_note_default);
        }
    }

    /* ----------------------------------------------------------------------------------------------------------*/
    /* OTHERS                                                                                    */
    /* ----------------------------------------------------------------------------------------------------------*/

    private void openUserNoteDialog() {
        TapDialogUserNote userNoteDialog = new TapDialogUserNote();
        userNoteDialog.setUserNoteListener(TapStoreCartOrderTakeawayFragment.this);
        Bundle bundle = new Bundle();
        // Hands the current note to the dialog under UserNote; while only the hint shows, this is
        // an empty string.
        bundle.putString("UserNote", mNotesTextView.getText().toString());
        userNoteDialog.setArguments(bundle);
        userNoteDialog.show(getFragmentManager(), "TapDialogUserNote");
    }

    private void openTimeSelector() {
        TapStoreCartTimeSelectorDialog timeSelectorDialog = new TapStoreCartTimeSelectorDialog();
        timeSelectorDialog.setTimeSelectedListener(TapStoreCartOrderTakeawayFragment.this);
        Bundle bundle = new Bundle();
        // false marks takeaway mode for the time dialog; the previous day and time, or -1 and
        // null, are passed back in.
        bundle.putBoolean("DeliveryMode", false);
        bundle.putInt("SelectedDay", mSelectedDay);
        bundle.putString("SelectedTime", mSelectedTime);
        timeSelectorDialog.setArguments(bundle);
        timeSelectorDialog.show(getFragmentManager(), "TimeSelectorDialog");
    }

    private void checkOrder() {
        String errorMessage = null;
        // A chosen time is the only requirement here; there is no address, zone or minimum-amount
        // check.
        if (mSelectedTime == null) {
            errorMessage = getString(R.string.cart_order_takeaway_error_time);
        }

        if (errorMessage == null) {

            // Add values to cartOrder
            String userIdText = GlobalStore.getInstance().getLoggedUserId();
            String storeIdText = GlobalStore.getInstance().getSelectedStore().getStoreId();
            GlobalCart.getInstance().getCartOrder().setUserId(userIdText);
            GlobalCart.getInstance().getCartOrder().setStoreId(storeIdText);
            GlobalCart.getInstance().getCartOrder().setNotes(mNotesTextView.getText().toString());
            // Same fields as on the delivery screen: logged user, selected store, note text,
            // source 3, and the app's versionCode or 0 when the package lookup throws.
            GlobalCart.getInstance().getCartOrder().setSource(3);
            PackageInfo pInfo;
            try {
                pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                GlobalCart.getInstance().getCartOrder().setVersionCode(pInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                GlobalCart.getInstance().getCartOrder().setVersionCode(0);
            }

            // Go to Payment
            TapFragment paymentFragment;
            // Test mode leads to the fake payment screen instead of the Stripe one; the host must
            // be a TapStoreCartActivity or the cast throws.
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
        // Any selected store allows a time choice here; unlike delivery, there is no
        // delivery-provider check.
        if (selectedStore != null) {
            mTimeTextView.setOnClickListener(this);
            mTimeTextView.setText(getSelectedTimeAsString());
        } else {
            mTimeTextView.setOnClickListener(null);
            mTimeTextView.setText(R.string.cart_order_timeselector_unavailable);
        }

        refreshPrices();
    }

    private void refreshPrices() {
        TextView subTotalLabel = (TextView)mRootView.findViewById(R.id.subtotal_value);
        TextView promocodeLabel = (TextView)mRootView.findViewById(R.id.promocode_value);
        TextView totalLabel = (TextView)mRootView.findViewById(R.id.total_value);

        // Only reads totals, so a caller that changes the promo code runs calculateCart first;
        // this screen has no delivery fee row.
        int subTotalValue = GlobalCart.getInstance().getCartOrder().getSubTotalOrder();
        int totalValue = GlobalCart.getInstance().getCartOrder().getTotalOrder();
        StorePromoCode promoCode = GlobalCart.getInstance().getCartOrder().getPromoCode();
        int promoCodeReduction = GlobalCart.getInstance().getCartOrder().getPromoCodeReduction();
        if (promoCode != null) {
            int value = promoCode.getValue();
            // Type 0 shows the value divided by 100 with integer division as a percentage; for
            // example, 1550 shows (-15%) before the reduction amount.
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
    }

    private String getSelectedTimeAsString() {
        String timeText;
        // Both a day and a time are needed; if either is missing, the takeaway hint is shown.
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
                    // returns the hint, so checkOrder will ask for a time.
                    mSelectedDay = -1;
                    mSelectedTime = null;
                    timeText = getSelectedTimeAsString();
            }
        } else {
            timeText = getString(R.string.cart_order_takeaway_time_hint);
        }
        return timeText;
    }

}
