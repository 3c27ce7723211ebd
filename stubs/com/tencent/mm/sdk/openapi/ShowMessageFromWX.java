// Stand-in for the WeChat open SDK: see README.
package com.tencent.mm.sdk.openapi;

public class ShowMessageFromWX {
	public static class Req extends BaseReq {
		public static final int TYPE = 4;

		public int getType() {
			return TYPE;
		}
	}
}
