/*
 * Lists the product's option sets with every group expanded, in a dialog window with no title. The
 * adapter records each tap in the product's selected sets. The dialog's one button, labelled with
 * the chosen string resource, hands the product to the listener and then dismisses the dialog. A
 * close by any other means makes no callback.
 */
package rensavio.Store.Layouts;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;

import rensavio.R;
import rensavio.Store.Manager.GlobalStore;
import rensavio.Store.Manager.StoreProduct;

/**
 * Dialog for choosing a product's options. setProduct must be called before showing, because
 * onCreateView hands the product to the adapter. When the system recreates the dialog, the
 * product is found again by its id, the button keeps its text and the listener, a fragment, is
 * kept as the target fragment.
 */
public class TapStoreProductOptionsFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Bundle key for the button label; the product id uses the key from
     * TapStoreProductsListFragment.
     */
    private static final String POSITIVE_BUTTON_TEXT_ID = "rensavio.intent.POSITIVEBUTTONTEXTID";

    private StoreProduct mProduct = null;
    private TapStoreProductOptionsExpListAdapter mExpListAdapter = null;
    private OnOptionsClosedListener mOptionsClosedListener = null;
    /**
     * Defaults to the OK label; TapStoreProductFragment passes the order label when an order waits
     * on this dialog.
     */
    @StringRes private int mPositiveButtonTextID = R.string.button_ok;

    public interface OnOptionsClosedListener {
        void onOptionsClosed(StoreProduct selectedProduct);
    }

    public TapStoreProductOptionsFragment() {

    }

    public void setProduct(StoreProduct product) {
        mProduct = product;
    }
    public void setPositiveButtonTextId(@StringRes int buttonTextId) {
        mPositiveButtonTextID = buttonTextId;
    }

    /**
     * Only a fragment listener comes back after recreation, because onCreate then reads the
     * listener from the target fragment. Any other listener is lost at that point.
     */
    public void setOnOptionsClosed(OnOptionsClosedListener optionsClosedListener) {
        mOptionsClosedListener = optionsClosedListener;
        if (optionsClosedListener instanceof Fragment)
            setTargetFragment((Fragment) optionsClosedListener, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // The product must still be known to GlobalStore under its id, since the instance is
            // looked up again by id.
            mProduct = GlobalStore.getInstance().getProductWithProductID(savedInstanceState.getString(TapStoreProductsListFragment.PRODUCTID));
            mPositiveButtonTextID = savedInstanceState.getInt(POSITIVE_BUTTON_TEXT_ID);
            mOptionsClosedListener = (OnOptionsClosedListener) getTargetFragment();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Requires mProduct to be set when the state is saved.
        outState.putString(TapStoreProductsListFragment.PRODUCTID, mProduct.getProductId());
        outState.putInt(POSITIVE_BUTTON_TEXT_ID, mPositiveButtonTextID);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The title feature has to be removed before the dialog gets its content, which is set
        // after onCreateDialog returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_store_product_options, container, false);
        ExpandableListView expListView = rootView.findViewById(R.id.product_options_explist);

        mExpListAdapter = new TapStoreProductOptionsExpListAdapter(inflater, mProduct);
        expListView.setAdapter(mExpListAdapter);

        //Expand all groups
        for (int i = 0; i < mExpListAdapter.getGroupCount(); i++) {
            // Every group is opened so that all options show without taps on the headers.
            expListView.expandGroup(i);
        }

        // Close button
        Button closeButton = rootView.findViewById(R.id.product_options_close);

        closeButton.setText(getString(mPositiveButtonTextID));
        closeButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.product_options_close) {
            // The listener gets the same product the adapter edited, so it reads the choices from
            // that product.
            if (mOptionsClosedListener != null)
                mOptionsClosedListener.onOptionsClosed(mProduct);

            this.dismiss();
        }
    }
}
