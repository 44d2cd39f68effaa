/*
 * Shows store products one per page in a swipeable pager, with a tab strip and a single order
 * button below it. Before onCreate the caller chooses the products with a menu set, a category id
 * or neither, and may preselect a product, which onCreate turns into a start page. Each page is a
 * TapStoreProductFragment with its own order and options buttons hidden, so the shared button does
 * the ordering. It adds the current page's product to the cart or passes it to an
 * OnProductSelectedListener, going through the options dialog first when the product has options
 * and that is enabled.
 */
package rensavio.Store.Layouts;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

import rensavio.R;
import rensavio.Store.Manager.GlobalStore;
import rensavio.Store.Manager.StoreMenuSet;
import rensavio.Store.Manager.StoreProduct;
import rensavio.TapActivity;
import rensavio.TapModules;
import rensavio.TapUtils;
import rensavio.module.ModuleStore;

public class TapStoreProductsSliderFragment extends TapStoreLayoutFragment implements View.OnClickListener, TapStoreProductOptionsFragment.OnOptionsClosedListener {

    private ModuleStore moduleStore = null;

    private ViewPager mViewPager = null;

    private String mCategoryID = null;
    private StoreMenuSet mMenuSet = null;
    private ArrayList<StoreProduct> mProducts = null;
    private StoreProduct mOldSelectedProduct = null;
    /**
     * -1 means no start page. It stays -1 when nothing was preselected or when the preselected
     * product is not in the list.
     */
    private int mOldSelectedProductIndex = -1;

    private OnProductSelectedListener mProductSelectedListener = null;
    /**
     * When false, the order button skips the options dialog even for products that have options.
     */
    private boolean mOpenOptionsOnOrder = true;

    /**
     * These setters only take effect when called before onCreate, where the product list and the
     * start index are built from them.
     */
    public void displayProductsOfCategory(String categoryID) {
        mCategoryID = categoryID;
    }

    public void displayProductsOfMenuSet(StoreMenuSet menuSet) {
        mMenuSet = menuSet;
    }

    public void setSelectedProduct(StoreProduct product) {
        mOldSelectedProduct = product;
    }

    //region Options

    public void setOnProductSelectedListener(OnProductSelectedListener listener) {
        mProductSelectedListener = listener;
    }

    public void setOpenOptionsOnOrder(boolean openOptionsOnOrder) {
        mOpenOptionsOnOrder = openOptionsOnOrder;
    }

    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        moduleStore = (ModuleStore)TapModules.get().moduleByIdentifier(ModuleStore.getIdentifier());

        // Retrieving products based on the menuset or category
        if (mMenuSet != null) {
            mProducts = mMenuSet.getProducts();
        } else if (mCategoryID != null) {
            mProducts = GlobalStore.getInstance().getProductsWithCategoryId(mCategoryID);
        } else {
            mProducts = GlobalStore.getInstance().getProducts();
        }

        // Locating the previously selected product in the list
        if (mOldSelectedProduct != null) {
            // indexOf matches by equals, so the preselected product need not be the same object as
            // the one in the list.
            mOldSelectedProductIndex = mProducts.indexOf(mOldSelectedProduct);
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

        View viewSlider;
        // The store module's detail page setting picks a half-page layout. Both layouts must hold
        // the pager, tab strip and order button looked up below.
        if (moduleStore.detailPageIdentifier.equals("SlideStoreProductHalfPage")) {
            viewSlider = inflater.inflate(R.layout.fragment_store_products_slider_halfpage, container, false);
        } else {
            viewSlider = inflater.inflate(R.layout.fragment_store_products_slider, container, false);
        }

        // Pages are nested fragments, so they go to the child fragment manager.
        TapStoreProductsSliderAdapter adaptater = new TapStoreProductsSliderAdapter(getChildFragmentManager());
        mViewPager = (ViewPager)viewSlider.findViewById(R.id.viewpager);
        mViewPager.setAdapter(adaptater);
        // The adapter is set first so that the start position exists in the pager.
        if (mOldSelectedProductIndex != -1) {
            mViewPager.setCurrentItem(mOldSelectedProductIndex);
        }

        TabLayout tabLayout = (TabLayout)viewSlider.findViewById(R.id.tablayout);
        // getPageTitle returns null, so the tabs carry no text and only mark the pages.
        tabLayout.setupWithViewPager(mViewPager);

        Button orderButton = (Button)viewSlider.findViewById(R.id.slider_orderButton);
        orderButton.setOnClickListener(this);
        // Inside a menu set the button selects rather than orders.
        orderButton.setText(mMenuSet == null ? R.string.button_order : R.string.button_select);

        return viewSlider;
    }

