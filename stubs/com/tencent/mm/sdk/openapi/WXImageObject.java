// Stand-in for the WeChat open SDK: see README.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public byte[] imageData;
	public String imagePath;

	public WXImageObject() {
	}

	public WXImageObject(byte[] data) {
		imageData = data;
	}

	public void setImagePath(String path) {
		imagePath = path;
	}

	public void toBundle(Bundle b) {
		b.putByteArray("wx_image_data", imageData);
		b.putString("wx_image_path", imagePath);
	}
}
