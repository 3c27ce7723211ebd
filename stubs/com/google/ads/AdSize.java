// Stand-in for the old AdMob banner SDK: see README.
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	public final int width, height; // dp

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
