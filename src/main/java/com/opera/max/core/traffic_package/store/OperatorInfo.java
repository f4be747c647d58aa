/*
 * Keeps one SIM's operator details in memory: province, operator name, brand, service phone number
 * and inquiry code. Every change is mirrored into PackageStorage under the field's enum name. load
 * must be called to read stored values; until then every field is "" and the version is 0. Each
 * setter goes through update. update ignores a value equal to the current one, and also ignores an
 * empty value for every field except the inquiry code. An automatic change clears the stored
 * inquiry code, may derive the phone number, or bumps the code version.
 */
package com.opera.max.core.traffic_package.store;

import android.text.TextUtils;

import com.opera.max.core.traffic_package.PackageStorage;

public final class OperatorInfo {
	private String province = "";
	private String operatorName = "";
	private String brand = "";
	private String phoneNumber = "";
	private String inquiryCode = "";
	private final int simIndex;
	/**
	 * Stored as a string under the key "inquiryCodeVersion", separately from the OperatorField
	 * keys.
	 */
	public float inquiryCodeVersion = 0;
	
	public OperatorInfo(int simIndex) {
		this.simIndex = simIndex;
	}
	
	public final void load() {
		province = PackageStorage.getString(simIndex, OperatorField.PROVINCE.name(), "");
		operatorName = PackageStorage.getString(simIndex, OperatorField.OPERATOR_NAME.name(), "");
		brand = PackageStorage.getString(simIndex, OperatorField.OPERATOR_BRAND.name(), "");
		phoneNumber = PackageStorage.getString(simIndex, OperatorField.OPERATOR_PHONE_NUMBER.name(), "");
		inquiryCode = PackageStorage.getString(simIndex, OperatorField.OPERATOR_INQUIRY_CODE.name(), "");
		// A stored value that is not a number makes Float.valueOf throw NumberFormatException.
		inquiryCodeVersion = Float.valueOf(PackageStorage.getString(simIndex, "inquiryCodeVersion", "0"));
	}
	
	public final void setPhoneNumber(String phoneNumber, boolean autoFill) {
		// With autoFill true, a new phone number also resets the inquiry code to "".
		update(OperatorField.OPERATOR_PHONE_NUMBER, phoneNumber, autoFill);
	}

	public final void setProvince(String province) {
		// Province, brand and operator always pass autoFill true, so changing any of them clears
		// the inquiry code.
		update(OperatorField.PROVINCE, province, true);
	}

	public final void setBrand(String brand) {
		update(OperatorField.OPERATOR_BRAND, brand, true);
	}

	public final void setOperator(String name) {
		update(OperatorField.OPERATOR_NAME, name, true);
	}

	public final void setInquiryCode(String inquiryCode, boolean userInput) {
		// Here userInput becomes update's autoFill flag, so only codes the user entered bump the
		// version.
		update(OperatorField.OPERATOR_INQUIRY_CODE, inquiryCode, userInput);
	}

	public final void setInquiryCodeVersion(float version) {
	    this.inquiryCodeVersion = version;
	    PackageStorage.putString(simIndex, "inquiryCodeVersion", String.valueOf(inquiryCodeVersion));
	}
	
	private void update(final OperatorField field, String value, boolean autoFill) {
		String current = getField(field);
		// A null or empty value is dropped for every field except the inquiry code, which may be
		// cleared to "".
		if (!current.equals(value) && (!TextUtils.isEmpty(value) || field == OperatorField.OPERATOR_INQUIRY_CODE)) {
			// An automatic change to any other field invalidates the inquiry code: both the cached
			// and the stored code become "" before the new value is saved.
			if (autoFill && field != OperatorField.OPERATOR_INQUIRY_CODE) {
				inquiryCode = "";
				PackageStorage.putString(simIndex, OperatorField.OPERATOR_INQUIRY_CODE.name(), inquiryCode);
			}
			switch(field) {
				case PROVINCE:
					province = value;
					break;
				case OPERATOR_NAME:
					operatorName = value;
					if (autoFill) {
						// Setting the operator automatically also replaces the phone number with
						// that operator's service number from OperatorUtils, and saves it.
						phoneNumber = OperatorUtils.getServiceNumber(operatorName);
						PackageStorage.putString(simIndex, OperatorField.OPERATOR_PHONE_NUMBER.name(), phoneNumber);
					}
					break;
				case OPERATOR_BRAND:
					brand = value;
					break;
				case OPERATOR_PHONE_NUMBER:
					phoneNumber = value;
					break;
				case OPERATOR_INQUIRY_CODE:
					inquiryCode = value;
					if (autoFill) {
						// Each user-entered code adds 0.01 to the version, so 1.0 becomes 1.01,
						// and the new version is stored straight away.
						inquiryCodeVersion = inquiryCodeVersion + 0.01f;
						String inquiryCodeVersionString = String.valueOf(inquiryCodeVersion);
						PackageStorage.putString(simIndex, "inquiryCodeVersion", inquiryCodeVersionString);
					}
					break;
			}
			// The field's own value is written last. For OPERATOR_NAME with autoFill, the derived
			// phone number has already been written just before it.
			PackageStorage.putString(simIndex, field.name(), value);
		}
	}
	
	public final String getOperatorName() {
		return operatorName;
	}

	/**
	 * The network code (MCC and MNC) of the operator, "" when it is none of the known ones.
	 */
	public final String getOperatorCode() {
		return OperatorUtils.getOperatorCode(operatorName);
	}

	public final String getField(OperatorField field) {
        String result;
        switch(field) {
            case PROVINCE:
            	result = province;
            	break;
            case OPERATOR_NAME:
            	result = operatorName;
            	break;
            case OPERATOR_BRAND:
            	result = brand;
            	break;
            case OPERATOR_PHONE_NUMBER:
            	result = phoneNumber;
            	break;
            case OPERATOR_INQUIRY_CODE:
            	result = inquiryCode;
            	break;
        	// Every OperatorField has a case above; this default only keeps result definitely
        	// assigned.
        	default:
        		result = "";
        		break;
        }
        return result;
	}
}
