// Stand-in for the WeChat open SDK: see README.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class GetMessageFromWX {
	// WeChat asks this app for content to send back.
	public static class Req extends BaseReq {
		public static final int TYPE = 3;

		public Req() {
		}

		// Reads the request out of the extras WeChat launched this app with; null gives none.
		public Req(Bundle b) {
			if (b != null) {
				fromBundle(b);
			}
		}

		public int getType() {
			return TYPE;
		}
	}

	public static class Resp extends BaseResp {
		public WXMediaMessage message;

		@Override
		public void toBundle(Bundle b) {
			super.toBundle(b);
			if (message != null) {
				message.toBundle(b);
			}
		}
	}
}
