/*
 * Draws a drawable that spins about the view's centre and is loaded lazily from a layout
 * attribute. initAttributes reads the resource id and sets up a VisibilityNotifier, which calls
 * loadDrawable once: the first time the view reports itself shown, whether during construction, on
 * attachment or on a change to VISIBLE. onDraw rotates the drawable by an angle taken from the
 * uptime clock and schedules the next frame, so the spin goes on as long as frames are drawn.
 */
package com.opera.max.custom_views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.drarino.pass.R;

public class Spinner extends View implements DrawableLoader {
    private Drawable drawable;
    /**
     * Resource id from the first Spinner attribute; when it is 0 there is none, and loadDrawable
     * does nothing.
     */
    private int drawableResId;

	/**
	 * Uptime at which onDraw last scheduled a redraw, used so that it schedules one no more often
	 * than every 50 ms.
	 */
	private long lastInvalidateTime;
    private VisibilityNotifier visibilityNotifier;
    
    private ColorStateList tintList;

    public Spinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		initAttributes(context, attrs);
    }

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
		initAttributes(context, attrs);
    }
    
    public Spinner(Context context) {
    	super(context);
		initAttributes(context, null);
    }
    
    @Override
    protected void onLayout( boolean changed, int left, int top, int right, int bottom) {
    	super.onLayout(changed, left, top, right, bottom);
    	updateBounds();
    }

    private void updateBounds() {
    	if( drawable != null ) {
    		int width = getMeasuredWidth();
    		int height = getMeasuredHeight();
        	// Bounds are centred on the origin because onDraw translates to the view centre before
        	// rotating; a width of 101 gives -50 to 50, since integer halves truncate.
        	drawable.setBounds(-width/2, -height/2, width/2, height/2);
    	}
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	
    	if( drawable != null ) {
	    	int viewwidth = getMeasuredWidth();
	    	int viewheight = getMeasuredHeight();
	    	// One degree every 3 ms, so a full turn every 1080 ms; an uptime of 1000 ms gives 333
	    	// degrees.
	    	long angle = SystemClock.uptimeMillis() / 3 % 360;
	    	
	     	canvas.save();
	     	canvas.translate(viewwidth/2.0f, viewheight/2.0f);
	     	canvas.rotate(angle);
	     	drawable.draw(canvas);
	     	canvas.restore();

	     	// Scheduling only after 50 ms have passed stops every draw inside that window from
	     	// queuing yet another frame.
	     	if( SystemClock.uptimeMillis() - lastInvalidateTime >= 50 ) {
	     		lastInvalidateTime = SystemClock.uptimeMillis();
	     		postInvalidateDelayed(50);
	     	}
    	}
    }
    
    public void setDrawable(Drawable d) {
    	drawable = d;
    	updateBounds();
    	applyTint();
    	invalidate();
    }

    private void initAttributes( Context context, AttributeSet attrs) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Spinner);
        final int n = typedArray.getIndexCount();
        for( int i  = 0; i < n; i++ ) {
        	final int attr = typedArray.getIndex(i);
        	switch(attr) {
        	case 0:
        		drawableResId = typedArray.getResourceId(attr, 0);
        		break;
        	default:
        		break;
        	}
        }
        typedArray.recycle();
        
		visibilityNotifier = new VisibilityNotifier();
		visibilityNotifier.view = this;
		visibilityNotifier.callback = this;
		visibilityNotifier.notifyIfShown();
    }
    
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
    	super.onVisibilityChanged(changedView, visibility);
    	// The notifier is null until initAttributes has run, which happens after the super
    	// constructor.
    	if( visibilityNotifier != null ) {
    		if( visibility == VISIBLE ) {
    			visibilityNotifier.notifyIfShown();
    		}
    	}
    }
    
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	visibilityNotifier.notifyIfShown();
    }
    
	@Override
	public final void loadDrawable() {
		if( this.drawableResId != 0 ) {
			setDrawable(getResources().getDrawable(this.drawableResId));
		}
	}
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		applyTint();
	}
	
	private void applyTint() {
		if( drawable != null && tintList != null ) {
			// MULTIPLY scales the drawable's colours by the colour for the current state; the
			// opaque white default leaves them unchanged.
			int color = tintList.getColorForState(getDrawableState(), 0xFFFFFFFF);
			drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		}
	}
}
