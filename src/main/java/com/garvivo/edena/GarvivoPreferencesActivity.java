/*
 * A settings screen that stores its values under the shared-preferences name the wallpaper service
 * reads. It loads its entries from XML and makes two entries open external view intents. It also
 * keeps the manual background-color entry enabled only while the automatic-color checkbox is
 * unchecked, both when the screen opens and on each click of that checkbox.
 */
package com.garvivo.edena;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;

public class GarvivoPreferencesActivity extends PreferenceActivity {
	
	private static final String GARVIVO_WEB_URL = "http://www.studio.example";
	private static final String GARVIVO_MORE_CONTENT_URL = "market://search?q=pub:ExampleStudio";

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The name must be set before the entries are added, so that they read and write that
        // preferences file.
        getPreferenceManager().setSharedPreferencesName(GarvivoWallpaperService.SHARED_PREFS_NAME);
        addPreferencesFromResource(R.xml.preferences);
        // Onclick handler for web link
        Preference button = findPreference("web");
        button.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(GARVIVO_WEB_URL));
                startActivity(it);
                // Returning true marks the click as handled.
                return true;
			}
        });
        // Onclick handler for more content link
        button = findPreference("gplay");
        button.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(GARVIVO_MORE_CONTENT_URL));
                startActivity(it);
                return true;
			}
        });
        // Onclick handler for changing color background preference
        final Preference automaticColorPref = findPreference("auto");        
        // For a checkbox, Android toggles the checked state before calling this listener, so
        // isChecked already holds the new value.
        automaticColorPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
        	public boolean onPreferenceClick(Preference preference) {
				Preference manualColorPref = findPreference("bg");
				CheckBoxPreference cb = (CheckBoxPreference)preference;
				manualColorPref.setEnabled( ! cb.isChecked());
				return true;
			}
        });
        // Enable/disable dynamically the manual color selector depending on "auto" check status
        Preference manualColorPref = findPreference("bg");
        // The listener fires only on clicks, so the enabled state has to be synced here once for
        // the stored value.
        CheckBoxPreference cb = (CheckBoxPreference)automaticColorPref;
		manualColorPref.setEnabled( ! cb.isChecked());
    }

}
