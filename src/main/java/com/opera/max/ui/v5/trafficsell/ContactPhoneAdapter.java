/*
 * Backs the contact-choice list: each row shows one phone of the dialog's contact, and tapping it
 * posts a ContactSelection on EventBus and dismisses the dialog.
 */
package com.opera.max.ui.v5.trafficsell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.opera.max.core.util.EventBus;

import java.util.List;

/**
 * contact adapter
 */
public final class ContactPhoneAdapter extends BaseAdapter {
	private final List<String> phones;

	private final LayoutInflater inflater;

	/**
	 * The dialog must be built with a contact, since getView reads dialog.contact.name for every
	 * row.
	 */
	final ContactChoiceDialog dialog;

	public ContactPhoneAdapter(ContactChoiceDialog contactDialog,
			Context context, List phones) {
		dialog = contactDialog;
		// The list is kept, not copied, so later changes to the contact's phones show after the
		// next notifyDataSetChanged.
		this.phones = phones;
		inflater = LayoutInflater.from(context);
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		// One row per number; an empty list gives an empty dialog.
		return phones.size();
	}

	@Override
	public final Object getItem(int pos) {
		// Returns the position itself, not the phone string.
		return pos;
	}

	@Override
	public final long getItemId(int pos) {
		return pos;
	}

	@Override
	@SuppressLint("InflateParams")
	public final View getView(final int position, View convertView,
			ViewGroup parent) {
		View view;
		if (convertView == null) {
			// A new row is inflated without a parent and is later reused through convertView.
			view = inflater.inflate(
					SellUtils.getLayoutRes("v5_sell_choice_contact_item_view"),
					null);
		} else {
			view = convertView;
		}

		TextView textView = (TextView) view.findViewById(SellUtils
			.getIdRes("v5_sell_phone"));
		// Two spaces before the bracket, e.g. "12345678901  (Name)". Only the phone is posted as
		// the selection label.
		final String label = String.format("%s  (%s)", new Object[] {
			phones.get(position), dialog.contact.name
		});
		textView.setText(label);
		// Set again on each bind, so a recycled row posts the phone of its current position.
		textView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				EventBus.post(new ContactSelection(phones.get(position),
						dialog.contact.name));
				dialog.dismiss();
			}
		});
		return view;
	}

}
