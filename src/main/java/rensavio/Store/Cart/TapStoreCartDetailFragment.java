/*
 * Shows the cart's items and subtotal and lets the user change quantities, remove items and choose
 * delivery or take-away before ordering. Row taps come back from TapStoreCartDetailAdapter through
 * its listener interface. Each handler edits GlobalCart and calls refreshUI, which redraws the
 * list and the total. The order button stores the delivery choice in the cart order first, because
 * the next screens read it. It then pushes the login screen when no user is logged in, or else the
 * delivery or take-away order screen.
 */
package rensavio.Store.Cart;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import rensavio.R;
import rensavio.Store.Manager.GlobalCart;
import rensavio.Store.Manager.GlobalStore;
import rensavio.Store.Manager.StoreCartItem;
import rensavio.TapFragment;
import rensavio.TapMainApplication;

public class TapStoreCartDetailFragment extends TapFragment implements TapStoreCartDetailAdapter.TapStoreCartButtonListener
{
    public final static String TITLE = "rensavio.intent.TITLE";
    private View mView;
    /**
     * This is the list returned by GlobalCart and shared with the adapter, so cart changes show in
     * the list after a refresh.
     */
    private ArrayList<StoreCartItem> mProducts;
    private ArrayAdapter<StoreCartItem> mAdapter;

    public TapStoreCartDetailFragment()
    {
        setTitle(R.string.cart_detail_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_store_cart_detail, container, false);

        Button orderButton = (Button) mView.findViewById(R.id.orderButton);
        final RadioGroup radioGroup = (RadioGroup) mView.findViewById(R.id.switchDeliverOrTakeAway);
        final RadioButton radioDeliver = (RadioButton) mView.findViewById(R.id.radioDeliver);
        final RadioButton radioTakeAway = (RadioButton) mView.findViewById(R.id.radioTakeAway);

        orderButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // An empty cart only shows a toast. No delivery choice is stored and no screen is
                // pushed.
                if (mProducts.size() == 0)
                {
                    Context context = TapMainApplication.getContextOfApplication();
                    CharSequence text = context.getString(R.string.cart_detail_empty);
                    int duration = Toast.LENGTH_SHORT;

                    Toast toast = Toast.makeText(context, text, duration);
                    toast.show();
                }
                else
                {
                    // Delivery is 0 only when the deliver button is checked. In every other case
                    // it is 1, including when nothing is checked (id -1) or when the group is
                    // hidden.
                    int radioID = radioGroup.getCheckedRadioButtonId();
                    if (radioID == radioDeliver.getId())
                        GlobalCart.getInstance().getCartOrder().setDelivery(0);
                    else
                        GlobalCart.getInstance().getCartOrder().setDelivery(1);

                    // Navigation happens only for the "200" version value. For any other value the
                    // delivery choice is stored, but the screen stays as it is.
                    if (GlobalStore.getInstance().getVersionAPI().equals("200"))
                    {
                        // The login screen uses the delivery value stored above to choose the
                        // order screen after a successful login, so that value must be set before
                        // this push.
                        if (GlobalStore.getInstance().getLoggedUserId() == null)
                        {
                            TapFragment fragment = new TapStoreCartLoginFragment();
                            TapStoreCartActivity activity = (TapStoreCartActivity)getActivity();
                            activity.pushFragment(fragment, true);
                        }
                        else
                        {
                            TapFragment fragment;
                            if (GlobalCart.getInstance().getCartOrder().getDelivery() == 0)
                                fragment = new TapStoreCartOrderDeliveryFragment();
                            else
                                fragment = new TapStoreCartOrderTakeawayFragment();

                            TapStoreCartActivity activity = (TapStoreCartActivity)getActivity();
                            activity.pushFragment(fragment, true);
                        }
                    }
                }
            }
        });

        // The switch is shown only when the stores offer both delivery and take-away. INVISIBLE
        // still keeps its space in the layout.
        if (GlobalStore.getInstance().storesDeliver() && GlobalStore.getInstance().storesTakeAway())
            radioGroup.setVisibility(View.VISIBLE);
        else
            radioGroup.setVisibility(View.INVISIBLE);

        // The checked option gets white text and the other gets black.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (checkedId == radioDeliver.getId())
                {
                    radioDeliver.setTextColor(getResources().getColor(R.color.white));
                    radioTakeAway.setTextColor(getResources().getColor(R.color.black));
                }
                else
                {
                    radioDeliver.setTextColor(getResources().getColor(R.color.black));
                    radioTakeAway.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });

        ListView listView = (ListView) mView.findViewById(R.id.list);

        // This is assigned before the view is returned, and so before any tap. The order button's
        // handler reads it at tap time.
        mProducts = GlobalCart.getInstance().getItemsInCart();
        mAdapter = new TapStoreCartDetailAdapter(TapMainApplication.getContextOfApplication(), mProducts, this);

        listView.setAdapter(mAdapter);
        // Fills in the subtotal for the first display.
        refreshUI();

        return mView;
    }

    @Override
    public void onCustomButtonMinusClick(StoreCartItem selectedItem, int position)
    {
        // The quantity stops at 1: a single item stays at 1, and removing it takes the delete
        // button.
        int numberOfItems = selectedItem.getNumberOfItems();
        if (numberOfItems > 1)
            numberOfItems--;

        selectedItem.setNumberOfItems(numberOfItems);
        // The cart is recalculated before it is saved, so the stored cart and the subtotal read by
        // refreshUI match the new quantity.
        GlobalCart.getInstance().calculateCart();
        GlobalCart.getInstance().saveCart();
        refreshUI();
    }

    @Override
    public void onCustomButtonPlusClick(StoreCartItem storeCartItem, int position)
    {
        int numberOfItems = storeCartItem.getNumberOfItems();
        // Nothing here caps the quantity.
        numberOfItems++;
        storeCartItem.setNumberOfItems(numberOfItems);
        GlobalCart.getInstance().calculateCart();
        GlobalCart.getInstance().saveCart();
        refreshUI();
    }

    @Override
    public void onCustomButtonDeleteClick(StoreCartItem selectedItem, int position)
    {
        // Deletes by row position, which relies on the adapter's list order matching the cart's
        // indexes.
        GlobalCart.getInstance().deleteItemAtIndex(position);
        refreshUI();
    }

    /**
     * Tells the adapter that its list changed, then reads the cart order's subtotal and formats it
     * into the total label.
     */
    public void refreshUI()
    {
        mAdapter.notifyDataSetChanged();
        int totalValue = GlobalCart.getInstance().getCartOrder().getSubTotalOrder();

        TextView totalLabel = (TextView) mView.findViewById(R.id.total_value);
        totalLabel.setText(GlobalStore.getInstance().stringPrice(totalValue));
    }
}
