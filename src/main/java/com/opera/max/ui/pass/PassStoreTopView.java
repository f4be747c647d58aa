/*
 * Header view of the pass store that shows one of two layouts, chosen from StatusManager's active
 * groups. A TopViewState object for each mode builds the child view, and refresh swaps that child
 * every time it runs.
 */
package com.opera.max.ui.pass;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.opera.max.core.update.StatusManager;
import com.opera.max.core.update.UpdateType;
import com.drarino.pass.R;

public class PassStoreTopView extends LinearLayout {
	private TopViewState state;

	PassStoreListener listener;
	private View currentView;

	public static PassStoreTopView inflate(LayoutInflater inflater, ViewGroup parent) {
		PassStoreTopView instance = (PassStoreTopView)inflater.inflate(
			R.layout.drarino_view_pass_store_top, parent, false);
		return instance;
	}

	public PassStoreTopView(Context context) {
		super(context);
	}

	public PassStoreTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PassStoreTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListener(PassStoreListener listener) {
		this.listener = listener;
	}

	public final void refresh() {
		boolean hasSubscription = StatusManager.getInstance().isLoaded(UpdateType.Active);
		boolean isEmpty = StatusManager.getInstance().getActiveGroups().isEmpty();
		// Empty is chosen only when there are no active groups and the Active update is loaded; no
		// groups before loading gives Normal.
		TopViewMode newMode = isEmpty ? hasSubscription ? TopViewMode.Empty : TopViewMode.Normal
			: TopViewMode.Normal;

		if (currentView != null) {
			removeView(currentView);
			currentView = null;
		}

		// The state object is kept while the mode stays the same, but its view is rebuilt on every
		// refresh.
		if (state == null || newMode != state.getMode()) {
			if (newMode == TopViewMode.Empty) {
				state = new EmptyTopState(this);
			} else {
				state = new NormalTopState(this);
			}
		}

		currentView = state.createView(getContext(), this);
		LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
			LayoutParams.WRAP_CONTENT);
		// Index 0 keeps the header above any other children.
		addView(currentView, 0, lp);
	}
}
