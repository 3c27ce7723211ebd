/*
 * Static helpers that return a random UUID string and look up a string resource through the app's
 * Resources.
 */
package com.norromex.utility;

import com.norromex.app.AppDelegateBase;

import java.util.UUID;

public class StringHelper {
	public static String randomGUID() {
		return UUID.randomUUID().toString();
	}
	
	public static String ls(int stringId) {
		return AppDelegateBase.getApp().getResources().getString(stringId);
	}
}
