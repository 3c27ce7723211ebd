// Stand-in for the WeChat open SDK: see README.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.mm.sdk.platformtools.Util;

public class WXMediaMessage {
	public interface IMediaObject {
		void toBundle(Bundle b);
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public void setThumbImage(Bitmap bmp) {
		thumbData = Util.bmpToByteArray(bmp, false);
	}

	void toBundle(Bundle b) {
		b.putString("wx_msg_title", title);
		b.putString("wx_msg_description", description);
		b.putByteArray("wx_msg_thumb", thumbData);
		if (mediaObject != null) {
			mediaObject.toBundle(b);
		}
	}
}
