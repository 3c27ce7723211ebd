package com.norromex.libview;

/**
 * 处理组合成动画的gif帧类
 */
public class GifFrame {
	/**
	 * Stores offset and delay exactly as passed, with no range checks.
	 */
	public GifFrame(GifDecoder decoder, int offest, int del) {
		super();
		this.decoder = decoder;
		this.offset = offest;
		this.delay = del;
	}

	GifDecoder decoder;	// 所属的解码器
	public int offset, delay;
	/**
	 * Frames form a singly linked chain; null ends it.
	 */
	public GifFrame nextFrame = null;

	int lrx, lry, lrw, lrh;
	int lastDispose = 0;
	boolean transparency = false; // use transparent color
	int lastBgColor = 0; // previous bg color
	int dispose = 0;
	int frameNo = 0;
	int transIndex; // transparent color index
}
