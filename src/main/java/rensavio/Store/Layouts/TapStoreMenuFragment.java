/*
 * Shows one store menu: a banner image, one row per menu set with a button naming its chosen
 * product, the total price and an order button. onCreate looks the menu up by the item id set
 * before the fragment was pushed. onCreateView fills the views in order, building the list adapter
 * before the order button is checked. Tapping a row's button pushes a product list for that set
 * with the adapter as its listener, and onProductSelected stores the choice on the menu, refreshes
 * the rows and goes back. The order button is enabled only when menuHasAllSelected reports true.
 */
package rensavio.Store.Layouts;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import rensavio.R;
import rensavio.Store.Manager.GlobalStore;
import rensavio.Store.Manager.StoreCategory;
import rensavio.Store.Manager.StoreMenuSet;
import rensavio.Store.Manager.StoreProduct;
import rensavio.TapActivity;
import rensavio.TapUtils;

public class TapStoreMenuFragment extends TapStoreLayoutFragment implements View.OnClickListener {

	/**
	 * Built on the first fillMenuList and then reused, so the same adapter, with its pending menu
	 * set, serves any rebuilt view.
	 */
	private MenuListAdapter mMenuListAdapter;
	/**
	 * The menu being shown; it is shared with the adapter, which writes product choices into it.
	 */
	private StoreCategory	mStoreMenu;
			
	public TapStoreMenuFragment()
	{
			
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
       super.onCreate(savedInstanceState);
       
       // Requires setItemId before the fragment is created; the categories screens call it just
       // before pushing.
       mStoreMenu 		= GlobalStore.getInstance().getMenuWithId(getItemId());
       mMenuListAdapter = null;	// will be created when MenuList is filled
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_store_menu, container, false);
			
		ImageView menuImageView = (ImageView) rootView.findViewById(R.id.menu_image);
		ListView  menuListView  = (ListView)  rootView.findViewById(R.id.menu_list);
		TextView  menuPriceText = (TextView)  rootView.findViewById(R.id.menu_price);
		TextView  menuPriceOptionsText = (TextView)  rootView.findViewById(R.id.menu_price_options);
		Button	  menuOrderButton = (Button)  rootView.findViewById(R.id.menu_orderButton);
			
		fillMenuImage(mStoreMenu, menuImageView);
		fillMenuList(menuListView);
		fillMenuPrice(menuPriceText, menuPriceOptionsText);
		// Must follow fillMenuList, because the button is enabled only once the adapter exists.
		setupOrderButton(menuOrderButton);
		
