/*
 * Feeds an ExpandableListView with a product's selected option sets as groups and their items as
 * children, and writes each tap straight back into those items. Sets of type 0 draw as independent
 * check boxes. Any other type draws as radio buttons, where one tap clears the rest of the group.
 * A two-level array of holders, filled as rows are drawn, links each position to its item and its
 * latest views. The shared onClick finds the right holder through position tags on the clicked
 * view.
 */
package rensavio.Store.Layouts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.RadioButton;
import android.widget.TextView;

import rensavio.R;
import rensavio.Store.Manager.GlobalStore;
import rensavio.Store.Manager.StoreProduct;
import rensavio.Store.Manager.StoreProductOptionItem;
import rensavio.Store.Manager.StoreProductOptionSet;

public class TapStoreProductOptionsExpListAdapter  extends BaseExpandableListAdapter
        implements View.OnClickListener {
    private LayoutInflater mLayoutInflater;
    private StoreProduct mProduct;
    /**
     * Indexed [group][child]. A group's row array is created the first time any of its children is
     * drawn, and each entry stays null until that child is drawn.
     */
    private OptionsHolder mOptionsHolderAll[][];

    public TapStoreProductOptionsExpListAdapter(LayoutInflater inflater, StoreProduct product) {
        mLayoutInflater = inflater;
        mProduct = product;
        mOptionsHolderAll = new OptionsHolder[product.getOptionSets().size()][];

        // All lookups read the selected option sets, so a product without them first gets the list
        // from getClonedOptionSets. A product shown again keeps its earlier choices.
        if (mProduct.getSelectedOptionSets() == null) {
            mProduct.setSelectedOptionSets(mProduct.getClonedOptionSets());
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public View getGroupView (int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        StoreProductOptionSet optionSet = (StoreProductOptionSet) getGroup(groupPosition);

        // Header rows reuse the recycled view, and only the title text changes.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.fragment_store_product_options_header, null);
        }

        TextView groupTitleTxv = convertView.findViewById(R.id.product_option_header);

        groupTitleTxv.setText(optionSet.getName());

        return convertView;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        View view;

        StoreProductOptionSet optionSet = (StoreProductOptionSet) getGroup(groupPosition);
        StoreProductOptionItem optionItem = (StoreProductOptionItem) getChild(groupPosition, childPosition);

        // The holder outlives the row views. Each call inflates a new row and points the holder at
        // its widgets, so clicks reach the most recently drawn ones.
        if (mOptionsHolderAll[groupPosition] == null) {
            mOptionsHolderAll[groupPosition] = new OptionsHolder[optionSet.getOptionItems().size()];
        }

        if (mOptionsHolderAll[groupPosition][childPosition] == null) {
            mOptionsHolderAll[groupPosition][childPosition] = new OptionsHolder(groupPosition, childPosition, optionItem);
        }

        OptionsHolder optionsHolder = mOptionsHolderAll[groupPosition][childPosition];

        // Type 0 is a multiple-choice set; every other type value is treated as single choice.
        if (optionSet.getType() == 0) {
            view = mLayoutInflater.inflate(R.layout.fragment_store_product_options_checkbox, null);
            optionsHolder.checkedTextView = view.findViewById(R.id.option_checkbox);
            optionsHolder.checkedTextView.setText(optionItem.getName());
            optionsHolder.checkedTextView.setChecked(optionItem.isSelected());
            optionsHolder.checkedTextView.setTag(R.id.groupPosition, groupPosition);
            optionsHolder.checkedTextView.setTag(R.id.childPosition, childPosition);
            optionsHolder.checkedTextView.setOnClickListener(this);
            optionsHolder.priceTextView = view.findViewById(R.id.option_checkbox_price);
        } else {
            view = mLayoutInflater.inflate(R.layout.fragment_store_product_options_radiobutton, null);
            optionsHolder.radioButton = view.findViewById(R.id.option_radiobutton);
            optionsHolder.radioButton.setText(optionItem.getName());
            optionsHolder.radioButton.setChecked(optionItem.isSelected());
            optionsHolder.radioButton.setTag(R.id.groupPosition, groupPosition);
            optionsHolder.radioButton.setTag(R.id.childPosition, childPosition);
            optionsHolder.radioButton.setOnClickListener(this);
            optionsHolder.priceTextView = view.findViewById(R.id.option_radiobutton_price);
        }

        // The price label carries the same tags and listener, so tapping the price acts like
        // tapping the control. A price of zero or less shows the free text.
        if (optionsHolder.priceTextView != null) {
            optionsHolder.priceTextView.setTag(R.id.groupPosition, groupPosition);
            optionsHolder.priceTextView.setTag(R.id.childPosition, childPosition);
            optionsHolder.priceTextView.setOnClickListener(this);

            if (optionItem.getProductPrice() > 0) {
                optionsHolder.priceTextView.setText(GlobalStore.getInstance().stringPrice(optionItem.getProductPrice()));
            } else {
                optionsHolder.priceTextView.setText(R.string.product_option_price_free);
            }
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // The clicked view was drawn, so its holder exists. E.g. tapping child 2 in a group of
        // three clears items 0, 1 and 2 and unchecks whichever of their radio buttons are drawn.
        // It then selects and checks item 2 alone.
        if (v.getId() == R.id.option_radiobutton || v.getId() == R.id.option_radiobutton_price) {
            int groupPosition = (int) v.getTag(R.id.groupPosition);
            int childPosition = (int) v.getTag(R.id.childPosition);
            
            // Siblings not drawn yet have no holder, so their items are cleared through the group.
            for (int i = 0; i < getChildrenCount(groupPosition); i++) {
                ((StoreProductOptionItem) getChild(groupPosition, i)).setSelected(false);

                OptionsHolder optionsBrother = mOptionsHolderAll[groupPosition][i];
                if (optionsBrother != null && optionsBrother.radioButton != null)
                    optionsBrother.radioButton.setChecked(false);
            }

            OptionsHolder optionsHolder = mOptionsHolderAll[groupPosition][childPosition];
            optionsHolder.optionItem.setSelected(true);
            optionsHolder.radioButton.setChecked(true);

            // Redraws the rows so that new views take their checked state from the items.
            notifyDataSetChanged();
        } else if (v.getId() == R.id.option_checkbox || v.getId() == R.id.option_checkbox_price) {
            int groupPosition = (int) v.getTag(R.id.groupPosition);
            int childPosition = (int) v.getTag(R.id.childPosition);

            // The value returned by toggleSelected sets the check mark, keeping the view in step
            // with the item.
            OptionsHolder optionsHolder = mOptionsHolderAll[groupPosition][childPosition];
            
            optionsHolder.checkedTextView.setChecked(optionsHolder.optionItem.toggleSelected());

            notifyDataSetChanged();
        }
    }

    /**
     * Both levels come from the selected option sets prepared in the constructor, not from
     * getOptionSets.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        StoreProductOptionSet group = mProduct.getSelectedOptionSets().get(groupPosition);

        return group.getOptionItems().get(childPosition);
    }

    /**
     * Ids are plain positions, which is why hasStableIds reports false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        StoreProductOptionSet group = mProduct.getSelectedOptionSets().get(groupPosition);

        return group.getOptionItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mProduct.getSelectedOptionSets().get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mProduct.getSelectedOptionSets().size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Only one of checkedTextView and radioButton is set, matching the group's type. The stored
     * positions go unused, because clicks find holders through view tags.
     */
    private class OptionsHolder {
        public int groupPosition;
        public int childPosition;
        public CheckedTextView checkedTextView;
        public RadioButton radioButton;
        public TextView priceTextView;
        public StoreProductOptionItem optionItem;

        public OptionsHolder(int groupPosition, int childPosition, StoreProductOptionItem optionItem) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
            this.checkedTextView = null;
            this.radioButton = null;
            this.priceTextView = null;
            this.optionItem = optionItem;
        }
    }
}
