/*
 * Shows store products as a two-column grid of square cells and opens a product screen when one is
 * tapped. onCreateView picks the products for the category that getItemId() returns, or every
 * store product when that is null. It wraps them in an ArrayAdapter whose getView styles each
 * recycled cell from the store module's product settings and sizes it from the screen width.
 * Images load through Picasso in one of two scaling modes. A tap builds a TapStoreProductFragment
 * for the chosen product and pushes it onto the host TapActivity.
 */
package rensavio.Store.Layouts;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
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

public class TapStoreProductsGridFragment extends TapStoreLayoutFragment
{
    public static final String PRODUCTID = "rensavio.intent.PRODUCTID";

    private View mView;
    private ArrayAdapter<StoreProduct> mAdapter;
    /**
     * The list backing the adapter. It is chosen again on each onCreateView, so a recreated view
     * re-reads the store.
     */
    private ArrayList<StoreProduct> mProducts;

    /**
     * Looked up in the module registry when the fragment is constructed. Its storeProductsSettings
     * dictionary styles every cell.
     */
    private final ModuleStore moduleStore = (ModuleStore) TapModules.get().moduleByIdentifier(ModuleStore.getIdentifier());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // inflate layout
        mView = inflater.inflate(R.layout.fragment_store_products_grid, container, false);

        // A null id means no category filter, so the grid lists every product held by GlobalStore.
        String categoryId = this.getItemId();
        if (categoryId != null) {
            mProducts = GlobalStore.getInstance().getProductsWithCategoryId(categoryId);
        }
        else {
            mProducts = GlobalStore.getInstance().getProducts();
        }

        GridView gridview = (GridView) mView.findViewById(R.id.gridview);

        // The built-in layout id given to the superclass is never inflated, because getView is
        // overridden. The adapter supplies the item list, getItem and the count.
        mAdapter = new ArrayAdapter<StoreProduct>(getActivity(), android.R.layout.simple_list_item_1, mProducts)
        {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent)
            {
                // Only a new cell is inflated. A recycled cell keeps its previous text, colours
                // and image, so every property shown must be set again on each call.
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.listview_cell_store_list, null);
                }

                // square cells, two per row
                Resources appResources = TapMainApplication.getContextOfApplication().getResources();
                DisplayMetrics metrics = appResources.getDisplayMetrics();
                // Half the screen width gives two cells per row. For example, a screen 1080 px
                // wide gives cells 540 px tall and a 540×540 image target in crop mode.
                int cellHeight = metrics.widthPixels / 2;

                // read settings
                final NSDictionary settings = moduleStore.storeProductsSettings;

                // Settings are parsed on every getView call. A missing key throws at toString, and
                // a value that is not valid hex or not an integer throws in parseColor or parseInt
                // while the row is drawn.
                final NSNumber imageModeNumber = (NSNumber) settings.objectForKey("ImageMode");

                String strCellBgColor = settings.objectForKey("CellBGColor").toString();
                // The stored colour has no leading '#', which parseColor requires. For example,
                // "336699" becomes "#336699".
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
                // Picasso refuses an empty path; a null one clears the recycled cell's image.
                String fileURL = TextUtils.isEmpty(product.getImageURL()) ? null : product.getImageURL();

                ImageView productImage = (ImageView) convertView.findViewById(R.id.image);
                ImageView overlayImage = (ImageView) convertView.findViewById(R.id.overlay);
                TextView productName = (TextView) convertView.findViewById(R.id.title);

                productName.setTextColor(cellTextColor);
                productName.setText(name);

                // The overlay is a gray with equal red, green and blue. For example, white 255
                // with alpha 128 gives a half-transparent white over the image. Color.argb expects
                // both values in 0–255.
                overlayImage.setBackgroundColor(Color.argb(cellOverlayAlpha, cellOverlayWhite, cellOverlayWhite, cellOverlayWhite));

                convertView.setMinimumHeight(cellHeight);
                convertView.setBackgroundColor(Color.rgb(0, 0, 255));

                productImage.setMinimumHeight(cellHeight);
                productImage.setBackgroundColor(cellBgColor);

                // Mode 2 scales the whole image to fit inside the view once it is measured. Any
                // other value crops the image to a cellHeight square, and onlyScaleDown leaves
                // smaller images unenlarged.
                if (imageModeNumber.intValue() == 2) {
                    Picasso.with(TapMainApplication.getContextOfApplication()).load(fileURL).fit().centerInside().into(productImage);
                }
                else {
                    Picasso.with(TapMainApplication.getContextOfApplication()).load(fileURL).resize(cellHeight, cellHeight).onlyScaleDown().centerCrop().into(productImage);
                }

                return convertView;
            }
        };

        gridview.setAdapter(mAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position indexes the adapter list directly, because the grid has no header
                // rows.
                StoreProduct selectedProduct = mAdapter.getItem(position);

                // The product screen is configured before it is pushed. getActivity must be a
                // TapActivity or the cast throws.
                TapStoreProductFragment fragment = new TapStoreProductFragment();
                fragment.setTitle(selectedProduct.getTitle());
                fragment.setProduct(selectedProduct);
                fragment.setDisplayOrderButton(true);
                fragment.setDisplayOptionsButton(true);

                ((TapActivity)getActivity()).pushFragment(fragment, true);
            }
        });

        return mView;
    }
}
