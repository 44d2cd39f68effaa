/*
 * Base activity for the app's screens. It shows a cart button whose badge holds the cart's item
 * count, swaps fragments into the container view while keeping the toolbar title in step, shows a
 * welcome dialog once, and closes the screen when the device is shaken. The cart count is read
 * from the GlobalCart singleton on every resume and whenever the options menu is built, and the
 * shake listener is registered only between onResume and onPause.
 */
package rensavio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import rensavio.Dialogs.TapDialogWelcome;
import rensavio.Store.Cart.TapStoreCartActivity;
import rensavio.Store.Manager.GlobalCart;
import rensavio.Store.Manager.GlobalStore;
import rensavio.Store.Manager.StoreGlobalSettings;
import rensavio.Utils.FragmentHelper;
import rensavio.Utils.LogHelper;
import rensavio.Utils.MenuItemBadge;
import rensavio.Utils.ShakeDetector;
import rensavio.Utils.SharedPreferencesHelper;
import rensavio.ui.BadgeDrawable;

public class TapActivity extends AppCompatActivity {


    /**
     * Last title passed to setTitle, kept even when mDisplayTitle hides it.
     */
    public String mTitle;
    /**
     * Read on each setTitle call, so a change takes effect only at the next setTitle.
     */
    public boolean mDisplayTitle = true;

    public static final String PREF_FRAGMENT = "fragment";

    /**
     * Cart item from the options menu; it is null until onCreateOptionsMenu runs, and until then
     * updateCartCount does nothing.
     */
    private MenuItem mItemCart = null;

    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private ShakeDetector mShakeDetector;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Starts with the up arrow hidden; a later home(true) shows it.
        home(false);

        // ShakeDetector initialization
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mShakeDetector = new ShakeDetector();
        mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {

            @Override
            public void onShake(int count) {
                // Shaking the device closes the current screen
                finish();
            }
        });
    }


    @Override
    protected void onStart ()
    {
        super.onStart();

        StoreGlobalSettings settings = GlobalStore.getInstance().getGlobalSettings();

        // The flag is written before the dialog is shown, so the welcome appears at most once
        // while the stored preferences last; any stored value counts as already shown.
        if (settings != null && settings.getWelcomeActive()) {
            Object objectWelcome = SharedPreferencesHelper.get("WelcomeMessageDisplayed", null);
            if (objectWelcome == null) {
                SharedPreferencesHelper.put("WelcomeMessageDisplayed", "1");
                TapDialogWelcome tapDialogWelcome = new TapDialogWelcome();
                tapDialogWelcome.show(getSupportFragmentManager(), "WelcomeDialog");
            }
        }
    }


    @Override
    public void onResume()
    {
        super.onResume();

        updateCartCount();

        // Registered here and removed in onPause, so shaking closes only the visible screen and
        // the sensor is off while the activity is in the background.
        mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
    }


    @Override
    public void onPause()
    {
        // Add the following line to unregister the Sensor Manager onPause
        mSensorManager.unregisterListener(mShakeDetector);

        super.onPause();
    }


    public boolean switchModule(TapModule module, boolean backToRoot)
    {
        boolean toReturn = true;

        if (module == null)
        {
            LogHelper.warning("TapModule was NULL");

            toReturn = false;
        }

        else
            toReturn = switchFragment(module.fragment(), backToRoot);

        return toReturn;
    }


    public boolean switchFragment(TapFragment fragment, boolean backToRoot)
    {
        boolean toReturn = true;

        if (fragment == null)
        {
            LogHelper.warning("Fragment was NULL");
            toReturn = false;
        }

       else
        {
            // Unlike pushFragment, this calls FragmentHelper.clear on the fragment manager before
            // replacing the container's fragment.
            FragmentHelper.clear(getSupportFragmentManager());

            setTitle(fragment.getTitle());

            toReturn = FragmentHelper.replace(getSupportFragmentManager(), R.id.container, fragment, backToRoot);
        }

        return toReturn;
    }


    public void pushFragment(TapFragment fragment, boolean addToBackStack)
    {
        if (fragment == null)
            LogHelper.warning("Fragment was NULL");
        else
        {
            FragmentHelper.replace(getSupportFragmentManager(), R.id.container, fragment, addToBackStack);

            setTitle(fragment.getTitle());
        }
    }


    public void setTitle(String title)
    {
        mTitle = title;

        // Hiding turns off the title and home icon but still stores mTitle; the text appears only
        // if mDisplayTitle is true at a later setTitle call.
        if (mDisplayTitle)
            getSupportActionBar().setTitle(mTitle);
        else
        {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }
    }


    public void home(boolean showHomeAsUpIndicator)
    {
        getSupportActionBar().setDisplayHomeAsUpEnabled(showHomeAsUpIndicator);
    }


    public void updateCartCount()
    {
        if (mItemCart != null)
        {
            int numberProducts = 0;

            numberProducts = GlobalCart.getInstance().getNumberOfSingleItemsInCart();

            // The count is read fresh from GlobalCart each time rather than cached.
            MenuItemBadge.getBadgeTextView(mItemCart).setBadgeCount(numberProducts);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItemBadge.Builder badgeBuilder = null;
        MenuItem itemCart = menu.findItem(R.id.action_cart);
        // itemCart and mItemCart refer to the same item; the field keeps it so updateCartCount can
        // use it after the menu is built.
        mItemCart = menu.findItem(R.id.action_cart);

        badgeBuilder = new MenuItemBadge.Builder()
                .iconDrawable(ContextCompat.getDrawable(this, R.drawable.ic_picto_cart))
                .iconTintColor(Color.BLACK)
                .textBackgroundColor(Color.parseColor("#EF4738"))
                .textColor(Color.WHITE);

        MenuItemBadge.update(this, itemCart, badgeBuilder);

        // Sets the badge right away, since an onResume update made before the menu existed did
        // nothing.
        updateCartCount();

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int id = item.getItemId();

        boolean toReturn = false;

        if (id == R.id.action_cart)
        {
            Intent intent = new Intent(TapMainApplication.getContextOfApplication(), TapStoreCartActivity.class);
            startActivity(intent);

            toReturn = true;
        }
        else
            toReturn = super.onOptionsItemSelected(item);

        return toReturn;
    }

    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {
        // Reuses the badge layer when it is already a BadgeDrawable, otherwise a new one replaces
        // that layer. mutate keeps the change from reaching other drawables that share the icon's
        // constant state.
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        BadgeDrawable badge;
        // Reuse drawable if possible
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }
        badge.setCount(count);
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }
}
