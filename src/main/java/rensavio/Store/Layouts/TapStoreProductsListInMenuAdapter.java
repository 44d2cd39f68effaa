package rensavio.Store.Layouts;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import rensavio.R;
import rensavio.Store.Manager.StoreProduct;

/**
 * Adapter for the products of a menu set. Each row shows the title, the subtitle and a fixed
 * "Choisir" button, and clicks are forwarded through the WithHeader listener type.
 */
class TapStoreProductsListInMenuAdapter extends ArrayAdapter<StoreProduct>
{
    private ArrayList<StoreProduct> mProducts;
    private TapStoreProductsListWithHeaderAdapter.TapStoreProductsListWithHeaderButtonListener mButtonListener;

    public interface TapStoreProductsListInMenuButtonListener {
        void onCustomButtonBuyClick(StoreProduct selectedProduct, int position);
    }

    public TapStoreProductsListInMenuAdapter(Context context, ArrayList<StoreProduct> products, TapStoreProductsListWithHeaderAdapter.TapStoreProductsListWithHeaderButtonListener buttonListener) {
        // Resource id 0 is passed because getView() inflates its own row layout.
        super(context, 0, products);
        mProducts = products;
        mButtonListener = buttonListener;
    }

    @Override
    public int getCount() {
        // The count comes from the list given to the constructor, so a null list throws here.
        return mProducts.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_cell_products_with_header, parent, false);
        }

        // Get the data item for this position
        StoreProduct product = getItem(position);

        // Populate the data into the template view using the data object
        String productTitle = product.getTitle();
        String productSubtitle = product.getSubTitle();

        TextView productTitleView = (TextView) convertView.findViewById(R.id.product_title);
        TextView productSubtitleView = (TextView) convertView.findViewById(R.id.product_subtitle);
        Button buyButton = (Button) convertView.findViewById(R.id.button_buy);

        // An empty title or subtitle empties its view, so a recycled row keeps none of its
        // earlier text.
        if (!TextUtils.isEmpty(productTitle)) {
            productTitleView.setText(productTitle);
        } else {
            productTitleView.setText("");
        }

        if (!TextUtils.isEmpty(productSubtitle)) {
            productSubtitleView.setText(productSubtitle);
        } else {
            productSubtitleView.setText("");
        }

        buyButton.setText("Choisir");
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time. Rebinding a recycled row replaces this
                // listener, so a click reports the row's current product.
                mButtonListener.onCustomButtonBuyClick(getItem(position), position);
            }
        });

        // Return the completed view to render on screen
        return convertView;
    }
}