    @Override
    public void onClick(View view) {
        // With no products there is no page, and the button orders nothing.
        if (view.getId() == R.id.slider_orderButton && !mProducts.isEmpty()) {
            // The pager position indexes mProducts directly, so the list must be unchanged since
            // the adapter was built.
            StoreProduct selectedProduct = mProducts.get(mViewPager.getCurrentItem());
            if (mOpenOptionsOnOrder && selectedProduct.hasOptions()) {
                TapStoreProductOptionsFragment optionsDialog = new TapStoreProductOptionsFragment();
                optionsDialog.setProduct(selectedProduct);
                // The dialog's confirm label matches what onOptionsClosed will do: order when no
                // listener is set, select when one is.
                if (mProductSelectedListener == null) {
                    optionsDialog.setPositiveButtonTextId(R.string.button_order);
                } else {
                    optionsDialog.setPositiveButtonTextId(R.string.button_select);
                }
                optionsDialog.setOnOptionsClosed(this);
                optionsDialog.show(getFragmentManager(), "OptionsDialog");
            } else {
                // Without a listener the product goes straight to the cart; with one, the listener
                // decides what happens to it.
                if (mProductSelectedListener == null) {
                    TapUtils.addProductToCart((TapActivity)getActivity(), selectedProduct);
                } else {
                    mProductSelectedListener.onProductSelected(selectedProduct);
                }
            }
        }
    }

    //region OnOptionsClosedListener

    @Override
    public void onOptionsClosed(StoreProduct selectedProduct) {
        // As in the list fragment, a null product is neither ordered nor selected.
        if (selectedProduct == null) {
            return;
        }
        if (mProductSelectedListener == null) {
            TapUtils.addProductToCart((TapActivity)getActivity(), selectedProduct);
        } else {
            mProductSelectedListener.onProductSelected(selectedProduct);
        }
    }

    //endregion

    public class TapStoreProductsSliderAdapter extends FragmentPagerAdapter {

        /**
         * Holds the page fragments currently instantiated, keyed by position, so
         * getRegisteredFragment returns null for pages the pager has destroyed or not built yet.
         */
        private SparseArray<Fragment> mRegisteredFragments = new SparseArray<>();

        public TapStoreProductsSliderAdapter(FragmentManager fm) {
            super(fm);
            mRegisteredFragments = new SparseArray<>();
        }

        public Fragment getRegisteredFragment(int position) {
            return mRegisteredFragments.get(position);
        }


        @Override
        public int getCount() {
            // Reads the list built in onCreate, which runs before onCreateView creates this
            // adapter.
            return mProducts.size();
        }

        @Override
        public Fragment getItem( int position) {
            // FragmentPagerAdapter only calls this when the fragment manager holds no fragment for
            // the position yet.
            TapStoreProductFragment productFragment = new TapStoreProductFragment();
            StoreProduct storeProduct = mProducts.get(position);

            productFragment.setProduct(storeProduct);
            productFragment.setDisplayOrderButton(false);
            productFragment.setDisplayOptionsButton(false);
            // Prices are hidden inside a menu set.
            productFragment.setDisplayPrices(mMenuSet == null);

            return productFragment;
        }

        @Override
        public CharSequence getPageTitle( int position) {
            return null;
        }

        @Override
        public Object instantiateItem( ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Registering here rather than in getItem also catches fragments the manager reuses,
            // which never pass through getItem.
            mRegisteredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem( ViewGroup container, int position, Object object) {
            mRegisteredFragments.remove(position);
            super.destroyItem(container, position, object);
        }
    }


    /**
     * When set on the slider, it receives the chosen product instead of the cart add, after the
     * options dialog if one was shown.
     */
    public interface OnProductSelectedListener {
        void onProductSelected(StoreProduct selectedProduct);
    }
}
