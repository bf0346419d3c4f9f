/*
 * Saves the favourite station's list position and stream URL in a private preferences file and
 * reads them back. When nothing is saved, the getters return position 0 and a fixed stream.
 */
package es.syritia.radiomarca;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesRadio {
	
	public static final String PREFS_NAME = "MarcaNoOficialPref";
	SharedPreferences settings;

	public SharedPreferencesRadio(Context contexto){
		settings = contexto.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	public void setEmisoraFavorita(int posicion, String url) {
	    SharedPreferences.Editor editor = settings.edit();
	    
	    editor.putInt("Emisora Favorita", posicion);
	    editor.putString("Url", url);
	    // Both keys are written in one edit. apply stores them in the background without waiting.
	    editor.apply();
	}
	
	public int getPosEmisoraFavorita(){
		return settings.getInt("Emisora Favorita", 0);
	}
	
	public String getUrlEmisoraFavorita(){
		return settings.getString("Url", "http://k.uecdn.es/p/110/sp/11000/playManifest/entryId/0_71mmohqp/format/applehttp/protocol/http/a.m3u8");
	}
	
}
