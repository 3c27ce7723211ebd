/*
 * A LinearLayout that keeps a fixed width-to-height ratio. In mode 1 it keeps the width it is
 * offered and derives the height; in any other mode it keeps the offered height and derives the
 * width. The ratio and the mode come from the constructor or from XML attributes, which default to
 * 100:100 and mode 1.
 */
package com.norromex.libview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norromex.utility.R;

public class RatioLinearLayout extends LinearLayout {
	
	private ViewGroup.LayoutParams mLayoutParams = null;
	private int mAwidth = 100;
	private int mAheight = 100;
	private int mCalcHeight = 1; // 0,calc width;1.calc height;
	
	public RatioLinearLayout(Context context, int width, int height, boolean isCalcHeight) {
		super(context);
		
		mCalcHeight = isCalcHeight ? 1 : 0;
		mAwidth = width;
		mAheight = height;
	}
	
	public RatioLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioLinearLayout);
		mAwidth = a.getInt(R.styleable.RatioLinearLayout_awidth, 100);
		mAheight = a.getInt(R.styleable.RatioLinearLayout_aheight, 100);
		mCalcHeight = a.getInt(R.styleable.RatioLinearLayout_acalcheight, 1);
		a.recycle();
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	int width;
    	int height;
    	
        if (mLayoutParams == null) {
            mLayoutParams = this.getLayoutParams();
        }

        // Integer division truncates. Example: ratio 16:9 and offered width 320 give height 320 *
        // 9 / 16 = 180. A divisor of 0, mAwidth here or mAheight in the other branch, throws.
        if (mCalcHeight == 1) {
        	width = MeasureSpec.getSize(widthMeasureSpec);
        	height = width * mAheight / mAwidth;
        } else {
        	height = MeasureSpec.getSize(heightMeasureSpec);
        	width = height * mAwidth / mAheight;
        }
        
        // Both sizes are passed as EXACTLY, so the children are laid out in exactly this box,
        // whatever mode the parent gave.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 
        				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
