/*
 * Shows one contact's phone numbers in a cancelable list dialog. The contact passed in goes to
 * ContactPhoneAdapter, which builds one row per number; tapping a row posts the choice and
 * dismisses this dialog.
 */
package com.opera.max.ui.v5.trafficsell;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 联系人选择面板
 */
public final class ContactChoiceDialog extends BaseDialogFragment {

	/**
	 * Read by ContactPhoneAdapter for the name shown beside each number.
	 */
	final ContactInfo contact;

	private final ContactPhoneAdapter adapter;

	public ContactChoiceDialog(Context context, ContactInfo contact) {
		this.contact = contact;
		adapter = new ContactPhoneAdapter(this, context, contact.phones);
	}

	/**
	 * Used by the framework when it recreates the fragment; no contact is held.
	 */
	public ContactChoiceDialog() {
		this.contact = null;
		adapter = null;
	}

	@Override
	public final void onStart() {
		super.onStart();
		// Back and outside taps may cancel this dialog, unlike LoadingDialog.
		setCancelable(true);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(
				SellUtils.getLayoutRes("v5_sell_choice_contact_dialog"),
				container);
		ListView listView = (ListView) view.findViewById(SellUtils
				.getIdRes("v5_sell_listview"));
		listView.setAdapter(adapter);
		return view;
	}

}
