/*
 * Shows the cart total and a pay button. Pressing it opens a progress dialog, and sendOrder fills
 * the shared cart order with the cart's items and the current date, then posts it through
 * TapStoreOrders.createOrder. The callback closes the progress dialog. It then either clears the
 * cart and shows a confirmation whose OK closes the activity, or shows an error message. That
 * message is the server's when there is one, otherwise a fixed string. layoutId, sendOrder and the
 * dialog methods are protected, so a subclass can reuse this flow with its own layout and its own
 * steps before sending.
 */
package rensavio.Store.Cart;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.Date;

import rensavio.DataManager.GsonParser;
import rensavio.R;
import rensavio.Store.Manager.GlobalCart;
import rensavio.Store.Manager.GlobalStore;
import rensavio.Store.Manager.StoreCartOrder;
import rensavio.TapFragment;
import rensavio.TapStoreOrders;

/**
 * Payment of a project in test mode: nothing is charged, the order is sent and the cart cleared. A
 * failed send shows the message and keeps the cart.
 */
public class TapStoreCartPaymentFakeFragment extends TapFragment implements View.OnClickListener {

    /**
     * Kept after onCreateView so that subclasses can read their input fields from it later.
     */
    protected View mRootView = null;
    /**
     * Opened before the request starts and dismissed in its callback, so it covers the whole
     * request.
     */
    protected ProgressDialog mProgressDialog = null;

    /**
     * Any layout returned here must contain total_value and payButton, because onCreateView looks
     * both up.
     */
    protected int layoutId() {
        return R.layout.fragment_store_cart_payment_fake;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(layoutId(), container, false);

        TextView totalLabel = (TextView) mRootView.findViewById(R.id.total_value);
        // GlobalStore.stringPrice formats the cart order's integer total for display.
        totalLabel.setText(GlobalStore.getInstance().stringPrice(GlobalCart.getInstance().getCartOrder().getTotalOrder()));

        Button payButton = (Button) mRootView.findViewById(R.id.payButton);
        payButton.setOnClickListener(this);

        return mRootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.payButton) {
            mProgressDialog = ProgressDialog.show(getActivity(), getString(R.string.cart_payment_dialog_title),
                    getString(R.string.cart_payment_dialog_message));
            sendOrder();
        }
    }

    protected void sendOrder() {
        // This is the order object held by GlobalCart, so the items and date are written into
        // shared state before it is sent.
        StoreCartOrder order = GlobalCart.getInstance().getCartOrder();
        order.setItems(GlobalCart.getInstance().getItemsInCart());
        // The creation time is set when the order is sent; createOrder formats it as "yyyy-MM-dd
        // HH:mm:ss".
        order.setCreateDate(new Date());

        TapStoreOrders.createOrder(GlobalStore.getInstance().getVersionAPI(), GlobalStore.getInstance().getAppId(), order.getUserId(), order, new TapStoreOrders.ObjectCallback() {
            @Override
            public void objectCallback(boolean success, JsonObject jsonObject) {
                // Dismissed first on both outcomes, so the result dialog is never covered.
                mProgressDialog.dismiss();
                if (success) {
                    // The cart is cleared only after the back end confirms the order; on failure
                    // its items stay for another attempt.
                    GlobalCart.getInstance().clearCart();
                    showOrderSent();
                } else {
                    // On failure the object is either the server's reply or an error built from an
                    // exception, and both may hold "message". If it is missing or the object is
                    // null, the fixed send-failed text is used.
                    String message = jsonObject != null ? GsonParser.string(jsonObject, "message") : null;
                    showError(message != null ? message : getString(R.string.cart_payment_send_failed));
                }
            }
        });
    }

    protected void showError(String message) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getString(R.string.alert_dialog_error));
        alertDialog.setMessage(message);
        // OK here only dismisses the dialog, leaving the payment screen open so the user can pay
        // again.
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * The cart is empty now, so OK closes it.
     */
    protected void showOrderSent() {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getString(R.string.cart_payment_success_title));
        alertDialog.setMessage(getString(R.string.cart_payment_success_message));
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getActivity().finish();
            }
        });
        alertDialog.show();
    }
}
