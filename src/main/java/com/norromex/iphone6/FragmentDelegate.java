/*
 * Callbacks that the tab fragments use to ask their host activity to pick a photo or to share text
 * or an image file.
 */
package com.norromex.iphone6;

public interface FragmentDelegate {
	void choosePhoto();
	void onClickShare(String text, String path);
}
