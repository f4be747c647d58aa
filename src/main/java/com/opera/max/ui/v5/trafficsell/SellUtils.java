/*
 * Collects static helpers for the sell screens: reading phone numbers from the contacts provider,
 * normalising and grouping mobile numbers, formatting money amounts, hiding the keyboard, showing
 * a single tagged dialog, and resolving resources by name. Both contact loaders pass each raw
 * number through extractPhone, and loadContacts also passes it through formatPhone. The get…Res
 * methods look names up at runtime in the app package, which lets the other classes refer to
 * layouts, ids and strings by name.
 */
package com.opera.max.ui.v5.trafficsell;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.util.DeviceInfo;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SellUtils {
	/**
	 * Compiled on first use by extractPhone and reused after that.
	 */
	private static Pattern phonePattern;

	/**
	 * Display name at index 0 and number at index 1, as loadContacts reads them.
	 */
	private static final String[] CONTACT_PROJECTION = new String[] {
			"display_name", "data1" };

	/**
	 * Returns one entry for each number that yields a mobile number, in provider order. Any
	 * exception ends the scan and returns what was read so far, so the result is never null.
	 */
	public static List<ContactEntry> loadContacts(Context context) {
		List<ContactEntry> contacts = new ArrayList<ContactEntry>();
		Cursor cursor = null;
		try {
			cursor = context
					.getContentResolver()
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							CONTACT_PROJECTION, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				String phone = extractPhone(cursor.getString(1));
				// For example, "0 12345678901" becomes "12345678901" and then "123 4567 8901". A
				// number with no match becomes "" and is skipped.
				if (!TextUtils.isEmpty(phone = formatPhone(phone))) {
					String name = cursor.getString(0);
					contacts.add(new ContactEntry(name, phone));
				}
			}
		} catch (IllegalStateException e) {
		} catch (Exception e) {
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		return contacts;
	}

	/**
	 * Strips spaces, then keeps the 11 digits that start with 1 and end the string. Null or empty
	 * input, or no such ending, gives "".
	 */
	public static String extractPhone(String phone) {
		if (TextUtils.isEmpty(phone)) {
			return "";
		}
		phone = phone.replace(" ", "");

		if (phonePattern == null) {
			// The pattern is anchored only at the end, so any leading prefix, such as a country
			// code, is dropped.
			phonePattern = Pattern.compile("1[0-9]{10}$");
		}

		Matcher matcher = phonePattern.matcher(phone);
		if (matcher.find()) {
			phone = matcher.group(0);
		} else {
			phone = "";
		}
		return phone;
	}

	/**
	 * get contact
	 */
	public static ContactInfo loadContact(Uri contactUri, Activity activity) {
		// Returns null for a null URI, a null cursor or a URI with no rows. A contact with no
		// numbers keeps an empty phones list. An exception midway returns whatever was built by
		// then. Numbers here are extracted but not grouped, unlike in loadContacts.
		if (contactUri == null) {
			return null;
		}
		ContactInfo contact = null;
		String contactId = null;
		String hasPhone = null;
		Cursor cursor = null;
		Cursor pCur = null;
		try {
			cursor = activity.managedQuery(contactUri, null, null, null, null);
			if (cursor == null) {
				return null;
			}
			if (cursor.moveToFirst()) {
				String contactDisplayName = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));

				contactId = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.Contacts._ID));

				hasPhone = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
				contact = new ContactInfo(contactDisplayName);

				// Phone rows are queried only when the contact's has-phone column reads "1".
				if (hasPhone.equalsIgnoreCase("1")) {
					String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID
							+ "=" + contactId;
					pCur = activity
							.getContentResolver()
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null, selection, null, null);

					while (pCur.moveToNext()) {
						String contactPhone = extractPhone(pCur
								.getString(pCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));

						// Numbers that yield no mobile number are dropped.
						if (!TextUtils.isEmpty(contactPhone)) {
							contact.phones.add(contactPhone);
						}
					}
				}

			}
		} catch (Exception e) {
		} finally {
			// Both cursors are released in the finally block, whether or not the queries
			// succeeded.
			try {
				pCur.close();
			} catch (Exception ee) {
			}
			try {
				activity.stopManagingCursor(cursor);
				cursor.close();
			} catch (Exception ee) {
			}
		}
		return contact;
	}

	public static CharSequence formatYen(double amount) {
		StringBuilder builder = new StringBuilder();
		// For example, 1234.5 gives "¥1,234.5" in a locale with comma grouping.
		return builder.append("¥").append(formatAmount(amount));
	}

	public static CharSequence formatYuan(double amount) {
		StringBuilder builder = new StringBuilder();
		return builder.append(formatAmount(amount)).append("元");
	}

	/**
	 * Uses the default locale, with up to 2 decimals and none for whole amounts: 3.0 gives "3" and
	 * 2.456 gives "2.46".
	 */
	private static CharSequence formatAmount(double amount) {
		NumberFormat formatter = NumberFormat.getInstance();
		formatter.setMaximumFractionDigits(2);
		formatter.setMinimumFractionDigits(0);
		return formatter.format(amount);
	}

	public static boolean isValidPhone(String phone) {
		// True when extractPhone finds a mobile number; for example, "123 4567 8901" is valid once
		// its spaces are removed.
		return !TextUtils.isEmpty(extractPhone(phone));
	}

	public static void hideKeyboard(Activity activity) {
		InputMethodManager manager = (InputMethodManager) activity
				.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);

		// Without a focused view there is no window token to hide the keyboard from.
		if (activity.getCurrentFocus() == null){
			return;
		}
		manager.hideSoftInputFromWindow(activity.getCurrentFocus()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * show
	 */
	public static void showDialog(FragmentManager fm, DialogFragment dialog) {
		if (fm == null) {
			return;
		}
		FragmentTransaction ft = fm.beginTransaction();
		// Any fragment already tagged "dialog" is removed in the same transaction, so this path
		// keeps at most one such dialog.
		Fragment prev = fm.findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		dialog.show(ft, "dialog");
	}

	/**
	 * 80%
	 */
	public static int getDialogWidth() {
		// For example, a 1080 × 1920 screen gives 864.
		return (int) (Math.min(DeviceInfo.getScreenWidth(),
				DeviceInfo.getScreenHeight()) * 0.8f);
	}

	/**
	 * Removes spaces, then groups the digits as 3-4-rest: "1234" becomes "123 4" and "12345678901"
	 * becomes "123 4567 8901". Three digits or fewer are returned unchanged.
	 */
	public static String formatPhone(String phone) {
		phone = phone.replace(" ", "");
		if (phone.length() > 3) {
			if(phone.length()>3 && phone.length()<=7){
				phone = (new StringBuilder())
						.append(phone.substring(0, 3))
						.append(" ")
						.append(phone.substring(3, phone.length()))
						.toString();
			}else{
				phone = (new StringBuilder())
						.append(phone.substring(0, 3))
						.append(" ")
						.append(phone.substring(3, 7))
						.append(" ")
						.append(phone.substring(7, phone.length()))
						.toString();
			}
		}
		return phone;
	}

	public static boolean isEmptyList(List<?> list) {
		return list == null || list.size() == 0;
	}

	/**
	 * Returns 0 when no id resource has this name, as Resources.getIdentifier does; the other
	 * get…Res methods work the same way for their own resource types.
	 */
	public static int getIdRes(String name) {
		Context appContext = ApplicationEnvironment.getAppContext();
		return appContext.getResources().getIdentifier(name, "id",appContext.getPackageName());
	}

	public static int getStringRes(String name){
		Context appContext = ApplicationEnvironment.getAppContext();
		return appContext.getResources().getIdentifier(name,"string",appContext.getPackageName());
	}

	public static int getColorRes(String name){
		Context appContext = ApplicationEnvironment.getAppContext();
		return appContext.getResources().getIdentifier(name, "color",appContext.getPackageName());
	}

	public  static  int getDrawableRes(String name){
		Context appContext = ApplicationEnvironment.getAppContext();
		return appContext.getResources().getIdentifier(name,"drawable",appContext.getPackageName());
	}

	public static int getAnimRes(String name){
		Context appContext = ApplicationEnvironment.getAppContext();
		return appContext.getResources().getIdentifier(name,"anim",appContext.getPackageName());
	}

	public static int getLayoutRes(String name){
		Context appContext = ApplicationEnvironment.getAppContext();
		return appContext.getResources().getIdentifier(name, "layout", appContext.getPackageName());
	}

	public static int getDimenRes(String name){
		Context appContext = ApplicationEnvironment.getAppContext();
		return appContext.getResources().getIdentifier(name, "dimen",appContext.getPackageName());
	}

	public static int  getRawRes(String name){
		Context appContext = ApplicationEnvironment.getAppContext();
		return appContext.getResources().getIdentifier(name,"raw",appContext.getPackageName());
	}
}
