/*
 * Turns server JSON arrays into the store's catalog model and installs it in GlobalStore.
 * setCategories builds categories with their products, option sets and option items. It keeps only
 * active categories and active products in the category tree, and it also rebuilds the flat
 * product list used for lookups by product id. setMenus builds menus as StoreCategory objects
 * marked as menus, each holding menu sets of products with the same option structure. Both replace
 * their stored list as a whole rather than merging into it, and they touch separate lists, so they
 * may run in either order.
 */
package rensavio.Store.Manager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import rensavio.DataManager.GsonParser;

public class ImportCatalog {

    //
    // Categories object:
    //

    public void  setCategories (GlobalStore globalStore, JsonArray array) {

        // Every element of array, and of each products, optionsets and options array read here,
        // must be a JSON object, or the cast throws ClassCastException. Each category object is
        // expected to carry a products array, whereas optionsets and options are checked for null
        // before use.
        ArrayList<StoreCategory> categories = new ArrayList<>();

        // The products of an earlier import are dropped, so this import replaces them.
        GlobalStore.getInstance().getProducts().clear();

        for (int i = 0; i < array.size(); i++) {
            JsonObject categoryObject = (JsonObject) array.get(i);
            StoreCategory category = new StoreCategory();

            category.setCategoryId(GsonParser.string(categoryObject, "objectId"));
            category.setActive(GsonParser.bool(categoryObject, "active"));
            category.setTitle(GsonParser.string(categoryObject, "name"));
            category.setSubTitle(GsonParser.string(categoryObject, "subtitle"));
            category.setImageURL(GsonParser.string(categoryObject, "categImg"));

            JsonArray arrayProducts = GsonParser.array(categoryObject, "products");

            ArrayList<StoreProduct> products = new ArrayList<>();


            for (int j = 0; j < arrayProducts.size(); j++) {

                JsonObject productObject = (JsonObject) arrayProducts.get(j);
                JsonArray arrayOptionSets;

                StoreProduct product = new StoreProduct();

                product.setProductId(GsonParser.string(productObject, "objectId"));
                product.setActive(GsonParser.bool(productObject, "active"));
                product.setTitle(GsonParser.string(productObject, "name"));
                product.setSubTitle(GsonParser.string(productObject, "subtitle"));
                product.setDescription(GsonParser.string(productObject, "desc"));
                product.setDescriptionHTML(GsonParser.string(productObject, "descHTML"));
                product.setImageURL(GsonParser.string(productObject, "imageUrl"));

                // price

                int productPrice = GsonParser.integer(productObject, "price1");
                // Prices are whole ints read from price1, the unit that GlobalStore.stringPrice
                // formats as cents, so 450 displays as 4.50.
                product.setProductPrice(productPrice);

                arrayOptionSets = GsonParser.array(productObject, "optionsets");

                ArrayList<StoreProductOptionSet> optionSetsItems = new ArrayList<>();

                // When optionsets is missing, the product's option sets are never set and keep
                // whatever StoreProduct starts with; an empty array sets an empty list.
                if (arrayOptionSets != null) {

                    for (int k = 0; k < arrayOptionSets.size(); k++) {
                        JsonObject optionSetObject = (JsonObject) arrayOptionSets.get(k);

                        JsonArray arrayOptionItems = GsonParser.array(optionSetObject, "options");

                        StoreProductOptionSet optionSet = new StoreProductOptionSet();
                        ArrayList<StoreProductOptionItem> optionItems = new ArrayList<>();

                        optionSet.setOptionSetId(GsonParser.string(optionSetObject, "objectId"));
                        optionSet.setName(GsonParser.string(optionSetObject, "name"));
                        optionSet.setType(GsonParser.integer(optionSetObject, "selectionType"));


                        // An option set whose options array is missing is left out of the product
                        // altogether, while an empty options array still yields a set with no
                        // items.
                        if (arrayOptionItems != null) {

                            for (int l = 0; l < arrayOptionItems.size(); l++) {
                                JsonObject optionItemObject = (JsonObject) arrayOptionItems.get(l);

                                StoreProductOptionItem optionItem = new StoreProductOptionItem();

                                optionItem.setOptionItemId(GsonParser.string(optionItemObject, "objectId"));
                                optionItem.setName(GsonParser.string(optionItemObject, "name"));
                                optionItem.setProductPrice(GsonParser.integer(optionItemObject, "price"));

                                optionItems.add(optionItem);
                            }

                            optionSet.setOptionItems(optionItems);

                            optionSetsItems.add(optionSet);
                        }
                    }

                    product.setOptionSets(optionSetsItems);
                }


                // Inactive products are left out of the category's product list but still reach
                // the flat list below, so getProductWithProductID can find them.
                if (product.getActive()) {
                    products.add(product);
                }

                // Products go into the global list even when their category is inactive and gets
                // dropped.
                GlobalStore.getInstance().addProduct(product);
            }

            category.setProducts(products);

            // Only active categories are kept, in arrival order, so getCategoryWithId returns null
            // for an inactive category's id and getProductsWithCategoryId then throws.
            if (category.getActive()) {
                categories.add(category);
            }
        }

        // The new list replaces the old one as a whole. Because the clear at the start already
        // emptied the product list, both lists now come from this import.
        GlobalStore.setCategories(categories);
    }


