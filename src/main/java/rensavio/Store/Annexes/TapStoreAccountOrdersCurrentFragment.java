/*
 * Lists the current orders held in GlobalStore, one row per order labelled with its formatted
 * creation time. A tapped order opens in TapStoreAccountOrderDetailFragment. The list is read once
 * when the view is created, so it shows whatever the login flow last stored.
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

public class TapStoreAccountOrdersCurrentFragment extends ListFragment {

    private ArrayList<StoreCartOrder> mCurrentOrders;
    private ArrayAdapter<StoreCartOrder> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Null current orders fall back to an empty list, so the adapter and getCount still work.
        if (GlobalStore.getInstance().getCurrentOrders() != null) {
            mCurrentOrders = GlobalStore.getInstance().getCurrentOrders();
        } else {
            mCurrentOrders = new ArrayList<>();
        }

        mAdapter = new ArrayAdapter<StoreCartOrder>(getActivity(), android.R.layout.simple_list_item_1, mCurrentOrders) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.listview_cell_label,null);
                    }

                    StoreCartOrder userOrder = this.getItem(position);

                    Date createdDate = userOrder.getCreateDate();
                    // "à" prints as-is since it is not a pattern letter; the formatted time then
                    // fills the orders_command_label string.
                    SimpleDateFormat simpleDate = new SimpleDateFormat("dd MMM yyyy à HH:mm");
                    String orderString = getString(R.string.orders_command_label, simpleDate.format(createdDate));

                    ((TextView)convertView.findViewById(R.id.label)).setText(orderString);

                    return convertView;
                }

                @Override
                public int getCount() {
                    return mCurrentOrders.size();
                }
        };

        this.setListAdapter(mAdapter);

        // ListFragment builds its default list view, and the adapter set above fills it.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView,view,position,id);

        StoreCartOrder order = mAdapter.getItem(position);

        TapStoreAccountOrderDetailFragment fragment = new TapStoreAccountOrderDetailFragment();
        // The order is handed over through the public field before the push, because the detail
        // fragment reads it in onCreateView. The cast below requires the host to be a TapActivity.
        fragment.order = order;

        ((TapActivity)this.getActivity()).pushFragment(fragment,true);
    }
}
