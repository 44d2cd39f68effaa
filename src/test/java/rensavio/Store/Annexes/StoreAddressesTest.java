/*
 * Robolectric tests for the address list reached as service index 1, for creating an address from
 * it and for updating one, checked both on screen and in the back end's copy that onServer reads.
 * The seeded user0001 has two addresses, with Home at position 0, so a created address is expected
 * at index 2 and an update must leave the count at 2. The create and update helpers fill a form
 * and press its button without waiting. After a successful save, a test pauses and resumes the
 * list controller before reading the list again.
 */
package rensavio.Store.Annexes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import rensavio.R;
import rensavio.StoreApp;
import standin.Screen;
import standin.StandInServers;

/** Jobs of "Your addresses": the list, creating an address, updating one. */
@RunWith(RobolectricTestRunner.class)
public class StoreAddressesTest {

    @Before
    public void clean() {
        StandInServers.start();
        StandInServers.reset();
    }

    @After
    public void close() {
        Screen.close();
    }

    /**
     * Returns the controller rather than the activity so that tests can later pause and resume the
     * list screen.
     */
    private static ActivityController<TapStoreAccountAddressesActivity> addresses() {
        return StoreApp.service(1, TapStoreAccountAddressesActivity.class);
    }

    /**
     * Reads user0001's addresses directly from the back end, in the order the server keeps them.
     */
    private static JsonArray onServer() {
        return StoreApp.backend("getuseraddresses", "userId=user0001").getAsJsonObject("content").getAsJsonArray("useraddresses");
    }

    private static void type(android.app.Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /**
     * Fills every field of the create-address form with fixed values except city and phone, which
     * tests vary to trigger the validation messages, then submits the form.
     */
    private static TapStoreCreateAddressActivity create(ActivityController<TapStoreAccountAddressesActivity> list, String city, String phone) {
        list.get().findViewById(R.id.address_button).performClick();
        TapStoreCreateAddressActivity screen = StoreApp.next(list.get(), TapStoreCreateAddressActivity.class).get();
        type(screen, R.id.label_editText, "Parents");
        type(screen, R.id.firstname_editText, "Claire");
        type(screen, R.id.lastname_editText, "Martin");
        type(screen, R.id.address1_editText, "5 place Bellecour");
        type(screen, R.id.zipcode_editText, "69002");
        type(screen, R.id.city_editText, city);
        type(screen, R.id.phonenumber_editText, phone);
        screen.findViewById(R.id.create_button).performClick();
        return screen;
    }

    @Test
    public void listShowsTheUsersAddresses() {
        TapStoreAccountAddressesActivity screen = addresses().get();

        assertTrue(Screen.texts(screen).containsAll(Arrays.asList(
                "Home", "40 boulevard Voltaire", "75011 Paris", "Office", "8 rue de Charenton", "75012 Paris")));
    }

    @Test
    public void createdAddressJoinsTheListAndTheServer() {
        ActivityController<TapStoreAccountAddressesActivity> list = addresses();
        TapStoreCreateAddressActivity screen = create(list, "Lyon", "0478000022");

        Screen.idleUntil(screen::isFinishing);
        // Pauses and resumes the list so that it is shown again through its resume path before its
        // text is read.
        list.pause().resume();
        assertTrue(Screen.texts(list.get()).containsAll(Arrays.asList("Parents", "5 place Bellecour", "69002 Lyon")));
        JsonObject created = onServer().get(2).getAsJsonObject();
        assertEquals("69002", created.get("zipcode").getAsString());
        assertEquals("Lyon", created.get("city").getAsString());
    }

    @Test
    public void createAddressRequiresEveryFieldAndAValidPhone() {
        ActivityController<TapStoreAccountAddressesActivity> list = addresses();

        // An empty city is refused before any request is sent: the message is already set when it
        // is read, and the form stays open.
        TapStoreCreateAddressActivity screen = create(list, "", "0478000022");
        assertEquals("Please enter a city.", StoreApp.latestMessage());
        assertFalse(screen.isFinishing());

        screen = create(list, "Lyon", "04780");
        assertEquals("This phone number is not valid.", StoreApp.latestMessage());
        assertFalse(screen.isFinishing());
        // Neither refused attempt reached the server, which still holds only the two seeded
        // addresses.
        assertEquals(2, onServer().size());
    }

    /**
     * Clicks the first row (Home), changes only the first address line and the zip code, and
     * presses the button that has the same create_button id as on the create form.
     */
    private static TapStoreUpdateAddressActivity update(ActivityController<TapStoreAccountAddressesActivity> list, String zip) {
        ((ListView) list.get().findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        TapStoreUpdateAddressActivity screen = StoreApp.next(list.get(), TapStoreUpdateAddressActivity.class).get();
        type(screen, R.id.address1_editText, "42 boulevard Voltaire");
        type(screen, R.id.zipcode_editText, zip);
        screen.findViewById(R.id.create_button).performClick();
        return screen;
    }

    @Test
    public void updatedAddressChangesOnTheServerWithoutANewOne() {
        ActivityController<TapStoreAccountAddressesActivity> list = addresses();
        TapStoreUpdateAddressActivity screen = update(list, "75011");

        Screen.idleUntil(screen::isFinishing);
        list.pause().resume();
        assertTrue(Screen.texts(list.get()).contains("42 boulevard Voltaire"));
        JsonArray addresses = onServer();
        assertEquals(2, addresses.size());
        JsonObject home = addresses.get(0).getAsJsonObject();
        assertEquals("42 boulevard Voltaire", home.get("address").getAsString());
        assertEquals("75011", home.get("zipcode").getAsString());
        // address2 and notes were not typed into the form; these checks show that an update keeps
        // the fields it did not edit instead of clearing them.
        assertEquals("3rd floor, code 4512", home.get("address2").getAsString());
        assertEquals("Ring twice", home.get("notes").getAsString());
    }

    @Test
    public void updateAddressRequiresTheZipCode() {
        TapStoreUpdateAddressActivity screen = update(addresses(), "");

        assertEquals("Please enter a zip code.", StoreApp.latestMessage());
        assertFalse(screen.isFinishing());
        // The refused update sent nothing: the server still has the original first address line.
        assertEquals("40 boulevard Voltaire", onServer().get(0).getAsJsonObject().get("address").getAsString());
    }

    @Test
    public void refusedUpdateLeavesTheListedAddressAsItWas() {
        ActivityController<TapStoreAccountAddressesActivity> list = addresses();
        update(list, "");

        // Even after the list resumes, the refused edit does not appear: the screen still shows
        // the address as it was.
        list.pause().resume();
        assertTrue(Screen.texts(list.get()).containsAll(Arrays.asList("40 boulevard Voltaire", "75011 Paris")));
    }
}
