package com.norromex.libview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 负责管理GIF动画的显示
 * 
 */
public class GifViewManager {
	static private GifViewManager instance = null;

	/**
	 * Only the first call creates the instance and starts the draw thread; Activity arguments on
	 * later calls are ignored.
	 */
	static public GifViewManager sharedManager(Activity context) {
		if (instance == null) {
			instance = new GifViewManager(context);
		}
		return instance;
	}

	/**
	 * The draw thread starts at once and its loop never exits.
	 */
	protected GifViewManager(final Context context) {
		super();
		_thread = new DrawThread();
		_thread.start();
	}

	private boolean _paused = false;
	private DrawThread _thread = null;
	private Handler _queue = null;
	/**
	 * Weak references let registered views be collected; the draw thread prunes the cleared ones.
	 * The UI thread registers while the draw thread copies and prunes, so the list is thread-safe.
	 */
	private List<WeakReference<GifView>> _list = new CopyOnWriteArrayList<WeakReference<GifView>>();

	// 注册有多帧效果的图片（GifView）
	public void register(GifView view) {
		WeakReference<GifView> w = new WeakReference<GifView>(view);
		Log.d("GifViewManager", String.format("0x%08X", w.hashCode())
				+ ":New GifView");
		_list.add(w);
	}

	// Stop animation
	public void pause() {
		// Drops pending frame messages and the handler, so the draw thread has nowhere to post.
		_paused = true;
		
		if (_queue != null) {
			_queue.removeMessages(0);
		}
		_queue = null;
	}

	// Start new animation
	public void play() {
		_paused = false;
		
		// The Handler binds to the calling thread's Looper. Call play on the UI thread, since the
		// callback sets bitmaps. Until play runs, no frames are shown.
		_queue = new Handler(new Handler.Callback() {			
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 0) {
					@SuppressWarnings("unchecked")
					WeakReference<GifView> item = (WeakReference<GifView>) msg.obj;
					GifView v = item.get();
					if (v != null) {
						// Read once, since the draw thread drops the decoder when new data is set.
						GifDecoder decoder = v._gifDecoder;
						if (decoder != null) {
							v.setImageBitmap(decoder.getCurrentBitmap());
						} else {
							if (v._staticImage != null) {
								v.setImageBitmap(v._staticImage); // 直接显示静态图片
							}
						}
					}
				}
				return false;
			}
		});
	}

	private class DrawThread extends Thread {
		@Override
		public void run() {
			while (true) {
				if (_paused) {
					SystemClock.sleep(200);
					continue;
				}
				// The list iterates over a snapshot, so entries removed inside the loop do not
				// disturb the iteration.
				for (WeakReference<GifView> item : _list) {
					GifView v = item.get();
					if (v == null) {
						_list.remove(item);
						Log.i("GifViewManager",
								String.format("0x%08X", item.hashCode())
										+ ":GifView deleted by GC");
						continue;
					}
					long curTime = new Date().getTime();
					if (v._data != null) {
						// Views not attached to a window are skipped and never decoded.
						if (v.getWindowToken() != null) { // 如果当前GifView有父窗口不为空
							v._lock.lock(); // 同步
							try {
								if (!v._decoded) { // 数据变化后重置解码状态
									v._gifDecoder = null;
									v._staticImage = null;
									v._lastFrameTime = 0;
									v._decoded = true;
								}
								if (v._gifDecoder == null && v._staticImage == null) {
									if (GifDecoder.isGifImage(v._data)) {
										v._gifDecoder = new GifDecoder();
										v._gifDecoder.setGifImage(v._data);
									} else { // 普通静态图片,比如png和jpg等
										Bitmap s = BitmapFactory.decodeByteArray(
												v._data, 0, v._data.length);
										// Undecodable data gets a blank 10x10 bitmap. Because
										// _staticImage is then non-null, it is not decoded again on
										// every pass.
										if (s == null) {
											s = Bitmap
													.createBitmap(10, 10,
															Bitmap.Config.ARGB_8888);
										}
										v._staticImage = s;
									}
								}
							} catch (Throwable e) {
								// Data that fails to decode (corrupt, or too large for memory) is
								// shown as the blank bitmap of undecodable data.
								v._gifDecoder = null;
								v._staticImage = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
							} finally {
								v._lock.unlock(); // 结束同步
							}
							if (v._gifDecoder != null) {
								if (v._gifDecoder.getCurrentFrame() == null) {

								} else { // 计算出下一帧刷新的时间
									// Frame delays are floored at 100 ms: a 40 ms delay waits 100.
									// Checks happen on a 50 ms tick.
									long curSp = Math.max(v._gifDecoder
											.getCurrentFrame().delay, 100);
									// A paused view stays on its current frame.
									if (v.pause || curTime - v._lastFrameTime < curSp)
										continue;
									v._gifDecoder.next();
								}
							}
							// A static image is posted once, and again only after setGifImage
							// resets _lastFrameTime to 0.
							if (v._staticImage == null || v._lastFrameTime == 0) { // 静态图片只发送一次
								// Read once, since pause may null _queue from another thread.
								Handler queue = _queue;
								if (queue != null) {
									// Marked as sent only when sent, so a static image waits for play.
									v._lastFrameTime = curTime;
									Message msg = queue.obtainMessage();
									msg.what = 0;
									// The message carries the weak reference, so it never holds
									// the view itself.
									msg.obj = item;
									queue.sendMessage(msg);
								}
							}
						}
					}
				}
				SystemClock.sleep(50);
			}
		}
	}

}
