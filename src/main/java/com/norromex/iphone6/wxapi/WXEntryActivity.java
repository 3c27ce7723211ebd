/*
 * Entry activity that, when its base class calls goToGetMsg, opens MainActivity with all extras of
 * the Intent it received plus a fromWeixin flag set to true.
 */
package com.norromex.iphone6.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.norromex.iphone6.MainActivity;
import com.norromex.utility.WeChat.WXEntryActivityBase;

public class WXEntryActivity extends WXEntryActivityBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void goToGetMsg() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtras(getIntent());
		intent.putExtra("fromWeixin", true);
		startActivity(intent);
		// Ends this entry activity once MainActivity has been started.
		finish();
	}

}
