/*
 * Shows the items of one StoreCartOrder, one row each with title, piece count and line total, plus
 * the order total below. The fragment title is the order's creation time. The caller sets the
 * public order field before the fragment is displayed. The order is also saved to and restored
 * from instance state, so a fragment rebuilt by the system still has it.
 */
package rensavio.Store.Annexes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import rensavio.R;
import rensavio.Store.Manager.GlobalStore;
import rensavio.Store.Manager.StoreCartItem;
import rensavio.Store.Manager.StoreCartOrder;
import rensavio.TapFragment;

public class TapStoreAccountOrderDetailFragment extends TapFragment {
    private ArrayList<StoreCartItem> mItems;
    private View mView;
    private ArrayAdapter<StoreCartItem> mAdapter;
    /**
     * Must be set before onCreateView and getTitle run, since both dereference it. It is set by
     * the list that opens this screen or restored in onCreate.
     */
    public StoreCartOrder order;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system (rotation, restored process): the order comes back from the saved state.
        if (savedInstanceState != null) {
            order = (StoreCartOrder) savedInstanceState.getSerializable("order");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "order", the same key onCreate reads back.
        outState.putSerializable("order", order);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_store_account_order_detail, container, false);
        ListView listView = (ListView) mView.findViewById(R.id.list);

        mItems = order.getItems();

        mAdapter = new ArrayAdapter<StoreCartItem>(getActivity(),android.R.layout.simple_list_item_1,mItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.listview_cell_order,null);
                }

                StoreCartItem product = this.getItem(position);

                String title = product.getProductTitle();
                int number = product.getNumberOfItems();
                // Line total is unit price times quantity, e.g. a price of 250 with 3 pieces gives
                // 750, which stringPrice then formats.
                int total_price = product.getGlobalPrice() * product.getNumberOfItems();

                TextView titleView = (TextView)convertView.findViewById(R.id.title);
                TextView numberView = (TextView)convertView.findViewById(R.id.number_pieces);
                TextView totalView = (TextView)convertView.findViewById(R.id.total_price);

                titleView.setText(title);
                // The quantity picks the plural form and also fills the format argument.
                numberView.setText(getResources().getQuantityString(R.plurals.orders_commands_piece, number, number));
                totalView.setText(GlobalStore.getInstance().stringPrice(total_price));
                return convertView;
            }

            @Override
            public int getCount() {
                return mItems.size();
            }
        };

        listView.setAdapter(mAdapter);

        // Runs once here to fill the total label after the list is attached.
        refreshUI();
        return mView;
    }

    /**
     * Redraws the rows and rewrites the total from getTotalOrder. It uses mView, so it works only
     * after onCreateView.
     */
    public void refreshUI(){
        mAdapter.notifyDataSetChanged();

        int totalValue = order.getTotalOrder();
        TextView totalLabel = (TextView) mView.findViewById(R.id.total_value);
        totalLabel.setText(GlobalStore.getInstance().stringPrice(totalValue));
    }

    @Override
    public String getTitle(){
        Date createdDate = order.getCreateDate();
        // "à" is not a pattern letter, so it prints as-is between date and time; month names
        // follow the device's default locale.
        SimpleDateFormat simpleDate = new SimpleDateFormat("dd MMM yyyy à HH:mm");

        return simpleDate.format(createdDate);
    }

}
