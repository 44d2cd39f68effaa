package rensavio.Store.Cart;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.stripe.android.Stripe;

import rensavio.DataManager.GsonParser;
import rensavio.R;
import rensavio.Store.Manager.GlobalCart;
import rensavio.Store.Manager.GlobalStore;
import rensavio.Store.Manager.StoreStore;
import rensavio.WebService;

/**
 * Card payment: the card is turned into a token, the order's total is charged with the selected
 * store's Stripe keys (live or test by its stripeLive flag), then the order is sent and the cart
 * cleared. A declined charge or a failed send shows the message and keeps the cart.
 */
public class TapStoreCartPaymentStripeFragment extends TapStoreCartPaymentFakeFragment {

    @Override
    protected int layoutId() {
        return R.layout.fragment_store_cart_payment_stripe;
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
}
