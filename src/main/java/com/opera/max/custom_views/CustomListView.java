/*
 * Extends ListView so that a header layout and a footer layout can be named in XML attributes. The
 * two constructors that take attributes inflate these layouts and add them to the list, and the
 * getters return the inflated views.
 */
package com.opera.max.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.drarino.pass.R;

/**
 * The ListView with header/footer view inflated from xml
 *
 */

public class CustomListView extends ListView {
	
	/**
	 * Set only when the header attribute names a layout; the one-argument constructor never sets
	 * either view.
	 */
	private View headerView;
	private View footerView;

	public CustomListView(Context context) {
		super(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeaderFooter(context, attrs);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeaderFooter(context, attrs);
	}
	
	private void initHeaderFooter(Context context, AttributeSet attrs) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ListViewEx);
        // Indexes 0 and 1 of the styleable hold the header and footer layouts, and 0 means the
        // attribute is absent.
        int headerResID = typedArray.getResourceId(0, 0);
        int footerResID = typedArray.getResourceId(1, 0);
        typedArray.recycle();
        
        if( headerResID != 0 ) {
        	// Inflating against this list with attachToRoot false gives the view list layout
        	// params without attaching it, and addHeaderView then places it above the items.
        	headerView = LayoutInflater.from(context).inflate(headerResID, this, false);
	        this.addHeaderView(headerView);
        }
        
        if( footerResID != 0 ) {
        	footerView = LayoutInflater.from(context).inflate(footerResID, this, false);
	        this.addFooterView(footerView);
        }
	}
	
	/**
	 * Get the header view, null if it is not defined
	 */

	public View getHeaderView() {
		return headerView;
	}

	/**
	 * Get the footer view, null if it is not defined
	 */
	
	public View getFooterView() {
		return footerView;
	}
}
