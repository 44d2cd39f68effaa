/*
 * Shows the store's menus followed by its categories in a grid, and opens a detail screen for the
 * tapped entry. onCreate gathers the entries from GlobalStore. onCreateView binds them to the grid
 * through the inner adapter, and onItemClick reads the tapped entry back from that adapter, so a
 * click needs onCreateView to have run. Cell colors, overlay and image scaling come from the store
 * module's category settings. The page opened for a plain category depends on the module's
 * second-page identifier.
 */
package rensavio.Store.Layouts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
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
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.List;

import rensavio.R;
import rensavio.Store.Manager.GlobalStore;
import rensavio.Store.Manager.StoreCategory;
import rensavio.TapActivity;
import rensavio.TapModules;
import rensavio.TapUtils;
import rensavio.module.ModuleStore;

public class TapStoreCategoriesGridFragment extends TapStoreLayoutFragment implements AdapterView.OnItemClickListener {

	/**
	 * Resolved once at construction from the shared module registry; it supplies the title, the
	 * second-page identifier and the cell settings dictionary.
	 */
	private rensavio.module.ModuleStore 	moduleStore;
	/**
	 * Menus first, then categories; the adapter reads from this same list, so grid positions
	 * follow its order.
	 */
	private ArrayList<StoreCategory> 			mCategories = null;
	/**
	 * Stays null if the layout has no grid view, and in that case no click listener is installed
	 * either.
	 */
	private ArrayAdapter<StoreCategory> 		mAdapter	= null;

	// ----------------------------------------------------------------------------------------------------
	// Constructor
	// ----------------------------------------------------------------------------------------------------
   
	public TapStoreCategoriesGridFragment()
	{
		// Looked up by identifier rather than passed in, which lets the fragment be built with the
		// no-argument constructor.
		this.moduleStore = (ModuleStore) TapModules.get().moduleByIdentifier(ModuleStore.getIdentifier());
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		
		// A fresh list on each onCreate, so entries are not added twice when the fragment is
		// created again.
		this.mCategories = new ArrayList<StoreCategory>();
		
		// ---------- Menus then Categories
		mCategories.addAll(GlobalStore.getInstance().getMenus());
		// All menus come before all categories, so the lowest positions in the grid are always
		// menus.
		mCategories.addAll(GlobalStore.getInstance().getCategories());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_store_categories_grid, container, false);

