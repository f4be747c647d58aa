/*
 * Edits the province, operator, package and inquiry code of the SMS traffic account for one SIM
 * slot. showDialog builds the dialog with a slot and a guide flag and shows it in the current
 * activity; when the fragment is re-created, both values come back from saved state in onCreate.
 * createContentView loads the account and fills each row from the stored values or from slot
 * defaults. Each row click opens a ChoiceDialog or an InputDialog whose callback rewrites the row
 * text and sets a changed flag. onOK then validates the rows, saves them to the account, reports
 * the changes to StatsReporter and posts a SlotChangedEvent.
 */
package com.opera.max.ui.pass.dialogs;

import android.app.FragmentManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.opera.max.R;
import com.opera.max.core.settings.CoreSettings;
import com.opera.max.core.sim.SlotChangedEvent;
import com.opera.max.core.traffic_package.TrafficPackageManager;
import com.opera.max.core.traffic_package.sms.SmsTrafficPackage;
import com.opera.max.core.traffic_package.store.InquiryCodeChangeEvent;
import com.opera.max.core.traffic_package.store.OperatorChangeEvent;
import com.opera.max.core.traffic_package.store.OperatorUtils;
import com.opera.max.core.traffic_package.store.ProvinceChangeEvent;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.EventBus;
import com.opera.max.core.util.GeoLocator;
import com.opera.max.core.util.PhoneAreaCode;
import com.opera.max.core.util.ReplaceableToast;
import com.opera.max.core.util.StatsReporter;
import com.opera.max.ui.base.BaseActivity;

import java.util.List;

public class SmsPackageEditDialog extends ConfirmDialogBase implements View.OnClickListener {
	TextView provinceText;
	TextView operatorText;
	TextView packageText;
	TextView inquiryCodeText;
	List<String> provinceList;
	List<String> operatorList;
	List<String> packageList;

	private String defaultProvince;
	private String defaultOperator;
	private String defaultPackage;
	/**
	 * Placeholder shown for an empty value; any row showing it counts as unset in onClick and
	 * onOK.
	 */
	private String unsetText;
	private String selectHint;

	/**
	 * Set by the picker callbacks and read by onOK to decide which changes to report and whether
	 * to save the inquiry code.
	 */
	boolean provinceChanged;
	boolean operatorChanged;
	boolean packageChanged;
	boolean inquiryChanged;

	SmsTrafficPackage smsPackage;

	protected int slotId = 0;
	/**
	 * When true, the inquiry row is hidden and the guide bubble stays visible; when false, the
	 * guide bubble is hidden.
	 */
	protected boolean showGuide = false;

	private View guideView;
	private View inquiryRow;

	/**
	 * Needed so the framework can re-create the fragment; slotId and showGuide then come from
	 * saved state.
	 */
	public SmsPackageEditDialog() {

	}

	private SmsPackageEditDialog(int slotId, boolean showGuide) {
		this.slotId = slotId;
		this.showGuide = showGuide;
	}

	public static void showDialog(int slotId, boolean showGuide) {
		SmsPackageEditDialog d = new SmsPackageEditDialog(slotId, showGuide);

		BaseActivity current = BaseActivity.getCurrent();
		FragmentManager fm = current.getFragmentManager();
		d.show(fm, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (null != savedInstanceState) {
			slotId = savedInstanceState.getInt("SLOT_ID_KEY", -1);
			showGuide = savedInstanceState.getBoolean("SHOW_GUIDE_KEY", false);
		}
	}

	@Override
	protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
		// The slot's account must be a SmsTrafficPackage, or the cast throws ClassCastException.
		smsPackage = (SmsTrafficPackage) TrafficPackageManager.getInstance().getTrafficAccount(slotId);

		View view = inflater.inflate(R.layout.pass_sms_package_edit_dialog, container, false);
		view.findViewById(R.id.pass_sms_package_edit_province_row).setOnClickListener(this);
		view.findViewById(R.id.pass_sms_package_edit_operator_row).setOnClickListener(this);
		view.findViewById(R.id.pass_sms_package_edit_package_row).setOnClickListener(this);
		view.findViewById(R.id.pass_sms_package_edit_inquirycode_row).setOnClickListener(this);

		guideView = view.findViewById(R.id.pass_sms_bubble);
		inquiryRow = view.findViewById(R.id.pass_sms_package_edit_inquirycode_layout);

		provinceText = (TextView) view.findViewById(R.id.pass_sms_package_edit_province_value);
		operatorText = (TextView) view.findViewById(R.id.pass_sms_package_edit_operator_value);
		packageText = (TextView) view.findViewById(R.id.pass_sms_package_edit_package_value);
		inquiryCodeText = (TextView) view.findViewById(R.id.pass_sms_package_edit_inquirycode_value);

		provinceList = PhoneAreaCode.allProvinces();

		// Fallbacks apply when a stored value is null or empty: an empty province shows
		// regionOrDefault for the slot, and an empty operator shows the slot's operator name.
		String prov = smsPackage.getProvince();
		defaultProvince = TextUtils.isEmpty(prov) ? PhoneAreaCode.regionOrDefault(slotId) : prov;

		operatorList = OperatorUtils.getOperatorNames();

		String oper = smsPackage.getOperator();
		defaultOperator = TextUtils.isEmpty(oper) ? OperatorUtils.getOperatorName(slotId) : oper;

		// Package choices are loaded for the operator that will be displayed, so the list and the
		// row agree.
		packageList = OperatorUtils.getPackageNames(defaultOperator);
		defaultPackage = smsPackage.getPackage();

		Resources resources = getResources();
		unsetText = resources.getString(R.string.StressTesting_unset);
		selectHint = resources.getString(R.string.DREAM_SETTINGS_INFORM_SELECT_MESSAGE);

		setTextOrDefault(provinceText, defaultProvince);
		setTextOrDefault(operatorText, defaultOperator);
		setTextOrDefault(packageText, defaultPackage);

		hideCancelButton();

		if (showGuide) {
			inquiryRow.setVisibility(View.GONE);
		} else {
			// Without the guide, the inquiry row appears only once the slot's account has been
			// queried.
			if (TrafficPackageManager.getInstance().getTrafficAccount(slotId).isQueried()) {
				inquiryCodeText.setText(smsPackage.getInquiryCode());
				inquiryRow.setVisibility(View.VISIBLE);
			} else {
				inquiryRow.setVisibility(View.GONE);
			}
			guideView.setVisibility(View.GONE);
		}

		int[] idList = CoreSettings.getInstance().getSimSlots();

		// The SIM label is added only when more than one slot exists and single-slot mode is off.
		// For example, slotId 1 of two slots gives Main_SIM_B formatted with 2, while a single
		// slot gives an empty string.
		String msg = CoreSettings.getInstance().isSingleSlotMode() || idList.length <= 1 ? "" : getString(
						R.string.Main_SIM_B, slotId + 1);

		setTitle(getString(R.string.SmsTrafficPackage_Slot_Configuration_Title, msg));

		return view;
	}

