/*
 * Static UI and analytics helpers. Statistic gathers up to three key/value pairs into a map and
 * sends one MobclickAgent event. loadBigBg decodes a drawable into an ImageView, retrying at
 * coarser sample sizes when decoding fails, then stretches it to the screen. expand and collapse
 * animate a view's layout height between zero and a target, timed at 10 ms per dp.
 */
package com.norromex.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class Util {
	
	// 统计
	public static void Statistic(Context context, String strEventId, String strKey0, String strValue0) {
		// The shorter overloads pass null keys, which the full version skips.
		Statistic(context, strEventId, strKey0, strValue0, null, null, null, null);
	}
	
	public static void Statistic(Context context, String strEventId, String strKey0, String strValue0, String strKey1, String strValue1) {
		Statistic(context, strEventId, strKey0, strValue0, strKey1, strValue1, null, null);
	}
	
	public static void Statistic(Context context, String strEventId, String strKey0, String strValue0, String strKey1, String strValue1, String strKey2, String strValue2) {
		Map<String, String> param = new HashMap<String, String>();
		// A pair is added only when its key is non-null, though a null value under a key is still
		// sent; a repeated key overwrites the earlier value.
		if (strKey0 != null) {
			param.put(strKey0, strValue0);
		}
		if (strKey1 != null) {
			param.put(strKey1, strValue1);
		}
		if (strKey2 != null) {
			param.put(strKey2, strValue2);
		}
		MobclickAgent.onEvent(context, strEventId, param);
	}
	
	/**
	 * Does nothing if viewId is not found in the activity.
	 */
	public static void loadBigBg(Activity activity, int viewId, int resId) {
    	ImageView iv = (ImageView)activity.findViewById(viewId);
    	if (iv != null) {
    		
    		// 自动降级
    		Bitmap bm = null;
    		BitmapFactory.Options opts = new BitmapFactory.Options();
    		int scaleDown = 1;
    		// Tries sample sizes 1, 2 and 4: each failure doubles scaleDown, so after size 4 fails
    		// it becomes 8, the loop ends and the view is left untouched.
    		while (bm == null && scaleDown <= 4) {
    			try {
    				opts.inSampleSize = scaleDown;
    				// inScaled false keeps the sampled pixel size instead of scaling the bitmap to
    				// the screen density.
    				opts.inScaled = false;
    				// decodeResource出错（OOM）或返回null时，加大采样比例重试
    				bm = BitmapFactory.decodeResource(activity.getResources(), resId, opts);
    			} catch(OutOfMemoryError e) {
    				bm = null;
    			}
    			if (bm == null) {
    				scaleDown = scaleDown * 2;
    				Log.e("bg", "OutOfMemory...try scale down=" + scaleDown);
    			}
    		}
    		
        	if (bm != null) {
            	iv.setImageBitmap(bm);
            	// 计算拉申比例
            	Display display = activity.getWindowManager().getDefaultDisplay();
            	DisplayMetrics outMetrics = new DisplayMetrics();
            	display.getMetrics(outMetrics);
            	iv.setScaleType(ImageView.ScaleType.MATRIX);
            	// Scales each axis on its own so the bitmap fills the display and its aspect ratio
            	// is not kept; when densities match, a 540x960 bitmap on a 1080x1920 screen gets
            	// 2.0 by 2.0.
            	float rateW = (float)outMetrics.widthPixels / bm.getScaledWidth(outMetrics);
            	float rateH = (float)outMetrics.heightPixels / bm.getScaledHeight(outMetrics);
            	Matrix m = new Matrix();
            	m.postScale(rateW, rateH);
            	iv.setImageMatrix(m);
        	}
    	}
    }
	
	public static void expand(final View v, View sameHeightView) {
		// Because a view is given, the 0 pixel height is ignored.
		expand(v, sameHeightView, 0);
	}
	
	public static void expand(final View v, int pixelHeight) {
		// The null view makes pixelHeight the target.
		expand(v, null, pixelHeight);
	}
	
	/**
	 * Runs 100 ms later through postDelayed on v; the target is toHeightOfView measured at its
	 * parent's exact width with unbounded height, or the given pixels when no view is passed, so
	 * that parent must be a View that has already been laid out.
	 */
	public static void expand(final View v, final View toHeightOfView, final int toHeightPixel) {
		v.postDelayed(new Runnable() {                                          
			@Override                                                        
            public void run() { 
				final int targetHeight;
				if (toHeightOfView != null) {
					// As wide as its parent, and as high as its content.
					toHeightOfView.measure(View.MeasureSpec.makeMeasureSpec(((View) toHeightOfView.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					targetHeight = toHeightOfView.getMeasuredHeight();
				} else {
					targetHeight = toHeightPixel;
				}
				
	            // The height is set to 1 before the view becomes visible, so the view starts
	            // collapsed instead of appearing at its old height.
	            v.getLayoutParams().height = 1;                            
	            v.setVisibility(View.VISIBLE);                             

	            // Duration is the target converted to dp, truncated, times 10 ms: 300 px at
	            // density 2.0 is 150 dp and runs 1500 ms, while 100 px at density 3.0 truncates to
	            // 33 dp and runs 330 ms.
	            Animation a = new Animation()                                      
	            {                                                                  
	                @Override                                                  
	                protected void applyTransformation(float interpolatedTime, Transformation t) {
	                	// Height grows linearly from 0 to targetHeight with interpolatedTime, and
	                	// requestLayout applies each frame's value.
	                	v.getLayoutParams().height = (int)(targetHeight * interpolatedTime);
	                	v.requestLayout();                           
	                }                                                          

	                // Returning true tells the animation framework that the view's bounds change
	                // while it runs.
	                @Override                                                  
	                public boolean willChangeBounds() {                            
	                    return true;                                           
	                }                                                          
	            };                                                                 

	            // 10ms per dp                                                      
	            a.setDuration((int)(targetHeight /                              
	                    v.getContext().getResources().getDisplayMetrics().density)*10);              
	            v.startAnimation(a);                                           
			}
		}, 100);
              
    }
	
	/**
	 * 折叠时无需再填像素
	 */
	public static void collapse(final View v) {
		// View必须为已经展开的高度
        final int initialHeight = v.getMeasuredHeight();
        
        // The height is read when collapse is called, and a 0 height gives a 0 ms animation;
        // duration follows the same 10 ms per dp rule, so 240 px at density 1.5 is 160 dp and runs
        // 1600 ms.
        Animation a = new Animation()                                          
        {                                                                      
            @Override                                                      
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the view becomes GONE instead of being set to height 0, so
                // the layout params keep the last frame's height.
                if(interpolatedTime == 1){                                 
                    v.setVisibility(View.GONE);                            
                }else{                                                     
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);       
                    v.requestLayout();                                     
                }                                                          
            }                                                              
                                                                           
            @Override                                                      
            public boolean willChangeBounds() {                                
                return true;                                               
            }                                                              
        };                                                                     
                                                                               
        // Collapse speed of 10ms per dp                                            
        a.setDuration((int)(initialHeight /                                    
                v.getContext().getResources().getDisplayMetrics().density)*10);                  
        v.startAnimation(a); 
    }  
	
}
