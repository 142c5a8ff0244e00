/*
 * Holds app-wide state: onCreate builds the data manager on the shared-preferences file named by
 * SETTINGS and publishes the instance through a static field. getInstance therefore returns null
 * until onCreate has run.
 */
package de.belvetor.kongressapp;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import de.belvetor.sccongress.data.SCCongressDataManager;

public class KHITApplication extends Application {
	// shared preferences store
    public final static String SETTINGS = "Settings";
    
    SCCongressDataManager dataManager;
    
    static KHITApplication sInstance;
    
    public KHITApplication() {
	}
    
    public static KHITApplication getInstance() {
    	return sInstance;
    }
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	Log.d("KHITApplication", "Applicatino created…");
    	
    	dataManager = new SCCongressDataManager(getApplicationContext(), SETTINGS);
    	sInstance = this;
    }
    
	/**
	 * The first call ever stores hasLaunched and returns true; every later call, even in the same
	 * session, finds the key and returns false.
	 */
	public boolean isFirstLaunch() {
		boolean firstLaunch = true;
		
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		
		if (!sharedPreferences.contains("hasLaunched")) {
			sharedPreferences.edit().putBoolean("hasLaunched", true).commit();
		} else {
			firstLaunch = false;
		}
			
	
		return firstLaunch;
	}
}
