// Stand-in for the WeChat open SDK: see README.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String transaction;

	public void toBundle(Bundle b) {
		b.putInt(WXAPIFactory.EXTRA_ERR_CODE, errCode);
		b.putString(WXAPIFactory.EXTRA_TRANSACTION, transaction);
	}

	public void fromBundle(Bundle b) {
		errCode = b.getInt(WXAPIFactory.EXTRA_ERR_CODE);
		transaction = b.getString(WXAPIFactory.EXTRA_TRANSACTION);
	}
}
