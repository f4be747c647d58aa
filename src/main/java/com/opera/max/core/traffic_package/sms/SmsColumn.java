/*
 * Lists SMS table columns, each carrying the name used in queries and a syncable flag, exposed
 * through getName and isSyncable.
 */
package com.opera.max.core.traffic_package.sms;

import com.opera.max.core.db.Column;

public enum SmsColumn implements Column {
	ID("_id", true),
	THREAD_ID("thread_id", true),
	ADDRESS("address", true),
	M_SIZE("m_size", true),
	PERSON("person", true),
	DATE("date", true),
	DATE_SENT("date_sent", true),
	PROTOCOL("protocol", true),
	READ("read", true),
	STATUS("status", true),
	REPLY_PATH_PRESENT("replay_path_present", true),
	SUBJECT("subject", true),
	BODY("body", true),
	SERVICE_CENTER("service_center", true),
	LOCKED("locked", true),
	/**
	 * SIM_ID, SUB_ID, SMS_IMSI_DATA and PHONE_ID are the only constants created with syncable set
	 * to false.
	 */
	SIM_ID("sim_id", false),
	ERROR_CODE("error_code", true),
	SEEN("seen", true),
	TYPE("type", true),
	IPMSG_ID("ipmsg_id", true),
	SUB_ID("sub_id", false),
	SMS_IMSI_DATA("sms_imsi_data", false),
	PHONE_ID("phone_id", false);
	
	private final String columnName;
	private final boolean syncable;
	
	private SmsColumn(String columnName, boolean syncable) {
		this.columnName = columnName;
		this.syncable = syncable;
	}

	@Override
	public final String getName() {
		// SmsMonitor builds its inbox selection and sort order from this name, for example TYPE
		// gives type.
		return this.columnName;
	}
	
	public final boolean isSyncable() {
		return syncable;
	}
}
