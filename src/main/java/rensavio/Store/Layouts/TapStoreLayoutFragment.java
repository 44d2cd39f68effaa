/*
 * Base for the store screens; it holds an item id and a title that callers set before pushing, and
 * the getters return them unchanged.
 */
package rensavio.Store.Layouts;

import rensavio.TapFragment;

public class TapStoreLayoutFragment extends TapFragment {

	public String mItemId;
	public String mTitle;
	
	public TapStoreLayoutFragment()
	{
	
	}
	  
	public String getItemId() {
		return mItemId;
	}

	public void setItemId(String itemId) {
		mItemId = itemId;
	}

	@Override
	public String getTitle() {
		return mTitle;
	}

	@Override
	public void setTitle(String title) {
		mTitle = title;
	}
}
