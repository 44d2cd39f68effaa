/*
 * Builds a store screen with a category header image and subtitle above a list of that category's
 * products, or of every product when no category id is given. onCreateView reads colours and
 * overlay values from the store module's product settings and sizes the header to the screen
 * width. It then hands the product list to TapStoreProductsListWithHeaderAdapter, with this
 * fragment as its button listener. A buy tap either adds the product to the cart at once or, for
 * products with options, opens TapStoreProductOptionsFragment, whose close callback adds the
 * configured product.
 */
package rensavio.Store.Layouts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import rensavio.Store.Manager.StoreCategory;
import rensavio.Store.Manager.StoreProduct;
import rensavio.TapActivity;
import rensavio.TapMainApplication;
import rensavio.TapModules;
import rensavio.TapUtils;
import rensavio.module.ModuleStore;

public class TapStoreProductsListWithHeaderFragment extends  TapStoreLayoutFragment
        implements TapStoreProductsListWithHeaderAdapter.TapStoreProductsListWithHeaderButtonListener, TapStoreProductOptionsFragment.OnOptionsClosedListener {

    public static final String PRODUCTID = "rensavio.intent.PRODUCTID";

    private ArrayAdapter<StoreProduct> mAdapter;
    private ArrayList<StoreProduct> mProducts;

    private View mView;
    private StoreCategory mCategory;

    /**
     * Looked up when the fragment object is constructed, so the module registry must already hold
     * the store module by then.
     */
    private final ModuleStore moduleStore = (ModuleStore)TapModules.get().moduleByIdentifier(ModuleStore.getIdentifier());
    @Override public View onCreateView( LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_store_products_list_with_header, container, false);

        String categoryId = getItemId();
        mCategory = GlobalStore.getInstance().getCategoryWithId(categoryId);

        if (categoryId != null) {
            mProducts = GlobalStore.getInstance().getProductsWithCategoryId(categoryId);
        } else {
            mProducts = GlobalStore.getInstance().getProducts();
        }

        // Without a category id there is no category, and the header shows no image or text.
        // Picasso refuses an empty path, so an empty image URL is passed as null.
        String fileURL = mCategory == null || TextUtils.isEmpty(mCategory.getImageURL()) ? null : mCategory.getImageURL();
        String title = mCategory == null ? null : mCategory.getTitle();
        String subTitle = mCategory == null ? null : mCategory.getSubTitle();

        // Get store products settings
        NSDictionary moduleParams = moduleStore.storeProductsSettings;

        NSNumber imageModeNumber = (NSNumber)moduleParams.objectForKey("ImageMode");
        // Each settings key read here must be present, or toString throws. Colours are stored
        // without the leading '#' that parseColor needs, so 'FF8800' becomes '#FF8800'; any
        // unknown form makes parseColor throw IllegalArgumentException.
        String cellBGColorString = moduleParams.objectForKey("CellBGColor").toString();
        int cellBGColor = Color.parseColor("#".concat(cellBGColorString));
        String cellTextColorString = moduleParams.objectForKey("CellTextColor").toString();
        int cellTextColor = Color.parseColor("#".concat(cellTextColorString));
        String cellOverlayWhiteString = moduleParams.objectForKey("CellOverlayWhite").toString();
        // Overlay values must be plain decimal integers, or Integer.parseInt throws
        // NumberFormatException.
        int cellOverlayWhite = Integer.parseInt(cellOverlayWhiteString);
        String cellOverlayAlphaString = moduleParams.objectForKey("CellOverlayAlpha").toString();
        int cellOverlayAlpha = Integer.parseInt(cellOverlayAlphaString);

        Context context = TapMainApplication.getContextOfApplication();

        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();

        // The header keeps a 1.6:1 width-to-height ratio at full screen width: a 1080 px wide
        // screen gives (int)(1080 / 1.6) = 675 px.
        double imageRatio = 1.6;
        int imageWidth = metrics.widthPixels;
        int imageHeight = (int)(imageWidth / imageRatio);

        ImageView imageView = (ImageView)mView.findViewById(R.id.category_image);
        ImageView ovelayView = (ImageView)mView.findViewById(R.id.overlay);
        TextView titleView = (TextView) mView.findViewById(R.id.title);

        ListView listView = (ListView) mView.findViewById(R.id.list);
        // A new height on the existing layout params only takes effect after requestLayout. The
        // background colour shows until Picasso delivers an image, or alone when there is none.
        imageView.getLayoutParams().height = imageHeight;
        imageView.requestLayout();
        imageView.setBackgroundColor(cellBGColor);

        // One value is used for red, green and blue, so the overlay is a grey tint: white 0 with
        // alpha 128 gives half-transparent black. Both values are expected in 0–255.
        ovelayView.setBackgroundColor(Color.argb(cellOverlayAlpha, cellOverlayWhite, cellOverlayWhite, cellOverlayWhite));

        // The header text is the category subtitle, not its title.
        titleView.setText(subTitle);
        titleView.setTextColor(cellTextColor);
        // The image is requested at the header size; onlyScaleDown keeps smaller images from being
        // enlarged before centerCrop fills the view.
        Picasso.with(context)
                .load(fileURL)
                .resize(imageWidth, imageHeight)
                .onlyScaleDown()
                .centerCrop()
                .into(imageView);

        // Passing this fragment as the adapter's button listener is how row buy buttons reach
        // onCustomButtonBuyClick.
        mAdapter = new TapStoreProductsListWithHeaderAdapter(this.getActivity(), mProducts, this);
        listView.setAdapter(mAdapter);

        return mView;
    }

    //Interface TapStoreProductsListWithHeaderButtonListener callBack method
    @Override
    public void onCustomButtonBuyClick(StoreProduct selectedProduct, int position) {
        // Products with options go through the dialog first, and onOptionsClosed does the adding.
        // For either cart call the host activity must be a TapActivity.
        if (selectedProduct.hasOptions()) {
            TapStoreProductOptionsFragment optionsDialog = new TapStoreProductOptionsFragment();
            optionsDialog.setProduct(selectedProduct);
            optionsDialog.setPositiveButtonTextId(R.string.button_order);
            optionsDialog.setOnOptionsClosed(this);
            optionsDialog.show(getFragmentManager(), "OptionsDialog");
        } else {
            TapUtils.addProductToCart((TapActivity)getActivity(), selectedProduct);
        }
    }

    @Override
    public void onOptionsClosed(StoreProduct selectedProduct) {
        if (selectedProduct != null) {
            TapUtils.addProductToCart((TapActivity)getActivity(), selectedProduct);
        }
    }
}
