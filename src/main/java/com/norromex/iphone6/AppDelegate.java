/*
 * Installs this app's Const before the base onCreate runs, so the setup code reads these values.
 */
package com.norromex.iphone6;

import com.norromex.app.AppDelegateBase;

public class AppDelegate extends AppDelegateBase {
	@Override
	public void onCreate() {
		consts = new Const();
		super.onCreate();
	}

}
