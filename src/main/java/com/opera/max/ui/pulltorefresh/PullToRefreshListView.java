/*
 * Wraps a ListView in a vertical LinearLayout below a header that starts at height zero, and
 * drives the header by resizing it. onInterceptTouchEvent records where a touch starts and takes
 * over the gesture once the list sits at its top and the finger has moved down past the touch
 * slop. onTouchEvent then sizes the header to half the finger's travel and, on release, either
 * starts refreshing or shrinks the header back. pulling, startY and pullDistance carry one
 * gesture's state between these calls, and refreshing blocks new pulls until onRefreshComplete.
 */
package com.opera.max.ui.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drarino.pass.R;
import com.opera.max.ui.pulltorefresh.internal.DonutLoadingLayout;
import com.opera.max.ui.pulltorefresh.internal.LoadingLayout;
import com.opera.max.ui.pulltorefresh.internal.RotateLoadingLayout;

/**
 * A ListView under a refresh header. Pulling the list down from its top opens the header; a
 * release past the header's height refreshes and calls the OnRefreshListener, a shorter one closes
 * the header again. setRefreshing shows the refreshing header without calling the listener, and
 * onRefreshComplete closes it.
 */
public class PullToRefreshListView extends LinearLayout {

    private final ListView listView;
    private final FrameLayout listFrame;
    private final LoadingLayout header;
    /**
     * The downward travel, in pixels, that a move must exceed before it counts as a pull.
     */
    private final int touchSlop;
    /**
     * Only PULL_FROM_START lets a gesture open the header, and setRefreshing works in any mode.
     */
    private PullMode mode;
    private OnRefreshListener<ListView> listener;
    private boolean refreshing;
    private boolean pulling;
    private float startY;
    private float pullDistance;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        // Without the attribute, the default value 1 maps to PULL_FROM_START.
        mode = PullMode.fromValue(a.getInteger(R.styleable.PullToRefresh_ptrMode, 1));
        // ptrAnimationStyle 0 turns an image, any other value draws the donut ring.
        if (a.getInteger(R.styleable.PullToRefresh_ptrAnimationStyle, 1) == 0) {
            header = new RotateLoadingLayout(context, PullMode.PULL_FROM_START, Orientation.VERTICAL, a);
        } else {
            header = new DonutLoadingLayout(context, PullMode.PULL_FROM_START, Orientation.VERTICAL);
        }
        a.recycle();

        listView = new ListView(context);
        listView.setId(android.R.id.list);
        listFrame = new FrameLayout(context);
        listFrame.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Height zero keeps the header hidden until a pull or setRefreshing resizes it, and the
        // frame's weight of 1 takes the rest of the height.
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addView(listFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1F));
    }

    public final ListView getRefreshableView() {
        return listView;
    }

    public final LoadingLayout getLoadingLayoutProxy() {
        return header;
    }

    public final void setMode(PullMode mode) {
        this.mode = mode;
    }

    public final PullMode getMode() {
        return mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<ListView> listener) {
        this.listener = listener;
    }

    public final void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    /**
     * The empty view is moved over the list, out of any parent it had; the one it replaces is
     * taken away.
     */
    public final void setEmptyView(View emptyView) {
        View old = listView.getEmptyView();
        // The old view is removed only when it sits in the list frame, so a view the caller placed
        // elsewhere is left alone.
        if (old != null && old != emptyView && old.getParent() == listFrame) {
            listFrame.removeView(old);
        }
        if (emptyView != null && emptyView.getParent() != listFrame) {
            ViewParent parent = emptyView.getParent();
            // A view can have only one parent, so it is detached before it is added to the frame.
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(emptyView);
            }
            listFrame.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        listView.setEmptyView(emptyView);
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        super.setVerticalScrollBarEnabled(enabled);
        // listView is final but is still null while the superclass constructor runs, so a call
        // made from there only affects this layout.
        if (listView != null) {
            listView.setVerticalScrollBarEnabled(enabled);
        }
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Shows the refreshing header, as a pull would, without calling the listener. */
    public final void setRefreshing() {
        if (!refreshing) {
            refreshing = true;
            // WRAP_CONTENT lets the header take its full natural height while it refreshes.
            showHeader(LayoutParams.WRAP_CONTENT);
            header.startRefreshing();
        }
    }

    public final void onRefreshComplete() {
        refreshing = false;
        resetHeader();
    }

    private boolean isReadyForPull() {
        if (mode != PullMode.PULL_FROM_START || refreshing) {
            return false;
        }
        // An empty list can always be pulled because there is nothing to scroll.
        if (listView.getCount() == 0) {
            return true;
        }
        View first = listView.getChildAt(0);
        // Otherwise the first item must be visible with its top not above the list's top padding.
        // For example, a first child at top 0 with padding 0 qualifies, but one scrolled to -5
        // does not.
        return listView.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= listView.getPaddingTop());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move counts, because event.getY() - startY must exceed
                // touchSlop; an upward drag leaves the events with the list.
                if (!pulling && isReadyForPull() && event.getY() - startY > touchSlop) {
                    pulling = true;
                    header.onPullReady();
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the list, so later events go to
        // onTouchEvent.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                // Claiming the down event when the list is ready lets moves that the list did not
                // consume reach this view.
                return isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (!pulling) {
                    if (!isReadyForPull() || event.getY() - startY <= touchSlop) {
                        return false;
                    }
                    pulling = true;
                    header.onPullReady();
                }
                // The header follows half the finger's travel.
                pullDistance = Math.max(0F, (event.getY() - startY) / 2F);
                // An upward drag past the start keeps the header at height 0. For example, a
                // 240-pixel drag gives a pullDistance of 120, which is progress 1 against a
                // 120-pixel header and shows the release label.
                showHeader((int) pullDistance);
                float progress = getPullProgress();
                header.setPullProgress(progress);
                if (progress >= 1F) {
                    header.showReleaseLabel();
                } else {
                    header.onPullReady();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!pulling) {
                    return false;
                }
                pulling = false;
                // Only a finger lifted at full progress refreshes; a cancel or an early lift
                // shrinks the header back.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && getPullProgress() >= 1F) {
                    // setRefreshing runs before the listener, so the header already shows the
                    // refreshing state when onRefresh is called.
                    setRefreshing();
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    resetHeader();
                }
                return true;
            default:
                return false;
        }
    }

    private float getPullProgress() {
        // The header's full height is its height with no limit; while pulled it is only as tall as
        // the pull. A header without height counts any pull past the touch slop as a full one.
        header.measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 0), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int size = header.getMeasuredHeight();
        // For example, a pullDistance of 60 against a measured height of 120 gives 0.5.
        return size > 0 ? pullDistance / size : 1F;
    }

    private void showHeader(int height) {
        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.height = height;
        header.setLayoutParams(params);
        header.showTextView();
    }

    private void resetHeader() {
        pullDistance = 0;
        header.resetViews();
        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.height = 0;
        header.setLayoutParams(params);
    }
}
