/*
 * Receives a broadcast and, when the app's WeChat ID is configured, registers that ID with a fresh
 * WeChat API object and logs the API level WeChat supports.
 */
package com.norromex.utility.WeChat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.norromex.app.AppDelegateBase;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);

		// Without a configured ID nothing is registered, so the receiver does nothing.
		if(AppDelegateBase.getApp().consts.WX_APP_ID!=null)
		{
			api.registerApp(AppDelegateBase.getApp().consts.WX_APP_ID);
			Log.e("baby", "onReceive,getWXAppSupportAPI()="+api.getWXAppSupportAPI());
		}
		
		
	}

}
