// Stand-in for the WeChat open SDK: see README.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class WXEmojiObject implements WXMediaMessage.IMediaObject {
	public byte[] emojiData;

	public WXEmojiObject(byte[] data) {
		emojiData = data;
	}

	public void toBundle(Bundle b) {
		b.putByteArray("wx_emoji_data", emojiData);
	}
}
