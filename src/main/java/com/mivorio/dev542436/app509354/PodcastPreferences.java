/*
 * Shows the podcast settings screen loaded from an XML resource and keeps the default play mode
 * entry's summary showing its chosen label. onCreate caches the "DEFAULT_PLAY_MODE" list
 * preference. onResume fills in its summary and registers the activity as a listener on the
 * default shared preferences. From then on, each change updates the summary of whichever list
 * preference changed. The static getDefaultPlayMode lets other code read the same key without
 * opening this screen.
 */
package com.mivorio.dev542436.app509354;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {
	private ListPreference playModePreference;
	
	/**
	 * Falls back to STREAM when nothing is stored. The stored string must be the exact name of a
	 * PlayerType constant, or valueOf throws IllegalArgumentException.
	 */
	public static PlayerType getDefaultPlayMode(Context context) {
		PlayerType playMode = PlayerType.STREAM;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs != null ) {
			playMode = PlayerType.valueOf(prefs.getString("DEFAULT_PLAY_MODE", PlayerType.STREAM.name()));
		}
		
		return playMode;
	}

    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource
        this.addPreferencesFromResource(R.xml.podcast_prefs);
        
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
        	ActionBarHelper.setHomeIcon(ab, true, false);
        	ActionBarHelper.setTitle(ab, getString(R.string.app_name));
            ab.setHomeButtonEnabled(false);
        }
        
		// Cached so onResume can set its summary. The key must match both the one in podcast_prefs
		// and the one read by getDefaultPlayMode.
		playModePreference = (ListPreference)getPreferenceScreen().findPreference("DEFAULT_PLAY_MODE");
    }

    @SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		
		// getEntry gives the label of the currently chosen value, so the summary shows that label
		// rather than the raw stored string.
		playModePreference.setSummary(playModePreference.getEntry().toString());
		
		// Set up a listener whenever a key changes            
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs != null) {
            // Registering here means changes made while the screen is visible refresh the
            // summaries through onSharedPreferenceChanged.
            prefs.registerOnSharedPreferenceChangeListener(this);
        }
	}

	@SuppressWarnings("deprecation")
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, 
                                          String key) {
        // The lookup is by the changed key on this screen. A key that is not on the screen gives
        // null, which fails the instanceof test, so it is ignored along with non-list preferences.
        Preference playModePreference = findPreference(key);
        if (playModePreference instanceof ListPreference) {
        	ListPreference lp = (ListPreference)playModePreference;
            playModePreference.setSummary(lp.getEntry());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() { 
    	super.onStop();
    	
    	ActivityHooks.onStop(this);
    }
}