    public void setProducts(GlobalStore globalStore, JsonArray object) {



    }

    //
    // Menu objects:
    //

    public void setMenus(GlobalStore globalStore, JsonArray array) {

        // Menus reuse StoreCategory with isMenu set to true, so they flow through the same model
        // as categories. A menu has its own price and takes its image from menuImg.
        ArrayList<StoreCategory> menus = new ArrayList<StoreCategory>();

        for (int i = 0; i < array.size(); i++) {
            JsonObject menuObject = (JsonObject) array.get(i);

            StoreCategory menu = new StoreCategory();

            menu.setIsMenu(true);

            menu.setCategoryId(GsonParser.string(menuObject, "objectId"));
            menu.setActive(GsonParser.bool(menuObject, "active"));
            menu.setTitle(GsonParser.string(menuObject, "name"));
            menu.setImageURL(GsonParser.string(menuObject, "menuImg"));
            menu.setProductPrice(GsonParser.integer(menuObject, "price"));

            // set active menus
            if (menu.getActive()) {

                // Each active menu is expected to carry a sets array, and each set a
                // setProductList array; unlike optionsets, these are used without a null check.
                JsonArray arrayMenuSets = GsonParser.array(menuObject, "sets");

                ArrayList<StoreMenuSet> menuSets = new ArrayList<StoreMenuSet>();

                for (int m = 0; m < arrayMenuSets.size(); m++) {
                    JsonObject menuSetObject = (JsonObject) arrayMenuSets.get(m);

                    StoreMenuSet menuSet = new StoreMenuSet();
                    menuSet.setMenuSetId(GsonParser.string(menuSetObject, "objectId"));
                    menuSet.setName(GsonParser.string(menuSetObject, "name"));

                    JsonArray arrayProducts = GsonParser.array(menuSetObject, "setProductList");

                    JsonArray arrayOptionSets;

                    ArrayList<StoreProduct> products = new ArrayList<StoreProduct>();
                    for (int j = 0; j< arrayProducts.size(); j++) {
                        JsonObject productObject = (JsonObject) arrayProducts.get(j);


                        StoreProduct product = new StoreProduct();

                        product.setProductId(GsonParser.string(productObject, "objectId"));
                        product.setActive(GsonParser.bool(productObject, "active"));
                        product.setTitle(GsonParser.string(productObject, "name"));
                        product.setSubTitle(GsonParser.string(productObject, "subtitle"));
                        product.setDescription(GsonParser.string(productObject, "desc"));
                        product.setDescriptionHTML(GsonParser.string(productObject, "descHTML"));
                        // Menu products take their image from imageFile, not from imageUrl as
                        // catalog products do.
                        product.setImageURL(GsonParser.string(productObject, "imageFile"));

                        // price
                        int productPrice = GsonParser.integer(productObject, "price1");

                        product.setProductPrice(productPrice);

                        // optionsets

                        arrayOptionSets = GsonParser.array(productObject, "optionsets");

                        ArrayList<StoreProductOptionSet> optionSetsItems = new ArrayList<>();

                        // The option parsing repeats the one in setCategories: an option set with
                        // no options array is dropped, and a product without optionsets keeps its
                        // initial option sets.
                        if (arrayOptionSets != null) {

                            for (int k = 0; k < arrayOptionSets.size(); k++) {
                                JsonObject optionSetObject = (JsonObject) arrayOptionSets.get(k);

                                // options of optionset
                                JsonArray arrayOptionItems = GsonParser.array(optionSetObject, "options");

                                StoreProductOptionSet optionSet = new StoreProductOptionSet();
                                ArrayList<StoreProductOptionItem> optionItems = new ArrayList<>();

                                optionSet.setOptionSetId(GsonParser.string(optionSetObject, "objectId"));
                                optionSet.setName(GsonParser.string(optionSetObject, "name"));
                                optionSet.setType(GsonParser.integer(optionSetObject, "selectionType"));

                                if (arrayOptionItems != null) {

                                    for (int l = 0; l < arrayOptionItems.size(); l++) {
                                        JsonObject optionItemObject = (JsonObject) arrayOptionItems.get(l);

                                        StoreProductOptionItem optionItem = new StoreProductOptionItem();

                                        optionItem.setOptionItemId(GsonParser.string(optionItemObject, "objectId"));
                                        optionItem.setName(GsonParser.string(optionItemObject, "name"));
                                        optionItem.setProductPrice(GsonParser.integer(optionItemObject, "price"));

                                        optionItems.add(optionItem);
                                    }

                                    optionSet.setOptionItems(optionItems);

                                    optionSetsItems.add(optionSet);
                                }
                            }

                            product.setOptionSets(optionSetsItems);
                        }


                        // Every product of a set is kept whatever its active flag. None is added
                        // to GlobalStore's flat product list, so getProductWithProductID does not
                        // find menu-only products.
                        products.add(product);
                    }

                    menuSet.setProducts(products);
                    menuSets.add(menuSet);

                }

                menu.setMenuSets(menuSets);

                menus.add(menu);
            }

        }

        // Replaces the stored menus as a whole; the categories and the product list are left
        // untouched.
        GlobalStore.setMenus(menus);

    }

}
