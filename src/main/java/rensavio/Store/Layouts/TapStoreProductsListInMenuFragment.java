/*
 * Shows the products of one menu set beneath a header that carries the menu's image and the set's
 * name. The caller first passes the menu and set through displayProductsOfMenuSet. onCreateView
 * then builds the header from the store's product settings and lists the set's products through
 * TapStoreProductsListInMenuAdapter, which reports button taps back here. A product with options
 * first opens an options dialog. A product without options, or one whose dialog has closed, is
 * passed to the listener set through setOnProductSelectedListener.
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import rensavio.R;
import rensavio.Store.Manager.StoreCategory;
import rensavio.Store.Manager.StoreMenuSet;
import rensavio.Store.Manager.StoreProduct;
import rensavio.TapMainApplication;
import rensavio.TapModules;
import rensavio.module.ModuleStore;

/**
 * Listens to its own row adapter's button taps and to the options dialog closing.
 */
public class TapStoreProductsListInMenuFragment extends TapStoreLayoutFragment implements TapStoreProductsListWithHeaderAdapter.TapStoreProductsListWithHeaderButtonListener, TapStoreProductOptionsFragment.OnOptionsClosedListener
{
    private View mView;
    private ArrayAdapter<StoreProduct> mAdapter;

    /**
     * Both fields are set only by displayProductsOfMenuSet. onCreateView dereferences both, so
     * that call must come first.
     */
    private StoreCategory mMenu;
    private StoreMenuSet mMenuSet;
    private ArrayList<StoreProduct> mProducts;

    private int mOldSelectedProductIndex;

    private final ModuleStore moduleStore = (ModuleStore) TapModules.get().moduleByIdentifier(ModuleStore.getIdentifier());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate layout
        mView = inflater.inflate(R.layout.fragment_store_products_list_with_header, container, false);

        // The products are taken from the menu set each time the view is created.
        if (mMenuSet != null) {
            mProducts = mMenuSet.getProducts();
        }

        // Global UI settings
        // Picasso refuses an empty path, so an empty image URL is passed as null.
        String imageURL = TextUtils.isEmpty(mMenu.getImageURL()) ? null : mMenu.getImageURL();
        String menuTitle = mMenuSet.getName();

        // A missing key or a malformed colour or number in these settings throws here, before the
        // view is returned.
        final NSDictionary settings = moduleStore.storeProductsSettings;

        NSNumber imageModeNumber = (NSNumber) settings.objectForKey("ImageMode");
        String strCellBgColor = settings.objectForKey("CellBGColor").toString();
        int cellBgColor = Color.parseColor("#" + strCellBgColor);
        String strCellTextColor = settings.objectForKey("CellTextColor").toString();
        int cellTextColor = Color.parseColor("#" + strCellTextColor);

        String strCellOverlayWhite = settings.objectForKey("CellOverlayWhite").toString();
        int cellOverlayWhite = Integer.parseInt(strCellOverlayWhite);
        String strCellOverlayAlpha = settings.objectForKey("CellOverlayAlpha").toString();
        int cellOverlayAlpha = Integer.parseInt(strCellOverlayAlpha);

        // Get the device resolution to scale header image
        Resources appResources = TapMainApplication.getContextOfApplication().getResources();
        DisplayMetrics metrics = appResources.getDisplayMetrics();
        int cellWidth = metrics.widthPixels;
        // The header is 1/1.6 of the screen width. For example, 1080 px gives a 675 px tall header
        // image.
        int cellHeight = (int)(cellWidth / 1.6);

        // fill in view
        ImageView categoryImage = (ImageView) mView.findViewById(R.id.category_image);
        ImageView overlayImage = (ImageView) mView.findViewById(R.id.overlay);
        TextView title = (TextView)mView.findViewById(R.id.title);

        ListView listview = (ListView) mView.findViewById(R.id.list);

        // Writing the height into the layout params and requesting layout makes the header take
        // that height, matching the size the image is resized to below.
        categoryImage.getLayoutParams().height = cellHeight;
        categoryImage.requestLayout();

        // An equal-channel gray over the header image. For example, white 255 and alpha 128 gives
        // a half-transparent white. Both values must fall in 0–255.
        overlayImage.setBackgroundColor(Color.argb(cellOverlayAlpha, cellOverlayWhite, cellOverlayWhite, cellOverlayWhite));
        title.setText(menuTitle);
        title.setTextColor(cellTextColor);

        // The header image is always cropped to cellWidth × cellHeight, and onlyScaleDown keeps
        // smaller images at their own size.
        Picasso.with(TapMainApplication.getContextOfApplication()).load(imageURL).resize(cellWidth, cellHeight).onlyScaleDown().centerCrop().into(categoryImage);

        // Passing this fragment makes each row's button call onCustomButtonBuyClick below.
        mAdapter = new TapStoreProductsListInMenuAdapter(getActivity(), mProducts, this);
        listview.setAdapter(mAdapter);

        return mView;
    }

    /**
     * This method only stores the references. Call it before the fragment's view is created, since
     * onCreateView reads both.
     */
    public void displayProductsOfMenuSet(StoreCategory menu, StoreMenuSet menuSet) {
        mMenu = menu;
        mMenuSet = menuSet;
    }

    /**
     * PUBLIC CALLBACK INTERFACE
     **/
    private OnProductSelectedListener mProductSelectedListener;

    public interface OnProductSelectedListener {
        public void onProductSelected(StoreProduct selectedProduct);
    }

    /**
     * Set the listener before any row button is tapped, because both selection paths below call it
     * directly.
     */
    public void setOnProductSelectedListener(OnProductSelectedListener listener) {
        mProductSelectedListener = listener;
    }

    /**
     * INTERNAL CALLBACK LISTENERS
     **/

    @Override
    public void onCustomButtonBuyClick(StoreProduct selectedProduct, int position) {
        // A product with options goes through the options dialog first. Selection is reported only
        // when the dialog calls onOptionsClosed.
        if (selectedProduct.hasOptions()) {
            TapStoreProductOptionsFragment dialog = new TapStoreProductOptionsFragment();
            dialog.setProduct(selectedProduct);
            dialog.setPositiveButtonTextId(R.string.button_order);
            dialog.setOnOptionsClosed(this);
            dialog.show(getFragmentManager(), "OptionsDialog");
        }
        else {
            mProductSelectedListener.onProductSelected(selectedProduct);
        }
    }

    @Override
    public void onOptionsClosed(StoreProduct selectedProduct) {
        // Reached when the options dialog closes. The product it reports is forwarded as the
        // selection.
        mProductSelectedListener.onProductSelected(selectedProduct);
    }
}
