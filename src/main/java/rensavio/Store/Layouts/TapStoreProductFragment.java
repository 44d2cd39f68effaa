/*
 * Shows one store product as a detail page. onCreate picks the layout from the store module's
 * settings unless a layout id was already set. onCreateView then fills whichever image, title,
 * subtitle, description, price and button views that layout contains, and skips any it lacks. The
 * order button either adds the product to the cart at once or first opens
 * TapStoreProductOptionsFragment, with this fragment as the dialog's listener. When the dialog
 * closes, onOptionsClosed either finishes the pending order or redraws the prices, because the
 * chosen options change the total. The layout id and display flags are read while the view is
 * built, so they are set before the fragment is shown.
 */
package rensavio.Store.Layouts;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd.plist.NSNumber;

import rensavio.R;
import rensavio.Store.Manager.GlobalStore;
import rensavio.Store.Manager.StoreProduct;
import rensavio.TapActivity;
import rensavio.TapModules;
import rensavio.TapUtils;
import rensavio.module.ModuleStore;

public class TapStoreProductFragment extends TapStoreLayoutFragment
        implements View.OnClickListener, TapStoreProductOptionsFragment.OnOptionsClosedListener {
    /**
     * Looked up in onCreate and read by onCreateView for the detail page and product settings, so
     * it is null before onCreate runs.
     */
    private ModuleStore moduleStore = null;
    /**
     * Kept so that setupPrices can find the price views again after the options dialog closes.
     */
    private View mRootView = null;

    public StoreProduct getProduct() {
        return mProduct;
    }
    public int getLayoutId() {
        return mLayoutId;
    }
    public boolean getDisplayOrderButton() {
        return mDisplayOrderButton;
    }
    public boolean getDisplayOptionsButton() {
        return mDisplayOptionsButton;
    }
    public boolean getDisplayPrices() {
        return mDisplayPrices;
    }
    public boolean getOpenOptionsOnOrder() {
        return mOpenOptionsOnOrder;
    }

    /**
     * Must be set before onCreateView, which reads the product without a null check.
     */
    public void setProduct(StoreProduct product) {
        mProduct = product;
    }
    /**
     * A nonzero id set before onCreate skips the layout choice made from the store settings.
     */
    public void setLayoutId(int layoutId) {
        mLayoutId = layoutId;
    }
    public void setDisplayOrderButton(boolean doDisplay) {
        mDisplayOrderButton = doDisplay;
    }
    public void setDisplayOptionsButton(boolean doDisplay) {
        mDisplayOptionsButton = doDisplay;
    }
    public void setDisplayPrices(boolean doDisplay) {
        mDisplayPrices = doDisplay;
    }
    public void setOpenOptionsOnOrder(boolean openOptions) {
        mOpenOptionsOnOrder = openOptions;
    }

    private StoreProduct mProduct = null;
    private int mLayoutId = 0;
    private boolean mDisplayOrderButton = true;
    private boolean mDisplayOptionsButton = true;
    private boolean mDisplayPrices = true;
    /**
     * True only while an options dialog opened from the order button is pending; onOptionsClosed
     * then orders instead of redrawing prices.
     */
    private boolean mDoOrderAfterOptionsClosed = false;
    private boolean mOpenOptionsOnOrder = true;

    public TapStoreProductFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        moduleStore = (ModuleStore) TapModules.get().moduleByIdentifier(ModuleStore.getIdentifier());

        // Zero means no layout was set. Any identifier other than the two named page types falls
        // back to the simple layout, just as SlideStoreProduct_1 does.
        if (mLayoutId == 0) {
            if (moduleStore.detailPageIdentifier.equals("SlideStoreProductFullscreen"))
                mLayoutId = R.layout.fragment_store_fullscreen_product;
            else if (moduleStore.detailPageIdentifier.equals("SlideStoreProductHalfPage"))
                mLayoutId = R.layout.fragment_store_halfpage_product;
            else if (moduleStore.detailPageIdentifier.equals("SlideStoreProduct_1"))
                mLayoutId = R.layout.fragment_store_simple_product;
            else
                mLayoutId = R.layout.fragment_store_simple_product;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(mLayoutId, container, false);

        // Image
        ImageView productImageViw = mRootView.findViewById(R.id.product_image);

        if (productImageViw != null) {
            // The setting holds a hex color without the leading hash, e.g. FF8800 becomes #FF8800.
            // Color.parseColor throws IllegalArgumentException on a value it cannot read.
            String bgColorString = moduleStore.storeProductSettings.objectForKey("BackgroundColor").toString();
            int bgColor = Color.parseColor("#"+bgColorString);

            productImageViw.setBackgroundColor(bgColor);

            Point imageSize = TapUtils.getMetricsWidthHeight();

            // The image takes 35% of the screen height, e.g. 1920 pixels becomes 672, while the
            // width stays the full screen width.
            imageSize.y = (int)(imageSize.y * 0.35);

            // Only the simple layout resizes the image view here. Other layouts keep the view's
            // own size, though fill scaling below still uses the computed size.
            if (mLayoutId == R.layout.fragment_store_simple_product) {
                productImageViw.getLayoutParams().width = imageSize.x;
                productImageViw.getLayoutParams().height = imageSize.y;
                productImageViw.requestLayout();
            }

            // ImageMode 2 fits the whole image inside the view; any other value fills the computed
            // size.
            if (((NSNumber) moduleStore.storeProductSettings.objectForKey("ImageMode")).intValue() == 2)
                TapUtils.scaleToFitIntoImageView(mProduct.getImageURL(), productImageViw);
            else
                TapUtils.scaleToFillIntoImageView(mProduct.getImageURL(), productImageViw, imageSize);
        }

        // Title
        TextView productTitleTxv = mRootView.findViewById(R.id.product_title);

        if (productTitleTxv != null) {
            if (!TextUtils.isEmpty(mProduct.getTitle())) {
                productTitleTxv.setText(mProduct.getTitle());
                productTitleTxv.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the empty row's space in the layout.
                productTitleTxv.setVisibility(View.INVISIBLE);
            }
        }

        // Subtitle
        TextView productSubtitleTxv = mRootView.findViewById(R.id.product_subtitle);

        if (productSubtitleTxv != null) {
            if (!TextUtils.isEmpty(mProduct.getSubTitle())) {
                productSubtitleTxv.setText(mProduct.getSubTitle());
                productSubtitleTxv.setVisibility(View.VISIBLE);
            } else {
                productSubtitleTxv.setVisibility(View.INVISIBLE);
            }
        }

        // Description
        TextView productDescriptionTxv = mRootView.findViewById(R.id.product_description);

        if (productDescriptionTxv != null) {
            // Plain text wins when both descriptions exist. HTML is rendered only when there is no
            // plain description, and the view is hidden if the markup renders to no text.
            if (!TextUtils.isEmpty(mProduct.getDescription())) {
                productDescriptionTxv.setText(mProduct.getDescription());
                productDescriptionTxv.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(mProduct.getDescriptionHTML())) {
                Spanned styledText = Html.fromHtml(mProduct.getDescriptionHTML());

                if (!TextUtils.isEmpty(styledText)) {
                    productDescriptionTxv.setText(styledText);
                    productDescriptionTxv.setVisibility(View.VISIBLE);
                } else {
                    productDescriptionTxv.setVisibility(View.INVISIBLE);
                }
            } else {
                productDescriptionTxv.setVisibility(View.INVISIBLE);
            }
        }

        // Price
        setupPrices();

        // Order button
        Button orderButton = mRootView.findViewById(R.id.orderButton);

        if (orderButton != null) {
            if (mDisplayOrderButton) {
                orderButton.setVisibility(View.VISIBLE);
                orderButton.setOnClickListener(this);
            } else {
                orderButton.setVisibility(View.INVISIBLE);
                orderButton.setOnClickListener(null);
            }
        }

        // Options button
        Button optionsButton = mRootView.findViewById(R.id.optionsButton);

        if (optionsButton != null) {
            // The options button needs both the flag and at least one option on the product.
            // Hidden buttons also drop their click listener.
            if (mDisplayOptionsButton  && mProduct.hasOptions()) {
                optionsButton.setVisibility(View.VISIBLE);
                optionsButton.setOnClickListener(this);
            } else {
                optionsButton.setVisibility(View.INVISIBLE);
                optionsButton.setOnClickListener(null);
            }
        }

        return mRootView;
    }

    @Override
    public void onClick(View v) {
        // Opened from the options button, the dialog only changes the selection. The order flag is
        // cleared because a dialog closed without its button never calls onOptionsClosed, which
        // would leave an earlier flag set.
        if (v.getId() == R.id.optionsButton) {
            mDoOrderAfterOptionsClosed = false;
            TapStoreProductOptionsFragment optionsFragment = new TapStoreProductOptionsFragment();
            optionsFragment.setProduct(mProduct);
            optionsFragment.setOnOptionsClosed(this);
            optionsFragment.show(getFragmentManager(), "OptionsDialog");
        } else if (v.getId() == R.id.orderButton) {
            // With options to choose, ordering first shows the dialog with the order label on its
            // button, and the cart add waits for onOptionsClosed.
            if (mOpenOptionsOnOrder && mProduct.hasOptions()) {
                mDoOrderAfterOptionsClosed = true;
                TapStoreProductOptionsFragment optionsFragment = new TapStoreProductOptionsFragment();
                optionsFragment.setProduct(mProduct);
                optionsFragment.setOnOptionsClosed(this);
                optionsFragment.setPositiveButtonTextId(R.string.button_order);
                optionsFragment.show(getFragmentManager(), "OptionsDialog");
            } else {
                // The hosting activity must be a TapActivity, or this cast throws
                // ClassCastException.
                TapUtils.addProductToCart((TapActivity) getActivity(), mProduct);
            }
        }
    }

    @Override
    public void onOptionsClosed(StoreProduct selectedProduct) {
        // The flag is acted on only while mOpenOptionsOnOrder is still true. It is cleared before
        // adding, so a later options-only close redraws prices instead. The cart gets this
        // fragment's product, the same object the dialog edited.
        if (mOpenOptionsOnOrder && mDoOrderAfterOptionsClosed) {
            mDoOrderAfterOptionsClosed = false;
            TapUtils.addProductToCart((TapActivity) getActivity(), mProduct);
        } else {
            setupPrices();
        }
    }

    /**
     * Needs mRootView, so it works only after onCreateView. It runs there and again when an
     * options-only dialog closes. The total is the base price plus the selected options, e.g. 500
     * + 150 shows 650. The options line appears only when the options add more than zero.
     */
    private void setupPrices() {
        if (mDisplayPrices) {
            // Prices
            TextView productPriceOptionsTxv = mRootView.findViewById(R.id.product_price_options);
            int optionsPrice = mProduct.getSelectedOptionsPrice();

            if (productPriceOptionsTxv != null) {
                if (optionsPrice > 0) {
                    productPriceOptionsTxv.setVisibility(View.VISIBLE);
                    productPriceOptionsTxv.setText(GlobalStore.getInstance().stringOptionsPrice(optionsPrice));
                } else {
                    productPriceOptionsTxv.setVisibility(View.INVISIBLE);
                }
            }

            TextView productPriceTxv = mRootView.findViewById(R.id.product_price);

            if (productPriceTxv != null) {
                int productPrice = mProduct.getProductPrice() + optionsPrice;

                productPriceTxv.setVisibility(View.VISIBLE);
                productPriceTxv.setText(GlobalStore.getInstance().stringPrice(productPrice));
            }
        } else {
            TextView productPriceTxv;
            TextView productPriceOptionsTxv;

            productPriceTxv = mRootView.findViewById(R.id.product_price);
            productPriceOptionsTxv = mRootView.findViewById(R.id.product_price_options);

            if (productPriceTxv != null)
                productPriceTxv.setVisibility(View.INVISIBLE);

            if (productPriceOptionsTxv != null)
                productPriceOptionsTxv.setVisibility(View.INVISIBLE);
        }
    }
 }