		return rootView;
	}
	
	@Override
	public void onClick(View view) 	{
		if(view.getId() == R.id.menu_orderButton) {
			// Only this fragment's order button reaches here, since setupOrderButton registers
			// this listener on that button alone.
			TapUtils.addMenuToCart((TapActivity)getActivity(), mStoreMenu);
		}
	}
	
	private void fillMenuImage(StoreCategory storeMenu, ImageView imageView){
   
	    Point imageSize = TapUtils.getMetricsWidthHeight();
	    // The banner uses the same width-to-height ratio as the category rows; for example, a
	    // width of 1080 gives 1080 by 472.
	    imageSize.y = (int)(imageSize.x/2.2857142857142856);
    
	    imageView.getLayoutParams().width = imageSize.x;
	    imageView.getLayoutParams().height = imageSize.y;
	    // Needed so that the changed layout parameters take effect on the next layout pass.
	    imageView.requestLayout();
	    TapUtils.scaleToFillIntoImageView(storeMenu.getImageURL(), imageView, imageSize);	  
	}

	private void fillMenuList(ListView menuList) {		
		if (mMenuListAdapter == null) {
			mMenuListAdapter = new MenuListAdapter(getContext(), android.R.layout.simple_list_item_1, mStoreMenu.getMenuSets());
		}		
		menuList.setAdapter(mMenuListAdapter);
	}

	private void fillMenuPrice(TextView menuPriceText, TextView menuOptionsPriceText) {	
		int optionsPrice = 0;
		
		if (menuOptionsPriceText != null) {
	        // The option surcharges of every selected product are summed, but only when the
	        // options text view exists; otherwise the total below is the base price alone.
	        for (StoreProduct storeProduct : mStoreMenu.getSelectedProducts().values())
	        	optionsPrice	+=	storeProduct.getSelectedOptionsPrice();
	        
	        // ---------- Option Price
	        if (optionsPrice > 0) {
	            // Shown only for a positive sum; a sum of 0 hides the line.
	            menuOptionsPriceText.setVisibility(View.VISIBLE);
	            menuOptionsPriceText.setText( GlobalStore.getInstance().stringOptionsPrice(optionsPrice));
	        }
	        else {
	            // INVISIBLE rather than GONE keeps the space reserved, so the layout does not
	            // shift.
	            menuOptionsPriceText.setVisibility(View.INVISIBLE);
	        }
		}
       
        // ---------- Basic Price
		int globalPrice = mStoreMenu.getProductPrice() + optionsPrice;
		// Shows the base price plus the options; for example, base 800 and options 150 are
		// displayed as the formatted price for 950.
		menuPriceText.setText( GlobalStore.getInstance().stringPrice(globalPrice));
	}

	private void setupOrderButton(Button menuOrderButton) {			
	    if (mMenuListAdapter != null && mStoreMenu.menuHasAllSelected()) {            
	        menuOrderButton.setEnabled(true);
	        menuOrderButton.setText(R.string.button_order);
	        menuOrderButton.setOnClickListener(this);
	    }
	    else {    
	        menuOrderButton.setEnabled(false);
	        menuOrderButton.setText(R.string.menu_selection_button);
	        // Clearing the listener as well keeps a disabled button from placing an order.
	        menuOrderButton.setOnClickListener(null);
	    }
	}

    // ----------------------------------------------------------------------------------------------------
    // Adapter for cells
    // ----------------------------------------------------------------------------------------------------

    private class MenuListAdapter extends ArrayAdapter<StoreMenuSet> implements View.OnClickListener, TapStoreProductsSliderFragment.OnProductSelectedListener, TapStoreProductsListInMenuFragment.OnProductSelectedListener {		
		/**
		 * The menu set whose product list is currently open. It is set before that list is pushed
		 * and cleared once a product arrives.
		 */
		private StoreMenuSet mSelectedMenuSet	= null;
    
		public MenuListAdapter(Context context, int resource, List<StoreMenuSet> objects)
		{
			super(context, resource, objects);	
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if(convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.fragment_store_menu_subitem, null);
			}
    	
			StoreMenuSet storeMenuSet = getItem(position); 
			// The current choice for this set, or null when nothing has been picked yet.
			StoreProduct storeProduct = mStoreMenu.getSelectedProduct(storeMenuSet.getMenuSetId());
        
			// ---------- Title
			TextView titleText = (TextView) convertView.findViewById(R.id.menu_title_selection);
			titleText.setText(storeMenuSet.getName());
		
			// ---------- Button
			Button buttonSelection = (Button) convertView.findViewById(R.id.menu_selection);
			buttonSelection.setOnClickListener(this);
			// The position is stored on the button because recycled rows reuse it; onClick reads
			// it back to find the set.
			buttonSelection.setTag(position);
		
			// ---------- Selected Product
			if(storeProduct == null)
				buttonSelection.setText(R.string.menu_notselected_submenu);	
			else
				buttonSelection.setText(storeProduct.getTitle());
		
			return convertView;
		}

		@Override
		public void onClick(View view) {
			if(view.getId() == R.id.menu_selection) {			
				// The tag holds the position written in getView, so the set matches the row shown
				// at click time.
				StoreMenuSet storeMenuSet = getItem((Integer)view.getTag());
				displayProductsOfMenuSet(storeMenuSet);
			}
		}

		@Override
		public void onProductSelected(StoreProduct product) {
			// A selection that arrives with no pending set is ignored, for example a second
			// callback after the first one cleared it.
			if (mSelectedMenuSet != null) {
				mStoreMenu.setSelectedProduct( mSelectedMenuSet.getMenuSetId(), product);			
				mSelectedMenuSet	= null;
			    // Redraws the rows so that this set's button shows the chosen product's title.
			    notifyDataSetChanged();
		
			    // ---------- Back to Menu
			    getActivity().onBackPressed();
			}
		}

		private void displayProductsOfMenuSet(StoreMenuSet storeMenuSet) 
		{
			// Recorded first, because onProductSelected needs it to know which set the chosen
			// product belongs to.
			mSelectedMenuSet = storeMenuSet;
			
			TapStoreProductsListInMenuFragment productsListFragment = new TapStoreProductsListInMenuFragment();
			
			productsListFragment.setTitle(mStoreMenu.getTitle());
			// The product list is limited to this menu set, and its title is the menu's own title.
			productsListFragment.displayProductsOfMenuSet(mStoreMenu, mSelectedMenuSet);
			// This adapter receives the callback, and that callback relies on mSelectedMenuSet
			// having been set above.
			productsListFragment.setOnProductSelectedListener(this);
			
			((TapActivity) TapStoreMenuFragment.this.getActivity()).pushFragment(productsListFragment, true);
		}
	
	}
	
}
