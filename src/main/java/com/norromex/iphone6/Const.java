/*
 * Fills the inherited ConstBase fields with this build's server endpoints, local storage folder
 * and third-party SDK identifiers; AppDelegate assigns it before the base start-up.
 */
package com.norromex.iphone6;

import com.norromex.utility.ConstBase;

public class Const extends ConstBase {
	public Const(){
		UPDATE_URL_PREFIX = "https://api.redirect.example/service/redirect/query";
		CONFIG_URL_PREFIX = "https://api.redirect.example/service/redirect/query";
		ONLINE_URL = "https://api.redirect.example/service/redirect/query";
		LOCAL_PRODUCT_PATH = "/.iphone6/";
		DIANLE_APP_ID = "";
		ADMOB_BANNER = "";
		WX_APP_ID = "YOUR_WX_APP_ID";
		GDT_APPID = "YOUR_GDT_APP_ID";
		GDT_BANNER = "YOUR_GDT_BANNER_ID";
	}

}
