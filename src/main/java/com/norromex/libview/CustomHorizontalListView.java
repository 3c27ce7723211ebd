/*
 * A horizontal scroll view that fills an inner row with views built by a ListAdapter and slides a
 * highlight image under the focused item. setAdapter inflates the layout, finds the row and the
 * highlight, registers a data observer and builds the row; the observer rebuilds the row whenever
 * the adapter's data changes. onLayout computes the offset that centres the highlight on an item
 * and, on the first layout after each rebuild, applies the stored focus index. setFocusIndex
 * scrolls the row with a ScrollViewAnimation when the item is near an edge and moves the highlight
 * with a TranslateAnimation. It does nothing while no focus bitmap is set or the bitmap is
 * recycled.
 */
package com.norromex.libview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.norromex.utility.R;

/**
 * 可自定义成员的水平列表
 * 
 */
public class CustomHorizontalListView extends HorizontalScrollView {

	/**
	 * Set by the constructor; setAdapter uses it to get the layout inflater.
	 */
	public Context context;

	/**
	 * Set to this view itself in setAdapter, so every scroll in setFocusIndex acts on this view.
	 */
	private HorizontalScrollView mPageBtnAreaSV;
	private LinearLayout mPageBtnArea;

	private ImageView mPageBtnAreaHigh;

	private Bitmap mFocusBitmap;	// 焦点的图形背景

	private Bitmap mBarBtnBgLeft;
	private Bitmap mBarBtnBgRight;

	private int mFocusIndexLast = -1; // 上一次有焦点的菜单项的索引
	/**
	 * -1 means no item; setFocusIndex moves this value into mFocusIndexLast before storing the new
	 * index.
	 */
	private int mFocusIndex = -1; // 焦点所在的菜单项索引

	private int mAdj = 0;	// 高亮框相对菜单项的水平偏移

	// 滑动的delegate
	public interface OnScrollListener {

		public void onScroll(int p);
	}

