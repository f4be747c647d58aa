/*
 * Expandable detail-page section that lists a pass's apps in a grid, using PassGridAdapter for
 * cells and GridItemClickListener to route taps back to onSelected. The section is shown open as
 * soon as its content is inflated.
 */
package com.opera.max.ui.pass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.opera.max.R;
import com.opera.max.core.update.AppSummary;

public final class PassGridExpandHelper extends DetailPageExpandContentHelper {

    /**
     * The adapter reads dataItem only when the grid asks for cells, not while being constructed
     * here.
     */
    private ListAdapter adapter = new PassGridAdapter(this);

    public PassGridExpandHelper(Context context, AppSummary data) {
        super(context, data);
    }

    @Override
    protected final int getTitleResId() {
        return R.string.detail_page_program_full_list_expand_label;
    }

    @Override
    protected final View createContentView(ViewGroup parent) {
        GridViewEx view = (GridViewEx) LayoutInflater.from(context).inflate(R.layout.detail_page_program_full_list_view, parent, false);
        view.setAdapter(adapter);
        view.setOnItemClickListener(new GridItemClickListener(this));
        return view;
    }

    @Override
    protected final void inflateContent(ViewGroup content) {
        super.inflateContent(content);

        // After the superclass builds the content, visibility, the up arrow and the expanded flag
        // are all set together, so the section starts in a consistent open state.
        contentView.setVisibility(View.VISIBLE);
        mTitleExpandArrow.setImageResource(R.drawable.up_arrow);
        expanded = true;
    }

    @Override
    protected final void onSelected(int position) {
        super.onSelected(position);
    }
}
