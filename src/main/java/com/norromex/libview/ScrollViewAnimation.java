/*
 * An Animation that scrolls a HorizontalScrollView instead of transforming it. On each frame it
 * scrolls to the x offset interpolated linearly between the start and the target by the
 * interpolated time.
 */
package com.norromex.libview;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.HorizontalScrollView;

public class ScrollViewAnimation extends Animation {
	
	int targetLeft = 0;
	int initialLeft = 0;
	
	HorizontalScrollView view;

	public ScrollViewAnimation(HorizontalScrollView view, int initialLeft, int targetLeft) {
		this.view = view;
		this.initialLeft = initialLeft;
		this.targetLeft = targetLeft;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Example: from 100 to 300 at time 0.5 gives 200; the cast drops any fraction.
		int newLeft = (int) (initialLeft + (targetLeft - initialLeft) * interpolatedTime);			
		// When start and target are equal, no scroll call is made.
		if (targetLeft != initialLeft) {
			view.scrollTo(newLeft, 0);	
		}
	}
	
	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
	}
	
	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
