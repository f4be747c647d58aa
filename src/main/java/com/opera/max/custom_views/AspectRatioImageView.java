/*
 * Sizes an ImageView so its drawable keeps its intrinsic width-to-height ratio. onMeasure takes
 * one side from the layout params or the parent's measure spec and works out the other from the
 * drawable's intrinsic size; with no drawable it falls back to plain ImageView measuring.
 */
package com.opera.max.custom_views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {

	public AspectRatioImageView(Context context) {
		super(context);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		Drawable d = this.getDrawable();
		
        // Without a drawable there is no ratio to keep, so the normal ImageView measurement
        // applies.
        if( d == null) {
        	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        	return;
        }

        // Only the sizes of the specs are used; their modes are never checked.
        final int widthConstraint = MeasureSpec.getSize(widthMeasureSpec);
        final int heightConstraint = MeasureSpec.getSize(heightMeasureSpec);

        final int webpWidth = d.getIntrinsicWidth();
        final int webpHeight = d.getIntrinsicHeight();
        
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        
        int width;
        int height;
        
        // Example: width MATCH_PARENT and height WRAP_CONTENT, with a spec width of 1080 and a
        // 400x200 drawable, gives a height of 1080*200/400 = 540; the integer division truncates.
        if( lp.width == ViewGroup.LayoutParams.MATCH_PARENT && lp.height == ViewGroup.LayoutParams.WRAP_CONTENT ) {
        	width = widthConstraint;
        	height = width * webpHeight / webpWidth;
        }
        else if( lp.width == ViewGroup.LayoutParams.WRAP_CONTENT && lp.height == ViewGroup.LayoutParams.MATCH_PARENT ) {
        	height = heightConstraint;
        	width = height * webpWidth / webpHeight;
        }
        else if( lp.width > 0 && lp.height <= 0 ) {
        	width = lp.width;
        	height = width * webpHeight / webpWidth;
        }
        else if( lp.width <= 0 && lp.height > 0 ) {
        	height = lp.height;
        	width = height * webpWidth / webpHeight;
        }
        else {
        	width = webpWidth;
        	height = webpHeight;
        }
        
        setMeasuredDimension( width, height);
	}
}
