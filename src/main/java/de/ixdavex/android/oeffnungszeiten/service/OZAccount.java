package de.ixdavex.android.oeffnungszeiten.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.ArrayList;

/**
 * OZAccount
 * 
 * Stores the saved lists and favorites in the shared preferences.
 */
public class OZAccount extends Activity{
	
	/**
	 * Save the lists to local storage
	 * 
	 * @param ctx context used to access the preferences
	 * 
	 * @param listen lists to save
	 */
    public static void saveListen(Context ctx, ArrayList<SucheElement> listen)
    {	
        // Lists and favorites share this one preference file, each under its own key, in private
        // mode 0.
        SharedPreferences settings = ctx.getSharedPreferences("OZEinstellungen", 0);
        SharedPreferences.Editor editor = settings.edit();
        
        try {
            // The whole list is stored as one serialized string under "listen".
            editor.putString("listen", ObjectSerializer.serialize(listen));
        } catch (IOException e) {
            e.printStackTrace();
            
            try {
				// If the list cannot be serialized, an empty list is stored instead, so the saved
				// lists are wiped rather than left unchanged.
				editor.putString("listen", ObjectSerializer.serialize(new ArrayList<SucheElement>()));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
        }
        // commit writes synchronously; the call returns after the write.
        editor.commit();

	
	}
    
	/**
	 * Load the lists from local storage
	 * 
	 * @param ctx context used to access the preferences
	 * 
	 * @return the saved lists
	 */
	public static ArrayList<SucheElement> loadListen(Context ctx)
	{
		ArrayList<SucheElement> listen;
		
	    SharedPreferences settings = ctx.getSharedPreferences("OZEinstellungen", 0);
	    
	    try {
	    	
			// The fallback default is an empty list serialized the same way, so a first start
			// yields an empty list.
			listen = (ArrayList) ObjectSerializer.deserialize(settings.getString("listen", ObjectSerializer.serialize(new ArrayList<SucheElement>())));
		} catch (IOException e) {
			listen = new ArrayList<SucheElement>();
			e.printStackTrace();
		}
	    
		return listen;

	}
    
	/**
	 * Save the favorites to local storage
	 * 
	 * @param ctx context used to access the preferences
	 * 
	 * @param favoriten favorites to save
	 */
    public static void saveFavoriten(Context ctx, ArrayList<SucheElement> favoriten)
    {	
        SharedPreferences settings = ctx.getSharedPreferences("OZEinstellungen", 0);
        SharedPreferences.Editor editor = settings.edit();
        
        try {
            editor.putString("favoriten", ObjectSerializer.serialize(favoriten));
        } catch (IOException e) {
            e.printStackTrace();
            
            try {
				editor.putString("favoriten", ObjectSerializer.serialize(new ArrayList<SucheElement>()));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
        }
        editor.commit();

	
	}
    
	/**
	 * Load the favorites from local storage
	 * 
	 * @param ctx context used to access the preferences
	 * 
	 * @return the saved favorites
	 */
	public static ArrayList<SucheElement> loadFavoriten(Context ctx)
	{
		ArrayList<SucheElement> favoriten;
		// Starts empty; replaced below by what is read back from storage.
		favoriten = new ArrayList<SucheElement>();
		
	    SharedPreferences settings = ctx.getSharedPreferences("OZEinstellungen", 0);
	    
	    //if not already there add initial Favorite pack
	    if(!settings.contains("favoriten"))
	    {
	    	// On first use one empty favorites group named "meine Favoriten" is saved, so the load
	    	// below always finds the key.
	    	favoriten.add(new SucheElement("meine Favoriten","","",new ArrayList<FilialeElement>()));
	    	saveFavoriten(ctx, favoriten);
	    }
	    
	    
	    
	    try {
	    	
			// Reads back the stored favorites, including the group just saved on first use.
			favoriten = (ArrayList) ObjectSerializer.deserialize(settings.getString("favoriten", ObjectSerializer.serialize(new ArrayList<SucheElement>())));
		} catch (IOException e) {
			favoriten = new ArrayList<SucheElement>();
			e.printStackTrace();
		}
	    
		return favoriten;

	}
}
