/*
 * Lists the current user's delivery addresses from GlobalCart in a ListView with custom rows. The
 * create button opens TapStoreCreateAddressActivity, and tapping a row opens
 * TapStoreUpdateAddressActivity with that row's address id. The adapter is built once in onCreate
 * over the user's address list. onResume tells the adapter to redraw, so the rows match that list
 * each time the screen returns to the front.
 */
package rensavio.Store.Annexes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import rensavio.R;
import rensavio.Store.Manager.GlobalCart;
import rensavio.Store.Manager.StoreUserAddress;
import rensavio.TapMainApplication;

public class TapStoreAccountAddressesActivity extends AppCompatActivity {
    /**
     * Address list of the cart's current user. The adapter wraps this same list object and
     * getCount reads its size, so the rows follow whatever this field holds.
     */
    private ArrayList<StoreUserAddress> mAddresses;
    private ArrayAdapter<StoreUserAddress> mAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The home button shows as a back arrow with a custom icon; onOptionsItemSelected closes
        // the screen when it is tapped.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_cart);

        this.setContentView(R.layout.activity_store_account_addresses);
        getSupportActionBar().setTitle(R.string.account_addresses_title);

        TextView createAddressButton = (TextView) findViewById(R.id.address_button);
        createAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TapMainApplication.getContextOfApplication(), TapStoreCreateAddressActivity.class);
                // Opened with a fixed request code. The list itself is redrawn by onResume when
                // this screen comes back to the front.
                startActivityForResult(intent,10001);
            }
        });

        ListView listView = (ListView)this.findViewById(android.R.id.list);

        // Needs a user already set in GlobalCart, because getUser() is dereferenced directly and
        // opening this screen with none set would throw.
        mAddresses = GlobalCart.getInstance().getUser().getAddresses();

        mAdapter = new ArrayAdapter<StoreUserAddress>(this,android.R.layout.simple_list_item_1,mAddresses) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // A fresh row is inflated only when the ListView hands in no recycled view to
                    // reuse.
                    convertView = getLayoutInflater().inflate(R.layout.listview_cell_delivery_address,null);
                }

                StoreUserAddress userAddress = this.getItem(position);
                String label = userAddress.getLabel();
                String address = userAddress.getAddress_1();
                // Zip code and city share one line separated by a space, e.g. zip "1000" and city
                // "Town" give "1000 Town".
                String city = userAddress.getZipcode() + " " + userAddress.getCity();

                ((ImageView)convertView.findViewById(R.id.image_check)).setImageDrawable(null);

                ((TextView)convertView.findViewById(R.id.label)).setText(label);
                ((TextView)convertView.findViewById(R.id.address)).setText(address);
                ((TextView)convertView.findViewById(R.id.city)).setText(city);

                return convertView;
            }

            @Override
            public int getCount() {
                return mAddresses.size();
            }
        };

        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TapMainApplication.getContextOfApplication(), TapStoreUpdateAddressActivity.class);

                StoreUserAddress userAddress = mAdapter.getItem(position);
                // Only the address id is passed to the update screen.
                String addressId = userAddress.getAddressId();

                intent.putExtra("addressId", addressId);
                startActivity(intent);

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows whenever the screen returns to the front, such as after the create or
        // update screen closes, so they show the current contents of mAddresses.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the action bar gets no items beyond the home
        // arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int id = item.getItemId();

        if (id == android.R.id.home) {
            this.finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
