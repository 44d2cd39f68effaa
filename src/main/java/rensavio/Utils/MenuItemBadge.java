/*
 * Styles a menu item's action view as a tinted icon plus a round count badge, and forwards clicks
 * on that view to the activity. Callers fill a Builder and pass it to update once the item has its
 * action view. They then set the number through getBadgeTextView(...).setBadgeCount, which shows
 * the badge only for counts above zero.
 */
package rensavio.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import rensavio.R;

/**
 * An action bar item drawn as an icon with a count badge (layout menu_badge, the item's action
 * layout).
 */
public class MenuItemBadge {

    /**
     * Holds the look that update applies. Int colors that are never set stay 0, which is fully
     * transparent in ARGB, so a builder without textBackgroundColor or textColor draws an
     * invisible badge.
     */
    public static class Builder {
        private Drawable iconDrawable;
        /**
         * Boxed so that null can mean no tint: update adds a color filter only when this is set.
         */
        private Integer iconTintColor;
        private int textBackgroundColor;
        private int textColor;

        public Builder iconDrawable(Drawable drawable) { iconDrawable = drawable; return this; }
        public Builder iconTintColor(int color) { iconTintColor = color; return this; }
        public Builder textBackgroundColor(int color) { textBackgroundColor = color; return this; }
        public Builder textColor(int color) { textColor = color; return this; }
    }

    /**
     * The count; hidden at 0.
     */
    public static class BadgeTextView extends TextView {

        public BadgeTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setBadgeCount(int count) {
            setText(String.valueOf(count));
            // Any count of zero or below hides the badge, though the text is still set: -1 leaves
            // "-1" in a gone view.
            setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Does nothing when the item has no action view. The icon is replaced only when the builder
     * carries a drawable, while the badge background and text color are rebuilt on every call.
     */
    public static void update(final Activity activity, final MenuItem menuItem, Builder builder) {
        View actionView = menuItem.getActionView();
        if (actionView == null)
            return;

        ImageView icon = (ImageView) actionView.findViewById(R.id.menu_badge_icon);
        if (builder.iconDrawable != null) {
            // mutate gives this drawable its own state, so the color filter does not tint other
            // drawables loaded from the same resource.
            Drawable drawable = builder.iconDrawable.mutate();
            if (builder.iconTintColor != null)
                drawable.setColorFilter(builder.iconTintColor, PorterDuff.Mode.SRC_IN);
            icon.setImageDrawable(drawable);
        }

        // The action view is known to be non-null here because of the check above.
        BadgeTextView badge = getBadgeTextView(menuItem);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(builder.textBackgroundColor);
        badge.setBackground(background);
        badge.setTextColor(builder.textColor);

        // An action view takes the clicks of its item: hand them on to the activity
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onOptionsItemSelected(menuItem);
            }
        });
    }

    /**
     * Needs an action view: with none, getActionView returns null and this throws
     * NullPointerException.
     */
    public static BadgeTextView getBadgeTextView(MenuItem menuItem) {
        return (BadgeTextView) menuItem.getActionView().findViewById(R.id.menu_badge);
    }
}
