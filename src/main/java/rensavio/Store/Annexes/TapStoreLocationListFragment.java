/*
 * Lists every store known to GlobalStore with its image, name, address, and zip code with city.
 * Tapping a row opens a TapStoreLocationFragment for that store. The adapter is backed by the
 * store list read when the view is built, and the click handler gets the store back from the
 * adapter by position.
 */
package rensavio.Store.Annexes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import rensavio.R;
import rensavio.Store.Manager.GlobalStore;
import rensavio.Store.Manager.StoreStore;
import rensavio.TapActivity;
import rensavio.TapFragment;
import rensavio.TapMainApplication;

public class TapStoreLocationListFragment extends TapFragment {

    private View mView;
    private ArrayList<StoreStore> mStores;
    private ArrayAdapter<StoreStore> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        //Create view
        mView = inflater.inflate(R.layout.fragment_store_list_generic, container, false);

        //Load data
        mStores = GlobalStore.getInstance().getStores();

        //Customize listview
        ListView listView = (ListView) mView.findViewById(R.id.genericList);

        //Set adapter
        mAdapter = new ArrayAdapter<StoreStore>(getActivity(), android.R.layout.simple_list_item_1, mStores) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                //Create view
                if (convertView == null) {
                    // Rows are recycled: a layout is inflated only when no old row is offered, and
                    // the values below are written into whichever row is used.
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.cell_layout_store_location_list, null);
                }

                //Load data for current cell
                StoreStore store = getItem(position);

                String title = store.getStoreName();
                String address = store.getStoreAddress1();
                String zipCodeCity = store.getStoreZipCodeCity();
                String fileURL = store.getStoreImageFile();

                ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
                TextView titleView = (TextView) convertView.findViewById(R.id.label);
                TextView addressView = (TextView) convertView.findViewById(R.id.address);
                TextView cityView = (TextView) convertView.findViewById(R.id.city);

                //set title values
                if (title != null) {
                    // Each text is set only when the store provides a value; a null store field is
                    // skipped rather than written to the view.
                    titleView.setText(title);
                }

                //Set address
                if (address != null) {
                    addressView .setText(address);
                }

                //Set zipcode
                if (zipCodeCity != null) {
                    cityView.setText(zipCodeCity);
                }

                //Set image
                Picasso.with(TapMainApplication.getContextOfApplication())
                        .load(fileURL)
                        .fit()
                        .centerInside()
                        .into(imageView);

                return convertView;
            }
        };
        listView.setAdapter(mAdapter);


        //Set listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StoreStore store = mAdapter.getItem(position);
                TapStoreLocationFragment storeFragment = new TapStoreLocationFragment();
                // The new fragment's constructor sets the location module's title, so setTitle
                // with the store name must come after construction to take effect. setStore also
                // records the store id in the fragment's arguments.
                storeFragment.setTitle(store.getStoreName());
                storeFragment.setStore(store);
                ((TapActivity) getActivity()).pushFragment(storeFragment, true);
            }
        });

        return mView;
    }
}
