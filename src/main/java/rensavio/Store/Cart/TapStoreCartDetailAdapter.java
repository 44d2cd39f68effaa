/*
 * Binds each cart item to a list row showing its title, its menu and option text, its quantity and
 * its line total. Each row's minus, plus and delete taps are passed to a
 * TapStoreCartButtonListener along with the item and its position. The adapter changes nothing
 * itself: the listener edits the cart and then asks the adapter to redraw.
 */
package rensavio.Store.Cart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import rensavio.R;
import rensavio.Store.Manager.GlobalStore;
import rensavio.Store.Manager.StoreCartItem;

class TapStoreCartDetailAdapter extends ArrayAdapter<StoreCartItem>
{
    private TapStoreCartButtonListener mButtonListener;
    /**
     * This is the same list handed to the ArrayAdapter superclass, so getCount and getItem read
     * one shared list. Changes made to it by the listener appear after notifyDataSetChanged.
     */
    private ArrayList<StoreCartItem> mProducts;

    public interface TapStoreCartButtonListener
    {
        void onCustomButtonMinusClick(StoreCartItem selectedItem, int position);
        void onCustomButtonPlusClick(StoreCartItem selectedItem, int position);
        void onCustomButtonDeleteClick(StoreCartItem selectedItem, int position);
    }

    public TapStoreCartDetailAdapter(Context context, ArrayList<StoreCartItem> products, TapStoreCartButtonListener listener)
    {
        // The resource id is 0 because getView inflates its own row layout instead of using the
        // superclass's default view.
        super(context, 0, products);
        mProducts = products;
        mButtonListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is reused, and only a new row is inflated. Every view inside it is
        // therefore rebound below.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_cell_cart, parent, false);

        final StoreCartItem product = getItem(position);

        String title = product.getProductTitle();
        String optionItems = product.getOptionsString();
        String menuItems = product.getMenuString();
        int number = product.getNumberOfItems();
        // The line total is the unit price times the quantity. For example, 450 with 3 items gives
        // 1350, which stringPrice then formats.
        int total_price = product.getGlobalPrice() * product.getNumberOfItems();

        TextView titleView = (TextView) convertView.findViewById(R.id.title);
        TextView optionsView = (TextView) convertView.findViewById(R.id.options);
        TextView numberView = (TextView) convertView.findViewById(R.id.number_pieces);
        TextView totalView = (TextView) convertView.findViewById(R.id.total_price);
        titleView.setText(title);

        // The menu text comes first, followed directly by the option text, with no separator added
        // between them.
        menuItems += optionItems;
        optionsView.setText(menuItems);

        numberView.setText(Integer.toString(number));

        totalView.setText(GlobalStore.getInstance().stringPrice(total_price));

        Button button_minus = (Button) convertView.findViewById(R.id.button_minus);
        Button button_plus = (Button) convertView.findViewById(R.id.button_plus);
        Button button_delete = (Button) convertView.findViewById(R.id.button_delete);

        // Handlers are replaced on every bind because a recycled row may still carry handlers for
        // another position. The item is fetched again with getItem(position) at tap time.
        button_minus.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mButtonListener.onCustomButtonMinusClick(getItem(position), position);
            }
        });

        button_plus.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mButtonListener.onCustomButtonPlusClick(getItem(position), position);
            }
        });

        button_delete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mButtonListener.onCustomButtonDeleteClick(getItem(position), position);
            }
        });


        return convertView;
    }

    @Override
    public int getCount()
    {
        // The count comes from the shared list, so it matches getItem's indexes.
        return mProducts.size();
    }



}