        GridView storeCategoriesView = (GridView) rootView.findViewById(R.id.gridview);
        if(storeCategoriesView != null) {
        	// The layout resource given to the superclass is not used for drawing, because getView
        	// inflates its own cell layout without calling super.
        	mAdapter = new TapStoreCategoriesAdapter(getActivity(), android.R.layout.simple_list_item_1, mCategories);
        	storeCategoriesView.setAdapter(mAdapter);
        	storeCategoriesView.setOnItemClickListener(this);
        }
        return rootView;
    }

	@Override
	public String getTitle()
	{
		// The title comes from the module rather than from mTitle, so setTitle on this fragment
		// does not change what getTitle returns.
		return moduleStore.title;	
	}

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		StoreCategory storeCategory = mAdapter.getItem(position);
   
		// Menus take precedence: a menu entry opens the menu screen whatever the second-page
		// identifier is.
		if(storeCategory.getIsMenu()) {
			TapStoreLayoutFragment fragment = new TapStoreMenuFragment();
			fragment.setItemId(storeCategory.getCategoryId());
			fragment.setTitle(storeCategory.getTitle());
			((TapActivity) getActivity()).pushFragment(fragment, true);
			
		} else if (moduleStore.secondPageIdentifier.equals("PageGenericList")) {
			// "PageGenericList" and any identifier not matched below both end in the plain product
			// list.
			TapStoreLayoutFragment fragment = new TapStoreProductsListFragment();
			fragment.setItemId(storeCategory.getCategoryId());
			fragment.setTitle(storeCategory.getTitle());
			((TapActivity) getActivity()).pushFragment(fragment, true);

		} else if (moduleStore.secondPageIdentifier.equals("PageGenericGrid")) {
			TapStoreLayoutFragment fragment = new TapStoreProductsGridFragment();
			fragment.setItemId(storeCategory.getCategoryId());
			fragment.setTitle(storeCategory.getTitle());
			((TapActivity) getActivity()).pushFragment(fragment, true);

		} else if (moduleStore.secondPageIdentifier.equals("PageGenericSlide")) {
			// The slider receives its category through displayProductsOfCategory instead of
			// setItemId.
			TapStoreProductsSliderFragment mySliderFragment = new TapStoreProductsSliderFragment();
			mySliderFragment.displayProductsOfCategory(storeCategory.getCategoryId());
			mySliderFragment.setTitle(storeCategory.getTitle());
			((TapActivity) getActivity()).pushFragment(mySliderFragment, true);
			
		} else if (moduleStore.secondPageIdentifier.equals("PageStoreListWithHeader")) {
			TapStoreLayoutFragment fragment = new TapStoreProductsListWithHeaderFragment();
			fragment.setItemId(storeCategory.getCategoryId());
			fragment.setTitle(storeCategory.getTitle());
			((TapActivity) getActivity()).pushFragment(fragment, true);
			
		} else {
			// Fallback for any identifier not matched above, such as a misspelt one.
			TapStoreLayoutFragment fragment = new TapStoreProductsListFragment();
			fragment.setItemId(storeCategory.getCategoryId());
			fragment.setTitle(storeCategory.getTitle());
			((TapActivity) getActivity()).pushFragment(fragment, true);

		} 
	}
    
    // ----------------------------------------------------------------------------------------------------
    // Adapter for cells
    // ----------------------------------------------------------------------------------------------------

	private class TapStoreCategoriesAdapter extends ArrayAdapter<StoreCategory> {

		public TapStoreCategoriesAdapter(Context context, int resource, List<StoreCategory> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// One dictionary is shared by every cell. Each key read below is used without a null
			// check, so each key has to be present.
			NSDictionary settings = moduleStore.storeCategoriesSettings;

			StoreCategory storeCategory = getItem(position); 
			NSObject obj;
			String str;
			
			// Recycled cells are reused as they are; the title, colors and image are set again
			// below for the new position.
			if(convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.listview_cell_store_list, null);
			}
			
			TextView titleView = (TextView) convertView.findViewById(R.id.title);
			if(titleView != null){
				obj = settings.objectForKey("CellTextColor");
				str = obj.toString();
				// The setting is hex without the leading '#'; for example, "FF0000" becomes
				// "#FF0000", which is opaque red.
				int colorText = Color.parseColor("#".concat(str));
				titleView.setTextColor(colorText);
				titleView.setText(storeCategory.getTitle());
			}
				
			ImageView overlayView = (ImageView) convertView.findViewById(R.id.overlay);
			if(overlayView != null){
				obj = settings.objectForKey("CellOverlayWhite");
				String cellOverlayWhiteStr = obj.toString();
				obj = settings.objectForKey("CellOverlayAlpha");
				String cellOverlayAlphaStr = obj.toString();
				int cellOverlayWhite = Integer.parseInt(cellOverlayWhiteStr);
				int cellOverlayAlpha = Integer.parseInt(cellOverlayAlphaStr);
				// The same value for red, green and blue gives a gray. For example, white 0 with
				// alpha 128 lays half-transparent black over the image.
				overlayView.setBackgroundColor(Color.argb(cellOverlayAlpha, cellOverlayWhite, cellOverlayWhite, cellOverlayWhite));
			}
	
			ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
			if(imageView != null) {
				obj = settings.objectForKey("CellBGColor");
				str = obj.toString();
				int colorBG = Color.parseColor("#".concat(str));
				convertView.setBackgroundColor(Color.rgb(0, 0, 255));
				imageView.setBackgroundColor(colorBG);

				Point imageSize = TapUtils.getMetricsWidthHeight();
				// Gives a square image at half the screen width; for example, a width of 1080
				// gives 540 by 540. The returned point is changed in place.
				imageSize.x /= 2; imageSize.y = imageSize.x;
			    convertView.setMinimumHeight(imageSize.y);
			    imageView.setMinimumHeight(imageSize.y);
			    	
				// The cast expects the setting to be stored as a plist number, not as a string.
				NSNumber imageModeNumber = (NSNumber) settings.objectForKey("ImageMode");
				int imageMode = imageModeNumber.intValue();
						    
				// Mode 2 fits the image inside the view; every other mode fills it at the computed
				// square size.
				if(imageMode == 2)
					TapUtils.scaleToFitIntoImageView(storeCategory.getImageURL(), imageView);
				else
					TapUtils.scaleToFillIntoImageView(storeCategory.getImageURL(), imageView, imageSize);
			}
				
			return convertView;
		}		
	}
}
