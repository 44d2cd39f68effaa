package rensavio.Store.Cart;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import rensavio.R;
import rensavio.TapActivity;
import rensavio.TapFragment;

/**
 * Hosts the cart: the detail first, then the steps the cart fragments push into R.id.container.
 */
public class TapStoreCartActivity extends TapActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_cart);

        this.setContentView(R.layout.activity_store_cart);

        // Not on the back stack, so back from the detail closes the cart.
        TapFragment fragment = new TapStoreCartDetailFragment();
        this.pushFragment(fragment, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int id = item.getItemId();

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
