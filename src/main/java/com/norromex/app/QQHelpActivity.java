/*
 * A help screen that only inflates its layout, plus two static helpers: one reports whether the QQ
 * package is absent, and the other starts whatever intent the caller built.
 */
package com.norromex.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norromex.utility.R;

/**
 * A short help on sending GIFs to QQ.
 */
public class QQHelpActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qqhelptips_layout);
	}

	// True when QQ (com.tencent.mobileqq) is not installed.
	public static boolean needShowQQNotice(Context context) {
		return !AppDelegateBase.isPackageInstalled("com.tencent.mobileqq");
	}

	public static void switchActivity(Activity from, Intent intent) {
		from.startActivity(intent);
	}
}
