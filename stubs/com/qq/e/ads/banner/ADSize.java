// Stand-in for the GDT banner SDK: see README.
package com.qq.e.ads.banner;

public enum ADSize {
	BANNER(320, 50);

	public final int width, height; // dp

	ADSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
