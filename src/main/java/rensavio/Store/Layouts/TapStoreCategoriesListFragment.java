/*
 * Shows the store's menus followed by its categories as a list of wide image rows, and opens a
 * detail screen for the tapped row. onCreate collects the entries from GlobalStore and skips
 * either group when it is null. onCreateView binds the entries to the list through the inner
 * adapter, and onItemClick reads the tapped entry back from that adapter. Row text, colors,
 * overlay and image scaling come from the store module's category settings. The page opened for a
 * plain category depends on the module's second-page identifier.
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
import android.widget.ImageView;
import android.widget.ListView;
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

public class TapStoreCategoriesListFragment extends TapStoreLayoutFragment implements AdapterView.OnItemClickListener {

	/**
	 * Supplies the title, the routing identifier and the row settings; it is resolved once at
	 * construction.
	 */
	private ModuleStore 						moduleStore;
	/**
	 * Menus first, then categories; the adapter reads from this same list, so row positions follow
	 * its order.
	 */
	private ArrayList<StoreCategory> 			mCategories = null;
	private ArrayAdapter<StoreCategory> 		mAdapter = null;

    // ----------------------------------------------------------------------------------------------------
	// Constructor
	// ----------------------------------------------------------------------------------------------------

	public TapStoreCategoriesListFragment() {
		// Looked up in the shared module registry, so the no-argument constructor is enough to
		// build the fragment.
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
		if(GlobalStore.getInstance().getMenus() != null)
			mCategories.addAll(GlobalStore.getInstance().getMenus());
		
		// Either source may be null. A null group is skipped, so the list can hold only menus,
		// only categories, or nothing.
		if(GlobalStore.getInstance().getCategories() != null)
			mCategories.addAll(GlobalStore.getInstance().getCategories());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_store_categories_list, container, false);
   
		// Looks up the platform list id, so the layout must declare its ListView with
		// android.R.id.list for rows and clicks to be wired.
		ListView storeCategoriesView = (ListView) rootView.findViewById(android.R.id.list);
		if(storeCategoriesView != null) {
			// The resource given to the superclass is not used for drawing, because getView
			// inflates its own row layout.
			mAdapter = new TapStoreCategoriesAdapter(getActivity(), android.R.layout.simple_list_item_1, mCategories);
			storeCategoriesView.setAdapter(mAdapter);
			storeCategoriesView.setOnItemClickListener(this);
		}
		
		return rootView;
	}

	@Override
	public String getTitle() {
		// The module title is returned instead of mTitle, so setTitle does not affect this
		// screen's title.
		return moduleStore.title;
	}

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// The position indexes mCategories through the adapter, so the first positions are always
		// menus.
		StoreCategory storeCategory = mAdapter.getItem(position);
    
		// Menus always open the menu screen, whatever the second-page identifier is.
		if(storeCategory.getIsMenu()) {
			TapStoreLayoutFragment fragment = new TapStoreMenuFragment();
			fragment.setItemId(storeCategory.getCategoryId());
			fragment.setTitle(storeCategory.getTitle());
			((TapActivity)getActivity()).pushFragment(fragment, true);
			
		} else if (moduleStore.secondPageIdentifier.equals("PageGenericList")) {
			// "PageGenericList" opens the same screen as the fallback branch at the end.
			TapStoreLayoutFragment fragment = new TapStoreProductsListFragment();
			fragment.setItemId(storeCategory.getCategoryId());
			fragment.setTitle(storeCategory.getTitle());
			((TapActivity)getActivity()).pushFragment(fragment, true);

		} else if (moduleStore.secondPageIdentifier.equals("PageGenericGrid")) {
			TapStoreLayoutFragment fragment = new TapStoreProductsGridFragment();
			fragment.setItemId(storeCategory.getCategoryId());
			fragment.setTitle(storeCategory.getTitle());
			((TapActivity)getActivity()).pushFragment(fragment, true);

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
			((TapActivity)getActivity()).pushFragment(fragment, true);
			
		} else {
			// Reached for any identifier not matched above.
			TapStoreLayoutFragment fragment = new TapStoreProductsListFragment();
			fragment.setItemId(storeCategory.getCategoryId());
			fragment.setTitle(storeCategory.getTitle());
			((TapActivity)getActivity()).pushFragment(fragment, true);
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
			// Keys other than the two title keys are used without null checks, so those keys have
			// to be present.
			NSDictionary settings = moduleStore.storeCategoriesSettings;

			StoreCategory storeCategory = getItem(position); 
			NSObject obj;
			String str;
			
			if(convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.listview_cell_store_list, null);
			}
			
			TextView titleView = (TextView) convertView.findViewById(R.id.title);
			if(titleView != null){
				obj = settings.objectForKey("CellTextColor");
				// Optional key: any value that parses to a non-zero integer blanks the title,
				// while an absent key or "0" shows it.
				NSObject hiddenObj = settings.objectForKey("CellTextHidden");
				int hiddenTextStatus = 0;
				// Stays 0 when CellTextColor is missing; as a color int, 0 is fully transparent,
				// so the title would not be visible.
				int colorText = 0;
				if(obj != null) {
					str = obj.toString();
					// The setting is hex without '#'; for example, "FFFFFF" becomes "#FFFFFF",
					// which is opaque white.
					colorText = Color.parseColor("#".concat(str));
				}
				if(hiddenObj != null) {
					str = hiddenObj.toString();
					hiddenTextStatus = Integer.parseInt(str);
				}
			    titleView.setTextColor(colorText);
			    // The text is cleared rather than the view hidden, so the row keeps its layout.
			    if (	hiddenTextStatus == 0)
			      titleView.setText(storeCategory.getTitle());
			    else
			      titleView.setText("");
			}
				
			ImageView overlayView = (ImageView) convertView.findViewById(R.id.overlay);
			if(overlayView != null){
				obj = settings.objectForKey("CellOverlayWhite");
				String cellOverlayWhiteStr = obj.toString();
				obj = settings.objectForKey("CellOverlayAlpha");
				String cellOverlayAlphaStr = obj.toString();
				int cellOverlayWhite = Integer.parseInt(cellOverlayWhiteStr);
				int cellOverlayAlpha = Integer.parseInt(cellOverlayAlphaStr);
				// The same value for all three channels gives a gray. For example, white 255 with
				// alpha 64 gives a faint white veil.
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
			    // Row height is derived from the screen width. For example, a width of 1080 gives
			    // (int)(1080/2.2857142857142856) = 472 pixels as the minimum height.
			    imageSize.y = (int)(imageSize.x/2.2857142857142856);
			    convertView.setMinimumHeight(imageSize.y);
			    imageView.setMinimumHeight(imageSize.y);
			    	
				NSNumber imageModeNumber = (NSNumber) settings.objectForKey("ImageMode");
				int imageMode = imageModeNumber.intValue();
						    
				// Mode 2 fits the image inside the view; any other mode fills it at the computed
				// size.
				if(imageMode == 2)
					TapUtils.scaleToFitIntoImageView(storeCategory.getImageURL(), imageView);
				else
					TapUtils.scaleToFillIntoImageView(storeCategory.getImageURL(), imageView, imageSize);
			}
			return convertView;
		}		
	}	
}