	@Override
	protected final void releaseViews() {

	}

	@Override
	public final boolean isOutsideCancelable() {
		// Outside touches and the back key count as cancelable only once TrafficPackageManager
		// reports the slot as configured.
		return TrafficPackageManager.getInstance().isConfigured(slotId);
	}

	@Override
	public final boolean isBackCancelable() {
		return TrafficPackageManager.getInstance().isConfigured(slotId);
	}

	@Override
	protected final boolean isFooterVisible() {
		return true;
	}

	private void setTextOrDefault(TextView view, String text) {
		boolean valid = !TextUtils.isEmpty(text);
		text = valid ? text : unsetText;

		view.setText(text);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("SLOT_ID_KEY", slotId);
		outState.putBoolean("SHOW_GUIDE_KEY", showGuide);
	}

	@Override
	public void onClick(View v) {
		// Each branch captures the row's text when the picker opens, and its callback compares the
		// selection with that captured value.
		final String province;
		final String operator;
		final String packageName;
		ChoiceDialog d;
		ItemSelectListener<String> listener;

		switch (v.getId()) {
		case R.id.pass_sms_package_edit_province_row:
			province = provinceText.getText().toString();

			// An unset row preselects -1, which is also what indexOf returns for a value not in
			// the list.
			int provIdx = !province.equals(unsetText) ? provinceList.indexOf(province) : -1;

			d = new ChoiceDialog();
			d.setTitle(getString(R.string.SmsPackage_Province));
			d.setSelection(provIdx);
			d.setItems(provinceList);
			listener = new ItemSelectListener<String>() {

				@Override
				public final boolean onItemSelected(int position) {
					String selected = provinceList.get(position);
					provinceChanged = !selected.equals(province);
					if (provinceChanged) {
						String code = smsPackage.getInquiryCode();
						// A real change clears the shown inquiry code; inquiryChanged becomes true
						// when the stored code is not empty, including when it is null.
						inquiryCodeText.setText("");

						inquiryChanged = !"".equals(code);
						setTextOrDefault(provinceText, selected);
					}

					return true;
				}
			};
			d.itemListener = listener;
			d.show(getFragmentManager(), null);
			break;
		case R.id.pass_sms_package_edit_operator_row:
			operator = operatorText.getText().toString();
			int operIdx = !operator.equals(unsetText) ? operatorList.indexOf(operator) : -1;

			d = new ChoiceDialog();
			d.setTitle(getString(R.string.SmsPackage_Operator));
			d.setSelection(operIdx);
			d.setItems(operatorList);
			listener = new ItemSelectListener<String>() {

				@Override
				public final boolean onItemSelected(int position) {
					String selected = operatorList.get(position);
					operatorChanged = !selected.equals(operator);
					if (operatorChanged) {
						String code = smsPackage.getInquiryCode();
						inquiryCodeText.setText("");

						inquiryChanged = !"".equals(code);
						setTextOrDefault(operatorText, selected);

						// A new operator reloads the package choices and shows the first one, so
						// getPackageNames must return at least one name here.
						packageList = OperatorUtils.getPackageNames(selected);
						String firstPackage = packageList.get(0);
						setTextOrDefault(packageText, firstPackage);
					}
					return true;
				}
			};
			d.itemListener = listener;
			d.show(getFragmentManager(), null);
			break;
		case R.id.pass_sms_package_edit_package_row:
			// Packages depend on the operator, so with no operator chosen only the selectHint
			// toast is shown.
			if (operatorText.getText().toString().equals(unsetText)) {
				ReplaceableToast.makeText(getActivity(), selectHint, 2000);
				break;
			}
			packageName = packageText.getText().toString();

			d = new ChoiceDialog();
			d.setTitle(getString(R.string.SmsPackage_PackageName));
			d.setSelection(packageList.indexOf(packageName));
			d.setItems(packageList);
			listener = new ItemSelectListener<String>() {

				@Override
				public final boolean onItemSelected(int position) {
					String selected = packageList.get(position);
					packageChanged = !selected.equals(packageName);
					if (packageChanged) {
						String code = smsPackage.getInquiryCode();
						inquiryCodeText.setText("");

						inquiryChanged = !"".equals(code);
						setTextOrDefault(packageText, selected);
					}
					return true;
				}
			};
			d.itemListener = listener;
			d.show(getFragmentManager(), null);
			break;
		case R.id.pass_sms_package_edit_inquirycode_row:
			final String oldCode = inquiryCodeText.getText().toString();

			InputDialog dlg = new InputDialog();
			dlg.setHint(getString(R.string.Dream_Setting_Mobile_InquiryCode));
			dlg.setText(oldCode);
			dlg.listener2 = new TextInputListener() {

				@Override
				public void onTextEntered(String text) {
					assert (null != text);
					String code = smsPackage.getInquiryCode();

					inquiryCodeText.setText(text);
					// Because the comparison is with the stored code, re-entering the stored value
					// clears the flag.
					inquiryChanged = !text.equals(code);
				}
			};
			dlg.show(getFragmentManager(), null);
			break;
		}
	}

