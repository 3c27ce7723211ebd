// Stand-in for the GDT banner SDK: a blank banner of the ad size whose load reports that an ad
// arrived. See README.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.view.View;

public class BannerView extends View {
	AbstractBannerADListener listener;

	public BannerView(Activity activity, ADSize size, String appId, String posId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (size.width * density));
		setMinimumHeight((int) (size.height * density));
		setBackgroundColor(0xFFDDDDDD); // shows where the banner sits
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the ad size, not the whole space the container offers.
		setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	public void setRefresh(int seconds) {
		// This stand-in shows one blank banner and never refreshes it.
	}

	public void setADListener(AbstractBannerADListener listener) {
		this.listener = listener;
	}

	/**
	 * Reports an ad at once and never calls onNoAD; the real BannerView fetches one over the
	 * network.
	 */
	public void loadAD() {
		if (listener != null) {
			listener.onADReceiv();
		}
	}

	public void destroy() {
		listener = null;
	}
}
