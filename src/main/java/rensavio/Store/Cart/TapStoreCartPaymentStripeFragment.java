package rensavio.Store.Cart;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.stripe.android.Stripe;

import java.util.Date;

import rensavio.DataManager.GsonParser;
import rensavio.R;
import rensavio.Store.Manager.GlobalCart;
import rensavio.Store.Manager.GlobalStore;
import rensavio.Store.Manager.StoreCartOrder;
import rensavio.Store.Manager.StoreStore;
import rensavio.TapFragment;
import rensavio.TapStoreOrders;
import rensavio.WebService;

/**
 * Card payment: the card is turned into a token, the order's total is charged with the selected
 * store's Stripe keys (live or test by its stripeLive flag), then the order is sent and the cart
 * cleared. A declined charge or a failed send shows the message and keeps the cart.
 */
public class TapStoreCartPaymentStripeFragment extends TapFragment implements View.OnClickListener {

    private View mRootView = null;
    private ProgressDialog mProgressDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_store_cart_payment_stripe, container, false);

        TextView totalLabel = (TextView) mRootView.findViewById(R.id.total_value);
        totalLabel.setText(GlobalStore.getInstance().stringPrice(GlobalCart.getInstance().getCartOrder().getTotalOrder()));

        Button payButton = (Button) mRootView.findViewById(R.id.payButton);
        payButton.setOnClickListener(this);

        return mRootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.payButton) {
            pay();
        }
    }

    private void pay() {
        String number = ((EditText) mRootView.findViewById(R.id.card_number)).getText().toString();
        String expMonth = ((EditText) mRootView.findViewById(R.id.card_expiry_month)).getText().toString();
        String expYear = ((EditText) mRootView.findViewById(R.id.card_expiry_year)).getText().toString();
        String cvc = ((EditText) mRootView.findViewById(R.id.card_cvc)).getText().toString();

        StoreStore store = GlobalStore.getInstance().getSelectedStore();
        final boolean live = store.getStoreStripeLive();
        String publishableKey = live ? store.getStoreStripeLivePublishable() : store.getStoreStripeTestPublishable();
        final String secretKey = live ? store.getStoreStripeLiveSecret() : store.getStoreStripeTestSecret();
        final String description = store.getStoreName();

        mProgressDialog = ProgressDialog.show(getActivity(), getString(R.string.cart_payment_dialog_title),
                getString(R.string.cart_payment_dialog_message));

        new Stripe(publishableKey).createToken(number, expMonth, expYear, cvc, new Stripe.TokenCallback() {
            @Override
            public void onError(String message) {
                mProgressDialog.dismiss();
                showError(message);
            }

            @Override
            public void onSuccess(String tokenId) {
                charge(secretKey, tokenId, description, live);
            }
        });
    }

    /**
     * The amount is the order's total in cents; test is 1 unless the store is live.
     */
    private void charge(String secretKey, String tokenId, String description, boolean live) {
        int amount = GlobalCart.getInstance().getCartOrder().getTotalOrder();
        String currency = GlobalStore.getInstance().getGlobalSettings().getCurrencyAlphaCode();

        WebService.stripeCharge(secretKey, tokenId, amount, currency, description, live ? 0 : 1, new WebService.Callback() {
            @Override
            public void webServiceCallback(boolean success, JsonObject content) {
                if (success) {
                    sendOrder();
                } else {
                    mProgressDialog.dismiss();
                    String message = content != null ? GsonParser.string(content, "message") : null;
                    showError(message != null ? message : getString(R.string.cart_payment_declined));
                }
            }
        });
    }

    private void sendOrder() {
        StoreCartOrder order = GlobalCart.getInstance().getCartOrder();
        order.setItems(GlobalCart.getInstance().getItemsInCart());
        order.setCreateDate(new Date());

        TapStoreOrders.createOrder(GlobalStore.getInstance().getVersionAPI(), GlobalStore.getInstance().getAppId(), order.getUserId(), order, new TapStoreOrders.ObjectCallback() {
            @Override
            public void objectCallback(boolean success, JsonObject jsonObject) {
                mProgressDialog.dismiss();
                if (success) {
                    GlobalCart.getInstance().clearCart();
                    showOrderSent();
                } else {
                    String message = jsonObject != null ? GsonParser.string(jsonObject, "message") : null;
                    showError(message != null ? message : getString(R.string.cart_payment_send_failed));
                }
            }
        });
    }

    private void showError(String message) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(getString(R.string.alert_dialog_error));
        alertDialog.setMessage(message);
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
    private void showOrderSent() {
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
