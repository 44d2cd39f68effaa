/*
 * Lists store products as full-width rows, each with an image and a title, and opens a product
 * screen when a row is tapped. onCreateView takes the products of the category from getItemId(),
 * or all products when that is null, and wraps them in an ArrayAdapter. Its getView restyles each
 * recycled row from the store module's product settings and sizes the image area to the screen
 * width. Rows without an image URL have their pending Picasso load cancelled and their image
 * cleared. A tap hands the chosen product to a new TapStoreProductFragment, which is pushed onto
 * the host TapActivity.
 */
package rensavio.Store.Layouts;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import rensavio.R;
import rensavio.Store.Manager.GlobalStore;
import rensavio.Store.Manager.StoreProduct;
import rensavio.TapActivity;
import rensavio.TapMainApplication;
import rensavio.TapModules;
import rensavio.module.ModuleStore;

public class TapStoreProductsListFragment extends TapStoreLayoutFragment
{
    public static final String PRODUCTID = "rensavio.intent.PRODUCTID";

    private View mView;
    private ArrayAdapter<StoreProduct> mAdapter;
    private ArrayList<StoreProduct> mProducts;

    /**
     * Resolved from the module registry when the fragment is constructed. getView reads its
     * storeProductsSettings for each row.
     */
    private final ModuleStore moduleStore = (ModuleStore) TapModules.get().moduleByIdentifier(ModuleStore.getIdentifier());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // inflate layout
        mView = inflater.inflate(R.layout.fragment_store_products_list, container, false);

        // With no category id the list shows every store product, not an empty list.
        String categoryId = this.getItemId();
        if (categoryId != null) {
            mProducts = GlobalStore.getInstance().getProductsWithCategoryId(categoryId);
        }
        else {
            mProducts = GlobalStore.getInstance().getProducts();
        }

        ListView listview = (ListView) mView.findViewById(R.id.list);

        // The layout id passed to the superclass is never inflated, because getView builds its own
        // cell from listview_cell_store_list.
        mAdapter = new ArrayAdapter<StoreProduct>(getActivity(), android.R.layout.simple_list_item_1, mProducts)
        {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent)
            {
                // A recycled row still carries its previous product's text and image, so each
                // property below is reset on every call.
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.listview_cell_store_list, null);
                }

                // read settings
                final NSDictionary settings = moduleStore.storeProductsSettings;

                // These settings are parsed again for every row drawn. A missing key or a
                // malformed number or colour throws during drawing, not when the fragment is
                // created.
                final NSNumber imageModeNumber = (NSNumber) settings.objectForKey("ImageMode");

                String strCellBgColor = settings.objectForKey("CellBGColor").toString();
                // The settings hold the colour without '#', so it is prefixed before parsing. For
                // example, "336699" becomes "#336699".
                final int cellBgColor = Color.parseColor("#" + strCellBgColor);

                String strCellTextColor = settings.objectForKey("CellTextColor").toString();
                final int cellTextColor = Color.parseColor("#" + strCellTextColor);

                String strCellOverlayWhite = settings.objectForKey("CellOverlayWhite").toString();
                final int cellOverlayWhite = Integer.parseInt(strCellOverlayWhite);

                String strCellOverlayAlpha = settings.objectForKey("CellOverlayAlpha").toString();
                final int cellOverlayAlpha = Integer.parseInt(strCellOverlayAlpha);

                // fill in view
                StoreProduct product = getItem(position);

                String name = product.getTitle();
                String fileURL = product.getImageURL();

                // Get the device resolution to scale image
                Resources appResources = TapMainApplication.getContextOfApplication().getResources();
                DisplayMetrics metrics = appResources.getDisplayMetrics();
                int cellWidth = metrics.widthPixels;
                // Row height is 7/16 of the screen width. For example, 1080 px gives 1080 /
                // 2.2857… = 472.5, truncated to 472 px.
                int cellHeight = (int)(cellWidth / (16.0 / 7.0));

                convertView.setMinimumHeight(cellHeight);
                convertView.setBackgroundColor(Color.rgb(0, 0, 255));

                // Get a reference to the ImageView and label text and associate content to each of these
                ImageView productImage = (ImageView) convertView.findViewById(R.id.image);
                TextView productName = (TextView) convertView.findViewById(R.id.title);

                productName.setText(name);
                productName.setTextColor(cellTextColor);

                // The minimum height keeps the image area at the computed height even before an
                // image loads.
                productImage.setMinimumHeight(cellHeight);
                productImage.setBackgroundColor(cellBgColor);

                // Picasso is not called to load a null or empty URL; the recycled row's image and
                // its pending load are cleared instead.
                if (fileURL != null && fileURL.length() > 0) {
                    // Mode 2 shows the whole image fitted inside the measured view. Any other mode
                    // crops to exactly cellWidth × cellHeight, and onlyScaleDown keeps smaller
                    // images from being enlarged.
                    if (imageModeNumber.intValue() == 2) {
                        Picasso.with(TapMainApplication.getContextOfApplication()).load(fileURL).fit().centerInside().into(productImage);
                    }
                    else {
                        Picasso.with(TapMainApplication.getContextOfApplication()).load(fileURL).resize(cellWidth, cellHeight).onlyScaleDown().centerCrop().into(productImage);
                    }
                }
                else {
                    // Cancelling stops a load still pending for this recycled ImageView. Without
                    // it, the previous product's image could arrive after the row is cleared.
                    Picasso.with(TapMainApplication.getContextOfApplication()).cancelRequest(productImage);
                    productImage.setImageDrawable(null);
                }
                return convertView;
            }
        };

        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to the adapter's list, because the list has no header
                // views.
                StoreProduct product = mAdapter.getItem(position);

                // The product screen is created with order and options buttons shown. The host
                // must be a TapActivity for the push to work.
                TapStoreProductFragment fragment = new TapStoreProductFragment();
                fragment.setTitle(product.getTitle());
                fragment.setProduct(product);
                fragment.setDisplayOrderButton(true);
                fragment.setDisplayOptionsButton(true);

                ((TapActivity)getActivity()).pushFragment(fragment, true);
            }
        });

        return mView;
    }
}
