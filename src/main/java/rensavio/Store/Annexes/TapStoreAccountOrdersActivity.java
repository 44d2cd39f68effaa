/*
 * Hosts the account order screens. It sets up the back-arrow action bar, loads its layout, and
 * pushes a TapStoreAccountOrdersFragment titled with the orders string as its first fragment
 * through TapActivity.pushFragment.
 */
package rensavio.Store.Annexes;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import rensavio.R;
import rensavio.Store.Manager.StoreCartOrder;
import rensavio.TapActivity;
import rensavio.TapFragment;

public class TapStoreAccountOrdersActivity extends TapActivity {
    private ArrayList<StoreCartOrder> mOrders;
    private ArrayAdapter<StoreCartOrder> mAdapter;

   @Override
   public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);

       getSupportActionBar().setDisplayHomeAsUpEnabled(true);
       getSupportActionBar().setDisplayShowTitleEnabled(true);
       getSupportActionBar().setDisplayShowHomeEnabled(true);
       getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_cart);

       this.setContentView(R.layout.activity_store_account_orders);

       TapFragment fragment = new TapStoreAccountOrdersFragment();
       fragment.setTitle(R.string.orders_commands_title);

       this.pushFragment(fragment,true);
   }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true with no items, so only the home arrow is shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int id = item.getItemId();

        // The home arrow finishes the whole activity, not just the top fragment.
        if (id == android.R.id.home) {
            this.finish();
            handled = true;
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
