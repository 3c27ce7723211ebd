// Stand-in for the WeChat open SDK: see README.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;

	public void toBundle(Bundle b) {
		b.putString("wx_webpage_url", webpageUrl);
	}
}