	/**
	 * Optional; it receives the horizontal scroll offset on each scroll change and after each
	 * layout.
	 */
	public OnScrollListener delegate = null;

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (this.delegate != null) {
			this.delegate.onScroll(l);
		}
	}

	private ListAdapter mAdapter;

	/**
	 * Reset to false by every rebuild, so the next onLayout applies mFocusIndex to the new
	 * children.
	 */
	private boolean _inited = false;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		public void onChanged() {
			doInitList();
		}

		public void onInvalidated() {
			doInitList();
		}
	};

	/**
	 * Rebuilds the row from scratch: convertView is passed as null, so each item gets a fresh
	 * view. Requires setAdapter to have set mPageBtnArea and mAdapter.
	 */
	private void doInitList() {
		// remove exsited child buttons
		mPageBtnArea.removeAllViews();
		int count = mAdapter.getCount();
		View view;
		for (int i = 0; i < count; i++) {
			// inject use define view
			view = mAdapter.getView(i, null, mPageBtnArea);
			mPageBtnArea.addView(view);
		}

		_inited = false;
	}

	/**
	 * Expects setAdapter to have run, because it reads the row, the highlight and mPageBtnAreaSV.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// use first button width calculate the focus offset
		View view = mPageBtnArea.getChildAt(0);

		// mAdj is half the difference between the highlight width and the first item's width, plus
		// one, which centres the box on an item. Both widths are scaled by the density and
		// rounded. Example: density 2, highlight 60, item 50 gives (120 - 100) / 2 + 1 = 11. A
		// nonzero result stays fixed; a result of 0 is computed again on the next layout.
		if (this.mAdj == 0 && null != view) {
			float scale = getResources().getDisplayMetrics().density;
			int boxWidth = (int) (mPageBtnAreaHigh.getWidth() * scale + 0.5f);
			int btnWidth = (int) (view.getWidth() * scale + 0.5f);
			mAdj = (boxWidth - btnWidth) / 2 + 1;
		}

		if (this.delegate != null) {
			this.delegate.onScroll(this.mPageBtnAreaSV.getScrollX());
		}

		// init the focus index
		if (!_inited && mFocusIndex != -1) {
			// Applies an index that setFocusIndex only stored because its child did not exist yet.
			this.setFocusIndex(mFocusIndex);
		}
		_inited = true;
	}

	/**
	 * Requires the constructor's context. The adapter must not be null, because an observer is
	 * registered on it. Each call inflates the layout into this view again, in place of the last.
	 */
	public void setAdapter(ListAdapter adapter) {
		// inflate this view and inject to this control
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A scroll view holds one direct child, so the layout of an earlier call goes first.
		removeAllViews();
		// This view is the root here, so the inflated views become its children and the
		// findViewById calls below can find them.
		li.inflate(R.layout.view_custom_horizontal_listview, this);

		// default bar button background use global
		this.mBarBtnBgLeft = mFocusBitmap;
		this.mBarBtnBgRight = mFocusBitmap;

		mPageBtnAreaHigh = (ImageView) findViewById(R.id.btnHighlight);
		mPageBtnAreaSV = this;
		mPageBtnAreaSV.setAlwaysDrawnWithCacheEnabled(true);
		mPageBtnAreaSV
				.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE
						| ViewGroup.PERSISTENT_SCROLLING_CACHE);
		mPageBtnAreaSV.setDrawingCacheEnabled(true);
		mPageBtnAreaSV.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);

		mPageBtnArea = (LinearLayout) findViewById(R.id.btnArea);

		// use bitmap to set focus image
		this.mPageBtnAreaHigh.setImageBitmap(mFocusBitmap);

		// Unregisters from the old adapter, so that adapter's changes no longer rebuild this row.
		if (null != mAdapter) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mDataObserver);

		doInitList();
	}

	/**
	 * get total content width
	 * 
	 * @return
	 */
	public int getContentWidth() {
		// Width of the inflated content, the only child of this scroll view; setFocusIndex uses it
		// to stop scrolling at the right end.
		return mPageBtnAreaSV.getChildAt(0).getWidth();
	}
	
	/**
	 * 设置焦点菜单项，必要时滚动使其可见
	 * 
	 * @param index
	 *            菜单项
	 */
	public void setFocusIndex(int index) {
		if (null != mFocusBitmap && !mFocusBitmap.isRecycled()) {

			// 取消老的animation效果
			this.clearAnimation();

			// 显示的view坐标
			View newView = mPageBtnArea.getChildAt(index);

			// If there is no child at this index, because it is out of range or the row is not
			// built yet, the index is only stored and onLayout applies it later.
			if (null == newView) {
				mFocusIndex = index;

				return;
			}

			int newLeft = -1;

			Rect rect = new Rect();
			rect.set(newView.getLeft(), newView.getTop(),
					newView.getRight(), newView.getBottom());

			final int scrollX = mPageBtnAreaSV.getScrollX();
			// With w as the item's width: an item starting less than w right of the visible left
			// edge is scrolled so that one item shows before it, or to its own left edge when it
			// starts within the first w. An item starting past the view width minus 2w is scrolled
			// to second from the right, or to the end when it lies among the last two items.
			// Example: w 100, scrollX 0, view 500, item left 400, content 1000: 400 > 300 and 400
			// < 799, so newLeft = -500 + 400 + 200 = 100.
			if (rect.left < rect.width() + scrollX) {
				// 在左侧
				if (rect.left >= rect.width()) {
					// 将显示的菜单项移到第一个
					newLeft = newView.getLeft() - rect.width();
				} else {
					newLeft = newView.getLeft();
				}
			} else if (rect.left > mPageBtnAreaSV.getWidth() + scrollX
					- rect.width() * 2) {
				// 在右侧
				final int width = getContentWidth();
				if (rect.left >= width - rect.width() * 2 - 1) {
					// 将显示的菜单项移到最后一个
					newLeft = width - mPageBtnAreaSV.getWidth();
				} else {
					// 将显示的菜单项移到第二
					newLeft = -mPageBtnAreaSV.getWidth() + newView.getLeft()
							+ rect.width() * 2;
				}
			}

			// newLeft stays -1 when the item is well inside the view, and then no scroll animation
			// runs.
			if (newLeft >= 0) {
				ScrollViewAnimation anim = new ScrollViewAnimation(
						mPageBtnAreaSV, mPageBtnAreaSV.getScrollX(), newLeft);
				anim.setInterpolator(new AccelerateInterpolator());
				anim.setDuration(400);

				mPageBtnAreaSV.startAnimation(anim);
			}

			// The highlight starts at the left edge of the item at mFocusIndexLast, or at 0 when
			// that is -1. Both ends are shifted left by mAdj.
			int fromXValue = -mAdj;
			if (mFocusIndexLast != -1) {
				fromXValue = mPageBtnArea.getChildAt(mFocusIndexLast).getLeft() - mAdj;
			}
			int toXValue = mPageBtnArea.getChildAt(index).getLeft() - mAdj;

			TranslateAnimation anim = new TranslateAnimation(
					Animation.ABSOLUTE, fromXValue, Animation.ABSOLUTE,
					toXValue, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0);

			anim.setDuration(500);
			anim.setFillAfter(true); // 停留在动画结束位置上

			mPageBtnAreaHigh.startAnimation(anim);

			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});

			mPageBtnAreaSV.invalidate();

			// mFocusIndexLast takes the index that was focused before this call.
			mFocusIndexLast = mFocusIndex;
			mFocusIndex = index;
		}
	}

	/**
	 * 当前处在焦点的索引
	 * 
	 * @return
	 */
	public int getFocusIndex() {
		return mFocusIndex;
	}

	/**
	 * 设置焦点的图形背景
	 */
	public void setFocusBitmap(Bitmap bitmap) {
		// Can be called before setAdapter; setAdapter then applies it to the highlight and to both
		// bar backgrounds.
		mFocusBitmap = bitmap;
		if (mPageBtnAreaHigh != null) {
			mPageBtnAreaHigh.setImageBitmap(bitmap);
		}
	}

	public CustomHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
	}
}
