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
import rensavio.Store.Manager.GlobalStore;
import rensavio.Store.Manager.StoreProduct;

/**
 * Row adapter for a product list. Each row shows the title, the subtitle and a button labelled
 * with the formatted price. A button click is forwarded to the listener.
 */
class TapStoreProductsListWithHeaderAdapter extends ArrayAdapter<StoreProduct>
{
    private ArrayList<StoreProduct> mProducts;
    private TapStoreProductsListWithHeaderButtonListener mButtonListener;

    /**
     * This interface is implemented by TapStoreProductsListInMenuFragment and is also used by
     * TapStoreProductsListInMenuAdapter.
     */
    public interface TapStoreProductsListWithHeaderButtonListener {
        void onCustomButtonBuyClick(StoreProduct selectedProduct, int position);
    }

    public TapStoreProductsListWithHeaderAdapter(Context context, ArrayList<StoreProduct> products, TapStoreProductsListWithHeaderButtonListener buttonListener) {
        // Resource id 0 is passed because getView() inflates its own row layout. A null product
        // list throws in getCount().
        super(context, 0, products);
        mProducts = products;
        mButtonListener = buttonListener;
    }

    @Override
    public int getCount() {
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
        int productPrice = product.getProductPrice();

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

        // The integer price is turned into display text by GlobalStore.stringPrice().
        buyButton.setText(GlobalStore.getInstance().stringPrice(productPrice));
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time. Rebinding a recycled row replaces this
                // listener.
                mButtonListener.onCustomButtonBuyClick(getItem(position), position);
            }
        });

        // Return the completed view to render on screen
        return convertView;
    }
}
