/*
 * Lists the status codes returned when a query is started and reported as errorCode in the JSON
 * messages, each with a fixed English text. Callers get the ordinal, not the name, so the order of
 * the constants sets the numbers. OK is 0 and INVALID_SLOT_ID is 1, and inserting or moving a
 * constant renumbers every code after it.
 */
package com.opera.max.core.purchase;

enum QueryError {
    OK("OK"),
    INVALID_SLOT_ID("Invalid slotId. slotId must be 0 for single sim card slot, 0 or 1 for dual sim card slot."),
    CALLBACK_NOT_FOUND("Query usage listener is not set."),
    LAST_QUERY_NOT_FINISH("Query can not start if another query running for this slot is not finished"),
    PROVINCE_NOT_FOUND("Province is not set."),
    BRAND_NOT_FOUND("Brand is not set."),
    QUERY_CODE_NOT_FOUND("Query code is not set."),
    QUERY_CODE_CHANGED("Operator's query code has changed, re-query please."),
    QUERY_CODE_INCORRECT("Query code is incorrect."),
    NETWORK_ERROR("Network error"),
    SERVER_ERROR("Server cannot handle the query request now, please re-query later."),
    RECV_SMS_ERROR("Timeout to receive sms"),
    SEND_SMS_ERROR("Fail to send sms, please check if the sim card is ready or sms sending is blocked by security modules"),
    OPERATOR_BUSY_ERROR("Operator is busy and cannot response the query now"),
    SIM_NOT_READY("Sim card is not ready"),
    UNKNOWN_ERROR("Unknown error"),
    INVALID_QUERY_TYPE("Invalid query type");

    private final String message;

    QueryError(String message) {
        this.message = message;
    }

    public final String getMessage() {
        return this.message;
    }
}