	@Override
	protected void onOK() {
		// Province and operator must both be set; otherwise a toast asks for a selection and the
		// method returns before super.onOK, saving nothing.
		String prov = provinceText.getText().toString();
		String oper = operatorText.getText().toString();

		boolean ok = true;
		ok = ok && !TextUtils.isEmpty(prov) && !prov.equals(unsetText);
		ok = ok && !TextUtils.isEmpty(oper) && !oper.equals(unsetText);

		if (ok) {
			smsPackage.setProvince(prov);
			smsPackage.setOperator(oper);
			// When the operator has a service number, it becomes the account's inquiry code; a
			// code the user entered is saved separately below.
			String inquiryCode = OperatorUtils.getServiceNumber(oper);
			if (inquiryCode != null) {
				smsPackage.setInquiryCode(inquiryCode);
			}
			String serialCode = DeviceInfo.getSlotSimSerial(slotId);
			if (provinceChanged) {

				// The reported old value is the slot's region name, not the previously stored
				// province.
				String fromValue = PhoneAreaCode.regionName(slotId);
				String local = GeoLocator.getInstance().province;
				StatsReporter.getInstance().report("CHANGED_PROVINCE",
						new ProvinceChangeEvent(serialCode, fromValue, local, prov));

			}
			if (operatorChanged) {

				String simImsi = DeviceInfo.getSlotImsi(slotId);
				String local = DeviceInfo.detectCarrierType().name();
				String fromValue = OperatorUtils.getOperatorName(slotId);

				StatsReporter.getInstance().report("CHANGED_OPERATOR",
						new OperatorChangeEvent(simImsi, serialCode, local, fromValue, oper));
			}
		} else {
			ReplaceableToast.makeText(getActivity(), R.string.DREAM_SETTINGS_INFORM_SELECT_MESSAGE);
			return;
		}

		super.onOK();

		String selectedPackage = packageText.getText().toString();
		// ok is already true on this path, so only the package text decides whether the package is
		// saved; an unset package leaves the stored one unchanged.
		ok = ok && !TextUtils.isEmpty(selectedPackage) && !selectedPackage.equals(unsetText);
		if (ok) {
			smsPackage.setPackage(selectedPackage);
		}

		if (inquiryChanged) {
			// The trimmed code is reported only when it is non-empty, but setUserInquiryCode
			// receives it even when it is empty.
			final String inqCode = inquiryCodeText.getText().toString().trim();
			if (!TextUtils.isEmpty(inqCode)) {

				String province = provinceText.getText().toString();

				String operator = operatorText.getText().toString();
				String packageName = packageText.getText().toString();

				StatsReporter.getInstance().report("CHANGED_INQUIRYCODE",
						new InquiryCodeChangeEvent(province, operator, packageName, inqCode));
			}

			smsPackage.setUserInquiryCode(inqCode);
		}

		// Posted last, after all the account updates above.
		EventBus.post(new SlotChangedEvent(slotId));
	}

}
