// Stand-in for the GDT banner SDK: see README.
package com.qq.e.ads.banner;

public abstract class AbstractBannerADListener {
	public abstract void onADReceiv();

	public abstract void onNoAD(int errorCode);
}
