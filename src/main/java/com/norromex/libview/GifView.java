/*
 * An ImageView that holds raw image bytes for the shared GifViewManager to decode and show. Each
 * constructor registers the view with that manager, which needs the context to be an Activity.
 * setGifImage stores new bytes under a lock and clears the decoded flag, so the manager's thread
 * drops the old decoder and decodes again. playAnimation and pauseAnimation toggle the flag that
 * stops frames from advancing.
 */
package com.norromex.libview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norromex.utility.R;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 用来显示GIF效果（被GifViewManager）管理
 */
public class GifView extends ImageView {
	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Reads an optional background drawable and a rotation, which defaults to 0, from the XML
		// attributes.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GifView);
		mBg = a.getDrawable(R.styleable.GifView_bg);
		mRotate = a.getInt(R.styleable.GifView_rotate, 0);
		a.recycle();
		
		init(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GifView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		GifViewManager.sharedManager((Activity)context).register(this);
	}
	
	/**
	 * Shared with the manager's draw thread, which holds it while it reads _data and _decoded.
	 */
	Lock _lock = new ReentrantLock();
	
	boolean _decoded = false;
	byte[] _data = null;
	GifDecoder _gifDecoder = null;
	Bitmap _staticImage = null;
	long _lastFrameTime = 0;
	
	
	public void setGifImage(byte[] data) {
		_lock.lock();
		_data = data;
		_decoded = false;
		_lock.unlock();
		// Clears the shown image at once; the new picture appears when the manager delivers it.
		setImageBitmap(null);
	}
	
	public void playAnimation() {
		if (pause) {
			pause = false;			
		}
	}
	
	public void pauseAnimation() {
		if (!pause) {
			pause = true;
		}
	}
	
	boolean pause = false;
	
	Drawable mBg = null;
	int mRotate;
}
