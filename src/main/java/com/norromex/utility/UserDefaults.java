/*
 * Wraps the SharedPreferences from AppDelegateBase in a lazily created shared instance with
 * string-only get and set; setObject commits synchronously, so synchronize has nothing left to do.
 */
package com.norromex.utility;

import android.content.SharedPreferences;

import com.norromex.app.AppDelegateBase;

public class UserDefaults {
	private static UserDefaults instance = null;
	public static UserDefaults standardUserDefaults() {
		if (instance == null) {
			instance = new UserDefaults(AppDelegateBase.getSharedPreferences());
		}
		return instance;
	}
	
	private SharedPreferences _sp = null;
	
	public UserDefaults(SharedPreferences sp) {
		_sp = sp;
	}
	
	/**
	 * Returns null, not "", for a missing key.
	 */
	public String objectForKey(String key) {
		return _sp.getString(key, null);
	}
	
	public void setObject(String key, String val) {
		_sp.edit().putString(key, val).commit(); 
	}
	
	public void synchronize() {
	}
}
