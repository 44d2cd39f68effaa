/*
 * Turns one JSON object into a user record, and prints itself as its email.
 */
package pridenix;

import com.google.gson.JsonObject;

import rensavio.DataManager.GsonParser;

public class TapUser
{
    public int idUser;
    public String email;
    public boolean optin;
    public String creationDate;

    public TapUser (JsonObject jsonObject)
    {
        // id_user arrives as text, and non-numeric text makes Integer.valueOf throw
        // NumberFormatException.
        this.idUser             = Integer.valueOf(GsonParser.string(jsonObject, "id_user"));
        this.email              = GsonParser.string(jsonObject, "email");

        // Only the exact string "1" sets optin; "true" or a missing key gives false.
        this.optin              = "1".equals(GsonParser.string(jsonObject, "optin"));
        this.creationDate       = GsonParser.string(jsonObject, "creation_date");
    }

    @Override
    public String toString ()
    {
        return email;
    }
}
