// Stand-in for the WeChat open SDK: see README.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class SendMessageToWX {
	public static class Req extends BaseReq {
		public static final int TYPE = 2;
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene = WXSceneSession;

		public int getType() {
			return TYPE;
		}

		@Override
		public void toBundle(Bundle b) {
			super.toBundle(b);
			b.putInt(WXAPIFactory.EXTRA_SCENE, scene);
			if (message != null) {
				message.toBundle(b);
			}
		}
	}
}
