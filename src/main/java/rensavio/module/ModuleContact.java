/*
 * Module for a contact screen. It reads a phone number, an email address and an HTML description
 * from its settings dictionary, and each call to fragment() opens it as a new TapContactFragment.
 */
package rensavio.module;

import com.dd.plist.NSDictionary;

import rensavio.Fragment.TapContactFragment;
import rensavio.TapFragment;
import rensavio.TapModule;
import rensavio.Utils.NSDictionaryHelper;

public class ModuleContact extends TapModule {

    public String phoneNumber;
    public String emailAdress;
    public String contactDescriptionHTML;

    public ModuleContact(NSDictionary settings) {
        super(settings);
    }

    public static String getIdentifier() {
        return "ModuleContact";
    }

    @Override
    public void setSettings(NSDictionary settings) {
        super.setSettings(settings);

        // Key strings must match the settings data exactly, including the spelling EmailAdress;
        // changing one here stops that value being read.
        phoneNumber = NSDictionaryHelper.getStringForKey(settings, "PhoneNumber");
        emailAdress = NSDictionaryHelper.getStringForKey(settings, "EmailAdress");
        contactDescriptionHTML = NSDictionaryHelper.getStringForKey(settings, "ContactDescriptionHTML");
    }

    @Override
    public TapFragment fragment() {
        return new TapContactFragment();
    }
}
