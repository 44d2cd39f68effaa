/*
 * Holds the shopper's cart as one process-wide object: the cart items, the order totals, the store
 * user and the selected address. initCart must run first; it resets the cart and reloads the item
 * list saved in app-private storage. The methods that change the items then run calculateCart,
 * which rebuilds the subtotal and promo reduction on the order, and saveCart, which rewrites the
 * whole list to the same file.
 */
package rensavio.Store.Manager;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

import rensavio.TapMainApplication;
import rensavio.TapProject;

public class GlobalCart {

    private static GlobalCart instance = null;

    private ArrayList<StoreCartItem> mCartItems;
    private StoreCartOrder mCartOrder;
    private StoreUser mUser;
    private StoreUserAddress mSelectedAddress;

    public String createdUserName = null;
    public String createdPassword = null;

    // Constructors

    private GlobalCart() {
    }

    public static final GlobalCart getInstance ()
    {
        // The second null check inside the lock stops a thread that was waiting for the lock from
        // building a second instance.
        if (instance == null)
        {
            synchronized (GlobalCart.class)
            {
                if (instance == null)
                {
                    instance = new GlobalCart();
                }
            }
        }
        return instance;
    }

    // Methods

    public void initCart() {
        mCartOrder = new StoreCartOrder();
        mCartItems = new ArrayList<StoreCartItem>();
        mUser = null;
        // The store user logs in again, so the login gate and the cart's user stay in step.
        GlobalStore.getInstance().setLoggedUserId(null);
        // Other methods assume this has run, since mCartItems is null before it. If no saved list
        // can be read, the cart stays empty, and loadCart recalculates the order either way.
        loadCart();
    }

    public void clearCart() {
        mCartItems.clear();
        mCartOrder.clearCart();
        calculateCart();
        // Saving the emptied list keeps the next loadCart from bringing the old items back.
        saveCart();
    }

    public StoreCartOrder getCartOrder() {
        return mCartOrder;
    }


    /**
     * Counts units, not lines: items with quantities 3 and 1 give 4, while the list size would be
     * 2.
     */
    public int getNumberOfSingleItemsInCart() {

        int numberOfItems = 0;

        for (int i=0 ; i<mCartItems.size() ; i++) {
            numberOfItems += mCartItems.get(i).getNumberOfItems();
        }

        return numberOfItems;
    }

    /**
     * Returns the live list, so changes made through it bypass calculateCart and saveCart.
     */
    public ArrayList<StoreCartItem> getItemsInCart() {
        return mCartItems;
    }

    public void addItem(StoreProduct product, int quantity) {

        StoreCartItem cartItemToAdd = new StoreCartItem(product);
        cartItemToAdd.setNumberOfItems(quantity);
        // lastIndexOf matches by StoreCartItem equals. On a match the quantity is added to the
        // existing item, e.g. 2 already there plus 3 gives 5, and the new item is dropped.
        int indexOfCartItemInCart = mCartItems.lastIndexOf(cartItemToAdd);
        if (indexOfCartItemInCart != -1) {
            StoreCartItem cartItemInCart = mCartItems.get(indexOfCartItemInCart);
            cartItemInCart.setNumberOfItems(cartItemInCart.getNumberOfItems() + quantity);
        } else {
            mCartItems.add(cartItemToAdd);
        }

        calculateCart();
        saveCart();
    }

    /**
     * Same merge-or-append rule as addItem, for a menu category.
     */
    public void addMenuItem(StoreCategory menu, int quantity) {

        StoreCartItem cartItemToAdd = new StoreCartItem(menu);
        cartItemToAdd.setNumberOfItems(quantity);
        int indexOfCartItemInCart = mCartItems.lastIndexOf(cartItemToAdd);
        if (indexOfCartItemInCart != -1) {
            StoreCartItem cartItemInCart = mCartItems.get(indexOfCartItemInCart);
            cartItemInCart.setNumberOfItems(cartItemInCart.getNumberOfItems() + quantity);
        } else {
            mCartItems.add(cartItemToAdd);
        }

        calculateCart();
        saveCart();
    }

    public void deleteItemAtIndex(int index) {
        // An out-of-range index throws here, before the totals or the file change.
        mCartItems.remove(index);

        calculateCart();
        saveCart();
    }

    public void calculateCart() {
        int total = 0;

        // Prices are integers, and the subtotal is the sum of each item's quantity times its
        // global price.
        for (int x=0 ; x<mCartItems.size() ; x++) {
            StoreCartItem itemInCart = mCartItems.get(x);
            total += (itemInCart.getNumberOfItems() * itemInCart.getGlobalPrice());
        }

        StorePromoCode promoCode = mCartOrder.getPromoCode();
        if (promoCode != null) {
            int type = promoCode.getType();
            int value = promoCode.getValue();
            if (type == 0) { // Percentage
                // value is a percentage times 100: total 2500 with value 1000 gives
                // 2500*1000/10000 = 250, a 10% reduction, and integer division drops any
                // remainder.
                int reduction = (total * value / 10000);
                mCartOrder.setPromoCodeReduction(reduction);
            } else if (type == 1) { // Fixed
                // A fixed reduction is the value itself, whatever the total. A promo type other
                // than 0 or 1 leaves the previous reduction in place.
                mCartOrder.setPromoCodeReduction(value);
            }
        } else {
            mCartOrder.setPromoCodeReduction(0);
        }

        mCartOrder.setSubTotalOrder(total);

    }


    public void setUser(StoreUser user) {
        mUser = user;
    }

    public StoreUser getUser() {
        return mUser;
    }


    public void setSelectedAddress(StoreUserAddress address) {
        mSelectedAddress = address;
    }

    public StoreUserAddress getSelectedAddress() {
        return mSelectedAddress;
    }

    // Data storage

    public void loadCart() {

        String filename = "SavedCart_" + TapProject.appID;

        FileInputStream fis = null;
        ObjectInputStream is;

        try {
            fis = TapMainApplication.getContextOfApplication().openFileInput(filename);
            is = new ObjectInputStream(fis);

            // The whole list is replaced by the deserialized one. On any of the failures below,
            // such as no file on first run, the current list is kept.
            mCartItems = (ArrayList<StoreCartItem>)is.readObject();

            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Also closed when the stream could not be built or read (a second close does nothing).
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Runs even after a failed read, so the order totals match whatever list is now held.
        calculateCart();
    }

    public void saveCart() {

        String filename = "SavedCart_" + TapProject.appID;

        FileOutputStream fos;
        ObjectOutputStream os;

        try {
            // MODE_PRIVATE overwrites the previous file. The items and everything they reference
            // must be Serializable; otherwise the write throws an IOException that is only
            // printed.
            fos = TapMainApplication.getContextOfApplication().openFileOutput(filename, Context.MODE_PRIVATE);
            os = new ObjectOutputStream(fos);

            os.writeObject(mCartItems);

            os.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



}
