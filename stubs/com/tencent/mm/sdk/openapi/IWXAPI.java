// Stand-in for the WeChat open SDK (not served by any registry in this package): see README.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	boolean registerApp(String appId);
	boolean isWXAppInstalled();
	int getWXAppSupportAPI();
	boolean sendReq(BaseReq req);
	boolean sendResp(BaseResp resp);
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
