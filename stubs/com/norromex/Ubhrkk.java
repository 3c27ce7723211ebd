// Stand-in for the offer wall SDK: it keeps the user's points in its own SharedPreferences file
// (none until something writes some there) and only logs that the wall was asked for. See README.
package com.norromex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class Ubhrkk {
	public static final String PREFS = "ubhrkk_points";
	public static final String KEY_POINTS = "points";

	static SharedPreferences points(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void initGoogleContext(Activity activity, String appId) {
		Log.i("Ubhrkk", "init " + appId);
	}

	public static void setCustomActivity(String name) {
	}

	public static void setCustomService(String name) {
	}

	public static void getTotalMoney(Context context, GTMListener listener) {
		listener.gTMS("points", points(context).getLong(KEY_POINTS, 0));
	}

	public static void spendMoney(Context context, int amount, SMListener listener) {
		long total = points(context).getLong(KEY_POINTS, 0);
		if (amount > total) {
			listener.sMF("not enough points");
			return;
		}
		points(context).edit().putLong(KEY_POINTS, total - amount).commit();
		listener.sMS(total - amount);
	}

	public static void showOffers(Context context) {
		Log.i("Ubhrkk", "offer wall asked for");
	}
}
