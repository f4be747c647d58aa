/*
 * Shows the user's order records as a paged list. onCreateView wires the list, footer, empty text,
 * loading view and retry button, then requests the first page. loadPage asks the request helper
 * for orders at an offset of page × 10. onOrderList receives the reply, appends or replaces
 * adapter rows, and picks which of the list, loading, empty or failure views is visible. loadPage
 * acts only while state is 0, and onOrderList resets it to 0.
 */
package com.opera.max.ui.v5.trafficsell;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.opera.max.core.purchase.Order;

import java.util.List;

public final class SellOrderRecordFragment extends SellBaseFragment {
	private View loadingView;

	private TextView emptyView;

	private ListView listView;

	private Animation loadingAnimation;

	private View retryButton;

	/**
	 * Number of pages loaded so far; this value times 10 is the offset of the next request.
	 */
	private int page;

	/**
	 * Set when the last page came back with at least 10 records.
	 */
	private boolean hasMore;

	/**
	 * Shown below the list while a further page loads.
	 */
	private View footerView;

	private int viewState;

	// 0: idle, 1: loading first page, 2: loading more
	int state;

	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public final void onScrollStateChanged(AbsListView view,
				int scrollState) {
			// Loads more when scrolling stops with the last row, the footer included, in view and
			// no request running.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& view.getAdapter() != null
					&& view.getAdapter().getCount() != 0
					&& view.getLastVisiblePosition() == view.getCount() - 1
					&& state == 0) {
				loadPage(true);
			}
		}

		@Override
		public final void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};
	private OrderRecordAdapter adapter;

	// Treats the literal text "null" as empty as well.
	static boolean isEmptyValue(String s) {
		// For example, null, "" and "null" all count as empty.
		return TextUtils.isEmpty(s) || s.equals("null");
	}

	@Override
	protected final String getTitle() {
		return getString(SellUtils.getStringRes("v5_sell_order_record"));
	}

	@Override
	protected final int getPageType() {
		return 4;
	}

	@Override
	@SuppressLint("InflateParams")
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(
				SellUtils.getLayoutRes("v5_sell_fragment_record"), container,
				false);
		footerView = inflater.inflate(
				SellUtils.getLayoutRes("v5_sell_listview_footer"), null);
		footerView.setVisibility(View.GONE);
		listView = (ListView) view.findViewById(SellUtils
				.getIdRes("v5_sell_record_list"));
		listView.setOnScrollListener(scrollListener);
		listView.addFooterView(footerView);
		emptyView = (TextView) view.findViewById(SellUtils
				.getIdRes("v5_sell_no_content"));
		loadingView = view.findViewById(SellUtils
				.getIdRes("v5_sell_loading"));
		retryButton = view.findViewById(SellUtils
				.getIdRes("v5_sell_try_again"));
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				loadPage(false);
			}
		});
		adapter = new OrderRecordAdapter(this);
		listView.setAdapter(adapter);
		loadingAnimation = AnimationUtils.loadAnimation(getActivity(),
				SellUtils.getAnimRes("v5_sell_loading"));
		// The request helper is set up before the first loadPage, which uses it.
		super.initRequestHelper();
		loadPage(false);
		return view;
	}

	private void loadPage(boolean loadmore) {
		if (state == 0) {
			if (loadmore) {
				if (hasMore) {
					setState(2);
					footerView.setVisibility(View.VISIBLE);
				}
			} else {
				// A first-page load shows the loading view in place of the list.
				setState(1);
				updateViewState(2);
			}
			// The offset is page × 10: 0 for the first page, and 10 after one page has arrived.
			super.getRequestHelper().listOrders(page * 10);
		}
	}

	@Override
	public final void onOrderList(int status, List<Order> records) {
		// State 2 is a load-more reply: only a successful, non-empty page is appended, and any
		// other reply just hides the footer.
		if (state == 2) {
			if (1000 == status && !SellUtils.isEmptyList(records)) {
				page++;
				// A full page of 10 leaves paging open; a page of 7 ends it.
				hasMore = records.size() >= 10;
				adapter.appendRecords(records);
			}
			footerView.setVisibility(View.GONE);
		} else if (state == 1) {
			switch (status) {
			case 1000:
				if (!SellUtils.isEmptyList(records)) {
					page++;
					hasMore = records.size() >= 10;
					updateViewState(0);
					adapter.replaceRecords(records);
				} else {
					updateViewState(1);
				}
				break;

			// Status 1001 shows the failure text with the retry button; any other status shows the
			// empty text.
			case 1001:
				updateViewState(3);
				break;
			default:
				updateViewState(1);
			}
		}
		// Returns to idle whatever the outcome, so the next scroll or retry can load.
		setState(0);
	}

	private synchronized void setState(int newState) {
		state = newState;
	}

	// 0: list, 1: empty, 2: loading, 3: request failed
	private void updateViewState(int newState) {
		viewState = newState;
		// Any earlier animation is cleared first; only state 2 attaches it again.
		loadingView.clearAnimation();
		switch (viewState) {
		case 0:
			listView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			retryButton.setVisibility(View.GONE);
			break;
		case 2:
			listView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			retryButton.setVisibility(View.GONE);
			loadingView.setAnimation(loadingAnimation);
			break;
		case 3:
			listView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setText(SellUtils.getStringRes("v5_sell_request_failed"));
			retryButton.setVisibility(View.VISIBLE);
			break;

		case 1:
			listView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			retryButton.setVisibility(View.GONE);
			emptyView.setText(SellUtils.getStringRes("v5_order_record_empty"));
			break;
		}
	}
}
