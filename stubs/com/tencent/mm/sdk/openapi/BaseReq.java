// Stand-in for the WeChat open SDK: see README.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();

	public void toBundle(Bundle b) {
		b.putInt(WXAPIFactory.EXTRA_TYPE, getType());
		b.putString(WXAPIFactory.EXTRA_TRANSACTION, transaction);
	}

	public void fromBundle(Bundle b) {
		transaction = b.getString(WXAPIFactory.EXTRA_TRANSACTION);
	}
}
