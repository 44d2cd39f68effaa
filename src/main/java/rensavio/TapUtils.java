/*
 * Static helpers shared by screens. They add a product or menu to the shared GlobalCart singleton
 * with quantity 1 and refresh the activity's cart badge, read the screen size in pixels, and load
 * images into ImageViews through Picasso. Each helper returns without acting when a required
 * argument is null, and the URL-based image helpers also skip empty URLs.
 */
package rensavio;

import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

import rensavio.Store.Manager.GlobalCart;
import rensavio.Store.Manager.StoreCategory;
import rensavio.Store.Manager.StoreProduct;

public class TapUtils {

    /**
     * The cart is updated before updateCartCount is called, so the badge reflects the item just
     * added.
     */
    public static void addProductToCart(TapActivity tapActivity, StoreProduct selectedProduct) {
        if (selectedProduct != null) {
            GlobalCart.getInstance().addItem(selectedProduct, 1);
            tapActivity.updateCartCount();
        }
    }

    public static void addMenuToCart(TapActivity tapActivity, StoreCategory selectedMenu) {
        if (selectedMenu != null) {
            GlobalCart.getInstance().addMenuItem(selectedMenu, 1);
            tapActivity.updateCartCount();
        }
    }

    /**
     * Returns the display size in pixels from the application's DisplayMetrics, which follow the
     * current orientation.
     */
    public static Point getMetricsWidthHeight() {

        Resources resources = TapMainApplication.getContextOfApplication().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        return new Point(metrics.widthPixels, metrics.heightPixels);

    }

    /**
     * With fit(), Picasso waits until the view has a measured size and then scales the image to
     * lie wholly inside it.
     */
    public static void scaleToFitIntoImageView(String imageURL, ImageView imageView) {
        if (imageURL == null || imageURL.length() <= 0 || imageView == null)
            return;
        Picasso.with(TapMainApplication.getContextOfApplication())
                .load(imageURL)
                .fit()
                .centerInside()
                .into(imageView);
    }

    /**
     * Resizes to imageSize and crops the centre to fill it. onlyScaleDown leaves images smaller
     * than that size unenlarged.
     */
    public static void scaleToFillIntoImageView(String imageURL, ImageView imageView, Point imageSize) {
        if (imageURL == null || imageURL.length() <= 0 || imageView == null || imageSize == null)
            return;
        Picasso.with(TapMainApplication.getContextOfApplication())
                .load(imageURL)
                .resize(imageSize.x, imageSize.y)
                .onlyScaleDown()
                .centerCrop()
                .into(imageView);
    }

    /**
     * Same as the URL overload, but loads a local file; there is no empty check because no string
     * is involved.
     */
    public static void scaleToFillIntoImageView(File imageFile, ImageView imageView, Point imageSize) {
        if (imageFile == null || imageView == null || imageSize == null)
            return;

        Picasso.with(TapMainApplication.getContextOfApplication())
                .load(imageFile)
                .resize(imageSize.x, imageSize.y)
                .onlyScaleDown()
                .centerCrop()
                .into(imageView);
    }

}
