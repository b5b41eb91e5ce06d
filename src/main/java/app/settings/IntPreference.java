/*
 * Keeps a single int in its own private preferences file, with the file name and the key both from
 * StringDecoder; the editor made in the constructor is reused by each setStoredInt, and
 * getStoredInt returns 0 when nothing is stored.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.StringDecoder;

public class IntPreference {

    private SharedPreferences orgPrefs;
    private SharedPreferences.Editor orgPrefsEditor;
    

    public IntPreference(Context context) {
        this.orgPrefs = context.getSharedPreferences(
            StringDecoder.decode("", ""),
            Context.MODE_PRIVATE);
        this.orgPrefsEditor = this.orgPrefs.edit();
    }
    
    public int getStoredInt(){
        return this.orgPrefs.getInt(StringDecoder.decode("", ""), 0);
    }
    
    public void setStoredInt(int value){
        this.orgPrefsEditor.putInt(StringDecoder.decode("", ""), value);
        this.orgPrefsEditor.apply();
    }
}
