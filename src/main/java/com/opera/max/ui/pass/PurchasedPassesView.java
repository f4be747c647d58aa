/*
 * Horizontally scrolling strip with one cell per purchased PassGroup, showing the selected pass's
 * icon and what remains of it. setPasses reuses existing cells by position, trims extra ones,
 * inflates missing ones, sets edge margins and binds each cell's click to its group. Each call
 * first drops the usage-tracker listeners of the previous holders. updateDurationLabel formats the
 * remaining value as time or data and colours it by usage limit.
 */
package com.opera.max.ui.pass;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.opera.max.core.update.ImageLoader;
import com.opera.max.core.update.Pass;
import com.opera.max.core.update.PassGroup;
import com.opera.max.core.update.UpdateManager;
import com.opera.max.ui.base.ByteSize;
import com.opera.max.ui.base.CompactSizeFormatter;
import com.opera.max.ui.base.TimeSpan;
import com.drarino.pass.R;

import java.util.LinkedList;
import java.util.List;

public class PurchasedPassesView extends HorizontalScrollView {
	/**
	 * Row of cells inside the inflated layout; after setPasses it has exactly one child per entry
	 * in passes.
	 */
	private LinearLayout container;
	private ImageLoader imageLoader;
	PassSelectionListener2 listener;
	/**
	 * Holders for the current cells, rebuilt on every setPasses call.
	 */
	private List<PurchasedPassViewHolder> rows;
	private List<PassGroup> passes;

	public PurchasedPassesView(Context context) {
		super(context);
		init(context);
	}

	public PurchasedPassesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PurchasedPassesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.drarino_view_purchased_passes_group, this, true);

		container = (LinearLayout)findViewById(R.id.content);

		rows = new LinkedList<PurchasedPassViewHolder>();
		imageLoader = ImageLoader.getInstance(context);
		setHorizontalScrollBarEnabled(false);
		setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	public void setOnPurchasedPassClickListener(PassSelectionListener2 listener) {
		this.listener = listener;
	}

	/**
	 * The same value is read two ways: for a timed pass (duration > 0) it is treated as
	 * milliseconds and shown as time left, otherwise as bytes and shown as data left.
	 */
	final void updateDurationLabel(TextView tv, Pass pass, long timestamp) {
		String text;
		if (pass.duration > 0) {
			Context context = getContext();
			TimeSpan span = TimeSpan.fromMillis(timestamp);
			switch (span.unit) {
				case WEEKS:
					// Weeks are shown as days, so a span of 2 weeks reads as 14 days.
					text = context.getString(R.string.days_left2, span.count * 7);
					break;
				case DAYS:
					text = context.getString(R.string.days_left2, span.count);
					break;
				case HOURS:
					// hours left
					text = context.getString(R.string.pass_store_my_pass_duration_remain_hour, span.count);
					break;
				case MINUTES:
					// minutes left
					text = context.getString(R.string.pass_store_my_pass_duration_remain_minute, span.count);
					break;
				default:
					// Any other unit falls back to the minutes string with its count.
					text = context.getString(R.string.pass_store_my_pass_duration_remain_minute, span.count);
					break;
			}
		} else {
			text = getContext().getString(R.string.data_left2,
				new CompactSizeFormatter().format(ByteSize.fromBytes(timestamp)));
		}
		// The colour depends only on whether PassUtils reports the value as within the pass's
		// usage limit, for both time and data passes.
		int color = getContext().getResources().getColor(
			PassUtils.isWithinUsageLimit(pass, timestamp) ? R.color.text_pass_usage_normal
				: R.color.text_pass_usage_maximum);

		tv.setText(text);
		tv.setTextColor(color);
	}

	public final void setPasses(final List<PassGroup> passes) {
		this.passes = passes;
		// Old holders are detached from their usage trackers first, so they stop receiving updates
		// for cells that are about to be rebound.
		for (PurchasedPassViewHolder item : rows) {
			if (item.usageTracker != null) {
				item.usageTracker.removeListener(item.listener);
				item.usageTracker = null;
			}
		}
		rows.clear();

		// Surplus cells from a longer earlier list are removed from the end; for example, 5 cells
		// and 3 passes removes 2 cells starting at index 3.
		if (container.getChildCount() > this.passes.size()) {
			container.removeViews(this.passes. size(), container.getChildCount()
				- this.passes.size());
		}

		for (int i = 0; i < this.passes.size(); i++) {
			final PassGroup group = this.passes.get(i);
			View view = container.getChildAt(i);
			// getChildAt returns null past the last child, so missing cells are inflated and
			// appended in order.
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(
					R.layout.drarino_widget_purchased_pass_group_item, container, false);
				container.addView(view);
			}

			LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams)view.getLayoutParams();
			// The first cell gets the side margin on its left, the last cell gets it on its right,
			// and all others get the gap on their right. With a single pass only this first branch
			// runs, giving the side margin on the left and the gap on the right.
			if (i == 0) {
				lparams.leftMargin = getContext().getResources()
					.getDimensionPixelOffset(R.dimen.mine_pass_left_side_margin);
				lparams.rightMargin = getContext().getResources()
					.getDimensionPixelOffset(R.dimen.mine_pass_item_space);
			} else if (i == this.passes.size() - 1) {
				lparams.leftMargin = 0;
				lparams.rightMargin = getContext().getResources()
					.getDimensionPixelOffset(R.dimen.mine_pass_left_side_margin);
			} else {
				lparams.leftMargin = 0;
				lparams.rightMargin = getContext().getResources()
					.getDimensionPixelOffset(R.dimen.mine_pass_item_space);
			}

			// The listener field is read at click time, so a listener set later still takes
			// effect.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public final void onClick(View v) {
					if (listener != null){
						listener.onPassSelected(group);
					}
				}
			});

			getContext();
			PurchasedPassViewHolder item;
			Pass pass;
			pass = group.selected;
			item = new PurchasedPassViewHolder(this, pass, view);

			// fill cell
			long timestamp = UpdateManager.getInstance().getTimestamp(group.selected);
			ImageView icon = (ImageView)view.findViewById(R.id.icon);
			TextView title = (TextView)view.findViewById(R.id.text);
			imageLoader.displayImage(group.selected.icon.url, icon, R.drawable.drarino_pass_default);

			updateDurationLabel(title, group.selected, timestamp);

			rows.add(item);
		}
	}
}
