/*
 * Suggestion adapter for the phone field of SellPhoneAutoFillView. It keeps three lists: contacts
 * and purchase history handed in by the view, and displayList, the rows actually counted and
 * drawn. Ordinary rows show a name and phone and, on click, send both back to the view; a row
 * flagged footer offers to clear the history instead. Clearing empties the in-memory lists, the
 * SellHistoryStore cache and the PREF_SELL_HISTORY preferences that store writes.
 */
package com.opera.max.ui.v5.trafficsell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.opera.max.core.ApplicationEnvironment;

import java.util.ArrayList;
import java.util.List;

final class PhoneAutoFillAdapter extends BaseAdapter implements Filterable {

	final SellPhoneAutoFillView autoFillView;
	/**
	 * getCount and getView read only this list; contactList and historyList are sources, not what
	 * is drawn.
	 */
	List<ContactEntry> displayList = new ArrayList<ContactEntry>();
	List<ContactEntry> contactList = new ArrayList<ContactEntry>();
	List<ContactEntry> historyList = new ArrayList<ContactEntry>();
	private final LayoutInflater inflater;
	private SuggestionFilter filter;

	public PhoneAutoFillAdapter(SellPhoneAutoFillView phoneAutoFillView) {
		this.autoFillView = phoneAutoFillView;
		inflater = LayoutInflater.from(autoFillView.getContext());
	}

	/**
	 * Linear search of the contacts for an exact phone-string match, so differently spaced forms
	 * of a number do not match. A miss returns the localized "not in contacts" label rather than
	 * null, so callers always get text to show.
	 */
	public final String findNameByPhone(String phone) {
		for (ContactEntry contactEntry : contactList) {
			if (contactEntry.phone.equals(phone)) {
				return contactEntry.name;
			}
		}
		return this.autoFillView.getResources().getString(SellUtils.getStringRes("v5_sell_not_in_contact"));
	}

	/**
	 * Null or empty input is ignored and the previous history kept. A non-empty list is copied, so
	 * later changes to the caller's list do not show here.
	 */
	public final void setHistory(List<ContactEntry> history) {
		if (history != null && history.size() > 0) {
			historyList = new ArrayList<ContactEntry>(history);
		}
	}

	/**
	 * Unlike setHistory, the caller's list is kept by reference, not copied; empty input is
	 * likewise ignored.
	 */
	public final void setContacts(List<ContactEntry> contacts) {
		if (contacts != null && contacts.size() > 0) {
			contactList = contacts;
		}
	}

	public final ContactEntry getFirstHistory() {
		// Null when there is no history, otherwise the first stored entry.
		return SellUtils.isEmptyList(historyList) ? null : historyList.get(0);
	}

	@Override
	public final int getCount() {
		return displayList.size();
	}

	@Override
	public final Object getItem(int position) {
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {

		final ContactEntry entry = displayList.get(position);

		// An entry flagged footer is drawn as the "clear history" row. Its tag marks the view,
		// so views of the ordinary row type are never reused for it.
		if (entry.footer) {
			TextView clearView;

			if (convertView != null && convertView.getTag(SellUtils.getIdRes("v5_sell_tag_clear_history_view")) != null) {
				clearView = (TextView) convertView;
			} else {
				clearView = (TextView) inflater.inflate(SellUtils.getLayoutRes("v5_sell_auto_complete_hint"), null);
				clearView.setTag(SellUtils.getIdRes("v5_sell_tag_clear_history_view"), 0);
			}

			// The footer row's text and click listener are set on every bind, whether the view is
			// new or reused.
			clearView.setText(autoFillView.getResources().getString(SellUtils.getStringRes("v5_sell_clear_history")));

			clearView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PhoneAutoFillAdapter.this.clearHistory();
				}
			});

			return clearView;
		}

		final SuggestionViewHolder viewHolder;
		// A recycled view is reused only if it carries the ordinary-row tag; a clear-history view
		// never has it, so a fresh row is inflated instead.
		if (convertView != null && convertView.getTag(SellUtils.getIdRes("v5_sell_tag_display_history_view")) != null) {
			viewHolder = (SuggestionViewHolder) convertView.getTag(SellUtils.getIdRes("v5_sell_tag_display_history_view"));
		} else {
			convertView = inflater.inflate(SellUtils.getLayoutRes("v5_sell_phone_autofill_item"), null);
			viewHolder = new SuggestionViewHolder(this);
			viewHolder.primaryText = (TextView) convertView.findViewById(SellUtils.getIdRes("v5_sell_auto_fill_name"));
			viewHolder.secondaryText = (TextView) convertView.findViewById(SellUtils.getIdRes("v5_sell_auto_fill_phone"));
			convertView.setTag(SellUtils.getIdRes("v5_sell_tag_display_history_view, holder"));
		}

		// The listener is rebound on every call, so a click always hands this position's name and
		// phone to the view.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				autoFillView.showContact(entry.name, entry.phone);
			}
		});

		viewHolder.primaryText.setText(entry.name);
		viewHolder.secondaryText.setText(entry.phone);

		return convertView;
	}

	@Override
	public final Filter getFilter() {
		if (filter == null) {
			filter = new SuggestionFilter(this);
		}
		return filter;
	}

	/**
	 * Wipes history wherever it is held: both lists, the SellHistoryStore cache and every key in
	 * the PREF_SELL_HISTORY file, then refreshes the list. The cache must be cleared too, or the
	 * next saveRecord would write the old records back from memory.
	 */
	public final void clearHistory() {
		historyList.clear();
		displayList.clear();
		if (SellHistoryStore.cachedRecords != null) {
			SellHistoryStore.cachedRecords.clear();
		}
		SharedPreferences sp = ApplicationEnvironment.getAppContext().getSharedPreferences("PREF_SELL_HISTORY",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.apply();
		notifyDataSetChanged();
	}

}
