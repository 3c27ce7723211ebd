// Stand-in for the WeChat open SDK: see README. Hands requests to WeChat (package com.tencent.mm)
// as intent extras and reads WeChat's intents back from the same extras.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

public class WXAPIFactory {
	public static final String WECHAT_PACKAGE = "com.tencent.mm";
	public static final String ACTION = "com.tencent.mm.sdk.openapi.MESSAGE";
	// The extras that travel between this app and WeChat, both ways.
	public static final String EXTRA_TYPE = "wx_command_type";
	public static final String EXTRA_TRANSACTION = "wx_transaction";
	public static final String EXTRA_SCENE = "wx_scene";
	public static final String EXTRA_ERR_CODE = "wx_err_code";
	public static final String EXTRA_APP_ID = "wx_app_id";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * checkSignature is ignored here, unlike the SDK, where true makes it check that the installed
	 * WeChat carries its genuine signature.
	 */
	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			String registered = appId;

			// Only stores the id for later sends, unlike the SDK, which registers the app with
			// WeChat itself.
			public boolean registerApp(String id) {
				registered = id;
				return isWXAppInstalled();
			}

			PackageInfo wechat() {
				try {
					return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
				} catch (Exception e) {
					return null;
				}
			}

			public boolean isWXAppInstalled() {
				return wechat() != null;
			}

			// The API level that the installed WeChat declares through its version code.
			public int getWXAppSupportAPI() {
				PackageInfo info = wechat();
				return info == null ? 0 : info.versionCode;
			}

			public boolean sendReq(BaseReq req) {
				Bundle b = new Bundle();
				req.toBundle(b);
				return send(b);
			}

			public boolean sendResp(BaseResp resp) {
				Bundle b = new Bundle();
				resp.toBundle(b);
				return send(b);
			}

			boolean send(Bundle b) {
				b.putString(EXTRA_APP_ID, registered);
				Intent intent = new Intent(ACTION).setPackage(WECHAT_PACKAGE).putExtras(b)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
					return true;
				} catch (Exception e) {
					return false;
				}
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Bundle b = intent == null ? null : intent.getExtras();
				if (b == null) {
					return false;
				}
				int type = b.getInt(EXTRA_TYPE, 0);
				if (type == GetMessageFromWX.Req.TYPE) {
					handler.onReq(new GetMessageFromWX.Req(b));
				} else if (type == ShowMessageFromWX.Req.TYPE) {
					ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
					req.fromBundle(b);
					handler.onReq(req);
				} else if (b.containsKey(EXTRA_ERR_CODE)) {
					BaseResp resp = new BaseResp();
					resp.fromBundle(b);
					handler.onResp(resp);
				} else {
					return false;
				}
				return true;
			}
		};
	}
}
