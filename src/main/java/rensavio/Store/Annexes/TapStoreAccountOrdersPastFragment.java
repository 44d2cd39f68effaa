/*
 * Lists the user's past orders, one label per order built from its creation date, and opens that
 * order's detail screen when a row is tapped. The orders are read from GlobalStore when the view
 * is built. A null list is replaced by an empty one, so the adapter always has a list to count.
 */
package rensavio.Store.Annexes;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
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
import rensavio.Store.Manager.StoreCartOrder;
import rensavio.TapActivity;

public class TapStoreAccountOrdersPastFragment extends ListFragment {


    private ArrayAdapter<StoreCartOrder> mAdapter;
    private ArrayList<StoreCartOrder> mPastOrders;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (GlobalStore.getInstance().getPastOrders() != null) {
            mPastOrders = GlobalStore.getInstance().getPastOrders();
        } else {
            mPastOrders = new ArrayList<StoreCartOrder>();
        }

        mAdapter = new ArrayAdapter<StoreCartOrder>(getActivity(), android.R.layout.simple_list_item_1, mPastOrders) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Rows are recycled: a new listview_cell_label is inflated only when no old row is
                // offered, and its label is rewritten on every call.
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.listview_cell_label, null);
                }

                //Fill the cell
                StoreCartOrder userOrder = getItem(position);

                Date cratedDate = userOrder.getCreateDate();
                // The pattern gives the day, the abbreviated month name, the four-digit year, the
                // literal "à" and the 24-hour time. Month names follow the device's default
                // locale.
                SimpleDateFormat simpleDate = new SimpleDateFormat("dd MMM yyyy à HH:mm");

                String orderString;
                // The formatted date fills the placeholder of the orders_command_label string
                // resource.
                orderString = getString(R.string.orders_command_label, simpleDate.format(cratedDate));

                TextView textView = (TextView) convertView.findViewById(R.id.label);
                textView.setText(orderString);

                return convertView;
            }

            @Override
            public int getCount() {
                return mPastOrders.size();
            }
        };

        setListAdapter(mAdapter);

        // The adapter is attached first; the base ListFragment then supplies its own default list
        // layout.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        TapStoreAccountOrderDetailFragment orderDetailFragment;

        //Load data for current cell
        StoreCartOrder order = mAdapter.getItem(position);

        orderDetailFragment = new TapStoreAccountOrderDetailFragment();
        // The selected order is passed to the detail fragment through a public field before the
        // fragment is pushed.
        orderDetailFragment.order = order;

        ((TapActivity) getActivity()).pushFragment(orderDetailFragment, true);

    }
}
