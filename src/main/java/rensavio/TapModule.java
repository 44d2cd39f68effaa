/*
 * Base for a menu module. It reads the module's settings from a property-list dictionary into
 * public fields, and each subclass supplies the fragment that shows it. One constructor fills the
 * fields from a dictionary, another from a plain id, order, type, name and drawable, and the
 * no-argument constructor leaves every field at its default.
 */
package rensavio;

import android.graphics.Color;

import com.dd.plist.NSDictionary;

import rensavio.Utils.NSDictionaryHelper;
import rensavio.module.ModuleMenu;

public abstract class TapModule
{
    /*
     * Attributes
     */

    public int id;
    public String name;
    public int drawable;
    public int order;
    public int type;
    public int buttonColor;
    public int metroButtonColor;

    public NSDictionary mainPageSettings;
    public NSDictionary settings;

    public String identifier;
    public String title;
    public String imageName;

    public String UUID;
    public String mainPageIdentifier;
    public String secondPageIdentifier;
    public String detailPageIdentifier;

    public String pageMain_iPad;
    public Long delegate;

    public boolean active;

    public TapModule () {

    }

    public TapModule (NSDictionary _menuDictionary) {
        // The settings field is set to an empty dictionary after setSettings, which fills only the
        // other fields.
        setSettings(_menuDictionary);

        settings = new NSDictionary();
    }

    public void setSettings (NSDictionary settingsMenuModule) {
        active = NSDictionaryHelper.getBooleanForKey(settingsMenuModule, "Active");

        identifier = NSDictionaryHelper.getStringForKey(settingsMenuModule, "identifier");

        UUID = NSDictionaryHelper.getStringForKey(settingsMenuModule, "UUID");
        title = NSDictionaryHelper.getStringForKey(settingsMenuModule, "Title");

        // A menu module with an empty Title is named "Menu".
        if (identifier.equals(ModuleMenu.getIdentifier()) && title.isEmpty()) {
            title = "Menu";
        }

        imageName = NSDictionaryHelper.getStringForKey(settingsMenuModule, "ImageName");

        String colorButton = NSDictionaryHelper.getStringForKey(settingsMenuModule, "ColorButton");

        // An empty ColorButton leaves buttonColor at 0; a value such as "FF8800" becomes "#FF8800"
        // and parses to 0xFFFF8800.
        if (!colorButton.isEmpty()) {
            buttonColor = Color.parseColor("#" + colorButton);
        }

        String colorMetroButton = NSDictionaryHelper.getStringForKey(settingsMenuModule, "MetroColorButton");

        // MetroColorButton must hold a color: an empty value gives "#", and Color.parseColor
        // throws IllegalArgumentException for it.
        metroButtonColor = Color.parseColor("#" + colorMetroButton);

        mainPageIdentifier = NSDictionaryHelper.getStringForKey(settingsMenuModule, "MainPageIdentifier");
        secondPageIdentifier = NSDictionaryHelper.getStringForKey(settingsMenuModule, "SecondPageIdentifier");
        detailPageIdentifier = NSDictionaryHelper.getStringForKey(settingsMenuModule, "DetailPageIdentifier");
    }

    public TapModule(int id, int order, int type, String name, int drawable)
    {
        this.id = id;
        this.order = order;
        this.type = type;
        this.name = name;
        this.drawable = drawable;
    }

    public abstract TapFragment fragment();
}
